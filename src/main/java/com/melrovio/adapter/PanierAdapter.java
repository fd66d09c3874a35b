/*
 * Base adapter for Panier rows inflated from ligne_panier, each with an image, name, price,
 * quantity text and minus, plus and detail image controls. It only inflates rows, counts items and
 * caches each row's views; a subclass implements onBindViewHolder to fill them and wire the
 * controls.
 */
package com.melrovio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.R;
import com.melrovio.model.Panier;

import java.util.List;

public abstract class PanierAdapter extends RecyclerView.Adapter<PanierAdapter.PanierViewHolder> {

    private Context context;
    private List<Panier> items;

    public PanierAdapter(Context mContext, List<Panier> mProducts){
        context = mContext;
        // The list is kept by reference, not copied, and must be non-null for getItemCount.
        items = mProducts;
    }

    @NonNull
    @Override
    public PanierViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false; RecyclerView attaches the row itself when laying it
        // out.
        View v = LayoutInflater.from(context).inflate(R.layout.ligne_panier, parent, false);
        return new PanierViewHolder(v);
    }



    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PanierViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView nameText;
        public TextView priceText;
        public ImageView detailButton;
        public ImageView minusButton;
        public TextView quantityText;
        public ImageView plusButton;

        public PanierViewHolder(@NonNull View itemView) {
            super(itemView);


            nameText = itemView.findViewById(R.id.tv_nom);
            priceText = itemView.findViewById(R.id.tv_prix);

            imageView = itemView.findViewById(R.id.iv_image);

            // The minus control is found under the id iv_mois, so the layout must keep that id for
            // the lookup to succeed.
            minusButton = itemView.findViewById(R.id.iv_mois);

            plusButton = itemView.findViewById(R.id.iv_plus);

            quantityText = itemView.findViewById(R.id.tv_quantite);

            detailButton = itemView.findViewById(R.id.iv_detail);
        }
    }
}
