/*
 * Runs the account screen of the signed-in user. It fills name, code and origin from the in-memory
 * Session.user and reads the payment number from the local Firestore cache. It also wires taps
 * that open other screens or save a field. Every save edits one field of the user's document at
 * collection Session.user.getPays(), document "Distributeur", sub-collection "List", document uid.
 * On success the value is copied into the "online_user" preferences and Session.user is rebuilt
 * with AppUtils.loadPersonnel. One shared loading dialog covers whichever network call is running.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.helpers.AppHelpers;

import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;

import java.util.HashMap;

public class MainCompte extends Fragment {

    /**
     * Inputs the user edits before tapping the matching icon; their trimmed text is what
     * editUserName and editPayemntNumber send.
     */
    private EditText et_nom, et_payement;
    /**
     * Shown while getPayementData waits on the cache and hidden by every branch of its callback.
     */
    private ProgressBar progress_bar;
    private TextView tv_code, tv_origin;
    private ImageView iv_image;
    private View rootView;

    /**
     * Assigned in initialisation; user is captured once there, while every Firestore path asks
     * firebaseAuth for the current user again.
     */
    private FirebaseAuth firebaseAuth;
    private FirebaseFirestore firestore;
    private FirebaseUser user;

    /**
     * Country picked in the last tapped card of openPaysDialog; changePays reads it inside its
     * callbacks, so a later pick before the write ends is the value stored.
     */
    private String paysSelect;

    /**
     * Each network action builds a new dialog and overwrites this reference, so a callback
     * dismisses the most recent one, not necessarily the one its own action showed.
     */
    private AlertDialog loading;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment host adds the returned view itself.
        rootView = inflater.inflate(R.layout.main_setting, container, false);

        // initialiser les donnees de l'utilisateur
        AppUtils.loadPersonnel(getContext());

        // initialisation must run before setData and getPayementData, which use the views and the
        // firestore instance it assigns; Session.user must already be loaded for both.
        initialisation();
        setData();

        AppUtils.setFlagImage(iv_image);
        // Asynchronous: the payment field is filled later, after the rest of the screen is
        // returned.
        getPayementData();

        setOnClick();


        return rootView;
    }

    /**
     * Binds every tap target of the inflated layout; two navigate to other screens, one opens the
     * policy page, and the icons beside the fields run the save and picker methods.
     */
    private void setOnClick(){

        rootView.findViewById(R.id.llay_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppHelpers.common.startActivity(getContext(),PaysScreenChange.class);
            }
        });

        rootView.findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // aller dans la page MainProduitSearch
                AppHelpers.common.startActivity(getContext(),MainProduitSearch.class);
            }
        });

        rootView.findViewById(R.id.llay_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Voir les politiques d'utilisation
                Uri uri = Uri.parse("https://www.boutique.example/privacy.html");
                // ACTION_VIEW with a web URI lets the system choose an app able to open the page.
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent1);
            }
        });

        rootView.findViewById(R.id.cv_commercial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // aller voir la liste des membres de l'equipe de l'utilisateur
                AppHelpers.common.startActivity(getContext(),MainCommercial.class);
            }
        });

        rootView.findViewById(R.id.iv_nom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // modifier le nom d'utilisateur
                editUserName();
            }
        });

        rootView.findViewById(R.id.iv_payement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // modifier le numero de paiement
                editPayemntNumber();
            }
        });

        rootView.findViewById(R.id.iv_origin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // aller changer le pays
                openPaysDialog();
            }
        });

        rootView.findViewById(R.id.iv_xcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // recuoerer les informations du compte commercial sur le serveur
                loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Chargement en cours...");
                loading.show();
                // getCommercialProfilOnline() dismisses this dialog whether the token fetch
                // succeeds or fails.
                getCommercialProfilOnline();
            }
        });
    }

    /**
     * Passing true forces a fresh ID token from the server, so custom claims changed since sign-in
     * are seen. The "commercial" claim is read as a Boolean and "code" as a String. Example:
     * claims with commercial true store the code and show it; a missing or false claim only shows
     * "Actualisation...". A claim of another type throws ClassCastException, which the catch turns
     * into an error toast.
     */
    private void getCommercialProfilOnline(){

        user.getIdToken(true).addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
            @Override
            public void onSuccess(GetTokenResult tokenResult) {

                try{

                    // get returns null for an absent claim, which the null check below sends to
                    // the else branch.
                    Boolean isAdmin = (Boolean) tokenResult.getClaims().get("commercial");
                    String commercialCode = (String) tokenResult.getClaims().get("code");

                    if(isAdmin != null && isAdmin){

                        // enregistrer les informations dans le localstorage
                        saveCommercialProfil(commercialCode);
                        Toast.makeText(getContext(),"Votre code commercial est le "+commercialCode, Toast.LENGTH_LONG).show();
                        loading.dismiss();
                    }
                    else{

                        loading.dismiss();
                        Toast.makeText(getContext(),"Actualisation...", Toast.LENGTH_LONG).show();

                    }
                }
                catch (Exception exception){

                    loading.dismiss();
                    Toast.makeText(getContext(),"Erreur..."+exception.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                loading.dismiss();
                Toast.makeText(getContext(),"Erreur..."+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Marks the account as commercial and stores the code under "Xcode"; apply writes in the
     * background, so the call returns at once. getActivity() requires the fragment to still be
     * attached.
     */
    private void saveCommercialProfil(String code){


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("commercial",true);
        editor.putString("Xcode",code);
        editor.apply();
    }

    /**
     * Each of the three cards closes the picker, sets paysSelect to a fixed name and asks for
     * confirmation. Only "Oui" shows the loading dialog and calls changePays; "Non" has a null
     * listener, so it just closes the question.
     */
    private void openPaysDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_pays_select,null);

        CardView cv_togo = (CardView) view.findViewById(R.id.cv_togo);
        CardView cv_benin = (CardView) view.findViewById(R.id.cv_benin);
        CardView cv_ivoire = (CardView) view.findViewById(R.id.cv_ivoire);

        builder.setView(view);

        // Built before the card listeners are attached so each listener can dismiss it.
        AlertDialog dialogPays = builder.create();

        cv_togo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                dialogPays.dismiss();
                paysSelect = "Togo";
                AlertDialog.Builder verification = new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Etes vous sur que votre pays d'origine est le "+paysSelect+" ?")
                        .setNegativeButton("Non",null).setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Enrégistrement en cours...");
                                loading.show();
                                changePays();
                            }
                        });
                verification.show();
            }
        });

        cv_benin.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                dialogPays.dismiss();
                paysSelect = "Benin";
                AlertDialog.Builder verification = new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Etes vous sur que votre pays d'origine est le "+paysSelect+" ?")
                        .setNegativeButton("Non",null).setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Enrégistrement en cours...");
                                loading.show();
                                changePays();
                            }
                        });
                verification.show();

            }
        });

        cv_ivoire.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){

                dialogPays.dismiss();
                paysSelect = "CoteDivoire";
                AlertDialog.Builder verification = new AlertDialog.Builder(getContext())
                        .setTitle("Confirmation")
                        .setMessage("Etes vous sur que votre pays d'origine est le "+paysSelect+" ?")
                        .setNegativeButton("Non",null).setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Enrégistrement en cours...");
                                loading.show();
                                changePays();
                            }
                        });
                verification.show();

            }
        });

        // The picker stays open on an outside tap, and its window background is transparent so
        // only the inflated layout is visible.
        dialogPays.setCanceledOnTouchOutside(false);
        dialogPays.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogPays.show();

    }

    /**
     * First reads the user's document, then writes the new origin only if that document already
     * has a non-null "origin" field. Otherwise it reports that the user is already in the home
     * country. On a successful write it mirrors the value into preferences, reloads Session.user
     * and updates tv_origin. The document path still uses getPays(), so changing the origin never
     * moves the document to another collection.
     */
    private void changePays(){

        firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(firebaseAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                if(task.isSuccessful()){

                    // getString gives null both for an absent field and for a document that does
                    // not exist, so both cases take the else branch.
                    if(task.getResult().getString("origin") != null){

                        // on peut changer de pays
                        // changer le pays
                        HashMap<String, Object> hashMap = new HashMap<>();
                        // update changes only this key and leaves the document's other fields
                        // untouched.
                        hashMap.put("origin",paysSelect);

                        firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(firebaseAuth.getCurrentUser().getUid()).update(hashMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                                // The screen may have been left before the write ended, so the
                                // context is the one of the view that shows the origin.
                                Context context = tv_origin.getContext();
                                if(task.isSuccessful()){


                                    // Enregistrer cette valeur en local
                                    SharedPreferences sharedPreferences = context.getSharedPreferences("online_user",Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("origin",paysSelect);
                                    editor.apply();

                                    // Reloads the in-memory user from preferences so
                                    // Session.user sees the new origin.
                                    AppUtils.loadPersonnel(context);

                                    loading.dismiss();
                                    // The label is updated only after both the server write and
                                    // the local copy succeed.
                                    tv_origin.setText(paysSelect);

                                }
                                else{

                                    loading.dismiss();
                                    Toast.makeText(context,"Erreur: "+task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                    else{

                        // Vous etes déja dans votre pays d'origine
                        loading.dismiss();
                        Toast.makeText(getContext(),"Vous etes déja dans votre pays d'origine",Toast.LENGTH_SHORT).show();
                    }
                }
                else{

                    loading.dismiss();
                    // Reached when the read itself fails, before any write is tried.
                    Toast.makeText(getContext(),"Erreur: "+task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The trimmed text is sent, so "  90 " is stored as "90", and input made only of spaces counts
     * as empty and stops with a toast. No write happens without a value, and the loading dialog is
     * shown only once a write starts.
     */
    private void editPayemntNumber(){

        String newPayement = et_payement.getText().toString().trim();

        if(TextUtils.isEmpty(newPayement)){

            Toast.makeText(getContext(),"Veuillez renseigner votre numéro de paiement...",Toast.LENGTH_SHORT).show();
        }
        else{

            loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Enrégistrement en cours...");
            loading.show();

            HashMap<String,Object> hashMap = new HashMap<>();
            // Only the "payement" key is updated on the server; other fields of the document stay
            // as they are.
            hashMap.put("payement",newPayement);

            firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(firebaseAuth.getCurrentUser().getUid()).update(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                    // The current name is written back with the new number because
                    // saveOnlineData always overwrites both keys; Session.user then gets the new
                    // number.
                    saveOnlineData(Session.user.getNom(),newPayement);
                    // Rebuilds Session.user, so later saves read the number just stored.
                    AppUtils.loadPersonnel(getContext());
                    loading.dismiss();
                    Toast.makeText(getContext(),"Enrégistrement terminée...",Toast.LENGTH_SHORT).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    loading.dismiss();
                    Toast.makeText(getContext(),"Erreur: "+e.getMessage(),Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Same flow as editPayemntNumber for the "nom" field: a trimmed, non-empty value is written to
     * Firestore, then copied locally with the current payment number and Session.user is reloaded.
     */
    private void editUserName(){

        String newName = et_nom.getText().toString().trim();

        if(TextUtils.isEmpty(newName)){

            Toast.makeText(getContext(),"Veuillez renseigner votre nom d'utilisateur...",Toast.LENGTH_SHORT).show();
        }
        else{

            loading = AppHelpers.dialogs.createProgressDialog(getContext(),"Enrégistrement en cours...");
            loading.show();

            HashMap<String,Object> hashMap = new HashMap<>();
            // Only "nom" is sent; the payment number on the server is not touched by this save.
            hashMap.put("nom",newName);

            firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(firebaseAuth.getCurrentUser().getUid()).update(hashMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {

                    // The current payment number is kept from the in-memory user so the local copy
                    // is not overwritten with a stale value; Session.user then gets the new name.
                    saveOnlineData(newName,Session.user.getPayement());
                    AppUtils.loadPersonnel(getContext());

                    loading.dismiss();
                    Toast.makeText(getContext(),"Enrégistrement terminée...",Toast.LENGTH_SHORT).show();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    loading.dismiss();
                    Toast.makeText(getContext(),"Erreur: "+e.getMessage(),Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

    /**
     * Fills the fields from Session.user only, with no network call. The origin label falls back
     * to getPays() when no origin is set. For example, a user with pays "Benin" and no origin
     * shows "Benin".
     */
    private void setData(){

        et_nom.setText(Session.user.getNom());
        tv_code.setText(Session.user.getCode());

        // ajouter le pays
        if(Session.user.getOrigin() != null){

            // il a une origin specicif
            tv_origin.setText(Session.user.getOrigin());
        }
        else{

            // il n'a pas une origine specific
            tv_origin.setText(Session.user.getPays());

        }
    }

    /**
     * Source.CACHE reads only the local Firestore cache and never the network, so a document that
     * is not cached fails the task instead of waiting for the server. Each successful branch hides
     * the progress bar and shows the field. It is filled only when the cached document has a
     * non-null "payement" value and is otherwise left empty but editable.
     */
    private void getPayementData(){

        firestore.collection(Session.user.getPays()).document("Distributeur").collection("List").document(firebaseAuth.getCurrentUser().getUid()).get(Source.CACHE).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                if(task.isSuccessful()){

                    // A document missing from the server gives a successful task with exists()
                    // false; the field then stays empty.
                    if(task.getResult().exists()){

                        String payement = task.getResult().getString("payement");

                        if(payement != null){

                            progress_bar.setVisibility(View.GONE);
                            et_payement.setVisibility(View.VISIBLE);

                            et_payement.setText(payement);
                        }
                        else{
                            progress_bar.setVisibility(View.GONE);
                            et_payement.setVisibility(View.VISIBLE);
                        }
                    }
                    else{

                        progress_bar.setVisibility(View.GONE);
                        et_payement.setVisibility(View.VISIBLE);
                    }
                }
                else{

                    // On cache failure the field is hidden and disabled with "0", and its save
                    // icon hidden, so the payment number cannot be edited from this screen.
                    progress_bar.setVisibility(View.GONE);
                    et_payement.setVisibility(View.GONE);
                    et_payement.setText("0");
                    et_payement.setEnabled(false);
                    rootView.findViewById(R.id.iv_payement).setVisibility(View.GONE);

                    Toast.makeText(getContext(),"Erreur: "+task.getException().getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Looks up the views in rootView, which onCreateView must inflate first. It also takes the
     * Firestore and Auth singletons and the user signed in at this moment.
     */
    private void initialisation(){

        et_nom = (EditText)rootView.findViewById(R.id.et_nom);
        et_payement = (EditText)rootView.findViewById(R.id.et_payement);
        progress_bar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
        tv_code = (TextView)rootView.findViewById(R.id.tv_code);
        tv_origin = (TextView)rootView.findViewById(R.id.tv_origin);
        iv_image = (ImageView)rootView.findViewById(R.id.iv_image);

        firestore = FirebaseFirestore.getInstance();
        firebaseAuth = FirebaseAuth.getInstance();
        user = firebaseAuth.getCurrentUser();

    }

    /**
     * Writes both keys in one apply, so callers must pass the unchanged value for the field they
     * are not editing. Like saveCommercialProfil it needs getActivity(), so the fragment must be
     * attached.
     */
    private void saveOnlineData(String nom,String payement){


        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nom",nom);
        editor.putString("payement",payement);
        editor.apply();
    }
}
