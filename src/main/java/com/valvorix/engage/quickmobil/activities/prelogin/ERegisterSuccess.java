/*
 * Shows the screen after e-registration and picks which button to offer. onCreate reads custId and
 * custMobNo from preferences, builds a JSON body and asks a FirstActionChecker to run the
 * registration reward check, passing this activity as its DataCallback. onDataReceived then shows
 * either the reward button or the MPIN login button. The reward button asks for confirmation
 * before it opens the scratch card URL in a Custom Tab.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.session.FirstActionChecker;
import com.valvorix.engage.quickmobil.activities.prelogin.session.PreloginCallbacks;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ERegisterSuccess extends BaseActivity implements PreloginCallbacks.DataCallback{

    private static final String TAG = "ERegisterSuccess";
    Button rewardPointButton, mpinLoginButton;
    private String custId = null;
    private String custMobNo = null;
    PreloginCallbacks.ActionCallback presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eregister_success);
        presenter = new FirstActionChecker(this, getActivity());
        rewardPointButton = (Button) findViewById(R.id.btn_reward_point);
        mpinLoginButton = (Button) findViewById(R.id.btn_login_using_mpin);

        custId = CommonUtils.getPreference(getActivity(), "custId");
        custMobNo = CommonUtils.getPreference(getActivity(), "custMobNo");
        // The body is built by plain concatenation: the preference values go in unescaped between
        // quotes, rwd_code is fixed to REG, channel to MB, and customer_name is always empty.
        String info = "{\n" +
                "\"key\": \"EXAMPLEBANK\",\n" +
                "\"cif\":\""+custId+"\",\n" +
                "\"rwd_code\":\"REG\",\n" +
                "\"channel\":\"MB\",\n" +
                "\"mobile_no\":\""+custMobNo+"\",\n" +
                "\"customer_name\":\"\"\n" +
                '}';
        String url = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
        // The check runs before the toolbar is set up, and its answer is expected back through
        // onDataReceived.
        presenter.checkFirstAction(url, info);
        Toolbar toolbar = (Toolbar) findViewById(R.id.header).findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    public void login(View v) {
        Navigate.startScreenClearTask(ERegisterSuccess.this, ELogin.class, "RegistrationSuccess");
    }

    public void getReward(View v) {

    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public void onDataReceived(JSONObject data) {
        try {
            // getString throws JSONException when is_first_action is absent; the catch below then
            // leaves both buttons as the layout defines them.
            String isFirstAction = data.getString("is_first_action");
            Log.d(TAG, "responseOfCheckFirstAction isFirstAction : "+isFirstAction);
            if (null == isFirstAction && isFirstAction.equalsIgnoreCase("null")) return;
            if (isFirstAction.equals("Y")) {
                Log.d(TAG, "responseOfCheckFirstAction isFirstAction Y ");
                // optString returns the null fallback when the key is missing but the text "null"
                // when the value is JSON null, so the next check covers both forms and then shows
                // only MPIN login.
                final String scratchCardUrl = data.optString("scratch_card_url", null);
                if (null == scratchCardUrl || scratchCardUrl.equalsIgnoreCase("null")) {
                    mpinLoginButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Trace: is_first_action "Y" with a real scratch_card_url shows the reward button
                // and hides MPIN login until the user confirms the dialog.
                rewardPointButton.setVisibility(View.VISIBLE);
                mpinLoginButton.setVisibility(View.GONE);
                rewardPointButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // here open customTab
                        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("")
                                .setMessage(R.string.ext_url_msg)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                                        // After the link opens, the buttons swap, so the reward
                                        // cannot be launched a second time and login becomes
                                        // available.
                                        customTabsIntent.launchUrl(getActivity(), Uri.parse(scratchCardUrl));
                                        rewardPointButton.setVisibility(View.GONE);
                                        mpinLoginButton.setVisibility(View.VISIBLE);
                                    }
                                }).
                                setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Declining only closes the dialog, so the reward button
                                        // stays and can be tapped again.
                                        dialog.dismiss();

                                    }
                                }).create();
                        alertDialog.show();
                    }
                });
            }else{
                // Any value other than exactly "Y" goes straight to MPIN login, because the
                // comparison is case sensitive; for example "y" or "N".
                mpinLoginButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
