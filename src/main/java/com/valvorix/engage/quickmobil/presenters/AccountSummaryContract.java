/*
 * Groups two interfaces: a view that is handed one AccSumData to show, and a presenter whose
 * loadAccountSummary takes no arguments.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.AccSumData;

public class AccountSummaryContract {

    public interface AccountSummaryView {
        void showAccountSummary(AccSumData accSumData);
    }

    public interface AccountSummaryPresenter {
        void loadAccountSummary();
    }
}
