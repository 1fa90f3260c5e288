/*
 * Shows a merchant's own products in a RecyclerView and lets each row be edited, opened or
 * deleted. onBindViewHolder fills a row from its MyProductsModel and wires three listeners. The
 * edit button and a row tap both write the product id to the "MyPrefs" preferences under
 * PRODUCT_ID; edit then starts EditProduct, and a row tap asks the MyProducts fragment to open its
 * bottom sheet. Delete asks for confirmation, waits one second, then calls deletemyProducts, which
 * sends the request and, on success, makes the fragment reload the list.
 */
package com.syveto.Merchant.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveto.Merchant.fragment.MyProducts;
import com.syveto.Merchant.fragment.addeditproducts.EditProduct;
import com.syveto.Merchant.model.MyProductsModel;
import com.syveto.R;
import com.syveto.others.AppsContants;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProdcutAdapter extends RecyclerView.Adapter<MyProdcutAdapter.ViewHolder> {
    /**
     * Held by reference, not copied, so rows follow whatever the caller's list holds when the
     * adapter is next notified.
     */
    List<MyProductsModel> dataAdapters;
    Context context;
    FragmentManager fragmentManager;
    /**
     * Fragment that owns this list; used to open its bottom sheet and to reload products after a
     * delete.
     */
    MyProducts myProducts;
    public MyProdcutAdapter(List<MyProductsModel> getDataAdapter, Context context, MyProducts myProducts){
        super();
        this.dataAdapters = getDataAdapter;
        this.context=context;
        this.fragmentManager=fragmentManager;
        this.myProducts=myProducts;
    }
    @Override
    public MyProdcutAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_products, parent, false);
        MyProdcutAdapter.ViewHolder viewHolder = new MyProdcutAdapter.ViewHolder(v);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(MyProdcutAdapter.ViewHolder holder, int position) {
        // Captured by the listeners below. Rebinding a recycled holder replaces those listeners,
        // so each click acts on the item the row currently shows.
        final MyProductsModel dataAdapterOBJ =  dataAdapters.get(position);

        holder.tv_name.setText(dataAdapterOBJ.getNAME());
        holder.tv_status.setText(dataAdapterOBJ.getSTATUS());
        holder.tv_price.setText(dataAdapterOBJ.getPRICE()+" IQD");
        holder.tv_old_price.setText(dataAdapterOBJ.getOLD_PRICE()+" IQD");
        // ORing keeps the view's existing paint flags and adds the strike-through, so the old
        // price is drawn crossed out beside the current price.
        holder.tv_old_price.setPaintFlags(holder.tv_old_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Picasso shows the placeholder drawable until the image arrives and cancels any earlier
        // load into a recycled ImageView.
        Picasso.get().load(dataAdapterOBJ.getIMAGE()).placeholder(R.drawable.ipad).into(holder.imgProduct);

        holder.btn_Delete.setOnClickListener(v -> {
            // The Material light alert theme is only requested on API 21 and up, where that style
            // exists; older devices get the default dialog theme.
            AlertDialog.Builder alertDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert) : new AlertDialog.Builder(context);
            alertDialog.setMessage(context.getString(R.string.conf_delete)).setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // This dialog only covers the one-second delay; deletemyProducts shows its own
                    // wait dialog for the request itself.
                    final ProgressDialog progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage(context.getString(R.string.deleting));
                    progressDialog.show();
                    // new Handler() binds to the calling thread's looper, which here is the main
                    // thread handling the click, so run() executes on the UI thread after 1000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            deletemyProducts(dataAdapterOBJ.getID());
                        }
                    }, 1000);
                    // Closes the confirmation right away; the delayed delete still runs because it
                    // has already been posted.
                    dialog.dismiss();
                }
            }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).setIcon(R.drawable.logout).show();
        });
        holder.btn_edit.setOnClickListener(v -> {
            // Reassigns the shared static preferences field before writing. commit() saves
            // synchronously, so PRODUCT_ID is stored before EditProduct is started.
            AppsContants.sharedpreferences =  context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = AppsContants.sharedpreferences.edit();
            editor1.putString("PRODUCT_ID",dataAdapterOBJ.getID());
            editor1.commit();
            context.startActivity(new Intent(context, EditProduct.class));
        });
        holder.llMain.setOnClickListener(v -> {
            // Same PRODUCT_ID handoff as the edit button, but the fragment's bottom sheet opens
            // instead of a new screen.
            AppsContants.sharedpreferences =   context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            editor.putString("PRODUCT_ID",dataAdapterOBJ.getID());
            editor.commit();
            myProducts.openBottomSheet();
        });
    }

    @Override
    public int getItemCount() {
        return dataAdapters.size();
    }
    /**
     * Caches the row's views, found once per inflated row, so binding needs no lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgProduct;
        TextView tv_name, tv_status,tv_price,tv_old_price;
        Button btn_Delete,btn_edit;
        LinearLayout llMain;
        public ViewHolder(View itemView) {
            super(itemView);
            imgProduct=itemView.findViewById(R.id.imgProduct);
            this.tv_name = itemView.findViewById(R.id.tv_name);
            this.tv_status = itemView.findViewById(R.id.tv_status);
            this.tv_price = itemView.findViewById(R.id.tv_price);
            this.tv_old_price = itemView.findViewById(R.id.tv_old_price);
            this.btn_Delete = itemView.findViewById(R.id.btn_Delete);
            this.btn_edit = itemView.findViewById(R.id.btn_edit);
            this.llMain = itemView.findViewById(R.id.llMain);
        }
    }
    /**
     * Sends an HTTP DELETE for this id, with the stored TokenId as the Authorization header. Every
     * callback path closes the wait dialog. Only a reply whose isSuccess is "true" shows the toast
     * and reloads the list. A refusal or a failed request shows the general failure toast.
     */
    public void deletemyProducts(String id) {
        final ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.pls_wait));
        dialog.setProgress(0);
        dialog.show();
        AppsContants.sharedpreferences =   context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // Token saved earlier under TokenId; it is sent as-is, with no scheme prefix, as the
        // Authorization value.
        String token = AppsContants.sharedpreferences.getString("TokenId","");

        AndroidNetworking.delete("https://api.shop.example/merchant/prod/"+id)
                .addHeaders("Authorization",token)
                .setTag("")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before parsing, so the dialog closes even when the body lacks
                        // isSuccess or parsing throws.
                        dialog.dismiss();
                        Log.e("response",""+response);
                        try {
                            // A reply without isSuccess shows no toast and leaves the list as it
                            // is.
                            if (response.has("isSuccess"))
                            {
                                // Compared as text after getString coerces the value, so a JSON
                                // boolean true and the string "true" both pass; any other value,
                                // such as "false", shows the failure toast.
                                if (response.getString("isSuccess").equals("true")) {
                                    Toast.makeText(context, "Product Deleted", Toast.LENGTH_SHORT).show();
                                    myProducts.showmyProducts();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.something_wworng), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }

                    }
                    @Override
                    public void onError(ANError anError) {
                        dialog.dismiss();
                        Log.e("anError",""+anError);
                        Toast.makeText(context, context.getString(R.string.something_wworng), Toast.LENGTH_SHORT).show();
                    }
                });

    }
}
