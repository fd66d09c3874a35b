/*
 * Shows a list of Produit objects as product rows. Each row gets a Glide-loaded thumbnail, the
 * product name, a fixed commission label and the commission amount, and the row fades in when it
 * is bound. Tapping a row starts MainProduitDetail with the bound product in the "produit" extra.
 * The context and list come from the constructor. Rows are inflated from ligne_produit and counted
 * from that list.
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

import com.melrovio.ItemClickListner;
import com.melrovio.MainProduitDetail;
import com.melrovio.R;
import com.melrovio.model.Produit;
import com.bumptech.glide.Glide;
import app.helpers.AppHelpers;

import java.util.List;

public class ProduitSimilarAdapter extends RecyclerView.Adapter<ProduitSimilarAdapter.ViewHolder> {

    private Context mContext;
    private String categorie;
    private List<Produit> mProduit;
    private Activity activity;

    public ProduitSimilarAdapter(Context mContext, List<Produit> mProduit, String categorie, Activity activity) {
        this.mContext = mContext;
        this.mProduit = mProduit;
        this.categorie = categorie;
        this.activity = activity;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.ligne_produit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // The final local lets the click listener below capture this row's product itself, not a
        // position that could shift later.
        final Produit produit = mProduit.get(position);
        String thumb0 = produit.getThumb0();

        // thumb0 is preferred. getThumb is used only when thumb0 is null.
        if (thumb0 != null) {
            Glide.with(mContext).load(produit.getThumb0()).into(holder.iv_image);
        } else {
            Glide.with(mContext).load(produit.getThumb()).into(holder.iv_image);
        }

        holder.tv_text0.setText(produit.getNom());

        holder.tv_text1.setText("Commission du produit");

        // A null commission shows the literal "0 FCFA" instead of going through formatAmount.
        // Otherwise the decimals are cut before formatting.
        if (produit.getCommission() != null) {
            // intValue drops the fraction before boxing, so 1250.75 becomes 1250 and reaches
            // formatAmount as a Long.
            holder.tv_text2.setText(AppHelpers.common.formatAmount(Long.valueOf(produit.getCommission().intValue())));
        } else {
            holder.tv_text2.setText("0 FCFA");
        }

        holder.llay_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, MainProduitDetail.class);
                // The product travels inside the Intent, so Produit must be Parcelable or
                // Serializable for this putExtra overload to apply.
                intent.putExtra("produit", produit);
                // Android needs this flag when startActivity is called on a context that is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        });

        // The fade runs on every bind, so a recycled row fades in again each time it scrolls back
        // into view.
        setFadeAnimation(holder.itemView);
    }

    /**
     * Animates the view's alpha from 0 to 1 over 500 milliseconds.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    @Override
    public int getItemCount() {
        // The count comes from the constructor's list and must match it for onBindViewHolder's
        // get(position) to stay in range.
        return mProduit.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_text0, tv_text1, tv_text2;
        public ItemClickListner listner;
        public ImageView iv_image;
        public LinearLayout llay_click;

        /**
         * Looks up the three text views, the image and the click layout once, for reuse by
         * onBindViewHolder.
         */
        public ViewHolder(View view) {
            super(view);

            tv_text1 = (TextView) view.findViewById(R.id.tv_text1);
            tv_text2 = (TextView) view.findViewById(R.id.tv_text2);
            iv_image = (ImageView) view.findViewById(R.id.iv_image);
            llay_click = (LinearLayout) view.findViewById(R.id.llay_click);
            tv_text0 = (TextView) view.findViewById(R.id.tv_text0);
        }
    }

}
