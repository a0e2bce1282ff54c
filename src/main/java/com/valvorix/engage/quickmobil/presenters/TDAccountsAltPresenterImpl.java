package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.activities.BaseActivity;

/**
 * This class implements TDAccountsAltPresenter interface
 * It holds the TDAccountsAltView and the BaseActivity it works with
 */
public class TDAccountsAltPresenterImpl implements TDAccountsAltContract.TDAccountsAltPresenter {
    TDAccountsAltContract.TDAccountsAltView view;
    BaseActivity activity ;

    /**
     * Only keeps both references. This presenter sends no request and calls nothing on the view.
     */
    public TDAccountsAltPresenterImpl(TDAccountsAltContract.TDAccountsAltView view, BaseActivity activity) {
        this.view = view;
        this.activity = activity;
    }
}
