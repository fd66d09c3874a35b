/*
 * Product record that moves between screens, which is why it is Serializable. The no-argument
 * constructor and the setters fill the price, commission, image, category, colour and size fields.
 * The long constructor fills a different set of fields, so the two ways of building a Produit
 * overlap only in id, image, nom, description, couleur, taille and images.
 */
package com.melrovio.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Product as stored under Produit/List; it travels between screens as the "produit" extra.
 */
public class Produit implements Serializable {
    /**
     * Two sizes of image, each in two variants. MainPanier shows thumb0 when it is set and falls
     * back to thumb otherwise.
     */
    private String id, nom, description, image, image0, thumb, thumb0;
    /**
     * Boxed Long, so a missing price stays null. MainPanier then shows "0 FCFA" but still copies
     * the null into the order, along with the commission.
     */
    private Long prix, commission;
    private List<String> categorie, couleur, taille;
    /**
     * These fields and prixNPROMO, prixKG, prixCP have no getters or setters here; only the long
     * constructor assigns them.
     */
    private String prixProduit, vendeur, telVendeur, livraison, stockProduit;
    private Integer prixNPROMO, prixKG, prixCP;
    private List<String> images;

    public Produit() {
    }

    /**
     * This constructor leaves prix, commission, the thumbnails, image0 and categorie null. A
     * product built this way therefore shows "0 FCFA" in the cart.
     */
    public Produit(String id, String image, String nom, String prixProduit, String vendeur, String telVendeur, String description, String livraison, String stockProduit, Integer prixNPROMO, Integer prixKG, Integer prixCP, ArrayList<String> images, ArrayList<String> couleur, ArrayList<String> taille) {
        this.id = id;
        this.image = image;
        this.nom = nom;
        this.prixProduit = prixProduit;
        this.vendeur = vendeur;
        this.telVendeur = telVendeur;
        this.description = description;
        this.livraison = livraison;
        this.stockProduit = stockProduit;
        this.prixNPROMO = prixNPROMO;
        this.prixKG = prixKG;
        this.prixCP = prixCP;
        this.images = images;
        this.couleur = couleur;
        this.taille = taille;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public Long getPrix() { return prix; }
    public void setPrix(Long prix) { this.prix = prix; }
    public Long getCommission() { return commission; }
    public void setCommission(Long commission) { this.commission = commission; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getImage0() { return image0; }
    public void setImage0(String image0) { this.image0 = image0; }
    public String getThumb() { return thumb; }
    public void setThumb(String thumb) { this.thumb = thumb; }
    public String getThumb0() { return thumb0; }
    public void setThumb0(String thumb0) { this.thumb0 = thumb0; }
    public List<String> getCategorie() { return categorie; }
    public void setCategorie(List<String> categorie) { this.categorie = categorie; }
    public List<String> getCouleur() { return couleur; }
    public void setCouleur(List<String> couleur) { this.couleur = couleur; }
    public List<String> getTaille() { return taille; }
    public void setTaille(List<String> taille) { this.taille = taille; }
}
