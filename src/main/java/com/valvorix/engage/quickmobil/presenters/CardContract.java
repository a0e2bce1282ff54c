/*
 * Declares how the card screen and its presenter talk: the presenter runs the logout, history and
 * reward requests, and the view receives each result.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONObject;

public class CardContract {

    public interface CardView{

        void showCardHistory(JSONObject dataJsonObj);
        void showRedeemReward(JSONObject data);
        void onLogoutSuccess();

    }

    public interface CardPresenter{
        void logout();
        void getCardHistory(String postUrl, String postBody);
        void getRedeemReward(String postUrl, String postBody);
    }
}
