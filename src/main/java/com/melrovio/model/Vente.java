/*
 * Plain holder of one sale: a name and a date string, plus price, quantity and commission as boxed
 * Long values, which stay null when absent.
 */
package com.melrovio.model;

/**
 * Sale as stored under Sale/Collection.
 */
public class Vente {
    private String nom, date;
    /**
     * Boxed types let a missing number stay null instead of becoming 0.
     */
    private Long prix, quantite, commission;

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public Long getPrix() { return prix; }
    public void setPrix(Long prix) { this.prix = prix; }
    public Long getQuantite() { return quantite; }
    public void setQuantite(Long quantite) { this.quantite = quantite; }
    public Long getCommission() { return commission; }
    public void setCommission(Long commission) { this.commission = commission; }
}
