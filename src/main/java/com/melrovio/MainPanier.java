/*
 * Shows the shared cart (Session.cart) as a list, lets each line's quantity change in place, and
 * sends the whole cart as one order. onCreate makes sure the cart exists and builds the list. The
 * order card opens the form only when the cart has lines. In the form, the date picker leads to
 * onDateSet, which opens a time picker and fills the date and heure fields. The save button checks
 * the inputs and calls submitBasket. That method writes everything in one Firestore batch and
 * clears the cart only after the batch succeeds.
 */
package com.melrovio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.melrovio.adapter.PanierAdapter;
import com.melrovio.model.Panier;
import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Cart screen: lists Session.cart, changes quantities, and orders the whole cart as one basket, a
 * parent order without a name whose items point back to it through their parent field.
 */
public class MainPanier extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Kept as a field so the success callback in submitBasket can refresh the list after the cart
     * is cleared in place.
     */
    private PanierAdapter adapter;
    /**
     * Set each time the form opens; onDateSet writes the chosen date and time into this view, so
     * it always points at the latest form.
     */
    private TextView dateView;
    /**
     * Both stay null until the time picker finishes, and the save button refuses to send while
     * either is null. date looks like "<year>-1-7" with no zero padding, and heure like "9h5min".
     */
    private String date, heure;
    /**
     * Created on each send and dismissed by both the success and the failure callback.
     */
    private AlertDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_panier);

        AppUtils.loadPersonnel(this);
        // A null cart is replaced by an empty list so the isEmpty checks and the adapter below can
        // rely on a real list.
        if (Session.cart == null) {
            Session.cart = new ArrayList<>();
        }
        setupList();
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // order card view: an empty cart opens no form
        findViewById(R.id.cv_commander).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Session.cart.isEmpty()) {
                    Toast.makeText(MainPanier.this, "Votre panier est vide...", Toast.LENGTH_SHORT).show();
                } else {
                    showOrderDialog();
                }
            }
        });
    }

    private void setupList() {
        // Binds rows straight from Session.cart, the same list object the adapter receives, so
        // positions match as long as that list is changed only in place.
        adapter = new PanierAdapter(this, Session.cart) {
            @Override
            public void onBindViewHolder(final PanierViewHolder holder, int position) {
                final Panier line = Session.cart.get(position);
                final Produit produit = line.getProduit();
                // thumb0 is preferred and thumb is the fallback; submitBasket makes the same
                // choice for each order's image.
                Glide.with(MainPanier.this).load(produit.getThumb0() != null ? produit.getThumb0() : produit.getThumb()).into(holder.imageView);
                holder.nameText.setText(produit.getNom());
                // A product without a price shows "0 FCFA" instead of calling the formatter with
                // null.
                holder.priceText.setText(produit.getPrix() != null ? AppHelpers.common.formatAmount(produit.getPrix()) : "0 FCFA");
                holder.quantityText.setText(line.getQuantite() + "");
                // the quantity is kept on the cart line and never goes below 1
                holder.minusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (line.getQuantite() > 1) {
                            line.setQuantite(line.getQuantite() - 1);
                            // Only the row's text is refreshed. The Panier object is shared with
                            // Session.cart, so submitBasket reads the new quantity without any
                            // adapter notification.
                            holder.quantityText.setText(line.getQuantite() + "");
                        }
                    }
                });
                holder.plusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // There is no upper limit on the quantity.
                        line.setQuantite(line.getQuantite() + 1);
                        holder.quantityText.setText(line.getQuantite() + "");
                    }
                });
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MainPanier.this, MainProduitDetail.class);
                        // Produit is Serializable, which lets the whole object travel as the
                        // "produit" extra.
                        intent.putExtra("produit", produit);
                        startActivity(intent);
                    }
                });
            }
        };
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Runs once when the list is built, and again after a successful send empties the cart.
        showEmptyState();
    }

    private void showEmptyState() {
        // Only the placeholder view is toggled; the RecyclerView itself stays visible, with no
        // rows when the cart is empty.
        findViewById(R.id.llay_empty).setVisibility(Session.cart.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * The order form of the order screens, without the quantity row: each cart line keeps its own
     * quantity.
     */
    private void showOrderDialog() {
        // The layout is inflated with no parent because the AlertDialog below supplies the window
        // it goes into.
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_commande, null);
        final EditText placeInput = dialogView.findViewById(R.id.et_lieuxLivraison);
        final EditText phoneInput = dialogView.findViewById(R.id.et_phone);
        final EditText clientInput = dialogView.findViewById(R.id.et_client);
        ((TextView) dialogView.findViewById(R.id.tv_produit)).setText("Panier: " + Session.cart.size() + " produit(s)");
        // The month, quantity and plus rows of the shared order layout are hidden because
        // quantities come from the cart lines.
        dialogView.findViewById(R.id.tv_mois).setVisibility(View.GONE);
        dialogView.findViewById(R.id.tv_quantite).setVisibility(View.GONE);
        dialogView.findViewById(R.id.tv_plus).setVisibility(View.GONE);
        ((TextView) dialogView.findViewById(R.id.tv_text)).setText("Commander");
        dateView = dialogView.findViewById(R.id.tv_dateLivraison);
        // Reset on every opening so a date picked in an earlier, closed form cannot be sent
        // without picking again.
        date = null;
        heure = null;

        // The dialog closes only through its back icon or a successful send, because outside
        // touches are disabled further down.
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogView).create();
        dialogView.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date, and passing this activity as the listener
                // routes the result to onDateSet.
                new DatePickerDialog(MainPanier.this, MainPanier.this,
                        Calendar.getInstance().get(Calendar.YEAR),
                        Calendar.getInstance().get(Calendar.MONTH),
                        Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        dialogView.findViewById(R.id.cv_enregistrer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped. The checks then stop at the first
                // problem, in this order: date and time, name, phone, place.
                String lieux = placeInput.getText().toString();
                String clientNumber = phoneInput.getText().toString();
                String clientName = clientInput.getText().toString();
                // Same checks, order and messages as MainProduitCommande.
                if (date == null || heure == null) {
                    Toast.makeText(getApplicationContext(), "Veuillez selectionner la date et l'heure de livraison...", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(clientName)) {
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner le nom du client", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(clientNumber)) {
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner votre numéro du client...", Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(lieux)) {
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner le lieux de livraison", Toast.LENGTH_LONG).show();
                } else {
                    // The progress dialog is shown before the asynchronous write; each of the two
                    // commit callbacks closes it.
                    progressDialog = AppHelpers.dialogs.createProgressDialog(MainPanier.this, "Envoi en cours...");
                    progressDialog.show();
                    submitBasket(dialog, clientName, clientNumber, lieux);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based, hence the +1: month index 0 with day 7 gives
        // "<year>-1-7".
        final String pickedDate = year + "-" + (month + 1) + "-" + day;
        // The time picker opens at 12:00 in 24-hour mode. The date is kept only if a time is also
        // chosen, because both fields are set inside onTimeSet.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int min) {
                // Minutes are not padded, as in MainProduitCommande.
                date = pickedDate;
                // For 9:05 this gives "9h5min".
                heure = hour + "h" + min + "min";
                dateView.setText(AppHelpers.dates.formatDate(date) + ": " + heure);
            }
        }, 12, 0, true).show();
    }

    /**
     * Writes the basket and one child order per cart line in one batch, then empties the cart and
     * tells the admin.
     */
    private void submitBasket(final AlertDialog dialog, String client, String clientNumber, String lieux) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Orders are stored per country: the signed-in user's pays names the top-level collection,
        // under Commande/List.
        CollectionReference orders = firestore.collection(Session.user.getPays()).document("Commande").collection("List");
        // document() without a path makes a new random id on the device without writing anything.
        // The id is used both as the document name and as the "id" field.
        final String basketId = orders.document().getId();

        Map<String, Object> basket = new HashMap<>();
        basket.put("id", basketId);
        basket.put("client", client);
        basket.put("client_number", clientNumber);
        basket.put("date", date);
        basket.put("heure", heure);
        basket.put("lieux", lieux);
        basket.put("commercial", Session.user.getNom());
        // Requires a signed-in Firebase user, because the uid is read from getCurrentUser without
        // a check.
        basket.put("commercial_id", FirebaseAuth.getInstance().getCurrentUser().getUid());
        basket.put("commercial_number", Session.user.getPhone());
        basket.put("code", Session.user.getCode());
        basket.put("nomCode", Session.user.getNomCode());
        basket.put("payement_number", Session.user.getPayement());
        // A null parent marks this document as the basket itself; each item below stores basketId
        // in this field instead.
        basket.put("parent", null);
        // Firestore fills in the timestamp on the server when the batch is committed.
        basket.put("timestamp", FieldValue.serverTimestamp());

        // A batch commits all of its writes or none, so the basket is never stored without its
        // items, and the items are never stored without the basket.
        WriteBatch batch = firestore.batch();
        batch.set(orders.document(basketId), basket);
        for (Panier line : Session.cart) {
            Produit produit = line.getProduit();
            String orderId = orders.document().getId();
            // Copying the basket map gives each item the basket's client, delivery and distributor
            // fields. The copy then overrides id and parent and adds the product fields.
            Map<String, Object> order = new HashMap<>(basket);
            order.put("id", orderId);
            order.put("image", produit.getThumb0() != null ? produit.getThumb0() : produit.getThumb());
            order.put("nom", produit.getNom());
            order.put("prix", produit.getPrix());
            // The quantity is read at send time, so any plus or minus taps made before sending are
            // included.
            order.put("quantite", line.getQuantite());
            order.put("commission", produit.getCommission());
            order.put("parent", basketId);
            // Size and colour are added only when one was chosen, so unchosen options leave the
            // key out instead of storing null.
            if (line.getTailleSelect() != null) {
                order.put("taille", line.getTailleSelect());
            }
            if (line.getCouleurSelect() != null) {
                order.put("couleur", line.getCouleurSelect());
            }
            batch.set(orders.document(orderId), order);
        }
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The cart is emptied only once the whole batch is written.
                Session.cart.clear();
                // The list was cleared in place, so the adapter has to be told that its whole data
                // set changed.
                adapter.notifyDataSetChanged();
                showEmptyState();
                progressDialog.dismiss();
                // The order form is closed only on success.
                dialog.dismiss();
                Toast.makeText(MainPanier.this, "Commande envoyée...", Toast.LENGTH_SHORT).show();
                //Send Notification
                AppUtils.sendNotification(
                        "admin@demo-shop.example",
                        "Commande",
                        "Administrateur",
                        basketId,
                        "Demo Shop",
                        "Nouvelle commande");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // On failure the form stays open with the cart intact, so the user can tap again.
                progressDialog.dismiss();
                // The Firestore exception message is shown as it is.
                Toast.makeText(MainPanier.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
