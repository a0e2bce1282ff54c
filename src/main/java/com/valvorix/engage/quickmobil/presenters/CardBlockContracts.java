/*
 * Pairs the card block/unblock request, which takes four string fields, with the view callback
 * that receives a title and key-value results.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class CardBlockContracts {

    public interface CardBlockPresenter {
        void proceedCardBlock(String accountIndex, String blockUnblockFlag, String blockType, String blockReason);

    }

    public interface CardBlockView {
        void onCardBlockResult(String title, KV[] kvs);
    }
}
