/*
 * Stores a map location link received through a VIEW intent, together with a customer name, in the
 * "online_user" shared preferences, and shows a stored one so it can be attached to an order.
 * onCreate binds the views and then lets initLocationState pick one of three paths. A "check"
 * extra only displays what is stored. An intent with no action displays the stored location and
 * reveals the pick button. ACTION_VIEW with data opens a name dialog that saves the location. The
 * "geo" and "geoNom" keys are the state shared between saving and display, and a location counts
 * as stored only when both are present.
 */
package com.melrovio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

public class MainLocationGet extends AppCompatActivity {

    private TextView customerNameText, locationText, statusText;
    private Uri locationUri;
    /**
     * Taken from the "check" extra; when true, the screen only reports what is stored and ignores
     * the intent's action and data.
     */
    private Boolean checkRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
       setContentView(R.layout.main_location_get);

        bindViews();
        // Must follow bindViews, because every branch of initLocationState writes to the text
        // views.
        initLocationState();
        setupClickListeners();
    }

    /**
     * This is the only path that makes cv_pick visible; on every other path it keeps whatever
     * visibility the layout gives it.
     */
    private void showSavedLocation() {
        SharedPreferences sharedPref = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        String geo = sharedPref.getString("geo", null);
        String geoNom = sharedPref.getString("geoNom", null);

        if (geo != null && geoNom != null) {
            // on demande a utiliser la localisation
            customerNameText.setText(geoNom);
            locationText.setText(geo);

            //instruction
            statusText.setText("Veuillez cliquer sur le boutton pour l'attribuer au commande");
            findViewById(R.id.cv_pick).setVisibility(View.VISIBLE);
        } else {
            // on avertie l'utilisateur
            customerNameText.setText("Inconnu");
            locationText.setText("");

            //message
            statusText.setText("Veuillez enrégistré la localisation que le client vous a envoyer avant de pouvoir l'attribuer a cette commmande");
        }
    }

    private void initLocationState() {
        try {
            // With no extras, getExtras() returns null and this line throws, so the catch turns a
            // plain launch into false.
            checkRequested = getIntent().getExtras().getBoolean("check", false);
        } catch (Exception ex) {
            checkRequested = false;
        }

        if (checkRequested) {
            SharedPreferences sharedPref = getSharedPreferences("online_user", Context.MODE_PRIVATE);
            String geo = sharedPref.getString("geo", null);
            String geoNom = sharedPref.getString("geoNom", null);

            if (geo != null && geoNom != null) {
               // localisation
                customerNameText.setText(geoNom);
                locationText.setText(geo);

                //instruction
                statusText.setText("Localisation enrégistrée, veuillez passer une commande pour l'utiliser");
            } else {
                // on avertie l'utilisateur
                customerNameText.setText("Inconnu");
                locationText.setText("");
                //instruction
                statusText.setText("Aucune localisation. Veuillez cliquer sur une localisation dans whatsapp pour l'enrégistrer");
            }

        } else {
            handleIntent();
        }
    }
    private void bindViews() {
        customerNameText = findViewById(R.id.tv_text1);
        locationText = findViewById(R.id.tv_text2);
        statusText = findViewById(R.id.tv_text3);

        // The returned instances are discarded, so these two calls only create the shared
        // singletons.
        FirebaseFirestore.getInstance();
        FirebaseAuth.getInstance();
    }
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();

        // An intent without an action shows the stored location and offers to pick it.
        if (action == null) {
            showSavedLocation();
        } else if (action.equals(Intent.ACTION_VIEW)) {
            locationUri = intent.getData();
            // A VIEW intent without data opens no dialog and stores nothing.
            if (locationUri != null)
                showNameDialog();
        }
    }

    private void saveLocation(String customer) {
        SharedPreferences prefs = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor myEdit = prefs.edit();

        myEdit.putString("geoNom", customer);
        // Here locationUri is not null, since this method is reached only from the dialog, which
        // is opened only when the URI is not null.
        myEdit.putString("geo", locationUri.toString());

        // apply() writes to disk in the background; the in-memory preferences already hold both
        // keys when it returns.
        myEdit.apply();
    }
    private void setupClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(v -> finish());
        findViewById(R.id.cv_pick).setOnClickListener(v -> {
            // The result carries no data, so the chosen location is available only through the
            // stored preferences.
            setResult(RESULT_OK, new Intent() );
            finish();
        });
    }

    private void showNameDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainLocationGet.this);
        View inflatedView = getLayoutInflater().inflate(R.layout.dialog_location_name, null);

        EditText customerNameInput = inflatedView.findViewById(R.id.et_nom);

        alertDialog.setView(inflatedView);
        final AlertDialog dialog = alertDialog.create();

        inflatedView.findViewById(R.id.cv_save).setOnClickListener(v -> {
            String customer = customerNameInput.getText().toString().trim();
            // The name is trimmed first, so an input such as "  " counts as empty; a toast is
            // shown and the dialog stays open.
            if (TextUtils.isEmpty(customer)) {
                Toast.makeText(MainLocationGet.this, "Veuillez renseigner le nom du client...", Toast.LENGTH_SHORT).show();
            } else {
                //dismiss dialog
                dialog.dismiss();

                customerNameText.setText(customer);
                locationText.setText(locationUri.toString());

                // on prévient l'utilisateur
                statusText.setText("Localisation enrégistré dans la mémoire cache. Veuillez passer une commande pour l'utiliser");

                //on enregistre enfin
                saveLocation(customer);
            }
        });

        // Without cancel, the dialog can be closed only by saving a non-empty name.
        dialog.setCancelable(false);
        dialog.show();
    }
}
