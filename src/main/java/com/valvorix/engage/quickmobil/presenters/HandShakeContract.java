package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class HandShakeContract {
    public interface HandShakeView{
        /**
         * Receives the DATA array of the DE_REG1 response on the UI thread.
         */
        void showHandShakeData(JSONArray jsonArray);
    }
    public interface HandShakePresenter{}
}
