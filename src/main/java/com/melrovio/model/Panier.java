/*
 * Cart line that is itself a Produit and also refers to a separate Produit, with its own quantite;
 * couleurSelect and tailleSelect are filled only by their setters.
 */
package com.melrovio.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Panier extends Produit implements Serializable {

    private String couleurSelect, tailleSelect;
    private Integer quantite;
    private Produit produit;

    /**
     * Inherited fields come from Produit's no-argument constructor, and all of Panier's own fields
     * stay null.
     */
    public Panier(){    }

    /**
     * Sets only quantite and produit; the inherited Produit part keeps its no-argument defaults.
     */
    public Panier(Integer quantite, Produit produit) {
        this.quantite = quantite;
        this.produit = produit;
    }

    /**
     * images, couleurs and taille go to Produit in that order, while quantite and produit sit
     * between images and couleurs in this signature and stay in Panier.
     */
    public Panier(String produitID, String imageProduit, String libelleProduit,String prixProduit, String vendeur, String telVendeur, String description, String livraison, String stockProduit, Integer prixNPROMO, Integer prixKG, Integer prixCP, ArrayList<String> images, Integer quantite,
                     Produit produit, ArrayList<String> couleurs, ArrayList<String> taille) {
        super(produitID, imageProduit, libelleProduit, prixProduit, vendeur, telVendeur, description, livraison, stockProduit, prixNPROMO, prixKG, prixCP, images, couleurs, taille);
        this.quantite = quantite;
        this.produit = produit;
    }

    public String getCouleurSelect() {
        return couleurSelect;
    }

    public Produit getProduit() {
        return produit;
    }

    public Integer getQuantite() {
        return quantite;
    }

    public String getTailleSelect() {
        return tailleSelect;
    }

    public void setCouleurSelect(String couleurSelect) {
        this.couleurSelect = couleurSelect;
    }

    public void setProduit(Produit produit) {
        this.produit = produit;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }

    public void setTailleSelect(String tailleSelect) {
        this.tailleSelect = tailleSelect;
    }
}
