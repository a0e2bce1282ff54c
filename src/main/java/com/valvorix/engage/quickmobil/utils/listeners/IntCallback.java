package com.valvorix.engage.quickmobil.utils.listeners;

/**
 * Listener that receives a single int count.
 */
public interface IntCallback {
    void onCount(int count);
}
