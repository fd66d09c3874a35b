/*
 * Signs a distributor in with either an SMS code sent to their phone number or a Google account,
 * then loads their record from Firestore and opens the main menu. onCreate binds the views, reads
 * the country extra and sets the dialing prefix before any listener can run, and every Firestore
 * path starts with that country as the collection name. In the phone path, a typed number is first
 * looked up under UserPhone, then verified through mCallbacks and verifyCode, and finally matched
 * to a record by its auth uid. The Google path returns through onActivityResult and checks the
 * same record. Both paths store the record's fields in the "online_user" preferences before
 * opening MainMenu. The loadingDialog field is reassigned at each step, so any dismiss closes only
 * the most recent dialog.
 */
package com.melrovio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Has no explicit state machine. Progress is tracked through fields that the asynchronous
 * callbacks fill in: phoneNumber when connect is tapped, verificationId and resendToken when a
 * code is sent, and pays and countryCode once in onCreate.
 */
public class LoginScreen extends AppCompatActivity {

    private EditText phoneNumberField, verificationCodeField;
    private TextView countryCodeView, resendCodeText, connectText;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private GoogleSignInOptions googleSignInOptions;
    private GoogleSignInClient googleSignInClient;
    private String verificationId;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * pays is the country key taken from the launching intent and used as the root Firestore
     * collection. countryCode is the prefix chosen from it, and phoneNumber is the trimmed local
     * number without that prefix.
     */
    private String phoneNumber, countryCode, pays;
    /**
     * A new timer is created on every onCodeSent, including after a resend, and is given the
     * resend label and card.
     */
    private ResendCodeTimer resendTimer;
    private FirebaseFirestore firestore;
    private LinearLayout llay_connection;
    private LinearLayout linearLayoutCode;
    private CardView cv_renvoyer, cv_valider;
    /**
     * Holds whichever progress dialog was shown last. Every branch that ends the flow without
     * leaving the screen dismisses it, so it must be non-null before any callback that calls
     * dismiss runs.
     */
    private androidx.appcompat.app.AlertDialog loadingDialog;

    /**
     * Set in onCreate so that the record lookups can finish this screen through the static
     * reference.
     */
    public static LoginScreen instance = null;

    /**
     * Receives the results of both startPhoneVerification and resendVerificationCode. A resend
     * therefore takes the same code-sent, completed and failed paths as the first request.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        @Override
        public void onCodeSent(String sentVerificationId, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(sentVerificationId, token);
            // The id is needed by verifyCode to build a credential, and the token lets a later
            // resend skip a fresh verification request.
            verificationId = sentVerificationId;
            resendToken = token;

            /*
             * Now that we have sent the verification code,
             * we will now change the visibility of the views to enter the verification code
             * */

            llay_connection.setVisibility(View.GONE);
            linearLayoutCode.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();


            // The arguments are 60000 and 1000, passed along with the resend label and card that
            // the timer is given.
            resendTimer = new ResendCodeTimer(60000, 1000, resendCodeText, cv_renvoyer);
            resendTimer.start();


