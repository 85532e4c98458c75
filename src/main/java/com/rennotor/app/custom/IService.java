/*
 * Declares a callback with one method for a string response and one for a Volley error.
 */
package com.rennotor.app.custom;

import com.android.volley.VolleyError;

public interface IService {
    void response(String response);

    void error(VolleyError error);
}
