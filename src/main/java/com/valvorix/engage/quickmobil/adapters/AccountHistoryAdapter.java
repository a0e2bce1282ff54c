/*
 * Backs one RecyclerView for several account histories, with the string type choosing the list
 * kind. onCreateViewHolder maps type to a row layout and a holder class, getItemCount maps it to
 * the matching array, and onBindViewHolder dispatches on the holder's class to give that holder
 * the element at its position. The QR, cheque and statement constructors set type along with their
 * array, while the KV constructors leave it at default, so the type must agree with the array that
 * was filled for counts and rows to line up. KV rows also read detailType, which changes only how
 * values are formatted.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.models.BharatQRTransactionList;
import com.valvorix.engage.quickmobil.models.ChequeIssueHistoryList;
import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.models.RewardHistoryList;
import com.valvorix.engage.quickmobil.models.StatementList;
import com.valvorix.engage.quickmobil.utils.keyvalue.KeyValueEntry;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;
import com.valvorix.engage.quickmobil.utils.listeners.IntCallback;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class AccountHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // Data
    String type = "default";
    /**
     * Only the exact value accountDetail changes behaviour: it turns off currency formatting in
     * KvDetailViewHolder.bind, and any other string, including this default, allows it.
     */
    String detailType = "NotAccountDetail";

    private KV[] kvItems;
    private StatementList[] statements;
    private BharatQRTransactionList[] qrTransactions;
    private RewardHistoryList[] rewards;
    private ChequeIssueHistoryList[] cheques;
    private List<KeyValueEntry> reviewItems;

    // View Variables
    View rowView;

    // Context
    BaseActivity host;

    // Listeners
    IndexCallback clickListener;
    /**
     * Called with the last index when the final QR row binds; only the QR constructor sets it.
     */
    IntCallback pagingListener;


    /**
     * Plain KV constructor: type and detailType keep their defaults, so rows come from kvItems and
     * currency-flagged values get formatted.
     */
    public AccountHistoryAdapter(KV[] kvItems, BaseActivity host) {

        Log.d("EKVAdapter", "EKVAdapter: "+ Arrays.toString(kvItems));
        this.kvItems = kvItems;
        this.host = host;
    }

    /**
     * The string given here is stored in detailType, not type, so rows still take the default
     * KvDetailViewHolder path; passing accountDetail shows values exactly as received.
     */
    public AccountHistoryAdapter(String type, KV[] kvItems, BaseActivity host) {

        Log.d("EKVAdapter", "EKVAdapter AccountDetail: "+ Arrays.toString(kvItems));
        this.detailType = type;
        this.kvItems = kvItems;
        this.host = host;
    }

    /**
     * Only constructor that sets pagingListener; type should be Bharat QR Transaction History so
     * that both the row count and the rows come from qrTransactions.
     */
    public AccountHistoryAdapter(BharatQRTransactionList[] qrTransactions, BaseActivity host, String type,
                                 IntCallback pagingListener) {

        this.qrTransactions = qrTransactions;
        this.host = host;
        this.type = type;
        this.pagingListener = pagingListener;
    }

    /**
     * Cheque rows appear only when type is PPS History, the one branch that both counts cheques
     * and creates ChequeViewHolder.
     */
    public AccountHistoryAdapter(ChequeIssueHistoryList[] cheques, BaseActivity host, String type) {

        this.cheques = cheques;
        this.host = host;
        this.type = type;

        Log.d("EKVAdapter", "EKVAdapter: "+ cheques.toString());
    }

    /**
     * Leaves clickListener unset, which fits the types whose rows register no click handler,
     * statement and Bill History; Transfer History rows call clickListener when tapped and are
     * built through the next constructor.
     */
    public AccountHistoryAdapter(StatementList[] statements, BaseActivity host, String type) {

        this.statements = statements;
        this.host = host;
        this.type = type;
    }

    /**
     * Supplies the clickListener that Transfer History rows call with their adapter position on
     * tap.
     */
    public AccountHistoryAdapter(StatementList[] statements, BaseActivity host, String type, IndexCallback clickListener) {
        this.statements = statements;
        this.host = host;
        this.type = type;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Each branch inflates a layout and wraps it in the holder that onBindViewHolder later
        // recognises by class; the holder's class, not the viewType argument, carries the list
        // kind.
        if (type.equals("statement")) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_mini_statement, parent, false);

            return new MiniStatementViewHolder(rowView);

        } else if (type.equals("Transfer History") || type.equals("Bill History")) {

            // Transfer and bill history reuse the mini statement row but take StatementViewHolder,
            // which varies its click handling and description text by type.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_mini_statement, parent, false);

            return new StatementViewHolder(rowView);
        }else if (type.equals("Bharat QR Transaction History")) {

            // QR rows reuse the same row layout and fill only its date, type and amount views.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_mini_statement, parent, false);

            return new QrTransactionViewHolder(rowView);
        }else if (type.equals("Limit Schemes")) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_list_view, parent, false);

            return new KvViewHolder(rowView);
        } else if (type.equals("Reward Points History")) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_reward_history, parent, false);

            return new RewardViewHolder(rowView);
        } else if (type.equals("PPS History")) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_chq_issue_input_history, parent, false);

            return new ChequeViewHolder(rowView);
        } else {

            // Any other type, including default and Review, gets the key/value row.
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            rowView = inflater.inflate(R.layout.row_manage_payee_view, parent, false);

            return new KvDetailViewHolder(rowView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Review binds from reviewItems; every other type that reaches this holder binds from
        // kvItems, so the array read must be the one the constructor filled.
        if (holder instanceof KvDetailViewHolder) {
            KvDetailViewHolder kvDetailViewHolder = (KvDetailViewHolder) holder;
            if (type.equals("Review")) {

                kvDetailViewHolder.bind(reviewItems.get(holder.getAdapterPosition()));
            } else {

                kvDetailViewHolder.bind(kvItems[holder.getAdapterPosition()]);

            }
        }

        else if (holder instanceof MiniStatementViewHolder) {
            MiniStatementViewHolder miniStatementViewHolder = (MiniStatementViewHolder) holder;
            miniStatementViewHolder.bind(statements[holder.getAdapterPosition()]);
        }else if(holder instanceof StatementViewHolder){
            StatementViewHolder statementViewHolder = (StatementViewHolder) holder;
            statementViewHolder.bind(statements[holder.getAdapterPosition()]);
        }else if (holder instanceof QrTransactionViewHolder) {

            QrTransactionViewHolder qrTransactionViewHolder = (QrTransactionViewHolder) holder;
            qrTransactionViewHolder.bind(qrTransactions[holder.getAdapterPosition()]);

            Log.d("EKVAdapter", "onBindViewHolder position: " + holder.getAdapterPosition());
            Log.d("EKVAdapter", "onBindViewHolder tList.length: " + qrTransactions.length);


            // Fires when the last currently loaded row binds. For example, with 20 rows
            // onLastPosition(19) is called, and again each time that row is rebound.
            if (holder.getAdapterPosition() == qrTransactions.length-1) {

                pagingListener.onLastPosition(holder.getAdapterPosition());
            }

        } else if (holder instanceof KvViewHolder){

            KvViewHolder kvViewHolder = (KvViewHolder) holder;
            kvViewHolder.bind(kvItems[holder.getAdapterPosition()]);
        }
        else if (holder instanceof RewardViewHolder) {

            RewardViewHolder rewardViewHolder = (RewardViewHolder) holder;
            rewardViewHolder.bind(rewards[holder.getAdapterPosition()]);
        }else if (holder instanceof ChequeViewHolder) {

            ChequeViewHolder chequeViewHolder = (ChequeViewHolder) holder;
            chequeViewHolder.bind(cheques[position]);
        }
    }

    @Override
    public int getItemCount() {

        // Each count must match the array onBindViewHolder reads for the same type; in the first
        // four branches a null array gives 0.
        if (type.equals("Review")) {
            return reviewItems != null ? reviewItems.size() : 0;
        } else if (type.equals("Bharat QR Transaction History")) {
            return qrTransactions != null ? qrTransactions.length : 0;

        } else if (type.equals("Reward Points History")) {
            return rewards != null ? rewards.length : 0;

        } else if (type.equals("PPS History")) {
            return cheques != null ? cheques.length : 0;
        } else {
            // Shared branch for KV-based and statement-based types: when kvItems is set its length
            // wins, otherwise the statements array is counted, so a statement adapter built with
            // 12 rows reports 12.
            return kvItems != null ? kvItems.length : statements.length;
        }

    }

    /**
     * Row for key/value data from either a KV or a KeyValueEntry. It remembers the layout's text
     * sizes at creation so bold styling can be undone when the holder is reused.
     */
    public class KvDetailViewHolder extends RecyclerView.ViewHolder {

        private TextView keyView;
        private TextView valueView;
        /**
         * One formatter per holder, for the en-IN locale, so currency values get that locale's
         * symbol and digit grouping.
         */
        private NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "IN"));

        private float defaultKeySize;
        private float defaultValueSize;

        public KvDetailViewHolder(View itemView) {
            super(itemView);

            keyView = itemView.findViewById(R.id.txt_k);
            valueView = itemView.findViewById(R.id.txt_v);
            // getTextSize returns pixels, which is why the restore in bind uses COMPLEX_UNIT_PX.
            defaultKeySize = keyView.getTextSize();
            defaultValueSize = valueView.getTextSize();
        }

        /**
         * value starts empty, so a null or empty V leaves the value view blank, and a non-empty V
         * is shown as is unless the currency rule applies. Any exception during binding is caught
         * and printed, leaving the row as far as it got.
         */
        public void bind(KV kv) {
            try {

                Log.d("EKVAdapter", "bind type: "+detailType);
                Log.d("EKVAdapter", "bind list.getK() : " + kv.getK());
                Log.d("EKVAdapter", "bind list.getV() : " + kv.getV());
                Log.d("EKVAdapter", "bind list.getF() : " + kv.getF());
                Log.d("EKVAdapter", "bind list.getS() : " + kv.getS());

                String value = "";
                Log.d("EKVAdapter", "list.getV().length() : " + (kv.getV() == null ? 0 : kv.getV().length()));
                if (!TextUtils.isEmpty(kv.getV())) {

                    value = kv.getV();

                    if (!detailType.equals("accountDetail")) {

                        Log.d("EKVAdapter", "bind type NotAccountDetail: ");

                        // Only F "currency" gets formatted, and only outside account-detail mode.
                        // A V that does not parse as a number is shown unformatted.
                        if (kv.getF() != null && kv.getF().equals("currency")) {

                            Log.d("EKVAdapter", "Inside Currency bind...");

                            try {
                                // Example: V 1500 parses to 1500.0 and is replaced by its en-IN
                                // currency string; V abc throws NumberFormatException, which is
                                // caught, so value keeps abc.
                                value = currencyFormat.format(Double.parseDouble(kv.getV()));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            Log.d("EKVAdapter", "bind value : " + value);

                        }
                    }
                }

                // Both branches set sizes on every bind, because a recycled holder may still carry
                // 16sp/20sp from an earlier bold row; the else branch puts back the pixel sizes
                // captured in the constructor.
                if (kv.getS() != null && kv.getS().equals("bold")) {

                    Log.d("EKVAdapter", "Inside If list.getS() : " + kv.getS());

                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultKeySize);
                    valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultValueSize);
                }
                keyView.setText(kv.getK());
                valueView.setText(value);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

        /**
         * Review rows show key and value verbatim, with no formatting and no size reset.
         */
        public void bind(KeyValueEntry reviewItem) {
            try {

                keyView.setText(reviewItem.getKey());
                valueView.setText(reviewItem.getValue());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Row for the statement type; it has the same views as StatementViewHolder but no click
     * handling and no dependence on type.
     */
    public class MiniStatementViewHolder extends RecyclerView.ViewHolder {

        private ColorStateList defaultAmountColors;
        private TextView dateView;
        private TextView accountTypeView;
        private TextView amountBalanceView;
        private TextView interestView;
        private TextView totalBalanceView;

        public MiniStatementViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.txt_date);
            accountTypeView = itemView.findViewById(R.id.txt_acc_type);
            amountBalanceView = itemView.findViewById(R.id.txt_amt_bal);
            interestView = itemView.findViewById(R.id.txt_interest);
            totalBalanceView = itemView.findViewById(R.id.txt_total_bal);
            // Captured before any bind changes it, so rows that are not red can return to the
            // layout's own colour after a recycled holder showed red.
            defaultAmountColors = amountBalanceView.getTextColors();
        }

        public void bind(StatementList miniStatement) {
            try {

                dateView.setText(miniStatement.getTXN_DT());
                accountTypeView.setText(miniStatement.getTXN_IMT());

                // Only a TXN_TYPE of exactly D turns the amount red. A null TXN_TYPE throws here,
                // and after the catch the amount, description and balance are not updated.
                if (miniStatement.getTXN_TYPE().equals("D")) {

                    amountBalanceView.setTextColor(Color.RED);
                } else {
                    amountBalanceView.setTextColor(defaultAmountColors);
                }
                amountBalanceView.setText(miniStatement.getTXN_AMT());

                interestView.setText(miniStatement.getTXN_DESC());
                totalBalanceView.setText(miniStatement.getTXN_BAL());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Row for Transfer History and Bill History; it reads the adapter's type both when it is
     * created and when it is bound.
     */
    public class StatementViewHolder extends RecyclerView.ViewHolder {

        private ColorStateList defaultAmountColors;
        private TextView dateView;
        private TextView accountTypeView;
        private TextView amountBalanceView;
        private TextView interestView;
        private TextView totalBalanceView;

        public StatementViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.txt_date);
            accountTypeView = itemView.findViewById(R.id.txt_acc_type);
            amountBalanceView = itemView.findViewById(R.id.txt_amt_bal);
            interestView = itemView.findViewById(R.id.txt_interest);
            totalBalanceView = itemView.findViewById(R.id.txt_total_bal);
            defaultAmountColors = amountBalanceView.getTextColors();


            // Only transfer rows are tappable. The listener reports getAdapterPosition at tap
            // time, so the index stays current after items shift.
            if (type.equals("Transfer History")) {

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        clickListener.onIndex(getAdapterPosition());
                    }
                });
            }
        }

        public void bind(StatementList miniStatement) {
            try {

                dateView.setText(miniStatement.getTXN_DT());

                // Bill rows show IMT and description as given. Transfer rows underline the
                // description when IMT contains IMPS: an IMT of IMPS/123 gets an underlined
                // description, while NEFT stays plain.
                if (type.equals("Bill History")) {
                    accountTypeView.setText(miniStatement.getTXN_IMT());
                    interestView.setText(miniStatement.getTXN_DESC());

                } else {

                    if (miniStatement.getTXN_IMT().contains("IMPS")) {

                        // The description is wrapped in u tags and parsed as HTML so the TextView
                        // renders it underlined.
                        interestView.setText(Html.fromHtml("<u>" + miniStatement.getTXN_DESC() + "</u>"));

                    } else {

                        interestView.setText(miniStatement.getTXN_DESC());
                    }

                    accountTypeView.setText(miniStatement.getTXN_IMT());
                }


                if (miniStatement.getTXN_TYPE().equals("D")) {

                    amountBalanceView.setTextColor(Color.RED);
                } else {
                    amountBalanceView.setTextColor(defaultAmountColors);
                }
                amountBalanceView.setText(miniStatement.getTXN_AMT());

                totalBalanceView.setText(miniStatement.getTXN_BAL());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    public class QrTransactionViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView typeView;
        private TextView amountView;

        public QrTransactionViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.txt_date);
            typeView = itemView.findViewById(R.id.txt_acc_type);
            amountView = itemView.findViewById(R.id.txt_amt_bal);
        }

        /**
         * Fills three of the mini statement row's views; here TXN_TYPE is shown as text instead of
         * driving the colour.
         */
        public void bind(BharatQRTransactionList transaction) {

            Log.d("EKVAdapter", "bind transactionList: " + transaction);

            try {

                dateView.setText(transaction.getTXN_DT());
                typeView.setText(transaction.getTXN_TYPE());
                amountView.setText(transaction.getTXN_AMT());
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Reward history row; its colour logic mirrors the statement rows but keys on Txn_nature.
     */
    public class RewardViewHolder extends RecyclerView.ViewHolder {

        private TextView dateView;
        private TextView typeView;
        private TextView pointsView;
        private TextView detailsView;
        private TextView channelView;
        private ColorStateList defaultPointsColors;

        public RewardViewHolder(View itemView) {
            super(itemView);

            dateView = itemView.findViewById(R.id.txt_date);
            typeView = itemView.findViewById(R.id.txt_type);
            pointsView = itemView.findViewById(R.id.points);
            detailsView = itemView.findViewById(R.id.txt_details);
            channelView = itemView.findViewById(R.id.channel);
            defaultPointsColors = pointsView.getTextColors();


        }

        public void bind(RewardHistoryList reward) {
            try {

                dateView.setText(reward.getTxn_date());
                typeView.setText(reward.getTxn_type());
                detailsView.setText(reward.getTxn_details());

                // Only a nature of R turns points red; any other value restores the colours
                // captured in the constructor, which a recycled holder needs.
                if (reward.getTxn_nature().equals("R")) {

                    pointsView.setTextColor(Color.RED);
                } else {
                    pointsView.setTextColor(defaultPointsColors);
                }
                pointsView.setText(reward.getPoints());

                channelView.setText(reward.getChannel());
            } catch (Exception e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Single-value row for Limit Schemes; the whole row is the tap target and reports its adapter
     * position to clickListener.
     */
    public class KvViewHolder extends RecyclerView.ViewHolder {

        private TextView valueView;

        public KvViewHolder(View view) {
            super(view);
            valueView = itemView.findViewById(R.id.txt_v);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    clickListener.onIndex(getAdapterPosition());
                }
            });

        }

        public void bind(KV kv) {

            // The size is forced to 13sp on each bind, overriding whatever the layout sets for
            // txt_v.
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            valueView.setText(kv.getV());
        }
    }

    /**
     * PPS History row: five cheque fields copied as text with no formatting.
     */
    public class ChequeViewHolder extends RecyclerView.ViewHolder {

        private TextView chequeNoView;
        private TextView issueDateView;
        private TextView statusView;
        private TextView payeeNameView;
        private TextView amountView;

        public ChequeViewHolder(View itemView) {
            super(itemView);

            chequeNoView = itemView.findViewById(R.id.txt_chq_no);
            issueDateView = itemView.findViewById(R.id.txt_chq_issue_dt);
            statusView = itemView.findViewById(R.id.txt_chq_status);
            payeeNameView = itemView.findViewById(R.id.txt_payee_name);
            amountView = itemView.findViewById(R.id.txt_cheque_amnt);


        }

        public void bind(ChequeIssueHistoryList cheque) {
            try {

                chequeNoView.setText(cheque.getCHQ_NO());
                issueDateView.setText(cheque.getCHQ_ISSUE_DT());
                statusView.setText(cheque.getCHQ_STS());
                payeeNameView.setText(cheque.getPAYEE_NAME());
                amountView.setText(cheque.getCHQ_AMT());

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
}
