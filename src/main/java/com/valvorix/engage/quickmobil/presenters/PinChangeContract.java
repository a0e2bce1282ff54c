/*
 * Declares the single proceed request and the message and failure callbacks that PinChangeRequest
 * uses.
 */
package com.valvorix.engage.quickmobil.presenters;

public class PinChangeContract {
    public interface PinChangeView{
        void showMessage(String message);
        void onPinChangeFailed();
    }
    public interface PinChangePresenter{
        void proceed(String oldPin, String confirmPin, String newPin);
    }
}
