/*
 * Row holder caching tv_text1 and tv_text2 and forwarding clicks to listener with the adapter
 * position and false.
 */
package com.melrovio.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemStateListener;
import com.melrovio.R;

public class TextPairViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView textFirst;
    public TextView textSecond;

    public TextPairViewHolder(View view) {
        super(view);
        textFirst = (TextView) view.findViewById(R.id.tv_text1);
        textSecond = (TextView) view.findViewById(R.id.tv_text2);
    }

    public ItemStateListener listener;

    @Override
    public void onClick(View view) {
        // listener must be set before clicks arrive; the position is -1 (NO_POSITION) if the row
        // has been removed.
        listener.onItemStateChanged(view, getAdapterPosition(), false);
    }
}
