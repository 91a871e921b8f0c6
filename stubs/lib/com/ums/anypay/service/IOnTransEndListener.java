// Stands in for Chinaums AnyPay's IOnTransEndListener (POS payment app, not here): receives the
// JSON answer of AppHelper.callTrans; the app subclasses it.
package com.ums.anypay.service;

public class IOnTransEndListener {
    public void onEnd(String response) {
    }
}
