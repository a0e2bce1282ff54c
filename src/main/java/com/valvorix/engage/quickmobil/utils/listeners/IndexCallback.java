/*
 * Single-method callback that passes back one int index.
 */
package com.valvorix.engage.quickmobil.utils.listeners;

public interface IndexCallback {
    void onIndex(int index);
}
