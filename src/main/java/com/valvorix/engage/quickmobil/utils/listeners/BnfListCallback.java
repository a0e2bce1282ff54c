/*
 * Callback delivering a loaded BNF_LST list together with an int index.
 */
package com.valvorix.engage.quickmobil.utils.listeners;

import com.valvorix.engage.quickmobil.models.BNF_LST;

import java.util.List;

public interface BnfListCallback {
    void onBnfLoaded(int index , List<BNF_LST> bnflist);
}
