/*
 * Shows each category from a Firestore query as a card row; tapping a card closes the category
 * dialog and opens MainProduitCategorie with the category name as the "categorie" extra. The
 * dialog and home fields must be set before any row is created or tapped, because view creation
 * uses home's inflater and a click uses both fields.
 */
package com.melrovio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.melrovio.model.Categorie;
import com.melrovio.viewholder.CardItemViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;

class CategorieDialogAdapter extends FirestoreRecyclerAdapter<Categorie, CardItemViewHolder> {

    // dialog listing the categories, closed once one is picked
    AlertDialog dialog;
    /**
     * Supplies the inflater, the context and startActivity for every row, and owns the hint that
     * binding hides.
     */
    MainHome home;

    @Override
    protected void onBindViewHolder(CardItemViewHolder holder, int position, final Categorie model) {

        holder.nameText.setText(model.getNom());

        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                Intent goToProduitList = new Intent(home.getContext(), MainProduitCategorie.class);
                goToProduitList.putExtra("categorie", model.getNom());
                home.startActivity(goToProduitList);

            }
        });
        // Runs on every bind, so the hint is hidden as soon as the query yields at least one
        // category; nothing in this adapter shows it again.
        home.emptyHint.setVisibility(View.GONE);

    }

    @Override
    public CardItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View mLayout = home.getLayoutInflater().inflate(R.layout.ligne_categorie_main, viewGroup, false);
        return new CardItemViewHolder(mLayout);
    }

    protected CategorieDialogAdapter(FirestoreRecyclerOptions<Categorie> options) {
        super(options);
    }

}
