/*
 * Checked exception whose whole message is supplied by the code throwing it.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

public class BharatQrInvalidTagException extends Exception {
    public BharatQrInvalidTagException(String str) {
        super(str);
    }
}
