package com.melrovio.notification;

import java.util.Map;

/**
 * Request body passed to sendPush.
 */
public class PushPayload {

    public PushPayload(String to, Map<String, String> data) {
    }
}
