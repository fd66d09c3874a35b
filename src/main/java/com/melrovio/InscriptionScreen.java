package com.melrovio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.b_2;
import androidx.cardview.widget.CardView;

import app.helpers.AppHelpers;
import c.e.a.a.h.c_2;
import c.e.a.a.h.e_2;
import c.e.a.a.h.h_2;
import c.e.d.f_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.c0;
import com.google.firebase.auth.d0;
import com.google.firebase.auth.d_2;
import com.google.firebase.auth.h0;
import com.google.firebase.auth.j;
import com.google.firebase.auth.w;
import com.google.firebase.firestore.g0;
import com.google.firebase.firestore.i;
import com.google.firebase.firestore.k0;
import com.google.firebase.firestore.n;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registration screen with two paths: phone number verified by SMS code, or Google account. Both
 * paths first require an inscription ID that exists under the chosen country's Code/List
 * collection.
 */
public class InscriptionScreen extends AppCompatActivity {

    private String userName;
    private String phone;
    private TextView connectionText;
    private CardView resendCard, validateCard ;
    private TextView resendText;
    private LinearLayout inscriptionLayout, verificationLayout;
    private b_2 progressDialog;
    private FirebaseAuth firebaseAuth;
    private String verificationId;
    private n firestore;
    private EditText nameField, phoneField, paymentField;
    private EditText verificationCodeField;
    private d0.a_2 resendToken;
    private ResendCodeTimer resendTimer;
    private String paymentNumber;
    private String country;
    private TextView indexText;
    private String countryPrefix;
    private EditText inscriptionIdField;
    private String inscriptionId;
    private String codeOwnerName;
    private String codeValue;
    private GoogleSignInOptions googleSignInOptions;
    private com.google.android.gms.auth.api.signin.b_2 googleSignInClient;

