/*
 * Sends one GET to a fixed URL through the app-wide Volley queue and hands the JSON reply, turned
 * back into text, to the abstract response callback, or the Volley error to error.
 */
package com.rennotor.app.custom;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A GET request to the music API: the JSON body reaches response(), a failure reaches error().
 */
public abstract class GetServiceCall implements IService {
    public static final int TYPE_JSONOBJECT = 1;
    private final String url;

    public GetServiceCall(String url, int type) {
        this.url = url;
    }

    public void call() {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Volley calls its listeners on the main thread, so subclasses may touch
                        // views here.
                        response(jsonObject.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        error(volleyError);
                    }
                });
        // Needs MusicApplication.onCreate to have run, since the queue comes from its static
        // instance.
        MusicApplication.getInstance().getRequestQueue().add(request);
    }
}
