/*
 * Adapts a list of strings to a RecyclerView. It inflates the ligne_produit_detail layout for each
 * row and counts rows from the list. The holder finds a text view and a card view in that row. The
 * class is abstract, so a subclass must put each string into those views when binding.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.ItemClickListner;
import com.melrovio.R;

import java.util.List;

public abstract class DetailAdapter  extends RecyclerView.Adapter<DetailAdapter.ViewHolder> {

    private Context mContext;
    private List<String> detail;

    public DetailAdapter(Context mContext, List<String> detail) {
        this.mContext = mContext;
        this.detail = detail;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving RecyclerView to attach the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_produit_detail, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Starts a 500-millisecond fade of the view from alpha 0 to alpha 1.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // One row per string, so a list of three strings gives three rows.
        return detail.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_text;
        public ItemClickListner listner;
        public CardView cv_click;

        /**
         * The views are found once here rather than on every bind, which is the point of the
         * holder.
         */
        public ViewHolder(View view) {
            super(view);

            tv_text = (TextView) view.findViewById(R.id.tv_text);
            cv_click = (CardView) view.findViewById(R.id.cv_click);
        }
    }
}
