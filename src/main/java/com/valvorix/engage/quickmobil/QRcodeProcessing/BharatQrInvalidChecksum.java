/*
 * Checked exception whose whole message is supplied by the code throwing it.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

public class BharatQrInvalidChecksum extends Exception {
    public BharatQrInvalidChecksum(String str) {
        super(str);
    }
}
