/*
 * Shows products from the signed-in user's country collection in a two-column paged grid,
 * optionally filtered to those whose nom_search array contains a search term. The term can arrive
 * as the intent extra "mot", or be typed and submitted with the search button, which trims and
 * lowercases it. Each search runs two queries: loadProducts builds a fresh paging adapter for the
 * listing, and checkProductsExist fetches at most one document to detect an empty result. The
 * input and button stay locked while a search runs; the first bound item or the empty-result check
 * unlocks them.
 */
package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;

import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.DetailViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

public class MainProduitSearch extends AppCompatActivity{

    private RecyclerView resultsRecycler;
    private EditText searchInput;
    private ImageView searchButton;
    private ProgressBar progressBar;
    /**
     * Null means no filter, and both queries then cover the whole product list.
     */
    private String searchTerm;
    private FirebaseFirestore firestore;
    /**
     * The adapter currently attached, kept so it can be stopped when it is replaced or when the
     * activity is destroyed.
     */
    private FirestorePagingAdapter<Produit, DetailViewHolder> pagingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_search);

        AppUtils.loadPersonnel(this);

        // Views and Firestore must be bound before tryStartSearch uses them.
        tryInitViews();
        tryStartSearch();
        setBottomListeners();
    }
    private void tryInitViews() {
        resultsRecycler = findViewById(R.id.recycler_produit);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        progressBar = findViewById(R.id.progress_bar);
        firestore = FirebaseFirestore.getInstance();
    }

    private void tryStartSearch() {
        try{
            // getExtras() returns null for an intent with no extras; the resulting exception is
            // caught below, and the screen then opens idle with no query run. Extras without "mot"
            // give a null term, which loads every product.
            searchTerm = getIntent().getExtras().getString("mot");
            searchInput.setText(searchTerm);
            // The input is locked and the spinner shown until a result arrives.
            searchInput.setEnabled(false);
            searchButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadProducts();
            checkProductsExist();
        }catch (Exception e){}
    }
    /**
     * With limit(1) this check reads at most one document. Only an empty result is handled here;
     * for a non-empty one, the adapter's first bind unlocks the controls.
     */
    private void checkProductsExist() {
        Query baseQuery;
        if (searchTerm == null){
            baseQuery = firestore
                    .collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .limit(1);

        }else{
            baseQuery = firestore
                    .collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .whereArrayContains("nom_search", searchTerm)
                    .limit(1);
        }

         baseQuery.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                     @Override
                     public void onSuccess(QuerySnapshot snapshot) {
                         if (snapshot.isEmpty()){
                             searchInput.setEnabled(true);
                             progressBar.setVisibility(View.GONE);
                             searchButton.setVisibility(View.VISIBLE);
                             findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                             Toast.makeText(MainProduitSearch.this, "Aucun produit trouvé dans la base...", Toast.LENGTH_SHORT).show();
                         }
                     }
                 });
    }
    /**
     * Builds the listing query for the current term, wraps it in a new paging adapter and swaps
     * that adapter in.
     */
    private void loadProducts() {
        Query baseQuery;
        // Without a term, products are ordered newest first by timestamp, then by commission. With
        // a term, whereArrayContains keeps documents whose nom_search array holds an element
        // exactly equal to it, ordered by commission.
        if (searchTerm == null){
            baseQuery = firestore
                    .collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .orderBy("timestamp", Query.Direction.DESCENDING)
                    .orderBy("commission")
                    .startAfter(0);

        }else{
            baseQuery = firestore
                    .collection(Session.user.getPays())
                    .document("Produit").collection("List")
                    .whereArrayContains("nom_search", searchTerm)
                    .orderBy("commission");
        }

        // Paging configuration
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        // Pages hold 20 items, and the next page is requested once the list comes within 20 items
        // of the loaded edge.
        builder.setPageSize(20);
        builder.setPrefetchDistance(20);
        builder.setEnablePlaceholders(true);

        PagedList.Config config = builder.build();

        // Options for the adapter
        FirestorePagingOptions.Builder optionsBuilder =
                new FirestorePagingOptions.Builder<>();

        optionsBuilder.setQuery(baseQuery, config, Produit.class);

        FirestorePagingOptions options = optionsBuilder.build();

        FirestorePagingAdapter<Produit, DetailViewHolder> firestorePagingAdapter =
                new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
                    @Override
                    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(MainProduitSearch.this)
                                .inflate(R.layout.ligne_produit, parent, false);
                        return new DetailViewHolder(view);
                    }

                    @Override
                    protected void onBindViewHolder(DetailViewHolder holder, int position, final Produit product) {

                        // Same image rule as the order screen: thumb0 when set, otherwise thumb.
                        if (product.getThumb0() != null){
                            Glide.with(getApplicationContext())
                                    .load(product.getThumb0())
                                    .into(holder.image);
                        }else{
                            Glide.with(getApplicationContext())
                                    .load(product.getThumb())
                                    .into(holder.image);
                        }

                        holder.titleText.setText(product.getNom());
                        holder.subtitleText.setText("Commission du produit");
                        holder.priceText.setText(app.helpers.AppHelpers.common.formatAmount(Long.valueOf(product.getCommission())));
                        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping a tile opens the product detail screen with the whole
                                // product as the "produit" extra.
                                Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                                intent.putExtra("produit", product);
                                startActivity(intent);
                            }
                        });

                        // Every bind unlocks the controls and hides both spinners, so the first
                        // item shown ends the loading state.
                        searchInput.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                    }

                };
        resultsRecycler.setHasFixedSize(false);
        // Results are laid out two per row.
        resultsRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        resultsRecycler.setAdapter(firestorePagingAdapter);
        // Each search builds and starts a new adapter, replacing and stopping the previous one.
        if (pagingAdapter != null)
            pagingAdapter.stopListening();
        firestorePagingAdapter.startListening();
        pagingAdapter = firestorePagingAdapter;


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagingAdapter != null)
            pagingAdapter.stopListening();
    }

    private void setBottomListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is trimmed and lowercased before use; if nothing remains, a toast
                // is shown and no search runs.
                searchTerm = searchInput.getText().toString().trim().toLowerCase();
                if (TextUtils.isEmpty(searchTerm)){
                    Toast.makeText(getApplicationContext(), "Renseigner le nom du produit", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    searchInput.setEnabled(false);
                    searchButton.setVisibility(View.GONE);
                    // A typed search shows both the top and bottom spinners, while tryStartSearch
                    // shows only the top one.
                    findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadProducts();
                    checkProductsExist();
                }
            }
        });
    }
}
