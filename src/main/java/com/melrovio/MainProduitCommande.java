/*
 * Collects an order for one product, passed in the intent as the extra "produit", and writes it to
 * Firestore under the signed-in user's country collection. onCreate binds the views, fills the
 * header, wires the buttons and builds the colour and size pickers. The pickers, quantity buttons,
 * date-then-time dialogs and location screen each write into activity fields. The save card reads
 * the text inputs, checks the fields in a fixed order and stops with a toast at the first missing
 * value; when all pass, it shows a progress dialog, reserves a document id and hands off to
 * submitOrder. A successful write clears the stored location and closes the screen, while a
 * failure keeps it open for another try.
 */
package com.melrovio;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.melrovio.adapter.DetailTextAdapter;
import com.melrovio.model.Produit;
import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainProduitCommande extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private TextView locationText,commissionText
            ,quantityText,
            deliveryDateText,nameText;
    private ImageView plusButton,minusButton,productImage;
    private EditText placeInput,clientInput,phoneInput;
    private CardView saveCard;
    private Produit product;
    /**
     * Order quantity. The minus button never takes it below 1 and the plus button has no upper
     * bound, so it stays at 1 or more.
     */
    private int quantity = 1;
    /**
     * deliveryDate and deliveryTime stay null until a time is chosen in the time picker, and the
     * save handler refuses to submit while either is null. The other three are read from the
     * inputs only when save is tapped.
     */
    private String deliveryDate,deliveryTime,deliveryPlace, clientName, clientPhone;
    private RecyclerView colorRecycler,sizeRecycler;
    private DetailTextAdapter sizeAdapter,colorAdapter;
    private List<String> sizes,colors;
    /**
     * selectedSize and selectedColor stay null until a chip is tapped. location stays null unless
     * the location screen returns with both stored keys present.
     */
    private String selectedSize,selectedColor,location;
    /**
     * Card and text of the currently highlighted size and colour chips, kept so the previous chip
     * can be reset when another one is tapped.
     */
    private CardView selectedSizeCard;
    private TextView selectedSizeView, selectedColorView;
    private AlertDialog progressDialog;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_produit_commande);

        // Views, Firestore and the colour and size lists must be created before the steps below,
        // which write into them.
        tryInitViews();
        AppUtils.loadPersonnel(this);
        // The product must be present as a serializable extra, because the header, the pickers and
        // the order map all dereference it.
        product = (Produit) getIntent().getSerializableExtra("produit");
        loadHeadProductDetails();
        setBottomListeners();
        fillDetailRecyclers();
    }

    private void tryInitViews() {
        placeInput = findViewById(R.id.et_lieuxLivraison);
        clientInput = findViewById(R.id.et_client);
        phoneInput = findViewById(R.id.et_phone);
        plusButton = findViewById(R.id.iv_plus);
        minusButton = findViewById(R.id.iv_mois);
        quantityText = findViewById(R.id.tv_quantite);
        deliveryDateText = findViewById(R.id.tv_dateLivraison);
        // submit card view
        saveCard = findViewById(R.id.cv_enregistrer);
        productImage = findViewById(R.id.iv_image);
        nameText = findViewById(R.id.tv_text1);
        commissionText = findViewById(R.id.tv_text2);
        locationText = findViewById(R.id.tv_localisation);

        colorRecycler = findViewById(R.id.recycler_couleur);
        sizeRecycler = findViewById(R.id.recycler_taille);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        colors = new ArrayList<>();
        sizes = new ArrayList<>();
    }

    private void loadHeadProductDetails() {
        // Shows thumb0 when it is set and falls back to thumb otherwise; submitOrder stores the
        // image by the same rule.
        Glide.with(getApplicationContext()).load(product.getThumb0() != null ? product.getThumb0() : product.getThumb()).into(productImage);
        nameText.setText(product.getNom());
        commissionText.setText(app.helpers.AppHelpers.common.formatAmount(Long.valueOf(product.getCommission())));
    }

    private void setBottomListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.cv_localisation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainLocationGet.class);
                // Request code 21 is the one onActivityResult checks before reloading the saved
                // location.
                startActivityForResult(intent, 21);
            }
        });
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guard keeps the quantity at least 1: at 1 a tap does nothing, and at 3 it
                // becomes 2 and the label shows 2.
                if (quantity > 1){
                    quantity--;
                    quantityText.setText(quantity+"");
                }
            }
        });
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                quantityText.setText(quantity+"");
            }
        });
        deliveryDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        saveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inputs are read at tap time, so edits made after a failed check are picked up by
                // the next tap.
                deliveryPlace = placeInput.getText().toString();
                clientPhone = phoneInput.getText().toString();
                clientName = clientInput.getText().toString();
                // Checks run in a fixed order: quantity, date and time, client name, phone, place,
                // colour, size. Only the first failing one shows its message.
                if (quantity == 0){
                    Toast.makeText(getApplicationContext(), "La quantite dois ètre supérieur à 0...", Toast.LENGTH_LONG).show();
                    return;
                }else{
                    if (deliveryDate == null || deliveryTime == null){
                        Toast.makeText(getApplicationContext(), "Veuillez selectionner la date et l'heure de livraison...", Toast.LENGTH_LONG).show();
                        return;
                    }else{
                        if (TextUtils.isEmpty(clientName)) {
                            Toast.makeText(getApplicationContext(), "Veuillez renseigner le nom du client", Toast.LENGTH_LONG).show();
                            return;
                        } else if (TextUtils.isEmpty(clientPhone)) {
                            Toast.makeText(getApplicationContext(), "Veuillez renseigner votre numéro du client...", Toast.LENGTH_LONG).show();
                            return;
                        }else{
                            if (TextUtils.isEmpty(deliveryPlace)){
                                Toast.makeText(getApplicationContext(), "Veuillez renseigner le lieux de livraison", Toast.LENGTH_LONG).show();
                                return;
                            }else{
                                // A colour is required only when the product lists at least one
                                // colour; with a null or empty list the check is skipped. The same
                                // rule applies to sizes below.
                                if (product.getCouleur() != null && !product.getCouleur().isEmpty() && selectedColor == null){
                                    Toast.makeText(MainProduitCommande.this, "Veuillez selectionner une couleur...", Toast.LENGTH_SHORT).show();
                                }else{
                                    if (product.getTaille() != null && !product.getTaille().isEmpty() && selectedSize == null){
                                        Toast.makeText(MainProduitCommande.this, "Veuillez selectionner une taille ou numéro...", Toast.LENGTH_SHORT).show();
                                        return;
                                    }else{
                                        // The dialog is kept in a field so the success and failure
                                        // callbacks in submitOrder can dismiss it.
                                        progressDialog = app.helpers.AppHelpers.dialogs.createProgressDialog(MainProduitCommande.this, "Envoi en cours...");
                                        progressDialog.show();

                                        String orderId = firestore
                                                .collection(Session.user.getPays())
                                                        .document("Commande").collection("List")
                                                .document().getId();
                                        submitOrder(orderId);
                                        return;
                                    }
                                }


                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the order map and writes it at the given id, under the same country path used to
     * create the id. Session.user supplies the seller fields and the current Firebase user
     * supplies commercial_id, so a signed-in user and a loaded session are both required.
     */
    private void submitOrder(final String orderId) {
        //Send Notification
        AppUtils.sendNotification(
                "admin@demo-shop.example",
                "Commande",
                "Administrateur",
                orderId,
                "Demo Shop",
                "Nouvelle commande");

        Map<String, Object> order = new HashMap<>();
        order.put("id", orderId);
        order.put("image", product.getThumb0() != null ? product.getThumb0() : product.getThumb());
        order.put("nom", product.getNom());
        order.put("prix", product.getPrix());
        order.put("quantite", quantity);
        order.put("commission", product.getCommission());
        order.put("client", clientName);
        order.put("client_number", clientPhone);
        order.put("commercial", Session.user.getNom());
        order.put("commercial_number", Session.user.getPhone());
        order.put("commercial_id", auth.getCurrentUser().getUid());
        order.put("payement_number", Session.user.getPayement());
        order.put("nomCode", Session.user.getNomCode());
        order.put("code", Session.user.getCode());
        // The date is the y-m-d string built in onDateSet, and the time is the hour-h-minute-min
        // string from the time picker.
        order.put("date", deliveryDate);
        order.put("heure", deliveryTime);
        order.put("lieux", deliveryPlace);
        // parent is written explicitly as a null field rather than left out.
        order.put("parent", null);

        // Size, colour and location keys are added only when a value was chosen, so orders without
        // them simply lack these fields.
        if (selectedSize != null){
            order.put("taille", selectedSize);
        }

        if (selectedColor != null){
            order.put("couleur", selectedColor);
        }
        if (location != null){
            order.put("localisation", location);
        }
        // The Firestore server fills in the timestamp at write time; the device clock is not used.
        order.put("timestamp", FieldValue.serverTimestamp());

        // set() on the reserved id creates the document, replacing any content already stored at
        // that id.
        Task<Void> voidTask = firestore.collection(Session.user.getPays())
                        .document("Commande").collection("List")
                .document(orderId).set(order);
        voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Clearing the stored location on success stops the next order from
                        // reusing this client's location. The dialog is dismissed before the
                        // activity closes.
                        clearSavedLocation();
                        progressDialog.dismiss();
                        finish();

                    }
                });

        voidTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the activity stays open with the entered values, and the next
                        // save tap reserves a new id.
                        progressDialog.dismiss();
                        Toast.makeText(MainProduitCommande.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    //Clear location data
    private void clearSavedLocation(){
        // Removes the two location keys that showSavedLocation reads. Putting a null string is
        // equivalent to removing the key, and apply() writes asynchronously.
        SharedPreferences _authPreferences = getSharedPreferences("online_user", MODE_PRIVATE);
        SharedPreferences.Editor editor = _authPreferences.edit();
        editor.putString("geoNom", null);
        editor.putString("geo", null);
        editor.apply();
    }

    /**
     * Copies the product's colour and size lists into the adapters' backing lists and builds a
     * horizontal chip row for each non-empty one. Each adapter overrides onBindViewHolder to add
     * click handling, which records the selection in selectedColor or selectedSize and moves the
     * highlight from the previous chip to the tapped one.
     */
    private void fillDetailRecyclers() {
        if (product.getCouleur() != null && !product.getCouleur().isEmpty()){
            colors.addAll(product.getCouleur());
            colorAdapter = new DetailTextAdapter(getApplicationContext(), colors) {
                @Override
                public void onBindViewHolder(final DetailTextAdapter.DetailTextViewHolder holder, final int position) {
                    final String color = colors.get(position);
                    // Colour chips show their colour as the card background; the name text appears
                    // only on the selected chip.
                    applyColorBackground(holder.cardView, color);
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the colour that is already selected does nothing, so a
                            // selection can be changed but not cleared.
                            if (selectedColor == null || (selectedColor != null && !selectedColor.equals(color))){
                                selectedColor = color;
                                holder.textView.setText(selectedColor);
                                holder.textView.setTextColor(getResources().getColor(R.color.myWhite));
                                // White text would not show on the white Blanche card, so that
                                // chip uses grey text.
                                if (color.equals("Blanche")){
                                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                                }
                                // The previous chip's name is blanked so that only one colour name
                                // is visible at a time.
                                if (selectedColorView != null){
                                    selectedColorView.setText("");
                                    selectedColorView.setTextColor(getResources().getColor(R.color.myWhite));
                                }
                                selectedColorView = holder.textView;
                            }
                        }
                    });
                }
            };
            colorRecycler.setHasFixedSize(false);
            colorRecycler.setLayoutManager(new LinearLayoutManager
                    (getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            colorRecycler.setAdapter(colorAdapter);

        }
        if (product.getTaille() != null && !product.getTaille().isEmpty()){

            sizes.addAll(product.getTaille());
            sizeAdapter = new DetailTextAdapter(getApplicationContext(), sizes) {
                @Override
                public void onBindViewHolder(final DetailTextAdapter.DetailTextViewHolder holder, final int position) {
                    final String size = sizes.get(position);
                    holder.textView.setText(size);
                    // Unselected size chips show grey text; the selected one turns to white text
                    // on the primary colour.
                    holder.textView.setTextColor(getResources().getColor(R.color.grey));
                    holder.cardView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the size that is already selected does nothing, so a size
                            // can be changed but not cleared.
                            if (selectedSize == null || (selectedSize != null && !selectedSize.equals(size))){
                                selectedSize = size;
                                holder.textView.setTextColor(getResources().getColor(R.color.myWhite));
                                holder.cardView.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                                // selectedSizeCard and selectedSizeView are always assigned
                                // together, so checking the card is enough before resetting the
                                // previous chip to a white background and grey text.
                                if (selectedSizeCard != null){
                                    selectedSizeView.setTextColor(getResources().getColor(R.color.grey));
                                    selectedSizeCard.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                                }
                                selectedSizeCard = holder.cardView;
                                selectedSizeView = holder.textView;
                            }
                        }
                    });
                }
            };
            sizeRecycler.setHasFixedSize(false);
            sizeRecycler.setLayoutManager(new LinearLayoutManager
                    (getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
            sizeRecycler.setAdapter(sizeAdapter);
        }
        // The detail section is shown when at least one of the two lists has entries; otherwise it
        // keeps the visibility set in the layout.
        if ((product.getCouleur() != null && !product.getCouleur().isEmpty()) || (product.getTaille() != null && !product.getTaille().isEmpty())){
            findViewById(R.id.llay_detail).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps a French colour name to a card background colour by exact, case-sensitive match. A name
     * with no case leaves the card background unchanged.
     */
    private void applyColorBackground(CardView cardview, String color){
        switch (color){
            case "Rouge":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myRed));
                break;
            case "Jaune":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myYellow));
                break;
            case "Vert":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myGreen));
                break;
            case "Bleu":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myBlue));
                break;
            case "Orange":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myOrange));
                break;
            case "Rose":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myRose));
                break;
            case "Violet":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myViolet));
                break;
            case "Grise":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.grey));
                break;
            case "Blanche":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.myWhite));
                break;
            case "Noir":
                cardview.setCardBackgroundColor(getResources().getColor(android.R.color.black));
                break;
            case "Cafe":
                cardview.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                break;
        }
    }

    private void showDatePicker() {
        // The picker opens on today's date and reports back to this activity through onDateSet.
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, this,
                Calendar.getInstance().get(Calendar.YEAR),
                Calendar.getInstance().get(Calendar.MONTH),
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Receives the picked date, with the month zero-based, and chains straight into the time
     * picker.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int y, int m, int d) {
        String month = "";
        if (m == 0){
            month = "Janvier";
        }else{
            if (m == 1){
                month = "Février";
            }else{
                if (m == 2){
                    month = "Mars";
                }else{
                    if (m == 3){
                        month = "Avril";
                    }else{
                        if (m == 4){
                            month = "Mai";
                        }else{
                            if (m == 5){
                                month = "Juin";
                            }else{
                                if (m ==6){
                                    month = "Juillet";
                                }else{
                                    if (m == 7){
                                        month = "Août";
                                    }else{
                                        if (m == 8){
                                            month = "Septembre";
                                        }else{
                                            if (m == 9){
                                                month = "Octobre";
                                            }else{
                                                if (m == 10){
                                                    month = "Novembre";
                                                }else{
                                                    if (m == 11){
                                                        month = "Decembre";
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The picker's month is zero-based, hence m+1. No zero padding is added, so day 5 of the
        // first month comes out as y-1-5.
        String pickedDate = y + "-" + (m+1) + "-" + d;
        // The time picker opens only after a date is chosen; the date is kept only once a time is
        // set too, so a cancelled time picker leaves both as they were.
        showTimePicker(pickedDate);
    }

    /**
     * The listener captures the date string and stores it only when a time is set, so date and
     * time are always updated together.
     */
    private void showTimePicker(final String pickedDate) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int min) {
                        deliveryDate = pickedDate;
                        // Hours and minutes are not padded: 9:05 becomes 9h5min.
                        deliveryTime = hour + "h" + min +"min";
                        deliveryDateText.setText(app.helpers.AppHelpers.dates.formatDate(deliveryDate) + ": "+deliveryTime);
                    }
                }, 12, 0,true);
        timePickerDialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request started by the location card (code 21) with a RESULT_OK reply reloads
        // the location; a cancelled return keeps the current one.
        if (requestCode == 21){
            if (resultCode == RESULT_OK){
                showSavedLocation();
            }
        }
    }
    /**
     * Reads the location that the location screen stored in the online_user preferences.
     */
    private void showSavedLocation() {
        SharedPreferences _authPreferences = getSharedPreferences("online_user", MODE_PRIVATE);
        String l = _authPreferences.getString("geo", null);
        String n = _authPreferences.getString("geoNom", null);
        // Both geo and geoNom must be present. Otherwise location is reset to null and the label
        // returns to its prompt, so the order is sent without a localisation field.
        if (l != null && n != null){
            locationText.setText(l);
            location = l;
        }else{
            location = null;
            locationText.setText("Envoyer la localisation du client");
        }
    }


}
