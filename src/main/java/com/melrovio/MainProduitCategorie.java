/*
 * Lists the products of one category, read from the "categorie" Intent extra, as a two-column grid
 * that Firestore pages in ten at a time, ordered by commission. Four category names are expanded
 * into a list of related labels matched with whereArrayContainsAny; any other name is matched as a
 * single element with whereArrayContains. onCreate runs initViews first so the title view and
 * Firestore exist, then readCategorieFromIntent sets the title, flag and label list that
 * loadProducts reads to build its query. Rows show a thumbnail, name and commission and open
 * MainProduitDetail on tap, and the adapter is stopped in onDestroy.
 */
package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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

import java.util.ArrayList;

public class MainProduitCategorie extends AppCompatActivity {
    private String categorie;
    private FirebaseFirestore firestore;
    private RecyclerView recyclerView;
    private FirestorePagingAdapter<Produit, DetailViewHolder> pagingAdapter;
    private TextView categorieTitle;
    /**
     * Only filled by populateCategories, so it stays null when the category is not one of the four
     * grouped names.
     */
    private ArrayList<String> categories;
    /**
     * A Boolean object left null for ungrouped categories; loadProducts treats null the same as
     * false.
     */
    private Boolean useMultipleCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_categorie);

        AppUtils.loadPersonnel(MainProduitCategorie.this);

        // Initialize
        initViews();
        readCategorieFromIntent();
        setupBackButton();
        loadProducts();
    }

    /**
     * Maps a grouped category to the labels to match, each list including the category itself; for
     * example "Sport" yields "Santé", "Sport Et Dégraissage" and "Sport".
     */
    private void populateCategories () {
        categories = new ArrayList<>();

        if (categorie.equals("Electromenager")) {
            categories.add("Séchages, Climatisations");
            categories.add("Réfrigérateur Et Congélateurs");
            categories.add("Cuisine");
            categories.add("Electromenager");
        } else if (categorie.equals("Electronique")) {
            categories.add("Electronique");
        } else if (categorie.equals("Sport")) {
            categories.add("Santé");
            categories.add("Sport Et Dégraissage");
            categories.add("Sport");
        } else if (categorie.equals("Informatique")) {
            categories.add("Informatique");
        }
    }

    private void readCategorieFromIntent() {
        // The launching Intent must carry a "categorie" string extra, since both getExtras and the
        // equals calls below need non-null values.
        categorie = getIntent().getExtras().getString("categorie");
        categorieTitle.setText(categorie);

        // These four names are exactly the ones populateCategories handles, so the flag is only
        // set when the label list is non-empty.
        if (categorie.equals("Electromenager") || categorie.equals("Electronique") || categorie.equals("Sport") || categorie.equals("Informatique")) {
            useMultipleCategories = true;

            populateCategories();
        } else {
            categorieTitle.setText(categorie);
        }
    }

    private void loadProducts() {
        Query query;

        // The null check is needed because the flag is only assigned in the grouped branch of
        // readCategorieFromIntent.
        if (useMultipleCategories != null && useMultipleCategories) {
            // Query
            query = firestore.collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .whereArrayContainsAny("categorie", categories)
                    .orderBy("commission");
        } else {
            // Matches documents whose categorie array holds this exact string, whereas the grouped
            // query matches any one of the labels, so a product tagged only "Cuisine" appears
            // under "Electromenager".
            query = firestore.collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .whereArrayContains("categorie", categorie)
                    .orderBy("commission");
        }

        // Paging config
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Half the page size of the main product list: ten documents per page, with the next page
        // requested ten items before the end.
        builder.setPageSize(10);
        builder.setPrefetchDistance(10);
        builder.setEnablePlaceholders(true);
        PagedList.Config config = builder.build();

        // Adapter
        FirestorePagingOptions.Builder<Produit> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(query, config, Produit.class);
        FirestorePagingOptions<Produit> options = optionsBuilder.build();

        FirestorePagingAdapter<Produit, DetailViewHolder> adapter = new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
            @Override
            protected void onBindViewHolder(final DetailViewHolder holder, int position, final Produit produit) {

                // Load thumb of the produit
                if (produit.getThumb0() != null) {
                    // Glide is given the application context, so these loads follow the app's
                    // lifetime rather than this activity's.
                    Glide.with(getApplicationContext()).load(produit.getThumb0()).into(holder.image);
                } else {
                    Glide.with(getApplicationContext()).load(produit.getThumb()).into(holder.image);
                }

                // Populate
                holder.titleText.setText(produit.getNom());
                holder.subtitleText.setText("Commission du produit");
                if (produit.getCommission() != null) {
                    // intValue drops any fractional part, so 1500.75 would be formatted as 1500.
                    holder.priceText.setText(AppHelpers.common.formatAmount((long) produit.getCommission().intValue()));
                } else {
                    holder.priceText.setText("0 FCFA");
                }

                // On item click
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // We have to click for details

                        Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                        intent.putExtra("produit", produit);
                        // The item is captured as final so each recycled holder's listener opens
                        // the product bound to it at that moment.
                        startActivity(intent);
                    }
                });

                // Runs on every bind, so the bottom progress bar is hidden only once the first row
                // has been displayed.
                MainProduitCategorie.this.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            }

            @Override
            public DetailViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                View view = LayoutInflater.from(MainProduitCategorie.this).inflate(R.layout.ligne_produit, parent, false);
                return new DetailViewHolder(view);
            }
        };

        // Finally
        recyclerView.setHasFixedSize(false);
        // Two items per row, matching the grid used by the main product list.
        recyclerView.setLayoutManager(new GridLayoutManager(MainProduitCategorie.this, 2));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
        pagingAdapter = adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an onCreate that stopped before loadProducts assigned the adapter.
        if (pagingAdapter != null)
            pagingAdapter.stopListening();
    }

    /**
     * Must run before readCategorieFromIntent, which writes to categorieTitle, and before
     * loadProducts, which uses firestore and recyclerView.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_produit);
        categorieTitle = findViewById(R.id.tv_categorie);
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * The back icon closes this activity, returning to whichever screen started it.
     */
    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and go back
                finish();
            }
        });
    }
}
