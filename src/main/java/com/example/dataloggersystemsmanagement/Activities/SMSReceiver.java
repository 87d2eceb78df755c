/*
 * Handles incoming SMS broadcasts. onReceive joins the PDUs of one delivery into a single text and
 * passes it, with the sender's address, to processSMS. processSMS turns parentheses and single
 * quotes into JSON braces and double quotes, rejects text that doesn't parse as a JSON object, and
 * looks up the sender's phone in DatabaseHelper to find a system ID. It then hands the cleaned
 * string to SMSManager and schedules a SENSOR_DATA_UPDATED broadcast so open screens can refresh.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.util.Log;

import com.example.dataloggersystemsmanagement.database.DatabaseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SMSReceiver extends BroadcastReceiver {
    
    private static final String TAG = "SMSReceiver";
    private static final Map<String, StringBuilder> messageParts = new HashMap<>();

    
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Other actions delivered to this receiver are ignored; the action string must match
            // exactly.
            if (intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                Log.d(TAG, "SMS received");
                
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Log.d(TAG, "Bundle is not null");
                    // The platform stores one raw PDU byte array per SMS segment under the "pdus"
                    // extra, so a long message split into segments arrives as several PDUs in one
                    // intent.
                    Object[] pdus = (Object[]) bundle.get("pdus");
                    if (pdus != null) {
                        Log.d(TAG, "Number of PDUs: " + pdus.length);
                        
                        // Collect all parts of the message
                        StringBuilder completeMessage = new StringBuilder();
                        String sender = null;
                        
                        // Segments are appended in array order, and the sender is read from the
                        // first PDU only. With an empty array the sender stays null and the text
                        // is empty, which processSMS rejects because it doesn't start with a
                        // brace.
                        for (Object pdu : pdus) {
                            SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                            if (sender == null) {
                                sender = sms.getOriginatingAddress();
                                Log.d(TAG, "Sender: " + sender);
                            }
                            
                            String messageBody = sms.getMessageBody();
                            completeMessage.append(messageBody);
                        }
                        
                        String fullMessage = completeMessage.toString();
                        Log.d(TAG, "Complete message: " + fullMessage);
                        
                        processSMS(context, sender, fullMessage);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as a PDU that isn't a byte array, is logged, and the broadcast
            // ends without rethrowing.
            Log.e(TAG, "Error processing SMS: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    private void processSMS(Context context, String sender, String body) {
        try {
            // The cleaning below turns a compact form such as ('t':'25') into {"t":"25"}. The
            // character filter then drops everything outside printable ASCII, including line
            // breaks and any non-Latin text.
            Log.d(TAG, "Processing complete SMS: " + body);
            
            // Clean and format the JSON
            String cleanedMessage = body
                .replace(")", "}")
                .replace("(", "{")
                .replace("'", "\"")
                .replaceAll("[^\\x20-\\x7E]", "") // Remove non-printable characters
                .trim();
            
            Log.d(TAG, "Cleaned message: " + cleanedMessage);
            
            // Validate JSON structure
            if (!cleanedMessage.startsWith("{") || !cleanedMessage.endsWith("}")) {
                // Only a leading { and a trailing } are checked here; the full parse follows.
                Log.e(TAG, "Invalid JSON structure - message must start with { and end with }");
                return;
            }
            
            // Try to validate JSON
            try {
                // The text is parsed only to validate it; the JSONObject is discarded and the
                // string itself is passed on.
                new JSONObject(cleanedMessage);
            } catch (JSONException e) {
                Log.e(TAG, "Error parsing JSON: " + e.getMessage());
                Log.e(TAG, "JSON content: " + cleanedMessage);
                return;
            }
            
            // Get system ID from database
            DatabaseHelper dbHelper = new DatabaseHelper(context);
            // The raw originating address is looked up as-is, and -1 means no stored system has
            // that number.
            int systemId = dbHelper.getSystemIdByPhone(sender);
            
            if (systemId == -1) {
                Log.e(TAG, "No system found for phone number: " + sender);
                return;
            }
            
            // SMSManager receives the system ID as a decimal string, while the later broadcast
            // carries it as an int.
            Log.d(TAG, "Found system ID: " + systemId);
            
            // Pass the cleaned message string directly
            SMSManager.handleReceivedMessage(cleanedMessage, String.valueOf(systemId), context);
            
            Log.d(TAG, "Sensor data processed successfully for system ID: " + systemId);
            
            // Notify UI about the update using a broadcast
            // The broadcast fires one second later on the main thread, after onReceive has
            // returned. SYSTEM_ID is put as an int, so listeners must read it with getIntExtra.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent updateIntent = new Intent("SENSOR_DATA_UPDATED");
                updateIntent.putExtra("SYSTEM_ID", systemId);
                updateIntent.putExtra("SENDER", sender);
                context.sendBroadcast(updateIntent);
                Log.d(TAG, "Sent broadcast to update UI for system ID: " + systemId);
            }, 1000); // 1-second delay
            
        } catch (Exception e) {
            Log.e(TAG, "Error processing SMS: " + e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Returns a label with the display and carrier names of the active subscription whose ID
     * equals subscriptionId. It returns "Unknown SIM" when the manager or the subscription list is
     * null or no subscription matches.
     */
    private String getSimInfo(Context context, int subscriptionId) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager != null) {
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null) {
                for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                    if (subscriptionInfo.getSubscriptionId() == subscriptionId) {
                        return "SIM " + subscriptionInfo.getDisplayName() + " (Carrier: " + subscriptionInfo.getCarrierName() + ")";
                    }
                }
            }
        }
        return "Unknown SIM";
    }
}
