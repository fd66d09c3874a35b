/*
 * Robolectric tests for the account tab of MainMenu and for the PaysScreenChange screen. Each test
 * seeds Firestore documents and auth claims, drives the views by clicking them, and checks the
 * stored documents, the "online_user" preferences, the toasts and the started activities.
 * accountTab and changeTo set up each screen, and idle() is called after every asynchronous step
 * before anything is asserted.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {
    /**
     * The test user's distributor document in the Togo collection, which is the country the
     * account tab reads and writes here.
     */
    private static final String ME = "Togo/Distributeur/List/" + UID;

    /**
     * Signs in, starts MainMenu, switches the bottom navigation to the account tab and lets the
     * pending work finish.
     */
    private MainMenu accountTab() {
        signedIn();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_commercial);
        idle();
        return menu;
    }

    /**
     * Opens the origin dialog, taps one country card, then confirms through the positive button of
     * the newest dialog.
     */
    private static void chooseOrigin(MainMenu menu, int card) {
        menu.findViewById(R.id.iv_origin).performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void accountShowsAndEditsTheDistributorAndOpensItsScreens() {
        put(ME, "nom", "Ama", "payement", "90000002", "origin", "Togo");
        // The claim carries code K07, while the tv_code field shows K01. The claim's code reaches
        // only the Xcode preference, through the refresh button.
        FirebaseAuth.setCustomUserClaims(UID, map("commercial", true, "code", "K07"));
        MainMenu menu = accountTab();
        View root = menu.getWindow().getDecorView();
        assertEquals("Ama", text(root, R.id.et_nom));
        assertEquals("K01", text(root, R.id.tv_code));
        assertEquals("Togo", text(root, R.id.tv_origin));
        assertEquals("90000002", text(root, R.id.et_payement));

        // The name and payment number are saved separately. The one toast check after both saves
        // relies on each save finishing during idle().
        type(root, R.id.et_nom, "Ama K.");
        menu.findViewById(R.id.iv_nom).performClick();
        idle();
        type(root, R.id.et_payement, "93000000");
        menu.findViewById(R.id.iv_payement).performClick();
        idle();
        assertEquals("Enrégistrement terminée...", toast());
        assertEquals("Ama K.", get(ME).get("nom"));
        assertEquals("93000000", get(ME).get("payement"));
        // Each saved field must appear both in the Firestore document and in the "online_user"
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        assertEquals("93000000", prefs.getString("payement", null));
        assertEquals("Ama K.", prefs.getString("nom", null));

        chooseOrigin(menu, R.id.cv_benin);
        assertEquals("Benin", get(ME).get("origin"));
        assertEquals("Benin", text(root, R.id.tv_origin));
        assertEquals("Benin", prefs.getString("origin", null));

        menu.findViewById(R.id.iv_xcode).performClick();
        idle();
        assertEquals("Votre code commercial est le K07", toast());
        assertTrue(prefs.getBoolean("commercial", false));
        assertEquals("K07", prefs.getString("Xcode", null));

        // Each tap must start a specific screen; for the policy link, only an ACTION_VIEW intent
        // is checked.
        menu.findViewById(R.id.llay_change).performClick();
        assertEquals(PaysScreenChange.class.getName(), started(menu));
        menu.findViewById(R.id.iv_search).performClick();
        assertEquals(MainProduitSearch.class.getName(), started(menu));
        menu.findViewById(R.id.cv_commercial).performClick();
        assertEquals(MainCommercial.class.getName(), started(menu));
        menu.findViewById(R.id.llay_policy).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());

        // Rebuilding the fragment checks that the displayed code and origin come back from the
        // stored values, not from the views that were just edited.
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main_menu, new MainCompte()).commitNow();
        idle();
        assertEquals("K01", text(root, R.id.tv_code));
        assertEquals("Benin", text(root, R.id.tv_origin));

        // The tab is left before the origin write ends: the origin is still stored.
        menu.findViewById(R.id.iv_origin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_togo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_produit);
        idle();
        assertEquals("Togo", get(ME).get("origin"));
        assertEquals("Togo", prefs.getString("origin", null));
    }

    /**
     * No distributor document is seeded, so there is no payment number. The save icon for it stays
     * hidden, both at first and after the fragment is rebuilt.
     */
    @Test
    public void aPaymentNumberThatCouldNotBeReadCannotBeSaved() {
        // The distributor's document was never read on this device, so the cache has nothing.
        MainMenu menu = accountTab();
        assertEquals(View.GONE, menu.findViewById(R.id.iv_payement).getVisibility());
        menu.getSupportFragmentManager().beginTransaction().replace(R.id.frame_main_menu, new MainCompte()).commitNow();
        idle();
        assertEquals(View.GONE, menu.findViewById(R.id.iv_payement).getVisibility());
    }

    @Test
    public void accountRefusesEmptyFieldsAnOriginChangeWithoutOriginAndAMissingClaim() {
        put(ME, "nom", "Ama", "payement", "90000002");
        MainMenu menu = accountTab();
        View root = menu.getWindow().getDecorView();
        // A name made only of a space counts as empty.
        type(root, R.id.et_nom, " ");
        menu.findViewById(R.id.iv_nom).performClick();
        assertEquals("Veuillez renseigner votre nom d'utilisateur...", toast());
        type(root, R.id.et_payement, "");
        menu.findViewById(R.id.iv_payement).performClick();
        assertEquals("Veuillez renseigner votre numéro de paiement...", toast());

        // No origin is stored in this document. Choosing Côte d'Ivoire is refused with the
        // "already in your country of origin" toast, and nothing is written.
        chooseOrigin(menu, R.id.cv_ivoire);
        assertEquals("Vous etes déja dans votre pays d'origine", toast());
        assertEquals(null, get(ME).get("origin"));

        // Without the commercial claim, the refresh shows only "Actualisation..." and the
        // commercial preference stays false.
        menu.findViewById(R.id.iv_xcode).performClick();
        idle();
        assertEquals("Actualisation...", toast());
        assertEquals(false, context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getBoolean("commercial", false));
    }

    /**
     * Passing 0 taps no country card, so the next button is pressed with nothing selected.
     */
    private PaysScreenChange changeTo(int card) {
        PaysScreenChange activity = Robolectric.buildActivity(PaysScreenChange.class).setup().get();
        if (card != 0) activity.findViewById(card).performClick();
        activity.findViewById(R.id.cv_suivant).performClick();
        idle();
        return activity;
    }

    @Test
    public void changeCountryCreatesOrReusesTheDistributorThereAndRestartsTheMenu() {
        signedIn();
        // Moving to a country without a document creates one there that keeps the name and records
        // Togo as the origin. It also stores a token under the user's phone number, saves the new
        // pays, restarts MainMenu and closes every dialog it showed.
        PaysScreenChange activity = changeTo(R.id.cv_benin);
        assertEquals("Togo", get("Benin/Distributeur/List/" + UID).get("origin"));
        assertEquals("Ama", get("Benin/Distributeur/List/" + UID).get("nom"));
        assertTrue(get("Benin/Token/Users/90000001").containsKey("token"));
        SharedPreferences prefs = context.getSharedPreferences("online_user", Context.MODE_PRIVATE);
        assertEquals("Benin", prefs.getString("pays", null));
        assertEquals(MainMenu.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());

        // An existing Côte d'Ivoire document has to be reused: its name and code replace the ones
        // in the preferences.
        put("CoteDivoire/Distributeur/List/" + UID, "nom", "Ama CI", "code", "C09", "origin", "Togo");
        // Reloads the session from the preferences, which were changed by the first move to Benin.
        com.melrovio.util.AppUtils.loadPersonnel(context);
        // Clears the dialog history so the check below covers only the dialogs of the second
        // change.
        ShadowDialog.reset();
        changeTo(R.id.cv_cote);
        for (Dialog shown : ShadowDialog.getShownDialogs()) assertFalse(shown.isShowing());
        assertEquals("Ama CI", prefs.getString("nom", null));
        assertEquals("C09", prefs.getString("code", null));
        assertEquals("CoteDivoire", prefs.getString("pays", null));
    }

    @Test
    public void changeCountryRefusesNoChoiceAndTheSameCountry() {
        signedIn();
        changeTo(0);
        assertEquals("Veuillez selectionner le pays...", toast());
        // Choosing the country the user is already in is refused, and no activity is started.
        PaysScreenChange activity = changeTo(R.id.cv_togo);
        assertEquals("Vous etes déja connecter au Togo", toast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
