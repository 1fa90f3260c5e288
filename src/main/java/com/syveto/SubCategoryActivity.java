/*
 * Lists the subcategories of a category chosen on another screen. onCreate reads "Category_no"
 * from "MyPrefs" and sets up a one-column grid. ShowCategory then fetches every category with its
 * subcategories, keeps those whose CategoryID equals the stored value, and hands the result to
 * SubCategoryAdpter. The value must be stored under that key before this screen opens.
 */
package com.syveto;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveto.Merchant.adapter.SubCategoryAdpter;
import com.syveto.Merchant.model.CategoryGetSet;
import com.syveto.others.AppsContants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubCategoryActivity extends Activity {
    ImageView imgBack;
    RelativeLayout relaytive;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManagerOfrecyclerView;
    List<CategoryGetSet> ListOfdataAdapter;
    SubCategoryAdpter adapter;
    /**
     * The filter value, compared as text against each subcategory's CategoryID.
     */
    String strCategoryNo="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_category);

        imgBack = findViewById(R.id.imgBack);
        recyclerView = findViewById(R.id.recyclerView);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        AppsContants.sharedpreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        strCategoryNo = AppsContants.sharedpreferences.getString("Category_no", "");
        // The list is created once and only appended to, so each call to ShowCategory adds to what
        // earlier calls collected.
        ListOfdataAdapter = new ArrayList<>();
        recyclerView.setHasFixedSize(true);
        layoutManagerOfrecyclerView = new LinearLayoutManager(SubCategoryActivity.this);
        // A span count of 1 lays out one item per row, so the grid behaves as a vertical list.
        recyclerView.setLayoutManager(new GridLayoutManager(SubCategoryActivity.this,1 ));

        ShowCategory();

    }

    /**
     * Shows a blocking spinner, then fetches the full category tree. Every path dismisses the
     * dialog: response, exception and network error.
     */
    public void ShowCategory() {
        final ProgressDialog mProgressDialog = new ProgressDialog(SubCategoryActivity.this);
        mProgressDialog.setMessage("please wait..");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();

        AndroidNetworking.get("https://api.marketplace.example/client/index")
                .addHeaders("Accept","application/json")
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        mProgressDialog.dismiss();

                        Log.e("gfghfgh", response.toString());

                        try {
                        mProgressDialog.dismiss();

                            // The expected shape is an object whose "categories" array holds
                            // objects, each with a "subCats" array of objects with No, CategoryID,
                            // Title and Title_en. Each array is read as a string and then parsed
                            // again.
                            String ProvidersArray = response.getString("categories");

                            JSONArray jsonArray = new JSONArray(ProvidersArray);

                            for (int i = 0; i < jsonArray.length(); i++) {


                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                String subCats = jsonObject.getString("subCats");

                                JSONArray jsonArray1 = new JSONArray(subCats);

                                // Every subcategory of every category is scanned. For example, 3
                                // categories with 4 subcategories each give 12 comparisons, and
                                // only the matches are kept.
                                for (int j = 0; j < jsonArray1.length(); j++) {

                                    JSONObject jsonOb = jsonArray1.getJSONObject(j);
                                    // Plain string equality: a stored "5" matches "5" but not
                                    // "05".
                                    if (jsonOb.getString("CategoryID").equals(strCategoryNo)) {
                                        CategoryGetSet GetDataAdapter1 = new CategoryGetSet();
                                        GetDataAdapter1.setSubCatNo(jsonOb.getString("No"));
                                        GetDataAdapter1.setCategoryId(jsonOb.getString("CategoryID"));
                                        GetDataAdapter1.setSubCatTitle(jsonOb.getString("Title"));
                                        GetDataAdapter1.setSubCatTitle_en(jsonOb.getString("Title_en"));

                                        ListOfdataAdapter.add(GetDataAdapter1);
                                    }

                                }
                            }
                            // The adapter is attached only after both loops finish. If any key is
                            // missing, control jumps to the catch, no adapter is set, and the list
                            // stays empty.
                            adapter = new SubCategoryAdpter(ListOfdataAdapter,SubCategoryActivity.this);

                            recyclerView.setAdapter(adapter);
                        } catch (Exception e) {
                            mProgressDialog.dismiss();
                            Log.e("degkusdhgksdgf", e.toString());

                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        mProgressDialog.dismiss();
                        Log.e("degkusdhgksdgf", "Error" + error.getMessage());


                    }
                });
    }
}
