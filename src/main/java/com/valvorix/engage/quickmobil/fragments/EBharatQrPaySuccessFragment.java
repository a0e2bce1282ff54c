/*
 * Shows the outcome of a finished banking operation as a list of key/value rows, with a title and
 * buttons chosen by the title and the caller tag `from`. For transfers and for deposit, bill, pay
 * and recharge flows, it builds a JSON body from the logged-in customer's data and sends it to a
 * reward endpoint through the presenter. The presenter reports back through onFirstActionResult,
 * which decides whether the reward button stays and what it opens. The share button renders the
 * scrolled content to a bitmap, stores it in the media store and offers it through the system
 * share chooser.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.presenters.FirstActionContract;
import com.valvorix.engage.quickmobil.presenters.FirstActionPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.utils.CommonUtils;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation silences the lint rule that a fragment needs a public no-argument constructor.
 * All state arrives through the five-argument constructor instead.
 */
@SuppressLint("ValidFragment")
public class EBharatQrPaySuccessFragment extends ToolbarFragment implements FirstActionContract.FirstActionListener {

    RecyclerView recyclerView;
    private TextView bbpsText;
    private ImageView beassuredImage,logoImage,quickLogoImage;
    private NestedScrollView scrollView;
    /**
     * Built with this fragment as its listener, so answers from the reward server come back
     * through onFirstActionResult.
     */
    FirstActionContract.FirstActionRequest presenter;
    private final String TAG="EBharatQRPaySuccess";
    TextView messageText;
    /**
     * Rows shown in the list. The transfer and recharge branches also search them by key for
     * "Transaction Type", "Transaction ID" and "Recharge Status".
     */
    KV[] items;
    /**
     * Shown as the headline message. It is also matched with contains, so any title holding
     * "Recharge" or "Biller" takes those branches.
     */
    String title;
    String from;
    boolean bbpsFlag=false;
    Button anotherTransferButton,rewardButton,shareButton;
    /**
     * Read from the application in onCreateView. It supplies the customer ID, mobile number and
     * name placed in every reward request body.
     */
    private LoginDataRes loginResponse=null;
    private String rewardBody=null,rewardUrl=null,responseMessage;
    private ViewGroup.LayoutParams layoutParams = null;

    @SuppressLint("ValidFragment")
    public EBharatQrPaySuccessFragment(KV[] items, String title, String from, boolean bbpsFlag, String responseMessage) {
        Log.d(TAG,"EBharatQRPaySuccessFragment mlist: " + Arrays.toString(items));
        Log.d(TAG,"EBharatQRPaySuccessFragment title: " + title);
        Log.d(TAG,"EBharatQRPaySuccessFragment from: " + from);
        Log.d(TAG,"EBharatQRPaySuccessFragment bbps_flag: " + bbpsFlag);
        Log.d(TAG,"EBharatQRPaySuccessFragment responseMessage: " + responseMessage);
        this.items = items;
        this.title = title;
        this.from= from;
        this.bbpsFlag = bbpsFlag;
        this.responseMessage = responseMessage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ebharat_qrpay_success, container, false);
        presenter = new FirstActionPresenter(this, getBaseActivity());
        loginResponse = ((EApp) getActivity().getApplication()).getLoginData();
        Log.i(TAG, "init loginResponse");

        messageText = view.findViewById(R.id.txt_payment_successfully);
        recyclerView = view.findViewById(R.id.reclv_success);
        anotherTransferButton = view.findViewById(R.id.btn_make_another_transf);
        rewardButton = view.findViewById(R.id.btn_get_reward);
        shareButton = view.findViewById(R.id.btn_share_receipt);

        scrollView = view.findViewById(R.id.scrollview_rclrvw);
        bbpsText = view.findViewById(R.id.txt_bbps);
        beassuredImage = view.findViewById(R.id.img_beassured);
        logoImage = view.findViewById(R.id.img_logo);
        quickLogoImage = view.findViewById(R.id.img_logo_quick);

        // The BBPS label and its image are shown or hidden together.
        if (bbpsFlag){
            bbpsText.setVisibility(View.VISIBLE);
            beassuredImage.setVisibility(View.VISIBLE);
        }else{
            bbpsText.setVisibility(View.GONE);
            beassuredImage.setVisibility(View.GONE);
        }

        // A non-null server message pops up as an alert as soon as the view is built, on top of
        // the result list.
        if(responseMessage!=null){
            CommonUtils.showAlert(getContext(), "", responseMessage);
        }

