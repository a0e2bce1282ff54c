/*
 * Displays one registered device and starts its de-registration. onCreateView decodes the JSON
 * string stored with Navigate.setFragmentData into an EDeregList and fills the model, OS and
 * registration-date fields from it. It also builds a DeviceRegPresenterImpl, and the button passes
 * the device's D_IDX to that presenter. When the DeviceRegView callback onDeregisterRequested
 * runs, the content area is replaced with an OtpFragment for the de-registration flow.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.presenters.DeviceRegContract;
import com.valvorix.engage.quickmobil.presenters.DeviceRegPresenterImpl;
import com.valvorix.engage.quickmobil.models.EDeregList;
import com.valvorix.engage.quickmobil.navigation.Navigate;

public class DeregisterFragment extends ToolbarFragment implements DeviceRegContract.DeviceRegView {

    EDeregList deregItem;
    DeviceRegContract.DeviceRegPresenter presenter;

    Button btnDeregister;
    TextView txtPhoneModel, txtPhoneType, txtRegisteredOn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String deregJson = Navigate.getFragmentData(this);
        // The fragment data must be JSON whose keys map onto EDeregList fields, as set by
        // DeregisterListFragment.openDeregister. The text views below read from this object
        // directly.
        deregItem = new Gson().fromJson(deregJson, EDeregList.class);
        View view = inflater.inflate(R.layout.fragment_ederegister2, container, false);
        txtPhoneModel = view.findViewById(R.id.txt_phone_model);
        txtPhoneType = view.findViewById(R.id.txt_phone_type);
        txtRegisteredOn = view.findViewById(R.id.txt_registered_on);
        txtPhoneModel.setText(deregItem.getMODEL());
        txtPhoneType.setText(deregItem.getOS());
        txtRegisteredOn.setText(deregItem.getREG_DT());


        btnDeregister = view.findViewById(R.id.btn_deregister);
        btnDeregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeregisterClick();
            }
        });

        presenter = new DeviceRegPresenterImpl(this, getBaseActivity());
        super.setupHeader(view, "De-Register");
        return view;
    }

    private void onDeregisterClick() {
        // The index is converted to text and stripped of leading and trailing spaces before it
        // goes to the presenter.
        presenter.deregister(deregItem.getD_IDX().toString().trim());
    }

    @Override
    public void onDeregisterRequested() {
        // The arguments are, in order, the value OtpFragment keeps as dIdx, the flow name and the
        // screen code. Because this flow name is not "Add payee", a confirmed OTP leads to the
        // menu list.
        OtpFragment otpFragment = new OtpFragment("?M_CD=DE_REG3","deregisterlist","DE_REG3");
        Navigate.replaceFragment(
                getBaseActivity(),
                otpFragment,
                R.id.fragContent,
                "OTP");
    }
}
