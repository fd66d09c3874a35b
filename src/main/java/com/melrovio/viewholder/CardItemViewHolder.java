/*
 * Row holder that looks up tv_nom and cv_click once and forwards clicks to listener with the
 * adapter position and false.
 */
package com.melrovio.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemStateListener;
import com.melrovio.R;

public class CardItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameText;
    public CardView card;

    public CardItemViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_nom);
        card = (CardView) view.findViewById(R.id.cv_click);
    }

    public ItemStateListener listener;

    @Override
    public void onClick(View view) {
        // Needs listener set first; the position may be RecyclerView.NO_POSITION (-1) when the row
        // is being removed.
        listener.onItemStateChanged(view, getAdapterPosition(),false);
    }
}
