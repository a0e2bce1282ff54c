/*
 * Shows account groups and their entries in an expandable RecyclerView in one of three modes,
 * chosen by the category string given at construction: "general", "fixed", or any other value,
 * which is handled as loans. The category picks both the child layout that is inflated and the
 * group and item types the binders cast to. So the list given to the constructor must hold
 * ParentGroup, ParentGroupFixed or ParentGroupLoan groups to match, or binding throws
 * ClassCastException. The library's create and bind callbacks forward to the public methods here.
 * Child taps report the child holder's adapter position through the IndexCallback, and group
 * holders set no listener of their own.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.models.Fixed;
import com.valvorix.engage.quickmobil.models.General;
import com.valvorix.engage.quickmobil.models.Loan;
import com.valvorix.engage.quickmobil.models.ParentGroup;
import com.valvorix.engage.quickmobil.models.ParentGroupFixed;
import com.valvorix.engage.quickmobil.models.ParentGroupLoan;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;

import java.util.List;

public class ExpandableMenuAdapter extends com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter {
    /**
     * Must be non-null: both bind methods call methods on it directly, although
     * createChildViewHolder's constant-first equals would accept null.
     */
    private String category;
    private IndexCallback listener;

    @Override
    public void onBindChildViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder childHolder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {
        bindChildViewHolder((ChildViewHolder) childHolder, flatPosition, group, childIndex);
    }

    @Override
    public void onBindGroupViewHolder(com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder parentHolder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        bindParentViewHolder((ParentViewHolder) parentHolder, flatPosition, group);
    }

    @Override
    public com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        return createChildViewHolder(viewGroup, viewType);
    }

    @Override
    public com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        return createParentViewHolder(viewGroup, viewType);
    }

    /**
     * Each constructor fills only the fields of its own layout and leaves the rest null, so a
     * holder must only be bound with the matching bind method.
     */
    class ChildViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder {
        private TextView accountAmountText;
        private TextView accountNumberText;
        private LinearLayout childLayout;
        private TextView fixedAccountNumberText;
        private ConstraintLayout fixedChildLayout;
        private TextView maturityAmountLabel;
        private TextView maturityAmountText;
        private TextView maturityDateLabel;
        private TextView maturityDateText;
        private TextView principalAmountLabel;
        private TextView principalAmountText;

        /**
         * Used only for the general layout, list_item_child.
         */
        private ChildViewHolder(View view) {
            super(view);
            this.accountNumberText = (TextView) view.findViewById(R.id.txt_acc_no);
            this.accountAmountText = (TextView) view.findViewById(R.id.txt_acc_amnt);
            this.childLayout = (LinearLayout) view.findViewById(R.id.ll_child);
            this.childLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position counts group headers too, not the child's index in its
                    // group. For example, with group 0 expanded to two children, rows are header
                    // 0, child 1 and child 2, so tapping the second child reports 2, not 1.
                    ExpandableMenuAdapter.this.listener.onIndex(ChildViewHolder.this.getAdapterPosition());
                }
            });
        }

        /**
         * Used for both fixed and loan rows, which share fixed_list_item_child.
         */
        private ChildViewHolder(View view, String category) {
            super(view);
            this.fixedAccountNumberText = (TextView) view.findViewById(R.id.txt_acc_no_val);
            this.maturityDateText = (TextView) view.findViewById(R.id.txt_maturity_date_val);
            this.maturityAmountText = (TextView) view.findViewById(R.id.txt_maturity_amt_val);
            this.principalAmountText = (TextView) view.findViewById(R.id.txt_principal_amt_value);
            this.maturityDateLabel = (TextView) view.findViewById(R.id.txt_maturity_date_label);
            this.maturityAmountLabel = (TextView) view.findViewById(R.id.txt_maturity_amt_label);
            this.principalAmountLabel = (TextView) view.findViewById(R.id.txt_principal_amt_label);
            this.fixedChildLayout = (ConstraintLayout) view.findViewById(R.id.ll_fixed_child);
            this.fixedChildLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpandableMenuAdapter.this.listener.onIndex(ChildViewHolder.this.getAdapterPosition());
                }
            });
        }

        private void bindGeneral(General general) {
            SpannableString spannableString = new SpannableString(general.getAC_NO());
            // The underline runs from index 0 to the full length of the account number, with no
            // span flags.
            spannableString.setSpan(new UnderlineSpan(), 0, general.getAC_NO().length(), 0);
            this.accountNumberText.setText(spannableString);
            this.accountAmountText.setText(general.getAC_COM_BAL());
        }

        private void bindFixed(Fixed fixed) {
            this.fixedAccountNumberText.setText(Html.fromHtml("<u><font color='#006dcc'>" + fixed.getAC_NO() + "</font></u>"));
            this.maturityDateText.setText(fixed.getMTR_DT());
            this.maturityAmountText.setText(fixed.getMTR_AMT());
            this.principalAmountText.setText(fixed.getDPT_AMT());
        }

        // Loans reuse the fixed deposit layout with their own labels
        private void bindLoan(Loan loan) {
            // The labels are replaced on every loan bind, so the layout's own label texts appear
            // only in fixed mode.
            this.maturityDateLabel.setText(R.string.loan_next_installment_due_date);
            this.maturityAmountLabel.setText(R.string.loan_oustanding_amount);
            this.principalAmountLabel.setText(R.string.loan_sanction_amount);
            // Same markup as bindFixed, built with String.format; a null account number is shown
            // as the text "null", just as the concatenation in bindFixed would show it.
            this.fixedAccountNumberText.setText(Html.fromHtml(String.format("<u><font color='#006dcc'>%s</font></u>", loan.getAC_NO())));
            this.maturityDateText.setText(loan.getDUE_DT());
            this.maturityAmountText.setText(loan.getOUT_AMT());
            this.principalAmountText.setText(loan.getSAN_AMT());
        }
    }

    /**
     * The listener must be set before any tap, since the click handlers call it without a null
     * check.
     */
    public ExpandableMenuAdapter(List<? extends com.thoughtbot.expandablerecyclerview.models.ExpandableGroup> list, String category, IndexCallback indexCallback) {
        super(list);
        this.listener = indexCallback;
        this.category = category;
    }

    public ParentViewHolder createParentViewHolder(ViewGroup viewGroup, int viewType) {
        return new ParentViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_parent, viewGroup, false));
    }

    public ChildViewHolder createChildViewHolder(ViewGroup viewGroup, int viewType) {
        // "general" gets list_item_child; every other category, null included, gets
        // fixed_list_item_child.
        if ("general".equals(this.category)) {
            return new ChildViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_child, viewGroup, false));
        }
        return new ChildViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fixed_list_item_child, viewGroup, false), this.category);
    }

    public void bindChildViewHolder(ChildViewHolder childViewHolder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group, int childIndex) {
        // The item is fetched by childIndex within its group, not by flatPosition; "general" casts
        // to General items, "fixed" to Fixed, and any other category to Loan.
        if (this.category.equals("general")) {
            childViewHolder.bindGeneral((General) ((ParentGroup) group).getItems().get(childIndex));
        } else if (this.category.equals("fixed")) {
            childViewHolder.bindFixed((Fixed) ((ParentGroupFixed) group).getItems().get(childIndex));
        } else {
            childViewHolder.bindLoan((Loan) ((ParentGroupLoan) group).getItems().get(childIndex));
        }
    }

    public void bindParentViewHolder(ParentViewHolder parentViewHolder, int flatPosition, com.thoughtbot.expandablerecyclerview.models.ExpandableGroup group) {
        String str = this.category;
        // 65535 is the largest char value and serves here as "no match".
        char c = 65535;
        int hashCode = str.hashCode();
        // c becomes 0 or 1 only when both the hash test and the equals that follows it pass, so
        // equals decides the match and a string with a colliding hash still falls through to the
        // loan case.
        if (hashCode != -80148248) {
            if (hashCode == 97445748 && str.equals("fixed")) {
                c = 1;
            }
        } else if (str.equals("general")) {
            c = 0;
        }
        // 0 binds a general group, 1 a fixed group, and anything else, including the 65535
        // default, a loan group, mirroring the choice in bindChildViewHolder.
        if (c == 0) {
            parentViewHolder.bindGroup((ParentGroup) group);
        } else if (c != 1) {
            parentViewHolder.bindLoanGroup((ParentGroupLoan) group);
        } else {
            parentViewHolder.bindFixedGroup((ParentGroupFixed) group);
        }
    }

    /**
     * One holder type serves all three categories with the single list_item_parent layout.
     */
    class ParentViewHolder extends com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder {
        private TextView totalText;
        private TextView typeText;

        private ParentViewHolder(View view) {
            super(view);
            this.typeText = (TextView) view.findViewById(R.id.txt_acc_type);
            this.totalText = (TextView) view.findViewById(R.id.txt_total_amnt);
        }

        @SuppressLint("ResourceType")
        private void bindGroup(ParentGroup parentGroup) {
            this.typeText.setText(parentGroup.getType());
            this.totalText.setText(parentGroup.getTotal());
            // The total shows at 24sp in the normal sans-serif face. Only general groups get this
            // styling.
            this.totalText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
            this.totalText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        }

        /**
         * Fixed and loan groups keep the text size and typeface from the layout.
         */
        private void bindFixedGroup(ParentGroupFixed parentGroupFixed) {
            this.typeText.setText(parentGroupFixed.getType());
            this.totalText.setText(parentGroupFixed.getTotal());
        }

        private void bindLoanGroup(ParentGroupLoan parentGroupLoan) {
            this.typeText.setText(parentGroupLoan.getType());
            this.totalText.setText(parentGroupLoan.getTotal());
        }
    }
}
