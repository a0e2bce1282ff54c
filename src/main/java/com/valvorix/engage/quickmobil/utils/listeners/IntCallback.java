package com.valvorix.engage.quickmobil.utils.listeners;

/**
 * Listener that receives the position of the last loaded row.
 */
public interface IntCallback {
    void onLastPosition(int lastPosition);
}
