/*
 * Shows a read-only summary of customer and account key/value pairs for a 15G or 15H form and lets
 * the user submit it. onCreateView builds two vertical lists from the constructor's arrays. The
 * lists sit in sections that start collapsed and expand or collapse when their labels are tapped.
 * A switch enables or disables the proceed button, and proceeding asks for confirmation before
 * calling the presenter. The presenter is given this fragment as its result listener, and
 * onKvResult opens the OTP screen. Separately, a back-stack listener registered in onCreate and
 * removed in onDestroy returns the user to the "services" entry when the stack settles at four
 * entries again.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.AccountHistoryAdapter;
import com.valvorix.engage.quickmobil.presenters.KvCallbacks;
import com.valvorix.engage.quickmobil.presenters.Proceed15GHPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.navigation.Navigate;
import com.valvorix.engage.quickmobil.utils.DividerItemDecoration;

import java.util.Arrays;
import java.util.List;

/**
 * Lint's fragment-constructor check is suppressed because the screen's data arrives through the
 * four-argument constructor and is held only in fields, not in a Bundle.
 */
@SuppressLint("ValidFragment")
public class Form15DetailsFragment extends ToolbarFragment implements KvCallbacks.KvResultListener {
    private ConstraintLayout custDetailsLayout;

    private RecyclerView custRecycler;
    private RecyclerView accRecycler;

    private Switch taxSwitch;
    /**
     * Set to "Y" or "N" by the switch listener; it starts empty and stays empty until the user
     * flips the switch.
     */
    private String taxFlag = "";
    private Button proceedButton;

    private NestedScrollView accDetailsScroll;
    private TextView accDetailsLabel;

    private NestedScrollView custDetailsScroll;
    private TextView custDetailsLabel;
    private TextView taxDetailsLabel;

    private AccountHistoryAdapter custAdapter;
    private AccountHistoryAdapter accAdapter;

    private FragmentManager fragmentManager;

    private String title;
    private KV[] custDetails;
    private KV[] accDetails;
    private String formType;

    /**
     * Built with this fragment as its first argument, and this fragment implements
     * KvResultListener, whose onKvResult opens the OTP screen.
     */
    KvCallbacks.DoneListener presenter;

