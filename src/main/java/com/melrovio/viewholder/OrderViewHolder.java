/*
 * Caches the name text, client text, second icon and click layout, each found by id once. Clicks
 * reaching onClick go to listener with the adapter position and false.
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
 * Row holder exposing name, client and second icon views; clickLayout feeds no click registration
 * here.
 */
public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    public TextView nameText;
    public TextView clientText;
    public ImageView icon2;
    public LinearLayout clickLayout;
    public OrderViewHolder(View view){
        super(view) ;

        nameText = (TextView) view.findViewById(R.id.tv_nom);
        clientText = (TextView) view.findViewById(R.id.tv_client);
        icon2 = (ImageView) view.findViewById(R.id.iv_icon2);
        clickLayout = (LinearLayout) view.findViewById(R.id.llay_click);
    }

    /**
     * Null until assigned; a click delivered before that throws NullPointerException, and the
     * position sent may be NO_POSITION (-1).
     */
    public ItemStateListener listener;

    @Override
    public void onClick(View view) {
        listener.onItemStateChanged(view, getAdapterPosition(),false);
    }
}
