/*
 * Hosts the signed-in home screen: a five-tab bottom bar that swaps fragments into fragContent,
 * and a back key that unwinds multi-screen flows or, at the bottom of the stack, asks the user to
 * log out. onCreate parses the login JSON from the intent into loginData, shows any server
 * message, builds the logout presenter with this activity as its view, and opens tab 0. Selecting
 * a tab clears the back stack, adds that tab's fragment, and paints the tab red, while the tab
 * losing focus gets its grey icon back. On confirmed logout the presenter is called, and its
 * onLogoutSuccess callback opens ELogin through Navigate.startScreenClearTask.
 */
package com.valvorix.engage.quickmobil.activities.postlogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.postlogin.presenter.LogoutContract;
import com.valvorix.engage.quickmobil.activities.postlogin.presenter.LogoutPresenterImpl;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.fragments.AccountsFragment;
import com.valvorix.engage.quickmobil.fragments.DashboardFragment;
import com.valvorix.engage.quickmobil.fragments.MenuListFragment;
import com.valvorix.engage.quickmobil.fragments.ToolbarFragment;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CertPinnedHashes;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

public class EDashboard extends BaseActivity implements LogoutContract.LogoutView {
    private static final String TAG = "EDashboard";

    /**
     * Built in onCreate with this activity as its LogoutView; the logout dialog's Confirm button
     * calls it.
     */
    LogoutContract.LogoutPresenter presenter;
    TabLayout tabLayout;
    /**
     * Parsed once in onCreate; showFragment(0) reads getKV() from it to build the dashboard
     * fragment.
     */
    LoginDataRes loginData;
    LinearLayout footer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The screens keep what they were built with in fields, not in arguments, so a re-created
        // host (a turned phone) restores none of them; showFragment(0) below starts at the dashboard.
        super.onCreate(null);
        setContentView(R.layout.activity_edashboard);

        footer = findViewById(R.id.footer);

        String data = Navigate.getIntentData(EDashboard.this);
        String serverMsg = getIntent().getStringExtra("serverMessage");

        Log.d(TAG, "onCreate serverMsg: " + serverMsg);

        // Null and empty messages both skip the dialog. Only non-empty text is shown, with an OK
        // button that just closes it.
        if (serverMsg != null) {
            if (!TextUtils.isEmpty(serverMsg)) {
                new AlertDialog.Builder(EDashboard.this)
                        .setTitle("")
                        .setMessage(serverMsg)
                        .setPositiveButton("OK", null)
                        .create().show();
            }
        }

        // Gson maps the intent's JSON string onto a LoginDataRes; it must be set before
        // showFragment(0) runs below.
        loginData = new Gson().fromJson(data, LoginDataRes.class);

        presenter = new LogoutPresenterImpl(this, getActivity());

