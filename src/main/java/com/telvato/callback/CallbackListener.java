/*
 * Result of an SDK call: a numeric code and a message whose type depends on the call.
 */
package com.telvato.callback;

public interface CallbackListener<T> {

    void callback(int code, T msg);
}
