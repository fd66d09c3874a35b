package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends TestSupport {

    @Test
    public void bottomBarSwapsTabsAndBackAsksBeforeQuitting() {
        signedIn();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        assertTrue(current(menu) instanceof MainHome);
        bar.setSelectedItemId(R.id.menu_produit);
        idle();
        assertTrue(current(menu) instanceof MainProduit);
        bar.setSelectedItemId(R.id.menu_commande);
        idle();
        assertTrue(current(menu) instanceof MainCommande);
        bar.setSelectedItemId(R.id.menu_commercial);
        idle();
        assertTrue(current(menu) instanceof SettingsFragment);

        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Etes vous sure de vouloir fermer l'application ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
    }

    static Fragment current(MainMenu menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
    }
}
