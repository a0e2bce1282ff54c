/*
 * Backs a RecyclerView whose row layout, holder class and data source are all chosen by the
 * listType string given to one of three constructors. The two JSONArray constructors feed
 * jsonItems, and the BNF_LST constructor feeds payees. onCreateViewHolder maps listType to a
 * holder, onBindViewHolder dispatches on the holder's class to read the matching source at the
 * row's adapter position, and each holder forwards clicks to whichever callback its constructor
 * stored. getFilter returns a lazily built filter that takes the current source, filters it off
 * the main thread and then, in publishResults, swaps payees or jsonItems for the result before
 * notifying the adapter. Later binds, counts and clicks therefore see only the filtered rows.
 */
package com.valvorix.engage.quickmobil.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.valvorix.engage.quickmobil.R;
import com.valvorix.engage.quickmobil.activities.BaseActivity;
import com.valvorix.engage.quickmobil.models.BNF_LST;
import com.valvorix.engage.quickmobil.utils.Logger;
import com.valvorix.engage.quickmobil.utils.listeners.BnfListCallback;
import com.valvorix.engage.quickmobil.utils.listeners.IndexCallback;
import com.valvorix.engage.quickmobil.utils.listeners.JsonArrayCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc Adapters to populate lists
 */
public class GenericListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * Non-null only when built by the BNF_LST constructor; getItemCount uses its presence to
     * choose between this list and jsonItems. PayeeFilter replaces it with each filtered result
     * list.
     */
    private List<BNF_LST> payees;
    /**
     * Row data for every JSON-backed holder; LocatorFilter reassigns this field to the filtered
     * array, while the filter keeps its own reference to the array it was created over.
     */
    JSONArray jsonItems;
    BaseActivity activity;
    /**
     * Drives both the layout and holder choice in onCreateViewHolder and the filter choice in
     * getFilter; it is compared with equals, so it must not be null.
     */
    String listType = "managepayee";
    /**
     * Built on first use by getFilter; which of this and locatorFilter gets built depends on
     * listType.
     */
    private PayeeFilter payeeFilter;
    private LocatorFilter locatorFilter;
    private List<BNF_LST> filteredList;
    /**
     * Set only by the first constructor; holders other than LocatorHolder and the "beneficiary"
     * BeneficiaryHolder report the clicked position through it.
     */
    private IndexCallback clickListener;
    /**
     * Set only by the second constructor and used by LocatorHolder clicks, which also pass the
     * current jsonItems so the position can be resolved against the possibly filtered array.
     */
    private JsonArrayCallback locatorClickListener;
    private JSONArray filteredJson;
    /**
     * Set only by the third constructor and used by BeneficiaryHolder when listType is
     * "beneficiary".
     */
    private BnfListCallback beneficiaryClickListener;

    /**
     * Leaves payees null, so getItemCount counts jsonItems and rows report clicks through the
     * IndexCallback.
     */
    public GenericListAdapter(BaseActivity activity, JSONArray jsonItems, String listType, IndexCallback clickListener) {
        this.jsonItems = jsonItems;
        this.activity = activity;
        this.listType = listType;
        this.clickListener = clickListener;
    }

    /**
     * Used for the Branch and ATM lists, whose LocatorHolder clicks go to the JsonArrayCallback
     * instead of an IndexCallback.
     */
    public GenericListAdapter(BaseActivity activity, JSONArray jsonItems, String listType, JsonArrayCallback clickListener) {
        this.jsonItems = jsonItems;
        this.activity = activity;
        this.listType = listType;
        filteredJson = new JSONArray();
        this.locatorClickListener = clickListener;
    }

    /**
     * onBindViewHolder reads payees only for BeneficiaryHolder rows, which onCreateViewHolder
     * creates for every listType not matched by an earlier branch; jsonItems stays null here.
     */
    public GenericListAdapter(List<BNF_LST> payees, BaseActivity activity, String listType, BnfListCallback beneficiaryClickListener) {
        this.activity = activity;
        this.beneficiaryClickListener = beneficiaryClickListener;
        this.listType = listType;
        filteredList = new ArrayList<>();
        this.payees = payees;
    }


    /**
     * Each listType maps to one layout and holder class. Any unmatched value, including the
     * default "managepayee" and "beneficiary", gets the payee row layout with a BeneficiaryHolder,
     * and "Schedule Payments" shares that layout but binds JSON through PayeeHolder. The type
     * argument, which getItemViewType makes equal to the position, is not used.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder;
        View view;
        if (listType.equals("My Bills")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_bills_row, parent, false);
            holder = new BillHolder(view);
        } else if (listType.equals("Manage Biller")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.managebiller_row, parent, false);
            holder = new BillerHolder(view);
        } else if (listType.equals("Schedule Payments")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.managepayee_row, parent, false);
            holder = new PayeeHolder(view);
        } else if(listType.equals("Contact Us")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_us_row, parent, false);
            holder = new ContactHolder(view);
        }else if(listType.equals("Branch") || listType.equals("ATM")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.locator_branch_row, parent, false);
            holder = new LocatorHolder(view);
        }else if(listType.equals("Review")){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_manage_payee_view, parent, false);
            holder = new KeyValueHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.managepayee_row, parent, false);
            holder = new BeneficiaryHolder(view);
        }
        return holder;
    }

    /**
     * Dispatches on the holder's runtime class, so the class chosen in onCreateViewHolder decides
     * which source is read: BeneficiaryHolder reads payees and all others read jsonItems. The
     * index comes from getAdapterPosition rather than the position argument.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if (holder instanceof BeneficiaryHolder) {
                BeneficiaryHolder beneficiaryHolder = (BeneficiaryHolder) holder;
                beneficiaryHolder.bind(payees.get(holder.getAdapterPosition()));

            } else if (holder instanceof BillerHolder) {
                BillerHolder billerHolder = (BillerHolder) holder;
                billerHolder.bind((JSONObject) jsonItems.get(holder.getAdapterPosition()));
            } else if (holder instanceof BillHolder) {
                BillHolder billHolder = (BillHolder) holder;
                billHolder.bind((JSONObject) jsonItems.get(holder.getAdapterPosition()));
            } else if(holder instanceof ContactHolder){
                ContactHolder contactHolder = (ContactHolder) holder;
                contactHolder.bind((JSONObject) jsonItems.get(holder.getAdapterPosition()));
            }else if(holder instanceof LocatorHolder){
                ((LocatorHolder) holder).bind(jsonItems.getJSONObject(holder.getAdapterPosition()));
            }else if(holder instanceof KeyValueHolder){
                ((KeyValueHolder) holder).bind(jsonItems.getJSONObject(holder.getAdapterPosition()));
            }else if(holder instanceof PayeeHolder){
                ((PayeeHolder) holder).bind((JSONObject) jsonItems.get(holder.getAdapterPosition()));
            }
        } catch (JSONException e) {
            // A missing or non-object element only prints the trace; the row keeps whatever its
            // views held after inflation.
            e.printStackTrace();
        }

    }

    /**
     * After a filter runs, payees or jsonItems points at the filtered result, so the count shrinks
     * with the query.
     */
    @Override
    public int getItemCount() {

        if (payees != null) {
            return payees.size();
        } else {
            return jsonItems.length();
        }


    }

    /**
     * The filter is created once, over the source as it is at that first call; later calls return
     * the same instance, so each query filters that snapshot rather than the previously filtered
     * rows.
     */
    @Override
    public Filter getFilter() {
        if(listType.equals("Branch") || listType.equals("ATM")) {
            if (locatorFilter == null)
                locatorFilter = new LocatorFilter(GenericListAdapter.this, jsonItems);
            return locatorFilter;
        }else{
            if (payeeFilter == null)
                payeeFilter = new PayeeFilter(GenericListAdapter.this, payees);

            return payeeFilter;
        }

    }

    /**
     * Returning the position gives every row its own view type, and RecyclerView only reuses
     * holders of a matching type, so holders are not shared between positions and styling set in
     * one row's bind cannot carry over to another row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Bill row whose description line is derived from the DESC due date compared with the current
     * time.
     */
    private class BillHolder extends RecyclerView.ViewHolder {
        private TextView titleText, subTitleText, billNoText, descriptionText;

        public BillHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndex(getAdapterPosition());
                }
            });
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            subTitleText = (TextView) itemView.findViewById(R.id.txt_subtitle);
            billNoText = (TextView) itemView.findViewById(R.id.txt_idx);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_desc);
        }

        public void bind(JSONObject jobject) {
            try {
                Log.d("TAG", "bind list: " + jobject);
                titleText.setText(jobject.getString("TIT"));
                subTitleText.setText(jobject.getString("SUB_TIT"));
                billNoText.setText(jobject.getString("BILL_NO"));

                // DESC holds the due date as yyyyMMdd; it is parsed to midnight of that day in the
                // default time zone and redisplayed as dd/MM/yyyy. A value that fails to parse
                // throws ParseException, caught by the generic handler below after the title,
                // subtitle and bill number are already set.
                String dueDateText = jobject.getString("DESC");
                Date dueDate = new SimpleDateFormat("yyyyMMdd").parse(dueDateText);
                String formattedDate = new SimpleDateFormat("dd/MM/yyyy").format(dueDate);
                Log.d("TAG", "bind: Date Recieve" + dueDateText);
                Log.d("TAG", "bind: Date " + formattedDate);

                Date currentDate = Calendar.getInstance().getTime();
                long difference = dueDate.getTime() - currentDate.getTime();
                // The millisecond difference is divided by 86,400,000 and truncated toward zero,
                // so partial days are dropped: 2.9 days ahead gives 2, and a due date of today,
                // parsed to midnight and so about -0.4 days at 10:00, also gives 0.
                int days = (int) (difference / (1000 * 60 * 60 * 24));
                Log.d("TAG", "bind: Date Days " + days);
                // More than 2 whole days ahead shows the due date in grey, 0 to 2 shows the
                // immediate wording, and a negative count shows the past-due wording.
                if(days>2) {
                    descriptionText.setText("Due on " + formattedDate);
                    descriptionText.setTextColor(Color.parseColor("#b3b3b3"));
                }
                else if(days<=2 && days>=0){
                    descriptionText.setText("Due Immediately!");
                }
                else {
                    descriptionText.setText("Was Due on " + formattedDate);
                }
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (Exception e) {
                // Catches date parse failures and anything else thrown while binding; only the
                // message is logged.
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }


    }

    /**
     * Biller row showing TIT and SUB_TIT; clicks report the adapter position through the
     * IndexCallback.
     */
    public class BillerHolder extends RecyclerView.ViewHolder {
        private TextView titleText, subTitleText;

        public BillerHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndex(getAdapterPosition());

                }
            });
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            subTitleText = (TextView) itemView.findViewById(R.id.txt_subtitle);
        }

        public void bind(JSONObject jobject) {
            try {
                titleText.setText(jobject.getString("TIT"));
                subTitleText.setText(jobject.getString("SUB_TIT"));
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }


    }
    
    /**
     * Shows TIT as the contact name and SUB_TIT as its number.
     */
    private class ContactHolder extends RecyclerView.ViewHolder {
        private TextView nameText, numberText;

        public ContactHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndex(getAdapterPosition());
                }
            });
            nameText = (TextView) itemView.findViewById(R.id.txt_contact_name);
            numberText = (TextView) itemView.findViewById(R.id.txt_contact_no);
        }

        public void bind(JSONObject jobject) {
            try {
                nameText.setText(jobject.getString("TIT"));
                numberText.setText(jobject.getString("SUB_TIT"));
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }


    }

    /**
     * Review row pairing the K and V fields of each JSON object.
     */
    private class KeyValueHolder extends RecyclerView.ViewHolder {
        private TextView keyText, valueText;

        public KeyValueHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndex(getAdapterPosition());
                }
            });
            keyText = (TextView) itemView.findViewById(R.id.txt_k);
            valueText = (TextView) itemView.findViewById(R.id.txt_v);
        }

        public void bind(JSONObject jobject) {
            try {
                keyText.setText(jobject.getString("K"));
                valueText.setText(jobject.getString("V"));
            } catch (JSONException e) {

                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }


    }

    private class LocatorHolder extends RecyclerView.ViewHolder {
        private TextView nameText, addressText, locatorIcon;

        public LocatorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes jsonItems as it is at click time, which after filtering is the
                    // filtered array, so the position indexes the same array the row was bound
                    // from.
                    locatorClickListener.onJsonReceived(getAdapterPosition(), jsonItems);
                }
            });
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            addressText = (TextView) itemView.findViewById(R.id.txt_address);
            locatorIcon = (TextView) itemView.findViewById(R.id.ic_locator);
            // Excluding this holder from recycling keeps the hidden icon state set in bind with
            // this row's view instead of handing it to another item.
            setIsRecyclable(false);
        }

        public void bind(JSONObject jobject) {
            try {
                nameText.setText(jobject.getString("name"));
                addressText.setText(jobject.getString("address"));
                String lat = jobject.getString("lat"), lng = jobject.getString("lng");
                // The icon is hidden only when both coordinates are empty strings; a row with one
                // coordinate keeps it visible, and a missing key throws before this check.
                if(lat.isEmpty() && lng.isEmpty())
                    locatorIcon.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }


    }

    /**
     * Used for "Schedule Payments": it has the same layout as BeneficiaryHolder but is bound from
     * the JSON TIT and SUB_TIT fields.
     */
    public class PayeeHolder extends RecyclerView.ViewHolder {
        private TextView mainText, subText;

        public PayeeHolder(View itemView) {
            super(itemView);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onIndex(getAdapterPosition());
                }
            });
            mainText = (TextView) itemView.findViewById(R.id.txt_maintext);
            subText = (TextView) itemView.findViewById(R.id.txt_subtext);
        }

        public void bind(JSONObject jobject) {
            try {
                mainText.setText(jobject.getString("TIT"));
                subText.setText(jobject.getString("SUB_TIT"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }
        }
    }


    public class BeneficiaryHolder extends RecyclerView.ViewHolder {
        private TextView mainText, subText;

        public BeneficiaryHolder(View itemView) {
            super(itemView);
            // The "beneficiary" list hands the position and the current payees list to the
            // BnfListCallback; after filtering, that list is the filtered one, so the position
            // matches it. Any other list type reports only the index.
            if (listType.equals("beneficiary")) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        beneficiaryClickListener.onBnfLoaded(getAdapterPosition(), payees);
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clickListener.onIndex(getAdapterPosition());
                    }
                });
            }
            mainText = (TextView) itemView.findViewById(R.id.txt_maintext);
            subText = (TextView) itemView.findViewById(R.id.txt_subtext);
        }

        public void bind(BNF_LST bnf) {
            mainText.setText(bnf.getTIT());
            try {
                // VISIBLE is set explicitly in the else branch so the subtitle reappears whenever
                // the row has subtitle text.
                if(bnf.getSUB_TIT() == null || bnf.getSUB_TIT().equals("")){
                    subText.setVisibility(View.GONE);
                }else {
                    subText.setVisibility(View.VISIBLE);
                    subText.setText(bnf.getSUB_TIT());
                }
            } catch (Exception e) {
                Logger.logError(this.getClass().getSimpleName(), e.getMessage());
            }

        }
    }

    public class PayeeFilter extends Filter {
        private GenericListAdapter adapter;
        private final List<BNF_LST> originalPayees;
        private final List<BNF_LST> filteredPayees;

        private PayeeFilter(GenericListAdapter adapter, List<BNF_LST> originalList) {

            this.adapter = adapter;
            // Copies the list at creation, so filtering always starts from the full list even
            // after publishResults has replaced payees with a subset.
            this.originalPayees = new LinkedList<>(originalList);

            this.filteredPayees = new ArrayList<>();
        }

        /**
         * Runs off the main thread. An empty query returns every original payee; otherwise the
         * query is lowercased and trimmed and matched as a prefix of each trimmed, lowercased TIT,
         * so " El" becomes "el" and keeps "Electricity Board" but not "Home Electricity".
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            final List<BNF_LST> filteredPayees = new ArrayList<>();

            final FilterResults results = new FilterResults();
            if (charSequence.length() == 0) {
                filteredPayees.addAll(originalPayees);
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();

                for (final BNF_LST payee : originalPayees) {
                    if (payee.getTIT().trim().toLowerCase().startsWith(filterPattern)) {

                        filteredPayees.add(payee);
                    }
                }
            }
            results.values = filteredPayees;
            results.count = filteredPayees.size();

            return results;
        }

        /**
         * Runs on the main thread: payees becomes the result list, which getItemCount, binding and
         * BeneficiaryHolder clicks then use, and filteredList receives the same rows.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            adapter.filteredList.clear();
            payees = (List<BNF_LST>) filterResults.values;
            adapter.filteredList.addAll((ArrayList) filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }

    public class LocatorFilter extends Filter {
        private GenericListAdapter adapter;
        private JSONArray items;
        private JSONArray filtered;

        private LocatorFilter(GenericListAdapter adapter, JSONArray originalList) {

            this.adapter = adapter;
            // Keeps a reference to the array passed in; publishResults assigns a new array to
            // jsonItems rather than changing this one, so this source remains the full list.
            this.items = originalList;
            this.filtered = new JSONArray();
        }

        /**
         * An empty query copies every object. Otherwise a row is kept when its trimmed, lowercased
         * name starts with the query or its address contains it anywhere, so "park" keeps "Park
         * Street Branch" by name and "12 Park Road" by address.
         */
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            // A fresh array is made on each call so one query's matches are never appended to the
            // previous query's.
            filtered = new JSONArray(new ArrayList());
            final FilterResults results = new FilterResults();
            if (charSequence.length() == 0) {
                for(int i = 0; i< items.length(); i++){
                    try {
                        filtered.put(items.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                final String filterPattern = charSequence.toString().toLowerCase().trim();
                for(int i = 0; i< items.length(); i++){
                    try {
                        // The non-short-circuit | evaluates both lookups, so an element lacking
                        // either "name" or "address" throws JSONException and is left out.
                        if( (items.getJSONObject(i).getString("name").trim().toLowerCase().startsWith(filterPattern)) | (items.getJSONObject(i).getString("address").trim().toLowerCase().contains(filterPattern)) ){
                            filtered.put(items.getJSONObject(i));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            results.values = filtered;
            results.count = filtered.length();

            return results;
        }

        /**
         * Points jsonItems at the filtered array and refreshes, so counts, binds and locator
         * clicks all use the filtered rows.
         */
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            adapter.filteredJson = new JSONArray(new ArrayList());
            jsonItems = (JSONArray) filterResults.values;
            adapter.filteredJson.put(filterResults.values);
            adapter.notifyDataSetChanged();
        }
    }


}
