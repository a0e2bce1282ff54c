/*
 * Shows the privacy policy layout under a header titled "Privacy Policy", justifying the policy
 * text between words when the device runs API 26 or later.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;

public class PrivacyPolicyFragment extends ToolbarFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eprivacy_policy, container, false);
        TextView tv = view.findViewById(R.id.txt_policies);
        // setJustificationMode exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            tv.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        super.setupHeader(view, "Privacy Policy");
        return view;
    }
}
