/*
 * Shows the signed-in rep's unpaid sales with the commission on each one, plus their total
 * commission. Both come from the same query: the country's Sale/Collection where commercial_id is
 * the user's uid and pay is false, newest timestamp first. loadVentes feeds a live adapter, while
 * loadCommissionTotal reads the query only once, so the total does not follow later changes that
 * the list shows. onCreate calls AppUtils.loadPersonnel before starting either query.
 */
package com.melrovio;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;
import com.google.android.gms.tasks.OnSuccessListener;
import com.melrovio.model.Vente;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.ThreeTextViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.QueryDocumentSnapshot;

public class MainCommission extends AppCompatActivity {

	private FirebaseFirestore db;
	private RecyclerView recyclerView;
	private TextView totalView;
	private ProgressBar progressBar;
	private FirebaseAuth auth;
	/**
	 * Sum of commission times quantity over the unpaid sales; only loadCommissionTotal's single
	 * read sets it.
	 */
	private Long totalCommission;

	private void bindViews() {
		totalView = findViewById(R.id.tv_commission_total);
		recyclerView = findViewById(R.id.recycler_vente);
		progressBar = findViewById(R.id.progress_bar);

		auth = FirebaseAuth.getInstance();
		db = FirebaseFirestore.getInstance();
	}

	private void setupListeners() {
		findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void loadVentes() {
		// Needs a signed-in user, because getCurrentUser() is dereferenced directly.
		Query query = db.collection(Session.user.getPays()).document("Sale").collection("Collection")
				.whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
				.whereEqualTo("pay", false)
				.orderBy("timestamp", Query.Direction.DESCENDING);

		FirestoreRecyclerOptions<Vente> listOptions = new FirestoreRecyclerOptions.Builder<Vente>().setQuery(query, Vente.class).build();

		FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, com.melrovio.viewholder.ThreeTextViewHolder>(listOptions)
		{
			@Override
			protected void onBindViewHolder(@NonNull com.melrovio.viewholder.ThreeTextViewHolder holder, int position, @NonNull Vente model)
			{
				holder.textFirst.setText(model.getNom());
				holder.textSecond.setText("Vendu "+AppHelpers.dates.formatDate(model.getDate()));
				// The row commission is the per-unit commission times the quantity; for example,
				// 200 and 5 give 1000.
				holder.textThird.setText("Commission: "+AppHelpers.common.formatAmount(Long.valueOf(model.getCommission() * model.getQuantite())));
			}

			@NonNull
			@Override
			public com.melrovio.viewholder.ThreeTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
			{
				View view = getLayoutInflater().inflate(R.layout.ligne_vente, parent, false);
				return new com.melrovio.viewholder.ThreeTextViewHolder(view);
			}
		};

		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter.notifyDataSetChanged();
		recyclerView.setAdapter(adapter);
		adapter.startListening();
	}


	public void loadCommissionTotal() {
		totalCommission = 0L;
		Query ventes;

		ventes = db.collection(Session.user.getPays()).document("Sale").collection("Collection")
				.whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
				.whereEqualTo("pay", false)
				.orderBy("timestamp", Query.Direction.DESCENDING);

		// A one-time get, so the total is computed once per screen and does not change when sales
		// are paid or added.
		ventes.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
			@Override
			public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
				// Reset inside the callback, so the sum starts from zero when the result arrives.
				totalCommission = 0L;
				Long commission, quantite;

				for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
					commission = doc.getLong("commission") ;
					quantite = doc.getLong("quantite");
					// Each document adds commission times quantity; for example, documents with
					// (100, 2) and (50, 4) give 400.
					totalCommission += commission * quantite;
				}
				totalView.setText(AppHelpers.common.formatAmount(totalCommission));
				totalView.setVisibility(View.VISIBLE);
				// The spinner is hidden only here, after a successful read.
				progressBar.setVisibility(View.GONE);
			}
		});
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list follows the sales only while this screen exists.
		((FirestoreRecyclerAdapter) recyclerView.getAdapter()).stopListening();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_commission);

		AppUtils.loadPersonnel(this);

		bindViews();
		// Tints the indeterminate spinner white.
		progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
		setupListeners();
		loadVentes();
		loadCommissionTotal();
	}

}
