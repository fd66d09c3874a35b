/*
 * Main screen that shows one of four tab fragments in frame_main_menu and switches between them
 * with a bottom navigation bar. onCreate loads staff data, sets up the navigation view, the shared
 * cart and the static instance, shows MainHome, and then registers the listener. Each tab
 * selection creates a new fragment that replaces the current one. Pressing back asks for
 * confirmation before finishing.
 */
package com.melrovio;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrovio.util.AppUtils;
import com.melrovio.util.Session;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

public class MainMenu extends AppCompatActivity {

    /**
     * Static reference set in initState; it points at the most recently created MainMenu and is
     * cleared when that one is destroyed.
     */
    public static MainMenu instance;
   //deklarasyon varyab
    private BottomNavigationView bottomNavigation;

    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("Quitter l'application");
        builder.setMessage("Etes vous sure de vouloir fermer l'application ?");
        builder.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) { finish();    }
        });
        // A null listener only dismisses the dialog and keeps the screen open.
        builder.setNegativeButton("Non", null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_menu);
       AppUtils.loadPersonnel(this);

        //pou kèk varyab
        initState(savedInstanceState);
        //met home kom sa ki premyef
        showHomeFragment();

        //pa fè anyen
        doNothing();

        // This relies on initState having assigned bottomNavigation; called earlier, it would be
        // null here.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment;

                switch (item.getItemId()) {
                    case R.id.menu_home:
                        fragment = new MainHome();
                        break;
                    case R.id.menu_produit:
                        fragment = new MainProduit();
                        break;
                    case R.id.menu_commande:
                        fragment = new MainCommande();
                        break;
                    case R.id.menu_commercial:
                        fragment = new SettingsFragment();
                        break;
                    // An unknown item is still reported as handled, but the shown fragment stays
                    // the same.
                    default:
                        return true;
                }

                //bay nan yon fragment
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.frame_main_menu, fragment);
                // The commit is carried out asynchronously on the main thread, not before this
                // method returns.
                transaction.commit();
                return true;
            }
        });
    }

    private void initState(Bundle savedInstanceState) {
        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Each new start of this screen starts with an empty cart; a recreation, e.g. on rotation,
        // keeps the cart.
        if (savedInstanceState == null || Session.cart == null)
            Session.cart = new ArrayList<>();

        FirebaseFirestore.getInstance();
        FirebaseAuth.getInstance();
        // This is set on every creation, including recreation, so it always points at the newest
        // screen.
        instance = this;
    }

    private void showHomeFragment() {
        // This runs on every onCreate, so after a recreation the restored fragment is replaced by
        // a fresh home.
        MainHome mainHome = new MainHome();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_main_menu, mainHome);
        transaction.commit();
    }

    private void doNothing() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The reference is cleared only if it still points here, so an older screen destroyed
        // after a newer one was created leaves the newer reference intact.
        if (instance == this)
            instance = null;
    }

}
