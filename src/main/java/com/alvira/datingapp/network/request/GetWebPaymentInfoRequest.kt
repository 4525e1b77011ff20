/*
 * Sends a GET with no parameters of its own for web payment information, and PurchaseInfoParser
 * turns the reply into a PaymentOptions value.
 */
package com.alvira.datingapp.network.request

import android.content.Context
import com.alvira.datingapp.network.parsers.PurchaseInfoParser
import com.alvira.datingapp.payments.methods.PaymentOptions

class GetWebPaymentInfoRequest(context: Context) : ApiRequest<PaymentOptions>(context, "GET", "/shop/getWebPaymentInfo", PurchaseInfoParser())
