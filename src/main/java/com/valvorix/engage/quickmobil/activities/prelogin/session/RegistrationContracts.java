/*
 * Holds the MPIN submit interface that MpinRegistrationPresenter implements and the callback it
 * fires when the session is ready.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

public class RegistrationContracts {


    public interface MpinSubmitListener {
        void proceed(String mpin,String cnfMpin);
    }


    public interface SessionCallback {
        void onSessionReady();
    }
}
