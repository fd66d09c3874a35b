/*
 * Retrofit declaration: sendPush POSTs a PushPayload as JSON to fcm/send with fixed headers and
 * parses the reply into StatusResult.
 */
package com.melrovio.notification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface FcmApi {

    @Headers({"Content-Type:application/json",
            "Authorization:key=YOUR_FCM_SERVER_KEY"})

    @POST("fcm/send")
    Call<StatusResult> sendPush(@Body PushPayload body);
}
