/*
 * Pairs the two-PIN reset action with a listener that receives the server message.
 */
package com.valvorix.engage.quickmobil.presenters;

public class PinResetContract {
    public interface PinResetActions { void proceed(String pin, String confirmPin); }
    public interface PinResetListener { void onMessage(String message); }
}
