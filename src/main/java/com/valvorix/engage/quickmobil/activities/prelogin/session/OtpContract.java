package com.valvorix.engage.quickmobil.activities.prelogin.session;

public class OtpContract {

    public interface OtpView {
        void onOtpVerified();
    }

    public interface OtpPresenter {
        /**
         * Submit the entered code to the server
         */
        void submitOtp(String otp);

        /**
         * Request the server to resend OTP code
         */
        void resendOtp();
    }
}
