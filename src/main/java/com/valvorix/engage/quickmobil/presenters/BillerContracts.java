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
         * fieldCount is the number of field values sent as FLD_1 to FLD_n. The field values for the
         * chosen biller are passed through the varargs.
         */
        void submitBillPayment(String mode,
                               int fieldCount,
                               String billerId,
                               String nickName,
                               String autoPay,
                               String acIdx,
                               String amount,
                               String sourceRef,
                               String... fieldValues);

    }

    public interface AddBillerView {

        void onBillersLoaded();

        /**
         * The accounts arrive as the raw JSONArray, unparsed.
         */
        void onAccountsReceived(JSONArray jsonArray);

        void onKvsReceived(KV[] kvs);
    }

}
