package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.TDReqParams;

import org.json.JSONArray;

/**
 * Term deposit screen contract: loading common codes, accounts, branches and TD types, and
 * submitting a deposit.
 */
public class TermDepositContract {

    public interface AccountView {
        void showAccounts(JSONArray jsonArray);

        void onCommonCodesLoaded();

        void showTdTypes(JSONArray jsonArray);

        void onBranchesLoaded();

        void onDepositAccepted();
    }

    public interface AccountPresenter {
        void loadCommonCodes();

        void submitDeposit(TDReqParams deposit);

        void loadAccounts();

        void loadBranches();

        void loadTdTypes();
    }



}
