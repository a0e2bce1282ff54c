/*
 * Callback delivering two strings together with an int index.
 */
package com.valvorix.engage.quickmobil.utils.listeners;

public interface StringPairCallback {
    void onPairReceived(int index, String first, String second);
}
