/*
 * Keeps a static handle to the running Application and lazily builds one Volley request queue on
 * it, created on the first getRequestQueue call and reused after.
 */
package com.rennotor.app.custom;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's own context, which holds the one Volley queue that GetServiceCall uses.
 */
public class MusicApplication extends Application {
    private static MusicApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static MusicApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }
}