    private void showGoogleDialog(){
        b_2.a_2 builder = new b_2.a_2(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_inscription_google, null);
        EditText idField = view.findViewById(R.id.et_code);
        EditText paymentField = view.findViewById(R.id.et_payement);
        builder.l(view);
        final b_2 dialog = builder.a();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inscriptionID = idField.getText().toString().trim();
                paymentNumber = paymentField.getText().toString().trim();
                if(TextUtils.isEmpty(inscriptionID)){
                    Toast.makeText(InscriptionScreen.this, "Veuillez renseigner l'inscription ID", Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(paymentNumber)){
                    Toast.makeText(InscriptionScreen.this, "Veuillez renseigner votre numéro de payement...", Toast.LENGTH_SHORT).show();
                }
                else{
                    //verify the inscrption ID
                    progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Verification de l'ID en cours");
                    progressDialog.show();
                    verifyInscriptionId(dialog, inscriptionID);
                }
            }
        });

        // The dialog only closes through its close button or a valid ID, not by tapping outside
        // it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //google sign in method
    private void launchGoogleSignIn(){
        Intent intent =  googleSignInClient.o();
        // 4521 is the request code matched in onActivityResult. Both places must keep the same
        // value.
        startActivityForResult(intent, 4521);
    }

    private void signInWithCredential(c0 credential) {
        firebaseAuth.f(credential).b(new c_2<d_2>() {
            @Override
            public void a(@NonNull h_2<d_2> task) {
                // Failure here is reported as a wrong code, although any sign-in error arrives at
                // this branch.
                if (task.p()) {
                    //save user data to database
                    saveUserToFirestore(
                            FirebaseAuth.getInstance().e().l()
                    );
                    //save online user to local data base
                    saveLocalUser();

                    //save the user token
                    saveFcmToken(phone);
                } else {
                    progressDialog.dismiss();
                    //if code is incorrect or empty
                    Toast.makeText(InscriptionScreen.this, "Le code de vérification est incorecte....\n" + task.l().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void validateRegistration() {
        // Spaces are removed so the stored document key and the number sent by SMS match however
        // the user typed it.
        phone = phoneField.getText().toString().trim().replace(" ", ""); //remove all the empty spaces
        userName = nameField.getText().toString().trim();
        paymentNumber = paymentField.getText().toString().trim();
        inscriptionId = inscriptionIdField.getText().toString().trim();

        // Fields are checked in this order and only the first empty one is reported.
        if(TextUtils.isEmpty(inscriptionId)){
            Toast.makeText(this, "Veuillez renseigner l'ID d'inscription...", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(userName)){
            Toast.makeText(this, "Veuillez renseigner votre nom d'utilisateur...", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(phone)){
            Toast.makeText(this, "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_SHORT).show();
        }
        else if(TextUtils.isEmpty(paymentNumber)){
            Toast.makeText(this, "Veuillez renseigner votre numéro de payement...", Toast.LENGTH_SHORT).show();
        }
        else{
            progressDialog = AppHelpers.dialogs.createProgressDialog(this, "Chargement en cours ...");
            progressDialog.show();
            checkPhoneNumber();
        }
    }

    private void saveTokenToDatabase(String token, String uid) {
        //Map the token and save it on the database
        Map tokenMap = new HashMap();
        tokenMap.put("token", token);
        //add the token to the database
        firestore.b(country).J("Token")
                .c("Users").J(uid).p(tokenMap);
    }

    /**
     * Reads from the server only, not the cache, so an ID deleted on the server is not accepted
     * from stale local data.
     */
    private void checkInscriptionId() {
        firestore.b(country).J("Code").c("List")
                .J(inscriptionId).g(g0.SERVER).b(new c_2<i>() {
            @Override
            public void a(@NonNull h_2<i> task) {
                if(task.q()){
                    //check if the inscription exists
                    i snap = task.m();
                    if(snap.b()){
                        codeOwnerName = snap.o("nom");
                        codeValue = snap.o("phone");
                        progressDialog.dismiss();
                        // The progress dialog is replaced rather than updated. The old one is
                        // dismissed first so it does not stay on screen behind the new one.
                        progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Envoi du code de vérification...");
                        progressDialog.show();
                        //send code to the user phone
                        sendVerificationCode(phone);
                    }
                    else{
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this, "Inscription ID incorrect...", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Vérifier votre connection internet...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * This is the first step after validation: phone uniqueness, then the inscription ID, then the
     * SMS. Each failure dismisses the progress dialog that validateRegistration showed.
     */
    private void checkPhoneNumber() {
        firestore.b(country).J("UserPhone")
                .c("List").J(phone).f().b(new c_2<i>() {
            @Override
            public void a(@NonNull h_2<i> task) {
                //the task was successful
                if (task.q()) {
                    // check if phone number exists in the database
                    i snap = task.m();
                    if (snap.b()) {
                        progressDialog.dismiss();
                        //The given number exists show toast
                        Toast.makeText(InscriptionScreen.this, "Ce numéro de téléphone existe déja...",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //checking phone number was successful, now checking the inscription id
                        checkInscriptionId();
                    }
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Vérifier votre connection internet...\n"
                            + task.l().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void verifyCode(String code) {
        c0 credential = d0.a(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * This is the Google path's version of checkInscriptionId. The dialog stays open when the ID
     * is wrong, so the user can correct it.
     */
    private void verifyInscriptionId(final b_2 dialog, String ID) {
        firestore.b(country).J("Code").c("List")
                .J(ID).g(g0.SERVER).b(new c_2<i>() {
            @Override
            public void a(@NonNull h_2<i> task) {
                if(task.q()){
                    i snap = task.m();
                    if(snap.b()){
                        // The owner name and value of the code are kept for the user record, which
                        // is written after sign-in.
                        dialog.dismiss();
                        codeOwnerName = snap.o("nom");
                        codeValue = snap.o("phone");
                        progressDialog.dismiss();
                        progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Chargement en cours...");
                        progressDialog.show();
                        //start sign in
                        launchGoogleSignIn();
                    }
                    else{
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this, "Votre inscription ID est incorrecte....", Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Erreur: " + task.l().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A Distributeur entry for this uid means the Google account has already registered, so
     * nothing is written.
     */
    private void checkGoogleAccount(){
        firestore.b(country).J("Distributeur").c("List")
                .J(firebaseAuth.e().l()).f().b(new c_2<i>() {
            @Override
            public void a(@NonNull h_2<i> task) {
                // When the read fails, nothing happens and the progress dialog stays shown.
                if(task.q()){
                    if(task.m().b()){
                        //let the user know that this gmail is already registered
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this,"Votre compte gmail "+
                                firebaseAuth.e().f() + " existe déja....", Toast.LENGTH_LONG).show();
                    }
                    else{
                        saveGoogleUserToFirestore();
                        //save the user token
                        saveFcmToken(phone);
                    }
                }
            }
        });
    }
    private void signInWithGoogleToken(String token){

        // Builds a Firebase credential from the Google ID token. The access token argument is
        // null.
        com.google.firebase.auth.c_2 firebaseCredential = w.a(token, null);
        firebaseAuth.f(firebaseCredential).b(new c_2<d_2>() {
            @Override
            public void a(@NonNull h_2<d_2> task) {
                if(task.q()){
                    checkGoogleAccount();
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Erreur: "+task.l().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //task to save the token
    private void saveFcmToken(final String phone) {
        FirebaseInstanceId.a().b().b(new c_2<com.google.firebase.iid.a_2>() {
            @Override
            public void a(@NonNull h_2<com.google.firebase.iid.a_2> task) {
                if (task.q()) {
                    com.google.firebase.iid.a_2 result = task.m();
                    String token = result.a();

                    //save the token to the database
                    saveTokenToDatabase(token, paymentNumber);
                }
            }
        });
    }

    private void readCountry() {
        Bundle bundle = getIntent().getExtras();
        // Throws if the activity was started without extras. The "pays" value selects both the
        // Firestore root collection and the dial prefix.
        country = bundle.getString("pays");
    }

    private void setCountryPrefix() {

        // Throws if "pays" is missing. Any country other than these three leaves countryPrefix
        // null, so the SMS goes to "null" + phone.
        switch (country) {
            case "Benin":
                indexText.setText("+229");
                countryPrefix = "+229";
                indexText.setVisibility(View.VISIBLE);
                break;
            case "CoteDivoire":
                indexText.setText("+225");
                countryPrefix = "+225";
                indexText.setVisibility(View.VISIBLE);
                break;
            case "Togo":
                indexText.setText("+228");
                countryPrefix = "+228";
                indexText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void bindViews(){
        indexText = findViewById(R.id.tv_index);
        nameField = findViewById(R.id.et_nom);
        phoneField = findViewById(R.id.et_phone);
        paymentField = findViewById(R.id.et_payement);
        connectionText = findViewById(R.id.tv_connection);
        resendText = findViewById(R.id.tv_renvoyer);
        resendCard = findViewById(R.id.cv_renvoyer);
        inscriptionLayout = findViewById(R.id.linearLayoutInscription);
        verificationLayout = findViewById(R.id.linearLayoutCode);
        validateCard = findViewById(R.id.cv_valider);
        verificationCodeField = findViewById(R.id.et_codeVerification);
        inscriptionIdField = findViewById(R.id.et_code);

        firebaseAuth = FirebaseAuth.getInstance();
        firestore = n.g();

        //set the google options
        GoogleSignInOptions.a_2 builder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
        // The web client ID is requested so that the returned account carries an ID token, which
        // signInWithGoogleToken needs.
        builder.d(getString(R.string.default_web_client_id));
        builder.b();

        googleSignInOptions = builder.a();
        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(this, googleSignInOptions);
    }

    private d0.b_2 verificationCallbacks = new d0.b_2() {

        @Override
        public void b(@NonNull String s, @NonNull d0.a_2 token) {
            super.b(s, token);

            //save the varible
            verificationId = s;
            // The resend token is kept so that resendCode can ask for a new SMS without starting a
            // fresh verification.
            resendToken = token; //to restart the progress again

            //show the verification layout
            inscriptionLayout.setVisibility(View.GONE);
            verificationLayout.setVisibility(View.VISIBLE);

            progressDialog.dismiss(); //remove the dialog from the screen

            //setup the timer
            resendTimer = new ResendCodeTimer(60000, 1000, resendText, resendCard);
            resendTimer.start();

            //restart the process when the resend code button is clicked
            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //disabled to button so that the user can click it only after 60sec
                    resendCard.setEnabled(false);
                    //start the dialog
                    progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Renvoi du code en cours...");
                    progressDialog.show();
                    resendCode(phone, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = verificationCodeField.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(InscriptionScreen.this, "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Vérification en cours...");
                        progressDialog.show();
                        verifyCode(code);
                    }
                }
            });
        }


        @Override
        public void c(@NonNull c0 credential) {

            //Automatic code verification
            //Show dialog
            progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Vérification automatique...");
            progressDialog.show();

            // With instant verification the credential can carry no SMS code. In that case it is
            // used to sign in directly instead of going through verifyCode.
            String code = credential.i();
            if (code != null) {
                //if code not null
                verifyCode(code);
            } else {
                h_2<d_2> task = firebaseAuth.f(credential);
                task.f(new e_2<d_2>() {
                    @Override
                    public void d(@NonNull d_2 result) {
                        //save user data to firebase
                        saveUserToFirestore(
                                firebaseAuth.e().l()
                        );

                        //save online user to local data base
                        saveLocalUser();

                        //save the token
                        saveFcmToken(phone);

                    }
                });
                task.d(new c.e.a.a.h.d_2() {
                    @Override
                    public void c(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void d(@NonNull f_2 e) {

            progressDialog.dismiss();
            // Invalid number and too-many-requests errors get their own messages. Any other
            // failure shows the raw exception.
            if (e instanceof j) {
                Toast.makeText(InscriptionScreen.this, "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof c.e.d.j) {
                Toast.makeText(InscriptionScreen.this, "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    private void resendCode(String phone, d0.a_2 resendToken) {

        //restarting the process
        d0.b().d(
                countryPrefix + phone,     // Phone number to verify
                60L,         // Timeout duration
                TimeUnit.SECONDS,     // Unit of timeout
                InscriptionScreen.this,         // Activity (for callback binding)
                verificationCallbacks,        // OnVerificationStateChangedCallbacks
                resendToken //sending back the token
        );   // Force Resending Token from callbacks
    }

    private void saveLocalUser() {
        //Save user locally
        // once we get the number we store it locally
        SharedPreferences pref = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("nom", userName);
        editor.putString("phone", phone);
        editor.putString("pays", country);
        editor.putString("nomCode", codeOwnerName);
        editor.putString("code", codeValue);
        editor.putString("payement", paymentNumber);
        editor.putString("autoLogin", "Users");  //save a value for authomatic loin
        editor.apply();
    }

    private void saveGoogleLocalUser(){
        //Save user locally
        // once we get the number we store it locally
        SharedPreferences pref = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("nom", firebaseAuth.e().e());
        // On the Google path the payment number is also stored as the phone, the same way
        // saveGoogleUserToFirestore writes it.
        editor.putString("phone", paymentNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", codeOwnerName);
        editor.putString("code", codeValue);
        editor.putString("payement", paymentNumber);
        editor.putString("autoLogin", "Users");  //save a value for authomatic loin
        editor.apply();
    }

    private void saveUserToFirestore(String uidFromAuth) {
        // now let's create a batch to store the data in database
        k0 batch = firestore.a();

        // Add the phone to the phone db
        Map phoneDb = new HashMap(); //will be saved to PhoneNumber Collection
        phoneDb.put("phone", phone);
        phoneDb.put("uid", firebaseAuth.e().l());
        // The phone document is keyed by the phone number, so checkPhoneNumber later finds it and
        // refuses a second registration with the same number.
        batch.b(firestore.b(country).J("UserPhone")
                .c("List").J(phone)
                , phoneDb);

        //add the user information to the database
        Map userMap = new HashMap();
        userMap.put("uid", uidFromAuth);
        userMap.put("nom", userName);
        // The phone is stored without the country prefix, while the SMS code was sent to
        // countryPrefix + phone.
        userMap.put("phone", phone);
        userMap.put("nomCode", codeOwnerName);
        userMap.put("code", codeValue);
        userMap.put("payement", paymentNumber);
        userMap.put("pays", country);
        userMap.put("role", "Users");
        userMap.put("cx", 0);
        batch.b(firestore.b(country).J("Distributeur").c("List")
                .J(firebaseAuth.e().l()), userMap);

        // The two writes in this batch are committed together, so the phone entry and the user
        // entry either both exist or neither does.
        h_2<Void> task = batch.a();

        task.f(new e_2<Void>() {
            @Override
                    public void d(@NonNull Void result) {
                // The country and login screens are finished before MainMenu opens, so back
                // navigation does not return to them.
                if(PaysScreen.instance!=null)
                    PaysScreen.instance.finish();  //remove the PaysScreen from the top of the stack
                if(LoginScreen.instance!=null)
                    LoginScreen.instance.finish();
                Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                startActivity(intent);
                finish();
                        }
        });
        task.d(new c.e.a.a.h.d_2() {
            @Override
            public void c(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(InscriptionScreen.this, "Une erreur s'est produite...\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void saveGoogleUserToFirestore(){
        Map userMap = new HashMap();
        userMap.put("uid", firebaseAuth.e().l());
        userMap.put("nom", firebaseAuth.e().e());
        userMap.put("phone", paymentNumber);
        userMap.put("nomCode", codeOwnerName);
        userMap.put("code", codeValue);
        userMap.put("payement", paymentNumber);
        userMap.put("pays", country);
        // The cast assumes the signed in user has at least two provider entries. With fewer,
        // get(1) throws.
        userMap.put("provider", ((h0) firebaseAuth.e().k().get(1)).b());
        userMap.put("role", "Users");
        userMap.put("cx", 0);
        firestore.b(country).J("Distributeur").c("List")
                .J(firebaseAuth.e().l()).p(userMap)
                .b(new c_2<Void>() {
                    @Override
                    public void a(@NonNull h_2<Void> task) {
                        if(task.q()){
                            saveGoogleLocalUser();
                            if(PaysScreen.instance!=null)
                                PaysScreen.instance.finish();  //remove the PaysScreen from the top of the stack
                            if(LoginScreen.instance!=null)
                                LoginScreen.instance.finish();
                            //start the main menu intent
                            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                            startActivity(intent);
                            finish();
                        }
                        else{
                            progressDialog.dismiss();
                            Toast.makeText(InscriptionScreen.this, "Erreur: "+task.l().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void sendVerificationCode(String phone) {

        d0.b().c(countryPrefix + phone,
                60L,
                TimeUnit.SECONDS,
                InscriptionScreen.this,
                verificationCallbacks);
    }
    private void setListeners(){

        //go back
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                b_2.a_2 builder = new b_2.a_2(InscriptionScreen.this);
                builder.g("Le numéro de paiement c'est le numéro sur lequel vous recevrai les commissions que vous avez gagnés.");
                builder.j("Ok", null);
                builder.m();

            }
        });

        //verify user inputs
        connectionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateRegistration();
            }
        });

        findViewById(R.id.cv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGoogleDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscription_screen);
        // Views and Firebase must be bound before setCountryPrefix uses indexText and the
        // listeners use the fields.
        bindViews();
        readCountry();
        setCountryPrefix();
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in result is handled here. A cancelled sign-in surfaces as the
        // caught exception, which dismisses the progress dialog.
        if(requestCode == 4521){
            //when a result from the google is reach
           h_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.c(data);
           try{
               GoogleSignInAccount account = task.n(com.google.android.gms.common.api.b_2.class);
               signInWithGoogleToken(account.l());
           } catch (com.google.android.gms.common.api.b_2 e){
               e.printStackTrace();
               progressDialog.dismiss();
               Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
           }
        }
    }
}
