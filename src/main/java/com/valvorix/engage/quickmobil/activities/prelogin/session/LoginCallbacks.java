/*
 * Declares two interfaces for a registration step: RegistrationActions lists the requests a
 * presenter sends (proceed, fetch accounts, fetch debit cards), and RegistrationView receives the
 * results as number arrays alongside the raw JSON arrays.
 */
package com.valvorix.engage.quickmobil.activities.prelogin.session;

import org.json.JSONArray;

public class LoginCallbacks {

    public interface RegistrationActions {

        void proceed(String type, String custId, String pin, String pan, String dob, String deviceIndex, String seed);

        void fetchAccounts(String index, String custId);

        void fetchDebitCards(String index, String custId);

    }

    public interface RegistrationView {

        void onRegistrationAccepted();

        void onAccountsLoaded(String[] accountNumbers, JSONArray accounts);

        void onDebitCardsLoaded(String[] cardNumbers, JSONArray cards);
    }
}
