package com.valvorix.engage.quickmobil.presenters;

/**
 * Contract between the device de-registration screen and its presenter.
 */
public class DeviceRegContract {
    public interface DeviceRegView{
        void onDeregisterRequested();

    }
    public interface DeviceRegPresenter {
        /**
         * deviceIndex is sent as the D_IDX body parameter; the result reaches the view through
         * onDeregisterRequested.
         */
        void deregister(String deviceIndex);
    }
}
