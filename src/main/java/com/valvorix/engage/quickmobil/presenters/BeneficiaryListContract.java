/*
 * Pairs a payee-list fetch keyed by an M_CD code with a listener that receives the parsed payee
 * array and the server message.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.BNF_LST;

public class BeneficiaryListContract {

    public interface PayeeListListener {
        void onPayeeListResult(BNF_LST []  payeeList, String message);
    }

    public interface PayeeListRequest {
        void fetchPayeeList(String mCd);
    }
}
