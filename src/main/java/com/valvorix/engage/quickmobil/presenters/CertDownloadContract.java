package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

import java.util.List;

/**
 * This specifies the contract between the view and the presenter.
 */
public class CertDownloadContract {

    /**
     * mcd selects the server service code, and both dates are sent as given.
     */
    public interface Presenter {

        void downloadCertificate(String fromDate, String toDate, String mcd);

    }

    public interface View2 {

        void onCertificatesLoaded(List<KV> certificates);

    }

}
