/*
 * Builds outgoing command text and parses incoming reply text for a colon-separated SMS format.
 * formatUpdateCommand produces the request, and parseResponse turns a reply into an immutable
 * SensorResponse or null.
 */
package com.example.dataloggersystemsmanagement.methode;

import java.util.Locale;

public class SMSManager {
    private static final String UPDATE_COMMAND = "UPDATE";
    private static final String COMMAND_PREFIX = "CMD:";

    // فرمت‌دهی پیام به‌روزرسانی
    public static String formatUpdateCommand(int systemId) {
        // For systemId 12 this gives CMD:UPDATE:12; Locale.US keeps the digits ASCII whatever the
        // device locale.
        return String.format(Locale.US, "%s%s:%d", COMMAND_PREFIX, UPDATE_COMMAND, systemId);
    }

    public static class SensorResponse {
        private final int systemId;
        private final double temperature;
        private final int humidity;

        public SensorResponse(int systemId, double temperature, int humidity) {
            this.systemId = systemId;
            this.temperature = temperature;
            this.humidity = humidity;
        }

        public int getSystemId() { return systemId; }
        public double getTemperature() { return temperature; }
        public int getHumidity() { return humidity; }
    }

    // پارس کردن پاسخ
    public static SensorResponse parseResponse(String message) {
        try {
            // Example: RESP:3:21.5:40 gives system 3, temperature 21.5, humidity 40; parts after
            // the fourth are ignored, while a wrong first part, fewer than four parts, an
            // unparsable number or a null message all end in null.
            String[] parts = message.split(":");
            if (parts.length >= 4 && parts[0].equals("RESP")) {
                int systemId = Integer.parseInt(parts[1]);
                double temperature = Double.parseDouble(parts[2]);
                int humidity = Integer.parseInt(parts[3]);
                return new SensorResponse(systemId, temperature, humidity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
