/*
 * One presenter call loads the payee list; one view callback receives it as an array.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.BNF_LST;

public class PayeeListContract {
    public interface Presenter {
        void loadPayeeList();
    }

    public interface View2 {
        void showPayeeList(BNF_LST[] payeeList);
    }
}
