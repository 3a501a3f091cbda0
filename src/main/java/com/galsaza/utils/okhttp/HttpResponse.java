/*
 * Holds the whole response body as text, read before the answer is delivered.
 */
package com.galsaza.utils.okhttp;

public class HttpResponse {

    public final String body;

    public HttpResponse(String body) {
        this.body = body;
    }
}
