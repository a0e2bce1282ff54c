/*
 * Checked exception with the fixed message "Invalid QR code data" and no arguments.
 */
package com.valvorix.engage.quickmobil.QRcodeProcessing;

public class BharatQrInvalidDataException extends Exception {
    public BharatQrInvalidDataException() {
        super("Invalid QR code data");
    }
}
