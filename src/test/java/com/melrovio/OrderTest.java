/*
 * Drives the order form opened from a product. open signs in, seeds an admin token and a product,
 * can give the product colour and size lists, and passes it to the form in the intent. The first
 * test fills every field and picks a location through the location screen. It then saves and
 * checks the order document, the cleared stored location and the push built for the admin. The
 * second test saves after each field so that the validation toasts come out in check order.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.Produit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OrderTest extends TestSupport {

    private MainProduitCommande open(boolean withVariants) {
        signedIn();
        // The push for a new order must carry this admin token in its to field.
        put("Togo/Token/Users/admin@demo-shop.example", "token", "admin-token");
        product("p2", "Robe longue", 1500, 2, "Robes");
        Produit produit = produitOf("p2");
        if (withVariants) {
            // The colour and size lists give the form rows to pick from and two more required
            // choices.
            produit.setCouleur(Arrays.asList("Rouge", "Bleu"));
            produit.setTaille(Arrays.asList("M", "L"));
        }
        Intent intent = new Intent(context, MainProduitCommande.class).putExtra("produit", produit);
        return Robolectric.buildActivity(MainProduitCommande.class, intent).setup().get();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.cv_enregistrer).performClick();
        idle();
    }

    @Test
    public void orderWritesTheOrderWithItsChoicesAndPushesItToTheAdmin() throws Exception {
        MainProduitCommande activity = open(true);
        View root = activity.getWindow().getDecorView();
        // Plus twice, then minus once, leaves a quantity of 2.
        activity.findViewById(R.id.iv_plus).performClick();
        activity.findViewById(R.id.iv_plus).performClick();
        activity.findViewById(R.id.iv_mois).performClick();
        assertEquals("2", text(root, R.id.tv_quantite));
        activity.findViewById(R.id.tv_dateLivraison).performClick();
        pickDateAndTime();
        // The label spells the month out, while the saved order holds the same day in
        // year-month-day form and the time as written.
        assertEquals("24 Decembre 2026: 9h5min", text(root, R.id.tv_dateLivraison));
        type(root, R.id.et_client, "Yao");
        type(root, R.id.et_phone, "91000000");
        type(root, R.id.et_lieuxLivraison, "Lomé, Bè");
        // Row 1 of the colours is the second entry, so Bleu is chosen; row 0 of the sizes is M.
        row(activity.findViewById(R.id.recycler_couleur), 1).findViewById(R.id.cv_click).performClick();
        row(activity.findViewById(R.id.recycler_taille), 0).findViewById(R.id.cv_click).performClick();

        // The stored location is what the location screen hands back once picked.
        context.getSharedPreferences("online_user", Context.MODE_PRIVATE).edit().putString("geo", "geo:6.13,1.22").putString("geoNom", "Yao").commit();
        activity.findViewById(R.id.cv_localisation).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MainLocationGet.class.getName(), asked.getComponent().getClassName());
        // The result intent is empty; the form fills the location from the preferences.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
        assertEquals("geo:6.13,1.22", text(root, R.id.tv_localisation));
        save(activity);

        Map<String, Object> order = orders().get(0);
        assertEquals("Robe longue", order.get("nom"));
        assertEquals(2L, order.get("quantite"));
        assertEquals("2026-12-24", order.get("date"));
        assertEquals("9h5min", order.get("heure"));
        assertEquals("Bleu", order.get("couleur"));
        assertEquals("M", order.get("taille"));
        assertEquals("geo:6.13,1.22", order.get("localisation"));
        assertEquals(UID, order.get("commercial_id"));
        assertEquals("K01", order.get("code"));
        // parent must be present with a null value, not just absent.
        assertTrue(order.containsKey("parent") && order.get("parent") == null);
        assertTrue(activity.isFinishing());
        // Saving clears the stored location so it is not reused for the next order.
        assertNull(context.getSharedPreferences("online_user", Context.MODE_PRIVATE).getString("geo", null));

        // The push is found by the new order's id.
        JSONObject push = pushFor((String) order.get("id"));
        assertEquals("admin-token", push.getString("to"));
        assertEquals("Nouvelle commande", push.getJSONObject("data").getString("message"));
        assertEquals("admin@demo-shop.example", push.getJSONObject("data").getString("reciever"));
    }

    @Test
    public void orderFormChecksItsFieldsInOrder() {
        MainProduitCommande activity = open(true);
        View root = activity.getWindow().getDecorView();
        // Saving an empty form reports the missing date first; each later save fixes one field and
        // reveals the next check.
        save(activity);
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", toast());
        activity.findViewById(R.id.tv_dateLivraison).performClick();
        pickDateAndTime();
        save(activity);
        assertEquals("Veuillez renseigner le nom du client", toast());
        type(root, R.id.et_client, "Yao");
        save(activity);
        assertEquals("Veuillez renseigner votre numéro du client...", toast());
        type(root, R.id.et_phone, "91000000");
        save(activity);
        assertEquals("Veuillez renseigner le lieux de livraison", toast());
        type(root, R.id.et_lieuxLivraison, "Bè");
        save(activity);
        assertEquals("Veuillez selectionner une couleur...", toast());
        row(activity.findViewById(R.id.recycler_couleur), 0).findViewById(R.id.cv_click).performClick();
        save(activity);
        assertEquals("Veuillez selectionner une taille ou numéro...", toast());
        // None of the refused saves wrote an order.
        assertTrue(orders().isEmpty());
    }
}
