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

import b.n.h_2;

import c.a.a.c_2;
import c.e.a.a.h.e_2;

import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.DetailViewHolder;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

/**
 * Two-column paged product list for the user's country, optionally filtered by an exact
 * lower-cased name match.
 */
public class MainProduitSearch extends AppCompatActivity{

    private RecyclerView resultsRecycler;
    private EditText searchInput;
    private ImageView searchButton;
    private ProgressBar progressBar;
    private String searchTerm;
    private FirebaseFirestore firestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_search);

        AppUtils.loadPersonnel(this);

        tryInitViews();
        tryStartSearch();
        setBottomListeners();
    }
    private void tryInitViews() {
        resultsRecycler = findViewById(R.id.recycler_produit);
        searchInput = findViewById(R.id.et_search);
        searchButton = findViewById(R.id.iv_search);
        progressBar = findViewById(R.id.progress_bar);
        firestore = FirebaseFirestore.g();
    }

    /**
     * With no "mot" extra, getExtras() may be null and the exception is swallowed, leaving the
     * search box enabled and nothing loaded.
     */
    private void tryStartSearch() {
        try{
            searchTerm = getIntent().getExtras().getString("mot");
            searchInput.setText(searchTerm);
            searchInput.setEnabled(false);
            searchButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            loadProducts();
            checkProductsExist();
        }catch (Exception e){}
    }
    /**
     * Fetches at most one document just to detect an empty result, because the paging adapter
     * never binds a row then and the spinners would stay visible.
     */
    private void checkProductsExist() {
        Query baseQuery;
        if (searchTerm == null){
            baseQuery = firestore
                    .b(Session.user.getPays())
                    .J("Produit").c("List")
                    .q(1);

        }else{
            baseQuery = firestore
                    .b(Session.user.getPays())
                    .J("Produit").c("List")
                    .E("nom_search", searchTerm)
                    .q(1);
        }

         baseQuery.i().f(new e_2<QuerySnapshot>() {
                     @Override
                     public void d(QuerySnapshot snapshot) {
                         // Only the empty case is handled; with results, the spinners are hidden
                         // by the first bound row instead.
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
    private void loadProducts() {
        Query baseQuery;
        // Without a term, products are ordered by newest timestamp, then commission.
        if (searchTerm == null){
            baseQuery = firestore
                    .b(Session.user.getPays())
                    .J("Produit").c("List")
                    .u("timestamp", Query.Direction.DESCENDING)
                    .t("commission")
                    .x(0);

        }else{
            // Matches nom_search exactly, so it relies on the stored field being lower case like
            // the input.
            baseQuery = firestore
                    .b(Session.user.getPays())
                    .J("Produit").c("List")
                    .E("nom_search", searchTerm)
                    .t("commission");
        }

        // Paging configuration
        h_2.f_2.a_2 config = new h_2.f_2.a_2();
        // Pages of 20, also used as the prefetch distance, with placeholders enabled.
        config.c(20);
        config.d(20);
        config.b(true);

        h_2.f_2 _config = config.a();

        // Options for the adapter
        FirestorePagingOptions.Builder optionsBuilder =
                new FirestorePagingOptions.Builder<>();

        optionsBuilder.b(baseQuery, _config, Produit.class);

        FirestorePagingOptions options = optionsBuilder.a();

        FirestorePagingAdapter<Produit, DetailViewHolder> firestorePagingAdapter =
                new FirestorePagingAdapter<Produit, DetailViewHolder>(options) {
                    @Override
                    public DetailViewHolder B(ViewGroup parent, int viewType) {
                        View view = LayoutInflater.from(MainProduitSearch.this)
                                .inflate(R.layout.ligne_produit, parent, false);
                        return new DetailViewHolder(view);
                    }

                    @Override
                    protected void M(DetailViewHolder holder, int p, final Produit product) {

                        if (product.getThumb0() != null){
                            c_2.t(getApplicationContext())
                                    .r(product.getThumb0())
                                    .m(holder.image);
                        }else{
                            c_2.t(getApplicationContext())
                                    .r(product.getThumb())
                                    .m(holder.image);
                        }

                        holder.titleText.setText(product.getNom());
                        holder.subtitleText.setText("Commission du produit");
                        holder.priceText.setText(app.helpers.AppHelpers.common.formatNumber(Long.valueOf(product.getCommission())));
                        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getApplicationContext(), MainProduitDetail.class);
                                intent.putExtra("produit", product);
                                startActivity(intent);
                            }
                        });

                        // Runs on every bound row; the first one ends the loading state.
                        searchInput.setEnabled(true);
                        progressBar.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                        findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
                    }

                };
        resultsRecycler.setHasFixedSize(false);
        resultsRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        resultsRecycler.setAdapter(firestorePagingAdapter);
        // Each search builds and starts a new adapter, replacing the previous one on the list.
        firestorePagingAdapter.startListening();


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
                // Trimmed and lower-cased to match the nom_search field; whitespace-only input is
                // rejected.
                searchTerm = searchInput.getText().toString().trim().toLowerCase();
                if (TextUtils.isEmpty(searchTerm)){
                    Toast.makeText(getApplicationContext(), "Renseigner le nom du produit", Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    searchInput.setEnabled(false);
                    searchButton.setVisibility(View.GONE);
                    findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadProducts();
                    checkProductsExist();
                }
            }
        });
    }
}
