package com.valvorix.engage.quickmobil.utils;

import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the OTP out of a retrieved SMS, and checks the KYC values a customer may edit.
 */
public class OtpParser {

    // Six digits standing on their own, so longer numbers (amounts, account numbers) are skipped.
    private static final Pattern OTP_PATTERN = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
    // Five letters, four digits, one letter.
    private static final Pattern PAN_PATTERN = Pattern.compile("[A-Z]{5}[0-9]{4}[A-Z]");
    // Twelve digits; an Aadhaar number never starts with 0 or 1.
    private static final Pattern AADHAAR_PATTERN = Pattern.compile("[2-9][0-9]{11}");

    /**
     * @return the first six-digit OTP in the message, or null when the message is null or has none.
     */
    public static String extractOtp(String smsBody) {
        if (smsBody == null) {
            return null;
        }
        Matcher matcher = OTP_PATTERN.matcher(smsBody);
        return matcher.find() ? matcher.group() : null;
    }

    public static boolean isValidPan(String pan) {
        return pan != null && PAN_PATTERN.matcher(pan.trim()).matches();
    }

    public static boolean isValidAadhaar(String aadhaar) {
        return aadhaar != null && AADHAAR_PATTERN.matcher(aadhaar.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
