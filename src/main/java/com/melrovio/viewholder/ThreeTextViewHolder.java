/*
 * Each lookup runs once per holder; a missing id yields a null field, and a non-TextView at that
 * id throws ClassCastException here.
 */
package com.melrovio.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemStateListener;
import com.melrovio.R;

/**
 * Row holder for three texts, tv_text1 to tv_text3; clicks go to listener.
 */
public class ThreeTextViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView textFirst;
    public TextView textSecond;
    public TextView textThird;

    public ThreeTextViewHolder(View view) {
        super(view);
        textFirst = (TextView) view.findViewById(R.id.tv_text1);
        textSecond = (TextView) view.findViewById(R.id.tv_text2);
        textThird = (TextView) view.findViewById(R.id.tv_text3);
    }

    public ItemStateListener listener;

    @Override
    public void onClick(View view) {
        // Requires listener to be assigned first; the third argument is always false, and the
        // position may be NO_POSITION.
        listener.onItemStateChanged(view, getAdapterPosition(), false);
    }
}
