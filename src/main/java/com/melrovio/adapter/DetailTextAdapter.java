/*
 * Base adapter that shows a list of strings, one per row inflated from ligne_produit_detail, each
 * row holding a TextView inside a CardView. A subclass must implement onBindViewHolder; the list
 * field is private, so the subclass binds from its own reference to the same list.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.R;

import java.util.List;

public abstract class DetailTextAdapter extends RecyclerView.Adapter<DetailTextAdapter.DetailTextViewHolder> {

    private Context context;
    private List<String> texts;

    public DetailTextAdapter(Context mContext, List<String> mTexts){
        context = mContext;
        texts = mTexts;
    }

    @NonNull
    @Override
    public DetailTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ligne_produit_detail, parent, false);
        return new DetailTextViewHolder(v);
    }



    @Override
    public int getItemCount() {
        // The count is read from the list on each call, so items added to the caller's list appear
        // after a notify call.
        return texts.size();
    }

    public class DetailTextViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public CardView cardView;

        public DetailTextViewHolder(@NonNull View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.tv_text);

            cardView = itemView.findViewById(R.id.cv_click);
        }
    }
}
