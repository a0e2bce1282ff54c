/*
 * Shows one of several bank menus as a vertical RecyclerView list and turns a tap on a row into
 * navigation or a network request. onCreateView reads a page key from the fragment's data, sets
 * the toolbar title and fills menuList from one of the get...Menus builders, each of which passes
 * its rows through app.filterMenuList. setupMenu then wraps that list in a MenuAdapter whose
 * IndexCallback reads the tapped row's type string and replaces the content of R.id.fragContent
 * with the matching screen. Three row types open a new MenuListFragment with another page key, so
 * this one class also serves nested menus. Logout and the two reward-point lookups go through the
 * CardPresenter, and the CardView methods at the end either return to the login screen or open a
 * URL taken from a JSON response.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.prelogin.ELogin;
import com.valvorix.engage.quickmobil.adapters.MenuAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.models.MenuList;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.presenters.CardContract;
import com.valvorix.engage.quickmobil.presenters.CardPresenterImpl;
import com.valvorix.engage.quickmobil.utils.CertPinnedHashes;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuListFragment extends ToolbarFragment implements CardContract.CardView {

    /**
     * Application object, cast from the activity's application in onCreateView. It is used to
     * filter every menu list and to read login data for the reward-point requests, so it must be
     * set before any builder or click handler runs.
     */
    EApp app;
    RecyclerView recyclerView;
    View rootView;
    /**
     * Rows for the current page, set once in onCreateView and then read by index in the click
     * callback. The position passed to onIndex is used directly as an index into this same list,
     * so the adapter and this field must hold the same rows in the same order.
     */
    List<MenuList> menuList;
    /**
     * Overwritten on each scratch-card or redeem-points tap, so it only ever holds the login data
     * read for the last such request.
     */
    private LoginDataRes loginData = null;
    private static final String TAG = "au";
    /**
     * The logout row, made visible only on the "more" page.
     */
    LinearLayout logoutLayout;
    /**
     * Created in onCreateView with this fragment as its view; it handles logout and both
     * reward-point requests.
     */
    CardContract.CardPresenter presenter;
    /**
     * Like requestBody below, reassigned on every reward-point tap, so these two fields only keep
     * the last request that was built.
     */
    private String url = null;
    private String requestBody = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_emenu_list_view, container, false);
        // The page key must be non-null, because the branches below call equals on it and a null
        // key would throw before any view is set up.
        String from = Navigate.getFragmentData(this);
        // Built before the logout listener and the menu callback, both of which call into it.
        presenter = new CardPresenterImpl(this, getBaseActivity());

        // The cast assumes the running application class is EApp and throws ClassCastException
        // otherwise.
        app = (EApp) getBaseActivity().getApplication();

        recyclerView = rootView.findViewById(R.id.rclv_menulistview);
        logoutLayout = rootView.findViewById(R.id.ll_logout);

        //Header
        if(from.equals("more")){
            // Each branch of this chain pairs a toolbar title with a list builder. The more,
            // billpay and transaction pages use setupHeaderNoUp, and the rest use setupHeader.
            // Keys are matched with exact, case-sensitive equals, so "More" matches nothing, and
            // an unmatched key leaves menuList null when it is handed to the adapter.
            super.setupHeaderNoUp(rootView, "More");
            // Only this page shows the logout row, but the click listener below is attached on
            // every page.
            logoutLayout.setVisibility(View.VISIBLE);
            this.menuList = getMoreMenus();
            Log.d(TAG, "onCreateView: "+menuList.size());
        } else if(from.equals("settings")){
            super.setupHeader(rootView, "Settings");
            this.menuList = getSettingsMenus();
        } else if(from.equals("billpay")){
            super.setupHeaderNoUp(rootView, "Bill Payment");
            this.menuList = getBillPaymentMenus();
        } else if(from.equals("bharatQRSetting")) {
            Log.d(TAG, "onCreateView: bharatQRSetting");
            super.setupHeader(rootView, "Bharat QR Settings");
            this.menuList = getBharatQrMenus();
        } else if(from.equals("transaction")){
            super.setupHeaderNoUp(rootView, "Funds Transfer");
            this.menuList = getTransferMenus();
        } else if(from.equals("generalservice")){
            super.setupHeader(rootView, "Service Request");
            this.menuList = getServiceRequestMenus();
        } else if(from.equals("rewardPoints")){
            super.setupHeader(rootView, "Reward Points");
            this.menuList = getRewardPointsMenus();
        } else if(from.equals("positivePay")){
            super.setupHeader(rootView, "Positive Pay");
            this.menuList = getPositivePayMenus();
        }

        // Tapping the logout row asks for confirmation first; only Confirm starts the logout.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCancelable(false) means neither back nor a tap outside closes the dialog, so
                // the user has to pick Confirm or Cancel.
                new AlertDialog.Builder(getBaseActivity())
                        .setTitle("")
                        .setMessage("Are you sure you want to logout?")
                        .setCancelable(false)
                        .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The pin-check flag is reset as soon as logout() returns, not
                                // when onLogoutSuccess is later called.
                                MenuListFragment.this.presenter.logout();
                                CertPinnedHashes.skipPinCheck = false;
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create()
                        .show();
            }
        });

        // Must run after the branch chain, because the adapter is built from whatever menuList
        // holds at this point.
        setupMenu(from);
        return rootView;
    }


    /**
     * Adds nothing to the superclass behaviour.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Attaches a vertical list to recyclerView and decides what each row tap does. The page key is
     * passed on to MenuAdapter as well.
     */
    private void setupMenu(final String from) {

        Log.d("TAG", "clicked pageName: "+from);
        Log.d(TAG, "initialised pageName: "+from);

        try {

            // The callback is stored by the adapter and runs later on each tap, so the try/catch
            // around this block does not cover exceptions thrown inside onIndex.
            MenuAdapter adapter = new MenuAdapter(menuList, from, getBaseActivity(), new IndexCallback() {
                @Override
                public void onIndex(int position) {
                    Log.d("TAG", "clicked list: "+ menuList);
                    Log.d("TAG", "clicked list.get(position).getType(): "+menuList.get(position).getType());
                    // Dispatch is by the row's type string, checked in order with equals. A type
                    // that matches no branch does nothing, and a null type throws
                    // NullPointerException from equals. For example, the "Settings" row on the
                    // more page has type "withicon" and opens a new MenuListFragment keyed
                    // "settings".
                    if (menuList.get(position).getType().equals("withicon")) {
                        MenuListFragment subMenuFragment = new MenuListFragment();
                        Navigate.setFragmentData(subMenuFragment, "settings");
                        Navigate.replaceFragment(getBaseActivity(), subMenuFragment, R.id.fragContent, "settings");
                    } else if (menuList.get(position).getType().equals("notlist")) {
                        ChangeMpinFragment fragment = new ChangeMpinFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "changeMpin");
                    } else if (menuList.get(position).getType().equals("serverlist")) {
                        Log.d("TAG", "clicked: " + "serverlist");
                        DeregisterListFragment fragment = new DeregisterListFragment();
                        Navigate.setFragmentData(fragment, "serverCall");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "deregisterlist");
                    } else if (menuList.get(position).getType().equals("bharatQr")) {
                        // Reads the static LoginDataRes.BHARAT_QR flag at tap time. Exactly "Y"
                        // opens the scan screen, and any other value opens registration instead.
                        if (LoginDataRes.BHARAT_QR.equals("Y")) {
                            BharatQrScanFragment fragment = new BharatQrScanFragment();
                            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "scanNpay");
                        } else {
                            BharatQrRegisterFragment fragment = new BharatQrRegisterFragment();
                            Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "registerBharatQR");
                        }
                    } else if (menuList.get(position).getType().equals("cardlist")) {
                        ManageCardsFragment fragment = new ManageCardsFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "manageCards");
                    } else if (menuList.get(position).getType().equals("managePayee")) {
                        ManagePayeeFragment fragment = new ManagePayeeFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "managePayee");
                    } else if (menuList.get(position).getType().equals("WIB_BNF_LST") || menuList.get(position).getType().equals("WIA_BNF_LST") || menuList.get(position).getType().equals("OB_BNF_LST")) {
                        BeneficiaryListFragment fragment = new BeneficiaryListFragment();
                        Navigate.setFragmentData(fragment, menuList.get(position).getType());
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "beneficiary");
                    } else if (menuList.get(position).getType().equals("manageBiller")) {
                        // The second constructor argument here, like "SCH_LST" and "TXN_LST"
                        // further down, is the same string as the first MenuList argument of the
                        // row that leads to it.
                        BillerListFragment fragment = new BillerListFragment("Manage Biller", "MCD");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "manageBiller");
                    } else if (menuList.get(position).getType().equals("recharge")) {
                        AddBillerFragment fragment = new AddBillerFragment("Recharge", "RCHRG_CNF");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "recharge");
                    } else if (menuList.get(position).getType().equals("FAQs")) {
                        // FAQs opens a fixed web address in a browser dialog and does not replace
                        // the fragment.
                        CommonUtils.openInBrowserDialog(getBaseActivity(), "https://www.bank.example/mobile.php#parentHorizontalTab8");
                    } else if (menuList.get(position).getType().equals("contactUs")) {
                        ContactUsFragment fragment = new ContactUsFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "contactUs");
                    } else if (menuList.get(position).getType().equals("privacy policy")) {
                        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "privacy policy");
                    } else if (menuList.get(position).getType().equals("map")) {
                        LocatorFragment fragment = new LocatorFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "locator");
                    } else if (menuList.get(position).getType().equals("services")) {
                        // "services" reopens this class with the "generalservice" key, so the
                        // service request list is built by getServiceRequestMenus.
                        MenuListFragment subMenuFragment = new MenuListFragment();
                        Navigate.setFragmentData(subMenuFragment, "generalservice");
                        Navigate.replaceFragment(getBaseActivity(), subMenuFragment, R.id.fragContent, "services");
                    } else if (menuList.get(position).getType().equals("cheque status")) {
                        // The three cheque branches share ChequebookFragment and pass the same
                        // code as both its second and third arguments, for example "CHK_STS_CNF"
                        // twice for cheque status.
                        ChequebookFragment fragment = new ChequebookFragment("Cheque Status", "CHK_STS_CNF","CHK_STS_CNF");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "cheque status");
                    } else if (menuList.get(position).getType().equals("Scheque")) {
                        ChequebookFragment fragment = new ChequebookFragment("Stop Chequebook", "STP_CHK_OTP","STP_CHK_OTP");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Stop Cheque");
                    } else if (menuList.get(position).getType().equals("Rcheque")) {
                        ChequebookFragment fragment = new ChequebookFragment("Request Chequebook", "CHK_REQ","CHK_REQ");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Request Chequebook");
                    } else if (menuList.get(position).getType().equals("Debit Card")) {
                        DebitCardFragment fragment = new DebitCardFragment("My Cards", "MY_CARDS");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "debitCards");
                    } else if (menuList.get(position).getType().equals("kyc") || menuList.get(position).getType().equals("update addhar")) {
                        KycConfirmFragment fragment = new KycConfirmFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Confirm KYC Details");
                    } else if (menuList.get(position).getType().equals("viewbills")) {
                        BillsFragment fragment = new BillsFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "view bills");
                    } else if (menuList.get(position).getType().equals("transferHistory")) {
                        TransferHistoryFragment fragment = new TransferHistoryFragment("Transfer History", "TXN_LST");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Transfer History");
                    } else if (menuList.get(position).getType().equals("billHistory")) {
                        TransferHistoryFragment fragment = new TransferHistoryFragment("Bill History", "BILL_TXN_LST");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Bill History");
                    } else if (menuList.get(position).getType().equals("schedule")) {
                        BillerListFragment fragment = new BillerListFragment("Schedule Payments", "SCH_LST");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Schedule Payments");
                    } else if (menuList.get(position).getType().equals("fingerprint")) {
                        FingerprintFragment fragment = new FingerprintFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "fingerprint");
                    } else if (menuList.get(position).getType().equals("instaPay")) {
                        InstaPayFragment fragment = new InstaPayFragment("Insta Pay", "INST_PAY_BILR_LST");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "instapay");
                    } else if (menuList.get(position).getType().equals("td")) {
                        TermDepositFragment fragment = new TermDepositFragment("Term Deposit");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "td");
                    } else if (menuList.get(position).getType().equals("rd")) {
                        RecurringDepositFragment fragment = new RecurringDepositFragment("Recurring Deposit");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "rd");
                    } else if (menuList.get(position).getType().equals("scratchCardHistory")) {
                        // Needs app.getLoginData() to be non-null, because the body below calls
                        // its getters directly. Each value goes through String.valueOf and then
                        // JSONObject.quote, which wraps it in double quotes and escapes any quote
                        // or backslash inside it.
                        loginData = app.getLoginData();
                        url = "https://mobile.bank.example:443/reward-points/scratchCard/history";
                        // A worked example: with customer id 1001 the line reads "cif":"1001", and
                        // a name containing O"K is written as "O\"K", so the body stays valid
                        // JSON. A null value becomes the quoted text "null".
                        requestBody = "{\n" +
                                "\"key\": \"YOUR_API_KEY\",\n" +
                                "\"cif\":" + JSONObject.quote(String.valueOf(loginData.getCustomerId())) + ",\n" +
                                "\"channel\":\"MB\",\n" +
                                "\"mobile_no\":" + JSONObject.quote(String.valueOf(loginData.getMOB_NO())) + ",\n" +
                                "\"customer_name\":" + JSONObject.quote(String.valueOf(loginData.getNAME())) + "\n}";
                        // This branch only starts the request and does not navigate.
                        // showCardHistory is the CardView method that reads
                        // scratch_card_history_url from a JSON response.
                        presenter.getCardHistory(url, requestBody);
                    } else if (menuList.get(position).getType().equals("redeemRewardPoints")) {
                        loginData = app.getLoginData();
                        // Same body as the scratch-card branch, sent to a different path.
                        // showRedeemReward is the method that reads redeem_reward_url.
                        url = "https://mobile.bank.example:443/reward-points/redeemReward/getRedeemUrl";
                        requestBody = "{\n" +
                                "\"key\": \"YOUR_API_KEY\",\n" +
                                "\"cif\":" + JSONObject.quote(String.valueOf(loginData.getCustomerId())) + ",\n" +
                                "\"channel\":\"MB\",\n" +
                                "\"mobile_no\":" + JSONObject.quote(String.valueOf(loginData.getMOB_NO())) + ",\n" +
                                "\"customer_name\":" + JSONObject.quote(String.valueOf(loginData.getNAME())) + "\n}";
                        presenter.getRedeemReward(url, requestBody);
                    } else if (menuList.get(position).getType().equals("rewardPointsHistory")) {
                        RewardHistoryFragment fragment = new RewardHistoryFragment("Reward Points History");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Reward Points History");
                    } else if (menuList.get(position).getType().equals("chequeIssueInput")) {
                        EChequeIssueInputFragment fragment = new EChequeIssueInputFragment("Cheque Issue Input");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "Cheque Issue Input");
                    } else if (menuList.get(position).getType().equals("chequeIssueHistory")) {
                        ChequeIssueHistoryFilterFragment fragment = new ChequeIssueHistoryFilterFragment("PPS History");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "PPS History");
                    } else if (menuList.get(position).getType().equals("tdAdvice")) {
                        TdAccountsFragment fragment = new TdAccountsFragment();
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "td");
                    } else if (menuList.get(position).getType().equals("Positive Pay")) {
                        // Opens a nested menu keyed "positivePay", which getPositivePayMenus fills
                        // with two cheque rows.
                        MenuListFragment subMenuFragment = new MenuListFragment();
                        Navigate.setFragmentData(subMenuFragment, "positivePay");
                        Navigate.replaceFragment(getBaseActivity(), subMenuFragment, R.id.fragContent, "positivePay");
                    } else if (menuList.get(position).getType().equals("EMI Payment")) {
                        LoanAccountsTransferFragment fragment = new LoanAccountsTransferFragment("EMI Payment");
                        // Unlike most branches, this one sets fragment data as well as passing a
                        // constructor title, and the certificate branch below does the same.
                        Navigate.setFragmentData(fragment, "emiPayment");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "emiPayment");
                    } else if (menuList.get(position).getType().equals("Interest Certificate")) {
                        CertDownloadFilterFragment fragment = new CertDownloadFilterFragment("Interest Certificate");
                        Navigate.setFragmentData(fragment, "interestCertificateDnld");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "interestCertificateDnld");
                    } else if (menuList.get(position).getType().equals("manage15GH")) {
                        Form15GHOptionsFragment fragment = new Form15GHOptionsFragment("15G/15H");
                        Navigate.replaceFragment(getBaseActivity(), fragment, R.id.fragContent, "inq15GHOptions");
                    }
                }
            });

            // The layout manager has to be set for the RecyclerView to lay out any rows; it is set
            // here before the adapter is attached.
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            // Draws a divider between rows. The decoration is added once per call, and setupMenu
            // runs once per created view.
            recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
            recyclerView.setAdapter(adapter);

        } catch (NullPointerException e){
            // Only a NullPointerException thrown while building or attaching the adapter is
            // caught. In that case the message is logged and the list stays without an adapter, so
            // the page shows no rows.
            Logger.logError(getClass().getSimpleName(), e.getMessage());
        }
    }

    /**
     * Three rows for the settings sub-menu. Their types route to change-MPIN, the
     * registered-device list (fragment data "serverCall") and the fingerprint screen.
     */
    private List<MenuList> getSettingsMenus() {

        List<MenuList> mlist = new ArrayList<>();

        MenuList change_password = new MenuList("CHG_PIN",  "Change MPIN", "Change MPIN for your app", "notlist", "\ue912");
        MenuList deregister = new MenuList("DE_REG1", "Registered Devices","Remove registered devices or add new ones.", "serverlist", "\uea65");
        MenuList fingerprint = new MenuList("DE_REG1", "Fingerprint","For faster, easier access", "fingerprint", "\ue93e");

        mlist.add(change_password);
        mlist.add(deregister);
        mlist.add(fingerprint);

        // Like every builder here, this returns whatever app.filterMenuList gives back for the
        // rows added, not the list built here.
        return app.filterMenuList(mlist);

    }

    /**
     * Rows for the top-level "more" page. Every subtitle is empty, and each type maps to one
     * branch of the tap callback.
     */
    private List<MenuList> getMoreMenus(){

        List<MenuList> mlist = new ArrayList<>();

        // Type "withicon" is what opens the settings sub-menu, and "services" on the next row
        // opens the service request sub-menu.
        MenuList settings = new MenuList("STNG", "Settings","", "withicon", "\ue09a");
        MenuList service = new MenuList("SER_REQ", "Service Request", "", "services", "\ue634");
        MenuList contact_locator = new MenuList("LOC_US", "Locate us", "", "map", "\ue096");
        MenuList faq = new MenuList("FAQ", "FAQs", "","FAQs", "\ue05d");
        MenuList contactus = new MenuList("CONT", "Contact", "","contactUs", "\ue600");
        MenuList privacypolicy = new MenuList("PRV_PLCY", "Privacy policy", "","privacy policy", "\uf2e3");

        mlist.add(settings);
        mlist.add(service);
        mlist.add(contact_locator);
        mlist.add(faq);
        mlist.add(contactus);
        mlist.add(privacypolicy);

        return app.filterMenuList(mlist);

    }

    /**
     * Six bill-payment rows; the "bharatQr" row picks between scan and registration at tap time.
     */
    private List<MenuList> getBillPaymentMenus() {
        List<MenuList> mlist = new ArrayList<>();

        // The manage-billers and Bharat QR rows pass an empty icon string, while the other rows
        // pass a one-character string.
        mlist.add(new MenuList("VIEW_BILR", "Manage Billers", "Add or Delete Billers", "manageBiller", ""));
        mlist.add(new MenuList("PAY_BILLS", "View / Pay Bills", "Pay Bills from merchants you have added.", "viewbills", "\ue83c"));
        mlist.add(new MenuList("RCHRG", "Recharge", "Pay Merchants", "recharge", "\ue82e"));
        mlist.add(new MenuList("INST_PAY_BILR_LST", "InstaPay", "Pay Merchants", "instaPay", "\ue82e"));
        mlist.add(new MenuList("BILL_TXN_LST", "Bill History", "Bill Pay History", "billHistory", "\ue82e"));
        mlist.add(new MenuList("BQR_TX", "Bharat QR", "Pay Merchants", "bharatQr", ""));

        List<MenuList> filterList = app.filterMenuList(mlist);
        // Logs the filtered list, not the full list built above.
        Log.d(TAG, "billPaymentlist: "+filterList.toString());

        return filterList;
    }

    /**
     * A single row, whose "cardlist" type opens ManageCardsFragment.
     */
    private List<MenuList> getBharatQrMenus() {
        List<MenuList> mlist = new ArrayList<>();

        mlist.add(new MenuList("BQR_DBTLST", "Manage Cards", "Manage cards registered with Bharat QR", "cardlist", "\ue8c5"));

        return app.filterMenuList(mlist);
    }

    /**
     * Goes to the ELogin screen through Navigate.startScreenClearTask with an empty string
     * argument.
     */
    @Override
    public void onLogoutSuccess() {
        Navigate.startScreenClearTask(getBaseActivity(), ELogin.class, "");
    }

    /**
     * Takes a JSON response and opens its scratch-card history URL in a browser dialog.
     */
    @Override
    public void showCardHistory(JSONObject data) {
        Log.d(TAG, "navigateScratchCardHistory data.toString() : "+data.toString());
        try {
            // getString throws JSONException when the key is absent. The catch below then prints
            // the stack trace, and no dialog opens.
            String scratchCardHistoryURL = data.getString("scratch_card_history_url");
            Log.d(TAG, "responseScratchCardHistory scratchCardHistoryURL : "+scratchCardHistoryURL);

            if(scratchCardHistoryURL != null)
                CommonUtils.openInBrowserDialog(getActivity(), scratchCardHistoryURL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key is handled as in showCardHistory.
     */
    @Override
    public void showRedeemReward(JSONObject data) {
        // The full response is written to the debug log before the URL is read from it.
        Log.d(TAG, "navigateRedeemReward data.toString() : "+data.toString());
        try {
            String redeemRewardURL = data.getString("redeem_reward_url");
            Log.d(TAG, "navigateRedeemReward redeemRewardURL : "+redeemRewardURL);

            if(redeemRewardURL != null)
                CommonUtils.openInBrowserDialog(getActivity(), redeemRewardURL);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seven transfer rows. The first three types are also the fragment data that
     * BeneficiaryListFragment receives when one of them is tapped.
     */
    public List<MenuList> getTransferMenus(){
        List<MenuList> mlist = new ArrayList<>();

        MenuList wia = new MenuList("WIA_BNF_LST", "Transfer In Own Accounts", "Transfer funds between acounts linked to your ACME ID", "WIA_BNF_LST", "\ue614");
        MenuList wib = new MenuList("WIB_BNF_LST", "Within ACME", "Transfer to other ACME account-holders", "WIB_BNF_LST", "\ue613");
        MenuList ob = new MenuList("OB_BNF_LST", "To Other Banks", "Transfer funds to accounts in non-ACME accounts", "OB_BNF_LST", "\ue615");
        MenuList schedules =new MenuList("SCH_LST"," Stop Scheduler","Stop Schedule Payments","schedule","\ue613");
        MenuList history =new MenuList("TXN_LST", "Transfer History","Fund Transfer History", "transferHistory", "\ue658");
        MenuList manage = new MenuList("BNF_LST", "Manage Beneficiaries", "", "managePayee", "\ue6f0");
        // The last MenuList argument may be a drawable resource id instead of a string, as on this
        // row. The type "EMI Payment" contains a space and must match the tap branch exactly.
        MenuList emi = new MenuList("LOAN_TNSFR_DASH", "EMI Payment", "", "EMI Payment", R.drawable.loan_account_icon);

        mlist.add(wia);
        mlist.add(wib);
        mlist.add(ob);
        mlist.add(schedules);
        mlist.add(history);
        mlist.add(manage);
        mlist.add(emi);

        return app.filterMenuList(mlist);
    }

    /**
     * Service request rows. Several pass drawable ids and the rest pass one-character strings as
     * their icon argument.
     */
    private List<MenuList> getServiceRequestMenus() {
        List<MenuList> mlist = new ArrayList<>();

        MenuList requestCheque = new MenuList("CHK_REQ", "Request Chequebook", "", "Rcheque", "\ue692");
        MenuList chequeStatus = new MenuList("CHK_STS_CNF", "Cheque Status", "", "cheque status", "\ue692");
        MenuList stopCheque = new MenuList("STP_CHK_OTP", "Stop Cheque", "", "Scheque", "\ue62f");
        MenuList dc = new MenuList("MY_CARDS", "Debit Card", "", "Debit Card", "\ue635");
        MenuList td = new MenuList("TD_AC", "Open a Term Deposit account", "", "td", R.drawable.ic_td_with_circle_icon);
        MenuList rd = new MenuList("RD_AC", "Open a Recurring Deposit account", "", "rd", R.drawable.ic_rd_with_circle_icon);
        MenuList tdAdvice = new MenuList("TD_ACLST", "TD/RD Receipt Advice", "", "tdAdvice", R.drawable.ic_advice_menu_icon);
        // Its type "Positive Pay" opens the nested positive-pay menu, not a screen of its own.
        MenuList pp = new MenuList("POSTV_PAY", "Positive Pay", "", "Positive Pay", R.drawable.ic_positive_pay);
        MenuList kyc = new MenuList("CNF_KYC", "Update KYC details", "", "kyc", "\ue66a");
        // Its type "update addhar" must keep this exact spelling to match the KYC branch in the
        // tap callback.
        MenuList aadhar = new MenuList("IMPS1SS", "View / Update Aadhaar Number", "", "update addhar", "\ue66a");
        MenuList cert = new MenuList("DNLD_CERT", "Interest Certificate Download", "", "Interest Certificate", "\ue66a");
        MenuList f15gh = new MenuList("15G_15H_DASH", "15G/15H", "", "manage15GH", R.drawable.ic_15gh_icon);

        mlist.add(requestCheque);
        mlist.add(chequeStatus);
        mlist.add(stopCheque);
        mlist.add(dc);
        mlist.add(td);
        mlist.add(rd);
        mlist.add(tdAdvice);
        mlist.add(pp);
        mlist.add(kyc);
        mlist.add(aadhar);
        mlist.add(cert);
        mlist.add(f15gh);

        return app.filterMenuList(mlist);
    }


    /**
     * Three reward rows. The first two send a network request when tapped and the third opens
     * RewardHistoryFragment.
     */
    private List<MenuList> getRewardPointsMenus() {
        List<MenuList> mlist = new ArrayList<>();

        MenuList scratchCardHistory = new MenuList("SCR_HSTRY", "Scratch Card History", "", "scratchCardHistory", "\ue658");
        MenuList redeemRewardPoints = new MenuList("RWD_PTS_RDM", "Redeem Reward Points", "", "redeemRewardPoints", R.drawable.redeem_points_blue);
        MenuList rewardPointsHistory = new MenuList("RWD_PTS_HSTRY", "Reward Points History", "", "rewardPointsHistory", R.drawable.ic_manage_billers);

        mlist.add(scratchCardHistory);
        mlist.add(redeemRewardPoints);
        mlist.add(rewardPointsHistory);

        return app.filterMenuList(mlist);
    }


    /**
     * Two rows for the positive-pay sub-menu, reached from the "Positive Pay" row on the service
     * request page.
     */
    private List<MenuList> getPositivePayMenus() {

        List<MenuList> mlist = new ArrayList<>();

        MenuList chequeIssueInput = new MenuList("CHEQUE_ISSUE_INPUT", "Cheque Issue Input", "", "chequeIssueInput", "\ue692");
        MenuList chequeIssueHistory = new MenuList("CHEQUE_ISSUE_HISTORY", "PPS History", "", "chequeIssueHistory", "\ue658");

        mlist.add(chequeIssueInput);
        mlist.add(chequeIssueHistory);

        return app.filterMenuList(mlist);

    }

}
