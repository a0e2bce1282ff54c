package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;
import com.valvorix.engage.quickmobil.roomdatabase.entity.BillerData;

import java.util.List;

import org.json.JSONArray;

/**
 * Contract between the biller screens and their presenter.
 */
public class BillerContracts {
    public interface AddBillerActions {

        void loadBillers();

        void loadAccounts();

        List<String> getBillersForType(String billerType);

        List<String> getBillersForTypeAndCode(String billerType, String billerCode);

        List<String> getBillerCategories(String billerType);

        BillerData getBillerData(String billerName);

        /**
         * The amount is a whole int. Any extra values for the chosen biller are passed through the
         * varargs.
         */
        void submitBillPayment(String acIdx,
                               int amount,
                               String billerType,
                               String billerName,
                               String consumerNo,
                               String balance,
                               String dueDate,
                               String billDate,
                               String... others);

    }

    public interface AddBillerView {

        void hideLoader();

        /**
         * The billers arrive as the raw JSONArray, unparsed.
         */
        void onBillersReceived(JSONArray jsonArray);

        void onKvsReceived(KV[] kvs);
    }

}
