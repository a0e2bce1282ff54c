/*
 * Shows the terms screen with two underlined links, each opening a page in a browser dialog. The
 * disclaimer link is shown only when the stored IsRootedDevice preference is "Yes". Agree goes
 * straight to registration on other devices. On a rooted one it first asks for confirmation, then
 * routes by the SelectFlow preference to login or registration. Cancel hands off to the activity's
 * back handling.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.activities.prelogin.ERegister;
import com.valvorix.engage.quickmobil.activities.prelogin.ESplash;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

public class TermsAndConditionsFragment extends ToolbarFragment {
    /**
     * The tag is taken from the splash class, so this screen's logs appear under that name.
     */
    private static final String TAG = ESplash.class.getSimpleName();
    private TextView termsText, disclaimerText;
    LinearLayout agreeLayout, cancelLayout;
    String rootedStatus;
    ELogin loginScreen = new ELogin();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eterms_and_conditions, container, false);
        // Inflate the layout for this fragment

        termsText = view.findViewById(R.id.txt_terms);
        disclaimerText = view.findViewById(R.id.txt_user_disclaimer);
        agreeLayout = view.findViewById(R.id.ll_agree);
        cancelLayout = view.findViewById(R.id.ll_cancel);

        // Read once when the view is built. Both the disclaimer visibility and the agree handler
        // use this snapshot, so a later preference change is not seen here.
        rootedStatus = CommonUtils.getPreference(getBaseActivity(), "IsRootedDevice");

        if (rootedStatus.equals("Yes")) {
            Log.d(TAG, "onCreateView isDeviceRooted : YES");
            disclaimerText.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "onCreateView isDeviceRooted : NO");
            disclaimerText.setVisibility(View.GONE);
        }

        SpannableString str = new SpannableString(getBaseActivity().getString(R.string.link_terms_condition));
        // Underlines the whole string, from index 0 to its length, with no span flags.
        str.setSpan(new UnderlineSpan(), 0, str.length(), 0);
        termsText.setText(str);

        SpannableString rstr = new SpannableString(getBaseActivity().getString(R.string.link_user_disclaimer));
        rstr.setSpan(new UnderlineSpan(), 0, rstr.length(), 0);
        disclaimerText.setText(rstr);

        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openInBrowserDialog(getBaseActivity(), "https://www.bank.example/mobile-app.php#parentHorizontalTab6");
            }
        });

        disclaimerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.openInBrowserDialog(getBaseActivity(), "https://mobile.bank.example:443/mbank/content/root-disclaimer.html");
            }
        });

        agreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rooted devices get the confirmation dialog. The rest skip straight to
                // registration below.
                if (rootedStatus.equals("Yes")) {
                    Log.d(TAG, "onClick: RootedDevice : Yes");
                    AlertDialog.Builder builder = new AlertDialog.Builder(getBaseActivity());
                    builder.setTitle("")
                            .setMessage(R.string.root_msg)
                            .setCancelable(true)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {


                                            // Read when "Yes" is tapped. A value other than "1" or
                                            // "2" only dismisses the dialog.
                                            String selectFlow = CommonUtils.getPreference(getContext(), "SelectFlow");
                                            Log.d(TAG, " SelectFlow --> " + selectFlow);

                                            if (selectFlow.equals("1")) {
                                                Log.d(TAG, "selectFlow is 1 > Login");
                                                // The permission flag is saved before login starts.
                                                // Unlike the registration path, this one does not
                                                // finish the current activity.
                                                CommonUtils.savePreference(getContext(), "RootPermission", "Y");
                                                Intent intent = new Intent(getActivity(),ELogin.class);
                                                startActivity(intent);
                                            } else if (selectFlow.equals("2")) {
                                                Log.d(TAG, "selectFlow is 2 > Registration");
                                                Navigate.startScreenAndFinish(getBaseActivity(), ERegister.class, "");
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("No",
                                    new
                                            DialogInterface.OnClickListener()
                                            {
                                                // "No" only closes the dialog and leaves the user on
                                                // the terms screen.
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else
                {
                    Log.d(TAG, "onClick: RootedDevice : No");
                    // SelectFlow is not consulted here, so non-rooted devices always go to
                    // registration and the current screen is finished.
                    Navigate.startScreenAndFinish(getBaseActivity(), ERegister.class, "");
                }
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel takes no action of its own and leaves navigation to the activity's back
                // behaviour.
                getBaseActivity().onBackPressed();
            }
        });
        super.setupHeader(view, "Terms & Conditions");
        return view;
    }
}
