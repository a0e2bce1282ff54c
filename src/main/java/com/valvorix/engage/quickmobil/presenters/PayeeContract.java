/*
 * Declares the payee presenter's three server actions and the two view callbacks, showOtp and
 * showBranches, through which PayeePresenterImpl reports results.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class PayeeContract {

    public interface PayeePresenter {
        void proceed(String payeeName, String nickname, String payeeType, String accountNumber, String ifsc);
        void fetchBranchByIfsc(String ifsc);
        void fetchAccountDetails(String accountNumber);

    }

    public interface PayeeView {
        void showOtp();
        void showBranches(KV[] branches);
    }
}
