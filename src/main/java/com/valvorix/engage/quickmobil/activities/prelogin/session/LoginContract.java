package com.valvorix.engage.quickmobil.activities.prelogin.session;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginContract {

    /**
     * Presenter side of the login screen. login takes the MPIN and a type string.
     */
    public interface LoginPresenter {
        void forgotMpin();

        void login(String mpin,String type);
    }

    /**
     * View side. Results arrive as raw JSON, and onLoginSuccess also receives the server message.
     */
    public interface LoginView {

        void initPermissionListener();

        void showMpinLogin(JSONArray banners);

        void showRegistration(JSONArray banners);

        void onLoginSuccess(JSONObject response,String serverMessage);

        void hideProgress();
    }
}
