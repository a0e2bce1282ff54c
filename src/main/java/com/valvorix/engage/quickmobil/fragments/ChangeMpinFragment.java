/*
 * Changes the user's MPIN. The three entered values are trimmed and checked here before the
 * presenter's proceed is called. The presenter then reports back through showMessage, whose OK
 * button leaves the screen, or through onPinChangeFailed, which clears the form for another try.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.postlogin.EDashboard;
import com.valvorix.engage.quickmobil.presenters.PinChangeContract;
import com.valvorix.engage.quickmobil.presenters.PinChangeRequest;

public class ChangeMpinFragment extends ToolbarFragment implements PinChangeContract.PinChangeView {

    TextInputEditText currentMpinField, newMpinField, confirmMpinField;
    Button confirmButton;
    View rootView;

    PinChangeContract.PinChangePresenter presenter;

    public ChangeMpinFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_echange_mpin, container, false);

        currentMpinField = rootView.findViewById(R.id.txtiedt_current_mpin);
        newMpinField = rootView.findViewById(R.id.txtiedt_new_mpin);
        confirmMpinField = rootView.findViewById(R.id.txtiedt_cnf_new_mpin);
        confirmButton = rootView.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitChangeMpin();
            }
        });
        presenter = new PinChangeRequest(this, getBaseActivity());
        super.setupHeader(rootView, "Change MPIN");

        return rootView;
    }

    public void submitChangeMpin() {
        // Trimming means input made only of spaces counts as empty in the checks below.
        String currentMpin = currentMpinField.getText().toString().trim();
        String newMpin = newMpinField.getText().toString().trim();
        String confirmMpin = confirmMpinField.getText().toString().trim();

        boolean isValidated = validateInputs(currentMpin, newMpin, confirmMpin);

        if (isValidated) {
            presenter.proceed(currentMpin, newMpin, confirmMpin);
        }
    }

    /**
     * Returns true only when all three values are non-empty and the new and confirmation values
     * match; otherwise it shows one alert and returns false. The checks run in order and the first
     * failure picks the message. An empty confirmation therefore shows the same text as an empty
     * new MPIN, and a mismatch is reported only once all three fields are filled.
     */
    private boolean validateInputs(String currentMpin, String newMpin, String confirmMpin) {
        String errorMsg = null;

        AlertDialog.Builder alertDialogBuilder =
                new AlertDialog.Builder(getBaseActivity())
                        .setTitle("").setCancelable(false)
                        .setPositiveButton("Ok", null);

        if (currentMpin.isEmpty()) {
            errorMsg = "Enter Current Mpin";
        } else if (newMpin.isEmpty()) {
            errorMsg = "Enter New Mpin";
        } else if (confirmMpin.isEmpty()) {
            errorMsg = "Enter New Mpin";
        } else if (!newMpin.equals(confirmMpin)) {
            errorMsg = "Enter same Mpin";
        }
        if (errorMsg != null && errorMsg != "") {
            alertDialogBuilder.setMessage(errorMsg);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The cast requires the host activity to be EDashboard; with any other activity it throws
     * ClassCastException. It always returns true.
     */
    public boolean goBack() {
        ((EDashboard) getBaseActivity()).onBackPressed();
        return true;
    }

    @Override
    public void showMessage(String message) {
        // The dialog cannot be cancelled, so OK is the only way out of it, and OK returns to the
        // previous screen.
        new AlertDialog.Builder(getBaseActivity())
                .setTitle("").setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        goBack();
                        dialogInterface.dismiss();
                    }
                })
                .create().show();
    }

    @Override
    public void onPinChangeFailed() {
        // All three fields are cleared, not just the current MPIN, and focus goes back to the
        // first field.
        currentMpinField.setText("");
        newMpinField.setText("");
        confirmMpinField.setText("");
        currentMpinField.requestFocus();
    }

}
