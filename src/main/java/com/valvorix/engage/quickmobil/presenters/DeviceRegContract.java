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
         * deviceIndex is sent as the D_IDX body parameter; the result reaches the view through
         * onRegistrationDone.
         */
        void register(String deviceIndex);
    }
}
