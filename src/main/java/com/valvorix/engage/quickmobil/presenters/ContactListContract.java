/*
 * Pairs a no-argument contact load call with a callback that delivers contacts as a JSON array.
 */
package com.valvorix.engage.quickmobil.presenters;

import org.json.JSONArray;

public class ContactListContract {
    public interface ContactListActions { void loadContacts(); }
    public interface ContactListListener { void onContacts(JSONArray contacts); }
}
