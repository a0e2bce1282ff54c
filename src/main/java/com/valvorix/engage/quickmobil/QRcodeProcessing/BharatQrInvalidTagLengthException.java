/*
 * Checked exception whose whole message is supplied by the code throwing it.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

public class BharatQrInvalidTagLengthException extends Exception {
    public BharatQrInvalidTagLengthException(String str) {
        super(str);
    }
}
