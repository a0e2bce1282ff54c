/*
 * Pairs the dashboard summary request action with the callback that receives the parsed summary
 * model.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.AccSumDataForDashboard;

public class AccSummaryContract {
    public interface AccSummaryActions { void loadSummary(); }
    public interface AccSummaryListener { void onSummary(AccSumDataForDashboard summary); }
}
