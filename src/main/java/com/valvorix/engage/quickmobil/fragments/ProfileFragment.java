/*
 * Shows the profile screen: a greeting and an underlined last-login line built from the login data
 * stored on the EApp application object, followed by a divided vertical list of the key-value
 * pairs passed to the constructor.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

/**
 * The lint check is suppressed because the pairs arrive through a constructor argument rather than
 * a Bundle.
 */
@SuppressLint("ValidFragment")
public class ProfileFragment extends ToolbarFragment {

    private static final String TAG = "ay";
    TextView usernameText;
    TextView lastLoginText;
    private RecyclerView profileList;
    private KV[] kvList;

    @SuppressLint("ValidFragment")
    public ProfileFragment(KV[] kvList) {
        this.kvList = kvList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        profileList = view.findViewById(R.id.reclv_profile);
        usernameText = view.findViewById(R.id.txt_username);
        lastLoginText = view.findViewById(R.id.txt_last_login);
        bindUserDetails();
        setupRecyclerView();
        super.setupHeader(view, "Profile");
        return view;
    }

    private void bindUserDetails() {
        // Expects login data to have been stored on the EApp application before this screen opens;
        // the greeting and last-login line read it without a null check.
        LoginDataRes loginDataRes = ((EApp) getActivity().getApplication()).getLoginData();
        Log.i(TAG, "init: " + loginDataRes);
        usernameText.setText("Hello, " + loginDataRes.getNAME());
        String lastLoginValue = "";
        //Show a first-login message when there is no previous login
        if (loginDataRes.getLAST_LOGIN().equals("")) {
            // For example, an empty LAST_LOGIN gives "This Is Your First Login", while a value X
            // gives "Last Login:  X", with two spaces.
            lastLoginValue = "This Is Your First Login";
        } else {
            lastLoginValue = "Last Login:  " + loginDataRes.getLAST_LOGIN();
        }
        // Wrapping the text in <u> tags and parsing it with Html.fromHtml underlines it. The value
        // is not escaped, so any markup inside LAST_LOGIN is parsed too.
        lastLoginText.setText(Html.fromHtml("<u>" + lastLoginValue + "</u>"));
    }

    private void setupRecyclerView() {
        // Uses the same key-value adapter as the OTP screen and passes kvList as received.
        AccountHistoryAdapter kvAdapter = new AccountHistoryAdapter(kvList, getBaseActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        profileList.setLayoutManager(layoutManager);
        profileList.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        profileList.setAdapter(kvAdapter);
    }
}
