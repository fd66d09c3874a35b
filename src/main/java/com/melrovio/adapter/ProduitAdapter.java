/*
 * Concrete adapter that renders Produit rows from ligne_produit with a thumbnail, a name and a
 * commission amount, fading each row in as it is bound. Tapping a row starts MainProduitDetail
 * with the Produit passed as the "produit" extra.
 */
package com.melrovio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.MainProduitDetail;
import com.melrovio.R;
import com.melrovio.model.Produit;
import com.bumptech.glide.Glide;

import java.util.List;

public class ProduitAdapter extends RecyclerView.Adapter<ProduitAdapter.ProduitViewHolder> {

    private Context context;
    private List<Produit> products;

    public ProduitAdapter(Context mContext, List<Produit> mProducts, String filter, Activity mActivity){
        context = mContext;
        products = mProducts;

    }

    private void animateFadeIn(View view){
        final AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        // A 500 ms opacity ramp from 0 to 1; since it starts on every bind, recycled rows fade in
        // again while scrolling.
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    @Override
    public void onBindViewHolder(@NonNull final ProduitViewHolder holder, int position) {
        final Produit produit = products.get(position);


        String thumb = null;
        // Uses thumb0 when present and otherwise getThumb; Glide loads asynchronously into the
        // holder's image view and replaces any earlier request on that recycled view.
        if (produit.getThumb0() != null){
            thumb = produit.getThumb0();
            Glide.with(context).load(thumb).into(holder.imageView);
        }
        else{
            thumb = produit.getThumb();
            Glide.with(context).load(thumb).into(holder.imageView);
        }

        holder.nameText.setText(produit.getNom());


        holder.labelText.setText("Commission du produit");
        if (produit.getCommission() != null){
            // The commission is cut to an int, widened to long and passed to the shared amount
            // formatter; a null commission shows the literal "0 FCFA" instead.
            holder.valueText.setText(app.helpers.AppHelpers.common.formatAmount((long) produit.getCommission().intValue()));
        }
        else{
            holder.valueText.setText("0" + " FCFA");
        }

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainProduitDetail.class);
                // Passing this object needs Produit to be Serializable or Parcelable, and the
                // reader must use the same "produit" key.
                intent.putExtra("produit", produit);
                // Required when the context is not an Activity, such as an application context, or
                // startActivity throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        animateFadeIn(holder.itemView);
    }

    @NonNull
    @Override
    public ProduitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.ligne_produit, parent, false);
        return new ProduitViewHolder(v);
    }



    @Override
    public int getItemCount() {
        return products.size();
    }



    public class ProduitViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public TextView nameText;

        public TextView labelText;
        public TextView valueText;

        public LinearLayout clickLayout;

        public ProduitViewHolder(@NonNull View itemView) {
            super(itemView);

            // Ids tv_text0, tv_text1 and tv_text2 hold the name, the label and the commission
            // value.
            labelText = itemView.findViewById(R.id.tv_text1);

            valueText = itemView.findViewById(R.id.tv_text2);

            imageView = itemView.findViewById(R.id.iv_image);

            clickLayout = itemView.findViewById(R.id.llay_click);

            nameText = itemView.findViewById(R.id.tv_text0);
        }
    }
}
