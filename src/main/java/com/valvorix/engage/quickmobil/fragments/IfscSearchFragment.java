/*
 * Runs a cascading bank → state → city → branch lookup that ends in an IFSC code. searchLevel
 * names the last level the user picked. It tells the presenter what to fetch next and tells
 * onIfscLookupResult where to store the reply. The first request, with searchLevel empty, loads
 * the banks. Each pick stores that level's index from the matching JSON array, clears the lower
 * levels, advances searchLevel and requests the next list. Continue goes back, and when a code was
 * found it sends a local broadcast with action "ifsc" and the code under the extra "data".
 */
package com.valvorix.engage.quickmobil.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListPopupWindow;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.adapters.ItemClickHandler;
import com.valvorix.engage.quickmobil.presenters.IfscLookupContract;
import com.valvorix.engage.quickmobil.presenters.IfscLookupPresenter;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IfscSearchFragment extends ToolbarFragment implements
        View.OnClickListener,
        IfscLookupContract.IfscListener {

    TextInputEditText bankNameField, stateField, cityField, branchField, ifscField;
    Button continueButton;

    /**
     * Each index stays "" until its level is picked; all four are sent with every lookup.
     */
    String bankIdx = "";
    String stateIdx = "";
    String cityIdx = "";
    String branchIdx = "";
    /**
     * Takes the values "", "Bank", "State", "City" or "Branch". Because it names the last level
     * picked, each reply holds the level below it.
     */
    String searchLevel = "";
    ListPopupWindow dropdownPopup;

    /**
     * Each JSON array is kept in the same order as its names array, so a dropdown index addresses
     * both.
     */
    JSONArray banks, states, cities, branches, ifscList;
    String[] bankNames, stateNames, cityNames, branchNames;
    String ifscCode = "";
    KV[] ifscDetails;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_esearch_ifsc, container, false);

        bankNameField = view.findViewById(R.id.txtiedt_bank_name);
        stateField = view.findViewById(R.id.txtiedt_select_state);
        cityField = view.findViewById(R.id.txtiedt_select_city);
        branchField = view.findViewById(R.id.txtiedt_select_branch);
        ifscField = view.findViewById(R.id.txtiedt_ifsc_code);

        continueButton = view.findViewById(R.id.btn_continue);


        presenter = new IfscLookupPresenter(this, getBaseActivity());
        // searchLevel is still "" here, so this first lookup fetches the bank list.
        requestSearch();

        bankNameField.setOnClickListener(this);
        stateField.setOnClickListener(this);
        cityField.setOnClickListener(this);
        branchField.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        super.setupHeader(view, "Search IFSC");
        return view;
    }

    /**
     * Declared after onCreateView but assigned there before requestSearch runs.
     */
    IfscLookupContract.IfscRequest presenter;

    @Override
    public void onClick(final View view) {
        String[] items = {};
        switch (view.getId()) {
            case R.id.btn_continue:
                submitSelection();
                break;
            case R.id.txtiedt_bank_name:
                // A names array is null until its level has been returned, or after clearBelow.
                // Arrays.asList then throws NullPointerException, which showDropdown catches, so
                // no popup opens.
                items = bankNames;
                showDropdown(view, items, bankNameField);
                break;
            case R.id.txtiedt_select_state:
                items = stateNames;
                showDropdown(view, items, stateField);
                break;
            case R.id.txtiedt_select_city:
                items = cityNames;
                showDropdown(view, items, cityField);
                break;
            case R.id.txtiedt_select_branch:
                items = branchNames;
                showDropdown(view, items, branchField);
                break;
        }
    }

    private void submitSelection() {
        // Leaves the screen first, then broadcasts; nothing is sent when no code has been found
        // yet.
        getBaseActivity().onBackPressed();
        if (!ifscCode.equals("")) {
            Intent intent = new Intent("ifsc");
            intent.putExtra("data", ifscCode);
            LocalBroadcastManager.getInstance(getBaseActivity()).sendBroadcast(intent);
        }
    }

    private void showDropdown(final View anchor, final String[] items, final TextInputEditText field) {
        try {
            dropdownPopup = CommonUtils.createSpinnerPopup(getBaseActivity(), Arrays.asList(items), field);
            dropdownPopup.setOnItemClickListener(new ItemClickHandler(index -> {
                // Read from the array captured when the popup opened, matching the index the user
                // tapped.
                String selected = items[index];
                Animation anim = AnimationUtils.loadAnimation(anchor.getContext(), android.R.anim.fade_in);
                anim.setDuration(10);
                anchor.startAnimation(anim);
                // Picking a level clears the lower-level fields, indexes, lists and the IFSC code
                // before the next lookup.
                switch (anchor.getId()) {
                    case R.id.txtiedt_bank_name:
                        field.setText(selected);
                        storeSelectedIdx(anchor.getId(), index);
                        // For example, picking a state calls clearBelow(1), which empties city,
                        // branch and IFSC but keeps bank and state; picking a branch calls
                        // clearBelow(3), which empties only the IFSC.
                        clearBelow(0);
                        searchLevel = "Bank";
                        requestSearch();
                        break;
                    case R.id.txtiedt_select_state:
                        field.setText(selected);
                        storeSelectedIdx(anchor.getId(), index);
                        clearBelow(1);
                        searchLevel = "State";
                        requestSearch();
                        break;
                    case R.id.txtiedt_select_city:
                        field.setText(selected);
                        storeSelectedIdx(anchor.getId(), index);
                        clearBelow(2);
                        searchLevel = "City";
                        requestSearch();
                        break;
                    case R.id.txtiedt_select_branch:
                        field.setText(selected);
                        storeSelectedIdx(anchor.getId(), index);
                        clearBelow(3);
                        searchLevel = "Branch";
                        requestSearch();
                        break;
                }
                dropdownPopup.dismiss();
            }));
            dropdownPopup.show();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void requestSearch() {
        String narration = "";
        // narration is always sent empty.
        presenter.lookupIfsc(searchLevel, bankIdx, stateIdx, cityIdx, branchIdx, narration);
    }

    private void clearBelow(int level) {
        // Only the indexes, texts and name arrays are reset; the JSON arrays keep their old
        // replies until new ones arrive.
        if (level <= 0) { stateIdx = ""; stateField.setText(""); stateNames = null; }
        if (level <= 1) { cityIdx = ""; cityField.setText(""); cityNames = null; }
        if (level <= 2) { branchIdx = ""; branchField.setText(""); branchNames = null; }
        ifscCode = "";
        ifscField.setText("");
    }

    /**
     * Reads the JSON array from the last reply for that level. The index matches because the names
     * were built from the same array in the same loop.
     */
    private void storeSelectedIdx(int forId, int index) {
        try {
            switch (forId) {
                case R.id.txtiedt_bank_name:
                    JSONObject selecteditem = banks.getJSONObject(index);
                    bankIdx = selecteditem.getString("BNK_IDX");
                    break;
                case R.id.txtiedt_select_state:
                    selecteditem = states.getJSONObject(index);
                    stateIdx = selecteditem.getString("STATE_IDX");
                    break;
                case R.id.txtiedt_select_city:
                    selecteditem = cities.getJSONObject(index);
                    cityIdx = selecteditem.getString("CITY_IDX");
                    break;
                case R.id.txtiedt_select_branch:
                    selecteditem = branches.getJSONObject(index);
                    branchIdx = selecteditem.getString("BRANCH_IDX");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onIfscLookupResult(JSONArray resArray, String ifsc, KV[] details) {
        JSONObject item;
        try {
            String[] items = new String[resArray.length()];
            for (int i = 0; i < resArray.length(); i++) {
                item = resArray.getJSONObject(i);
                // At the Branch level no names are built, so the items entries stay null and are
                // never stored.
                if (!searchLevel.equals("Branch")) {
                    items[i] = item.get(ifsc).toString();
                }
            }
            // The reply is stored one level below searchLevel: "" fills banks, "Bank" fills
            // states, "State" fills cities and "City" fills branches.
            if (searchLevel.equals("")) {
                banks = resArray;
                bankNames = items;
            } else if (searchLevel.equals("Bank")) {
                states = resArray;
                stateNames = items;
            } else if (searchLevel.equals("State")) {
                cities = resArray;
                cityNames = items;
            } else if (searchLevel.equals("City")) {
                branches = resArray;
                branchNames = items;
            } else if (searchLevel.equals("Branch")) {
                ifscList = resArray;
                ifscCode = ifsc;
                ifscField.setText(ifscCode);
                ifscDetails = details;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
