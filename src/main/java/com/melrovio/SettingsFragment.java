/*
 * Shows and edits the signed-in distributor's profile: name, payment number, country of origin and
 * commercial code. onCreateView calls AppUtils.loadPersonnel, binds the views and Firebase
 * handles, fills the fields from Session.user, reads the payment number from the Firestore cache
 * and wires the buttons. Each save updates one field of the document Distributeur/List/{uid} in
 * the collection named by Session.user.getPays(). On success it mirrors the value into the
 * "online_user" SharedPreferences. A single loadingDialog field holds the open progress dialog,
 * and each asynchronous outcome dismisses it. The commercial code comes from custom claims of a
 * freshly refreshed Firebase ID token.
 */
package com.melrovio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.helpers.AppHelpers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.HashMap;

public class SettingsFragment extends Fragment {

    /**
     * These view references are set by bindViews and are usable only after onCreateView has
     * inflated rootView.
     */
    private EditText nameInput;
    private EditText paymentInput;
    private ProgressBar progressBar;
    private TextView codeText;
    private TextView originText;
    private ImageView imageView;

    /**
     * Every findViewById in this class searches this layout, including the ones in click listeners
     * and in the payment failure branch.
     */
    private View rootView;

    /**
     * Set in bindViews. Each document path built from them uses Session.user.getPays() as the
     * collection and the current uid as the document id.
     */
    private FirebaseFirestore firestore;
    private FirebaseAuth auth;
    private FirebaseUser currentUser;

    /**
     * Each operation overwrites this field when it starts. The callbacks read the field when they
     * run, so they dismiss the most recently created dialog.
     */
    private AlertDialog loadingDialog;
    /**
     * Set when a country card is tapped, before the user confirms. saveOrigin reads it later,
     * inside its callbacks, for the Firestore write, the preference and the label.
     */
    private String selectedOrigin;

    /**
     * The steps run in a fixed order: AppUtils.loadPersonnel first, then bindViews.
     * populateFields, setFlagImage, loadPaymentNumber and setupClickListeners all use fields that
     * bindViews sets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.main_setting, container, false);

        //charger l'utilisateur
        AppUtils.loadPersonnel(getContext());

        bindViews();

        //afficher le texte reçu
        populateFields();

        //definir le drapeau
        AppUtils.setFlagImage(imageView);

        //afficher contenu
        loadPaymentNumber();

        setupClickListeners();

        return rootView;
    }

    /**
     * This must run before the other helpers, because it alone assigns the view fields and the
     * Firebase handles.
     */
    private void bindViews() {
        // Liaison des vues déclarées manuellement
        nameInput = rootView.findViewById(R.id.et_nom);
        paymentInput = rootView.findViewById(R.id.et_payement);
        progressBar = rootView.findViewById(R.id.progress_bar);
        codeText = rootView.findViewById(R.id.tv_code);
        originText = rootView.findViewById(R.id.tv_origin);
        imageView = rootView.findViewById(R.id.iv_image);

        // Initialiser firestore et utilisateur
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        // currentUser is read once here; refreshCommercialCode uses this captured value, while the
        // Firestore paths call auth.getCurrentUser() again each time.
        currentUser = auth.getCurrentUser();
    }

