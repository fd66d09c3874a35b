/*
 * Base RecyclerView adapter over a list of Categorie whose rows show a name, an icon, a nested
 * RecyclerView and a clickable layout. It supplies only the item count and the holder, so a
 * subclass must implement both onCreateViewHolder and onBindViewHolder.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.R;
import com.melrovio.model.Categorie;

import java.util.List;

public abstract class CategorieAdapter extends RecyclerView.Adapter<CategorieAdapter.CategorieViewHolder> {

    private List<Categorie> categories;

    public CategorieAdapter(Context mContext, List<Categorie> mCategories){
        // The caller's list is kept by reference, so later changes show after the adapter is
        // notified; it must not be null.
        categories = mCategories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }


    public class CategorieViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public ImageView iconImage;
        public LinearLayout clickLayout;

        public RecyclerView subRecycler;


        public CategorieViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_nom);
            iconImage = itemView.findViewById(R.id.iv_icon);
            subRecycler = itemView.findViewById(R.id.recycler_categorie_sous);
            clickLayout = itemView.findViewById(R.id.llay_click);
        }
    }
}
