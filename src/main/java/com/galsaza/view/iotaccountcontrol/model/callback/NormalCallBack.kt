/*
 * An answer shape with only code and message, both null when the JSON lacks them.
 */
package com.galsaza.view.iotaccountcontrol.model.callback

/**
 * The account server's answer: code "0" when the request was done, otherwise why not in message.
 */
class NormalCallBack {

    var code: String? = null

    var message: String? = null
}
