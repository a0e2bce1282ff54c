package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.TDReqParams;

import org.json.JSONArray;

/**
 * Account screen contract: loading accounts, submitting a deposit, and handling cancel, retry and
 * errors.
 */
public class TermDepositContract {

    public interface AccountView {
        void showAccounts(JSONArray jsonArray);

        void hideProgress();

        void showAccountDetails(JSONArray jsonArray);

        void onSuccess();

        void onFailure();
    }

    public interface AccountPresenter {
        void loadAccounts();

        void submitDeposit(TDReqParams deposit);

        void cancel();

        void retry();

        void onError();
    }



}
