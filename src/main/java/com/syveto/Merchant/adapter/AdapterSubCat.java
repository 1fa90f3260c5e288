/*
 * Backs the list in the register screen's sub category dialog, with the same row layout as the
 * main categories. A tap writes the choice to MyPrefs and updates RegisterActivity's static label
 * and alertDialog directly, so both must already exist at tap time.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.model.ModelSubCat;
import com.syveto.R;
import com.syveto.RegisterActivity;
import com.syveto.others.AppsContants;

import java.util.List;

/**
 * Sub categories of the register dialog. A tap stores the sub category number, shows its title in
 * the form and closes the dialog.
 */
public class AdapterSubCat extends RecyclerView.Adapter<AdapterSubCat.ViewHolder> {
    List<ModelSubCat> dataAdapters;
    Context context;

    /**
     * The list is kept by reference, so later changes to it show after the adapter is notified.
     */
    public AdapterSubCat(List<ModelSubCat> getDataAdapter, Context context) {
        super();
        this.dataAdapters = getDataAdapter;
        this.context = context;
    }

    @Override
    public AdapterSubCat.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_adapter, parent, false);
        return new AdapterSubCat.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterSubCat.ViewHolder holder, int position) {
        final ModelSubCat dataAdapterOBJ = dataAdapters.get(position);
        holder.txtOther.setText(dataAdapterOBJ.getTitle_en());
        // Set on every bind and capturing this row's item, so a recycled view acts on the sub
        // category it currently shows.
        holder.itemView.setOnClickListener(v -> {
            // Reassigned here so the shared static preferences are set even when the launcher did
            // not run first.
            AppsContants.sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            editor.putString("REGISTeR_SUb_CAT", dataAdapterOBJ.getNo());
            // commit finishes the write before returning, so the number is stored before the
            // dialog is dismissed.
            editor.commit();
            RegisterActivity.sub_cat_name.setText(dataAdapterOBJ.getTitle_en());
            RegisterActivity.alertDialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return dataAdapters.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtOther;

        public ViewHolder(View itemView) {
            super(itemView);
            txtOther = itemView.findViewById(R.id.txtOther);
        }
    }
}
