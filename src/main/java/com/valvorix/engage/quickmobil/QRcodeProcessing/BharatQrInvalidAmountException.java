/*
 * Checked exception with the fixed message "Invalid Amount" and no arguments.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

public class BharatQrInvalidAmountException extends Exception {
    public BharatQrInvalidAmountException() {
        super("Invalid Amount");
    }
}
