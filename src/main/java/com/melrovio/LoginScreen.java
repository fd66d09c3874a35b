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

import c.e.a.a.h.e_2;
import c.e.a.a.h.h_2;
import c.e.d.f_2;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.c0;
import com.google.firebase.auth.d0;
import com.google.firebase.auth.j;
import com.google.firebase.auth.w;
import com.google.firebase.firestore.i;
import com.google.firebase.firestore.n;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class LoginScreen extends AppCompatActivity {

    private EditText phoneNumberField, verificationCodeField;
    private TextView countryCodeView, resendCodeText, connectText;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    private GoogleSignInOptions googleSignInOptions;
    private com.google.android.gms.auth.api.signin.b_2 googleSignInClient;
    private String verificationId;
    private d0.a_2 resendToken;
    private String phoneNumber, countryCode, pays;
    private ResendCodeTimer resendTimer;
    private n firestore;
    private LinearLayout llay_connection;
    private LinearLayout linearLayoutCode;
    private CardView cv_renvoyer, cv_valider;
    private androidx.appcompat.app.b_2 loadingDialog;

    public static LoginScreen instance = null;

    private d0.b_2 mCallbacks = new d0.b_2() {
        @Override
        public void b(String sentVerificationId, d0.a_2 token) {
            super.b(sentVerificationId, token);
            // Both values are overwritten on every send, including resends, so verifyCode always
            // checks against the most recent code that was sent.
            verificationId = sentVerificationId;
            resendToken = token;

            /*
             * Now that we have sent the verification code,
             * we will now change the visibility of the views to enter the verification code
             * */

            llay_connection.setVisibility(View.GONE);
            linearLayoutCode.setVisibility(View.VISIBLE);
            loadingDialog.dismiss();


            // The resend card stays tied to this 60 000 ms countdown, ticking every 1 000 ms, so a
            // new code cannot be requested until a full minute has passed since the last send.
            resendTimer = new ResendCodeTimer(60000, 1000, resendCodeText, cv_renvoyer);
            resendTimer.start();


            cv_renvoyer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cv_renvoyer.setEnabled(false);
                    loadingDialog = c.b.a_2.b.b(LoginScreen.this, "Renvoi du code en cours...");
                    loadingDialog.show();
                    // The stored resendToken is passed back so this request continues the pending
                    // verification for the same number instead of opening a new one.
                    resendVerificationCode(phoneNumber, resendToken);
                }
            });

            cv_valider.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String inputCode = verificationCodeField.getText().toString().trim();
                    if (TextUtils.isEmpty(inputCode)) {
                        Toast.makeText(getApplicationContext(), "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    } else {
                        loadingDialog = c.b.a_2.b.b(LoginScreen.this, "Vérification en cours...");
                        loadingDialog.show();
                        verifyCode(inputCode);
                    }
                }
            });
        }

        @Override
        public void c(c0 phoneAuthCredential) {
            loadingDialog = c.b.a_2.b.b(LoginScreen.this, "Vérification automatique...");
            loadingDialog.show();
            /*
             * Called when the verification completes without user input.
             * If the SMS code is available it is verified like a typed code,
             * otherwise we sign in directly with the credential.
             * */

            String code = phoneAuthCredential.i();
            // When only the credential is available and no code can be read from it, the code path
            // through verifyCode is skipped and sign-in uses the credential directly.
            if (code != null) {
                verifyCode(code);
            } else {
                h_2<com.google.firebase.auth.d_2> task = mAuth.f(phoneAuthCredential);
                task.f(new e_2<com.google.firebase.auth.d_2>() {
                    @Override
                    public void d(com.google.firebase.auth.d_2 authResult) {
                        // The phone number, without its country prefix, is used as the document id
                        // for the device token, matching the key used for the UserPhone lookup.
                        saveDeviceToken(phoneNumber);
                        loadDistributorAccount();
                    }
                });
                task.d(new c.e.a.a.h.d_2() {
                    @Override
                    public void c(Exception e) {
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public void d(f_2 e) {
            loadingDialog.dismiss();
            /*
             * Show a message depending on the kind of failure:
             * an invalid number, too many attempts, or any other error
             * */

            if (e instanceof j)
                Toast.makeText(getApplicationContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            else if (e instanceof c.e.d.j)
                Toast.makeText(getApplicationContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getApplicationContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();

        }
    };

    private void firebaseAuthWithGoogle(String token) {
        com.google.firebase.auth.c_2 credential = w.a(token, null);
        mAuth.f(credential)
                .b(new c.e.a.a.h.c_2<com.google.firebase.auth.d_2>() {
                    @Override
                    public void a(h_2<com.google.firebase.auth.d_2> task) {

                        if (task.q()) {
                            checkDistributorExists();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(LoginScreen.this, "Votre adresse gmail ou mot de passe est incorrect...", Toast.LENGTH_SHORT).show();

                        }
                    }
                });
    }


    private void saveDeviceToken(String userId) {

        FirebaseInstanceId.a().b().b(new c.e.a.a.h.c_2<com.google.firebase.iid.a_2>() {
            @Override
            public void a(h_2<com.google.firebase.iid.a_2> task) {
                if (task.q()) {
                    String deviceToken = task.m().a();
                    saveToken(deviceToken, userId);
                }
            }
        });

    }

    private void readCountryExtra() {
        Bundle extras = getIntent().getExtras();

        // This throws if the activity was started without extras; every caller must pass the
        // "pays" extra, which also names the top-level Firestore collection used by every query
        // here.
        pays = extras.getString("pays");
    }

    private void setCountryCode() {
        // Any value other than these three leaves countryCode null, so the number sent for
        // verification would begin with the text "null".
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
     * Used after phone sign-in; the distributor record is keyed by the signed-in user's id, not by
     * the phone number.
     */
    private void loadDistributorAccount() {
        firestore
                .b(pays)
                .J("Distributeur")
                .c("List")
                .J(mAuth.e().l())
                .f().b(new c.e.a.a.h.c_2<i>() {
            @Override
            public void a(h_2<i> task) {
                if (task.q()) {
                    boolean isUserExist = task.m().b();

                    if (isUserExist) {
                        // Both the country screen and this screen are closed before the session is
                        // saved, so back navigation from the main menu cannot return to the login
                        // flow.
                        if (PaysScreen.instance != null)
                            PaysScreen.instance.finish();
                        if (LoginScreen.instance != null)
                            LoginScreen.instance.finish();
                        String nom = task.m().o("nom");
                        String nomCode = task.m().o("nomCode");
                        String code = task.m().o("code");
                        String phone = task.m().o("payement");

                        saveUserSession(nom, nomCode, code, phone);
                    } else {
                        loadingDialog.dismiss();
                        // The user id is shown in the message so the account can be identified
                        // when the user contacts the administration.
                        Toast.makeText(LoginScreen.this, "Les information de votre compte (" + mAuth.e().l() + ") sont introuvable, veuillez contactez l'administration via whatsapp", Toast.LENGTH_LONG).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.l().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * This is the Google sign-in counterpart of loadDistributorAccount. It differs only in its
     * error message and in saving the session through saveUserSessionFromRecord.
     */
    private void checkDistributorExists() {
        firestore
                .b(pays)
                .J("Distributeur")
                .c("List")
                .J(mAuth.e().l())
                .f().b(new c.e.a.a.h.c_2<i>() {
            @Override
            public void a(h_2<i> task) {
                if (task.q()) {
                    boolean isUserExist = task.m().b();

                    if (isUserExist) {
                        if (PaysScreen.instance != null)
                            PaysScreen.instance.finish();
                        if (LoginScreen.instance != null)
                            LoginScreen.instance.finish();
                        String nom = task.m().o("nom");
                        String nomCode = task.m().o("nomCode");
                        String code = task.m().o("code");
                        String phone = task.m().o("payement");

                        saveUserSessionFromRecord(nom, nomCode, code, phone);
                    } else {
                        loadingDialog.dismiss();
                        Toast.makeText(LoginScreen.this, "Votre compte n'existe pas dans la base de données...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(LoginScreen.this, "Erreur: " + task.l().getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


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
        EditText codeField = findViewById(R.id.et_code);

        mAuth = FirebaseAuth.getInstance();
        firestore = n.g();
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white), PorterDuff.Mode.MULTIPLY);
        // Configure Google Sign In
        GoogleSignInOptions.a_2 googleBuilder = new GoogleSignInOptions.a_2(GoogleSignInOptions.q);
        googleBuilder.d(getString(R.string.default_web_client_id));
        googleBuilder.b();
        googleSignInOptions = googleBuilder.a();
        googleSignInClient = com.google.android.gms.auth.api.signin.a_2.a(this, googleSignInOptions);
    }

    private void resendVerificationCode(String phoneNumber, d0.a_2 token) {
        d0.b().d(
                countryCode + phoneNumber,
                60,
                TimeUnit.SECONDS,
                this,
                mCallbacks,
                token);
    }

    /**
     * The "phone" key gets the number typed on this screen, while "payement" gets the record's
     * value. autoLogin is set to "Users", which presumably lets a later launch skip this screen.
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
     * Google sign-in has no typed phone number, so the record's "payement" value is stored under
     * both "phone" and "payement".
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
     * The 60-second timeout here matches the resend countdown, so the resend option opens only
     * after this attempt has expired.
     */
    private void startPhoneVerification() {
        d0.b().c(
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

        connectText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        connectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored without a country code. The country prefix is added only
                // when verification starts.
                phoneNumber = phoneNumberField.getText().toString().trim();

                if (TextUtils.isEmpty(phoneNumber))
                    Toast.makeText(LoginScreen.this, "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                else {
                    // The button is replaced by the spinner, and the field is locked, before the
                    // Firestore check. This blocks a second tap while the lookup is running.
                    setLoadingState(false);
                    checkPhoneNumberExists();
                }

            }
        });

        findViewById(R.id.cv_google).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingDialog = c.b.a_2.b.b(LoginScreen.this, "Chargement en cours...");
                loadingDialog.show();

                startGoogleSignIn();
            }
        });

    }

    /**
     * Passing true restores the idle state and passing false shows the busy state. Every failure
     * path must call it with true, or the field stays disabled.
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
        Intent signInIntent = googleSignInClient.o();
        // 4521 is the request code matched in onActivityResult; both values must change together.
        startActivityForResult(signInIntent, 4521);
    }


    private void signInWithCredential(c0 credential) {
        mAuth.f(credential)
                .b(new c.e.a.a.h.c_2<com.google.firebase.auth.d_2>() {
                    @Override
                    public void a(h_2<com.google.firebase.auth.d_2> task) {

                        // This checks a different task status than the credential path above. On
                        // failure, the dialog opened by the caller is dismissed here.
                        if (task.p()) {
                            saveDeviceToken(phoneNumber);
                            loadDistributorAccount();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(getApplicationContext(),
                                    "Le code de vérification est incorecte....\n" + task.l().getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     * The token document is overwritten with only the "token" field. The write's result is not
     * observed, so a failed write is silent.
     */
    private void saveToken(String Token, String user) {

        HashMap<String, String> tokenMap = new HashMap<>();

        tokenMap.put("token", Token);

        firestore
                .b(pays)
                .J("Token")
                .c("Users")
                .J(user)
                .p(tokenMap);
    }

    private void verifyCode(String code) {
        c0 credential = d0.a(verificationId, code);
        signInWithCredential(credential);
    }

    /**
     * A verification code is sent only to numbers already listed under UserPhone for the selected
     * country. This avoids sending codes to unregistered numbers.
     */
    private void checkPhoneNumberExists() {
        h_2<i> task = firestore
                .b(pays)
                .J("UserPhone")
                .c("List")
                .J(phoneNumber)
                .f();

        task.f(new e_2<i>() {
            @Override
            public void d(i documentSnapshot) {
                if (documentSnapshot.b()) {
                    // The loading dialog is created only once the number is known to exist. The
                    // mCallbacks handlers then dismiss it after a send or a failure.
                    loadingDialog = c.b.a_2.b.b(LoginScreen.this, "Envoi du code de vérification...");
                    loadingDialog.show();
                    startPhoneVerification();
                } else {
                    setLoadingState(true);
                    Toast.makeText(getApplicationContext(), "Ce numéro de téléphone n'existe pas chez nous...", Toast.LENGTH_LONG).show();
                }
            }
        });
        task.d(new c.e.a.a.h.d_2() {
            @Override
            public void c(Exception e) {
                setLoadingState(true);
                Toast.makeText(getApplicationContext(), "Vérifier votre connection internet..." + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes are ignored. On a sign-in error, the dialog opened by the Google
        // button is dismissed so the screen does not stay blocked.
        if (requestCode == 4521) {
            h_2<GoogleSignInAccount> task = com.google.android.gms.auth.api.signin.a_2.c(data);
            try {
                GoogleSignInAccount account = task.n(com.google.android.gms.common.api.b_2.class);
                firebaseAuthWithGoogle(account.l());
            } catch (com.google.android.gms.common.api.b_2 e) {
                e.printStackTrace();
                loadingDialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen);

        // The static reference lets loadDistributorAccount and checkDistributorExists close this
        // screen after a successful lookup.
        instance = this;
        bindViews();

        // The country must be read before setCountryCode, which switches on pays.
        readCountryExtra();

        setCountryCode();

        setupClickListeners();
    }
}
