/*
 * Screen where the user enters an MPIN twice. proceed checks both entries locally and only then
 * passes them to MpinRegistrationPresenter. When the presenter reports success through
 * onSessionReady, the screen opens ERegisterSuccess and finishes itself.
 */
package com.valvorix.engage.quickmobil.activities.prelogin;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.MenuItem;
import android.view.View;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.activities.prelogin.session.MpinRegistrationPresenter;
import com.valvorix.engage.quickmobil.activities.prelogin.session.RegistrationContracts;
import com.valvorix.engage.quickmobil.navigation.Navigate;

public class ECreateMpin extends BaseActivity implements RegistrationContracts.SessionCallback {
    TextInputEditText repeatMpinField;
    TextInputEditText mpinField;
    private RegistrationContracts.MpinSubmitListener presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecreate_mpin);

        // The activity is both the session callback and the context, so onSessionReady here
        // receives the presenter's result.
        presenter = new MpinRegistrationPresenter(this, getActivity());

        mpinField = findViewById(R.id.txtiedt_mpin);
        repeatMpinField = findViewById(R.id.txtiedt_repeat_mpin);
        setHeading("Create MPIN");
    }

    @Override
    public void onSessionReady() {
        Navigate.startScreenAndFinish(this, ERegisterSuccess.class, "");
    }

    public void proceed(View view) {
        // Both values are trimmed, so " 1234" and "1234" count as the same MPIN.
        String mpin = mpinField.getText().toString().trim();
        String repeatMpin = repeatMpinField.getText().toString().trim();

        if (validateMpin(mpin, repeatMpin)) {
            // The presenter receives both values even though they have already been checked for
            // equality.
            presenter.proceed(mpin, repeatMpin);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen directly.
        finish();
    }

    /**
     * Checks run in a fixed order and only the first failure is shown. For example, mpin "1234"
     * with an empty repeat gives "Enter New Mpin", and "1234" against "4321" gives "Enter same
     * Mpin".
     */
    private boolean validateMpin(String mpin, String repeatMpin) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle("").setCancelable(false).setPositiveButton("Ok", null);

        String dialogMessage = null;

        if (mpin.isEmpty())
            dialogMessage = "Enter Current Mpin";
        else if (repeatMpin.isEmpty())
            dialogMessage = "Enter New Mpin";
        else if (!repeatMpin.equals(mpin))
            dialogMessage = "Enter same Mpin";

        // Null means every check passed. A message is shown in a non-cancelable dialog whose Ok
        // button only closes it, and false stops the submit.
        if (dialogMessage == null || dialogMessage == "") {
            return true;
        } else {
            dialog.setMessage(dialogMessage);
            dialog.create().show();
            return false;
        }

    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
