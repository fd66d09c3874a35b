/*
 * Checks the main screen's bottom navigation, which swaps fragments inside one container, and its
 * lifecycle rules. current reads whichever fragment fills that container. The first test walks
 * every tab and the quit confirmation. The second opens tabs, leaves them, and then writes to the
 * database to show the left tabs stopped listening. It also recreates the activity to show that
 * the cart held on Session outlives it.
 */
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

import com.melrovio.util.Session;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest extends TestSupport {

    @Test
    public void bottomBarSwapsTabsAndBackAsksBeforeQuitting() {
        signedIn();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        // The home fragment fills the container as soon as the menu is set up.
        assertTrue(current(menu) instanceof MainHome);
        bar.setSelectedItemId(R.id.menu_produit);
        idle();
        assertTrue(current(menu) instanceof MainProduit);
        bar.setSelectedItemId(R.id.menu_commande);
        idle();
        assertTrue(current(menu) instanceof MainCommande);
        bar.setSelectedItemId(R.id.menu_commercial);
        idle();
        // The commercial item shows the settings fragment.
        assertTrue(current(menu) instanceof SettingsFragment);

        // Back does not quit at once; it asks first, and only the positive button finishes the
        // activity.
        menu.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Etes vous sure de vouloir fermer l'application ?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void leftTabsStopFollowingTheDatabaseAndARecreationKeepsTheCart() {
        signedIn();
        org.robolectric.android.controller.ActivityController<MainMenu> controller = Robolectric.buildActivity(MainMenu.class).setup();
        MainMenu menu = controller.get();
        idle();
        BottomNavigationView bar = menu.findViewById(R.id.bottom_navigation);
        // Views of the home and orders tabs are captured while shown, so their adapters can still
        // be checked after the tabs are left.
        androidx.recyclerview.widget.RecyclerView homeGrid = menu.findViewById(R.id.recycler_produit);
        androidx.recyclerview.widget.RecyclerView deals = menu.findViewById(R.id.recycler_promo);
        android.view.View badge = menu.findViewById(R.id.rl_notification);
        bar.setSelectedItemId(R.id.menu_commande);
        idle();
        androidx.recyclerview.widget.RecyclerView orders = menu.findViewById(R.id.recyclerView);
        android.view.View empty = menu.findViewById(R.id.llay_empty);
        // The orders tab starts empty and shows its empty-state layout.
        assertEquals(android.view.View.VISIBLE, empty.getVisibility());
        bar.setSelectedItemId(R.id.menu_commercial);
        idle();

        // Each write would appear in a tab that was still listening: a deal product, an unread
        // notification and an order for this user.
        put("Togo/Produit/List/d1", "nom", "Affaire", "commission", 50L, "deal", true, "dealTime", 1L, "timestamp", new java.util.Date());
        put("Togo/Notification/" + UID + "/n1", "message", "Bonjour", "read", false, "timestamp", new java.util.Date());
        put(ORDERS + "/o1", "nom", "Robe", "client", "Yao", "commercial_id", UID, "parent", null);
        idle();
        // All counts stay at zero and the badge stays hidden, so none of the left tabs follow the
        // database any more.
        assertEquals(0, homeGrid.getAdapter().getItemCount());
        assertEquals(0, deals.getAdapter().getItemCount());
        assertEquals(android.view.View.GONE, badge.getVisibility());
        assertEquals(0, orders.getAdapter().getItemCount());

        // Session.cart is reached as a static field, so recreate() leaves its single item in
        // place.
        Session.cart.add(new com.melrovio.model.Panier(1, produitOf("d1")));
        controller.recreate();
        idle();
        assertEquals(1, Session.cart.size());
    }

    /**
     * Returns the fragment in the main frame, or null if none has been added yet.
     */
    static Fragment current(MainMenu menu) {
        return menu.getSupportFragmentManager().findFragmentById(R.id.frame_main_menu);
    }
}
