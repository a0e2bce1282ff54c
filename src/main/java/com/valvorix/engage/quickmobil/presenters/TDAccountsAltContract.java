package com.valvorix.engage.quickmobil.presenters;

/**
 * Contract interfaces for the MVP setup of TDAccounts.
 * It has two interfaces: TDAccountsAltView and TDAccountsAltPresenter
 */
public class TDAccountsAltContract {
    /**
     * Contract for View
     * It has no methods; UI components implement it to mark themselves as this view
     */
    public interface TDAccountsAltView
    {
    }

    /**
     * Contract for Presenter
     * It has no methods
     */
    public interface TDAccountsAltPresenter {}
}
