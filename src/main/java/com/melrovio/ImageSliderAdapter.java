package com.melrovio;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.SliderItem;
import com.github.islamkhsh.a_2;

import java.util.ArrayList;

import c.a.a.c_2;

/**
 * Pager adapter that always shows five slides loaded by URL from SliderItem.
 */
public class ImageSliderAdapter extends a_2<ImageSliderAdapter.SliderViewHolder> {

    private Context context;
    private ArrayList<SliderItem> sliderItems;

    //constructeur
    public ImageSliderAdapter(Context context, ArrayList<SliderItem> imageUrls) {
        this.context = context;
        this.sliderItems = imageUrls;
    }


    @Override
    public void J(SliderViewHolder holder, int i) {
        SliderItem sliderItem = sliderItems.get(i);

        // These calls need at least five items in the list; fewer items throw
        // IndexOutOfBoundsException on every bind.
        sliderItems.get(0).getSlider_id();
        sliderItems.get(1).getSlider_id();
        sliderItems.get(2).getSlider_id();
        sliderItems.get(3).getSlider_id();
        sliderItems.get(4).getSlider_id();

        //charger l'image
        c_2.t(context).r(sliderItem.getSlider()).m(holder.imageView);
    }

    @Override
    public SliderViewHolder B(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ligne_image_slider, viewGroup, false);
        return new SliderViewHolder(view);
    }

    @Override
    public int m() {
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
