/*
 * Robolectric test of the product detail screen: its text, colour and size chips, similar
 * products, cart button, buy and cart links, sharing and download. open() is shared with
 * CartAndOrdersTest, which adds products to the cart through this screen. The share step depends
 * on the full-size image having loaded, so it is retried with sleeps and idles until a send intent
 * appears.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.Produit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends TestSupport {

    /**
     * Starts the detail screen for the given product through the "produit" extra and idles so its
     * data and lists are bound.
     */
    static MainProduitDetail open(android.content.Context context, Produit produit) {
        Intent intent = new Intent(context, MainProduitDetail.class).putExtra("produit", produit);
        MainProduitDetail activity = Robolectric.buildActivity(MainProduitDetail.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A picture on this machine, as the product's full-size image. */
    private String localImage() throws Exception {
        // The bundled drawable is copied to the cache directory so "image0" points at a file that
        // can be read without the network.
        File file = new File(context.getCacheDir(), "robe.png");
        try (InputStream in = context.getResources().openRawResource(R.drawable.categorie5_mini); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void detailShowsTheProductItsChipsAndSimilarProductsAndFillsTheCart() throws Exception {
        signedIn();
        product("p2", "Robe longue", 1500, 2, "Robes");
        product("p5", "Robe courte", 1200, 5, "Robes");
        product("p6", "Robe de soirée", 1700, 6, "Robes");
        // Overwrites p2 with every field the detail screen reads: two colours, three sizes, a
        // description, and a local full-size image.
        put("Togo/Produit/List/p2", "id", "p2", "nom", "Robe longue", "prix", 10000L, "commission", 1500L, "description", "En coton",
                "thumb0", "http://127.0.0.1:9/p2.jpg", "image0", localImage(), "categorie", Arrays.asList("Robes"),
                "couleur", Arrays.asList("Rouge", "Bleu"), "taille", Arrays.asList("M", "L", "XL"));
        MainProduitDetail activity = open(context, produitOf("p2"));
        View root = activity.getWindow().getDecorView();

        // The name is shown upper-cased.
        assertEquals("ROBE LONGUE", text(root, R.id.tv_nom));
        // The displayed price is the commission, 1500, not the prix of 10000.
        assertEquals(app.helpers.AppHelpers.common.formatAmount(1500L), text(root, R.id.tv_prix));
        assertEquals("Description: En coton", text(root, R.id.tv_description));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_detail).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_couleur)).getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_taille)).getAdapter().getItemCount());
        // The three similar rows match the three Robes products seeded, p2 included.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recycler_similaire)).getAdapter().getItemCount());

        activity.findViewById(R.id.cv_panier).performClick();
        assertEquals("Ajouté...", toast());
        assertEquals("1", text(root, R.id.tv_panier_count));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llay_panier).getVisibility());
        // A second add of the same product is refused, and the cart keeps a single entry.
        activity.findViewById(R.id.cv_panier).performClick();
        assertEquals("Déja dans le panier...", toast());
        assertEquals(1, com.melrovio.util.Session.cart.size());

        activity.findViewById(R.id.rl_panier).performClick();
        assertEquals(MainPanier.class.getName(), started(activity));
        activity.findViewById(R.id.cv_acheter).performClick();
        // Buy opens MainProduitCommande carrying the same product.
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainProduitCommande.class.getName(), buy.getComponent().getClassName());
        assertEquals("p2", ((Produit) buy.getSerializableExtra("produit")).getId());

        // Storage permission is granted up front so share and download do not stop at a permission
        // request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Dialog share = null;
        Intent sent = null;
        // Until the picture has loaded the screen says "Chargement de l'image en cours...", and the
        // user taps again.
        for (int i = 0; i < 50 && sent == null; i++) {
            Thread.sleep(100);
            idle();
            activity.findViewById(R.id.iv_share).performClick();
            share = ShadowDialog.getLatestDialog();
            share.findViewById(R.id.cv_whatsapp).performClick();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(((ImageView) activity.findViewById(R.id.iv_image)).getDrawable() instanceof BitmapDrawable);
        assertNotNull(share.findViewById(R.id.cv_whatsapp_bus));
        assertNotNull(share.findViewById(R.id.cv_telegram));
        assertNotNull(share.findViewById(R.id.cv_others));
        // The WhatsApp share is an ACTION_SEND aimed at the com.whatsapp package, carrying both
        // the text and the image stream.
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Produit: Robe longue\nPrix: "));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.iv_download).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Image enrégistré dans votre galerie...", toast());
    }
}
