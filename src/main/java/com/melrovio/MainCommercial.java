/*
 * Shows a sales rep one of two live Firestore lists in a single RecyclerView: the orders carrying
 * the rep's code, or the rep's sales from three days ago up to today. At launch, restoreSession
 * reads a stored role flag and code from the online_user preferences. If the flag is set, the
 * orders load at once; otherwise the commercial and code claims are read from the user's ID token
 * and saved before the orders load. The toolbar buttons swap lists, and each swap stops the old
 * adapter and replaces the empty-state listener. The refresh button forces a new token so the role
 * is checked again.
 */
package com.melrovio;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.melrovio.model.Commande;
import com.melrovio.model.Vente;
import com.melrovio.util.Session;
import com.melrovio.viewholder.OrderViewHolder;
import com.melrovio.viewholder.ThreeTextViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MainCommercial extends AppCompatActivity {

	private FirebaseFirestore db;
	/**
	 * Kept as a field so onBindViewHolder can read the item count and every item of the whole
	 * sales list when it sums the total.
	 */
	FirestoreRecyclerAdapter<Vente, ThreeTextViewHolder> salesAdapter;
	private RecyclerView recyclerView;
	private TextView titleView, totalView;
	private FirebaseAuth auth;
	private FirebaseUser user;
	/**
	 * userCode filters both queries on the code field; startDate is the yyyy-MM-dd lower bound of
	 * the sales range, set once in onCreate.
	 */
	private String userCode, startDate;
	/**
	 * saleCount counts binds since the last list was loaded and decides when the total appears;
	 * viewMode is set to 1 for orders and 2 for sales by the toolbar buttons.
	 */
	private int viewMode, saleCount = 0;
	/**
	 * Sum of price times quantity over the listed sales; loadVentes resets it and saleCount to 0.
	 */
	private long totalAmount = 0;
	/**
	 * A new dialog is created on each refresh tap, and every outcome of refreshCommercialRole
	 * dismisses it.
	 */
	private AlertDialog progressDialog;
	/**
	 * Listener from checkEmpty for the list now on screen, held so that the next list or onDestroy
	 * can remove it.
	 */
	private ListenerRegistration emptyRegistration;

	// Shows the empty view when the query returns no document
	private void checkEmpty(Query query)
	{
		// Limited to one document, because only emptiness matters; the listener keeps firing on
		// later changes until the next list replaces it or the screen is destroyed.
		if (emptyRegistration != null)
			emptyRegistration.remove();
		emptyRegistration = query.limit(1).addSnapshotListener(new EventListener<QuerySnapshot>()
		{
			@Override
			public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e)
			{
				if (e != null)
					Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_LONG).show();
				// Only shows the empty view; onBindViewHolder is what hides it once a row appears.
				if (querySnapshot != null && querySnapshot.isEmpty())
					findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);

				// The spinner is hidden on every event, errors included, so an empty or failed
				// query does not leave it running.
				findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Keeps user current when sign-in changes; a null user is ignored, so the last signed-in user
	 * stays in the field.
	 */
	private void observeAuth() {
		auth.addAuthStateListener(new FirebaseAuth.AuthStateListener() {
			@Override
			public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
				if (firebaseAuth.getCurrentUser() != null)
					user = firebaseAuth.getCurrentUser();
			}
		});
	}

	private void loadCommandes() {
		// Orders live under the session user's country, in Commande/List, and only those whose
		// code field equals userCode are listed.
		Query query = db.collection(Session.user.getPays()).document("Commande").collection("List")
				.whereEqualTo("code", userCode);

		// Registered before the adapter, so an empty result still clears the spinner even though
		// onBindViewHolder never runs for it.
		checkEmpty(query);

		FirestoreRecyclerOptions<Commande> listOptions = new FirestoreRecyclerOptions.Builder<Commande>().setQuery(query, Commande.class).build();

		FirestoreRecyclerAdapter adapter = new FirestoreRecyclerAdapter<Commande, com.melrovio.viewholder.OrderViewHolder>(listOptions)
		{
			@Override
			protected void onBindViewHolder(@NonNull com.melrovio.viewholder.OrderViewHolder holder, int position, @NonNull Commande model)
			{
				// A non-null name means a product order; otherwise the row is treated as a rep
				// delivery and shows icon2. A reused row view may still show it, so it is hidden first.
				holder.icon2.setVisibility(View.GONE);
				if (model.getNom() != null)
					bindCommandeProduit(holder, model);
				else {
					holder.icon2.setVisibility(View.VISIBLE);
					bindCommandeCommercial(holder, model);
				}

				// Any bound row proves the list is not empty, so the spinner and the empty view
				// are hidden.
				findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
				findViewById(R.id.llay_empty).setVisibility(View.GONE);
			}

			@NonNull
			@Override
			public com.melrovio.viewholder.OrderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
			{
				View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
				return new com.melrovio.viewholder.OrderViewHolder(view);
			}
		};

		recyclerView.setHasFixedSize(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// Every call builds a new adapter and replaces, and stops, the old one on the same
		// RecyclerView.
		adapter.notifyDataSetChanged();
		stopShownList();
		recyclerView.setAdapter(adapter);
		adapter.startListening();
	}

	private void checkCommercialRole() {
		// Reads the claims from the cached ID token (false means no forced refresh), so a role
		// granted recently may only show after the refresh button. Only a true commercial claim
		// shows the rep panel, stores the role and loads the orders.
		user.getIdToken(false).addOnSuccessListener(new OnSuccessListener<GetTokenResult>()
		{
			@Override
			public void onSuccess(GetTokenResult getTokenResult)
			{
				try {
					// Claim values are cast directly; a claim of another type throws
					// ClassCastException, which the catch below reports as a toast.
					Boolean commercial = (Boolean) getTokenResult.getClaims().get("commercial");
					userCode = (String) getTokenResult.getClaims().get("code");

					if (commercial != null && commercial)
					{
						findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
						findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
						saveSession();
						loadCommandes();
					}
				}catch (Exception e)
				{   Toast.makeText(getApplicationContext(), "Erreur..."+e.getMessage(), Toast.LENGTH_SHORT).show();   }
			}
		});
	}
	/**
	 * The stored flag saves a token round trip on later launches; Xcode holds the code that
	 * saveSession wrote.
	 */
	private void restoreSession() {
		SharedPreferences sp = getSharedPreferences("online_user", MODE_PRIVATE);
		Boolean commercial = sp.getBoolean("commercial", false);
		String code = sp.getString("Xcode", null);

		if (commercial) {
			findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
			findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
			userCode = code;
			loadCommandes();
		}else
			checkCommercialRole();
	}
	private void refreshCommercialRole() {
		// Forces a new ID token (true), so role changes made on the server are seen. The dialog
		// opened by the refresh button is dismissed on every outcome: rep confirmed, role missing,
		// bad claim type or token failure.
		user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>()
		{
			@Override
			public void onSuccess(GetTokenResult getTokenResult)
			{
				try {
					Boolean commercial = (Boolean) getTokenResult.getClaims().get("commercial");
					userCode = (String) getTokenResult.getClaims().get("code");

					if (commercial != null && commercial)
					{
						findViewById(R.id.llay_commercial).setVisibility(View.VISIBLE);
						findViewById(R.id.progress_bar_bottom).setVisibility(View.VISIBLE);
						saveSession();
						progressDialog.dismiss();
						loadCommandes();
					}else {
						// The role was withdrawn: the next launch must not trust the stored flag.
						getSharedPreferences("online_user", MODE_PRIVATE).edit().remove("commercial").remove("Xcode").apply();
						progressDialog.dismiss();
						Toast.makeText(getApplicationContext(), "Veuillez contactez l'administration...", Toast.LENGTH_LONG).show();
					}
				}catch (Exception e) {
					progressDialog.dismiss();
					Toast.makeText(getApplicationContext(), "Erreur..."+e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		}).addOnFailureListener(new OnFailureListener()
		{
			@Override
			public void onFailure(@NonNull Exception e)
			{
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Erreur..."+e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Lists the rep's sales under the country's Sale/Collection, ordered by date from startDate to
	 * AppHelpers.dates.today(), both bounds included. startDate is a yyyy-MM-dd string, so the
	 * range matches only date fields stored in that same comparable form.
	 */
	private void loadVentes() {

			// Reset before the new adapter binds, so counts left by an earlier list cannot make
			// the total appear too early.
			totalAmount = 0;
			saleCount = 0;
			Query query = db.collection(Session.user.getPays()).document("Sale").collection("Collection")
					.whereEqualTo("code", userCode)
					.orderBy("date").startAt(startDate)
					.endAt(AppHelpers.dates.today());

			checkEmpty(query);

		FirestoreRecyclerOptions<Vente> listOptions = new FirestoreRecyclerOptions.Builder<Vente>().setQuery(query, Vente.class).build();

			salesAdapter = new FirestoreRecyclerAdapter<Vente, com.melrovio.viewholder.ThreeTextViewHolder>(listOptions) {
				@Override
				protected void onBindViewHolder(@NonNull com.melrovio.viewholder.ThreeTextViewHolder holder, int position, @NonNull Vente model)
				{
					holder.textFirst.setText(model.getNom());
					holder.textSecond.setText(AppHelpers.dates.formatDate(model.getDate()));
					// The row amount is price times quantity; for example, price 1500 and quantity
					// 3 give 4500.
					holder.textThird.setText(AppHelpers.common.formatAmount(Long.valueOf(model.getPrix() * model.getQuantite())));

					findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
					findViewById(R.id.llay_empty).setVisibility(View.GONE);

					saleCount++;

					// Shows the total once every item has been bound: for 5 items, from the 5th bind
					// on. It is summed over the whole list, so rows bound again on scroll or on a
					// data change are counted once.
					if (saleCount >= salesAdapter.getItemCount()) {
						totalAmount = 0;
						for (int i = 0; i < salesAdapter.getItemCount(); i++)
							totalAmount += salesAdapter.getItem(i).getPrix() * salesAdapter.getItem(i).getQuantite();
						findViewById(R.id.cv_total).setVisibility(View.VISIBLE);
						totalView.setText("Total: " + AppHelpers.common.formatAmount(totalAmount));
					}
				}

				@NonNull
				@Override
				public com.melrovio.viewholder.ThreeTextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
					View view = getLayoutInflater().inflate(R.layout.ligne_vente, parent, false);
					return new com.melrovio.viewholder.ThreeTextViewHolder(view);
				}
			};

			recyclerView.setHasFixedSize(false);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			salesAdapter.notifyDataSetChanged();
			stopShownList();
			recyclerView.setAdapter(salesAdapter);
			salesAdapter.startListening();
	}


	/** Stops the list that is leaving the screen. */
	private void stopShownList() {
		// With no list shown yet there is nothing to stop; otherwise the adapter here is always
		// one of the FirestoreRecyclerAdapter instances set by the two load methods.
		if (recyclerView.getAdapter() != null)
			((FirestoreRecyclerAdapter) recyclerView.getAdapter()).stopListening();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the current list and its empty-state listener, so neither one touches views after
		// the screen is gone.
		stopShownList();
		if (emptyRegistration != null)
			emptyRegistration.remove();
	}

	private void bindViews() {
		titleView = findViewById(R.id.tv_title);
		recyclerView = findViewById(R.id.recyclerView);
		totalView = findViewById(R.id.tv_total);
		db = FirebaseFirestore.getInstance();

		auth = FirebaseAuth.getInstance();
		// Can be null here; observeAuth replaces it once a user signs in.
		user  = auth.getCurrentUser();

	}

	/**
	 * Stores the confirmed role and code, so restoreSession can load orders on the next launch
	 * without reading the token.
	 */
	private void saveSession() {
		SharedPreferences sp = getSharedPreferences("online_user", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putBoolean("commercial", true);
		editor.putString("Xcode", userCode);
		editor.apply();
	}

	private void initStartDate() {
		@SuppressLint("SimpleDateFormat")
		DateFormat dateString = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		// Calendar.add moves into the previous month or year when needed, so the range always
		// spans three days before today.
		cal.add(Calendar.DAY_OF_MONTH, -3);
		startDate = dateString.format(cal.getTime());
	}

	/**
	 * Used for rows with no product name: shows the rep and the delivery date.
	 */
	private void bindCommandeCommercial(com.melrovio.viewholder.OrderViewHolder holder, Commande model) {
		holder.nameText.setText("Commercial: "+model.getCommercial());
		holder.clientText.setText("Livraison le "+AppHelpers.dates.formatDate(model.getDate()));

		holder.clickLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{


			}
		});
	}

	/**
	 * Product rows show the product name and the rep instead of a date.
	 */
	private void bindCommandeProduit(com.melrovio.viewholder.OrderViewHolder holder, Commande model) {
		holder.nameText.setText("Produit: "+model.getNom());
		holder.clientText.setText("Commercial: "+model.getCommercial());

		holder.clickLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{

			}
		});
	}

	private void setupListeners() {
		findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.iv_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored in the field that refreshCommercialRole dismisses once the token check
				// ends.
				progressDialog = AppHelpers.dialogs.createProgressDialog(MainCommercial.this, "Chargement en cours");
				progressDialog.show();
				refreshCommercialRole();
			}
		});

		findViewById(R.id.iv_vente).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("X-Ventes");
				viewMode = 2;
				loadVentes();
			}
		});

		findViewById(R.id.iv_commande).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titleView.setText("X-Commandes");
				viewMode = 1;
				// The total card belongs to the sales list only, so it is hidden when the orders
				// are shown.
				findViewById(R.id.cv_total).setVisibility(View.GONE);

				saleCount = 0;
				loadCommandes();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_commercial);

		// Must run first: restoreSession and the click listeners use db, user and the views that
		// bindViews sets.
		bindViews();
		initStartDate();

		restoreSession();
		observeAuth();
		setupListeners();
	}

}
