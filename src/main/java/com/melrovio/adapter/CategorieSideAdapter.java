/*
 * Base adapter for a side list of Categorie rows, each inflated from ligne_categorie_side and
 * holding a name plus a clickable layout and two selection layouts. Binding is left to a subclass;
 * this class only inflates rows, counts items and looks up each row's views once per holder.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.R;
import com.melrovio.model.Categorie;

import java.util.List;

public abstract class CategorieSideAdapter extends RecyclerView.Adapter<CategorieSideAdapter.CategorieSideViewHolder> {

    private Context context;
    private List<Categorie> categories;

    public CategorieSideAdapter(Context mContext, List<Categorie> mCategories){
        context = mContext;
        categories = mCategories;
    }

    @NonNull
    @Override
    public CategorieSideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is still passed so the row's layout params are resolved against it.
        View v = LayoutInflater.from(context).inflate(R.layout.ligne_categorie_side, parent, false);
        return new CategorieSideViewHolder(v);
    }



    @Override
    public int getItemCount() {
        // Counts the list passed in, which is held by reference and so must be non-null.
        return categories.size();
    }

    public class CategorieSideViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout clickLayout;
        public TextView nameText;
        public LinearLayout selectLayout;
        public LinearLayout selectBackgroundLayout;

        public CategorieSideViewHolder(@NonNull View itemView) {
            super(itemView);

            clickLayout = itemView.findViewById(R.id.llay_click);
            nameText = itemView.findViewById(R.id.tv_nom);
            selectLayout = itemView.findViewById(R.id.llay_select);
            selectBackgroundLayout = itemView.findViewById(R.id.llay_selectBackground);
        }
    }
}
