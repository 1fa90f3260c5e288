/*
 * Binds each order to the new_order_item row and wires its three icons. The location icon hands
 * the order's position to the owning AllOrders fragment, the phone icon opens the dialer and the
 * dollar icon opens the receipt screen. Text is shown as received; only the phone label is added
 * here.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.WebViewActivity;
import com.syveto.Merchant.fragment.myorders.AllOrders;
import com.syveto.Merchant.model.AllOrdersModel;
import com.syveto.R;
import com.syveto.others.AppsContants;

import java.util.List;

/**
 * Lists all orders in the new-order row without accept and reject. The name, reference and amount
 * arrive already labelled from AllOrders.
 */
public class AllOrdersAdapter extends RecyclerView.Adapter<AllOrdersAdapter.ViewHolder> {
    List<AllOrdersModel> dataAdapters;
    Context context;
    AllOrders allOrders;

    /**
     * allOrders receives the latitude, longitude and user ID of every location tap in this list.
     */
    public AllOrdersAdapter(List<AllOrdersModel> getDataAdapter, Context context, AllOrders allOrders) {
        super();
        this.dataAdapters = getDataAdapter;
        this.context = context;
        this.allOrders = allOrders;
    }

    @Override
    public AllOrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_order_item, parent, false);
        return new AllOrdersAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AllOrdersAdapter.ViewHolder holder, int position) {
        // Listeners are set again on every bind and capture this row's order, so recycled rows act
        // on the order they now show.
        final AllOrdersModel dataAdapterOBJ = dataAdapters.get(position);
        holder.tv_name.setText(dataAdapterOBJ.getOrderDetails());
        holder.tv_customer_name.setText(dataAdapterOBJ.getFirstName());
        holder.tv_ref_num.setText(dataAdapterOBJ.getOrderCode());
        // The label comes from resources, so it follows the current language, and the number is
        // appended unchanged.
        holder.CustomerPhone.setText(context.getString(R.string.cust_phone) + dataAdapterOBJ.getPhone());
        holder.tv_state.setText(dataAdapterOBJ.getLevel_en());
        holder.tv_price.setText(dataAdapterOBJ.getTotalAmount());
        // The user ID is committed to MyPrefs before AllOrders gets the coordinates, so it is
        // already stored when callmeanywhere runs.
        holder.img_location.setOnClickListener(v -> {
            context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("CUSTOMERNAME", dataAdapterOBJ.getUserID()).commit();
            allOrders.callmeanywhere(dataAdapterOBJ.getLatitude(), dataAdapterOBJ.getLongitude(), dataAdapterOBJ.getUserID());
        });
        holder.img_call.setOnClickListener(v -> {
            // ACTION_DIAL only fills in the number in the dialer and the user still places the
            // call, so no call permission is needed.
            Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dataAdapterOBJ.getPhone()));
            context.startActivity(in);
        });
        holder.img_doller.setOnClickListener(v -> {
            AppsContants.sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            // The receipt link travels only through RECIEPTURL because the intent below carries no
            // extras, so the commit must finish before WebViewActivity starts.
            editor.putString("RECIEPTURL", dataAdapterOBJ.getOrderPDF());
            editor.commit();
            context.startActivity(new Intent(context, WebViewActivity.class));
        });
    }

    @Override
    public int getItemCount() {
        return dataAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name, tv_customer_name, tv_ref_num, CustomerPhone, tv_price, tv_state;
        ImageView img_call, img_location, img_doller;

        public ViewHolder(View itemView) {
            super(itemView);
            img_location = itemView.findViewById(R.id.img_location);
            img_doller = itemView.findViewById(R.id.img_doller);
            img_call = itemView.findViewById(R.id.img_call);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_customer_name = itemView.findViewById(R.id.tv_customer_name);
            tv_ref_num = itemView.findViewById(R.id.tv_ref_num);
            CustomerPhone = itemView.findViewById(R.id.CustomerPhone);
            tv_price = itemView.findViewById(R.id.tv_price);
            tv_state = itemView.findViewById(R.id.tv_state);
            // Hidden once per holder and never shown again by this adapter, so recycled rows also
            // stay without address, accept and reject.
            itemView.findViewById(R.id.tv_CustomerAddress).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_accept).setVisibility(View.GONE);
            itemView.findViewById(R.id.tv_reject).setVisibility(View.GONE);
        }
    }
}
