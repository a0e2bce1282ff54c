/*
 * Pairs a presenter that starts logout with a view that is told when logout succeeds.
 */
package com.valvorix.engage.quickmobil.activities.postlogin.presenter;

public class LogoutContract {
    public interface LogoutPresenter {
        void logout();
    }

    public interface LogoutView {
        void onLogoutSuccess();
    }
}