    /**
     * Navigation items open other screens through AppHelpers. The icons next to the name and
     * payment fields trigger their saves. The origin icon opens the country picker, and the code
     * icon refreshes the commercial code.
     */
    private void setupClickListeners() {
        rootView.findViewById(R.id.llay_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.common.startActivity(getContext(), PaysScreenChange.class);
            }
        });

        rootView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.common.startActivity(getContext(), MainProduitSearch.class);
            }
        });

        // Opens the policy page in whichever app handles ACTION_VIEW for the URI. This is the
        // fragment's own startActivity, so the fragment must be attached when the tap happens.
        rootView.findViewById(R.id.llay_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.app.example/privacy.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.cv_commercial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppHelpers.common.startActivity(getContext(), MainCommercial.class);
            }
        });

        // The name and payment icons save only their own field. Each field has its own validation
        // and Firestore update.
        rootView.findViewById(R.id.iv_nom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveName();
            }
        });

        rootView.findViewById(R.id.iv_payement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePayment();
            }
        });

        rootView.findViewById(R.id.iv_origin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOriginDialog();
            }
        });

        rootView.findViewById(R.id.iv_xcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress dialog is shown here rather than inside refreshCommercialCode, so
                // that method expects loadingDialog to be open already and only dismisses it.
                loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Chargement en cours...");
                loadingDialog.show();
                refreshCommercialCode();
            }
        });
    }

    /**
     * Reads only Session.user, so it shows whatever AppUtils.loadPersonnel left there.
     */
    private void populateFields() {
        nameInput.setText(Session.user.getNom());
        codeText.setText(Session.user.getCode());
        // Origin falls back to the country when the session has none. For example, a null origin
        // with pays X shows X.
        if (Session.user.getOrigin() != null) {
            originText.setText(Session.user.getOrigin());
        } else {
            originText.setText(Session.user.getPays());
        }
    }

    /**
     * Builds a picker with three country cards. Each card closes the picker, stores its country
     * name in selectedOrigin and asks for confirmation. Only the positive answer shows the
     * progress dialog and calls saveOrigin. The three handlers differ only in the name they store.
     */
    private void showOriginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pays_select, null);
        // The layout is inflated with a null parent because the dialog gives it its own window, so
        // the root's layout params from the XML are not applied.
        CardView cvTogo = dialogView.findViewById(R.id.cv_togo), cvBenin = dialogView.findViewById(R.id.cv_benin), cvCote = dialogView.findViewById(R.id.cv_ivoire);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        cvTogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Country names are stored as written here in Firestore, in preferences and in the
                // label, so "CoteDivoire" is kept without a space or accent.
                selectedOrigin = "Togo";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Etes vous sur que votre pays d'origine est le " + selectedOrigin + " ?");
                // The null listener on "Non" only closes the confirmation. selectedOrigin keeps
                // the tapped value until the next choice.
                alertDialog.setNegativeButton("Non", null);
                alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //afficher la fenetre de chargement
                        loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
                        loadingDialog.show();

                        //lancer l'enregistrement
                        saveOrigin();
                    }
                });
                // The confirmation is a new dialog created after the picker is dismissed, so
                // answering "Non" does not bring the picker back.
                alertDialog.show();
            }
        });

        cvBenin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectedOrigin = "Benin";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Etes vous sur que votre pays d'origine est le " + selectedOrigin + " ?");
                alertDialog.setNegativeButton("Non", null);
                alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //afficher la fenetre de chargement
                        loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
                        loadingDialog.show();

                        //lancer l'enregistrement
                        saveOrigin();
                    }
                });
                alertDialog.show();
            }
        });

        cvCote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                selectedOrigin = "CoteDivoire";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                alertDialog.setTitle("Confirmation");
                alertDialog.setMessage("Etes vous sur que votre pays d'origine est le " + selectedOrigin + " ?");
                alertDialog.setNegativeButton("Non", null);
                alertDialog.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //afficher la fenetre de chargement
                        loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
                        loadingDialog.show();

                        //lancer l'enregistrement
                        saveOrigin();
                    }
                });
                alertDialog.show();
            }
        });

        // Tapping outside does not close the picker. The transparent window background removes the
        // default dialog frame around the layout.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.show();
    }

    /**
     * Reads the distributor document first. The update runs only when that document already has an
     * "origin" field. A null field, or a snapshot of a missing document, whose getString also
     * returns null, shows the "already in your origin country" message instead.
     */
    private void saveOrigin() {
        firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                // A failed read goes to the outer else and shows the exception text.
                if (task.isSuccessful()){
                    //verifier si l'origine existe ou pas
                    if (task.getResult().getString("origin") != null){
                        HashMap<String,Object> stringObjectHashMap = new HashMap<>();
                        stringObjectHashMap.put("origin", selectedOrigin);

                        // update() with a map of one key changes only that field of the document; the
                        // same call is used for name and payment.
                        firestore.collection(Session.user.getPays())
                                .document("Distributeur")
                                .collection("List")
                                .document(auth.getCurrentUser().getUid())
                                .update(stringObjectHashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> taskConfig) {
                                        // The screen may have been left before the write ended, so
                                        // the context is the one of the view that shows the origin.
                                        Context context = originText.getContext();
                                        if (taskConfig.isSuccessful()){
                                            //sauvegarde l'utilisateur
                                            SharedPreferences preferences = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putString("origin", selectedOrigin);
                                            // apply puts the value in memory at once and writes it
                                            // to disk in the background, so later reads of
                                            // "online_user" already see the new origin.
                                            editor.apply();

                                            //charger les infos personneelles
                                            AppUtils.loadPersonnel(context);
                                            //cacher la fenetre de chargement
                                            loadingDialog.dismiss();
                                            //afficher l'origine
                                            originText.setText(selectedOrigin);
                                        } else {
                                            //cacher la fenetre de chargement
                                            loadingDialog.dismiss();

                                            // getException is set on a failed task, so the toast
                                            // shows the Firestore error text.
                                            Toast.makeText(context, "Erreur: " + taskConfig.getException().getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                    } else {
                        //cacher la fenetre de chargement
                        loadingDialog.dismiss();
                        //afficher le message d'erreur
                        Toast.makeText(getContext(), "Vous etes déja dans votre pays d'origine", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //cacher la fenetre de chargement
                    loadingDialog.dismiss();
                    //afficher le message d'erreur
                    Toast.makeText(getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Marks the user as commercial and stores the code under "Xcode". If the token has no "code"
     * claim, code is null, and putString with null removes the key. getActivity() needs the
     * fragment attached; if it is not, the resulting exception is caught in refreshCommercialCode.
     */
    private void saveCommercialCode(String code) {
        SharedPreferences preferences = getActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("commercial", true);
        editor.putString("Xcode", code);
        editor.apply();
    }


    /**
     * Trims the input and rejects empty text before any network call. For example, "  " trims to
     * "" and only the toast appears. The success path stores the new name together with the
     * session's current payment number, so both preference keys are rewritten.
     */
    private void saveName() {
        //Recuperer la saisie
        String s_nom = nameInput.getText().toString().trim();

        //verifier la saisie
        if (TextUtils.isEmpty(s_nom)) {
            Toast.makeText(getContext(), "Veuillez renseigner votre nom d'utilisateur...", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
            loadingDialog.show();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("nom", s_nom);

            // A Firestore update fails, and does not create the document, when the document does
            // not exist. That case reaches the failure listener.
            Task<Void> task = firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).update(hashMap);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    saveUserInfo(s_nom, Session.user.getPayement());
                    // Session.user gets the new name, so a later payment save keeps it.
                    AppUtils.loadPersonnel(getContext());

                    // cacher la fenetre de chargement
                    loadingDialog.dismiss();

                    //afficher un message comme quoi tout est ok
                    Toast.makeText(getContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                }
            });
            // The success and failure listeners are attached separately, and exactly one of them
            // runs for the task, so the dialog is dismissed once.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    //cacher la fenetre de chargement
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Reads only the local Firestore cache (Source.CACHE), never the server. If the document is
     * not cached, the task fails and the failure branch hides and disables the payment field.
     * Every branch hides the progress bar.
     */
    private void loadPaymentNumber() {
        firestore.collection(Session.user.getPays())
                .document("Distributeur")
                .collection("List")
                .document(auth.getCurrentUser().getUid())
                .get(Source.CACHE)
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            // A cached document without "payement", or a document the cache knows
                            // to be missing, leaves the field visible and empty so the user can
                            // type a number.
                            if (task.getResult().exists()) {
                                String s_payement = task.getResult().getString("payement");

                                if (s_payement != null) {
                                    progressBar.setVisibility(View.GONE);
                                    paymentInput.setVisibility(View.VISIBLE);
                                    paymentInput.setText(s_payement);
                                } else {

                                    //cacher la barre de progression
                                    progressBar.setVisibility(View.GONE);
                                    //afficher le champ de payement
                                    paymentInput.setVisibility(View.VISIBLE);
                                }
                            } else {
                                //cacher la barre de progression
                                progressBar.setVisibility(View.GONE);
                                //afficher le champ de payement
                                paymentInput.setVisibility(View.VISIBLE);
                            }

                        } else {
                            //cacher la barre de progression
                            progressBar.setVisibility(View.GONE);
                            //cacher le champ de payement
                            paymentInput.setVisibility(View.GONE);
                            // On failure the hidden field holds "0" and is disabled, and its save
                            // icon is hidden, so its value cannot be submitted from the screen.
                            paymentInput.setText("0");
                            paymentInput.setEnabled(false);
                            rootView.findViewById(R.id.iv_payement).setVisibility(View.GONE);

                            //afficher le message d'erreur, through the field's context since the
                            // screen may already be replaced, as after a rotation
                            Toast.makeText(paymentInput.getContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Works like saveName for the "payement" field. Input that is empty after trimming only shows
     * a toast. Otherwise one field is updated, and the preferences get the session's name with the
     * new payment number.
     */
    private void savePayment() {
        //recuperer la saisie
        String s_payement = paymentInput.getText().toString().trim();
        //verifier la saisie
        if (TextUtils.isEmpty(s_payement)) {
            Toast.makeText(getContext(), "Veuillez renseigner votre numéro de paiement...", Toast.LENGTH_SHORT).show();
        } else {
            loadingDialog = AppHelpers.dialogs.createProgressDialog(getContext(), "Enrégistrement en cours...");
            loadingDialog.show();

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("payement", s_payement);

            Task<Void> task = firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(auth.getCurrentUser().getUid()).update(hashMap);
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Session.user.getNom() is the name from the last AppUtils.loadPersonnel call,
                    // so a name typed but not saved is not written here.
                    saveUserInfo(Session.user.getNom(), s_payement);
                    AppUtils.loadPersonnel(getContext());

                    // cacher la fenetre de chargement
                    loadingDialog.dismiss();

                    //afficher un message comme quoi tout est ok
                    Toast.makeText(getContext(), "Enrégistrement terminée...", Toast.LENGTH_SHORT).show();
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    //cacher la fenetre de chargement
                    loadingDialog.dismiss();
                    Toast.makeText(getContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * getIdToken(true) forces a new token from the server, so claims changed since sign-in are
     * seen. The "commercial" and "code" claims are read by casting, and a claim of another type
     * throws ClassCastException, which the catch below handles.
     */
    private void refreshCommercialCode() {
        currentUser.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult getTokenResult) {
                try {
                    Boolean is_commercial = (Boolean) getTokenResult.getClaims().get("commercial");
                    String code = (String) getTokenResult.getClaims().get("code");

                    //si c'est le cas
                    if (is_commercial != null && is_commercial) {
                        //sauvegarde le code commercial
                        saveCommercialCode(code);
                        //aficher le message
                        Toast.makeText(getContext(), "Votre code commercial est le " + code, Toast.LENGTH_LONG).show();

                        //cacher la fenetre de chargement
                        loadingDialog.dismiss();

                    } else {
                        //cacher la fenetre de chargement
                        loadingDialog.dismiss();
                        //afficher le message
                        Toast.makeText(getContext(), "Actualisation...", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    //cacher la fenetre de chargement
                    loadingDialog.dismiss();
                    //afficher l'erreur
                    Toast.makeText(getContext(), "Erreur..." + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Reached when the token refresh itself fails, for example with no network; the
                // success listener does not run then.
                loadingDialog.dismiss();
                Toast.makeText(getContext(), "Erreur..." + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both "nom" and "payement" are written every time, so callers pass the unchanged value from
     * Session.user. A null argument removes that key instead of storing it.
     */
    private void saveUserInfo(String name, String payment){
        //sauvegarde l'utilisateur
        SharedPreferences preferences = getActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("nom", name);
        editor.putString("payement", payment);
        editor.apply();
    }
}
