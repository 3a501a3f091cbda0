/*
 * The answer shape for login and refresh. Every field starts null, so a key absent from the JSON
 * stays null, and code is a string, not a number.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

/**
 * The account server's answer to login and token refresh; result is null unless code is "0".
 */
class LoginCallBack {

    var code: String? = null

    var message: String? = null

    var result: ResultBean? = null

    class ResultBean {

        var accessToken: String? = null

        var refreshToken: String? = null
    }
}
