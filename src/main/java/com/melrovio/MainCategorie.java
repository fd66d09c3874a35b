/*
 * Builds a two-pane category browser from lists written into the code: a vertical side list of
 * main categories, and beside it the sub categories of the one selected, where each sub category
 * row holds its own three-column grid of icon cells. onCreate sets the layout, looks up the two
 * lists, wires the toolbar buttons and then fills the side list. The side adapter's first bind of
 * "Supermarché" selects it and fills the right pane, and later taps on side rows refill it. The
 * selected name and id, and the row views that show the highlight, live in fields shared by the
 * binders, the click handlers and highlightSelected. Tapping a sub category row, a grid cell or
 * the llay_all view opens MainProduitCategorie with a name and id, while the other buttons close
 * the screen or open search or the cart.
 */
package com.melrovio;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovio.adapter.CategorieAdapter;
import com.melrovio.adapter.CategorieSideAdapter;
import com.melrovio.model.Categorie;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

/**
 * MainCategorie is the java component (controller)
 * which handles the application's main categories view
 * and sub categories dynamic views.
 */
public class MainCategorie extends AppCompatActivity {

    /**
     * The eleven main categories of the side list, built once by initCategories and read by
     * position in the side binder.
     */
    private ArrayList<Categorie> categories;
    /**
     * Sub categories of the current selection. initSousCategories replaces this list and its
     * adapter together, so the row binder, which reads this field rather than the adapter's own
     * list, indexes the list that the attached adapter was built with.
     */
    private ArrayList<Categorie> sousCategories;
    /**
     * Adapter of the side list; its anonymous subclass in initCategories carries the selection and
     * highlight logic.
     */
    private CategorieSideAdapter categoriesAdapter;
    /**
     * sousCategoriesAdapter is replaced on each selection. articlesAdapter is overwritten on each
     * sub category row bind, so it holds only the grid adapter made last; earlier grids keep
     * working because each nested RecyclerView keeps its own adapter.
     */
    private CategorieAdapter sousCategoriesAdapter, articlesAdapter;
    /**
     * Looked up in bindViews; both must be set before initCategories and initSousCategories give
     * them layout managers and adapters.
     */
    private RecyclerView categoriesRecycler, sousCategoriesRecycler;
    /**
     * Null until the first selection. Both are set together, either by the initial "Supermarché"
     * bind or by a side row tap. The llay_all handler reads them when it is tapped.
     */
    private String selectedCategorieName, selectedCategorieId;
    /**
     * Scratch list rebuilt on every sub category row bind; each grid adapter keeps its own
     * reference (rowItems), because the next bind replaces this field.
     */
    private ArrayList<Categorie> sousCategoriesOfSelected;
    /**
     * Views of the side row that currently shows the highlight. selectedLayout is set to null when
     * that row is rebound to another category, but selectedIndicator is not, so code checks
     * selectedLayout before touching either.
     */
    private LinearLayout selectedLayout, selectedIndicator;

