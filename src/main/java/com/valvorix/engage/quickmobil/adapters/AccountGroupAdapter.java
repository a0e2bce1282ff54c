/*
 * Shows accounts in an expandable list. Each group row shows a TDParentGroup's type, and when the
 * group is expanded its TDAccounts children show underlined account numbers. The library adapter
 * flattens groups and visible children into rows, asks this class for group or child holders, and
 * passes each group to the bind methods. The casts there assume every group passed in is a
 * TDParentGroup. A tap on a child row goes to the IndexCallback given at construction.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.TDAccounts;
import com.valvorix.engage.quickmobil.models.TDParentGroup;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class AccountGroupAdapter extends ExpandableRecyclerViewAdapter {
    /**
     * Receives the flat adapter position of a tapped child row. The constructor stores it and each
     * child holder's click handler reads it.
     */
    private IndexCallback listener;
    public AccountGroupAdapter(List<? extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> groups, IndexCallback listener) {
        super(groups);
        this.listener = listener;
    }

    @Override
    public ParentAccountViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_parent_td_account, parent, false);
        return new ParentAccountViewHolder(view);
    }

    @Override
    public ChildAccountViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_child_td_account, parent, false);
        return new ChildAccountViewHolder(view);
    }

    @Override
    public void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder holder, int flatPosition,
                  com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {
        // childIndex counts within this group only, so the account is looked up in the group's own
        // item list, not by flatPosition.
        TDParentGroup parentGroup = (TDParentGroup) group;
        TDAccounts account = parentGroup.getItems().get(childIndex);
        ((ChildAccountViewHolder) holder).bind(account);
    }

    @Override
    public void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder holder, int flatPosition,
                  com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        ((ParentAccountViewHolder) holder).bind((TDParentGroup) group);
    }

    class ParentAccountViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {

        private TextView accountTypeText;

        private ParentAccountViewHolder(View itemView) {

            super(itemView);
            accountTypeText = itemView.findViewById(R.id.txt_td_acc_type);
        }

        @SuppressLint("ResourceType")
        private void bind(TDParentGroup parent) {
            accountTypeText.setText(parent.getType());
        }
    }

    class ChildAccountViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {

        private TextView accountNumberText;
        private ConstraintLayout container;

        private ChildAccountViewHolder(View itemView) {
            super(itemView);
            accountNumberText = itemView.findViewById(R.id.txt_td_acc_no);
            container = itemView.findViewById(R.id.ll_child);
            // getAdapterPosition counts every visible row, group rows included. With one expanded
            // group of two accounts, tapping its second account reports 2, not child index 1.
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onIndex(getAdapterPosition());
                }
            });
        }

        private void bind(TDAccounts account) {
            // The underline span runs from 0 to the number's length, so every character of the
            // account number is underlined.
            SpannableString underlineText = new SpannableString(account.getAC_NO());
            underlineText.setSpan(new UnderlineSpan(), 0, account.getAC_NO().length(), 0);
            accountNumberText.setText(underlineText);
        }

    }
}
