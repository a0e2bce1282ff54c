package com.valvorix.engage.quickmobil.fragments;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

/**
 * Turns fingerprint login on or off. The choice is kept in the preference "fingerprintFlag" ("Y" or
 * "N"), which the login screen reads. It can be turned on only where CommonUtils reports the
 * device ready for fingerprint login (sensor, permission, an enrolled finger, a secure lock screen).
 */
public class FingerprintFragment extends ToolbarFragment {

    Switch fingerprintSwitch;
    View rootView;

    public FingerprintFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_efingerprint, container, false);

        fingerprintSwitch = rootView.findViewById(R.id.switch_fingerprint);
        fingerprintSwitch.setChecked(CommonUtils.getPreference(getBaseActivity(), "fingerprintFlag").equals("Y"));
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && !isFingerprintSupported()) {
                    // The checks tell the user what is missing; the switch goes back off.
                    buttonView.setChecked(false);
                    return;
                }
                CommonUtils.savePreference(getBaseActivity(), "fingerprintFlag", isChecked ? "Y" : "N");
            }
        });
        super.setupHeader(rootView, "Fingerprint");

        return rootView;
    }

    private boolean isFingerprintSupported() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        FingerprintManager fingerprintManager = (FingerprintManager) getBaseActivity().getSystemService(Context.FINGERPRINT_SERVICE);
        return CommonUtils.checkFingerprintSupport(getBaseActivity(), fingerprintManager,
                CommonUtils.createPermissionListener(getBaseActivity()));
    }
}
