/*
 * Builds a merchant orders screen with five tabs backed by a pager, and a search box that looks up
 * one member by phone number. Tabs and pager stay in step both ways: swiping a page moves the tab
 * indicator, and tapping a tab moves the pager. Submitting a query calls searchProduct. It reads
 * the stored token, sends a GET request, and on success hides the tab panel rl1 and shows the
 * member panel rl2, filled from the response's "member" object. Closing the search view brings the
 * tab panel back, and the progress dialog is dismissed on each response and error path.
 */
package com.syveto.Merchant.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.syveto.Merchant.adapter.MyAdapter;
import com.syveto.R;
import com.syveto.others.AppsContants;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;

/**
 * The view fields are set in onCreateView and later written by the search callback, so
 * searchProduct must only run after the view has been inflated.
 */
public class MyOrders extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;
    private SearchView searchView;
    RelativeLayout rl1, rl2;
    TextView tv_product, tv_customer_name, HashCode, tv_price, Address;
    ImageView img_call;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);
        ImageView imgSettings = view.findViewById(R.id.imgSettings);
        searchView = view.findViewById(R.id.search_view);
        rl1 = view.findViewById(R.id.rl1);
        rl2 = view.findViewById(R.id.rl2);
        tabLayout = view.findViewById(R.id.tabs1);
        viewPager = view.findViewById(R.id.pager);
        tv_product = view.findViewById(R.id.tv_product);
        tv_customer_name = view.findViewById(R.id.tv_customer_name);
        HashCode = view.findViewById(R.id.HashCode);
        tv_price = view.findViewById(R.id.tv_price);
        img_call = view.findViewById(R.id.img_call);
        Address = view.findViewById(R.id.Address);

        imgSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), AddOrderActivity.class));
            }
        });

        // With five tabs, a limit of 5 on each side of the current page keeps every page alive
        // once it has been created, instead of destroying pages as they leave the screen.
        viewPager.setOffscreenPageLimit(5);
        // The order of these calls fixes each tab's position, from 0 to 4, and that position is
        // the index handed to the pager when a tab is selected.
        tabLayout.addTab(tabLayout.newTab().setText(R.string.all_orders));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.new_orders));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.pending_orders));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.return_orders));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.track_orders));


        // The tab count is read after the five tabs are added, so the adapter gets 5; moving this
        // line above the addTab calls would pass 0. The child fragment manager nests the pages
        // inside this fragment.
        MyAdapter adapter = new MyAdapter(getChildFragmentManager(), tabLayout.getTabCount(), getActivity());
        viewPager.setAdapter(adapter);
        // This carries pager swipes back to the tab strip, and the listener set below carries tab
        // taps to the pager, which gives two-way sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets the five labels scroll sideways instead of squeezing them into the
        // screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning true marks the submit as handled, so the SearchView does not start its own
            // default search action.
            @Override
            public boolean onQueryTextSubmit(String query) {

                Log.e("fdfdfd", "onQueryTextSubmit: " + query);
                searchProduct(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // Returning false from onClose lets the SearchView still run its normal close behaviour
        // after the panels are swapped back.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                rl1.setVisibility(View.VISIBLE);
                rl2.setVisibility(View.GONE);
                return false;
            }
        });
        return view;
    }

    /**
     * The phone number is URL-encoded into the query parameter, so characters such as '+' or
     * spaces reach the server intact. If no token is stored, the Authorization header is sent as
     * an empty string. getActivity() must be non-null here, so the fragment has to be attached.
     */
    public void searchProduct(String phone) {
        AppsContants.sharedpreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String tokenId = AppsContants.sharedpreferences.getString("TokenId", "");
        // The dialog is shown before the request starts, and every callback dismisses it, so the
        // screen is never left blocked.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.pls_wait));
        dialog.setProgress(0);
        dialog.show();
        AndroidNetworking.get("https://api.shopfront.example/merchant/order/search?phone=" + Uri.encode(phone))
                .addHeaders("Authorization", tokenId)
                .setPriority(Priority.HIGH)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                dialog.dismiss();

                Log.e("responseofapi", "" + response);

                try {
                    // getString turns a boolean true into "true", so a boolean and a string flag
                    // both pass this check. Any other value leaves the panels unchanged, and the
                    // dialog has already been closed.
                    if (response.has("isSuccess")) {
                        if (response.getString("isSuccess").equals("true")) {
                            // The panels switch before any field is read. If a later key is
                            // missing, the catch switches them back.
                            rl1.setVisibility(View.GONE);
                            rl2.setVisibility(View.VISIBLE);
                            // The member is read as a string and parsed again. This works whether
                            // the server nests a JSON object (getString returns its JSON text) or
                            // sends the object encoded as a string.
                            String products = response.getString("member");
                            JSONObject jsonObject = new JSONObject(products);
                            // Read but unused; a missing key still aborts the update
                            jsonObject.getString("No");
                            String customerName = jsonObject.getString("FirstName");
                            String customerRName = jsonObject.getString("LastName");
                            // For example, FirstName "Ana" and LastName "Ruiz" are shown as "Ana
                            // Ruiz".
                            tv_product.setText(customerName + " " + customerRName);
                            String customerPhone = jsonObject.getString("Phone");
                            // The resource label is joined straight onto the value, so any space
                            // or colon has to come from the string resource itself.
                            tv_customer_name.setText(getString(R.string.phone2) + customerPhone);
                            String hashcode = jsonObject.getString("HashCode");
                            HashCode.setText(getString(R.string.hash_code) + hashcode);
                            String address = jsonObject.getString("Address");
                            Address.setText(getString(R.string.address2) + address);

                            // The listener is replaced on each successful search, so only the
                            // latest one is active. ACTION_DIAL opens the dialer with the found
                            // member's number and needs no call permission.
                            img_call.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + customerPhone));
                                    startActivity(intent);
                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    // Parse errors are logged, and the tabs come back in place of a half-filled
                    // member panel.
                    e.printStackTrace();
                    rl1.setVisibility(View.VISIBLE);
                    rl2.setVisibility(View.GONE);
                    dialog.dismiss();
                }
            }


            @Override
            public void onError(ANError anError) {
                // A network or HTTP failure only closes the dialog and logs the error; the panels
                // stay as they were before the search.
                dialog.dismiss();
                Log.e("anError", "" + anError);
            }
        });
    }
}
