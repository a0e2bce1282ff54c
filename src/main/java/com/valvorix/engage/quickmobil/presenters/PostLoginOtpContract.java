/*
 * Declares the one-time code step after login: the presenter submits or resends a code, and the
 * view receives the verified result, its parsed data and a title.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.DATA;

public class PostLoginOtpContract {

    public interface OtpView{

        void onOtpVerified(String accList, DATA data, String kvTitle,
                           String navigateTo, String responseMessage);
    }

    public interface OtpPresenter{
        void submitOtp(String otpText, String url, String mcd, String navigateTo);
        void resendOtp();
    }


}
