/*
 * Lists new incoming orders for a merchant and lets each one be accepted, rejected, called,
 * located or viewed as a receipt. Each row shows the order's product, customer, reference,
 * address, phone, state and price. Accept and reject hand the order number to the NewOrders
 * fragment with action code "1" or "2". Location and receipt taps store a value in the "MyPrefs"
 * preferences for the bottom sheet or next screen. acceptOrder and rejctOrder send the matching
 * request for an order number and, on a true isSuccess, make the fragment reload. filter narrows
 * the shown list against a snapshot of all orders taken when the adapter was built.
 */
package com.syveto.Merchant.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveto.Merchant.WebViewActivity;
import com.syveto.Merchant.fragment.myorders.NewOrders;
import com.syveto.Merchant.model.NewOrdersModel;
import com.syveto.R;
import com.syveto.others.AppsContants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class NewOrdersAdapter extends RecyclerView.Adapter<NewOrdersAdapter.ViewHolder> {
    List<NewOrdersModel> dataAdapters;
    Context context;
    FragmentManager fragmentManager;
    NewOrders newOrders;
    /**
     * Snapshot of every order at construction time. filter rebuilds dataAdapters from it, so this
     * list holds the full set while dataAdapters holds the visible subset.
     */
    private ArrayList<NewOrdersModel> arraylist;
    public NewOrdersAdapter(List<NewOrdersModel> getDataAdapter, Context context, NewOrders newOrders){
        super();
        this.dataAdapters = getDataAdapter;
        this.context=context;
        this.fragmentManager=fragmentManager;
        this.newOrders=newOrders;
        this.arraylist = new ArrayList<>();
        // Copies the elements, not the list, so clearing dataAdapters in filter leaves the
        // snapshot intact.
        this.arraylist.addAll(dataAdapters);
    }
    @Override
    public NewOrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_order_item, parent, false);
        NewOrdersAdapter.ViewHolder viewHolder = new NewOrdersAdapter.ViewHolder(v);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(NewOrdersAdapter.ViewHolder holder, int position) {
        final NewOrdersModel dataAdapterOBJ =  dataAdapters.get(position);
        holder.tv_name.setText(dataAdapterOBJ.getPRODUCT_NAME());
        // Each label string is joined directly to its value; no separator is added here.
        holder.tv_customer_name.setText(context.getString(R.string.cust_name)+dataAdapterOBJ.getNAME());
        holder.tv_ref_num.setText(context.getString(R.string.ref_num2)+dataAdapterOBJ.getREF_NUM());
        holder.tv_CustomerAddress.setText(context.getString(R.string.cust_add)+dataAdapterOBJ.getADD());
        holder.CustomerPhone.setText(context.getString(R.string.cust_phone)+dataAdapterOBJ.getPHONE());
        holder.tv_state.setText(dataAdapterOBJ.getSTATE());
        holder.tv_price.setText(dataAdapterOBJ.getPRICE()+" IQD");
        // The action code is passed as a string, "1" for accept and "2" for reject; what it
        // triggers is set by NewOrders.takeAction.
        holder. tv_accept.setOnClickListener(v -> newOrders.takeAction(dataAdapterOBJ.getORDER_NO(),"1"));
        holder. tv_reject.setOnClickListener(v -> newOrders.takeAction(dataAdapterOBJ.getORDER_NO(),"2"));
        holder.img_location.setOnClickListener(v -> {
            // Stores the customer id from getCUSID under the key CUSTOMERNAME, committed
            // synchronously before the fragment's bottom sheet opens.
            AppsContants.sharedpreferences =   context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            editor.putString("CUSTOMERNAME",dataAdapterOBJ.getCUSID());
            editor.commit();
            newOrders.openBottomSheet();
        });
        holder.img_call.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call, so no call permission is needed.
            Intent in=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+dataAdapterOBJ.getPHONE()));
                context.startActivity(in);
        });
        holder.img_doller.setOnClickListener(v -> {
            AppsContants.sharedpreferences =   context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            // The order's PDF address goes under RECIEPTURL, and commit() writes it before
            // WebViewActivity is started.
            editor.putString("RECIEPTURL",dataAdapterOBJ.getOrderPDF());
            editor.commit();
            context.startActivity(new Intent(context, WebViewActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return dataAdapters.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_customer_name,tv_ref_num,tv_CustomerAddress,CustomerPhone,tv_price,tv_state;
        Button tv_accept,tv_reject;
        ImageView img_call,img_location,img_doller;
        public ViewHolder(View itemView) {
            super(itemView);
            img_location =itemView.findViewById(R.id.img_location);
            img_doller =itemView.findViewById(R.id.img_doller);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            this.tv_ref_num = itemView.findViewById(R.id.tv_ref_num);
            this.tv_CustomerAddress = itemView.findViewById(R.id.tv_CustomerAddress);
            this.CustomerPhone = itemView.findViewById(R.id.CustomerPhone);
            this.tv_price = itemView.findViewById(R.id.tv_price);
            this.tv_state = itemView.findViewById(R.id.tv_state);
            this.tv_accept = itemView.findViewById(R.id.tv_accept);
            this.tv_reject = itemView.findViewById(R.id.tv_reject);
            this.img_call = itemView.findViewById(R.id.img_call);
        }
    }
    /**
     * Sends a GET to the order's accept endpoint, with the stored TokenId as Authorization. A
     * reply whose isSuccess is "true" reloads new orders through the fragment. A false or missing
     * flag, a parse error or a network failure only closes the dialog and logs, with no message to
     * the user.
     */
    public void acceptOrder(String no){
        AppsContants.sharedpreferences =    context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String  token=AppsContants.sharedpreferences.getString("TokenId","");
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("please wait..");
        dialog.setProgress(0);
        dialog.show();
        AndroidNetworking.get("https://api.shop.example/merchant/order/n/"+no+"/accept")
                .addHeaders("Authorization",token)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first so every reply closes the dialog, whatever its content.
                        dialog.dismiss();
                        Log.e("responseofapi",""+response);
                        try {
                            if (response.has("isSuccess"))
                            {
                                if (response.getString("isSuccess").equals("true")) {
                                    newOrders.showNeworders();
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        dialog.dismiss();
                        Log.e("anError",""+error);
                    }
                });
    }
    /**
     * Same flow as acceptOrder, but against the reject endpoint: on isSuccess "true" the fragment
     * reloads its orders, and other outcomes are only logged.
     */
    public void rejctOrder(String no){
        AppsContants.sharedpreferences =    context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String  token=AppsContants.sharedpreferences.getString("TokenId","");
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("please wait..");
        dialog.setProgress(0);
        dialog.show();
        AndroidNetworking.get("https://api.shop.example/merchant/order/n/"+no+"/reject")
                .addHeaders("Authorization",token)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        dialog.dismiss();
                        Log.e("responseofapi",""+response);
                        try {
                            if (response.has("isSuccess"))
                            {
                                if (response.getString("isSuccess").equals("true")) {
                                    newOrders.showNeworders();
                                }
                            }
                        }catch (Exception e)
                        {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        dialog.dismiss();
                        Log.e("anError",""+error);
                    }
                });
    }
    /**
     * Rebuilds the visible list from the snapshot. An empty query restores every order; otherwise
     * an order is kept if its customer name, order number, phone or price contains the query,
     * ignoring case. The else-if chain adds each order at most once: a query "12" that matches
     * both order number "1203" and price "12000" still yields one row.
     */
    public void filter(String charText) {
        // Lowercased with the default locale, as each field below is, so both sides of contains()
        // fold case the same way.
        charText = charText.toLowerCase(Locale.getDefault());
        // dataAdapters is the caller's list, so clearing and refilling it also changes that list.
        dataAdapters.clear();
        if (charText.length() == 0) {
            dataAdapters.addAll(arraylist);
        } else {
            for (NewOrdersModel wp : arraylist) {
                if (wp.getNAME().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dataAdapters.add(wp);
                } else if (wp.getORDER_NO().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dataAdapters.add(wp);
                } else if (wp.getPHONE().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dataAdapters.add(wp);
                } else if (wp.getPRICE().toLowerCase(Locale.getDefault()).contains(charText)) {
                    dataAdapters.add(wp);
                }
            }
        }
        // Refreshes the whole list, since any set of rows may have been added or removed.
        notifyDataSetChanged();
    }
}
