/*
 * Presenter calls load payee details or delete an item; view callbacks show a titled KV list or
 * report a deletion.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class ManagePayeeContract {
    public interface Presenter {
        void loadPayeeDetails();
        void deletePayee(String pageName, String itemIdx, String actionType, String data);
    }

    public interface View2 {
        void showPayeeDetails(String title, KV[] kvList);
        void onPayeeDeleted();
    }
}
