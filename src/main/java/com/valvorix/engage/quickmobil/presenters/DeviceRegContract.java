package com.valvorix.engage.quickmobil.presenters;

/**
 * Contract between the device registration screen and its presenter.
 */
public class DeviceRegContract {
    public interface DeviceRegView{
        void onRegistrationDone();

    }
    public interface DeviceRegPresenter {
        /**
         * D_IDX is sent as the D_IDX body parameter; the result reaches the view through
         * onRegistrationDone.
         */
        void register(String D_IDX);
    }
}
