/*
 * Declares two listeners: one receives a title and a KV array, the other a no-argument request.
 */
package com.valvorix.engage.quickmobil.presenters;

import com.valvorix.engage.quickmobil.models.KV;

public class KvCallbacks {
    public interface KvResultListener {
        void onKvResult(String kvTitle, KV[] kvArray);
    }

    public interface DoneListener {
        void requestForm15GhOtp();
    }
}
