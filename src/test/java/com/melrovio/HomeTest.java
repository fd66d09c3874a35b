/*
 * Robolectric tests of MainMenu's home tab and the image slider adapter. slides() writes one
 * document holding the slider and banner images, the first banner's link and an appVersion. home()
 * builds MainMenu and idles so that document, products, deals and notifications have loaded. The
 * tests check the shown lists and counts, the intents started by shortcuts and banners, and that a
 * newer appVersion sends the user to the store.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrovio.model.Produit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    /**
     * The link has the form prefix-value, where the prefix is "produit", "categorie" or "link",
     * and decides what the first banner opens.
     */
    private static void slides(String link, long appVersion) {
        put("Togo/Slide/ImageDistributeur/Link", "slide1", "http://127.0.0.1:9/s1.jpg", "slide2", "http://127.0.0.1:9/s2.jpg",
                "slide3", "http://127.0.0.1:9/s3.jpg", "slide4", "http://127.0.0.1:9/s4.jpg", "slide5", "http://127.0.0.1:9/s5.jpg",
                "image1", "http://127.0.0.1:9/b1.jpg", "image1Link", link, "image2", "http://127.0.0.1:9/b2.jpg", "appVersion", appVersion);
    }

    private MainMenu home() {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        idle();
        return menu;
    }

    @Test
    public void homeShowsSlidesBadgeNewestProductsAndDealsAndItsShortcuts() {
        signedIn();
        slides("produit-p3", 21);
        for (int i = 1; i <= 14; i++) product("p" + i, "Produit " + i, 100 * i, i, "Riz");
        // Seven deals with dealTime 1 to 7 and increasing timestamps, so Affaire 7 is the most
        // recent.
        for (int i = 1; i <= 7; i++) put("Togo/Produit/List/d" + i, "nom", "Affaire " + i, "commission", 50L, "deal", true, "dealTime", (long) i, "timestamp", new Date(1800000000000L + i));
        // An unread notification for the signed-in user makes the notification badge visible.
        put("Togo/Notification/" + UID + "/n1", "message", "Bonjour", "read", false, "timestamp", new Date());
        MainMenu menu = home();

        assertEquals(5, ((RecyclerView) menu.findViewById(R.id.viewPager)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_notification).getVisibility());
        RecyclerView produits = menu.findViewById(R.id.recycler_produit);
        // 14 products and 7 deals are seeded, yet the list stops at 12 rows, with the newest deal,
        // Affaire 7, first.
        assertEquals(12, produits.getAdapter().getItemCount());
        assertEquals("Affaire 7", text(row(produits, 0), R.id.tv_text0));
        // The promo list shows 6 of the 7 deals.
        assertEquals(6, ((RecyclerView) menu.findViewById(R.id.recycler_promo)).getAdapter().getItemCount());

        menu.findViewById(R.id.iv_slide1).performClick();
        idle();
        // With link "produit-p3", the first banner opens the detail screen for p3.
        assertEquals("p3", ((Produit) shadowOf(menu).getNextStartedActivity().getSerializableExtra("produit")).getId());
        menu.findViewById(R.id.llay_categorie).performClick();
        assertEquals(MainCategorie.class.getName(), started(menu));
        menu.findViewById(R.id.llay_historique).performClick();
        assertEquals(MainHistorique.class.getName(), started(menu));
        menu.findViewById(R.id.llay_commission).performClick();
        assertEquals(MainCommission.class.getName(), started(menu));
        menu.findViewById(R.id.llay_localisation).performClick();
        // The location shortcut starts its screen with the "check" extra set to true.
        assertTrue(shadowOf(menu).getNextStartedActivity().getBooleanExtra("check", false));
        menu.findViewById(R.id.rl_icon_notification).performClick();
        assertEquals(MainNotification.class.getName(), started(menu));

        menu.findViewById(R.id.iv_slide2).performClick();
        Dialog call = ShadowDialog.getLatestDialog();
        call.findViewById(R.id.cv_call2).performClick();
        Intent dial = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The second banner opens a call dialog, and its button starts a dial intent for the
        // number shown.
        assertEquals("+22890000000", dial.getData().getSchemeSpecificPart());

        menu.findViewById(R.id.llay_commande).performClick();
        idle();
        // The orders shortcut swaps in MainCommande and checks the third bottom-navigation item,
        // index 2, to match.
        assertTrue(MainMenuTest.current(menu) instanceof MainCommande);
        assertTrue(((BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).getMenu().getItem(2).isChecked());
    }

    @Test
    public void bannerLinksOpenACategoryOrAPageAndAnObsoleteVersionSendsToTheStore() {
        signedIn();
        slides("categorie-Robes", 21);
        MainMenu menu = home();
        menu.findViewById(R.id.iv_slide1).performClick();
        // "categorie-Robes" opens a category list with the extra "Robes".
        assertEquals("Robes", shadowOf(menu).getNextStartedActivity().getStringExtra("categorie"));

        slides("link-https://boutique.example/promo", 21);
        menu = home();
        menu.findViewById(R.id.iv_slide1).performClick();
        // A "link-" value opens the rest of the string as the intent's data URI.
        assertEquals("https://boutique.example/promo", shadowOf(menu).getNextStartedActivity().getData().toString());

        slides("produit-p1", 22);
        menu = home();
        // appVersion 21 lets the home screen run, while 22 triggers the obsolete toast, a store
        // intent for the app's id, and finishing the menu.
        assertEquals("Cette version est obsolete... Télécharger la nouvelle version sur le play Store", toast());
        assertEquals("market://details?id=com.melrovio", shadowOf(menu).getNextStartedActivity().getData().toString());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sliderShowsAsManySlidesAsItIsGiven() {
        java.util.ArrayList<com.melrovio.model.SliderItem> three = new java.util.ArrayList<>();
        for (int i = 1; i <= 3; i++) three.add(new com.melrovio.model.SliderItem("http://127.0.0.1:9/s" + i + ".jpg", "p" + i, "produit"));
        ImageSliderAdapter slider = new ImageSliderAdapter(context, three);
        // The adapter reports exactly as many items as slides passed in.
        assertEquals(3, slider.getItemCount());
        // Binding the last position, 2, on a holder created with a bare FrameLayout parent must
        // complete without an exception.
        slider.bindVH(slider.onCreateViewHolder(new android.widget.FrameLayout(context), 0), 2);
    }
}
