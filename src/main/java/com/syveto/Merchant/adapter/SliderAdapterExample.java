/*
 * Supplies the slides of an image slider; each slide shows a description in white 16-size text
 * over an image loaded with Picasso. Items come from renewItems, addItem or deleteItem, and each
 * of these refreshes the slider. If an item's full image URL fails to load, a second load is tried
 * from the image server using the item's image name.
 */
package com.syveto.Merchant.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syveto.Merchant.model.SliderItem;
import com.syveto.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    /**
     * Starts as an empty ArrayList. renewItems swaps in the caller's list, and addItem and
     * deleteItem then change that list.
     */
    private List<SliderItem> mSliderItems = new ArrayList<>();
    private Context context;

    public SliderAdapterExample(Context context) {
        this.context = context;
    }

    public void renewItems(List<SliderItem> sliderItems) {
        this.mSliderItems = sliderItems;
        notifyDataSetChanged();
    }

    /**
     * position is a list index; a value outside 0..size-1 makes remove throw
     * IndexOutOfBoundsException.
     */
    public void deleteItem(int position) {
        this.mSliderItems.remove(position);
        notifyDataSetChanged();
    }

    public void addItem(SliderItem sliderItem) {
        this.mSliderItems.add(sliderItem);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(inflate);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        final SliderItem sliderItem = mSliderItems.get(position);

        viewHolder.textViewDescription.setText(sliderItem.getDescription());
        // setTextSize with a bare number is in scaled pixels (sp).
        viewHolder.textViewDescription.setTextSize(16);
        viewHolder.textViewDescription.setTextColor(Color.WHITE);
        Log.e("images","productDetail: "+sliderItem.getImageUrl());
        // Fall back to the image name on the image server when the full URL fails to load
        Picasso.get().load(sliderItem.getImageUrl()).into(viewHolder.imageViewBackground, new Callback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Exception e) {

                Picasso.get().load("https://www.shop.example/administrator/ControlPanel/imagespage/"+sliderItem.getImageName())
                        .into(viewHolder.imageViewBackground, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            // A failure of the fallback load is ignored, and the view is left as
                            // it was.
                            @Override
                            public void onError(Exception e) {


                            }
                        });

            }
        });


        // position is captured at bind time, so the toast shows the index the slide had when it
        // was last bound.
        viewHolder.itemView.setOnClickListener(view -> Toast.makeText(context, "This is item in position " + position, Toast.LENGTH_SHORT).show());
    }

    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {

        View itemView;
        ImageView imageViewBackground;
        ImageView imageGifContainer;
        TextView textViewDescription;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            imageViewBackground = itemView.findViewById(R.id.iv_auto_image_slider);
            imageGifContainer = itemView.findViewById(R.id.iv_gif_container);
            textViewDescription = itemView.findViewById(R.id.tv_auto_image_slider);
            this.itemView = itemView;
        }
    }

}
