/*
 * Lets a signed-in user move their account to another country by reusing the country-picker
 * layout. The next button runs only when the chosen country differs from Session.user.getPays().
 * It then reads the user's document under the destination country from the server. If the document
 * exists, its stored profile fields are saved locally. If not, a new document is first written
 * from the current Session.user profile. Both paths register the messaging token under the new
 * country, save "online_user" preferences, close any open MainMenu, start a fresh one and finish
 * this screen. A single loadingDialog field is shown and dismissed across these asynchronous
 * callbacks.
 */
package com.melrovio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import app.helpers.AppHelpers;

import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;
import java.util.Map;

public class PaysScreenChange extends AppCompatActivity {

    private TextView connectionText;
    private CardView togoCard;
    private CardView beninCard;
    private CardView coteCard;
    private CardView selectedCard;
    private String selectedCountry;
    private ProgressBar progressBar;
    /**
     * The check step uses one dialog, and the creation step replaces it with another; each
     * callback branch dismisses whichever dialog is current.
     */
    private AlertDialog loadingDialog;

    private FirebaseFirestore firestore;
    private FirebaseAuth auth;

    private void checkExistingUser() {
        String destinationCountry = selectedCountry;

        // The document path is {country}/Distributeur/List/{uid}. Source.SERVER skips the local
        // cache, so when offline this fails and does not report a stale cached copy.
        firestore.collection(destinationCountry)
                .document("Distributeur")
                .collection("List")
                .document(auth.getCurrentUser().getUid())
                .get(Source.SERVER)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        // An existing destination document means the account was already used in
                        // that country, so its stored values win over the current session's.
                        if (task.isSuccessful()) {
                            // Vérifier si l'utilisateur existe déjà dans la destination
                            if (task.getResult().exists()) {
                                // L'utilisateur existe dans la destination -> changer le pays
                                registerFcmToken(Session.user.getPhone());

                                // These fields are read straight from the destination document and
                                // passed on unchanged; any field missing there comes back as null
                                // and is saved as null.
                                String uNom = task.getResult().getString("nom");
                                String uNomCode = task.getResult().getString("nomCode");
                                String uCode = task.getResult().getString("code");
                                String uPayement = task.getResult().getString("payement");
                                String uOrigin = task.getResult().getString("origin");

                                // The dialog is dismissed before saving, because saving ends with
                                // finish() on this activity.
                                loadingDialog.dismiss();
                                saveSessionFromDocument(uNom, uNomCode, uCode, uPayement, uOrigin);

                            } else {
                                // L'utilisateur n'existe pas dans la destination -> initialiser avec ses infos actuelles
                                loadingDialog.dismiss();
                                // The new dialog replaces the dismissed one, so the dialog that
                                // createUserDocument's callback later dismisses is this creation
                                // dialog.
                                loadingDialog = AppHelpers.dialogs.createProgressDialog(PaysScreenChange.this, "Cr\u00e9ation en cours");
                                loadingDialog.show();
                                createUserDocument();
                            }

                        } else {
                            // On a failed read the user stays on this screen with the selection
                            // kept, so pressing next again retries.
                            loadingDialog.dismiss();
                            Toast.makeText(PaysScreenChange.this,
                                    "ErreurVerification: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void createUserDocument() {
        String destinationCountry = selectedCountry;

        // The new destination document copies the current profile, but "pays" is set to the
        // destination and "role" and "cx" get fixed starting values.
        Map<String, Object> userData = new HashMap<>();
        userData.put("uid", auth.getCurrentUser().getUid());
        userData.put("nom", Session.user.getNom());
        userData.put("phone", Session.user.getPhone());
        userData.put("nomCode", Session.user.getNomCode());
        userData.put("code", Session.user.getCode());
        userData.put("payement", Session.user.getPayement());
        userData.put("pays", destinationCountry);

        // Origin keeps the first country the account came from. With no origin yet, the current
        // country is used: a Togo user with no origin moving to Benin gets origin "Togo". A later
        // move keeps "Togo".
        String origin = Session.user.getOrigin() != null ? Session.user.getOrigin() : Session.user.getPays();
        userData.put("origin", origin);
        userData.put("role", "Users");
        userData.put("cx", 0);

        // This writes to the same path that checkExistingUser found empty, replacing the whole
        // document with userData.
        firestore.collection(destinationCountry)
                .document("Distributeur")
                .collection("List")
                .document(auth.getCurrentUser().getUid())
                .set(userData)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            registerFcmToken(Session.user.getPhone());
                            loadingDialog.dismiss();
                            saveSessionAndOpenMenu();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(PaysScreenChange.this,
                                    "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fetches the instance token and stores it at {country}/Token/Users/{phone}. No one waits on
     * the result, and a failed token fetch or write is silently dropped.
     */
    private void registerFcmToken(final String phone) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult().getToken();
                            Map<String, Object> params = new HashMap<>();
                            params.put("token", token);

                            // The country is read from the field when the token arrives, not from
                            // a copy taken when the call started.
                            firestore.collection(selectedCountry)
                                    .document("Token")
                                    .collection("Users")
                                    .document(phone)
                                    .set(params);
                        }
                    }
                });
    }

    private void initViews() {
        togoCard = findViewById(R.id.cv_togo);
        beninCard = findViewById(R.id.cv_benin);
        coteCard = findViewById(R.id.cv_cote);
        progressBar = findViewById(R.id.progress_bar);
        connectionText = findViewById(R.id.tv_connection);

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();

        // The shared pays_screen layout is relabelled here, since the same layout also serves the
        // first-run country picker.
        connectionText.setText("Changer de Pays");
        progressBar.getIndeterminateDrawable().setColorFilter(
                getResources().getColor(android.R.color.white),
                android.graphics.PorterDuff.Mode.SRC_IN);
    }

    private void saveSessionAndOpenMenu() {
        // This is the same preferences file that SplashScreen reads. The non-null "autoLogin"
        // value makes later launches skip straight to MainMenu.
        SharedPreferences.Editor editor = getSharedPreferences("online_user", MODE_PRIVATE).edit();
        editor.putString("nom", Session.user.getNom());
        editor.putString("phone", Session.user.getPhone());
        editor.putString("pays", selectedCountry);
        editor.putString("nomCode", Session.user.getNomCode());
        editor.putString("code", Session.user.getCode());
        editor.putString("payement", Session.user.getPayement());
        editor.putString("autoLogin", "Users");

        // This uses the same fallback as createUserDocument, so the saved origin matches what was
        // written to the new document.
        String origin = Session.user.getOrigin() != null ? Session.user.getOrigin() : Session.user.getPays();
        editor.putString("origin", origin);
        editor.apply();

        // The existing menu is closed first, so after startActivity only the new MainMenu, built
        // for the new country, stays in the stack.
        if (MainMenu.instance != null) {
            MainMenu.instance.finish();
        }

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    /**
     * Unlike saveSessionAndOpenMenu, the profile values come from the destination document; only
     * the phone is still taken from the session.
     */
    private void saveSessionFromDocument(String nom, String nomCode, String code, String payement, String origin) {
        SharedPreferences.Editor editor = getSharedPreferences("online_user", MODE_PRIVATE).edit();
        editor.putString("nom", nom);
        editor.putString("phone", Session.user.getPhone());
        editor.putString("pays", selectedCountry);
        editor.putString("nomCode", nomCode);
        editor.putString("code", code);
        editor.putString("payement", payement);
        editor.putString("autoLogin", "Users");
        editor.putString("origin", origin);
        editor.apply();

        if (MainMenu.instance != null) {
            MainMenu.instance.finish();
        }

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    private void setupListeners() {
        findViewById(R.id.cv_suivant).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (selectedCountry == null) {
                    Toast.makeText(PaysScreenChange.this, "Veuillez selectionner le pays...", Toast.LENGTH_SHORT).show();
                } else {
                    // Choosing the current country does nothing but show a toast. For example,
                    // with Session.user.getPays() equal to "Benin", tapping Benin and then next
                    // does not query Firestore. selectedCountry is known to be non-null here, so
                    // equals is called on it.
                    if (!selectedCountry.equals(Session.user.getPays())) {
                        loadingDialog = AppHelpers.dialogs.createProgressDialog(PaysScreenChange.this, "Chargement en cours");
                        loadingDialog.show();
                        checkExistingUser();
                    } else {
                        Toast.makeText(PaysScreenChange.this,
                                "Vous etes d\u00e9ja connecter au " + Session.user.getPays(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        togoCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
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

        // The staff data is loaded before the views and listeners are set up, because the
        // listeners rely on Session.user.
        AppUtils.loadPersonnel(this);

        initViews();
        setupListeners();
    }
}
