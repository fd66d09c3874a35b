package com.melrovio.notification;

import h.m;

public class RetrofitClient {
    private static m retrofit;

    /**
     * The first url builds the shared instance; later calls return it and ignore their url
     * argument.
     */
    public static m getClient(String url) {
        if (retrofit == null) {
            m.b_2 builder = new m.b_2();
            builder.b(url);
            builder.a(h.p.a.a_2.d());
            retrofit = builder.d();
        }
        return retrofit;
    }
}
