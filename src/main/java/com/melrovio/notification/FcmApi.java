package com.melrovio.notification;

import h.q.i;
import h.q.l;

/**
 * Posts a push payload as JSON to fcm/send, relative to the client's base URL.
 */
public interface FcmApi {

    @i({"Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"})

    @l("fcm/send")
    h.b_2<StatusResult> sendPush(@h.q.a_2 PushPayload body);
}
