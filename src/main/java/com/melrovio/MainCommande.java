/*
 * A fragment that lists the signed-in user's orders live from Firestore and lets them be viewed,
 * edited or cancelled. Rows with a product name open a detail sheet; rows without one are baskets
 * that open a sheet listing the orders whose parent is the basket id. From the detail sheet,
 * editing goes through a dialog whose values live in shared fields (quantite, date, heure, lieux,
 * clientName, clientNumber) until saveCommande sends them, and the date is picked with a date
 * picker followed by a time picker. The bottomSheet and progressDialog fields are shared: each
 * sheet replaces bottomSheet, and progressDialog must be shown before a write because the write's
 * callbacks dismiss it.
 */
package com.melrovio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melrovio.model.Commande;
import com.melrovio.util.Session;
import com.melrovio.viewholder.OrderViewHolder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnDateSetListener so that the date picker opened by showDatePicker reports to
 * onDateSet.
 */
public class MainCommande extends Fragment implements DatePickerDialog.OnDateSetListener {

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Kept in a field because the row binding and the empty-state listener look up the progress
    // bar and the empty layout through it later.
    rootView = inflater.inflate(R.layout.main_commande, container, false);

    // Must run before setupList, which reads auth and firestore.
    bindViews();
    doNothing();

    setupList();

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The list and the empty-state check follow the orders only while this view exists.
    ordersAdapter.stopListening();
    // Both the adapter and this registration are assigned in setupList, so this assumes setupList
    // has run for this view.
    emptyRegistration.remove();
  }

  private void bindViews() {
    recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

    auth = FirebaseAuth.getInstance();
    firestore = FirebaseFirestore.getInstance();
  }

  private void doNothing() {
  }

  /**
   * Expects a signed-in user: getCurrentUser() returns null otherwise and the query chain would
   * throw.
   */
  private void setupList() {
    // Only the top-level orders of the current user; basket items are listed by their parent id
    final Query query = firestore.collection(Session.user.getPays())
        .document("Commande")
        .collection("List")
        .whereEqualTo("commercial_id", auth.getCurrentUser().getUid())
        .whereEqualTo("parent", null);

    // The same query drives both the empty-state check and the list, so the two agree on what
    // counts as an order.
    checkEmptyState(query);

    FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<Commande>();

    builder.setQuery(query, Commande.class);

    FirestoreRecyclerOptions<Commande> options = builder.build();

    FirestoreRecyclerAdapter<Commande, OrderViewHolder> adapter =
        new FirestoreRecyclerAdapter<Commande, OrderViewHolder>(options) {

          @Override
          protected void onBindViewHolder(OrderViewHolder holder, int position, final Commande model) {
            // An order with a product name is a single product row. One without a name is a
            // basket, whose items point back to it through their parent field.
            // A reused row view may still show a basket's bag icon, so it is hidden first.
            holder.icon2.setVisibility(View.GONE);
            if (model.getNom() != null) {
              bindProduit(holder, model);
            } else {
              holder.icon2.setVisibility(View.VISIBLE);
              holder.icon2.setImageResource(R.drawable.shopping_bag_order2);
              bindPanier(holder, model);
            }

            // Any bound row hides the spinner and the empty layout, so the empty layout goes away
            // once an order arrives, even if the empty-state listener showed it earlier.
            rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
            rootView.findViewById(R.id.llay_empty).setVisibility(View.GONE);

          }

          @Override
          public OrderViewHolder onCreateViewHolder(ViewGroup group, int i) {
            View view = MainCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, group, false);

            return new OrderViewHolder(view);
          }
        };

    recyclerView.setHasFixedSize(false);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    adapter.notifyDataSetChanged();
    recyclerView.setAdapter(adapter);
    // Rows arrive asynchronously from the live query; the adapter is kept in ordersAdapter so
    // onDestroyView can stop it.
    adapter.startListening();
    ordersAdapter = adapter;
  }

  // Fetches a single document to show the empty state when there is no order
  private void checkEmptyState(Query query) {
    // limit(1) is enough to know whether any order exists. The listener runs on every change; with
    // zero matches the empty layout is shown, with one or more nothing is shown here and the rows
    // hide it when bound. On error, value is null and only the spinner is hidden.
    emptyRegistration = query.limit(1L).addSnapshotListener(new EventListener<QuerySnapshot>() {
      @Override
      public void onEvent(QuerySnapshot value,
                    FirebaseFirestoreException error) {

        if (value != null && value.isEmpty()) {
          rootView.findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
        }

        rootView.findViewById(R.id.progress_bar_bottom).setVisibility(View.GONE);
      }
    });
  }

  private RecyclerView recyclerView ;
  private FirestoreRecyclerAdapter<Commande, OrderViewHolder> ordersAdapter;
  private ListenerRegistration emptyRegistration;
  /**
   * Date text of the edit dialog currently open, written by the time picker callback.
   */
  private TextView dateView ;
  /**
   * Recycler of the basket sheet opened last, assigned in showMultiSheet before setupMultiList
   * reads it.
   */
  private RecyclerView multiRecyclerView ;
  private FirebaseAuth auth;
  private FirebaseFirestore firestore;
  private View rootView;
  /**
   * Edit state shared by the edit dialog, its buttons, the pickers and saveCommande;
   * showEditDialog fills quantite, date, heure and clientNumber from the order, and the save
   * button reads the rest from the text fields.
   */
  private Integer quantite ;
  private String lieux ;
  private String heure ;
  private String date ;
  private String clientName ;
  private String clientNumber ;

  /**
   * Lists the orders whose parent field equals the basket id. Needs multiRecyclerView and
   * bottomSheet already set, which showMultiSheet does just before calling it.
   */
  private void setupMultiList(Commande commande) {
    final Query query = firestore.collection(Session.user.getPays())
        .document("Commande")
        .collection("List")
        .whereEqualTo("parent", commande.getId());

    FirestoreRecyclerOptions.Builder builder = new FirestoreRecyclerOptions.Builder<Commande>();

    builder.setQuery(query, Commande.class);

    FirestoreRecyclerOptions<Commande> options = builder.build();

    FirestoreRecyclerAdapter<Commande, OrderViewHolder> adapter;
    adapter = new FirestoreRecyclerAdapter<Commande, OrderViewHolder>(options) {

      @Override
      protected void onBindViewHolder(OrderViewHolder holder, int position, final Commande model) {
        // Basket items are always bound as products, so tapping one opens the detail sheet for
        // that item.
        bindProduit(holder, model);
      }

      @Override
      public OrderViewHolder onCreateViewHolder(ViewGroup group, int i) {
        View view = MainCommande.this.getLayoutInflater().inflate(R.layout.ligne_commande, group, false);

        return new OrderViewHolder(view);
      }
    };

    multiRecyclerView.setHasFixedSize(false);
    multiRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    multiRecyclerView.setAdapter(adapter);
    adapter.startListening();
    // The basket's items are followed only while its sheet is open.
    bottomSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialogInterface) {
        adapter.stopListening();
      }
    });
  }

  private void bindProduit(final OrderViewHolder holder, final Commande commande) {
    holder.nameText.setText("Produit: " + commande.getNom());
    holder.clientText.setText("Client: " + commande.getClient());

    // The listener captures this model and is replaced on each bind, so a reused row opens the
    // order it currently shows.
    holder.clickLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDetailSheet(commande);
      }
    });
  }

  private void bindPanier(final OrderViewHolder holder, final Commande commande) {
    holder.nameText.setText("Panier: " + commande.getClient());
    // A basket row shows its client in the title and its delivery date in the second line.
    holder.clientText.setText("Livraison le " + AppHelpers.dates.formatDate(commande.getDate()));

    holder.clickLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showMultiSheet(commande);
      }
    });
  }

  /**
   * Holds the sheet opened last; the back buttons, the cancel confirmation and setupMultiList all
   * read this field at the moment they run, not when the sheet was built.
   */
  BottomSheetDialog bottomSheet ;
  private void showMultiSheet(Commande commande) {
    bottomSheet = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);

    bottomSheet.setContentView(R.layout.sheet_commande_multi);

    multiRecyclerView = bottomSheet.findViewById(R.id.recyclerViewMulti);

    bottomSheet.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        bottomSheet.dismiss();
      }
    });

    setupMultiList(commande);

    // Shown after the list is wired, so the sheet opens with its live query already started.
    bottomSheet.show();
  }

  private void showDetailSheet(final Commande commande) {
    bottomSheet = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);

    bottomSheet.setContentView(R.layout.sheet_main_commande_detail);

    ImageView imageProduit = bottomSheet.findViewById(R.id.iv_image);
    TextView nomProduit = bottomSheet.findViewById(R.id.tv_nom);
    TextView quantiteText = bottomSheet.findViewById(R.id.tv_quantite);
    TextView prixText = bottomSheet.findViewById(R.id.tv_prix);
    TextView infoText = bottomSheet.findViewById(R.id.tv_information);
    ProgressBar progressBar = bottomSheet.findViewById(R.id.progress_horizontal);
    TextView progressText = bottomSheet.findViewById(R.id.tv_progress);

    // Stretches the bar vertically to make it thicker.
    progressBar.setScaleY(2f);

    // The location icon is made visible only when the order has a localisation.
    if (commande.getLocalisation() != null) {
      bottomSheet.findViewById(R.id.iv_localisation).setVisibility(View.VISIBLE);
    }

    // A null delivery flag counts as not in delivery: true gives 80 and the in-delivery text, null
    // or false give 20.
    if (commande.getDelivery() != null && commande.getDelivery()) {
      progressBar.setProgress(80);
      progressText.setText("Livraison en cours...");
    } else {
      progressBar.setProgress(20);
    }

    bottomSheet.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        bottomSheet.dismiss();
      }
    });

    bottomSheet.findViewById(R.id.cv_modifier).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Editing is blocked only while delivery is true; on null or false the sheet closes first
        // and the edit dialog opens.
        if (commande.getDelivery() != null && commande.getDelivery()) {
          Toast.makeText(getContext(), "Livraison en cours...", Toast.LENGTH_SHORT).show();
        } else {
          bottomSheet.dismiss();
          showEditDialog(commande);
        }
      }
    });

    // Cancelling follows a stricter rule than editing, checked inside CancelClickListener.
    bottomSheet.findViewById(R.id.cv_annuler).setOnClickListener(new CancelClickListener(commande));

    Glide.with(getContext())
        .load(commande.getImage())
        .into(imageProduit);

    nomProduit.setText(commande.getNom());
    quantiteText.setText(commande.getQuantite() + " quantité");
    // Price times quantity, both taken as int; for example a price of 1500 and a quantity of 3
    // show "4500 CFA". Both getters must return non-null values here.
    prixText.setText((commande.getPrix().intValue() * commande.getQuantite().intValue()) + " CFA");
    infoText.setText("\nAddresse: " + commande.getLieux()
        + "\n\nDate: " + AppHelpers.dates.formatDate(commande.getDate()) + " à " +commande.getHeure());

    bottomSheet.show();
  }

  /**
   * Progress dialog of the write in flight, assigned just before cancelCommande or saveCommande so
   * their callbacks can dismiss it.
   */
  AlertDialog progressDialog ;
  /**
   * Deletes the order document. The caller must have shown progressDialog first, because the
   * callbacks dismiss it.
   */
  final void cancelCommande(String commandeId) {
    firestore.collection(Session.user.getPays())
        .document("Commande")
        .collection("List")
        .document(commandeId)
        .delete()
        .addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Commande annulée...", Toast.LENGTH_SHORT).show();
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * The picker opens on today's date, read from the device calendar.
   */
  private void showDatePicker() {
    DatePickerDialog pickerDialog =
        new DatePickerDialog(getContext(),
            this,
            Calendar.getInstance().get(Calendar.YEAR),
            Calendar.getInstance().get(Calendar.MONTH),
            Calendar.getInstance().get(Calendar.DAY_OF_MONTH));

    pickerDialog.show();
  }

  @Override
  public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
    String month = "";

    // Maps the zero-based month index, 0 to 11, to a French month name; any other value leaves the
    // name empty.
    if (monthOfYear == 0) {
      month = "Janvier";
    } else if (monthOfYear == 1) {
      month = "Février";
    } else if (monthOfYear == 2) {
      month = "Mars";
    } else if (monthOfYear == 3) {
      month = "Avril";
    } else if (monthOfYear == 4) {
      month = "Mai";
    } else if (monthOfYear == 5) {
      month = "Juin";
    } else if (monthOfYear == 6) {
      month = "Juillet";
    } else if (monthOfYear == 7) {
      month = "Août";
    } else if (monthOfYear == 8) {
      month = "Septembre";
    } else if (monthOfYear == 9) {
      month = "Octobre";
    } else if (monthOfYear == 10) {
      month = "Novembre";
    } else if (monthOfYear == 11) {
      month = "Decembre";
    }

    // Stored as year-month-day with a 1-based month, once a time is set too, so a cancelled time
    // picker leaves the date and time as they were
    String pickedDate = year + "-" + (monthOfYear+1) + "-" + dayOfMonth ;

    // The date string is not zero-padded: monthOfYear 2 with day 9 gives a string ending in
    // "-3-9".
    showTimePicker(pickedDate);
  }

  private void showTimePicker(final String pickedDate) {
    // Opens at 12:00 in 24-hour form, whatever time the order already had.
    TimePickerDialog timePickerDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {

      @Override
      public void onTimeSet(TimePicker timePicker, int hour, int min) {
        date = pickedDate;
        // Neither part is padded: hour 9 and minute 5 give "9h5min".
        heure = hour + "h" + min + "min";
        // date and heure are only replaced here, together, once both a date and a time have been
        // chosen.
        dateView.setText(AppHelpers.dates.formatDate(date) + ": " + heure);
      }
    }, 12, 0, true);

    timePickerDialog.show();
  }

  /**
   * Opens a dialog preloaded with the order's values; the dialog's buttons edit the shared fields,
   * and the save button validates them and hands off to saveCommande.
   */
  private void showEditDialog(final Commande commande) {
    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
    final View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_commande, null);
    EditText lieuxEdit = dialogView.findViewById(R.id.et_lieuxLivraison);
    EditText phoneEdit = dialogView.findViewById(R.id.et_phone);
    EditText clientEdit = dialogView.findViewById(R.id.et_client);
    TextView nomText = dialogView.findViewById(R.id.tv_produit);
    TextView plusText = dialogView.findViewById(R.id.tv_plus);
    TextView moinText = dialogView.findViewById(R.id.tv_mois);
    TextView quantiteText = dialogView.findViewById(R.id.tv_quantite);
    TextView textText = dialogView.findViewById(R.id.tv_text);
    // Kept in a field so the time picker callback can update this dialog's date text.
    dateView = dialogView.findViewById(R.id.tv_dateLivraison);
    CardView cvEnregistrer = dialogView.findViewById(R.id.cv_enregistrer);

    dialogBuilder.setView(dialogView);

    final AlertDialog dialog = dialogBuilder.create();

    textText.setText("Enrégistrer");
    nomText.setText(commande.getNom());
    clientEdit.setText(commande.getClient());
    quantite = commande.getQuantite();
    date = commande.getDate();
    heure = commande.getHeure();
    clientNumber = commande.getClient_number();
    quantiteText.setText(quantite + "");
    dateView.setText(AppHelpers.dates.formatDate(date) + ": " + commande.getHeure());
    lieuxEdit.setText(commande.getLieux());
    phoneEdit.setText(commande.getClient_number());

    dialogView.findViewById(R.id.iv_backButton).setOnClickListener(
        new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dialog.dismiss();
      }
    });

    moinText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The minus button stops at 1: from 2 a tap gives 1, and any further tap only shows the
        // toast.
        if (quantite > 1) {
          quantite = quantite - 1;
          quantiteText.setText(quantite + "");
        } else {
          Toast.makeText(getContext(), "La quantite ne peut être inférieur à 1", Toast.LENGTH_SHORT).show();
        }
      }
    });

    plusText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The plus button has no upper bound.
        quantite = quantite + 1;
        quantiteText.setText(quantite + "");
      }
    });

    dateView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showDatePicker();
      }
    });

    // Checks run in a fixed order; the first that fails shows its message and returns, leaving the
    // dialog open with its values intact.
    cvEnregistrer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        lieux = lieuxEdit.getText().toString();
        clientNumber = phoneEdit.getText().toString();
        clientName = clientEdit.getText().toString();

        // The minus button cannot go below 1, so a zero here can only come from the quantity
        // stored on the order.
        if (quantite == 0) {
          Toast.makeText(getContext(), "La quantite dois être supérieur à 0...", Toast.LENGTH_LONG).show();
          return;
        }

        if (TextUtils.isEmpty(clientName)) {
          Toast.makeText(getContext(), "Veuillez renseigner le nom du client...", Toast.LENGTH_LONG).show();
          return;
        }

        // date or heure is null only when the order had none and no time has been picked since.
        if (date == null || heure == null) {
          Toast.makeText(getContext(), "Veuillez selectionner la date et l'heure de livraison...", Toast.LENGTH_LONG).show();
          return;
        }

        if (TextUtils.isEmpty(lieux)) {
          Toast.makeText(getContext(), "Veuillez renseigner le lieux de livraison", Toast.LENGTH_LONG).show();
          return;
        }

        if (TextUtils.isEmpty(clientNumber)) {
          Toast.makeText(getContext(), "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_LONG).show();
          return;
        }

        // The dialog closes before the write. progressDialog is kept in a field so the write's
        // callbacks can dismiss it.
        dialog.dismiss();

        // progressDialog is assigned before saveCommande because the write's callbacks dismiss it.
        progressDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
        progressDialog.show();
        saveCommande(commande.getId());
      }
    });

    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  /**
   * Writes the shared edit fields into the existing order document; Firestore's update fails when
   * the document no longer exists, which lands in the failure callback.
   */
  private void saveCommande(String commandeId) {
    // Only these six fields are sent to the order document. The product, price and delivery state
    // are left as they are.
    Map<String, Object> data = new HashMap<>();
    data.put("client", clientName);
    data.put("quantite", quantite);
    data.put("client_number", clientNumber);
    data.put("date", date);
    data.put("heure", heure);
    data.put("lieux", lieux);

    // Same collection path as the list query, so the edited document is the one the list shows.
    firestore.collection(Session.user.getPays())
        .document("Commande")
        .collection("List")
        .document(commandeId)
        .update(data)
        .addOnSuccessListener(new OnSuccessListener<Void>() {
          @Override
          public void onSuccess(Void aVoid) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
          }
        })
        .addOnFailureListener(new OnFailureListener() {
          @Override
          public void onFailure(Exception e) {
            progressDialog.dismiss();
            Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Captures the order when the detail sheet is built, so the confirmation acts on that order even
   * if the list changes meanwhile.
   */
  class CancelClickListener implements View.OnClickListener {
    CancelClickListener(Commande model) {
      commande = model;
    }

    final Commande commande;

    @Override
    public void onClick(View view) {
      // Cancelling needs the delivery flag to be null; false is refused here too, whereas editing
      // accepts false.
      if (commande.getDelivery() == null) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("Etes vous sur de vouloir annuler cette commande ?");
        builder.setNegativeButton("Non", null);
        builder.setPositiveButton("Annuler", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // The sheet closes and the progress dialog is shown before the delete starts, since
            // the delete's callbacks dismiss progressDialog.
            bottomSheet.dismiss();

            progressDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Annulation en cours...");
            progressDialog.show();

            cancelCommande(commande.getId());
          }
        });
        builder.show();
      } else {
        Toast.makeText(getContext(), "Impossible une fois la livraison lancée...", Toast.LENGTH_SHORT).show();
      }
    }
  }
}
