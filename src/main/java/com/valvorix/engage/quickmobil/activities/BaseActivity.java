/*
 * Gives the app's activities a shared toolbar heading and back handling. Each subclass returns
 * itself from getActivity, and setHeading and confirmLogoutOrFinish use that for view lookups and
 * for the dashboard check. The toolbar's up arrow is sent to onBackPressed, so a subclass that
 * overrides onBackPressed handles both the arrow and the device back key.
 */
package com.valvorix.engage.quickmobil.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.postlogin.EDashboard;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

public abstract class BaseActivity extends AppCompatActivity {


    public BaseActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses return themselves; the instanceof check in confirmLogoutOrFinish depends on the
     * concrete type returned here.
     */
    public abstract BaseActivity getActivity();

    /**
     * Must run after setContentView with a layout that has regHeader (holding toolbar1) and
     * txtHeading, or the lookups return null.
     */
    public void setHeading(String title) {
        CommonUtils.setupHideKeyboardOnTouch(
                getWindow().getDecorView().findViewById(android.R.id.content), getActivity());
        Toolbar toolbar = getActivity().findViewById(R.id.regHeader).findViewById(R.id.toolbar1);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The built-in title is hidden so that txtHeading, set below, is the only visible heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        TextView heading = getActivity().findViewById(R.id.txtHeading);
        heading.setText(title);
        heading.setTextColor(Color.BLACK);
    }

    public void confirmLogoutOrFinish() {
        Log.d("TAG", "activityBackPressBtn: BaseActivity");

        if (getActivity() instanceof EDashboard) {
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle("")
                    .setMessage("Are you sure you want to logout?")
                    .setCancelable(false)
                    .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // super still runs, and its result is returned even after the home press is handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
