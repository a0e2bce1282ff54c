package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class PayeeContract {

    public interface PayeePresenter {
        void proceed(String regEmail, String regAdhaar, String regEdt1, String regEdt2, String regEdt3);
        void fetchBranchByIfsc(String ifsc);
        void fetchAccountDetails(String accountName);

    }

    public interface PayeeView {
        void hideLoading();
        void showBranches(KV[] branches);
    }
}
