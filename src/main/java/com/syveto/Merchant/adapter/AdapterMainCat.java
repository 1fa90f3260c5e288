/*
 * Backs the list in the register screen's main category dialog. A tap writes the choice to MyPrefs
 * and updates RegisterActivity's static label and dialog directly, so both must already exist when
 * a row is tapped.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.model.ModelMainCat;
import com.syveto.R;
import com.syveto.RegisterActivity;
import com.syveto.others.AppsContants;

import java.util.List;

/**
 * Main categories of the register dialog. A tap stores the category number, shows its title in
 * the form and closes the dialog.
 */
public class AdapterMainCat extends RecyclerView.Adapter<AdapterMainCat.ViewHolder> {
    List<ModelMainCat> dataAdapters;
    Context context;

    /**
     * The list is kept by reference, so later changes to it show after the adapter is notified.
     */
    public AdapterMainCat(List<ModelMainCat> getDataAdapter, Context context) {
        super();
        this.dataAdapters = getDataAdapter;
        this.context = context;
    }

    @Override
    public AdapterMainCat.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_adapter, parent, false);
        return new AdapterMainCat.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AdapterMainCat.ViewHolder holder, int position) {
        final ModelMainCat dataAdapterOBJ = dataAdapters.get(position);
        holder.txtOther.setText(dataAdapterOBJ.getTitle_en());
        // The listener is set on every bind and captures this row's item, so a recycled view
        // always reports the item it now shows.
        holder.itemView.setOnClickListener(v -> {
            // Reassigning the shared preferences here keeps the static field set even when the
            // launcher never ran.
            AppsContants.sharedpreferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = AppsContants.sharedpreferences.edit();
            editor.putString("REGISTeR_MAIN_CAT", dataAdapterOBJ.getNo());
            // commit writes before returning, so the category number is stored before the dialog
            // closes.
            editor.commit();
            RegisterActivity.main_cat_name.setText(dataAdapterOBJ.getTitle_en());
            RegisterActivity.alertDialog1.dismiss();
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
