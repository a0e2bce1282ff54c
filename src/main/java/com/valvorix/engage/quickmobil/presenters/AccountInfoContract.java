/*
 * Pairs a presenter that submits or resends an OTP with a view notified on confirmation.
 */
package com.valvorix.engage.quickmobil.presenters;

public class AccountInfoContract {
    public interface AccountInfoView {
        void onOtpConfirmed(String pendingOtp);
    }
    public interface AccountInfoPresenter {
        void submitOtp( String otp,String urlsuffix, String mcd, String otp_status);
        void resendOtp();
    }
}
