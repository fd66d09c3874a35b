/*
 * Registers a new user for the country passed in by the launching screen, by phone or by Google
 * account. On the phone path, validateRegistration checks the form and checkPhoneNumber rejects a
 * number already in the country's UserPhone list. checkInscriptionId then looks up the inscription
 * ID and keeps its owner name and phone, and sendVerificationCode starts SMS verification, whose
 * callbacks show the code layout, sign in and batch-write the user. On the Google path, the dialog
 * verifies the ID, Google sign-in runs, its token becomes a Firebase credential, and the
 * Distributeur record is written if absent. Both paths store an FCM token and local preferences,
 * close the earlier screens and open MainMenu, while the fields carry state from step to step.
 */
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
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import app.helpers.AppHelpers;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Source;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class InscriptionScreen extends AppCompatActivity {

    private String userName;
    private String phone;
    private TextView connectionText;
    private CardView resendCard, validateCard ;
    private TextView resendText;
    private LinearLayout inscriptionLayout, verificationLayout;
    private AlertDialog progressDialog;
    private FirebaseAuth firebaseAuth;
    /**
     * Set in onCodeSent and read by verifyCode to pair the typed or auto-read SMS code with the
     * verification session it belongs to.
     */
    private String verificationId;
    private FirebaseFirestore firestore;
    private EditText nameField, phoneField, paymentField;
    private EditText verificationCodeField;
    /**
     * Kept from onCodeSent so the resend button can pass it back to verifyPhoneNumber and force a
     * new SMS for the same number.
     */
    private PhoneAuthProvider.ForceResendingToken resendToken;
    private ResendCodeTimer resendTimer;
    /**
     * Filled from the main form on the phone path or from the Google dialog; on the Google path it
     * is also written wherever a phone value is stored.
     */
    private String paymentNumber;
    private String country;
    private TextView indexText;
    /**
     * Assigned only by setCountryPrefix and prepended to the bare phone number before every
     * verifyPhoneNumber call.
     */
    private String countryPrefix;
    private EditText inscriptionIdField;
    private String inscriptionId;
    /**
     * This field and codeValue are copied from the "nom" and "phone" fields of the inscription ID
     * document, then written to both Firestore and the local preferences.
     */
    private String codeOwnerName;
    private String codeValue;
    private GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient googleSignInClient;

    /**
     * Builds the Google registration dialog from its own layout; the idField and paymentField
     * declared here belong to that layout, not to the main form, although the send handler still
     * writes into the shared paymentNumber field that the Google path later reads.
     */
    private void showGoogleDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_inscription_google, null);
        EditText idField = view.findViewById(R.id.et_code);
        EditText paymentField = view.findViewById(R.id.et_payement);
        builder.setView(view);
        final AlertDialog dialog = builder.create();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is checked before the payment number, so only the first missing value is
                // reported and nothing is sent until both are filled.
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
                    // The dialog is handed over so verifyInscriptionId can close it only once the
                    // ID is found, leaving it open for correction otherwise.
                    verifyInscriptionId(dialog, inscriptionID);
                }
            }
        });

        // Touching outside cannot close it; only the close icon or a verified ID dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    //google sign in method
    private void launchGoogleSignIn(){
        Intent intent =  googleSignInClient.getSignInIntent();
        // The request code 4521 is matched in onActivityResult, which routes the chosen account
        // back to signInWithGoogleToken.
        startActivityForResult(intent, 4521);
    }

    /**
     * Shared by manual code entry and auto-read SMS codes through verifyCode. On success it starts
     * two independent writes without waiting on either: the user batch, whose success navigates
     * away, and the token save keyed by the bare phone. On failure it dismisses the verification
     * dialog and shows the exception message.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    //save user data to database
                    // The local user is saved once the batch is written
                    saveUserToFirestore(
                            FirebaseAuth.getInstance().getCurrentUser().getUid()
                    );

                    //save the user token
                    saveFcmToken(phone);
                } else {
                    progressDialog.dismiss();
                    //if code is incorrect or empty
                    Toast.makeText(InscriptionScreen.this, "Le code de vérification est incorecte....\n" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Reads the four form fields, removing every space from the phone only, so "97 12 34 56"
     * becomes "97123456" and later "+22997123456" for Benin. Checks run in the order ID, name,
     * phone, payment and stop at the first empty one; only a complete form shows the loading
     * dialog and starts the lookups.
     */
    private void validateRegistration() {
        phone = phoneField.getText().toString().trim().replace(" ", ""); //remove all the empty spaces
        userName = nameField.getText().toString().trim();
        paymentNumber = paymentField.getText().toString().trim();
        inscriptionId = inscriptionIdField.getText().toString().trim();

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

    /**
     * Writes to country/Token/Users/<phone>, replacing that document with a single "token" field.
     * The returned task is not observed, so a failed write shows nothing to the user.
     */
    private void saveTokenToDatabase(String token, String phone) {
        //Map the token and save it on the database
        Map tokenMap = new HashMap();
        tokenMap.put("token", token);
        //add the token to the database
        firestore.collection(country).document("Token")
                .collection("Users").document(phone).set(tokenMap);
    }

    /**
     * Reads the inscription ID document from the server only, so when offline the task fails and
     * the connection message appears instead of a cached copy being accepted. A found ID moves on
     * to sending the SMS; a missing one stops with a message.
     */
    private void checkInscriptionId() {
        firestore.collection(country).document("Code").collection("List")
                .document(inscriptionId).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    //check if the inscription exists
                    DocumentSnapshot snap = task.getResult();
                    if(snap.exists()){
                        codeOwnerName = snap.getString("nom");
                        codeValue = snap.getString("phone");
                        progressDialog.dismiss();
                        // The loading dialog is swapped for a sending one, which onCodeSent,
                        // onVerificationCompleted or onVerificationFailed later dismisses.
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
     * Looks up the bare phone number, without country prefix, in the same UserPhone list that
     * saveUserToFirestore fills, so a number registered before is refused. Uniqueness is checked
     * before the inscription ID, and only a free number leads to checkInscriptionId, which keeps
     * the dialog open.
     */
    private void checkPhoneNumber() {
        firestore.collection(country).document("UserPhone")
                .collection("List").document(phone).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                //the task was successful
                if (task.isSuccessful()) {
                    // check if phone number exists in the database
                    DocumentSnapshot snap = task.getResult();
                    if (snap.exists()) {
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
                            + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Combines the stored verificationId with the entered code into a credential; a wrong code is
     * reported by signInWithCredential's failure branch.
     */
    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * Performs the same server-only ID lookup as checkInscriptionId but for the Google path: a
     * found ID closes the dialog, records the owner fields and launches Google sign-in instead of
     * sending an SMS.
     */
    private void verifyInscriptionId(final AlertDialog dialog, String ID) {
        firestore.collection(country).document("Code").collection("List")
                .document(ID).get(Source.SERVER).addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    DocumentSnapshot snap = task.getResult();
                    if(snap.exists()){
                        dialog.dismiss();
                        codeOwnerName = snap.getString("nom");
                        codeValue = snap.getString("phone");
                        progressDialog.dismiss();
                        // This dialog stays up while the Google account picker is shown and is
                        // dismissed by the error branches of onActivityResult and the following
                        // sign-in steps.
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
                    Toast.makeText(InscriptionScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uses the signed-in Firebase uid as the document ID in the country's Distributeur list, so an
     * existing document means this Google account is already registered and registration stops
     * with its email shown.
     */
    private void checkGoogleAccount(){
        firestore.collection(country).document("Distributeur").collection("List")
                .document(firebaseAuth.getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if(task.isSuccessful()){
                    if(task.getResult().exists()){
                        //let the user know that this gmail is already registered
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this,"Votre compte gmail "+
                                firebaseAuth.getCurrentUser().getEmail() + " existe déja....", Toast.LENGTH_LONG).show();
                    }
                    else{
                        saveGoogleUserToFirestore();
                        //save the user token, under the payment number that the Google path keeps as the phone
                        saveFcmToken(paymentNumber);
                    }
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Exchanges the Google ID token for a Firebase credential, passing null as the access token,
     * and only continues to the account check when the Firebase sign-in succeeds.
     */
    private void signInWithGoogleToken(String token){

        AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(token, null);
        firebaseAuth.signInWithCredential(firebaseCredential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if(task.isSuccessful()){
                    checkGoogleAccount();
                }
                else{
                    progressDialog.dismiss();
                    Toast.makeText(InscriptionScreen.this, "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //task to save the token
    private void saveFcmToken(final String phone) {
        // Fetches the instance ID token asynchronously; the phone parameter is final so the inner
        // listener can use it, and an unsuccessful task is ignored without a message.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(@NonNull Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    InstanceIdResult result = task.getResult();
                    String token = result.getToken();

                    //save the token to the database, keyed by the phone as the session reads it
                    saveTokenToDatabase(token, phone);
                }
            }
        });
    }

    /**
     * Requires the launching intent to carry a "pays" extra; its value names the top-level
     * collection in every Firestore path used here.
     */
    private void readCountry() {
        Bundle bundle = getIntent().getExtras();
        country = bundle.getString("pays");
    }

    private void setCountryPrefix() {

        // Only "Benin", "CoteDivoire" and "Togo" assign a dial prefix and show it in indexText;
        // for any other value countryPrefix is not assigned and the label keeps its layout state.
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

    /**
     * Must run after setContentView so the views exist. It also creates the Firebase Auth and
     * Firestore instances and the Google sign-in client used by later steps.
     */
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
        firestore = FirebaseFirestore.getInstance();

        //set the google options
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting an ID token with the web client ID is what lets onActivityResult obtain the
        // token that GoogleAuthProvider turns into a Firebase credential.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();

        googleSignInOptions = builder.build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    }

    /**
     * One callback object is shared by sendVerificationCode and resendCode, so the first send and
     * every resend end in the same handlers.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verificationCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(@NonNull String sentVerificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(sentVerificationId, token);

            //save the varible
            verificationId = sentVerificationId;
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
                    // Uses the bare phone field; resendCode adds the country prefix again.
                    resendCode(phone, resendToken);
                }
            });

            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = verificationCodeField.getText().toString().trim();
                    // An empty code is refused locally so no credential is built from it.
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
        public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {

            //Automatic code verification
            // The sending dialog may still be shown when no code-sent callback came first.
            progressDialog.dismiss();
            //Show dialog
            progressDialog = AppHelpers.dialogs.createProgressDialog(InscriptionScreen.this, "Vérification automatique...");
            progressDialog.show();

            // When the credential carries an SMS code, it goes through verifyCode and the stored
            // verificationId. Without one, the credential itself is used to sign in directly, then
            // the same user save and token save follow as in signInWithCredential.
            String code = credential.getSmsCode();
            if (code != null) {
                //if code not null
                verifyCode(code);
            } else {
                Task<AuthResult> task = firebaseAuth.signInWithCredential(credential);
                task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(@NonNull AuthResult result) {
                        //save user data to firebase
                        saveUserToFirestore(
                                firebaseAuth.getCurrentUser().getUid()
                        );

                        //save the token
                        saveFcmToken(phone);

                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(InscriptionScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onVerificationFailed(@NonNull FirebaseException e) {

            progressDialog.dismiss();
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(InscriptionScreen.this, "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(InscriptionScreen.this, "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(InscriptionScreen.this, "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Same call as sendVerificationCode plus the saved resend token; its parameters shadow the
     * phone and resendToken fields, and callers pass those fields.
     */
    private void resendCode(String phone, PhoneAuthProvider.ForceResendingToken resendToken) {

        //restarting the process
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryPrefix + phone,     // Phone number to verify
                60L,         // Timeout duration
                TimeUnit.SECONDS,     // Unit of timeout
                InscriptionScreen.this,         // Activity (for callback binding)
                verificationCallbacks,        // OnVerificationStateChangedCallbacks
                resendToken //sending back the token
        );   // Force Resending Token from callbacks
    }

    /**
     * Stores the phone-path user in the "online_user" preferences under the same keys as the
     * Firestore record, plus "autoLogin" set to "Users". apply() writes in the background, and
     * this runs before the screen switch.
     */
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

    /**
     * Same keys as saveLocalUser, but the name comes from the Google display name and "phone"
     * holds the payment number, since this path has no verified phone.
     */
    private void saveGoogleLocalUser(){
        //Save user locally
        // once we get the number we store it locally
        SharedPreferences pref = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("nom", firebaseAuth.getCurrentUser().getDisplayName());
        editor.putString("phone", paymentNumber);
        editor.putString("pays", country);
        editor.putString("nomCode", codeOwnerName);
        editor.putString("code", codeValue);
        editor.putString("payement", paymentNumber);
        editor.putString("autoLogin", "Users");  //save a value for authomatic loin
        editor.apply();
    }

    /**
     * Both writes sit in one batch, so the phone index that checkPhoneNumber reads and the
     * Distributeur record are committed together or not at all. Callers pass the current user's
     * uid, so the "uid" in both maps and the document ID match. The "cx" field starts at 0 and
     * "role" at "Users".
     */
    private void saveUserToFirestore(String uidFromAuth) {
        // now let's create a batch to store the data in database
        WriteBatch batch = firestore.batch();

        // Add the phone to the phone db
        Map phoneDb = new HashMap(); //will be saved to PhoneNumber Collection
        phoneDb.put("phone", phone);
        phoneDb.put("uid", firebaseAuth.getCurrentUser().getUid());
        batch.set(firestore.collection(country).document("UserPhone")
                .collection("List").document(phone)
                , phoneDb);

        //add the user information to the database
        Map userMap = new HashMap();
        userMap.put("uid", uidFromAuth);
        userMap.put("nom", userName);
        userMap.put("phone", phone);
        userMap.put("nomCode", codeOwnerName);
        userMap.put("code", codeValue);
        userMap.put("payement", paymentNumber);
        userMap.put("pays", country);
        userMap.put("role", "Users");
        userMap.put("cx", 0);
        batch.set(firestore.collection(country).document("Distributeur").collection("List")
                .document(firebaseAuth.getCurrentUser().getUid()), userMap);

        // Commit success opens MainMenu; failure dismisses the dialog and shows the error, leaving
        // the user on this screen.
        Task<Void> task = batch.commit();

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
                    public void onSuccess(@NonNull Void result) {
                //save online user to local data base
                saveLocalUser();
                // The earlier country and login screens are finished through their static instance
                // references, so going back from MainMenu does not return to them.
                if(PaysScreen.instance!=null)
                    PaysScreen.instance.finish();  //remove the PaysScreen from the top of the stack
                if(LoginScreen.instance!=null)
                    LoginScreen.instance.finish();
                Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                startActivity(intent);
                finish();
                        }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(InscriptionScreen.this, "Une erreur s'est produite...\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The Google path writes only the Distributeur record, with no UserPhone index entry, using
     * the account display name and the payment number in place of a phone. A completed write saves
     * the local user and opens MainMenu; a failed one dismisses the dialog and reports the error.
     */
    private void saveGoogleUserToFirestore(){
        Map userMap = new HashMap();
        userMap.put("uid", firebaseAuth.getCurrentUser().getUid());
        userMap.put("nom", firebaseAuth.getCurrentUser().getDisplayName());
        userMap.put("phone", paymentNumber);
        userMap.put("nomCode", codeOwnerName);
        userMap.put("code", codeValue);
        userMap.put("payement", paymentNumber);
        userMap.put("pays", country);
        // This assumes the signed in user has at least two provider entries. With fewer,
        // get(1) throws.
        userMap.put("provider", firebaseAuth.getCurrentUser().getProviderData().get(1).getProviderId());
        userMap.put("role", "Users");
        userMap.put("cx", 0);
        firestore.collection(country).document("Distributeur").collection("List")
                .document(firebaseAuth.getCurrentUser().getUid()).set(userMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()){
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
                            Toast.makeText(InscriptionScreen.this, "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void sendVerificationCode(String phone) {

        // The full number is the prefix plus the bare input, for example "+228" + "90123456" gives
        // "+22890123456" for Togo; the 60-second timeout matches the resend timer.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(countryPrefix + phone,
                60L,
                TimeUnit.SECONDS,
                InscriptionScreen.this,
                verificationCallbacks);
    }
    /**
     * Wires the back and info icons, the connection text that starts the phone path, and the
     * Google card that opens the ID dialog.
     */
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
                AlertDialog.Builder builder = new AlertDialog.Builder(InscriptionScreen.this);
                builder.setMessage("Le numéro de paiement c'est le numéro sur lequel vous recevrai les commissions que vous avez gagnés.");
                builder.setPositiveButton("Ok", null);
                builder.show();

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
        // The order matters: bindViews creates indexText and the Firebase instances, readCountry
        // sets country, and setCountryPrefix needs both before any listener can start a request.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inscription_screen);
        bindViews();
        readCountry();
        setCountryPrefix();
        setListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google sign-in request is handled here; getResult throws ApiException when
        // sign-in fails or is cancelled, and the catch dismisses the dialog shown by
        // verifyInscriptionId.
        if(requestCode == 4521){
            //when a result from the google is reach
           Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
           try{
               GoogleSignInAccount account = task.getResult(ApiException.class);
               signInWithGoogleToken(account.getIdToken());
           } catch (ApiException e){
               e.printStackTrace();
               progressDialog.dismiss();
               Toast.makeText(this, "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
           }
        }
    }
}