            // Listeners are reassigned on every code-sent callback, so each replaces the previous
            // one instead of stacking extra handlers after a resend.
            cv_renvoyer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The card stays disabled until another callback arrives. onVerificationFailed
                    // re-enables it, so a failed resend can be retried.
                    cv_renvoyer.setEnabled(false);
                    loadingDialog = AppHelpers.dialogs.createProgressDialog(LoginScreen.this, "Renvoi du code en cours...");
                    loadingDialog.show();
                    // Uses the phoneNumber captured on the connect tap. Editing the field
                    // afterwards does not change which number gets the resent code.
                    resendVerificationCode(phoneNumber, resendToken);
                }
            });

            cv_valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A blank or all-space entry is rejected here with a toast. Any other string
                    // is passed unchanged to verifyCode, and only the sign-in result tells whether
                    // it is right.
                    String inputCode = verificationCodeField.getText().toString().trim();
                    if (TextUtils.isEmpty(inputCode)) {
                        Toast.makeText(getApplicationContext(), "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog = AppHelpers.dialogs.createProgressDialog(LoginScreen.this, "Vérification en cours...");
                        loadingDialog.show();
                        verifyCode(inputCode);
                    }
                }
            });
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // The sending dialog may still be shown when no code-sent callback came first.
            loadingDialog.dismiss();
            loadingDialog = AppHelpers.dialogs.createProgressDialog(LoginScreen.this, "Vérification automatique...");
            loadingDialog.show();
            /*
             * Called when the verification completes without user input.
             * If the SMS code is available it is verified like a typed code,
             * otherwise we sign in directly with the credential.
             * */

            String code = phoneAuthCredential.getSmsCode();
            // A credential with an SMS code goes through verifyCode, which builds a fresh
            // credential from the stored verificationId. Without a code, the provided credential
            // is used directly and reaches the same success steps as a typed code.
            if (code != null) {
                verifyCode(code);
            } else {
                Task<AuthResult> task = mAuth.signInWithCredential(phoneAuthCredential);
                task.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        // Same two steps as the success branch of signInWithCredential: store this
                        // device's token under the typed number, then load the distributor record
                        // by uid.
                        saveDeviceToken(phoneNumber);
                        loadDistributorAccount();
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void onVerificationFailed(FirebaseException e) {
            // Called for a failed first request and for a failed resend. Restoring the input state
            // and the resend card lets the user fix the number or retry either way.
            loadingDialog.dismiss();
            // The number can be corrected and sent again, and a failed resend can be retried.
            setLoadingState(true);
            cv_renvoyer.setEnabled(true);
            /*
             * Show a message depending on the kind of failure:
             * an invalid number, too many attempts, or any other error
             * */

            if (e instanceof FirebaseAuthInvalidCredentialsException)
                Toast.makeText(getApplicationContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            else if (e instanceof FirebaseTooManyRequestsException)
                Toast.makeText(getApplicationContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();

        }
    };

    /**
     * Turns the Google ID token into a Firebase credential; the access token argument is null.
     * Only a successful sign-in moves on to the record check. A failure dismisses the dialog
     * opened by the Google card click.
     */
    private void firebaseAuthWithGoogle(String token) {
        AuthCredential credential = GoogleAuthProvider.getCredential(token, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            checkDistributorExists();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(LoginScreen.this, "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    /**
     * Looks up this installation's instance ID token asynchronously and passes it to saveToken. If
     * the lookup fails, nothing is written and no message is shown.
     */
    private void saveDeviceToken(String phone) {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String deviceToken = task.getResult().getToken();
                    saveToken(deviceToken, phone);
                }
            }
        });

    }

    /**
     * Requires the launching intent to carry a "pays" string. setCountryCode and every Firestore
     * path depend on it.
     */
    private void readCountryExtra() {
        Bundle extras = getIntent().getExtras();

        pays = extras.getString("pays");
    }

    /**
     * Only the three keys below set a prefix. For any other pays value, countryCode stays unset
     * and the prefix view is left as the layout defines it. Example: "Togo" gives "+228", so a
     * typed "12345678" is dialed as "+22812345678".
     */
    private void setCountryCode() {
        switch (pays) {
            case "Benin":
                countryCodeView.setText("+229");
                countryCode = "+229";
                countryCodeView.setVisibility(View.VISIBLE);
                break;
            case "Togo":
                countryCodeView.setText("+228");
                countryCode = "+228";
                countryCodeView.setVisibility(View.VISIBLE);
                break;
            case "CoteDivoire":
                countryCodeView.setText("+225");
                countryCode = "+225";
                countryCodeView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Reached after a phone sign-in. The document at pays/Distributeur/List/{uid} must exist. Its
     * nom, nomCode, code and payement fields feed saveUserSession. A missing document shows the
     * uid so it can be reported, and a failed read shows the task's error.
     */
    private void loadDistributorAccount() {
        firestore
                .collection(pays)
                .document("Distributeur")
                .collection("List")
                .document(mAuth.getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    boolean isUserExist = task.getResult().exists();

                    if (isUserExist) {
                        // The country picker and this screen are finished here, before the session
                        // is written. saveUserSession then starts MainMenu and calls finish again
                        // on this activity.
                        if (PaysScreen.instance != null)
                            PaysScreen.instance.finish();
                        if (LoginScreen.instance != null)
                            LoginScreen.instance.finish();
                        String nom = task.getResult().getString("nom");
                        String nomCode = task.getResult().getString("nomCode");
                        String code = task.getResult().getString("code");
                        String phone = task.getResult().getString("payement");

                        saveUserSession(nom, nomCode, code, phone);
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginScreen.this, "Les information de votre compte (" + mAuth.getCurrentUser().getUid() + ") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Same lookup as loadDistributorAccount, reached after Google sign-in. It differs only in its
     * not-found message and in calling saveUserSessionFromRecord, because no typed phone number
     * exists on this path.
     */
    private void checkDistributorExists() {
        firestore
                .collection(pays)
                .document("Distributeur")
                .collection("List")
                .document(mAuth.getCurrentUser().getUid())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    boolean isUserExist = task.getResult().exists();

                    if (isUserExist) {
                        if (PaysScreen.instance != null)
                            PaysScreen.instance.finish();
                        if (LoginScreen.instance != null)
                            LoginScreen.instance.finish();
                        String nom = task.getResult().getString("nom");
                        String nomCode = task.getResult().getString("nomCode");
                        String code = task.getResult().getString("code");
                        String phone = task.getResult().getString("payement");

                        saveUserSessionFromRecord(nom, nomCode, code, phone);
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginScreen.this, "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Must run before setupClickListeners and setCountryCode, since both use the views bound here.
     * It also creates the auth and Firestore handles that every later step uses.
     */
    private void bindViews() {
        countryCodeView = findViewById(R.id.tv_index);
        phoneNumberField = findViewById(R.id.et_phone);
        connectText = findViewById(R.id.tv_connection);
        progressBar = findViewById(R.id.progress_bar);
        resendCodeText = findViewById(R.id.tv_renvoyer);
        cv_renvoyer = findViewById(R.id.cv_renvoyer);
        llay_connection = findViewById(R.id.llay_connection);
        linearLayoutCode = findViewById(R.id.linearLayoutCode);
        cv_valider = findViewById(R.id.cv_valider);
        verificationCodeField = findViewById(R.id.et_codeVerification);

        mAuth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
        // Configure Google Sign In
        GoogleSignInOptions.Builder googleBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Asking for an ID token with this web client id is what lets onActivityResult pass
        // account.getIdToken() to firebaseAuthWithGoogle.
        googleBuilder.requestIdToken(getString(R.string.default_web_client_id));
        googleBuilder.requestEmail();
        googleSignInOptions = googleBuilder.build();
        googleSignInClient = GoogleSignIn.getClient(this, googleSignInOptions);
    }

    /**
     * Same request as startPhoneVerification with a 60-second timeout, plus the token from the
     * last onCodeSent so the provider resends to the same number.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken token) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryCode + phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    /**
     * Phone path: "phone" is the typed local number, while "payement" is the record's payement
     * field. The apply call writes asynchronously, and MainMenu is started right after.
     */
    private void saveUserSession(String nom, String nomCode, String code, String phone) {
        SharedPreferences.Editor editor = getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", nom);
        editor.putString("phone", phoneNumber);
        editor.putString("pays", pays);
        editor.putString("nomCode", nomCode);
        editor.putString("code", code);
        editor.putString("payement", phone);
        editor.putString("autoLogin", "Users");
        editor.apply();

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    /**
     * Google path: there is no typed number, so the record's payement value is stored under both
     * "phone" and "payement".
     */
    private void saveUserSessionFromRecord(String nom, String nomCode, String code, String phone) {
        SharedPreferences.Editor editor = getSharedPreferences("online_user", Context.MODE_PRIVATE).edit();
        editor.putString("nom", nom);
        editor.putString("phone", phone);
        editor.putString("pays", pays);
        editor.putString("nomCode", nomCode);
        editor.putString("code", code);
        editor.putString("payement", phone);
        editor.putString("autoLogin", "Users");
        editor.apply();

        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        finish();
    }

    /**
     * Dials countryCode followed by phoneNumber with a 60-second timeout. The outcome arrives only
     * through mCallbacks, which swap the layouts or restore the input state.
     */
    private void startPhoneVerification() {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                countryCode + phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks);

    }

    private void setupClickListeners() {

        findViewById(R.id.iv_backButton22).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), InscriptionScreen.class);
                intent.putExtra("pays", pays);
                startActivity(intent);
            }
        });

        // Returning false leaves the long press unconsumed, so it has no effect of its own.
        connectText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is read on each tap and kept in the field, because the later
                // verification, token and session steps all reuse it.
                phoneNumber = phoneNumberField.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(LoginScreen.this, "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                else {
                    // Locks the field and shows the spinner. Every outcome of
                    // checkPhoneNumberExists either restores this state or moves on to sending a
                    // code.
                    setLoadingState(false);
                    checkPhoneNumberExists();
                }

            }
        });

        findViewById(R.id.cv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opened here is dismissed by onActivityResult or
                // firebaseAuthWithGoogle on failure. On success it stays up until the screen
                // finishes.
                loadingDialog = AppHelpers.dialogs.createProgressDialog(LoginScreen.this, "Chargement en cours...");
                loadingDialog.show();

                startGoogleSignIn();
            }
        });

    }

    /**
     * Passing true restores the idle form: connect text shown, spinner hidden, field editable.
     * Passing false shows the spinner and locks the field while a request runs.
     */
    private void setLoadingState(boolean isConnecting) {
        if (isConnecting) {
            connectText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            connectText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        phoneNumberField.setEnabled(isConnecting);
    }

    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // 4521 is the request code that onActivityResult checks to recognize this sign-in result.
        startActivityForResult(signInIntent, 4521);
    }


    /**
     * Shared by typed and auto-read codes. On success it stores the device token and loads the
     * distributor record by uid.
     */
    private void signInWithCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        // On failure, the dialog opened by the caller is dismissed here.
                        if (task.isSuccessful()) {
                            saveDeviceToken(phoneNumber);
                            loadDistributorAccount();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "Le code de vérification est incorecte....\n" + task.getException().getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * Overwrites pays/Token/Users/{phone} with a single "token" field. The key is the local number
     * without the prefix, and the write's result is not observed.
     */
    private void saveToken(String token, String phone) {

        HashMap<String, String> tokenMap = new HashMap<>();

        tokenMap.put("token", token);

        firestore
                .collection(pays)
                .document("Token")
                .collection("Users")
                .document(phone)
                .set(tokenMap);
    }

    /**
     * Relies on verificationId stored by onCodeSent. The code is only combined with it here, and
     * correctness is decided by signInWithCredential.
     */
    private void verifyCode(String code) {
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * Only numbers with a document at pays/UserPhone/List/{number} get an SMS. An unknown number
     * or a failed read restores the input state without contacting the phone provider.
     */
    private void checkPhoneNumberExists() {
        Task<DocumentSnapshot> task = firestore
                .collection(pays)
                .document("UserPhone")
                .collection("List")
                .document(phoneNumber)
                .get();

        task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    loadingDialog = AppHelpers.dialogs.createProgressDialog(LoginScreen.this, "Envoi du code de vérification...");
                    loadingDialog.show();
                    startPhoneVerification();
                } else {
                    setLoadingState(true);
                    Toast.makeText(getApplicationContext(), "Ce numéro de téléphone n'existe pas chez nous...", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                setLoadingState(true);
                Toast.makeText(getApplicationContext(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes fall through untouched.
        if (requestCode == 4521) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled. The
                // catch dismisses the dialog the Google card opened.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen);

        // The order below matters: views first, then the country extra, then the prefix that
        // depends on both, then the listeners that use all of them.
        instance = this;
        bindViews();

        readCountryExtra();

        setCountryCode();

        setupClickListeners();
    }
}
