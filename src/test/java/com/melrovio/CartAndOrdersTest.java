/*
 * Robolectric tests of the cart screen and the "my orders" tab. Products reach the cart only by
 * clicking add on their detail screens, so MainPanier is built after those clicks to pick up
 * Session.cart. The order form then writes a basket document and one item document per product
 * under ORDERS. The tests then check what the orders list, its sheets and the edit dialog show and
 * save. Session.cart is static and shared between tests, so it is reset before it is filled, and
 * idle() runs between a click and the asserts that depend on it.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.melrovio.util.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CartAndOrdersTest extends TestSupport {

    /**
     * Selecting menu_commande swaps the orders list into MainMenu, and idle() lets it load before
     * a caller reads the recycler view.
     */
    private MainMenu ordersTab() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_commande);
        idle();
        return menu;
    }

    /**
     * The "admin-token" stored here is what the basket's push notification must be addressed to,
     * as checked after the order is placed. Resetting Session.cart first keeps products left by an
     * earlier test out of the two rows.
     */
    private MainPanier cartWithTwoProducts() {
        signedIn();
        put("Togo/Token/Users/admin@demo-shop.example", "token", "admin-token");
        product("p1", "Riz parfumé", 500, 1, "Riz");
        product("p2", "Robe longue", 1500, 2, "Robes");
        Session.cart = new java.util.ArrayList<>();
        DetailTest.open(context, produitOf("p1")).findViewById(R.id.cv_panier).performClick();
        DetailTest.open(context, produitOf("p2")).findViewById(R.id.cv_panier).performClick();
        MainPanier cart = Robolectric.buildActivity(MainPanier.class).setup().get();
        idle();
        return cart;
    }

    /**
     * Returns the latest dialog Robolectric has recorded, which is the order form only if the
     * click opened one; otherwise it is an older dialog or null.
     */
    private static Dialog orderDialog(MainPanier cart) {
        cart.findViewById(R.id.cv_commander).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void cartOrdersOneBasketThatMyOrdersListWithItsItems() throws Exception {
        MainPanier cart = cartWithTwoProducts();
        RecyclerView lines = cart.findViewById(R.id.recyclerView);
        // There is one row per product added in cartWithTwoProducts.
        assertEquals(2, lines.getAdapter().getItemCount());
        View first = row(lines, 0), second = row(lines, 1);
        assertEquals("Riz parfumé", text(first, R.id.tv_nom));
        // The price text is compared with the shared formatter's output rather than a literal
        // string, so it follows whatever grouping and suffix formatAmount produces.
        assertEquals(app.helpers.AppHelpers.common.formatAmount(10000L), text(first, R.id.tv_prix));
        // The quantities set here are carried into the item documents: below, the rice item must
        // have quantite 2 and the dress 1.
        first.findViewById(R.id.iv_plus).performClick();
        second.findViewById(R.id.iv_mois).performClick();
        assertEquals("2", text(first, R.id.tv_quantite));
        assertEquals("1", text(second, R.id.tv_quantite));
        second.findViewById(R.id.iv_detail).performClick();
        // The detail icon on a cart row opens MainProduitDetail.
        assertEquals(MainProduitDetail.class.getName(), started(cart));

        Dialog form = orderDialog(cart);
        form.findViewById(R.id.tv_dateLivraison).performClick();
        // The date and time are picked before the text fields are filled, and save is clicked only
        // once every required field has a value.
        pickDateAndTime();
        type(form.getWindow().getDecorView(), R.id.et_client, "Yao");
        type(form.getWindow().getDecorView(), R.id.et_phone, "91000000");
        type(form.getWindow().getDecorView(), R.id.et_lieuxLivraison, "Bè");
        form.findViewById(R.id.cv_enregistrer).performClick();
        idle();

        // Three documents are expected: one basket with no "nom" and the two product items.
        assertEquals(3, orders().size());
        Map<String, Object> basket = null;
        // The basket is recognised as the only document without a "nom"; item documents carry one.
        for (Map<String, Object> order : orders()) if (order.get("nom") == null) basket = order;
        assertEquals("Yao", basket.get("client"));
        assertEquals(UID, basket.get("commercial_id"));
        for (Map<String, Object> order : orders())
            if (order.get("nom") != null) {
                // Each item is linked to the basket by storing the basket's id in "parent".
                assertEquals(basket.get("id"), order.get("parent"));
                assertEquals(order.get("nom").equals("Riz parfumé") ? 2L : 1L, order.get("quantite"));
            }
        // A successful order empties the shared cart, and the cart screen switches to its empty
        // view.
        assertTrue(Session.cart.isEmpty());
        assertEquals(View.VISIBLE, cart.findViewById(R.id.llay_empty).getVisibility());
        // The push sent for the basket id is addressed to the token stored under the admin's
        // entry.
        assertEquals("admin-token", pushFor((String) basket.get("id")).getString("to"));

        MainMenu menu = ordersTab();
        RecyclerView mine = menu.findViewById(R.id.recyclerView);
        // Only the basket is listed in my orders; its two items, which have a parent, are not.
        assertEquals(1, mine.getAdapter().getItemCount());
        View row = row(mine, 0);
        // A basket row is titled "Panier: " followed by the client name.
        assertEquals("Panier: Yao", text(row, R.id.tv_nom));
        row.findViewById(R.id.llay_click).performClick();
        idle();
        Dialog basketSheet = ShadowDialog.getLatestDialog();
        RecyclerView items = basketSheet.findViewById(R.id.recyclerViewMulti);
        // The basket sheet lists the two items whose parent is the basket id.
        assertEquals(2, items.getAdapter().getItemCount());
        // A closed sheet no longer follows the basket.
        basketSheet.dismiss();
        // This late item has the basket id as its parent, so the count would rise to 3 if the
        // dismissed sheet's adapter still received updates.
        put(ORDERS + "/late", "nom", "Pagne", "parent", basket.get("id"));
        idle();
        assertEquals(2, items.getAdapter().getItemCount());
    }

    /**
     * Each missing field blocks the save with its own toast, and the fields are checked in a fixed
     * order: date, then client, then phone, then place.
     */
    @Test
    public void cartOrderRefusesAnEmptyCartAndChecksItsFieldsInOrder() {
        signedIn();
        MainPanier empty = Robolectric.buildActivity(MainPanier.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.llay_empty).getVisibility());
        // Ordering from an empty cart is refused before any form opens.
        empty.findViewById(R.id.cv_commander).performClick();
        assertEquals("Votre panier est vide...", toast());

        MainPanier cart = cartWithTwoProducts();
        Dialog form = orderDialog(cart);
        View root = form.getWindow().getDecorView();
        form.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez selectionner la date et l'heure de livraison...", toast());
        form.findViewById(R.id.tv_dateLivraison).performClick();
        pickDateAndTime();
        form.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner le nom du client", toast());
        type(root, R.id.et_client, "Yao");
        form.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner votre numéro du client...", toast());
        type(root, R.id.et_phone, "91000000");
        form.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner le lieux de livraison", toast());
        // None of the refused saves writes an order, and the cart keeps both products.
        assertTrue(orders().isEmpty());
        assertEquals(2, Session.cart.size());
    }

    /**
     * Writes a top-level order (parent null) of 2 × 1500, so its sheet shows 3000. The delivery
     * flag (null, false or true) decides the progress step and whether edits and cancels are
     * refused.
     */
    private static void order(String id, Boolean delivery) {
        put(ORDERS + "/" + id, "id", id, "nom", "Robe " + id, "client", "Yao", "client_number", "91000000", "prix", 1500L, "quantite", 2L,
                "date", "2026-12-24", "heure", "9h5min", "lieux", "Bè", "commercial_id", UID, "parent", null, "delivery", delivery);
    }

    /**
     * Opens the sheet of the row at the given position and returns the decor view of the latest
     * dialog.
     */
    private static View sheetOf(MainMenu menu, int position) {
        row(menu.findViewById(R.id.recyclerView), position).findViewById(R.id.llay_click).performClick();
        idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void myOrdersShowTheSheetThenEditAndCancelAnOrder() {
        signedIn();
        MainMenu menu = ordersTab();
        // With no orders yet the tab shows its empty view.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.llay_empty).getVisibility());
        order("o1", null);
        // o2 has no "nom" and x1 belongs to another commercial_id. The list therefore shows o1, o2
        // and o3 but not x1.
        put(ORDERS + "/o2", "id", "o2", "client", "Yao", "date", "2026-12-24", "commercial_id", UID, "parent", null);
        order("o3", null);
        put(ORDERS + "/x1", "nom", "Autre", "commercial_id", "someone-else", "parent", null);
        idle();
        RecyclerView list = menu.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View sheet = sheetOf(menu, 0);
        // 3000 CFA is prix 1500 times quantite 2, as seeded by order().
        assertEquals("3000 CFA", text(sheet, R.id.tv_prix));
        // An order with delivery null sits at progress 20; one with delivery true shows 80 in the
        // next test.
        assertEquals(20, ((ProgressBar) sheet.findViewById(R.id.progress_horizontal)).getProgress());

        sheet.findViewById(R.id.cv_modifier).performClick();
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The plus button raises the quantity from 2 to 3, which is the value expected in the
        // saved document.
        edit.findViewById(R.id.tv_plus).performClick();
        type(edit, R.id.et_client, "Yao Kodjo");
        type(edit, R.id.et_lieuxLivraison, "Adidogomé");
        type(edit, R.id.et_phone, "92000000");
        // A new date whose time picker is cancelled leaves the date and time as they were.
        edit.findViewById(R.id.tv_dateLivraison).performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog.updateDate takes a zero-based month, so 0 is January, giving 5 January
        // 2027.
        date.updateDate(2027, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // This cancels the time picker that opened after the date was confirmed.
        ShadowDialog.getLatestDialog().cancel();
        edit.findViewById(R.id.cv_enregistrer).performClick();
        idle();
        Map<String, Object> saved = get(ORDERS + "/o1");
        assertEquals("Yao Kodjo", saved.get("client"));
        // The date remains the seeded 2026-12-24 because the time step was cancelled.
        assertEquals("2026-12-24", saved.get("date"));
        assertEquals(3L, saved.get("quantite"));
        assertEquals("Adidogomé", saved.get("lieux"));
        assertEquals("92000000", saved.get("client_number"));
        assertEquals("Enrégistrement terminée...", toast());

        sheet = sheetOf(menu, 0);
        sheet.findViewById(R.id.cv_annuler).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(get(ORDERS + "/o1"));
        assertEquals("Commande annulée...", toast());
        // With o1 gone, rows shift up. Row 0 is now o2, which has no nom and shows iv_icon2. Row 1
        // is o3, titled "Produit: " plus its name, with iv_icon2 hidden.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_icon2).getVisibility());
        assertEquals("Produit: Robe o3", text(row(list, 1), R.id.tv_nom));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.iv_icon2).getVisibility());
    }

    @Test
    public void myOrdersRefuseChangesOnceDeliveryIsSetAndCheckTheEditForm() {
        signedIn();
        order("o1", null);
        order("o2", false);
        order("o3", true);
        MainMenu menu = ordersTab();
        // Rows follow the seeding order o1, o2, o3, so position 2 is o3, whose delivery is true.
        View sheet = sheetOf(menu, 2);
        assertEquals(80, ((ProgressBar) sheet.findViewById(R.id.progress_horizontal)).getProgress());
        sheet.findViewById(R.id.cv_modifier).performClick();
        assertEquals("Livraison en cours...", toast());
        // o2 has delivery false, not null, and that is already enough to refuse a cancel.
        sheetOf(menu, 1).findViewById(R.id.cv_annuler).performClick();
        assertEquals("Impossible une fois la livraison lancée...", toast());

        sheetOf(menu, 0).findViewById(R.id.cv_modifier).performClick();
        View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Two minus clicks from quantity 2: the first brings it to 1 and the second is refused
        // with a toast.
        edit.findViewById(R.id.tv_mois).performClick();
        edit.findViewById(R.id.tv_mois).performClick();
        assertEquals("La quantite ne peut être inférieur à 1", toast());
        // The edit form checks client, then place, then phone, which is a different order from the
        // order form's.
        type(edit, R.id.et_client, "");
        edit.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner le nom du client...", toast());
        type(edit, R.id.et_client, "Yao");
        type(edit, R.id.et_lieuxLivraison, "");
        edit.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner le lieux de livraison", toast());
        type(edit, R.id.et_lieuxLivraison, "Bè");
        type(edit, R.id.et_phone, "");
        edit.findViewById(R.id.cv_enregistrer).performClick();
        assertEquals("Veuillez renseigner votre numéro de téléphone...", toast());
        // None of the refused saves reached the store, so quantite is still the seeded 2.
        assertEquals(2L, get(ORDERS + "/o1").get("quantite"));

        // The order was deleted meanwhile: the save reports the error and closes its dialog.
        type(edit, R.id.et_phone, "92000000");
        // The document is deleted directly through Firestore at Togo/Commande/List/o1 while the
        // edit dialog is still open.
        FirebaseFirestore.getInstance().collection("Togo").document("Commande").collection("List").document("o1").delete();
        edit.findViewById(R.id.cv_enregistrer).performClick();
        idle();
        assertTrue(toast().startsWith("Erreur: "));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
