/*
 * Feeds the card slider one page per SliderItem. onCreateViewHolder inflates a page layout and
 * finds its image view once. bindVH has Glide load the item's slider value into that view.
 * getItemCount takes the page count from the size of the list that the constructor stores.
 */
package com.melrovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.SliderItem;
import com.github.islamkhsh.CardSliderAdapter;

import java.util.ArrayList;

import com.bumptech.glide.Glide;

/**
 * Pager adapter that shows one slide per SliderItem, loaded by URL.
 */
public class ImageSliderAdapter extends CardSliderAdapter<ImageSliderAdapter.SliderViewHolder> {

    private Context context;
    private ArrayList<SliderItem> sliderItems;

    //constructeur
    public ImageSliderAdapter(Context context, ArrayList<SliderItem> imageUrls) {
        this.context = context;
        this.sliderItems = imageUrls;
    }


    @Override
    public void bindVH(SliderViewHolder holder, int i) {
        // The slider passes an index i in the range 0 to getItemCount() minus one, so it indexes
        // the stored list directly.
        SliderItem sliderItem = sliderItems.get(i);

        //charger l'image
        Glide.with(context).load(sliderItem.getSlider()).into(holder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with false applies the parent's layout params to the page without
        // attaching it, which the RecyclerView does itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ligne_image_slider, viewGroup, false);
        return new SliderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            // The view is found once per holder, so every later bindVH reuses it without searching
            // the page again.
            imageView = itemView.findViewById(R.id.image_view);
        }

    }

}
