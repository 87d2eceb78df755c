/*
 * Sends one text message through the default SmsManager and shows a short Toast once the send call
 * returns; any exception from sending is caught and shown in a long Toast instead of reaching the
 * caller.
 */
package com.example.dataloggersystemsmanagement.methode;

import android.telephony.SmsManager;
import android.widget.Toast;

import com.example.dataloggersystemsmanagement.Activities.G;

public class SmsSend {
    public static void sendSms(String sendTo, String message) {
        try {
            SmsManager smsManager = SmsManager.getDefault();
            smsManager.sendTextMessage(sendTo, null, message, null, null);
            Toast.makeText(G.context, "در حال بروز رسانی...", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Toast.makeText(G.context, ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
}
