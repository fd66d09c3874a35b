package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.n.h_2;

import c.a.a.c_2;

import app.helpers.AppHelpers;

import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.DetailViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

/**
 * Fragment that shows the country's product list as a two-column paged grid, newest first; the
 * search icon leads to the product search screen.
 */
public class MainProduit extends b.i.a.d_2 {
    private View rootView;
    private FirebaseFirestore firestore;
    private RecyclerView recyclerView;
    private ImageView searchIcon;

    @Override
    public View d0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_produit, container, false);

        // Runs before any view work so the staff data is in place when the list first loads.
        AppUtils.loadPersonnel(p());

        // Initialize
        initViews();
        // Must follow initViews, which assigns searchIcon; called earlier it would throw a
        // NullPointerException.
        setupSearchClick();
        // Also needs initViews first, since it uses firestore and recyclerView.
        loadProducts();

        return rootView;
    }

    /**
     * The collection path comes from Session.user's country, so Session.user must be set before
     * this fragment is shown.
     */
    private void loadProducts() {
        // Query
        Query query = firestore.b(Session.user.getPays())
                .J("Produit").c("List")
                .u("timestamp", Query.Direction.DESCENDING).t("commission");

        // Paging config
        h_2.f_2.a_2 builder = new h_2.f_2.a_2();
        // Pages of 20 documents, so the first screen pulls in about ten rows of two items.
        builder.c(20);
        builder.d(20);
        builder.b(true);
        h_2.f_2 config = builder.a();

        // Adapter
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.b(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.a();

        FirestorePagingAdapter<Produit, DetailViewHolder> adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void M(final DetailViewHolder holder, int position, final Produit produit) {

                // Load thumb of the produit
                if (produit.getThumb0() != null) {
                    // Thumb0 is preferred when present; otherwise the plain thumb is loaded, even
                    // if it is null.
                    c_2.t(MainProduit.this.p()).r(produit.getThumb0()).m(holder.image);
                } else {
                    c_2.t(MainProduit.this.p()).r(produit.getThumb()).m(holder.image);
                }

                // Populate
                holder.titleText.setText(produit.getNom());
                holder.subtitleText.setText("Commission du produit");
                // A missing commission shows as "0 FCFA" instead of failing on intValue().
                if (produit.getCommission() != null) {
                    holder.priceText.setText(AppHelpers.common.b(produit.getCommission().intValue()));
                } else {
                    holder.priceText.setText("0 FCFA");
                }

                // On item click
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // We have to click for details

                        Intent intent = new Intent(MainProduit.this.p(), MainProduitDetail.class);
                        // Produit goes in the intent as an extra, so it has to stay serializable
                        // or parcelable.
                        intent.putExtra("produit", produit);
                        MainProduit.this.h1(intent);
                    }
                });

                // The search icon appears and the bottom spinner hides only once an item has been
                // bound, so an empty result keeps the spinner showing and the icon in its layout
                // state.
                MainProduit.this.searchIcon.setVisibility(View.VISIBLE);
                MainProduit.this.rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }

            @Override
            public DetailViewHolder B(ViewGroup parent, int i) {
                View view = LayoutInflater.from(MainProduit.this.p()).inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };

        // Finally
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(p(), 2));
        recyclerView.setAdapter(adapter);
        // Paging starts here, and this code never calls stopListening.
        adapter.startListening();
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_produit);
        searchIcon = rootView.findViewById(R.id.iv_search);
        firestore = FirebaseFirestore.g();
    }

    private void setupSearchClick() {
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to seach
                Intent intent = new Intent(MainProduit.this.p(), MainProduitSearch.class);
                MainProduit.this.h1(intent);
            }
        });
    }
}
