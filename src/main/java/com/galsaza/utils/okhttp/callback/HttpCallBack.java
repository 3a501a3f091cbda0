package com.galsaza.utils.okhttp.callback;

import com.galsaza.utils.okhttp.HttpCallback;

/**
 * The account pages' name for {@link HttpCallback}.
 */
public class HttpCallBack extends HttpCallback {
}
