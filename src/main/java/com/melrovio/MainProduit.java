/*
 * Shows the products stored under the collection named by Session.user.getPays() as a two-column
 * grid that Firestore pages in, newest timestamp first. onCreateView inflates the layout, then
 * initViews fills the view fields and the Firestore instance, then the search icon is wired, then
 * loadProducts builds the query and adapter; that order matters because loadProducts reads
 * firestore, recyclerView and searchIcon. Each bound row shows a thumbnail, name and commission
 * and opens MainProduitDetail with the product on tap. The adapter is kept in a field so
 * onDestroyView can stop it.
 */
package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;

import com.bumptech.glide.Glide;

import app.helpers.AppHelpers;

import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.DetailViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainProduit extends Fragment {
    private View rootView;
    private FirebaseFirestore firestore;
    private RecyclerView recyclerView;
    private ImageView searchIcon;
    private FirestorePagingAdapter<Produit, DetailViewHolder> pagingAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.main_produit, container, false);

        AppUtils.loadPersonnel(getContext());

        // Initialize
        initViews();
        setupSearchClick();
        loadProducts();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pagingAdapter is assigned in loadProducts, which onCreateView always reaches, so it is
        // set by the time the view is destroyed.
        pagingAdapter.stopListening();
    }

    /**
     * Ordering by timestamp then commission means commission only decides the order among products
     * that share a timestamp; Firestore needs a composite index for two orderBy fields.
     */
    private void loadProducts() {
        // Query
        Query query = firestore.collection(Session.user.getPays())
                .document("Produit").collection("List")
                .orderBy("timestamp", Query.Direction.DESCENDING).orderBy("commission");

        // Paging config
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Pages hold 20 documents, and the next page is requested once scrolling comes within 20
        // items of the end of what is loaded.
        builder.setPageSize(20);
        builder.setPrefetchDistance(20);
        builder.setEnablePlaceholders(true);
        PagedList.Config config = builder.build();

        // Adapter
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        // Each Firestore document is mapped onto a Produit instance before it reaches
        // onBindViewHolder.
        optionsBuilder.setQuery(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();

        FirestorePagingAdapter<Produit, DetailViewHolder> adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
            // Binding prefers getThumb0 and falls back to getThumb only when thumb0 is null.
            @Override
            protected void onBindViewHolder(final DetailViewHolder holder, int position, final Produit produit) {

                // Load thumb of the produit
                if (produit.getThumb0() != null) {
                    Glide.with(MainProduit.this.getContext()).load(produit.getThumb0()).into(holder.image);
                } else {
                    Glide.with(MainProduit.this.getContext()).load(produit.getThumb()).into(holder.image);
                }

                // Populate
                holder.titleText.setText(produit.getNom());
                holder.subtitleText.setText("Commission du produit");
                if (produit.getCommission() != null) {
                    // intValue drops any fractional part before formatting, so a commission of
                    // 1500.75 is shown as 1500.
                    holder.priceText.setText(AppHelpers.common.formatAmount((long) produit.getCommission().intValue()));
                } else {
                    // A missing commission gets this fixed text instead of going through
                    // formatAmount.
                    holder.priceText.setText("0 FCFA");
                }

                // On item click
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    // The listener is set again on every bind because holders are recycled, and
                    // the captured final produit ties each click to the row's current item.
                    @Override
                    public void onClick(View v) {
                        // We have to click for details

                        Intent intent = new Intent(MainProduit.this.getContext(), MainProduitDetail.class);
                        // putExtra only accepts produit here because Produit is Serializable or
                        // Parcelable.
                        intent.putExtra("produit", produit);
                        MainProduit.this.startActivity(intent);
                    }
                });

                // These two lines run on every bind, so the search icon appears and the bottom
                // progress bar hides only once at least one row has been bound.
                MainProduit.this.searchIcon.setVisibility(View.VISIBLE);
                MainProduit.this.rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);

            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
                View view = LayoutInflater.from(MainProduit.this.getContext()).inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };

        // Finally
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        // Paging starts here; onDestroyView stops it.
        adapter.startListening();
        // Stored so onDestroyView can stop the same adapter that was started.
        pagingAdapter = adapter;
    }

    /**
     * Must run before setupSearchClick and loadProducts, which use searchIcon, recyclerView and
     * firestore.
     */
    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler_produit);
        searchIcon = rootView.findViewById(R.id.iv_search);
        firestore = FirebaseFirestore.getInstance();
    }

    private void setupSearchClick() {
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go to seach
                Intent intent = new Intent(MainProduit.this.getContext(), MainProduitSearch.class);
                MainProduit.this.startActivity(intent);
            }
        });
    }
}
