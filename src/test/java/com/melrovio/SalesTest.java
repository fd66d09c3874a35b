/*
 * Tests the screens that read sale, order and notification documents: the commercial screen with
 * its orders and sales lists, commissions, history and notifications. sale seeds one sale whose
 * timestamp grows with the minutes argument, which fixes the newest-first order the lists show.
 * Several tests destroy a screen or swap its list and then write again, to prove the closed
 * listener no longer updates the adapter they kept. Totals are checked through formatAmount, so
 * the tests do not depend on the exact number format.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.helpers.AppHelpers;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class SalesTest extends TestSupport {

    /**
     * minutes offsets the timestamp by one minute per unit, so a higher value is a newer sale.
     */
    private static void sale(String id, String code, String date, long prix, long quantite, long commission, boolean pay, int minutes) {
        put("Togo/Sale/Collection/" + id, "nom", "Vente " + id, "code", code, "commercial_id", UID, "date", date, "prix", prix,
                "quantite", quantite, "commission", commission, "pay", pay, "timestamp", new Date(1700000000000L + minutes * 60000L));
    }

    /**
     * idle lets the first query results reach the adapters before anything is asserted.
     */
    private MainCommercial commercial() {
        MainCommercial activity = Robolectric.buildActivity(MainCommercial.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void commercialListsOrdersOfItsCodeThenRecentSalesWithTheirTotal() {
        signedIn();
        // The commercial role and its code come from custom claims; without them the commercial
        // panel stays hidden.
        FirebaseAuth.setCustomUserClaims(UID, map("commercial", true, "code", "K01"));
        put(ORDERS + "/o1", "nom", "Robe", "code", "K01", "commercial", "Ama");
        put(ORDERS + "/b1", "code", "K01", "commercial", "Ama", "date", "2026-12-24");
        put(ORDERS + "/o2", "nom", "Riz", "code", "K02");
        // Only s1 and s2 should show in sales: s3 carries an old date and s4 has another code.
        sale("s1", "K01", AppHelpers.dates.today(), 1000, 2, 100, false, 1);
        sale("s2", "K01", AppHelpers.dates.yesterday(), 500, 3, 50, true, 2);
        sale("s3", "K01", "2020-01-01", 9999, 1, 1, false, 3);
        sale("s4", "K02", AppHelpers.dates.today(), 9999, 1, 1, false, 4);
        MainCommercial activity = commercial();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_commercial).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only the two K01 orders are listed; o2 belongs to K02.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Commercial: Ama", text(row(list, 0), R.id.tv_nom));
        put(ORDERS + "/a1", "nom", "Pagne", "code", "K01", "commercial", "Ama");
        idle();
        // The newly written order takes the top row.
        assertEquals("Produit: Pagne", text(row(list, 0), R.id.tv_nom));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_icon2).getVisibility());
        // Holding the role is also saved to preferences as the commercial flag.
        assertTrue(context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getBoolean("commercial", false));

        activity.findViewById(R.id.iv_vente).performClick();
        idle();
        assertEquals("X-Ventes", text(activity.getWindow().getDecorView(), R.id.tv_title));
        list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Binding row 1 means every row has been bound before the total is read.
        row(list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_total).getVisibility());
        // The total sums price times quantity: 1000 x 2 + 500 x 3 = 3500.
        assertEquals("Total: " + AppHelpers.common.formatAmount(3500L), text(activity.getWindow().getDecorView(), R.id.tv_total));
        // A new sale binds the rows again: each counts once.
        sale("s5", "K01", AppHelpers.dates.today(), 100, 1, 10, false, 5);
        idle();
        row(list, 2);
        // s5 adds 100 x 1 for 3600, so rows bound again were not counted twice.
        assertEquals("Total: " + AppHelpers.common.formatAmount(3600L), text(activity.getWindow().getDecorView(), R.id.tv_total));

        activity.findViewById(R.id.iv_commande).performClick();
        idle();
        // The orders list hides the sales total.
        assertEquals(View.GONE, activity.findViewById(R.id.cv_total).getVisibility());
        RecyclerView.Adapter<?> left = ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
        // The orders list now holds o1, b1 and a1.
        assertEquals(3, left.getItemCount());

        // The sales list opened again shows its total again; the orders list it replaced stops.
        activity.findViewById(R.id.iv_vente).performClick();
        idle();
        row(list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_total).getVisibility());
        put(ORDERS + "/a2", "nom", "Natte", "code", "K01", "commercial", "Ama");
        idle();
        // left is the replaced orders adapter: a2 never reaches it.
        assertEquals(3, left.getItemCount());
    }

    @Test
    public void commercialRefusesAUserWithoutTheRole() {
        signedIn();
        MainCommercial plain = commercial();
        assertEquals(View.GONE, plain.findViewById(R.id.llay_commercial).getVisibility());
        // Refresh without the role shows a message asking to contact the administration.
        plain.findViewById(R.id.iv_refresh).performClick();
        idle();
        assertEquals("Veuillez contactez l'administration...", toast());

        // A role withdrawn since the last launch: the refresh forgets the stored flag and code.
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().putBoolean("commercial", true).putString("Xcode", "K01").commit();
        MainCommercial former = commercial();
        former.findViewById(R.id.iv_refresh).performClick();
        idle();
        // Both the flag and the stored code are cleared by the refresh.
        assertEquals(false, context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getBoolean("commercial", false));
        assertEquals(null, context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getString("Xcode", null));
    }

    @Test
    public void commissionListsUnpaidSalesWithTheirTotal() {
        signedIn();
        sale("s1", "K01", "2026-12-01", 1000, 2, 100, false, 1);
        sale("s2", "K01", "2026-12-02", 500, 3, 50, false, 2);
        sale("s3", "K01", "2026-12-03", 500, 3, 70, true, 3);
        org.robolectric.android.controller.ActivityController<MainCommission> screen = Robolectric.buildActivity(MainCommission.class).setup();
        MainCommission activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_vente);
        // Only the unpaid s1 and s2 appear; s3 is paid.
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 0 is the newer s2, commission times quantity 50 x 3 = 150; adding s1's 100 x 2 gives
        // the 350 total.
        assertEquals("Commission: " + AppHelpers.common.formatAmount(150L), text(row(list, 0), R.id.tv_text3));
        assertEquals(AppHelpers.common.formatAmount(350L), text(activity.getWindow().getDecorView(), R.id.tv_commission_total));

        // A closed screen no longer follows the sales.
        screen.pause().stop().destroy();
        sale("s4", "K01", "2026-12-04", 500, 1, 10, false, 4);
        idle();
        // s4 is never added to the destroyed screen's adapter.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void historyListsTheTenLatestSales() {
        signedIn();
        // Twelve sales priced 100 times i; only the ten latest, s12 down to s3, are listed.
        for (int i = 1; i <= 12; i++) sale("s" + i, "K01", "2026-12-01", 100 * i, 1, 10, i % 2 == 0, i);
        org.robolectric.android.controller.ActivityController<MainHistorique> screen = Robolectric.buildActivity(MainHistorique.class).setup();
        MainHistorique activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_vente);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Vente s12", text(row(list, 0), R.id.tv_text1));
        // s12 is priced 1200 with quantity 1.
        assertEquals(AppHelpers.common.formatAmount(1200L), text(row(list, 0), R.id.tv_text3));

        screen.pause().stop().destroy();
        sale("s13", "K01", "2026-12-01", 1300, 1, 10, false, 13);
        idle();
        assertEquals("Vente s12", text(row(list, 0), R.id.tv_text1));
    }

    @Test
    public void notificationsListTheTenLatestAndMarkTheLastBoundOneRead() {
        signedIn();
        for (int i = 1; i <= 12; i++)
            put("Togo/Notification/" + UID + "/n" + i, "id", "n" + i, "message", "Message " + i, "date", "2026-12-0" + (i % 9 + 1), "heure", "10h",
                    "read", false, "timestamp", new Date(1700000000000L + i * 60000L));
        org.robolectric.android.controller.ActivityController<MainNotification> screen = Robolectric.buildActivity(MainNotification.class).setup();
        MainNotification activity = screen.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The ten latest notifications are n12 down to n3.
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Message 12", text(row(list, 0), R.id.tv_text1));
        // Binding row 9, which is n3, marks it read in the database while keeping its message; n4
        // keeps read false.
        row(list, 9);
        assertEquals(true, get("Togo/Notification/" + UID + "/n3").get("read"));
        assertEquals("Message 3", get("Togo/Notification/" + UID + "/n3").get("message"));
        assertEquals(false, get("Togo/Notification/" + UID + "/n4").get("read"));

        screen.pause().stop().destroy();
        put("Togo/Notification/" + UID + "/n13", "id", "n13", "message", "Message 13", "date", "2026-12-01", "heure", "10h", "read", false, "timestamp", new Date(1800000000000L));
        idle();
        // After destroy, the newer n13 does not reach the list.
        assertEquals("Message 12", text(row(list, 0), R.id.tv_text1));
    }
}
