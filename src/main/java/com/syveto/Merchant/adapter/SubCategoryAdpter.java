/*
 * Shows subcategories in a RecyclerView, with one inflated sub_cat_adapter row per CategoryGetSet
 * item. Binding sets only the row's text, taken from the item's English subcategory title; the
 * image view is looked up but not filled here.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syveto.Merchant.model.CategoryGetSet;
import com.syveto.R;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryAdpter extends RecyclerView.Adapter<SubCategoryAdpter.ViewHolder> {
    List<CategoryGetSet> subCategoryList;



    public class ViewHolder extends RecyclerView.ViewHolder {



        public ImageView imgSubCategory;

        public TextView txtOther;

        public ViewHolder(View view) {
            super(view);

            imgSubCategory=view.findViewById(R.id.imgSubCategory);

            txtOther=view.findViewById(R.id.txtOther);
        }
    }
    private ArrayList<CategoryGetSet> arraylist;
    String strImage_Path = "", strUserId = "", strAppointmentId="",strStatusAppointment="";

    Context context;
    public SubCategoryAdpter(List<CategoryGetSet> getDataAdapterCategory, Context context){
        super();
        // Held by reference, so the rows and the count follow the caller's list.
        this.subCategoryList = getDataAdapterCategory;
        this.arraylist = new ArrayList<>();
        // Copies the elements as they are at construction; later changes to subCategoryList do not
        // reach this copy.
        this.arraylist.addAll(subCategoryList);
        this.context=context;
    }
    @Override
    public SubCategoryAdpter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_cat_adapter, parent, false);
        SubCategoryAdpter.ViewHolder viewHolder = new SubCategoryAdpter.ViewHolder(v);

        return viewHolder;
    }
    @Override
    public void onBindViewHolder(SubCategoryAdpter.ViewHolder holder, int position) {
        // Only getSubCatTitle_en is used; imgSubCategory keeps whatever image its layout defines.
        final CategoryGetSet dataAdapterOBJ =  subCategoryList.get(position);

        holder.txtOther.setText(dataAdapterOBJ.getSubCatTitle_en());

    }
    @Override
    public int getItemCount() {
        return subCategoryList.size();
    }
}
