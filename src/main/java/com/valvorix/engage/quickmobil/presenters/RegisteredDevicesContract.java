/*
 * Declares a view that receives registered devices as a raw JSON array, and a presenter interface
 * with no methods.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class RegisteredDevicesContract {
    public interface RegisteredDevicesView{
        void showRegisteredDevices(JSONArray jsonArray);
    }
    public interface RegisteredDevicesPresenter{}
}
