/*
 * Shows three certificate choices and, on a tap, replaces the current content with an
 * InterestCertDownloadFragment set up for that choice. The constructor stores the page name, and
 * onCreateView inflates the layout, wires the three buttons to openCertDownload and sets the
 * header from that name. The only state kept is that name; each tap builds a fresh download
 * screen.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.navigation.Navigate;

@SuppressLint("ValidFragment")
public class CertDownloadFilterFragment extends ToolbarFragment {

    /**
     * Header title for this screen; only the constructor sets it, and onCreateView reads it when
     * building the header.
     */
    private String pageName;

    private Button tdaCertButton;
    private Button sbaCertButton;
    private Button laaCertButton;

    //-----------------------------------------------------------//
    //------------------- Lifecycle methods ---------------------//
    //-----------------------------------------------------------//

    @SuppressLint("ValidFragment")
    public CertDownloadFilterFragment(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_einerest_cert_download_filter, container, false);

        tdaCertButton = rootView.findViewById(R.id.btn_tda_cert);
        sbaCertButton = rootView.findViewById(R.id.btn_sba_cert);
        laaCertButton = rootView.findViewById(R.id.btn_laa_cert);

        // Each button opens the same download screen and differs only by its title and filter code.
        // That code travels unchanged to the presenter as the certificate type.
        tdaCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCertDownload("TDA Certificate Download", "DNLD_TDA_CERT");
            }
        });

        sbaCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCertDownload("SBA Certificate Download", "DNLD_SBA_CERT");
            }
        });

        laaCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCertDownload("Loan Certificate Download", "DNLD_LAA_CERT");
            }
        });

        // The header is set after the listeners are attached, using the name given at
        // construction.
        super.setupHeader(rootView, pageName);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //---------------------------------------------------//
    //------------------- Helpers -----------------------//
    //---------------------------------------------------//

    private void openCertDownload(String title, String certType){
        // The title passed here becomes the next screen's pageName, so it is what that screen
        // shows in its header and hands to its presenter. The certType becomes its filterCode.
        InterestCertDownloadFragment frag = new InterestCertDownloadFragment(title, certType);
        // The new screen takes the place of whatever fragContent holds, under the tag
        // interestCertDnld, so this filter screen is no longer shown after a tap.
        Navigate.replaceFragment(getBaseActivity(), frag, R.id.fragContent, "interestCertDnld");
    }
}