    /**
     * The main categories are static and hard coded here
     */
    private void initCategories() {
        //main categories fill, add your category here
        categories = new ArrayList<>();
        // Order here is the display order, top to bottom. initSousCategories matches these exact
        // names, so a name changed here without the same change there leaves the right pane empty
        // for it.
        categories.add(new Categorie("dfsdf", "Supermarché"));
        categories.add(new Categorie("dfsdf", "Mode Homme"));
        categories.add(new Categorie("dfsdf", "Mode Femme"));
        categories.add(new Categorie("dfsdf", "Electronique"));
        categories.add(new Categorie("dfsdf", "Maison et bureau"));
        categories.add(new Categorie("dfsdf", "Nos packs"));
        categories.add(new Categorie("dfsdf", "Informatique"));
        categories.add(new Categorie("dfsdf", "Téléphones et Tablettes"));
        categories.add(new Categorie("dfsdf", "Santé et bien être"));
        categories.add(new Categorie("dfsdf", "Bricolage et outils"));
        categories.add(new Categorie("dfsdf", "Autres catégories"));

        //initializing the main categories adapter and view
        categoriesAdapter = new CategorieSideAdapter(this, categories) {
            // RecyclerView reuses rows, so a row is bound again each time it scrolls back in.
            // Highlight, text and listener are therefore set or reset on every call, not only on
            // first display.
            @Override
            public void onBindViewHolder(@NonNull CategorieSideViewHolder holder, int position) {
                Categorie categorie = categories.get(position);
                // Binding the "Supermarché" row while nothing is selected makes it the selected
                // category, so the screen opens with its sub categories shown. A rebind after
                // scrolling keeps the user's choice.
                if (categorie.getNom().equals("Supermarché") && selectedCategorieName == null) {
                    // The name is assigned before initSousCategories runs, because that method
                    // calls equals on it and would throw a NullPointerException on null.
                    selectedCategorieName = categorie.getNom();
                    selectedCategorieId = categorie.getId();
                    initSousCategories();
                }
                // A reused row shows the highlight only while it holds the selected category.
                if (categorie.getNom().equals(selectedCategorieName)) {
                    highlightSelected(holder);
                } else if (holder.selectLayout == selectedLayout) {
                    // The row was recycled away from the selected category, so its leftover
                    // highlight is hidden. Nulling the reference keeps highlightSelected from
                    // later clearing a row that now shows something else.
                    selectedLayout.setVisibility(View.GONE);
                    selectedIndicator.setBackgroundColor(getResources().getColor(R.color.myWhite));
                    selectedLayout = null;
                }
                holder.nameText.setText(categorie.getNom());
                // The listener captures this bind's categorie and holder. A tap stores name and id
                // first, since initSousCategories reads the name, then rebuilds the right pane and
                // moves the highlight. For example, tapping "Mode Homme" gives three rows:
                // "Vêtements Homme", "Chaussures Homme" and "Accessoires Homme".
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedCategorieName = categorie.getNom();
                        selectedCategorieId = categorie.getId();
                        initSousCategories();
                        highlightSelected(holder);
                    }
                });
            }
        };
        // A vertical list with one row per main category.
        categoriesRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoriesAdapter.notifyDataSetChanged();
        categoriesRecycler.setAdapter(categoriesAdapter);
    }

    /**
     * The sub categories are static and hard coded here
     */
    private void initSousCategories() {
        //sub categories fill, add your sub category here
        sousCategories = new ArrayList<>();
        // Exact, case-sensitive comparison with the side list names. A name with no branch leaves
        // the list empty, so the right pane shows no rows instead of failing.
        if (selectedCategorieName.equals("Supermarché")) {
            sousCategories.add(new Categorie("dfsdf", "Alimentaires"));
            sousCategories.add(new Categorie("dfsdf", "Boissons"));
        } else if (selectedCategorieName.equals("Mode Homme")) {
            sousCategories.add(new Categorie("dfsdf", "Vêtements Homme"));
            sousCategories.add(new Categorie("dfsdf", "Chaussures Homme"));
            sousCategories.add(new Categorie("dfsdf", "Accessoires Homme"));
        } else if (selectedCategorieName.equals("Mode Femme")) {
            sousCategories.add(new Categorie("dfsdf", "Vêtements Femme"));
            sousCategories.add(new Categorie("dfsdf", "Chaussures Femme"));
            sousCategories.add(new Categorie("dfsdf", "Accessoires Femme"));
        } else if (selectedCategorieName.equals("Electronique")) {
            sousCategories.add(new Categorie("dfsdf", "Télévision"));
            sousCategories.add(new Categorie("dfsdf", "Audio et Hifi"));
            sousCategories.add(new Categorie("dfsdf", "Photo et Camera"));
            sousCategories.add(new Categorie("dfsdf", "Accessoires électroniques"));
        } else if (selectedCategorieName.equals("Maison et bureau")) {
            sousCategories.add(new Categorie("dfsdf", "Petit Électroménagers"));
            sousCategories.add(new Categorie("dfsdf", "Gros Électroménagers"));
            sousCategories.add(new Categorie("dfsdf", "Cuisine"));
            sousCategories.add(new Categorie("dfsdf", "Maison et Ameublement"));
        } else if (selectedCategorieName.equals("Nos packs")) {
            // No grid branch below matches the names of these rows, nor those under "Autres
            // catégories", so their nested grids come out empty.
            sousCategories.add(new Categorie("dfsdf", "Packs Enfant"));
            sousCategories.add(new Categorie("dfsdf", "Packs Electronique"));
            sousCategories.add(new Categorie("dfsdf", "Packs Santé"));
            sousCategories.add(new Categorie("dfsdf", "Packs Alimentaire"));
            sousCategories.add(new Categorie("dfsdf", "Packs Cuisine"));
            sousCategories.add(new Categorie("dfsdf", "Packs Electroménager"));
        } else if (selectedCategorieName.equals("Informatique")) {
            sousCategories.add(new Categorie("dfsdf", "Ordinateurs"));
            sousCategories.add(new Categorie("dfsdf", "Périphériques et accessoires"));
            sousCategories.add(new Categorie("dfsdf", "Stockage de données"));
        } else if (selectedCategorieName.equals("Téléphones et Tablettes")) {
            sousCategories.add(new Categorie("dfsdf", "Smartphones"));
            sousCategories.add(new Categorie("dfsdf", "Tablettes"));
            sousCategories.add(new Categorie("dfsdf", "Accessoires smartphones"));
        } else if (selectedCategorieName.equals("Santé et bien être")) {
            sousCategories.add(new Categorie("dfsdf", "Santé"));
            sousCategories.add(new Categorie("dfsdf", "Soins personnel"));
            sousCategories.add(new Categorie("dfsdf", "Soins pour la peau"));
        } else if (selectedCategorieName.equals("Bricolage et outils")) {
            sousCategories.add(new Categorie("dfsdf", "Outils"));
            sousCategories.add(new Categorie("dfsdf", "Eclairage d'intérieur"));
            sousCategories.add(new Categorie("dfsdf", "Eclairage d'extérieur"));
        } else if (selectedCategorieName.equals("Autres catégories")) {
            sousCategories.add(new Categorie("dfsdf", "Maternité et enfance"));
            sousCategories.add(new Categorie("dfsdf", "Alimentation pour bébé"));
            sousCategories.add(new Categorie("dfsdf", "Bien être bébé"));
            sousCategories.add(new Categorie("dfsdf", "Vêtements et accessoires bébé"));
            sousCategories.add(new Categorie("dfsdf", "Jeux vidéos et Consoles"));
            sousCategories.add(new Categorie("dfsdf", "Jeux vidéos et Jouets"));
            sousCategories.add(new Categorie("dfsdf", "Voiture"));
            sousCategories.add(new Categorie("dfsdf", "Outils et accessoires automobiles"));
            sousCategories.add(new Categorie("dfsdf", "Sureté et sécurité"));
            sousCategories.add(new Categorie("dfsdf", "Autocare et maintetance"));
            sousCategories.add(new Categorie("dfsdf", "Articles de sport"));
            sousCategories.add(new Categorie("dfsdf", "Sport et Fitness"));
            sousCategories.add(new Categorie("dfsdf", "Accessoires de sport"));
            sousCategories.add(new Categorie("dfsdf", "Livres, films et musique"));
            sousCategories.add(new Categorie("dfsdf", "Instruments de musique"));
            sousCategories.add(new Categorie("dfsdf", "Articles pour adultes"));
        }

        //initializing the sub categories adapter and view
        sousCategoriesAdapter = new CategorieAdapter(this, sousCategories) {
            // Each row bind builds a fresh grid adapter from the row's name. A recycled row gets a
            // new adapter for its new category, and that adapter replaces the old one in
            // holder.subRecycler.
            @Override
            public void onBindViewHolder(@NonNull CategorieViewHolder holder, int position) {
                Categorie categorie = sousCategories.get(position);
                holder.nameText.setText(categorie.getNom());
                // Tapping the row itself opens the product list for this sub category, using the
                // same "categorie" and "categorieId" extra keys as every product-list launch in
                // this class.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), MainProduitCategorie.class);
                        intent.putExtra("categorie", categorie.getNom());
                        intent.putExtra("categorieId", categorie.getId());
                        startActivity(intent);
                    }
                });
                // A new list on every bind, so a recycled row never shows cells left from its
                // previous category. Binding "Vêtements Homme" gives six cells, which the
                // three-column grid lays out as two rows of three, and "Boissons" gives five: a
                // row of three, then a row of two.
                sousCategoriesOfSelected = new ArrayList<>();
                // Names are compared exactly. Every grid entry carries an R.drawable reference as
                // its third argument, which the grid binder reads back through getIcon.
                if (categorie.getNom().equals("Alimentaires")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Riz", R.drawable.cato1));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Pates", R.drawable.cato2));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Huiles et condiments", R.drawable.cato3));
                } else if (categorie.getNom().equals("Boissons")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Sirop et sucres", R.drawable.cato4));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Boissons gazeuses", R.drawable.cato5));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Jus", R.drawable.cato6));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Eau, lait, café", R.drawable.cato7));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Vins", R.drawable.cato8));
                } else if (categorie.getNom().equals("Vêtements Homme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "T-shirts Homme", R.drawable.cato9));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Polos Homme", R.drawable.cato10));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Chemises Homme", R.drawable.cato11));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Pantalons Homme", R.drawable.cato12));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Sous vêtements homme", R.drawable.cato13));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Vestes", R.drawable.cato14));
                } else if (categorie.getNom().equals("Chaussures Homme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Baskets Homme", R.drawable.cato15));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Souliers", R.drawable.cato16));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Mocassins Homme", R.drawable.cato17));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Sandales", R.drawable.cato18));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Espadrilles", R.drawable.cato18_3));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Bottes", R.drawable.cato18_2));
                } else if (categorie.getNom().equals("Accessoires Homme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Montres Homme", R.drawable.cato19));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Bijoux Homme", R.drawable.cato19_2));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Portefeuilles", R.drawable.cato20));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ceintures Homme", R.drawable.cato21));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Lunettes Homme", R.drawable.cato21_2));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Chapeaux et casquettes homme", R.drawable.cato22));
                } else if (categorie.getNom().equals("Vêtements Femme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Robes", R.drawable.cato23));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Jupes", R.drawable.cato24));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Lingerie", R.drawable.cato25));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Combinaisons", R.drawable.cato26));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Pantalons Femme", R.drawable.cato27));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Maillots de bain", R.drawable.cato28));
                } else if (categorie.getNom().equals("Chaussures Femme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Talons", R.drawable.cato29));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Baskets Femme", R.drawable.cato30));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Mocassins Femme", R.drawable.cato31));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ballerines", R.drawable.cato32));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Sandales et chaussures plates", R.drawable.cato33));
                } else if (categorie.getNom().equals("Accessoires Femme")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Sac à main Femme", R.drawable.cato37));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Portefeuilles Femme", R.drawable.cato38));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Bijoux Femme", R.drawable.cato36));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Montres Femme", R.drawable.cato34));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Chapeaux et casquettes femme", R.drawable.cato35));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ceintures et lunettes femme", R.drawable.cato39));
                } else if (categorie.getNom().equals("Télévision")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Smart TV", R.drawable.smart_tv));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Tv LED et LCD", R.drawable.tv_led));
                } else if (categorie.getNom().equals("Audio et Hifi")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Home cinema", R.drawable.home_cinema));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Woofers", R.drawable.woofers));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Casques et ecouteurs", R.drawable.casque));
                } else if (categorie.getNom().equals("Photo et Camera")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Video", R.drawable.video));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Camera de surveillance", R.drawable.camera));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Appareils photo", R.drawable.appareil_photo));
                } else if (categorie.getNom().equals("Accessoires électroniques")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Lecteur DVD", R.drawable.lecteur_dvd));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Décodeurs", R.drawable.decodeur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Meuble TV", R.drawable.meuble_tv));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Projection", R.drawable.projection));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Stabilisateurs", R.drawable.stabilisateur));
                } else if (categorie.getNom().equals("Gros Électroménagers")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Réfrigérateurs", R.drawable.refrigerateur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Congélateurs", R.drawable.congelateur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Laveuses et sécheuses", R.drawable.laveuse_secheuse));
                } else if (categorie.getNom().equals("Petit Électroménagers")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Bouilloire électrique", R.drawable.bouilloire_electronique));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Blender et mixeurs", R.drawable.mixeur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Fer à repasser et défroisseur", R.drawable.fer_a_repasser));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Micro onde et fours", R.drawable.micro_ondes));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ventilateurs", R.drawable.ventilateur));
                } else if (categorie.getNom().equals("Cuisine")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ustensiles de cuisine", R.drawable.ustensiles_de_cuisine));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Stockage et organisation", R.drawable.organisation_cuisine));
                } else if (categorie.getNom().equals("Maison et Ameublement")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Meubles", R.drawable.meuble));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Décoration", R.drawable.decoration_maison));
                } else if (categorie.getNom().equals("Ordinateurs")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Portatifs", R.drawable.ordinateur_portatif));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Macbook", R.drawable.ordinateur_macbook));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Bureau et moniteurs", R.drawable.bureau_et_moniteur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ecran pc", R.drawable.ecran_pc));
                } else if (categorie.getNom().equals("Périphériques et accessoires")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Matériels de jeu", R.drawable.jeu_manette));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Imprimantes et scanners", R.drawable.imprimante_scanner));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Claviers et souris", R.drawable.clavier_souris));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Chargeur et adaptateurs", R.drawable.chargeur_pc));
                } else if (categorie.getNom().equals("Stockage de données")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Clé USB et carte mémoire", R.drawable.cle_usb_carte_memoire));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Disque durs", R.drawable.disque_dur));
                } else if (categorie.getNom().equals("Smartphones")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "IPhone", R.drawable.smartphone_iphone));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Téléphones Android", R.drawable.smartphone_android));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Téléphones basiques", R.drawable.telephone_basique));
                } else if (categorie.getNom().equals("Tablettes")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Ipad", R.drawable.ipad));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Tablettes éducatives", R.drawable.tablette_education));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Autre tablettes", R.drawable.autres_tablette));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Accessoires de tablette", R.drawable.accessoire_tablette));
                } else if (categorie.getNom().equals("Accessoires smartphones")) {
                    // This name also appears under "Périphériques et accessoires" with a different
                    // image. Both cells send the same "categorie" extra when tapped.
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Chargeur et adaptateurs", R.drawable.chargeur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Etui et coques", R.drawable.etui_et_coque));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Protection écran", R.drawable.protection_ecran));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Powers Banks", R.drawable.powers_banks));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Smartwatch", R.drawable.smartwatch));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Casques et ecouteurs", R.drawable.casque));
                } else if (categorie.getNom().equals("Santé")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Massage et détente", R.drawable.massage));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Moniteurs de santé", R.drawable.moniteur_sante));
                } else if (categorie.getNom().equals("Soins personnel")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Coiffure et soins", R.drawable.coiffure));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Rasage et épilation", R.drawable.rasoir_epilation));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Hygiène buccale", R.drawable.hygiene_buccale));
                } else if (categorie.getNom().equals("Soins pour la peau")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Visage", R.drawable.visage));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Yeux", R.drawable.yeux_creme));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Corps", R.drawable.corps_savon));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Accessoires pour la peau", R.drawable.peau_accessoire));
                } else if (categorie.getNom().equals("Outils")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Outils de soudure", R.drawable.outil_soudure));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Outils électrique", R.drawable.outil_electrique));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Outils de jardin", R.drawable.outil_jardin));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Kits outils", R.drawable.outil_kits));
                } else if (categorie.getNom().equals("Eclairage d'intérieur")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Plafonniers", R.drawable.plafonnier));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Lampes intégrées", R.drawable.lampe_integre));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Veilleuses", R.drawable.lampe_veilleuse));
                } else if (categorie.getNom().equals("Eclairage d'extérieur")) {
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Torches", R.drawable.torche));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Lampes solaires", R.drawable.lampe_solaire));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Réflecteurs", R.drawable.reflecteur));
                    sousCategoriesOfSelected.add(new Categorie("fsdf", "Guirlandes de lumières", R.drawable.guirlande_lumiere));
                }

                //initializing the sub categories adapter and view; each grid keeps its own row's list
                final ArrayList<Categorie> rowItems = sousCategoriesOfSelected;
                // Made anew on every row bind. Inside this subclass, holder and categorie shadow
                // the outer names, so they refer to the grid cell and its entry, not to the sub
                // category row.
                articlesAdapter = new CategorieAdapter(MainCategorie.this, rowItems) {
                    @Override
                    public void onBindViewHolder(@NonNull CategorieViewHolder holder, int position) {
                        Categorie categorie = rowItems.get(position);
                        holder.nameText.setText(categorie.getNom());
                        // Sets the cell image from getIcon; each entry in these grid lists is
                        // built with an R.drawable reference.
                        holder.iconImage.setImageResource(categorie.getIcon());
                        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same extras as the row tap, but carrying this cell's own name
                                // and id, so a cell opens the product list one level deeper than
                                // its row.
                                Intent intent = new Intent(MainCategorie.this, MainProduitCategorie.class);
                                intent.putExtra("categorie", categorie.getNom());
                                intent.putExtra("categorieId", categorie.getId());
                                startActivity(intent);
                            }
                        });
                    }

                    @NonNull
                    @Override
                    public CategorieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                        // Grid cells inflate their own layout, separate from the row layout at the
                        // bottom of initSousCategories. attachToRoot is false because the
                        // RecyclerView adds the view itself.
                        View itemView = LayoutInflater.from(MainCategorie.this).inflate(R.layout.ligne_categorie_sous_image, parent, false);
                        return new CategorieViewHolder(itemView);
                    }
                };
                // Three columns filled left to right, so n entries take n/3 rows rounded up; the
                // four entries under "Ordinateurs" take two rows.
                holder.subRecycler.setLayoutManager(new GridLayoutManager(MainCategorie.this, 3));
                articlesAdapter.notifyDataSetChanged();
                holder.subRecycler.setAdapter(articlesAdapter);
            }

            @NonNull
            @Override
            public CategorieViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Rows inflate the layout that provides subRecycler, the nested list that the row
                // binder fills with a grid.
                View itemView = LayoutInflater.from(MainCategorie.this).inflate(R.layout.ligne_categorie_side_sous, parent, false);
                return new CategorieViewHolder(itemView);
            }
        };
        // A vertical list of sub category rows. setAdapter swaps out the adapter of the previous
        // selection, so the pane shows only the current one.
        sousCategoriesRecycler.setLayoutManager(new LinearLayoutManager(this));
        sousCategoriesAdapter.notifyDataSetChanged();
        sousCategoriesRecycler.setAdapter(sousCategoriesAdapter);
    }

    /**
     * binding properties from the xml layout
     */
    private void bindViews() {
        // findViewById finds these only after setContentView, which onCreate calls before this
        // method.
        categoriesRecycler = findViewById(R.id.recycler_categorie);
        sousCategoriesRecycler = findViewById(R.id.recycler_categorie2);

        //called only for its side effect, the result is not kept
        FirebaseFirestore.getInstance();
    }

    /**
     * Highlights and set the main category list,
     * when the user selects any category
     */
    private void highlightSelected(@NonNull CategorieSideAdapter.CategorieSideViewHolder holder) {
        // Clears the previous highlight so only one side row shows it. This is skipped on the
        // first selection, and after the highlighted row was rebound to another category, since
        // selectedLayout is null in both cases.
        if (selectedLayout != null) {
            selectedLayout.setVisibility(View.GONE);
            selectedIndicator.setBackgroundColor(getResources().getColor(R.color.myWhite));
        }
        // Shows the highlight on the chosen row and colors its background layout, which the next
        // selection resets to white.
        holder.selectLayout.setVisibility(View.VISIBLE);
        holder.selectBackgroundLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.categorieBack));
        // The views of the new selection are kept so the next call can clear them. A bind that reuses
        // them for another category clears them first.
        selectedLayout = holder.selectLayout;
        selectedIndicator = holder.selectBackgroundLayout;
    }

    /**
     * setting up click listeners for all the buttons in the view
     * and set up actions which should run when a defined listener
     * is trigered with a click
     */
    private void setUpClickListeners() {
        // Closes this screen and goes back to the previous one.
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Reads the selection fields when tapped, so it opens the product list for whichever main
        // category is selected at that moment.
        findViewById(R.id.llay_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), MainProduitCategorie.class);
                intent.putExtra("categorie", selectedCategorieName);
                intent.putExtra("categorieId", selectedCategorieId);
                startActivity(intent);
            }
        });
        findViewById(R.id.cv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens with no extras; it does not depend on the current selection.
                Intent intent = new Intent(getApplicationContext(), MainProduitSearch.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.iv_panier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cart; nothing from this screen is passed along.
                Intent intent = new Intent(MainCategorie.this, MainPanier.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before bindViews so the lookups find their views. bindViews
        // must precede initCategories, which sets a layout manager on categoriesRecycler. The
        // first side-row bind then selects "Supermarché" with both recyclers in place.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_categorie);
        bindViews();
        setUpClickListeners();
        initCategories();
    }
}
