/*
 * Base class for the app's screens that sets up a shared toolbar header. Each setup method finds
 * the post_header view inside the fragment's inflated layout and installs its toolbar as the host
 * activity's support action bar. It then hides the default title and writes the label into
 * txtHeading. The methods differ only in whether up navigation is enabled and whether a portal
 * link opens a dialog. They must run while the fragment is attached to an AppCompatActivity, and
 * the layout must contain the header views. getBaseActivity additionally expects the host to be a
 * BaseActivity.
 */
package com.valvorix.engage.quickmobil.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.utils.CommonUtils;

import java.util.Objects;

abstract public class ToolbarFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Shows the up arrow and enables the home button. The title is hidden so the label appears
     * only in txtHeading. Calling setSupportActionBar again replaces the activity's previous bar,
     * so the last fragment to call this owns the toolbar.
     */
    public void setupHeader(View containerView, String label) {
        View header = containerView.findViewById(R.id.post_header);
        Toolbar toolbar = header.findViewById(R.id.toolbar1);
        ((AppCompatActivity) Objects.requireNonNull(ToolbarFragment.this.getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setHomeButtonEnabled(true);
        TextView txtHeading = header.findViewById(R.id.txtHeading);
        txtHeading.setText(label);

    }

    /**
     * Same setup as setupHeader, plus a click on qry_portal hands the captured link to
     * CommonUtils.showBbpsPortalDialog. The layout must contain that view for the listener to be
     * set.
     */
    public void setupHeaderWithLink(View containerView, String label,final String link) {
        View header = containerView.findViewById(R.id.post_header);
        Toolbar toolbar = header.findViewById(R.id.toolbar1);
        TextView portalLink = header.findViewById(R.id.qry_portal);
        ((AppCompatActivity) Objects.requireNonNull(ToolbarFragment.this.getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setHomeButtonEnabled(true);
        TextView txtHeading = header.findViewById(R.id.txtHeading);
        txtHeading.setText(label);
        portalLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG", "setHeadingTextForInstaPay...: ");
                // The context is looked up at click time, so it is null if the fragment has been
                // detached by then.
                CommonUtils.showBbpsPortalDialog(getContext(),link);

            }
        });

    }
    /**
     * For screens with no way back: the up arrow and the home button are both turned off.
     */
    public void setupHeaderNoUp(View containerView, String label) {
        View header = containerView.findViewById(R.id.post_header);
        Toolbar toolbar = header.findViewById(R.id.toolbar1);
        ((AppCompatActivity) Objects.requireNonNull(ToolbarFragment.this.getActivity())).setSupportActionBar(toolbar);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(false);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Objects.requireNonNull(((AppCompatActivity) ToolbarFragment.this.getActivity()).getSupportActionBar()).setHomeButtonEnabled(false);
        TextView txtHeading = header.findViewById(R.id.txtHeading);
        txtHeading.setText(label);

    }
    /**
     * Returns null when the fragment is detached. A host that is not a BaseActivity throws
     * ClassCastException, already in the log line.
     */
    BaseActivity getBaseActivity() {
        Log.d("TAG", "(BaseActivity) getActivity() : "+(BaseActivity) getActivity());
        return (BaseActivity) getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
