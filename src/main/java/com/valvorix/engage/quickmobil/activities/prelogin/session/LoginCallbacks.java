package com.valvorix.engage.quickmobil.activities.prelogin.session;

import org.json.JSONArray;

public class LoginCallbacks {

    public interface LoginResultListener {

        void proceed(String qrCodeUrl, String serverTime, String totalAccounts, String accountArray, String accountTypes, String alias, String branchCodes);

        void onLoginSuccess(String newSession, String menuResponse);

        void onLoginFailure(String menuResponse, String reason);

    }

    public interface MenuListener {

        void onMenuError();

        void onMenusLoaded(String[] types, JSONArray menuArray);

        void onBannersLoaded(String[] items, JSONArray array);
    }
}
