package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.MinistatementList;

public class MiniStatementContract {

    public interface MiniStatementView {
        void showMiniStatement(MinistatementList ministatementList);

        void showMiniStatementItems(MinistatementList ministatementList);
    }

    public interface MiniStatementPresenter {
        void loadMiniStatement(String selectedAcNum);

        void loadFilteredMiniStatement(String selectedAcNum, String fromDate, String toDate, String txStatus, String mCd);
    }
}
