package com.valvorix.engage.quickmobil.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;

/**
 * @description To allow only decimal digits and limit digits after decimal point in the edit text field
 */
public class DecimalDigitsKeyListener extends DigitsKeyListener {

    private int decimalPlaces = 0;

    public DecimalDigitsKeyListener(int decimalPlaces) {
        // No minus sign, but a decimal point is allowed.
        super(false, true);
        setDecimalPlaces(decimalPlaces);
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // The parent drops characters that are not digits or a point. When it changes the text,
        // the checks below run on that replacement instead of the raw input.
        CharSequence out = super.filter(source, start, end, dest, dstart, dend);
        if (out != null) {
            source = out;
            start = 0;
            end = out.length();
        }

        int len = end - start;
        // Nothing is inserted (a deletion), so it always passes.
        if (len == 0) {
            return source;
        }

        int dlen = dest.length();

        // Find the position of the decimal . in the old string, if any.
        int dotPos = -1;
        // Only a point before the cursor counts, because then the new text lands in the fraction.
        for (int i = 0; i < dstart; i++) {
            char c = dest.charAt(i);
            if (c == '.') {
                dotPos = i;
                break;
            }
        }

        if (dotPos >= 0) { // reject the input if the fraction would get too long
            dotPos++;
            // With 2 places and dest "12.3", typing "4" at the end gives 4 - 3 + 1 = 2, which is
            // accepted. Typing "45" gives 3, which is rejected.
            return (dlen - dotPos + len > decimalPlaces) ? ""
                    : new SpannableStringBuilder(source, start, end);
        }

        // A decimal point in the new input: check the length of the fraction it brings along
        for (int i = start; i < end; i++) {
            if (source.charAt(i) == '.') {
                i++;
                // Everything after the cursor joins the new fraction. With 2 places, "123" plus
                // ".45" gives 0 + 2 = 2, which is accepted.
                return ((dlen - dend) + (end - i) > decimalPlaces) ? "" : new SpannableStringBuilder(source, start, end);
            }
        }
        return new SpannableStringBuilder(source, start, end);
    }
}
