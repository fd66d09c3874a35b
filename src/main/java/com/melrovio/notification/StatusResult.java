/*
 * Gson reply target for FcmApi; value stays 0 if absent.
 */
package com.melrovio.notification;

public class StatusResult {
    public int value;
}
