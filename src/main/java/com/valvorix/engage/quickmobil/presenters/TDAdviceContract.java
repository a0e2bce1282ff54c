package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import java.util.List;

/**
 * Contract interfaces for the MVP setup of TDAdvice.
 * It has two interfaces: TDAdviceView and TDAdvicePresenter
 */
public class TDAdviceContract {
    /**
     * Contract for View
     * Callbacks that the UI component implements to receive results
     */
    public interface TDAdviceView
    {
        /**
         * Shows a text message, such as the result of emailing the advice.
         */
        void showMessage(String msg);

        /**
         * Receives the DATA array of the download reply as a list of KV entries.
         */
        void showDownloadList(List<KV> kvArray);

        /**
         * Receives the DATA array of the advice details reply as KV entries.
         */
        void showAdviceDetails(KV kvArray[]);
    }

    /**
     * Contract for Presenter
     * Requests that the UI component can make
     */
    public interface TDAdvicePresenter
    {
        /**
         * The implementing presenter sends this value as AC_IDX.
         */
        void fetchAdviceDetails(String accIdx);

        void emailAdvice();

        void downloadAdvice();

    }
}
