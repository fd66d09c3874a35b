/*
 * Robolectric tests of the catalog screens: the product tab in MainMenu, the category tree, one
 * category's product list, and search. catalog() seeds five products across four category names,
 * two of them in Robes. Each test builds its activity after seeding and calls idle() before
 * reading lists, so loaded rows are present.
 */
package com.melrovio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.model.Produit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends TestSupport {

    /**
     * Robe courte, seeded last with the largest fourth argument, is expected first in the product
     * tab.
     */
    private void catalog() {
        product("p1", "Riz parfumé", 500, 1, "Riz");
        product("p2", "Robe longue", 1500, 2, "Robes");
        product("p3", "Ballon de foot", 800, 3, "Sport");
        product("p4", "Tensiomètre", 2000, 4, "Santé");
        product("p5", "Robe courte", 1200, 5, "Robes");
    }

    @Test
    public void productTabListsNewestFirstAndOpensDetailAndSearch() {
        signedIn();
        catalog();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        ((com.google.android.material.bottomnavigation.BottomNavigationView) menu.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_produit);
        idle();
        RecyclerView list = menu.findViewById(R.id.recycler_produit);
        assertEquals(5, list.getAdapter().getItemCount());
        View first = row(list, 0);
        assertEquals("Robe courte", text(first, R.id.tv_text0));
        // The bottom progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, menu.findViewById(R.id.progress_bar_bottom).getVisibility());
        first.findViewById(R.id.llay_click).performClick();
        // A product row opens the detail screen with the product in the serializable "produit"
        // extra.
        Intent detail = shadowOf(menu).getNextStartedActivity();
        assertEquals("p5", ((Produit) detail.getSerializableExtra("produit")).getId());
        menu.findViewById(R.id.iv_search).performClick();
        assertEquals(MainProduitSearch.class.getName(), started(menu));
    }

    @Test
    public void categoryTreeOpensTheProductsOfALeafOrOfTheWholeCategory() {
        // The category tree is built from local data: no sign-in or seeded products are needed.
        MainCategorie activity = Robolectric.buildActivity(MainCategorie.class).setup().get();
        RecyclerView side = activity.findViewById(R.id.recycler_categorie);
        RecyclerView sous = activity.findViewById(R.id.recycler_categorie2);
        assertEquals(11, side.getAdapter().getItemCount());
        // Binding the first side row is what fills the sub list, which then holds its 2 groups.
        row(side, 0);
        assertEquals(2, sous.getAdapter().getItemCount());
        RecyclerView leaves = row(sous, 0).findViewById(R.id.recycler_categorie_sous);
        assertEquals("Alimentaires", text(row(sous, 0), R.id.tv_nom));
        // Bound again after the Boissons row, the Alimentaires grid still shows its own items.
        leaves.getAdapter().notifyDataSetChanged();
        // The first leaf of Alimentaires opens a category list with the extra "Riz".
        row(leaves, 0).findViewById(R.id.llay_click).performClick();
        Intent leaf = shadowOf(activity).getNextStartedActivity();
        assertEquals("Riz", leaf.getStringExtra("categorie"));

        // Clicking the fourth side row replaces the sub list with that category's 4 groups.
        row(side, 3).findViewById(R.id.llay_click).performClick();
        assertEquals(4, sous.getAdapter().getItemCount());
        // The Supermarché row bound again, as after a scroll, leaves the choice as it is.
        side.getAdapter().notifyItemChanged(0);
        row(side, 0);
        assertEquals(4, sous.getAdapter().getItemCount());
        // The "all" link opens the selected side category as a whole, here Electronique.
        activity.findViewById(R.id.llay_all).performClick();
        assertEquals("Electronique", shadowOf(activity).getNextStartedActivity().getStringExtra("categorie"));
        activity.findViewById(R.id.cv_search).performClick();
        assertEquals(MainProduitSearch.class.getName(), started(activity));
        activity.findViewById(R.id.iv_panier).performClick();
        assertEquals(MainPanier.class.getName(), started(activity));
    }

    /**
     * Opens the category list for one name passed as the "categorie" extra, then idles so its
     * products have loaded.
     */
    private MainProduitCategorie category(String name) {
        Intent intent = new Intent(context, MainProduitCategorie.class).putExtra("categorie", name);
        MainProduitCategorie activity = Robolectric.buildActivity(MainProduitCategorie.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void categoryListsProductsOfTheNameOrOfAnyNameOfItsGroup() {
        signedIn();
        catalog();
        MainProduitCategorie robes = category("Robes");
        assertEquals("Robes", text(robes.getWindow().getDecorView(), R.id.tv_categorie));
        RecyclerView list = robes.findViewById(R.id.recycler_produit);
        // Robes lists p2 and p5, the two products seeded with that name.
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.llay_click).performClick();
        assertEquals(MainProduitDetail.class.getName(), started(robes));

        RecyclerView sport = category("Sport").findViewById(R.id.recycler_produit);
        // Only p3 is seeded as Sport, so the second row comes from another name in Sport's group.
        assertEquals(2, sport.getAdapter().getItemCount());
    }

    /**
     * Puts the term in the search field, taps the search icon and idles so results or toasts are
     * in place.
     */
    private static void search(MainProduitSearch activity, String term) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(term);
        activity.findViewById(R.id.iv_search).performClick();
        idle();
    }

    @Test
    public void searchMatchesTheLowerCasedTermAndRefusesEmptyOrUnknownTerms() {
        signedIn();
        catalog();
        MainProduitSearch activity = Robolectric.buildActivity(MainProduitSearch.class).setup().get();
        // A blank term is refused with a toast before any search runs.
        search(activity, "  ");
        assertEquals("Renseigner le nom du produit", toast());
        // Surrounding spaces and upper case are dropped before matching, so " ROBE " finds both
        // Robe products.
        search(activity, " ROBE ");
        RecyclerView list = activity.findViewById(R.id.recycler_produit);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0);
        // After results arrive, the field is enabled again for the next search.
        assertTrue(activity.findViewById(R.id.et_search).isEnabled());
        search(activity, "voiture");
        assertEquals("Aucun produit trouvé dans la base...", toast());
        // After an unknown term, the search icon is visible again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_search).getVisibility());
    }
}
