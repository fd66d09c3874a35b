/*
 * Gson turns the public fields to and data into the JSON body that FcmApi sends.
 */
package com.melrovio.notification;

import java.util.Map;

public class PushPayload {
    public String to;
    public Map<String, String> data;

    public PushPayload(String to, Map<String, String> data) {
        this.to = to;
        this.data = data;
    }
}
