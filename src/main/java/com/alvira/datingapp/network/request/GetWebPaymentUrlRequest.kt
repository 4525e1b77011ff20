/*
 * Asks the shop for a web payment URL for one product, and the reply is parsed into a
 * RedirectResult.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.PaymentUrlParser
import com.alvira.datingapp.payments.methods.RedirectResult

class GetWebPaymentUrlRequest(context: Context, method: String, sku: String) : ApiRequest<RedirectResult>(context, "GET", "/shop/getWebPaymentURL", PaymentUrlParser()) {
    init {
        // The constructor's method argument is sent under the key provider, not method.
        addString("provider", method)
        addString("sku", sku)
    }
}
