/*
 * A base answer handler with empty methods, so a subclass overrides only the outcome it needs.
 */
package com.galsaza.utils.okhttp;

/**
 * Answer of a request sent through OkHttpUtils, delivered on the main thread. onSuccess gets an
 * HttpResponse; onFailure gets why no answer came or why it was refused.
 */
public class HttpCallback {

    public void onSuccess(Object data) {
    }

    public void onFailure(Exception error) {
    }
}
