// Stand-in for Google Play services Vision's Barcode (play-services-vision, not served in a form
// that fits): one decoded code. c holds its text (the display value, under the shrunk name the
// scan screen reads).
package com.google.android.gms.vision.barcode;

public class Barcode {
    public static final int QR_CODE = 256;

    public String c;

    Barcode(String c) {
        this.c = c;
    }
}
