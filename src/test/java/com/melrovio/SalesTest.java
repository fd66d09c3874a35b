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

    private static void sale(String id, String code, String date, long prix, long quantite, long commission, boolean pay, int minutes) {
        put("Togo/Sale/Collection/" + id, "nom", "Vente " + id, "code", code, "commercial_id", UID, "date", date, "prix", prix,
                "quantite", quantite, "commission", commission, "pay", pay, "timestamp", new Date(1700000000000L + minutes * 60000L));
    }

    private MainCommercial commercial() {
        MainCommercial activity = Robolectric.buildActivity(MainCommercial.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void commercialListsOrdersOfItsCodeThenRecentSalesWithTheirTotal() {
        signedIn();
        FirebaseAuth.setCustomUserClaims(UID, map("commercial", true, "code", "K01"));
        put(ORDERS + "/o1", "nom", "Robe", "code", "K01", "commercial", "Ama");
        put(ORDERS + "/b1", "code", "K01", "commercial", "Ama", "date", "2026-12-24");
        put(ORDERS + "/o2", "nom", "Riz", "code", "K02");
        sale("s1", "K01", AppHelpers.dates.today(), 1000, 2, 100, false, 1);
        sale("s2", "K01", AppHelpers.dates.yesterday(), 500, 3, 50, true, 2);
        sale("s3", "K01", "2020-01-01", 9999, 1, 1, false, 3);
        sale("s4", "K02", AppHelpers.dates.today(), 9999, 1, 1, false, 4);
        MainCommercial activity = commercial();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_commercial).getVisibility());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Commercial: Ama", text(row(list, 0), R.id.tv_nom));
        put(ORDERS + "/a1", "nom", "Pagne", "code", "K01", "commercial", "Ama");
        idle();
        assertEquals("Produit: Pagne", text(row(list, 0), R.id.tv_nom));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_icon2).getVisibility());
        assertTrue(context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getBoolean("commercial", false));

        activity.findViewById(R.id.iv_vente).performClick();
        idle();
        assertEquals("X-Ventes", text(activity.getWindow().getDecorView(), R.id.tv_title));
        list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_total).getVisibility());
        assertEquals("Total: " + AppHelpers.common.formatAmount(3500L), text(activity.getWindow().getDecorView(), R.id.tv_total));

        activity.findViewById(R.id.iv_commande).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.cv_total).getVisibility());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void commercialRefusesAUserWithoutTheRole() {
        signedIn();
        MainCommercial plain = commercial();
        assertEquals(View.GONE, plain.findViewById(R.id.llay_commercial).getVisibility());
        plain.findViewById(R.id.iv_refresh).performClick();
        idle();
        assertEquals("Veuillez contactez l'administration...", toast());
    }

    @Test
    public void commissionListsUnpaidSalesWithTheirTotal() {
        signedIn();
        sale("s1", "K01", "2026-12-01", 1000, 2, 100, false, 1);
        sale("s2", "K01", "2026-12-02", 500, 3, 50, false, 2);
        sale("s3", "K01", "2026-12-03", 500, 3, 70, true, 3);
        MainCommission activity = Robolectric.buildActivity(MainCommission.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_vente);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Commission: " + AppHelpers.common.formatAmount(150L), text(row(list, 0), R.id.tv_text3));
        assertEquals(AppHelpers.common.formatAmount(350L), text(activity.getWindow().getDecorView(), R.id.tv_commission_total));
    }

    @Test
    public void historyListsTheTenLatestSales() {
        signedIn();
        for (int i = 1; i <= 12; i++) sale("s" + i, "K01", "2026-12-01", 100 * i, 1, 10, i % 2 == 0, i);
        MainHistorique activity = Robolectric.buildActivity(MainHistorique.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_vente);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Vente s12", text(row(list, 0), R.id.tv_text1));
        assertEquals(AppHelpers.common.formatAmount(1200L), text(row(list, 0), R.id.tv_text3));
    }

    @Test
    public void notificationsListTheTenLatestAndMarkTheLastBoundOneRead() {
        signedIn();
        for (int i = 1; i <= 12; i++)
            put("Togo/Notification/" + UID + "/n" + i, "id", "n" + i, "message", "Message " + i, "date", "2026-12-0" + (i % 9 + 1), "heure", "10h",
                    "read", false, "timestamp", new Date(1700000000000L + i * 60000L));
        MainNotification activity = Robolectric.buildActivity(MainNotification.class).setup().get();
        idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("Message 12", text(row(list, 0), R.id.tv_text1));
        row(list, 9);
        assertEquals(true, get("Togo/Notification/" + UID + "/n3").get("read"));
        assertEquals(false, get("Togo/Notification/" + UID + "/n4").get("read"));
    }
}
