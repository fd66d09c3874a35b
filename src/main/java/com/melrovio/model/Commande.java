/*
 * Holds one order as plain mutable fields, with a full constructor and a getter and setter for
 * each of its eighteen fields. Nothing is validated or converted: dates, times, phone numbers and
 * the price are stored exactly as passed, and any field may be null.
 */
package com.melrovio.model;

public class Commande {
    /**
     * All textual data, including date, heure and the phone-like numbers, is kept as String, so no
     * format is enforced and callers must agree on one.
     */
    private String id, image, nom, client, date, heure, lieux, client_number, livreur, livreur_number, phone, code, nomCode, commercial, localisation;
    /**
     * Boxed so a missing value stays null; unboxing a null prix or quantite in int arithmetic
     * throws NullPointerException.
     */
    private Integer prix, quantite;
    /**
     * A boxed Boolean has three states: true, false, and null when never set.
     */
    private Boolean delivery;

    /**
     * Leaves every field null, to be filled later through the setters.
     */
    public Commande() {
    }

    /**
     * Arguments are positional: fifteen Strings in field order, then prix, quantite and delivery;
     * swapping two String arguments still compiles but stores the values in the wrong fields.
     */
    public Commande(String id , String image , String nom , String client , String date , String heure , String lieux , String client_number , String livreur , String livreur_number , String phone , String code, String nomCode , String commercial , String localisation , Integer prix, Integer quantite , Boolean delivery) {
        this.id = id;
        this.image = image;
        this.nom = nom;
        this.client = client;
        this.date = date;
        this.heure = heure;
        this.lieux = lieux;
        this.client_number = client_number;
        this.livreur = livreur;
        this.livreur_number = livreur_number;
        this.phone = phone;
        this.code = code;
        this.nomCode = nomCode;
        this.commercial = commercial;
        this.localisation = localisation;
        this.prix = prix;
        this.quantite = quantite;
        this.delivery = delivery;
    }

    public String getClient() {
        return this.client;
    }

    public String getClient_number() {
        return this.client_number;
    }

    public String getCode() {
        return this.code;
    }

    public String getCommercial() {
        return this.commercial;
    }

    public String getDate() {
        return this.date;
    }

    /**
     * Returns the boxed value, so using it directly in an if condition throws NullPointerException
     * when delivery is null.
     */
    public Boolean getDelivery() {
        return this.delivery;
    }

    public String getHeure() {
        return this.heure;
    }

    public String getId() {
        return this.id;
    }

    public String getImage() {
        return this.image;
    }

    public String getLieux() {
        return this.lieux;
    }

    public String getLivreur() {
        return this.livreur;
    }

    public String getLivreur_number() {
        return this.livreur_number;
    }

    public String getLocalisation() {
        return this.localisation;
    }

    public String getNom() {
        return this.nom;
    }

    public String getNomCode() {
        return this.nomCode;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * No total is computed here; with prix 1500 and quantite 2, a caller multiplying them gets
     * 3000, while either being null throws NullPointerException on unboxing.
     */
    public Integer getPrix() {
        return this.prix;
    }

    public Integer getQuantite() {
        return this.quantite;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setClient_number(String client_number) {
        this.client_number = client_number;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCommercial(String commercial) {
        this.commercial = commercial;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDelivery(Boolean delivery) {
        this.delivery = delivery;
    }

    public void setHeure(String heure) {
        this.heure = heure;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setLieux(String lieux) {
        this.lieux = lieux;
    }

    public void setLivreur(String livreur) {
        this.livreur = livreur;
    }

    public void setLivreur_number(String livreur_number) {
        this.livreur_number = livreur_number;
    }

    public void setLocalisation(String localisation) {
        this.localisation = localisation;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public void setNomCode(String nomCode) {
        this.nomCode = nomCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPrix(Integer prix) {
        this.prix = prix;
    }

    public void setQuantite(Integer quantite) {
        this.quantite = quantite;
    }
}
