/*
 * Lets the user pick one of three countries on cards and then opens LoginScreen with that choice.
 * bindViews must run before setupListeners, because the card listeners capture the fields it
 * fills. Each card tap updates two shared fields, selectedCard and selectedCountry, and the "next"
 * card reads selectedCountry to decide whether it can go on. The country is passed as the "pays"
 * extra, and this screen then finishes itself.
 */
package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

public class PaysScreen extends AppCompatActivity {

    /**
     * Set in onCreate so other code can reach the running screen; it keeps pointing at this
     * activity after it finishes.
     */
    public static PaysScreen instance;
    private CardView togoCard;
    private CardView beninCard;
    private CardView coteCard;
    /**
     * Together with selectedCountry, this is the single current choice; both stay null until the
     * first card tap, which is what the next button checks.
     */
    private CardView selectedCard;
    private String selectedCountry;
    private ProgressBar progressBar;

    /**
     * Binds the views from the layout to the fields in this screen.
     */
    private void bindViews() {
        togoCard = findViewById(R.id.cv_togo);
        beninCard = findViewById(R.id.cv_benin);
        coteCard = findViewById(R.id.cv_cote);
        progressBar = findViewById(R.id.progress_bar);

        // Tints the spinner white with SRC_IN so it shows against the button it sits over.
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(android.R.color.white), android.graphics.PorterDuff.Mode.SRC_IN);
    }

    /**
     * Sets listeners to the views in this screen.
     */
    private void setupListeners() {
        findViewById(R.id.cv_suivant).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without a selected card the button only shows a toast and stays on this screen.
                if (selectedCountry == null) {
                    Toast.makeText(PaysScreen.this,"Veuillez s\u00e9lectionner votre pays...", Toast.LENGTH_SHORT).show();
                }

                else {
                    // The label is swapped for the progress spinner as feedback while LoginScreen
                    // starts.
                    findViewById(R.id.tv_connection).setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    Intent intent = new Intent(getApplicationContext(), LoginScreen.class);
                    // The value is exactly one of the strings the card listeners assign: "Togo",
                    // "Benin" or "CoteDivoire".
                    intent.putExtra("pays", selectedCountry);
                    startActivity(intent);
                    // Finishing removes the picker from the back stack, so pressing back from
                    // LoginScreen does not return here.
                    finish();
                }

            }
        });

        togoCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The previously highlighted card goes back to white first, so only one card is
                // grey at a time; on the first tap there is nothing to reset. For example, tapping
                // Togo and then Benin leaves Togo white, Benin grey and selectedCountry "Benin".
                if (selectedCard != null) {
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.myWhite));
                }

                selectedCard = togoCard;
                selectedCountry = "Togo";
                togoCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.greySelect));
            }
        });

        beninCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedCard != null) {
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.myWhite));
                }

                selectedCard = beninCard;
                selectedCountry = "Benin";
                beninCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.greySelect));
            }
        });

        coteCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedCard != null) {
                    selectedCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.myWhite));
                }

                selectedCard = coteCard;
                selectedCountry = "CoteDivoire";
                coteCard.setCardBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.greySelect));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pays_screen);
        // The static reference is published before the views are bound.
        instance = this;

        // Bind the views to fields.
        bindViews();

        // Setup the listeners of this screen.
        setupListeners();
    }
}
