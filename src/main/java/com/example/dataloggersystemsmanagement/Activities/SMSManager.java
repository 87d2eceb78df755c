/*
 * Builds the update-request strings sent to a device and applies the sensor readings it sends back
 * as JSON. handleReceivedMessage is the entry point: it repairs missing outer braces, parses the
 * text and looks for sensors 1 to 14 under long or short keys. It hands each complete temperature
 * and humidity pair to updateSystemSensor, which writes it to the in-memory system from
 * SystemManager and to the database through DatabaseHelper. After the loop it asks the database to
 * clean duplicate sensor rows for that system. Errors are logged and swallowed, so callers get no
 * signal of failure.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.example.dataloggersystemsmanagement.database.DatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public class SMSManager {
    private static final String TAG = "SMSManager";
    private static final String COMMAND_PREFIX = "CMD:";
    private static final String UPDATE_COMMAND = "UPDATE";

    /**
     * فرمت کردن فرمان آپدیت برای ارسال به دستگاه
     * @param systemId شماره سامانه
     * @return فرمان فرمت شده
     */
    public static String formatUpdateCommand(int systemId) {
        // For example, 7 gives "CMD:UPDATE:7". Locale.US keeps the digits ASCII whatever locale
        // G.setLocal sets.
        return String.format(Locale.US, "%s%s:%d", COMMAND_PREFIX, UPDATE_COMMAND, systemId);
    }

    /**
     * ایجاد پیام SMS برای درخواست آپدیت
     * @param systemId شماره سامانه
     * @return پیام فرمت شده
     */
    public static String createUpdateMessage(String systemId) {
        // Unlike formatUpdateCommand this has no "CMD:" prefix and takes the id as text, so "12"
        // gives "UPDATE:12".
        return "UPDATE:" + systemId;
    }

    /**
     * پردازش پیام‌های دریافتی از دستگاه
     * @param message پیام دریافتی به فرمت JSON
     * @param systemId شماره سامانه
     * @param context کانتکست
     */
    public static void handleReceivedMessage(String message, String systemId, Context context) {
        try {
            Log.d(TAG, "Handling received message for system: " + systemId);
            Log.d(TAG, "Message content: " + message);

            // تمیز کردن پیام از فاصله و کاراکترهای اضافی
            String jsonMessage = message.trim();

            // بررسی شروع و پایان JSON
            if (!jsonMessage.startsWith("{")) {
                Log.w(TAG, "Message doesn't start with '{', wrapping it");
                // A bare body such as "s1":{"t":20,"h":50} is wrapped here, which also gives it
                // its closing brace, so the next check does not fire for it.
                jsonMessage = "{" + jsonMessage + "}";
            }

            // تلاش برای رفع مشکلات احتمالی در فرمت JSON
            if (!jsonMessage.endsWith("}")) {
                Log.w(TAG, "Message doesn't end with '}', fixing it");
                if (!jsonMessage.startsWith("{")) {
                    jsonMessage = "{" + jsonMessage;
                }
                // Only one closing brace is appended, so {"s1":{"t":20,"h":50} is repaired but
                // text missing more than one brace still fails to parse.
                jsonMessage = jsonMessage + "}";
            }

            // If the text is still not valid JSON this throws JSONException and no sensor is
            // updated.
            JSONObject messageJson = new JSONObject(jsonMessage);
            Log.d(TAG, "JSON parsed successfully");

            int sensorsUpdated = 0;

            // پردازش سنسورهای 1 تا 14
            for (int i = 1; i <= 14; i++) {
                // When both the long and the short key exist, the long key wins and the short one
                // is ignored.
                String sensorKey = "sensor" + i;
                String shortSensorKey = "s" + i;
                JSONObject sensorData = null;

                // بررسی کلید با فرمت کامل (sensor1, sensor2, ...)
                if (messageJson.has(sensorKey)) {
                    // getJSONObject throws if the value is not an object; that ends the whole loop
                    // through the outer catch, so sensors already written stay written and
                    // higher-numbered ones are skipped.
                    sensorData = messageJson.getJSONObject(sensorKey);
                    Log.d(TAG, "Found sensor with key: " + sensorKey);
                }
                // بررسی کلید با فرمت کوتاه (s1, s2, ...)
                else if (messageJson.has(shortSensorKey)) {
                    sensorData = messageJson.getJSONObject(shortSensorKey);
                    Log.d(TAG, "Found sensor with key: " + shortSensorKey);
                }

                if (sensorData != null) {
                    double temperature, humidity;

                    // بررسی کلیدهای مختلف برای دما
                    if (sensorData.has("temp")) {
                        // getDouble also accepts numeric strings, so "t":"21.5" is read as 21.5.
                        temperature = sensorData.getDouble("temp");
                    } else if (sensorData.has("t")) {
                        temperature = sensorData.getDouble("t");
                    } else {
                        Log.w(TAG, "No temperature field found for sensor " + i);
                        // A sensor missing either value is skipped entirely and not counted in
                        // sensorsUpdated.
                        continue;
                    }

                    // بررسی کلیدهای مختلف برای رطوبت
                    if (sensorData.has("humi")) {
                        humidity = sensorData.getDouble("humi");
                    } else if (sensorData.has("h")) {
                        humidity = sensorData.getDouble("h");
                    } else {
                        Log.w(TAG, "No humidity field found for sensor " + i);
                        continue;
                    }

                    Log.d(TAG, String.format("Sensor %d: temp=%.1f, humidity=%.1f", i, temperature, humidity));
                    updateSystemSensor(systemId, i, temperature, humidity, context);
                    sensorsUpdated++;
                }
            }

            Log.d(TAG, "Successfully updated " + sensorsUpdated + " sensors for system " + systemId);

            try {
                DatabaseHelper cleanupHelper = new DatabaseHelper(context);
                // Runs even when no sensor was updated; a non-numeric systemId makes parseInt
                // throw, which is only logged here.
                cleanupHelper.cleanupDuplicateSensors(Integer.parseInt(systemId));
                Log.d(TAG, "Duplicate sensor rows cleaned for system " + systemId);
            } catch (Exception cleanupEx) {
                Log.e(TAG, "Failed to cleanup duplicate sensors for system " + systemId + ": " + cleanupEx.getMessage());
            }

        } catch (JSONException e) {
            Log.e(TAG, "Error parsing JSON: " + e.getMessage());
            Log.e(TAG, "Message was: " + message);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error handling message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Any exception, including parseInt on a non-numeric id, is caught inside, so a failing sensor
     * does not stop handleReceivedMessage from trying the next one.
     */
    private static void updateSystemSensor(String systemId, int sensorNumber, double temperature, double humidity, Context context) {
        try {
            Log.d(TAG, String.format("Updating sensor %d for system %s: temp=%.1f, humidity=%.1f",
                    sensorNumber, systemId, temperature, humidity));

            com.example.dataloggersystemsmanagement.methode.System system =
                    SystemManager.getInstance().getSystemById(systemId);

            // The database write below happens whether or not the system is known in memory.
            if (system != null) {
                system.updateSensor(sensorNumber, temperature, humidity);
                Log.d(TAG, "SystemManager updated: System " + systemId + ", Sensor " + sensorNumber);
            } else {
                Log.w(TAG, "System not found in SystemManager: " + systemId);
            }

            DatabaseHelper dbHelper = new DatabaseHelper(context);

            boolean dbUpdateSuccess = dbHelper.updateSensorData(
                Integer.parseInt(systemId),
                sensorNumber,
                temperature,
                humidity,
                context
            );

            if (dbUpdateSuccess) {
                Log.d(TAG, "Database updated successfully for sensor " + sensorNumber +
                        " - Temp: " + temperature + ", Humidity: " + humidity);
            } else {
                Log.e(TAG, "Failed to update sensor data in database for sensor " + sensorNumber);
            }

        } catch (Exception e) {
            Log.e(TAG, "Error updating sensor data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Looks up a custom name in the per-system preference file "SensorPrefs_<id>" under
     * "sensor_<n>" and keeps it only if the number it contains matches; for sensor 3, "Sensor 3
     * (oven)" is returned, while "Oven" yields -1 and falls back to "sensor3". Any exception also
     * falls back to the default name.
     */
    private static String resolveSensorName(Context context, String systemId, int sensorNumber) {
        try {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext.getSharedPreferences("SensorPrefs_" + systemId, Context.MODE_PRIVATE);
            String customName = prefs.getString("sensor_" + sensorNumber, null);
            
            // Validate the custom name if it exists
            if (customName != null && !customName.trim().isEmpty()) {
                // Check if the custom name is valid for the sensor number
                int extractedNumber = extractSensorNumber(customName);
                if (extractedNumber == sensorNumber) {
                    return customName;
                } else {
                    Log.w(TAG, "Invalid sensor name in SharedPreferences for sensor " + sensorNumber + 
                          ": '" + customName + "' (extracted number: " + extractedNumber + 
                          "). Using default name 'sensor" + sensorNumber + "'");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to resolve custom name for sensor " + sensorNumber + " in system " + systemId + ": " + e.getMessage());
        }
        // Fallback to default name
        return "sensor" + sensorNumber;
    }
    
    /**
     * Helper method to extract sensor number from a name string
     */
    private static int extractSensorNumber(String sensorName) {
        if (sensorName == null) return -1;
        
        try {
            String normalized = sensorName.toLowerCase().trim();
            if (normalized.startsWith("sensor")) {
                // Six characters skip the "sensor" prefix, and every non-digit is then dropped, so
                // "sensor 1a2" gives 12; a digit run too long for an int throws and ends at -1.
                String numberPart = normalized.substring(6).trim();
                numberPart = numberPart.replaceAll("[^0-9]", "");
                if (!numberPart.isEmpty()) {
                    return Integer.parseInt(numberPart);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error extracting sensor number from name: " + sensorName);
        }
        
        return -1; // Invalid format
    }
}