    /**
     * Runs on every change to the activity's back stack. The first time the count is exactly 4 it
     * only sets backStackHandled. On any later change that again leaves 4 entries, it pops to the
     * entry named "services" with flags 0, which keeps that entry and removes everything above it.
     */
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        public void onBackStackChanged() {
            List<Fragment> fragmentList = fragmentManager.getFragments();

            // The top fragment's tag is read only for logging; the decision below uses the entry
            // count alone.
            String topFragmentTag = fragmentList.get(fragmentList.size() - 1).getTag();
            Log.i("ET15GHDtlsFragment", "onBackStackChanged: TAG: " + topFragmentTag);
            int backStackEntryCount = fragmentManager.getBackStackEntryCount();

            Log.i("ET15GHDtlsFragment", "onBackStackChanged: entry count: " + backStackEntryCount);
            if (backStackEntryCount == 4) {
                Log.i("ET15GHDtlsFragment", "onBackStackChanged: backstackentry 4");

                if (!backStackHandled) {
                    backStackHandled = true;
                } else {

                    Log.i("ET15GHDtlsFragment", "onBackStackChanged: back: services");

                    fragmentManager.popBackStack("services", 0);
                }
            }
        }
    };
    /**
     * Shared with backStackListener. It lets the first arrival at four entries pass through
     * untouched and is never reset, so every later arrival at four triggers the pop.
     */
    private boolean backStackHandled = false;
    public Form15DetailsFragment(String title, KV[] custDetails, KV[] accDetails, String formType) {
        this.title = title;
        this.custDetails = custDetails;
        this.accDetails = accDetails;
        this.formType = formType;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_e15gh_details, container, false);

        custDetailsLayout = rootView.findViewById(R.id.cl_cust_dtls);
        custRecycler = rootView.findViewById(R.id.reclv_15gh_cust_details);
        accRecycler = rootView.findViewById(R.id.reclv_15gh_acc_details);
        accDetailsLabel = rootView.findViewById(R.id.txt_acc_details_label);
        custDetailsLabel = rootView.findViewById(R.id.txt_cust_details_label);
        taxDetailsLabel = rootView.findViewById(R.id.txt_tax_details_label);

        custDetailsScroll = rootView.findViewById(R.id.cust_dtls_nestedScrollView);
        // Both detail sections start collapsed; the label click listeners below toggle them.
        custDetailsScroll.setVisibility(View.GONE);
        accDetailsScroll = rootView.findViewById(R.id.acc_dtls_nestedScrollView);
        accDetailsScroll.setVisibility(View.GONE);

        taxSwitch = rootView.findViewById(R.id.switch_tax);
        proceedButton = rootView.findViewById(R.id.btn_proceed);

        presenter = new Proceed15GHPresenter(this, getBaseActivity());


        // Fills the customer list and then, through its final call, the account list, so both
        // adapters are set before either section can be expanded.
        showCustDetails();
        // Only the exact string "G" selects the 15 G label; any other value, including "g", falls
        // through to the 15 H label.
        if(formType.equals("G")) {
            taxDetailsLabel.setText("15 G Form");
        }
        else {
            taxDetailsLabel.setText("15 H Form");
        }
        accDetailsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ET15GHDtlsFragment", "onClick accDtlsScrollView.isShown(): "+accDetailsScroll.isShown());
                // isShown also requires every ancestor to be visible and the view to be attached,
                // so the toggle acts on the section's effective visibility, not just its own flag.
                if (accDetailsScroll.isShown()) {
                    accDetailsScroll.setVisibility(View.GONE);
                } else {
                    accDetailsScroll.setVisibility(View.VISIBLE);
                }
            }
        });
        custDetailsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("ET15GHDtlsFragment", "onClick custDtlsScrollView.isShown(): " + custDetailsScroll.isShown());
                if (custDetailsScroll.isShown()) {
                    custDetailsScroll.setVisibility(View.GONE);
                } else {
                    custDetailsScroll.setVisibility(View.VISIBLE);
                }
            }
        });

        // Because this is called before the listener is attached, the listener does not run.
        // taxFlag keeps its empty value, and the button keeps the state and look from the layout
        // until the user toggles the switch.
        taxSwitch.setChecked(true);
        taxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked enables the button and gives it the parsed colour. Unchecked disables
                // it, makes it unclickable and greys it, which closes the path to confirmSubmit
                // until the switch is checked again.
                if (isChecked) {
                    Log.d("ET15GHDtlsFragment", "onCheckedChanged if : " + isChecked);
                    taxFlag = "Y";
                    proceedButton.setEnabled(true);
                    proceedButton.setClickable(true);
                    proceedButton.setBackgroundColor(Color.parseColor("#cf222c"));
                } else {
                    Log.d("ET15GHDtlsFragment", "onCheckedChanged else : " + isChecked);
                    taxFlag = "N";
                    proceedButton.setEnabled(false);
                    proceedButton.setClickable(false);
                    proceedButton.setBackgroundColor(Color.GRAY);
                }
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmSubmit();
            }
        });

        setupHeader(rootView, this.title);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The manager is fetched before super.onCreate so the listener is in place from creation
        // onward. It is the activity's manager, so the listener hears every back-stack change
        // there until onDestroy removes it.
        fragmentManager = getBaseActivity().getSupportFragmentManager();
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        fragmentManager.removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    private void submitForm() {
        // Starts the OTP request; the result comes back through onKvResult.
        presenter.requestForm15GhOtp();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. The positive slot is labelled "No"
     * and only dismisses, while the negative slot is labelled "Yes" and calls submitForm before
     * dismissing.
     */
    private void confirmSubmit() {
        new AlertDialog.Builder(getActivity())
                .setTitle("")
                .setMessage("Do you want to submit?")
                .setCancelable(false)
                .setPositiveButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        submitForm();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onKvResult(String menuCode, KV[] kvs) {
        PostLoginOtpFragment otpFragment = new PostLoginOtpFragment("?M_CD=15GH_CNF", "15GH_CNF", "Manage Form 15G/15H", kvs);
        Navigate.replaceFragment(getBaseActivity(), otpFragment, R.id.fragContent, "OTP");
    }

    public void showCustDetails() {

        // Called once from onCreateView after the views are bound, since it dereferences
        // custRecycler.
        Log.d("ET15GHDtlsFragment", "show15GHCustDetails: "+Arrays.toString(custDetails));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        custRecycler.setLayoutManager(linearLayoutManager);

        custAdapter = new AccountHistoryAdapter(custDetails, getBaseActivity());
        custRecycler.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        custRecycler.setBackground(null);
        custRecycler.setHasFixedSize(false);
        // Nested scrolling is off so the enclosing NestedScrollView does the scrolling and the
        // list lays out at full height inside it.
        custRecycler.setNestedScrollingEnabled(false);
        custRecycler.setAdapter(custAdapter);
        custRecycler.setVisibility(View.VISIBLE);
        custRecycler.scrollToPosition(0);
        // Signals one item inserted at position 0 on top of the adapter's initial load; the same
        // call is made for the account list.
        custAdapter.notifyItemRangeInserted(0, 1);

        // Chained here so a single call from onCreateView populates both sections.
        showAccDetails();
    }

    public void showAccDetails() {

        Log.d("ET15GHDtlsFragment", "accDetailsList: "+ Arrays.toString(accDetails));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        accRecycler.setLayoutManager(linearLayoutManager);

        accAdapter = new AccountHistoryAdapter(accDetails, getBaseActivity());
        accRecycler.addItemDecoration(new DividerItemDecoration(getBaseActivity()));
        accRecycler.setBackground(null);
        accRecycler.setHasFixedSize(false);
        accRecycler.setNestedScrollingEnabled(false);
        accRecycler.setAdapter(accAdapter);
        accRecycler.setVisibility(View.VISIBLE);
        accRecycler.scrollToPosition(0);
        accAdapter.notifyItemRangeInserted(0, 1);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Collapses both sections each time the fragment resumes, for example on coming back from
        // the OTP screen, so their state from before is not kept.
        custDetailsScroll.setVisibility(View.GONE);
        accDetailsScroll.setVisibility(View.GONE);
    }

}
