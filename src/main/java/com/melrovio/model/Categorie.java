package com.melrovio.model;

/**
 * Category of the fixed tree in MainCategorie; icon is a drawable id, 0 when none is given.
 */
public class Categorie {
    private String id, nom;
    private int icon;

    public Categorie() {
    }

    /**
     * icon stays 0 when this constructor or the no-arg one is used.
     */
    public Categorie(String id, String nom) {
        this.id = id;
        this.nom = nom;
    }

    public Categorie(String id, String nom, int icon) {
        this(id, nom);
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public int getIcon() { return icon; }
}