        // Title tests run before `from` tests. Each match just goes back one screen, and a
        // combination that matches none does nothing. For example, a title of "Recharge Status"
        // contains "Recharge" and goes back.
        anotherTransferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (title.contains("Biller")) {
                    getBaseActivity().onBackPressed();
                }
                else if (title.contains("Recharge")) {
                    getBaseActivity().onBackPressed();
                }
                else if (title.equals("Stop Cheque Details")){
                    getBaseActivity().onBackPressed();
                }
                else if (from.equals("Cheque Status")){
                    getBaseActivity().onBackPressed();
                }
                else if (from.equals("transfer")){
                    getBaseActivity().onBackPressed();
                }
                else if (from.equals("Review")){
                    getBaseActivity().onBackPressed();
                }
                else if (from.equals("confirm KYC")){
                    getBaseActivity().onBackPressed();
                }

            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bitmap takes the scroll view's first child's full height and width, so the
                // whole receipt is captured and not only the visible part.
                shareReceipt(captureView(scrollView, scrollView.getChildAt(0).getHeight(),scrollView.getChildAt(0).getWidth()));
            }
        });

        Log.d(TAG,"------------------------------------> from : "+ from);

        // Scans every row for the transfer type and transaction ID. If a key appears twice, the
        // last row wins.
        if (from.equals("transfer")) {

            anotherTransferButton.setVisibility(View.VISIBLE);
            super.setupHeader(view, "Transfer Status");
            String transferType = null;
            String transactionId = null;
            for (int i = 0; i < items.length; i++) {
                String keyName = items[i].getK();
                Log.d(TAG, "keyName : " + keyName);
                if (keyName.equals("Transaction Type")) {
                    transferType = items[i].getV();
                }
                if (keyName.equals("Transaction ID")) {
                    transactionId = items[i].getV();
                }
            }

            // Only NEFT, RTGS and IMPS transfers, matched ignoring case, send a FIRST_TXN reward
            // request. The reward button is not made visible in this branch.
            if (transferType.equalsIgnoreCase("NEFT") || transferType.equalsIgnoreCase("RTGS") || transferType.equalsIgnoreCase("IMPS")){

                shareButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                quickLogoImage.setVisibility(View.VISIBLE);

                rewardUrl = "https://mobile.bank.example:443/reward-points/earnReward/firstTransaction";
                rewardBody = "{\n" +
                        "\"key\": \"EXAMPLEBANK\"," +
                        "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                        "\n\"rwd_code\":\"FIRST_TXN\"," +
                        "\n\"txn_type\":\"" + transferType + "\"," +
                        "\n\"txn_id\":\"" + transactionId + "\"," +
                        "\n\"channel\":\"MB\"," +
                        "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                        "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";
                presenter.firstTransaction(rewardUrl, rewardBody);
            }

            // In-bank transfers get the share button and logos but send no reward request.
            if (transferType.equalsIgnoreCase("Within Bank Transfer")){

                shareButton.setVisibility(View.VISIBLE);
                logoImage.setVisibility(View.VISIBLE);
                quickLogoImage.setVisibility(View.VISIBLE);
            }
        }
        else if (from.equals("Term Deposit")) {

            // The button is shown before the server answers. onFirstActionResult attaches a click
            // handler only when is_first_action is "Y" and scratch_card_url is present, and hides
            // the button for any other non-null is_first_action; otherwise the button stays
            // visible without a handler.
            rewardButton.setVisibility(View.VISIBLE);

            // The deposit, bill and pay branches all use the same check-first-action endpoint and
            // differ only in the reward code. Term Deposit sends FD and Recurring Deposit sends
            // RD. None of these branches calls setupHeader.
            rewardUrl = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
            rewardBody = "{\n" +
                    "\"key\": \"EXAMPLEBANK\"," +
                    "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                    "\n\"rwd_code\":\"FD\"," +
                    "\n\"channel\":\"MB\"," +
                    "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                    "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";

            presenter.checkFirstAction(rewardUrl, rewardBody);
        }
        else if (from.equals("Recurring Deposit")) {

            rewardButton.setVisibility(View.VISIBLE);

            rewardUrl = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
            rewardBody = "{\n" +
                    "\"key\": \"EXAMPLEBANK\"," +
                    "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                    "\n\"rwd_code\":\"RD\"," +
                    "\n\"channel\":\"MB\"," +
                    "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                    "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";

            presenter.checkFirstAction(rewardUrl, rewardBody);
        }
        else if (from.equals("View Bills")) {

            // Shares the BP reward code with the Insta Pay branch below.
            rewardButton.setVisibility(View.VISIBLE);

            rewardUrl = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
            rewardBody = "{\n" +
                    "\"key\": \"EXAMPLEBANK\"," +
                    "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                    "\n\"rwd_code\":\"BP\"," +
                    "\n\"channel\":\"MB\"," +
                    "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                    "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";

            presenter.checkFirstAction(rewardUrl, rewardBody);
        }
        else if (from.equals("Insta Pay")) {

            // Uses BP, the same code as View Bills, so the server sees both flows as one reward
            // type.
            rewardButton.setVisibility(View.VISIBLE);

            rewardUrl = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
            rewardBody = "{\n" +
                    "\"key\": \"EXAMPLEBANK\"," +
                    "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                    "\n\"rwd_code\":\"BP\"," +
                    "\n\"channel\":\"MB\"," +
                    "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                    "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";

            presenter.checkFirstAction(rewardUrl, rewardBody);
        }
        else if (title.contains("Recharge")) {
            super.setupHeader(view, "Recharge Status");

            String rechargeStatus = null;
            for (int i = 0; i < items.length; i++) {
                if (items[i].getK().equals("Recharge Status")) {
                    rechargeStatus = items[i].getV();
                }
            }

            // Any status other than FAILED, ignoring case, qualifies. For example, SUCCESS or
            // PENDING shows the button and sends an RCHG request.
            if (!rechargeStatus.equalsIgnoreCase("FAILED")) {
                rewardButton.setVisibility(View.VISIBLE);

                rewardUrl = "https://mobile.bank.example:443/reward-points/scratchCard/checkFirstAction";
                rewardBody = "{\n" +
                        "\"key\": \"EXAMPLEBANK\"," +
                        "\n\"cif\":\"" + loginResponse.getCustomerId() + "\"," +
                        "\n\"rwd_code\":\"RCHG\"," +
                        "\n\"channel\":\"MB\"," +
                        "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\"," +
                        "\n\"customer_name\":\"" + loginResponse.getNAME() + "\"\n}";

                presenter.checkFirstAction(rewardUrl, rewardBody);
            }
        } else {
            // Headline used for every remaining flow, such as Cheque Status or Review.
            super.setupHeader(view, "Success");
        }

        // The list is filled from items in every branch, whatever header or buttons were chosen
        // above.
        AccountHistoryAdapter adapter = new AccountHistoryAdapter(items, getBaseActivity());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        recyclerView.setAdapter(adapter);

        messageText.setText(title);

        return view;
    }

    /**
     * Stores the bitmap as a new media-store image and shares its content URI. If the insert
     * fails, insertImage returns null and the method returns without showing anything.
     */
    private void shareReceipt(Bitmap bitmap){

        String imagePath = MediaStore.Images.Media.insertImage(getBaseActivity().getContentResolver(), bitmap,"Success Receipt", null);
        if (imagePath == null) {
            return;
        }
        Uri bmpUrl = Uri.parse(imagePath);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_SUBJECT,"EXAMPLEBANK");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        intent.putExtra(Intent.EXTRA_STREAM, bmpUrl);

        getBaseActivity().startActivity(Intent.createChooser(intent, "Success Receipt"));
    }

    /**
     * Paints the view's background first, or plain white when it has none, so areas the view
     * leaves transparent come out white in the image.
     */
    private Bitmap captureView(View v, int height, int width) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable != null)
            bgDrawable.draw(c);
        else
            c.drawColor(Color.WHITE);
        v.draw(c);
        return b;
    }

    /**
     * Runs when the reward server answers. A missing is_first_action or scratch_card_url key makes
     * getString throw a JSONException, which is only printed. A JSON null comes back from
     * org.json's getString as the text "null", which is why the string comparison is there.
     */
    @Override
    public void onFirstActionResult(JSONObject response) {

        try {
            String isFirstAction = response.getString("is_first_action");
            Log.d(TAG, "responseOfCheckFirstAction isFirstAction : " + isFirstAction);

            if (isFirstAction != null && !isFirstAction.equalsIgnoreCase("null")) {
                // Only an exact, case-sensitive "Y" wires the reward. Any other value hides the
                // button. A "Y" also shows it for transfers, which never did so in onCreateView.
                if (isFirstAction.equals("Y")) {
                    Log.d(TAG, "responseOfCheckFirstAction isFirstAction Y ");

                    rewardButton.setVisibility(View.VISIBLE);

                    // Reached only after the button was made visible. If this key is missing, the
                    // exception skips the listener, leaving a visible button with no handler.
                    final String scratchCardUrl = response.getString("scratch_card_url");
                    if (scratchCardUrl != null && !scratchCardUrl.equalsIgnoreCase("null")) {
                        rewardButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Asks for confirmation with the external-link message. Yes opens
                                // the scratch card URL in a Custom Tab and hides the button. No
                                // only closes the dialog, so the button can be tapped again.
                                new AlertDialog.Builder(getBaseActivity())
                                        .setTitle("")
                                        .setMessage(R.string.ext_url_msg)
                                        .setCancelable(false)
                                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                                CustomTabsIntent customTabsIntent = builder.build();
                                                customTabsIntent.launchUrl(getBaseActivity(), Uri.parse(scratchCardUrl));
                                                rewardButton.setVisibility(View.GONE);
                                            }
                                        })
                                        .setNegativeButton("No", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();

                                            }
                                        }).create().show();
                            }
                        });
                    }
                } else {
                    // For example, "N", or a lower-case "y", hides the reward button.
                    rewardButton.setVisibility(View.GONE);
                }
            }
        }catch (JSONException ex){
            ex.printStackTrace();
        }
    }
}
