/*
 * Pairs an OTP-submitting presenter with a view that receives the verified DATA.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.DATA;

public class OtpContract {
    public interface OtpView {
        void showVerifiedData(DATA data);
    }
    public interface OtpPresenter {
        void submitOtp(String otp);
    }
}