        tabLayout = findViewById(R.id.tabs);
        // TabLayout reports the old tab's unselect before the new tab's select. So setFooterIcon's
        // all-grey text is applied first, and selectTab's grey and red colours are set last and
        // stay.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener(){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The back stack is cleared before the tab's fragment is added, so each tab switch
                // starts a fresh flow instead of stacking on the previous tab's screens.
                Navigate.clearBackStack(EDashboard.this.getActivity());
                showFragment(tab.getPosition());
                selectTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setFooterIcon(tab.getPosition());
            }

            // Tapping the current tab again does nothing; its fragment is not re-added.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Called directly rather than through the listener, so selectTab does not run here; tab
        // 0's starting look comes from the layout.
        showFragment(0);
        CommonUtils.refreshSession(getActivity());
    }
    /**
     * Restores the grey icon of the tab at positions 0–4 and sets all tab text grey. Any other
     * position changes nothing.
     */
    public void setFooterIcon(int tabSelectPosition){
        switch (tabSelectPosition) {
            case 0:
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_dashboard_footer);
                tabLayout.setTabTextColors(Color.GRAY,Color.GRAY);
                break;
            case 1:
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_account_footer);
                tabLayout.setTabTextColors(Color.GRAY,Color.GRAY);

                break;
            case 2:
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_transaction_footer);
                tabLayout.setTabTextColors(Color.GRAY,Color.GRAY);

                break;
            case 3:
                tabLayout.getTabAt(3).setIcon(R.drawable.bnew);
                tabLayout.setTabTextColors(Color.GRAY,Color.GRAY);
                break;
            case 4:
                tabLayout.getTabAt(4).setIcon(R.drawable.ic_more_grey_icon);
                tabLayout.setTabTextColors(Color.GRAY,Color.GRAY);
                break;
        }
    }
    /**
     * The text colours apply to the whole bar: grey normally and red for the selected state. The
     * icon swap is skipped if the position has no tab.
     */
    public void selectTab(int tabSelectPosition){
        TabLayout.Tab tab = tabLayout.getTabAt(tabSelectPosition);
        tabLayout.setTabTextColors(Color.GRAY,Color.RED);
        if(tab!=null){
            tab.setIcon(getTabIcon(tabSelectPosition));
        }
    }
    /**
     * Returns the highlighted icon for positions 0–4 and null for any other. Position 3 uses the
     * same drawable, bnew, as its grey icon in setFooterIcon.
     */
    private Drawable getTabIcon(int tabPosition){
        Drawable drawable = null;
        switch (tabPosition) {
            case 0:
                drawable =  getDrawable(R.drawable.ic_dashboard_red);
                break;
            case 1:
                drawable =  getDrawable(R.drawable.ic_wallet);
                break;
            case 2:
                drawable = getDrawable(R.drawable.ic_transaction_red);
                break;
            case 3:
                drawable = getDrawable(R.drawable.bnew);
                break;
            case 4:
                drawable = getDrawable(R.drawable.more_icons);
                break;
        }
        return drawable;
    }
    /**
     * Maps a tab position to a fragment and tag. highlightFooterColor compares back-stack entry
     * names against these same five strings. Positions 2–4 share MenuListFragment, and
     * setFragmentData passes it the same string as the tag so it knows which list to show. A
     * position outside 0–4 adds nothing.
     */
    private void showFragment(int tabSelectPosition) {
        MenuListFragment fragment;

        switch (tabSelectPosition) {
            case 0:
                Navigate.addFragment(EDashboard.this,
                        new DashboardFragment(loginData.getKV()), R.id.fragContent, "dashboard");
                break;
            case 1:
                Navigate.addFragment(EDashboard.this,
                        new AccountsFragment(), R.id.fragContent, "accounts");
                break;
            case 2:
                fragment = new MenuListFragment();
                Navigate.setFragmentData(fragment, "transaction");

                Navigate.addFragment(EDashboard.this,
                        fragment, R.id.fragContent, "transaction");
                break;
            case 3:
                fragment = new MenuListFragment();
                Navigate.setFragmentData(fragment, "billpay");

                Navigate.addFragment(EDashboard.this,
                        fragment, R.id.fragContent, "billpay");
                break;
            case 4:

                fragment = new MenuListFragment();
                Navigate.setFragmentData(fragment, "more");

                Navigate.addFragment(EDashboard.this,
                        fragment, R.id.fragContent, "more");
                break;
        }
    }

    @Override
    public void onBackPressed() {

        // popBackStack() only queues a pop, which runs later. Every findFragmentByTag below
        // therefore sees the stack as it was when back was pressed, and each call adds one more
        // top-entry pop. Example: five entries with "success", "OTP" and "pay" found queue 1 + 1 +
        // 2 = 4 pops, leaving one entry.
        FragmentManager fm = getSupportFragmentManager();

        Log.d(TAG, "fm: " + fm);

        Log.d(TAG, "onBackPressed: " + fm.getBackStackEntryCount());

        // While fm.getBackStackEntryCount() is above 1 the stack is unwound. At 1 or less the dashboard asks to log out
        // instead.
        if (fm.getBackStackEntryCount() > 1) {

            // With a "success" fragment the whole flow is unwound below. Otherwise one fm.popBackStack() call
            // undoes a single step.
            ToolbarFragment f = (ToolbarFragment) fm.findFragmentByTag("success");
            if (f != null) {
                // The fragment tagged "success" can still be found after this call, because the
                // pop is only queued.
                fm.popBackStack();

                // leaving a finished flow also pops the screens that led to its success screen
                f = (ToolbarFragment) fm.findFragmentByTag("OTP");
                // All later lookups depend on an "OTP" fragment being found. A success screen
                // reached without one gets only the first fm.popBackStack().
                if (f != null) {

                    Log.d(TAG, "onBackPressed: OTP2");
                    fm.popBackStack();

                    // From here, addPayee and the two review-screen tags each add one queued pop
                    // when found. They do not depend on each other or on the group of four that
                    // follows.
                    f = (ToolbarFragment) fm.findFragmentByTag("addPayee");
                    if (f != null) {

                        Log.d(TAG, "onBackPressed: OTP3");
                        fm.popBackStack();
                    }

                    //Manage cards confirm screen back button- start

                    f = (ToolbarFragment) fm.findFragmentByTag("mangeCardsReview");
                    if (f != null) {

                        Log.d(TAG, "onBackPressed: OTP4");
                        fm.popBackStack();
                    }

                    //Manage cards confirm screen back button- end

                    //Bharat QR Review Details confirm screen back button- start

                    f = (ToolbarFragment) fm.findFragmentByTag("reviewBharatQR");
                    if (f != null) {

                        Log.d(TAG, "onBackPressed: OTP5");
                        fm.popBackStack();
                    }

                    //Bharat QR Review Details  confirm screen back button- end

                    ToolbarFragment beneficiary = (ToolbarFragment) fm.findFragmentByTag("beneficiary");
                    ToolbarFragment pay = (ToolbarFragment) fm.findFragmentByTag("pay");
                    ToolbarFragment addBillerPay = (ToolbarFragment) fm.findFragmentByTag("addBillerPay");
                    ToolbarFragment instaPayBillDetails = (ToolbarFragment) fm.findFragmentByTag("instaPayBillDetails");
                    // All four lookups run before any of these fm.popBackStack() calls, and only the first
                    // tag found counts. "pay" gets two calls; the others get one.
                    if (beneficiary != null) {
                        Log.d(TAG, "onBackPressed: OTP5");
                        fm.popBackStack();

                    } else if (pay != null) {
                        Log.d(TAG, "onBackPressed: OTP7");
                        fm.popBackStack();
                        fm.popBackStack();
                    } else if (addBillerPay != null) {
                        Log.d(TAG, "onBackPressed: OTP8");
                        fm.popBackStack();
                    } else if (instaPayBillDetails != null) {
                        Log.d(TAG, "onBackPressed: OTP9");
                        fm.popBackStack();
                    }


                    // These checks are independent and run in this fixed order. Each tag found
                    // adds one more fm.popBackStack() call.
                    f = (ToolbarFragment) fm.findFragmentByTag("td");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: td");
                        fm.popBackStack();
                    }

                    f = (ToolbarFragment) fm.findFragmentByTag("tdNomineeDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: tdNomineeDetails");
                        fm.popBackStack();
                    }

                    f = (ToolbarFragment) fm.findFragmentByTag("tdGuardianDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: tdGuardianDetails");
                        fm.popBackStack();
                    }


                    f = (ToolbarFragment) fm.findFragmentByTag("tdMaturityInstructions");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: tdMaturityInstructions");
                        fm.popBackStack();
                    }


                    f = (ToolbarFragment) fm.findFragmentByTag("rd");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: rd");
                        fm.popBackStack();
                    }

                    f = (ToolbarFragment) fm.findFragmentByTag("rdNomineeDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: rdNomineeDetails");
                        fm.popBackStack();
                    }


                    f = (ToolbarFragment) fm.findFragmentByTag("rdGuardianDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: rdGuardianDetails");
                        fm.popBackStack();
                    }


                    f = (ToolbarFragment) fm.findFragmentByTag("debitCards");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: debitCards");
                        fm.popBackStack();
                    }

                    f = (ToolbarFragment) fm.findFragmentByTag("debitCardsDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: debitCardsDetails");
                        fm.popBackStack();
                    }



                    f = (ToolbarFragment) fm.findFragmentByTag("stopPaymentDetails");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: stopPaymentDetails");
                        fm.popBackStack();
                    }



                    f = (ToolbarFragment) fm.findFragmentByTag("loyaltyPlatform");
                    if (f != null) {
                        Log.d(TAG, "onBackPressed: loyaltyPlatform");
                        fm.popBackStack();
                    }
                }
            } else {
                // The pop is still queued when highlightFooterColor runs, so its entry count still
                // includes the top entry. Index count − 2 is the entry that will be on top once
                // the pop runs.
                fm.popBackStack();
                // Reads the entry at fm.getBackStackEntryCount() − 2. With fm.getBackStackEntryCount() at 3 that is index 1. Only the five
                // tab tags move the highlight; a null or other tag leaves the tabs as they are.
                highlightFooterColor(fm);
            }

        } else {
            // getActivity returns this, so on this screen the inherited check picks the logout
            // dialog.
            confirmLogoutOrFinish();
        }
    }

    /**
     * Needs at least two back-stack entries, which only the count > 1 branch of onBackPressed
     * calls it with. select() on a tab other than the current one fires onTabSelected, which
     * clears the back stack and re-adds that tab's fragment. Selecting the current tab goes to
     * onTabReselected, which does nothing.
     */
    private void highlightFooterColor(FragmentManager fm) {
        String tag = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 2).getName();
        Log.d(TAG, "highlightFooterColor: " + tag);
        if (tag != null) {
            if (tag.equals("accounts")) {
                tabLayout.getTabAt(1).select();
            } else if (tag.equals("transaction")) {
                tabLayout.getTabAt(2).select();
            } else if (tag.equals("billpay")) {
                tabLayout.getTabAt(3).select();
            } else if (tag.equals("more")) {
                tabLayout.getTabAt(4).select();
            } else if (tag.equals("dashboard")) {
                tabLayout.getTabAt(0).select();
            }
        }


    }


    /**
     * Same as the inherited dialog, but Confirm calls presenter.logout() and then clears
     * CertPinnedHashes.skipPinCheck. The dialog cannot be cancelled, so only its two buttons close
     * it.
     */
    @Override
    public void confirmLogoutOrFinish() {

        if (getActivity() instanceof EDashboard) {
            new AlertDialog.Builder(EDashboard.this)
                    .setTitle("")
                    .setMessage("Are you sure you want to logout?")
                    .setCancelable(false)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            presenter.logout();
                            // skipPinCheck is a static field, so clearing it here changes what
                            // every later reader in the process sees, whether or not the logout
                            // succeeds.
                            CertPinnedHashes.skipPinCheck = false;
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            getActivity().finish();
        }
    }

    @Override
    public void onLogoutSuccess() {
        Navigate.startScreenClearTask(EDashboard.this, ELogin.class, "");
    }

    @Override
    public BaseActivity getActivity() {
        // Returning this makes the instanceof check in confirmLogoutOrFinish true for this screen
        // and gives the presenter this activity as its context.
        return this;
    }
}
