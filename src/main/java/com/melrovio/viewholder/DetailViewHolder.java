/*
 * Looks up five views once per holder so binding code can reuse them. Clicks that reach onClick go
 * to listener with the adapter position and a fixed false.
 */
package com.melrovio.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemStateListener;
import com.melrovio.R;

/**
 * Row holder for title, subtitle, price and image.
 */
public class DetailViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView titleText, subtitleText, priceText;
    public ImageView image;
    public LinearLayout clickLayout;

    /**
     * The constructor registers no OnClickListener, so onClick fires only after this holder is set
     * on a view, for example clickLayout.
     */
    public DetailViewHolder(View view) {
        super(view);
        titleText = (TextView) view.findViewById(R.id.tv_text0);
        subtitleText = (TextView) view.findViewById(R.id.tv_text1);
        priceText = (TextView) view.findViewById(R.id.tv_text2);
        image = (ImageView) view.findViewById(R.id.iv_image);
        clickLayout = (LinearLayout) view.findViewById(R.id.llay_click);
    }

    public ItemStateListener listener;

    @Override
    public void onClick(View view) {
        listener.onItemStateChanged(view, getAdapterPosition(), false);
    }
}
