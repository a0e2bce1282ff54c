package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import org.json.JSONArray;

public class LoanAccountContract {

    /**
     * Loan accounts (FETCH_LOAN_ACC), source accounts (ACLST) and the transfer summary
     * (LOAN_TRANSFER_OTP) each arrive through their own callback.
     */
    public interface LoanAccountView {
        void showLoanAccounts(JSONArray loanAccounts);
        void showAccounts(JSONArray accounts);
        void showKvs(KV[] kv);
    }

    public interface LoanAccountPresenter {
        void loadLoanAccounts();
        void loadAccounts();
        void requestTransferOtp(String loanAcIdx, String acIdx, String amount);
    }
}
