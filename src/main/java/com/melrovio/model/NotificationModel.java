/*
 * Plain holder of one notification: its id, its message text, and its date and hour kept as
 * separate strings, with a getter and setter for each and no other logic.
 */
package com.melrovio.model;

/**
 * Notification as stored under Notification/<uid>.
 */
public class NotificationModel {
    private String id, message, date, heure;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getHeure() { return heure; }
    public void setHeure(String heure) { this.heure = heure; }
}
