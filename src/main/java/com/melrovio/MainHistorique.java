/*
 * Shows the signed-in rep's ten most recent sales, newest timestamp first, as a live list from the
 * session country's Sale/Collection. onCreate calls AppUtils.loadPersonnel, binds the views, sets
 * up the back button and starts the list, and onDestroy stops the list's adapter.
 */
package com.melrovio;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;
import com.melrovio.model.Vente;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.melrovio.viewholder.ThreeTextViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

public class MainHistorique extends AppCompatActivity {

	private FirebaseFirestore db;
	private RecyclerView recyclerView;
	private FirebaseAuth auth;

	private void bindViews() {
		recyclerView = findViewById(R.id.recycler_vente);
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

	public void loadRecentVentes() {
		// The limit keeps only the ten latest sales; because the adapter keeps listening, older
		// ones drop off the list as new sales arrive.
		Query query = db.collection(Session.user.getPays()).document("Sale").collection("Collection")
				.whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
				.orderBy("timestamp", Query.Direction.DESCENDING).limit(10);

		FirestoreRecyclerOptions<Vente> listOptions = new FirestoreRecyclerOptions.Builder<Vente>().setQuery(query, Vente.class).build();

		FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Vente, com.melrovio.viewholder.ThreeTextViewHolder>(listOptions)
		{
			@Override
			protected void onBindViewHolder(@NonNull com.melrovio.viewholder.ThreeTextViewHolder holder, int position, @NonNull Vente model)
			{
				holder.textFirst.setText(model.getNom());
				holder.textSecond.setText(AppHelpers.dates.formatDate(model.getDate()));
				// The amount is price times quantity; for example, 2000 and 2 give 4000.
				holder.textThird.setText(AppHelpers.common.formatAmount(Long.valueOf(model.getPrix() * model.getQuantite())));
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list follows the sales only while this screen exists.
		((FirestoreRecyclerAdapter) recyclerView.getAdapter()).stopListening();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_historique);

		AppUtils.loadPersonnel(this);

		bindViews();
		setupListeners();
		// Runs after bindViews because it uses db, auth and recyclerView.
		loadRecentVentes();
	}

}
