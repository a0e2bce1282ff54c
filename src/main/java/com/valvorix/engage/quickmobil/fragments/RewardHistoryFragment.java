/*
 * Shows the signed-in customer's reward point total and scratch card count. onCreateView reads the
 * login data kept on the application object. It builds a JSON request body from the customer id,
 * mobile number and name, with the channel fixed to "MB", and posts it through the presenter. The
 * presenter passes the response to onHistoryLoaded, which fills the two value views.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.application.EApp;
import com.valvorix.engage.quickmobil.presenters.RewardHistoryContract;
import com.valvorix.engage.quickmobil.presenters.RewardHistoryPresenter;
import com.valvorix.engage.quickmobil.models.LoginDataRes;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardHistoryFragment extends ToolbarFragment implements RewardHistoryContract.RewardHistoryListener {

	RecyclerView historyList;
	RewardHistoryContract.RewardHistoryRequest presenter;
    TextView totalPointsView, scratchCardCountView;

	private View rootView;
	/**
	 * Logging tag taken from the class name.
	 */
	private final String tag = RewardHistoryFragment.class.getSimpleName();
	private LoginDataRes loginResponse = null;
	/**
	 * title stays null when the no-argument constructor is used and is passed straight to
	 * setupHeader.
	 */
	private String historyUrl = null, requestBody = null, totalPoints = null, scratchCardCount = null, title;
	private TextView faqLink, typeLabel;

    @SuppressLint("ValidFragment")
	public RewardHistoryFragment(String title) {
		this.title = title;
	}
    public RewardHistoryFragment() {
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_reward_history, container,
				false);

		historyList = rootView.findViewById(R.id.reclv_transfer_history);
        typeLabel = rootView.findViewById(R.id.txt_type);

        totalPointsView = rootView.findViewById(R.id.total_points_value);
		scratchCardCountView = rootView.findViewById(R.id.scratch_card_count_value);

		faqLink = rootView.findViewById(R.id.faq_ink);

		//Listen for click event
		faqLink.setOnClickListener(view ->CommonUtils.openInBrowserDialog(getBaseActivity(), "https://www.bank.example/app.php#parentHorizontalTab8"));

		//Request reward history - bind presenter
		presenter = new RewardHistoryPresenter(getBaseActivity(), this);

		/*
		 * Getting the login response
		 */
		loginResponse = ((EApp) getActivity().getApplication()).getLoginData();
		Log.i(tag, "init loginResponse");

		historyUrl = "https://api.bank.example:443/reward-points/history/fetchHistory";

		// The body is built by string concatenation, with each customer value placed inside
		// quotes.
		requestBody = "{\n" +
				"\"key\": \"YOUR_API_KEY\",\n" +
				"\"cif\":" +
				"\"" + loginResponse.getCustomerId() + "\","
				+ "\n\"channel\":\"MB\","
				+ "\n\"mobile_no\":\"" + loginResponse.getMOB_NO() + "\","
				+ "\n\"customer_name\":\"" + loginResponse.getNAME() + "\""
				+ "\n}";


        // Sent once each time the view is created, not on resume.
        presenter.postRewardHistoryRequest(historyUrl, requestBody);
        super.setupHeader(rootView, title);
		return rootView;
	}

	@Override
	public void onHistoryLoaded(JSONObject historyResponse) throws JSONException{
		// getString throws JSONException when a key is missing; the method declares it, so the
		// presenter's calling code receives the exception.
		totalPoints = historyResponse.getString("total_points");
		scratchCardCount = historyResponse.getString("scratch_card_count");

        // A null or empty value shows a blank field instead of leaving earlier text in place.
        if (totalPoints != null && !totalPoints.equals("") && !totalPoints.isEmpty())
            totalPointsView.setText(totalPoints);
        else
            totalPointsView.setText("");

        if (scratchCardCount != null && !scratchCardCount.equals("") && !scratchCardCount.isEmpty()) {
			scratchCardCountView.setText(scratchCardCount);
        } else
			scratchCardCountView.setText("");
	}
}
