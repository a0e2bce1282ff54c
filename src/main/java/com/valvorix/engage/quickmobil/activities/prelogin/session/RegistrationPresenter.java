/*
 * Runs three pre-login calls for a RegistrationView: registration itself, the customer's account
 * list, and the debit-card list. Each call builds a body from DeviceInfo.getDeviceInfoParams plus
 * its own fields. It posts that body through a ServerRequest to a URL that carries the current
 * EApp token as jsessionid, then reads and parses the reply on the callback thread and moves to
 * the UI thread. There a handler runs only when request.handleResponse accepts the JSON. Each
 * handler stores the reply's "S_ID" as the new EApp token before reporting to the view, so the
 * next call's URL uses the session returned by the previous one.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.utils.DeviceInfo;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.ServerRequest;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationPresenter implements LoginCallbacks.RegistrationActions {
    /**
     * Receives the outcome of each flow: onRegistrationAccepted, onAccountsLoaded or
     * onDebitCardsLoaded, each called on the UI thread.
     */
    LoginCallbacks.RegistrationView view;

    BaseActivity activity;

    public RegistrationPresenter(LoginCallbacks.RegistrationView view,BaseActivity activity) {
        this.view = view;
        this.activity=activity;
    }

    /**
     * type decides which body field each of the other arguments fills, and it must not be null
     * because equals is called on it. The same pin, pan and dob arguments map to different fields
     * for each type.
     */
    @Override
    public void proceed(String type, String custId, String pin, String pan, String dob, String deviceIndex, String seed) {

        String param = "";
        String strUrl="";
        String serviceCode = "REG";

        param = DeviceInfo.getDeviceInfoParams(activity);


        // For "CIF", pin is sent as MOB_NO, dob as DOB, pan as PAN and seed as ROOT; deviceIndex
        // is not sent.
        if (type.equals("CIF")) {
            param = param
                    + "&M_CD=" + serviceCode
                    + "&TYPE=" + type
                    + "&CUST_ID=" + custId
                    + "&MOB_NO=" + pin
                    + "&DOB=" + dob
                    + "&PAN=" + pan
                    + "&ROOT=" + seed;

        }  else if (type.equals("DEBIT")) {
            // For "DEBIT", the fields shift: pin is sent as AC_IDX, pan as DBT_IDX, dob as DBT_EXP
            // and deviceIndex as DBT_PIN, and seed is not sent.
            param = param
                    + "&M_CD=" + serviceCode
                    + "&TYPE=" + type
                    + "&CUST_ID=" + custId
                    + "&AC_IDX=" + pin
                    + "&DBT_IDX=" + pan
                    + "&DBT_EXP=" + dob
                    + "&DBT_PIN=" + deviceIndex;
        }else {
            // Any other type sends only pin, as M_PIN. For example, type "X", custId "C1" and pin
            // "1234" append "&M_CD=REG&TYPE=X&CUST_ID=C1&M_PIN=1234" to the device parameters.
            param = param
                    + "&M_CD=" + serviceCode
                    + "&TYPE=" + type
                    + "&CUST_ID=" + custId
                    + "&M_PIN=" + pin;

        }

        // The token is read from EApp at call time and placed after ";jsessionid=", and M_CD=REG
        // is also repeated as a query parameter.
        strUrl =  "https://app.service.example:443/mbank/framework/rg/reg.htm;jsessionid="+
                ((EApp) activity.getApplication()).getToken() + "?M_CD=REG";


        Log.d("TAG", "proceed Service Call strUrl : " + strUrl);


        ServerRequest request=new ServerRequest(activity,"responseHandShake",strUrl,"Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");


        // The raw parameter string goes through request.getRequestParams before it is posted, and
        // strUrl is given both here and to the constructor.
        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Logger.logDebug(getClass().getName()+".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+ e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // This logs the body object itself, not its text; the text is read once, on the
                // next lines.
                Log.d(getClass().getName(), "onResponse: " + response.body().toString());

                try {
                    String jsonData = response.body().string();

                    final JSONObject jsonObject = new JSONObject(jsonData);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                // handleResponse decides whether the reply counts as a success.
                                // When it returns false, handleCifResponse is skipped and the
                                // token is left unchanged.
                                if(request.handleResponse(jsonObject)) {
                                    handleCifResponse(jsonObject);
                                }
                            }
                            catch (JSONException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });


                } catch (JSONException ex) {
                    // In this flow a parse failure cancels the call and shows a "Server Error"
                    // toast on the UI thread, rather than calling handleErrorResponse as the two
                    // list calls do.
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    call.cancel();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "Server Error ", Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        });
    }



    private void handleCifResponse(JSONObject responseObject) throws JSONException{

        Logger.logDebug(getClass().getName(),getClass().getName()+" Response responseCIF ::: "+responseObject.toString());

        // S_ID and MSG are both required. A missing key throws before the token is replaced, and
        // the Runnable only prints the exception, so no dialog appears.
        String sessionId=responseObject.getString("S_ID");

        String msgFromServer=responseObject.getString("MSG");

        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);


        // The dialog cannot be cancelled, so onRegistrationAccepted is reached only through the Ok
        // button.
        new AlertDialog.Builder(activity)
                .setTitle("")
                .setMessage(msgFromServer)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        view.onRegistrationAccepted();
                    }
                })
                .create()
                .show();

    }

    @Override
    public void fetchAccounts(String index, String custId) {
        Log.d("TAG", "getAccInfo: " + index + "   id : = " + custId);
        String param = "";

        // Unlike the other two URLs, this one has no M_CD query part, so the code AC_LST travels
        // only in the body.
        String strUrl =  "https://app.service.example:443/mbank/framework/rg/acc_lst.htm;jsessionid="+
                ((EApp) activity.getApplication()).getToken();


        // The body carries only the device parameters, M_CD=AC_LST and CUST_ID.
        param = DeviceInfo.getDeviceInfoParams(activity)
                + "&M_CD=" + "AC_LST"
                + "&CUST_ID=" + custId;



        final ServerRequest request=new ServerRequest(activity,"responseHandShake",strUrl,"Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");

        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Logger.logDebug(getClass().getName()+".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+ e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(getClass().getName(), "onResponse: " + response.body().toString());

                try {
                    String jsonData = response.body().string();

                    final JSONObject jsonObject = new JSONObject(jsonData);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                if(request.handleResponse(jsonObject)) {
                                    handleAccountList(jsonObject);
                                }
                            }
                            catch (JSONException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });


                } catch (JSONException ex) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    // A parse failure here is passed to handleErrorResponse with the JSONException
                    // message.
                    request.handleErrorResponse(ex.getMessage());

                }
            }
        });
    }

    private void handleAccountList(JSONObject responseObject) throws JSONException{

        Logger.logDebug(getClass().getName(),getClass().getName()+" Response: "+responseObject.toString());

        // S_ID is read first but stored only after the list is built. A missing DATA, AC_LST or
        // AC_NO key therefore throws and leaves both the token and the view untouched.
        String sessionId=responseObject.getString("S_ID");


        JSONObject  data=responseObject.getJSONObject("DATA");
        // The CUST_ID value is discarded, but getString still throws when DATA lacks that key, so
        // the reply must contain it.
        data.getString("CUST_ID");
        JSONArray accounts = data.getJSONArray("AC_LST");
        // items runs parallel to the array: items[i] is the AC_NO of entry i, turned into text
        // with toString. For example, AC_LST [{"AC_NO":111},{"AC_NO":"222"}] gives items
        // {"111","222"}. An empty AC_LST gives an empty array, and the view is still called.
        String[] items = new String[accounts.length()];

        for (int i=0;i<accounts.length();i++) {
            JSONObject innerObj = accounts.getJSONObject(i);
            items[i]= innerObj.get("AC_NO").toString();
        }
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);

        // Both the labels and the JSON array are passed, so an index chosen in items points to the
        // same entry in accounts.
        view.onAccountsLoaded(items,accounts);

    }

    @Override
    public void fetchDebitCards(String index, String custId) {

        Log.d("TAG", "getAccInfo: " + index + "   id : = " + custId);
        String param = "";

        // This URL repeats M_CD=DBT_LST as a query part, and the body adds index as AC_IDX, which
        // the account-list call does not send.
        String strUrl =  "https://app.service.example:443/mbank/framework/rg/dbt_lst.htm;jsessionid="+
                ((EApp) activity.getApplication()).getToken()+ "?M_CD=DBT_LST";

        param = DeviceInfo.getDeviceInfoParams(activity)
                + "&M_CD=" + "DBT_LST"
                + "&CUST_ID=" + custId
                + "&AC_IDX=" + index;



        final ServerRequest request=new ServerRequest(activity,"responseHandShake",strUrl,"Initializing ...","ECONNECT_HANDSHAKE");
        request.onSessionEvent("");

        request.postWithToken(strUrl, request.getRequestParams(param), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Logger.logDebug(getClass().getName()+".onErrorResponse","Error Reponse: "+ call.toString()+" error----   "+ e);
                request.handleErrorResponse(e.getMessage());

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                Log.d(getClass().getName(), "onResponse: " + response.body().toString());

                try {
                    String jsonData = response.body().string();

                    final JSONObject jsonObject = new JSONObject(jsonData);

                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try{
                                if(request.handleResponse(jsonObject)) {
                                    handleDebitList(jsonObject);
                                }
                            }
                            catch (JSONException ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });


                } catch (JSONException ex) {
                    Logger.logDebug(getClass().getSimpleName(), "JSONException: " + ex.getMessage());
                    Logger.logException(ex);
                    // As in fetchAccounts, a parse failure goes to handleErrorResponse with the
                    // exception message.
                    request.handleErrorResponse(ex.getMessage());

                }
            }
        });

    }

    private void handleDebitList(JSONObject responseObject) throws JSONException{

        Logger.logDebug(getClass().getName(),getClass().getName()+" Response: "+responseObject.toString());

        // As in handleAccountList, the token is replaced only after every DBT_LST entry has given
        // a DBT_NO; any missing key throws first.
        String sessionId=responseObject.getString("S_ID");

        JSONObject  data=responseObject.getJSONObject("DATA");
        JSONArray debitCards = data.getJSONArray("DBT_LST");
        String[] items = new String[debitCards.length()];

        for (int i=0;i<debitCards.length();i++) {
            JSONObject innerObj = debitCards.getJSONObject(i);
            // items[i] is the DBT_NO of entry i as text, in the same order as debitCards.
            items[i]= innerObj.get("DBT_NO").toString();
        }
        ((EApp)activity.getActivity().getApplication()).setToken(sessionId);

        // The view gets the card labels and the raw array, with matching indexes.
        view.onDebitCardsLoaded(items,debitCards);



    }
}
