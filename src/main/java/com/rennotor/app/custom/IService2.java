/*
 * Declares a callback that receives either a response string or an error message string.
 */
package com.rennotor.app.custom;

public interface IService2 {
    void response(String response);

    void error(String error);
}
