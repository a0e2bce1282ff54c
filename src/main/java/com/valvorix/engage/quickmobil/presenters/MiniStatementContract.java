/*
 * Groups the mini statement interfaces. The presenter loads a statement for an account index, or a
 * filtered one by date range, transaction type and sort order. The view receives a
 * MinistatementList through either of two methods.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.MinistatementList;

public class MiniStatementContract {

    public interface MiniStatementView {
        void showMiniStatement(MinistatementList ministatementList);

        void showMiniStatementItems(MinistatementList ministatementList);
    }

    public interface MiniStatementPresenter {
        void loadMiniStatement(String acIndex);

        void loadFilteredMiniStatement(String accountIndex, String fromDate, String toDate, String tranType, String sortOrder);
    }
}
