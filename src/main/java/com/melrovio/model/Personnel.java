/*
 * Plain holder of the signed-in distributor's profile strings. In MainPanier, pays selects the
 * country collection where orders are written, and nom, phone, code, nomCode and payement are
 * copied into every order document.
 */
package com.melrovio.model;

/**
 * The signed-in distributor, as saved in the "online_user" preferences.
 */
public class Personnel {
    /**
     * All fields are strings and start as null; origin is separate from pays and can name a
     * different country.
     */
    private String nom, phone, pays, nomCode, code, payement, origin;

    public String getNom() { return nom; }
    public void setNom(String nom) { this.nom = nom; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPays() { return pays; }
    public void setPays(String pays) { this.pays = pays; }
    public String getNomCode() { return nomCode; }
    public void setNomCode(String nomCode) { this.nomCode = nomCode; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getPayement() { return payement; }
    public void setPayement(String payement) { this.payement = payement; }
    public String getOrigin() { return origin; }
    public void setOrigin(String origin) { this.origin = origin; }
}
