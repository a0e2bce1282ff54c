/*
 * Receives the SMS Retriever broadcast and, on success, extracts the OTP from the message body
 * with OtpParser, then republishes it inside the app as a local broadcast. Consumers must register
 * with LocalBroadcastManager for the action "otp" and read the extra "otp".
 */
package com.valvorix.engage.quickmobil.utils.smsreading;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.valvorix.engage.quickmobil.utils.OtpParser;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    public SMSBroadcastReceiver() {
        Log.d("TAG", "SMSBroadcastReceiver: ");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            Log.d("TAG", "onReceive status: " + status);
            // Only SUCCESS and TIMEOUT are handled; any other status code falls through the switch
            // with no effect.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    Log.d("TAG", "onReceive SUCCESS: ");
                    String messageBody = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Log.d("TAG", "onReceive messageBody received");
                    // Extract the OTP using the OtpParser
                    String otp = OtpParser.extractOtp(messageBody);
                    Log.d("TAG", "Extracted OTP from messageBody");

                    // Pass the OTP on through a local broadcast
                    Intent otpIntent = new Intent("otp");
                    // The action and the extra key are both "otp"; receivers listening for the
                    // code depend on these exact strings.
                    otpIntent.putExtra("otp", otp);
                    // LocalBroadcastManager delivers only to receivers registered in this app's
                    // process.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
                    Log.d("TAG", "Extracted OTP.....: ");
                    break;
                // A timeout is only logged and nothing is broadcast, so listeners get neither an
                // OTP nor a failure signal.
                case CommonStatusCodes.TIMEOUT:
                    // Handle timeout
                    Log.d("TAG", "onReceive TIMEOUT: ");
                    break;
            }
        }
    }
}
