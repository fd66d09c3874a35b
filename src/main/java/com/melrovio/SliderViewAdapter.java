/*
 * Feeds a card slider with images. Each card inflates ligne_image_slider, and Glide loads the
 * bound item's slider image into its ImageView. The count is fixed at 5 and every bind reads
 * positions 0 to 4, so the list must hold at least five items.
 */
package com.melrovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.SliderItem;
import com.bumptech.glide.Glide;
import com.github.islamkhsh.CardSliderAdapter;

import java.util.ArrayList;

public class SliderViewAdapter extends CardSliderAdapter<SliderViewAdapter.SliderAdapterVH> {

    private Context context;
    private ArrayList<SliderItem> mSliderList;
    private String slide1, slide2, slide3, slide4, slide5;
    private AlertDialog loading;

    public SliderViewAdapter(Context context, ArrayList<SliderItem> arrayList){

        this.context = context;
        this.mSliderList = arrayList;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.ligne_image_slider, parent, false);

        return new SliderAdapterVH(v);
    }

    /**
     * focusedV is the position being bound; its item's image is loaded with the constructor's
     * context. Every bind also copies the ids of items 0 to 4 into slide1 to slide5.
     */
    @Override
    public void bindVH(SliderAdapterVH holder, int focusedV) {
        // binding and callback to the focused level.
        SliderItem sliderItem = mSliderList.get(focusedV);
        slide1 = mSliderList.get(0).getSlider_id();
        slide2 = mSliderList.get(1).getSlider_id();
        slide3 = mSliderList.get(2).getSlider_id();
        slide4 = mSliderList.get(3).getSlider_id();
        slide5 = mSliderList.get(4).getSlider_id();
        Glide.with(context).load(sliderItem.getSlider()).into(holder.image_view);
    }



    @Override
    public int getItemCount() {
        // Fixed, whatever the list size: items beyond the fifth are never shown.
        return 5;
    }

    public class SliderAdapterVH extends RecyclerView.ViewHolder{

        public ImageView image_view;

        public SliderAdapterVH(@NonNull View itemView) {
            super(itemView);

            image_view = itemView.findViewById(R.id.image_view);
        }

    }

}
