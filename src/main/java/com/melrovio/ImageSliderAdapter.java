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
 * Pager adapter that always shows five slides loaded by URL from SliderItem.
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
        SliderItem sliderItem = sliderItems.get(i);

        // These calls need at least five items in the list; fewer items throw
        // IndexOutOfBoundsException on every bind.
        sliderItems.get(0).getSlider_id();
        sliderItems.get(1).getSlider_id();
        sliderItems.get(2).getSlider_id();
        sliderItems.get(3).getSlider_id();
        sliderItems.get(4).getSlider_id();

        //charger l'image
        Glide.with(context).load(sliderItem.getSlider()).into(holder.imageView);
    }

    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ligne_image_slider, viewGroup, false);
        return new SliderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // The item count is fixed at 5 whatever the list size, which matches the five indexes read
        // in the bind method.
        return 5;
    }

    public class SliderViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public SliderViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view);
        }

    }

}
