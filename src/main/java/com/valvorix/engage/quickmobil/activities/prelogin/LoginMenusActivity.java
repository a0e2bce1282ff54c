/*
 * Hosts one pre-login menu page chosen by the string that Navigate.getIntentData returns. onCreate
 * stores that string, and addFragment matches it against fixed labels. A match either places a
 * fragment in fragContent or, for help, opens a web page through a browser dialog. Back pops
 * fragments while more than one back-stack entry exists and otherwise closes the activity with a
 * slide animation.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.fragments.ContactUsFragment;
import com.valvorix.engage.quickmobil.fragments.LocatorFragment;
import com.valvorix.engage.quickmobil.fragments.PrivacyPolicyFragment;
import com.valvorix.engage.quickmobil.fragments.TermsAndConditionsFragment;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

/**
 * Loading pre-login menu based on the selection.
 */

public class LoginMenusActivity extends BaseActivity {
    private String menuType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_menus);
        menuType = Navigate.getIntentData(this);
        addFragment();
    }


    private void addFragment() {
        Log.d("TAG", "addFragment: " + menuType);
        // Labels must match exactly and in lower case. Switching on a null menuType throws
        // NullPointerException, and an unmatched label leaves fragContent empty.
        switch (menuType) {
            case "atm/branch locator":
                Navigate.replaceFragment(this, new LocatorFragment(), R.id.fragContent, "locator");
                break;

            case "contact us":
                Navigate.replaceFragment(this, new ContactUsFragment(), R.id.fragContent, "contactUs");
                break;
            case "help/faqs":
                // Help is shown outside the app, so no fragment is added for this label.
                CommonUtils.openInBrowserDialog(LoginMenusActivity.this, "https://www.bank.example/app.php#parentHorizontalTab8");
                break;
            case "privacy policy":
                Navigate.replaceFragment(this, new PrivacyPolicyFragment(), R.id.fragContent, "privacy policy");
                break;
            case "terms":
                Navigate.replaceFragment(this, new TermsAndConditionsFragment(), R.id.fragContent, "terms");
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Only entries beyond the first are popped; with one or none left, back closes the
        // activity instead.
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        } else {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            finish();
        }
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
