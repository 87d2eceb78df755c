/*
 * Shows the sensors of one data-logger system as a one-column list, and sends that system "update"
 * or "mute" text messages. The system comes from the "system_id" intent extra. Sensor rows are
 * read through DatabaseHelper. refreshSensorData turns them into fixed slots 1 to 14, each keyed
 * by a number parsed from the sensor's name or found among custom names in a per-system
 * SharedPreferences file. The list reloads every 30 seconds on a main-thread timer that runs
 * between onResume and onPause, on the toolbar refresh item, and half a second after a
 * "SENSOR_DATA_UPDATED" broadcast for this system. Sending a message first checks the SMS and
 * phone-state permissions, then asks for confirmation, then offers a SIM choice when more than one
 * SIM is active.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.R;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;
import com.example.dataloggersystemsmanagement.methode.HelpFragment;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives name taps from SensorAdapter through onSensorNameClick; the adapter gets this activity
 * as its listener in onCreate.
 */
public class SensorManagement extends AppCompatActivity implements SensorAdapter.OnSensorClickListener {
    /**
     * Per-system preferences file. It holds custom sensor names under "sensor_<n>", with n from 1
     * to 14, and the id of the system last sent an update under "sms_sent".
     */
    private SharedPreferences preferences;
    private static final String PREFS_NAME = "SensorPrefs";
    private RecyclerView recyclerView;
    private SensorAdapter adapter;
    /**
     * The same list object is passed to the adapter, so both refresh paths change it in place
     * rather than replacing it. After refreshSensorData, index i holds sensor number i + 1, and
     * onSensorDataUpdated and onSensorNameClick both depend on that mapping.
     */
    private List<SensorData> sensorList;
    /**
     * The default of -1 means the extra was missing; onCreate finishes the activity in that case,
     * so every other method sees a real id.
     */
    private int systemId;
    /**
     * The request code tells onRequestPermissionsResult which action asked for permission: this
     * one retries updateSensorData, and MUTE_PERMISSION_REQUEST retries muteSensor.
     */
    private static final int SMS_PERMISSION_REQUEST = 1001;
    private static final int PHONE_STATE_PERMISSION_REQUEST = 1002;
    private static final int MUTE_PERMISSION_REQUEST = 1003;
    private ExtendedFloatingActionButton updateButton;
    private ExtendedFloatingActionButton helpButton;
    private ExtendedFloatingActionButton muteButton;
    private BroadcastReceiver sensorUpdateReceiver;
    /**
     * Guards the receiver calls: unregistering a receiver that was never registered throws, and
     * registering twice would deliver each broadcast twice.
     */
    private boolean isReceiverRegistered = false;
    private Handler autoRefreshHandler;
    private Runnable autoRefreshRunnable;
    /**
     * Delay in milliseconds between refreshes, and also before the first refresh after the timer
     * starts.
     */
    private static final long AUTO_REFRESH_INTERVAL = 30000; // 30 seconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_layout);

        // Falls back to -1 when the launching intent carries no "system_id" extra.
        systemId = getIntent().getIntExtra("system_id", -1);
        if (systemId == -1) {
            Toast.makeText(this, "System ID not found", Toast.LENGTH_SHORT).show();
            // Returning right after finish keeps the rest of setup from running with no valid
            // system.
            finish();
            return;
        }

        // Each system gets its own file, so custom names never leak between systems; for example,
        // system 7 uses "SensorPrefs_7".
        preferences = getSharedPreferences(PREFS_NAME + "_" + systemId, MODE_PRIVATE);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        recyclerView = findViewById(R.id.recyclerView);
        updateButton = findViewById(R.id.updateButton);
        helpButton = findViewById(R.id.helpButton);
        muteButton = findViewById(R.id.muteButton);

        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        sensorList = new ArrayList<>();
        
        // The adapter must exist before initializeSensorData, which ends by calling
        // adapter.notifyDataSetChanged.
        adapter = new SensorAdapter(sensorList, this);
        recyclerView.setAdapter(adapter);

        // Loads rows straight from the database in their stored order. The one-slot-per-number
        // layout only appears once refreshSensorData runs.
        initializeSensorData();

        updateButton.setOnClickListener(v -> updateSensorData());
        muteButton.setOnClickListener(v -> muteSensor());
        helpButton.setOnClickListener(v -> showHelpDialog());

        // Setup toolbar refresh
        setupToolbarRefresh();

        // Add broadcast receiver to listen for sensor updates
        setupSensorUpdateReceiver();

        // Setup auto-refresh
        setupAutoRefresh();
    }

    private void setupAutoRefresh() {
        // Uses the main looper so the refresh, which touches the adapter and views, runs on the UI
        // thread.
        autoRefreshHandler = new Handler(Looper.getMainLooper());
        autoRefreshRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable reposts itself after every refresh. Once started, the chain repeats
                // every 30 seconds until stopAutoRefresh removes it.
                refreshSensorData();
                // Schedule next refresh
                autoRefreshHandler.postDelayed(this, AUTO_REFRESH_INTERVAL);
            }
        };
    }

    private void startAutoRefresh() {
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            // The first refresh comes a full interval after starting, not at once.
            autoRefreshHandler.postDelayed(autoRefreshRunnable, AUTO_REFRESH_INTERVAL);
            Log.d("SensorManagement", "Auto-refresh started");
        }
    }

    private void stopAutoRefresh() {
        if (autoRefreshHandler != null && autoRefreshRunnable != null) {
            // Removes every pending post of this runnable, which ends the self-reposting chain.
            autoRefreshHandler.removeCallbacks(autoRefreshRunnable);
            Log.d("SensorManagement", "Auto-refresh stopped");
        }
    }

    private void setupToolbarRefresh() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Adds the refresh item to the toolbar; its click listener is set on the same toolbar
            // below.
            toolbar.inflateMenu(R.menu.sensor_refresh_menu);
            toolbar.setOnMenuItemClickListener(item -> {
                // Returning false for any other item lets the system go on handling it.
                if (item.getItemId() == R.id.action_refresh) {
                    refreshSensorData();
                    return true;
                }
                return false;
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The support action bar clears the toolbar's menu when it builds the options menu, so
        // the refresh item is added here as well; setupToolbarRefresh's listener handles it.
        getMenuInflater().inflate(R.menu.sensor_refresh_menu, menu);
        return true;
    }

    private void setupSensorUpdateReceiver() {
        sensorUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the "SENSOR_DATA_UPDATED" action is handled, since the filter set up in
                // onResume lets in nothing else.
                if (intent.getAction() != null && intent.getAction().equals("SENSOR_DATA_UPDATED")) {
                    int updatedSystemId = intent.getIntExtra("SYSTEM_ID", -1);
                    // Broadcasts for other systems are ignored. A broadcast with no "SYSTEM_ID"
                    // extra gives -1, which can't match, because onCreate never keeps -1 as
                    // systemId.
                    if (updatedSystemId == systemId) {
                        Log.d("SensorManagement", "Received sensor update for this system, refreshing data");
                        // Short delay before reloading
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            runOnUiThread(() -> {
                                refreshSensorData();
                                Log.d("SensorManagement", "Sensor data refreshed after SMS update");
                            });
                        }, 500);
                    }
                }
            }
        };
    }

    /**
     * Rebuilds the on-screen list from the database as exactly 14 entries, in sensor-number order.
     * Each row's number is taken from its name, or else from a saved custom name. Duplicate rows
     * for one number collapse into one entry. Any number with no row becomes an inactive
     * placeholder. Both the timer and the broadcast receiver call this method.
     */
    private void refreshSensorData() {
        try {
            Log.d("SensorManagement", "Refreshing sensor data from database");
            
            // Use number-based mapping instead of name-based to handle name changes
            Map<Integer, SensorData> sensorMap = new HashMap<>();
            
            // A new helper is created on every call; this method doesn't keep it.
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            Cursor cursor = dbHelper.getSensorsForSystem(systemId);
            
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("sensor_name"));
                    String temperature = cursor.getString(cursor.getColumnIndex("temperature"));
                    String humidity = cursor.getString(cursor.getColumnIndex("humidity"));
                    // Only the value 1 counts as active; 0 or any other number shows as inactive.
                    boolean isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    
                    // Extract sensor number from name (works for both default and custom names)
                    int sensorNumber = extractSensorNumber(name);
                    if (sensorNumber == -1) {
                        // If extraction failed, try to get from SharedPreferences
                        for (int i = 1; i <= 14; i++) {
                            String savedName = preferences.getString("sensor_" + i, null);
                            if (savedName != null && savedName.equals(name)) {
                                sensorNumber = i;
                                Log.d("SensorManagement", "Found sensor number " + i + " for name '" + name + "' from SharedPreferences");
                                break;
                            }
                        }
                    }
                    
                    // Skip if we couldn't determine the sensor number
                    if (sensorNumber == -1) {
                        // A row whose number can't be found is left out of the list, and its slot
                        // gets a placeholder instead.
                        Log.w("SensorManagement", "Skipping sensor with unrecognized name format: " + name + " (could not determine sensor number)");
                        continue;
                    }
                    
                    Log.d("SensorManagement", String.format("Refreshing sensor: %s (num=%d) - Active: %b, Temp: %s, Humidity: %s", 
                        name, sensorNumber, isActive, temperature, humidity));
                    
                    SensorData sensor = new SensorData(name, temperature, humidity, isActive, systemId, phoneNumber);
                    
                    // Add to map by number, preferring non-default names
                    SensorData existingSensor = sensorMap.get(sensorNumber);
                    if (existingSensor == null) {
                        sensorMap.put(sensorNumber, sensor);
                    } else {
                        // Check which one is more likely to be the custom name
                        boolean existingIsDefault = isDefaultSensorName(existingSensor.getName(), sensorNumber);
                        boolean newIsDefault = isDefaultSensorName(sensor.getName(), sensorNumber);
                        
                        if (existingIsDefault && !newIsDefault) {
                            // New one has custom name, replace existing
                            sensorMap.put(sensorNumber, sensor);
                        } else if (!existingIsDefault && newIsDefault) {
                            // Keep existing custom name
                            Log.d("SensorManagement", "Ignoring duplicate default entry for sensor " + sensorNumber);
                        } else {
                            // Both same type, use the later row
                            sensorMap.put(sensorNumber, sensor);
                        }
                    }
                } while (cursor.moveToNext());
                // The cursor is only closed here, once it has been read through to the end.
                cursor.close();
            }

            // Create final sensor list for adapter
            List<SensorData> updatedSensorList = new ArrayList<>();
            // Builds the slots in order from 1 to 14, so list index i is sensor i + 1. Parsed
            // numbers outside that range, such as "sensor15", are dropped here.
            for (int i = 1; i <= 14; i++) {
                if (sensorMap.containsKey(i)) {
                    updatedSensorList.add(sensorMap.get(i));
                } else {
                    // Create default sensor entry if not found in database
                    String sensorName = "sensor" + i;
                    // A slot with no row shows its saved custom name if one exists, or else
                    // "sensorN".
                    String savedName = preferences.getString("sensor_" + i, sensorName);
                    // Placeholders live only in memory. They show "0.0" for both readings, which
                    // makes needsRefresh report the data as stale.
                    SensorData defaultSensor = new SensorData(savedName, "0.0", "0.0", false, systemId, "");
                    updatedSensorList.add(defaultSensor);
                }
            }

            // Update the adapter with new data
            if (adapter != null) {
                // Clear and update sensor list
                sensorList.clear();
                sensorList.addAll(updatedSensorList);
                
                // Hand the new list to the adapter
                adapter.updateSensorData(updatedSensorList);
                
                // Force complete RecyclerView refresh
                adapter.notifyDataSetChanged();
                
                // Force UI refresh on main thread
                recyclerView.post(() -> {
                    recyclerView.invalidate();
                    recyclerView.requestLayout();
                });
                
                Log.d("SensorManagement", "Adapter updated with " + updatedSensorList.size() + " sensors");
            }

        } catch (Exception e) {
            Log.e("SensorManagement", "Error refreshing sensor data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns the number after a leading "sensor", ignoring case and outer spaces, or -1. The
     * method joins every digit after the prefix: "Sensor 12" gives 12, "sensor-4b" gives 4,
     * "sensor1 room2" gives 12, and "sensor" or "Temp1" gives -1. A number too large for an int,
     * such as "sensor99999999999", makes parseInt throw, which is caught here and returns -1.
     */
    private int extractSensorNumber(String sensorName) {
        if (sensorName != null) {
            try {
                // Trim and convert to lowercase for consistent matching
                String lowerName = sensorName.toLowerCase().trim();
                // Check if the name starts with "sensor" and follows with a number
                if (lowerName.startsWith("sensor")) {
                    String numberStr = lowerName.substring(6).trim();
                    // Remove any non-digit characters
                    numberStr = numberStr.replaceAll("[^0-9]", "");
                    if (!numberStr.isEmpty()) {
                        return Integer.parseInt(numberStr);
                    }
                }
            } catch (Exception e) {
                Log.e("SensorManagement", "Error extracting sensor number from: " + sensorName);
            }
        }
        return -1;
    }

    /**
     * True when the name equals "sensorN" for the given N, ignoring case and surrounding spaces,
     * so " SENSOR5 " matches 5 but "sensor 5" does not. A null name counts as default, so any row
     * with a name is preferred over it.
     */
    private boolean isDefaultSensorName(String sensorName, int sensorNumber) {
        if (sensorName == null) return true;
        // Normalize both strings for comparison
        String normalizedName = sensorName.trim().toLowerCase();
        String defaultName = ("sensor" + sensorNumber).toLowerCase();
        return normalizedName.equals(defaultName);
    }

    // Method to force a manual refresh
    public void manualRefresh() {
        // Same reload as the timer, but leaves the timer's schedule alone.
        refreshSensorData();
    }

    // Method to force a complete data reload
    public void forceRefresh() {
        // Stop auto-refresh temporarily
        stopAutoRefresh();
        
        // Refresh the data
        refreshSensorData();
        
        // Restart auto-refresh
        startAutoRefresh();
    }

    // Method to check if data needs refresh
    private boolean needsRefresh() {
        // Check if any sensor has default values
        for (SensorData sensor : sensorList) {
            // Compares exact strings, so only "0.0" in both fields counts; "0", "0.00", or one
            // nonzero reading does not. An empty list returns false.
            if (sensor.getTemperature().equals("0.0") && sensor.getHumidity().equals("0.0")) {
                return true;
            }
        }
        return false;
    }

    // Updates one sensor's values in memory and in the list
    public void onSensorDataUpdated(int sensorNumber, double temperature, double humidity) {
        // The sensor number is 1-based and is used as list index number - 1; numbers outside the
        // list are ignored. Values are stored as String.valueOf of the double, so 21.5 becomes
        // "21.5" and 20 becomes "20.0". Only the in-memory entry changes; the database does not.
        try {
            Log.d("SensorManagement", "Updating sensor " + sensorNumber + " with temp: " + temperature + ", humidity: " + humidity);
            
            if (sensorNumber >= 1 && sensorNumber <= sensorList.size()) {
                // Update in memory first
                SensorData sensor = sensorList.get(sensorNumber - 1);
                if (sensor != null) {
                    sensor.updateValues(String.valueOf(temperature), String.valueOf(humidity));
                    Log.d("SensorManagement", "Sensor " + sensorNumber + " updated in memory");
                    
                    // Update UI
                    if (adapter != null) {
                        // Redraws only the one row that changed, not the whole list.
                        adapter.notifyItemChanged(sensorNumber - 1);
                        Log.d("SensorManagement", "UI updated for sensor " + sensorNumber);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SensorManagement", "Error updating sensor data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Register broadcast receiver when activity becomes visible
        if (!isReceiverRegistered && sensorUpdateReceiver != null) {
            // The filter admits only the action that the receiver checks for.
            IntentFilter filter = new IntentFilter("SENSOR_DATA_UPDATED");
            try {
                // On API 26 and above, the overload with a flags argument is used with
                // RECEIVER_NOT_EXPORTED; on API 33 and above, this keeps broadcasts from other
                // apps out. Older versions use the overload without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(sensorUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    registerReceiver(sensorUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    registerReceiver(sensorUpdateReceiver, filter);
                }
                // Set only after registration succeeds, so after a failure onPause doesn't try to
                // unregister.
                isReceiverRegistered = true;
                Log.d("SensorManagement", "Broadcast receiver registered successfully");
            } catch (Exception e) {
                Log.e("SensorManagement", "Error registering receiver: " + e.getMessage());
                e.printStackTrace();
            }
        }
        
        // Check if data needs refresh and force it if necessary
        if (needsRefresh()) {
            // On the first resume, freshly created default sensors still read "0.0", so the list
            // is reloaded at once. Otherwise the timer just starts, and the first reload comes 30
            // seconds later. Either way, onPause stops the timer again.
            Log.d("SensorManagement", "Data appears stale, forcing refresh");
            forceRefresh();
        } else {
            // Start auto-refresh
            startAutoRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregister broadcast receiver when activity is not visible
        if (isReceiverRegistered && sensorUpdateReceiver != null) {
            // Paired with the registration in onResume, so broadcasts are only handled while the
            // activity is in the foreground.
            unregisterReceiver(sensorUpdateReceiver);
            isReceiverRegistered = false;
            Log.d("SensorManagement", "Broadcast receiver unregistered");
        }
        
        // Stop auto-refresh
        stopAutoRefresh();
    }

    /**
     * Fills the list with every sensor row of the system in database order, with no merging of
     * duplicate numbers. If the system has no rows yet, it creates 14 inactive sensors and inserts
     * them. Each inserted row gets the default name "sensorN", even when the list entry shows a
     * saved custom name.
     */
    private void initializeSensorData() {
        try {
            Log.d("SensorManagement", "Initializing sensor data for system ID: " + systemId);
            sensorList.clear();
            
            // Try to load the sensors from the database
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            Cursor cursor = dbHelper.getSensorsForSystem(systemId);
            
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("sensor_name"));
                    String temperature = cursor.getString(cursor.getColumnIndex("temperature"));
                    String humidity = cursor.getString(cursor.getColumnIndex("humidity"));
                    boolean isActive = cursor.getInt(cursor.getColumnIndex("is_active")) == 1;
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
                    
                    Log.d("SensorManagement", String.format("Loading sensor: %s - Active: %b, Temp: %s, Humidity: %s", 
                        name, isActive, temperature, humidity));
                    
                    SensorData sensor = new SensorData(name, temperature, humidity, isActive, systemId, phoneNumber);
                    sensorList.add(sensor);
                } while (cursor.moveToNext());
                cursor.close();
            } else {
                // The cursor can be non-null but empty, and it is closed on this path too.
                if (cursor != null) cursor.close();
                Log.d("SensorManagement", "No sensors found in database, creating default sensors");
                // No sensors yet: create the 14 default ones
                for (int i = 1; i <= 14; i++) {
                    String sensorName = "sensor" + i;
                    String savedName = preferences.getString("sensor_" + i, sensorName);
                    SensorData sensor = new SensorData(savedName, "0.0", "0.0", false, systemId, "Sensor " + i + " description");
                    sensorList.add(sensor);
                    
                    // Save the sensor in the database
                    ContentValues values = new ContentValues();
                    values.put("sensor_name", sensorName);
                    values.put("temperature", sensor.getTemperature());
                    values.put("humidity", sensor.getHumidity());
                    values.put("is_active", sensor.isActive() ? 1 : 0);
                    values.put("system_id", sensor.getSystemId());
                    values.put("phone_number", sensor.getPhoneNumber());
                    // The writable database is fetched for each insert, inside the loop.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // insert returns the new row id, or -1 on failure; failures are only logged
                    // and the loop goes on.
                    long result = db.insert("sensors", null, values);
                    Log.d("SensorManagement", "Added sensor to database with result: " + result);
                }
            }
            
            adapter.notifyDataSetChanged();
            Log.d("SensorManagement", "Sensor data initialized with " + sensorList.size() + " sensors");
        } catch (Exception e) {
            Log.e("SensorManagement", "Error initializing sensor data: " + e.getMessage());
            e.printStackTrace();
            // The toast shows the exception message so the user sees why loading failed.
            Toast.makeText(this, "Error loading sensor data: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the "update" text to the system's number. It checks that both permissions are granted,
     * reads the number from the database, normalizes it, and asks for confirmation. It then sends
     * from the default SIM, or from one the user picks when several are active.
     */
    private void updateSensorData() {
        // Check permissions first
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS) 
                != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) 
                != PackageManager.PERMISSION_GRANTED) {
            
            // The permission request runs asynchronously, so this call stops here. If both
            // permissions are granted, onRequestPermissionsResult calls this method again.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                    SMS_PERMISSION_REQUEST);
            Toast.makeText(this, "\u062f\u0633\u062a\u0631\u0633\u06cc\u200c\u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        // Index 2 of the returned array is read as the system's phone number.
        String[] systemInfo = dbHelper.getSystemInfo(systemId);
        if (systemInfo == null) {
            Toast.makeText(this, "Error reading system information", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // formatPhoneNumber returns null for a null or blank number, which the check below
        // catches.
        String phoneNumber = formatPhoneNumber(systemInfo[2]);
        
        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            Toast.makeText(this, "System phone number not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show confirmation dialog
        new AlertDialog.Builder(this, R.style.CustomDialogStyle)
                .setTitle("\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9")
                .setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc\u062f \u067e\u06cc\u0627\u0645\u06a9 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0628\u0647 \u0634\u0645\u0627\u0631\u0647 " + phoneNumber + " \u0627\u0631\u0633\u0627\u0644 \u0634\u0648\u062f\u061f")
                .setPositiveButton("\u0628\u0644\u0647", (dialog, which) -> {
                    try {
                        // Check for dual SIM and show selection dialog if needed
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                        // The count needs READ_PHONE_STATE. With two or more active SIMs, the
                        // picker decides the subscription; otherwise subscription 0 makes
                        // sendUpdateSMS use the default SMS manager.
                        if (subscriptionManager != null && subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                            showSimCardSelectionDialog(phoneNumber);
                        } else {
                            // If only one SIM, use default subscription
                            sendUpdateSMS(phoneNumber, 0);
                        }
                    } catch (SecurityException e) {
                        // If reading the SIM count throws a SecurityException, the message still
                        // goes out through the default manager.
                        Log.e("SMS", "Security Exception: " + e.getMessage());
                        // Use default subscription if we can't get SIM info
                        sendUpdateSMS(phoneNumber, 0);
                    }
                })
                .setNegativeButton("\u062e\u06cc\u0631", null)
                .show();
    }

    /**
     * Follows the same steps as updateSensorData but sends "mute". Sending it changes no sensor
     * status or preference, and a permission grant brings the flow back here through
     * MUTE_PERMISSION_REQUEST.
     */
    private void muteSensor() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE},
                    MUTE_PERMISSION_REQUEST);
            Toast.makeText(this, "\u062f\u0633\u062a\u0631\u0633\u06cc\u200c\u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0645\u0648\u0631\u062f \u0646\u06cc\u0627\u0632 \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
            return;
        }

        DatabaseHelper dbHelper = new DatabaseHelper(this);
        String[] systemInfo = dbHelper.getSystemInfo(systemId);
        if (systemInfo == null) {
            Toast.makeText(this, "Error reading system information", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = formatPhoneNumber(systemInfo[2]);

        if (phoneNumber == null || phoneNumber.trim().isEmpty()) {
            Toast.makeText(this, "System phone number not found", Toast.LENGTH_SHORT).show();
            return;
        }

        // Show confirmation dialog
        new AlertDialog.Builder(this, R.style.CustomDialogStyle)
                .setTitle("\u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9")
                .setMessage("\u0622\u06cc\u0627 \u0645\u06cc\u200c\u062e\u0648\u0627\u0647\u06cc\u062f \u067e\u06cc\u0627\u0645\u06a9 \u0642\u0637\u0639 \u0647\u0634\u062f\u0627\u0631 \u0628\u0647 \u0634\u0645\u0627\u0631\u0647 " + phoneNumber + " \u0627\u0631\u0633\u0627\u0644 \u0634\u0648\u062f\u061f")
                .setPositiveButton("\u0628\u0644\u0647", (dialog, which) -> {
                    try {
                        // Check for dual SIM and show selection dialog if needed
                        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
                        if (subscriptionManager != null && subscriptionManager.getActiveSubscriptionInfoCount() > 1) {
                            showMuteSimCardSelectionDialog(phoneNumber);
                        } else {
                            // If only one SIM, use default subscription
                            sendMuteSMS(phoneNumber, 0);
                        }
                    } catch (SecurityException e) {
                        Log.e("SensorManagement", "Security Exception: " + e.getMessage());
                        // Use default subscription if we can't get SIM info
                        sendMuteSMS(phoneNumber, 0);
                    }
                })
                .setNegativeButton("\u062e\u06cc\u0631", null)
                .show();
    }

    /**
     * Removes all whitespace, then makes sure the number starts with "+98". A number that already
     * has "+98" is returned unchanged. A leading 0 is replaced: "0912 345 6789" becomes
     * "+989123456789". Any other number gets the prefix added: "9123456789" becomes
     * "+989123456789". Only whitespace is removed, so characters like dashes stay. A null or blank
     * number returns null.
     */
    private String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.trim().isEmpty()) {
            String originalPhone = phoneNumber;
            // Remove any spaces
            phoneNumber = phoneNumber.replaceAll("\\s+", "");
            
            Log.d("SensorManagement", "Formatting phone number - Original: " + originalPhone + ", After removing spaces: " + phoneNumber);
            
            // Check if it already has +98
            if (phoneNumber.startsWith("+98")) {
                Log.d("SensorManagement", "Phone number already has +98 prefix: " + phoneNumber);
                Log.d("SensorManagement", "Final formatted phone number: " + phoneNumber);
                return phoneNumber;
            }
            
            // Remove leading 0 if exists
            if (phoneNumber.startsWith("0")) {
                phoneNumber = "+98" + phoneNumber.substring(1);
                Log.d("SensorManagement", "Added +98 prefix (removed 0): " + phoneNumber);
            } else {
                // If no leading 0, just add +98
                phoneNumber = "+98" + phoneNumber;
                Log.d("SensorManagement", "Added +98 prefix: " + phoneNumber);
            }
            
            Log.d("SensorManagement", "Final formatted phone number: " + phoneNumber);
            return phoneNumber;
        } else {
            Log.w("SensorManagement", "Phone number is null or empty");
            return null;
        }
    }

    /**
     * Offers each active subscription as a list item. The label is the display name, else the
     * carrier name, else a numbered label built from i + 1. If the platform reports fewer than two
     * subscriptions here, no dialog appears and nothing is sent.
     */
    private void showSimCardSelectionDialog(String phoneNumber) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
        if (subscriptionManager != null) {
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                Log.d("SIM_CARDS", "Number of SIM cards found: " + subscriptionInfoList.size());

                String[] simNames = new String[subscriptionInfoList.size()];
                for (int i = 0; i < subscriptionInfoList.size(); i++) {
                    SubscriptionInfo info = subscriptionInfoList.get(i);
                    // Try to get carrier name, fall back to a numbered SIM label if not available
                    String carrierName = (info.getCarrierName() != null) 
                        ? info.getCarrierName().toString() 
                        : "\u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a " + (i + 1);
                    String displayName = (info.getDisplayName() != null) 
                        ? info.getDisplayName().toString() 
                        : carrierName;
                    simNames[i] = displayName;
                    Log.d("SIM_CARDS", "SIM " + i + " - Carrier: " + carrierName + 
                        ", Display Name: " + displayName + 
                        ", Subscription ID: " + info.getSubscriptionId());
                }

                // Overrides getView to set every row's text to R.color.black, whatever the dialog
                // theme would give.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, simNames) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView text = view.findViewById(android.R.id.text1);
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        return view;
                    }
                };

                // The tapped index "which" points back into subscriptionInfoList. The subscription
                // id sent may differ from the index; for example, item 1 can have id 3.
                new AlertDialog.Builder(this, R.style.CustomDialogStyle)
                        .setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a")
                        .setAdapter(adapter, (dialog, which) -> {
                            // Get the actual subscription ID from the selected SIM info
                            int subscriptionId = subscriptionInfoList.get(which).getSubscriptionId();
                            Log.d("SIM_CARDS", "Selected SIM card index: " + which + 
                                ", Subscription ID: " + subscriptionId);
                            sendUpdateSMS(phoneNumber, subscriptionId);
                        })
                        .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null)
                        .show();
            }
        }
    }
    /**
     * Works like showSimCardSelectionDialog, but the chosen subscription id goes to sendMuteSMS.
     */
    private void showMuteSimCardSelectionDialog(String phoneNumber) {
        SubscriptionManager subscriptionManager = SubscriptionManager.from(this);
        if (subscriptionManager != null) {
            List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null && subscriptionInfoList.size() > 1) {
                Log.d("SIM_CARDS", "Number of SIM cards found: " + subscriptionInfoList.size());

                String[] simNames = new String[subscriptionInfoList.size()];
                for (int i = 0; i < subscriptionInfoList.size(); i++) {
                    SubscriptionInfo info = subscriptionInfoList.get(i);
                    // Try to get carrier name, fall back to a numbered SIM label if not available
                    String carrierName = (info.getCarrierName() != null)
                            ? info.getCarrierName().toString()
                            : "\u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a " + (i + 1);
                    String displayName = (info.getDisplayName() != null)
                            ? info.getDisplayName().toString()
                            : carrierName;
                    simNames[i] = displayName;
                    Log.d("SIM_CARDS", "SIM " + i + " - Carrier: " + carrierName +
                            ", Display Name: " + displayName +
                            ", Subscription ID: " + info.getSubscriptionId());
                }

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_list_item_1, simNames) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView text = view.findViewById(android.R.id.text1);
                        text.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                        return view;
                    }
                };

                new AlertDialog.Builder(this, R.style.CustomDialogStyle)
                        .setTitle("\u0627\u0646\u062a\u062e\u0627\u0628 \u0633\u06cc\u0645 \u06a9\u0627\u0631\u062a")
                        .setAdapter(adapter, (dialog, which) -> {
                            // Get the actual subscription ID from the selected SIM info
                            int subscriptionId = subscriptionInfoList.get(which).getSubscriptionId();
                            Log.d("SIM_CARDS", "Selected SIM card index: " + which +
                                    ", Subscription ID: " + subscriptionId);
                            sendMuteSMS(phoneNumber, subscriptionId);
                        })
                        .setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", null)
                        .show();
            }
        }
    }

    /**
     * On success, every sensor of the system is marked inactive in the database and in memory, and
     * "sms_sent" stores the system id. No sent or delivery intents are given, so success means only
     * that the platform accepted the message. If sending throws, none of the status changes happen.
     */
    private void sendUpdateSMS(String phoneNumber, int subscriptionId) {
        try {
            String message = "update";
            // As for mute, 0 or below means the device's default SMS manager.
            SmsManager smsManager = subscriptionId > 0 ? SmsManager.getSmsManagerForSubscriptionId(subscriptionId) : SmsManager.getDefault();
            Log.d("SensorManagement", "Sending update SMS to: " + phoneNumber + " using subscription ID: " + subscriptionId);
            // Both intent arguments are null, so delivery isn't tracked; any exception from the
            // call jumps to the catch before the status changes below.
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            Log.d("SensorManagement", "Update SMS sent successfully");
            
            // Update sensor status to inactive in database and memory
            DatabaseHelper dbHelper = new DatabaseHelper(this);
            dbHelper.updateSensorStatus(systemId, false);
            
            // Update all sensors in memory to inactive status
            for (SensorData sensor : sensorList) {
                // Keeps the list in step with the database change, so rows show inactive until a
                // later reload reads is_active again.
                sensor.setActive(false);
            }
            adapter.notifyDataSetChanged();
            
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("sms_sent", systemId);
            editor.apply();
            Toast.makeText(this, "\u067e\u06cc\u0627\u0645\u06a9 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0627\u0631\u0633\u0627\u0644 \u0634\u062f", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("SensorManagement", "Failed to send update SMS: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sends "mute" through the SIM with the given subscription id, or through the default SMS
     * manager when the id is 0 or below. Success only shows a toast; no database row or preference
     * changes. A failure toast includes the exception message.
     */
    private void sendMuteSMS(String phoneNumber, int subscriptionId) {
        try {
            String message = "mute";
            Log.d("SensorManagement", "Preparing to send mute SMS to: " + phoneNumber + " using subscription ID: " + subscriptionId);

            // Pick the SMS manager for the chosen subscription or the device default
            SmsManager smsManager;
            if (subscriptionId > 0) {
                // Use the given subscription ID
                smsManager = SmsManager.getSmsManagerForSubscriptionId(subscriptionId);
                Log.d("SensorManagement", "Using SIM with subscription ID: " + subscriptionId);
            } else {
                // Use the device's default SIM
                smsManager = SmsManager.getDefault();
                Log.d("SensorManagement", "Using default SIM");
            }

            // Send the SMS
            Log.d("SensorManagement", "Sending mute SMS to: " + phoneNumber + " with message: " + message);
            smsManager.sendTextMessage(phoneNumber, null, message, null, null);
            Log.d("SensorManagement", "Mute SMS sent successfully");

            Toast.makeText(this, "\u067e\u06cc\u0627\u0645\u06a9 \u0642\u0637\u0639 \u0647\u0634\u062f\u0627\u0631 \u0627\u0631\u0633\u0627\u0644 \u0634\u062f", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e("SensorManagement", "Failed to send mute SMS: " + e.getMessage());
            e.printStackTrace();
            Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0627\u0631\u0633\u0627\u0644 \u067e\u06cc\u0627\u0645\u06a9: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the help fragment under the tag "help_dialog" in the support fragment manager.
     */
    private void showHelpDialog() {
        HelpFragment helpFragment = HelpFragment.newInstance();
        helpFragment.show(getSupportFragmentManager(), "help_dialog");
    }

    @Override
    public void onSensorNameClick(int position) {
        // The tapped position also gives the sensor number, as position + 1. This matches the slot
        // order that refreshSensorData builds, where index i holds sensor i + 1.
        try {
            SensorData sensor = sensorList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("\u0648\u06cc\u0631\u0627\u06cc\u0634 \u0646\u0627\u0645 \u0633\u0646\u0633\u0648\u0631");

            final EditText input = new EditText(this);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            // The field starts with the current name, so the user edits it rather than retyping.
            input.setText(sensor.getName());
            builder.setView(input);

            builder.setPositiveButton("\u0630\u062e\u06cc\u0631\u0647", (dialog, which) -> {
            try {
                String newName = input.getText().toString().trim();
                    // A name that is blank once trimmed is ignored; the dialog just closes and
                    // nothing is saved.
                    if (!newName.isEmpty()) {
                            int sensorNumber = position + 1; // position is zero-based
                            DatabaseHelper dbHelper = new DatabaseHelper(this);
                            
                            // Update sensor name in database
                            boolean success = dbHelper.updateSensorName(sensorNumber, newName, systemId);
                            
                            // Memory and preferences change only after the database update
                            // succeeds, so all three stay in step on a failure.
                            if (success) {
                                String oldName = sensor.getName();
                                // Update in memory
                        sensor.setName(newName);
                        adapter.notifyItemChanged(position);

                                // Update in SharedPreferences
                                SharedPreferences.Editor editor = preferences.edit();
                                // The saved name lets refreshSensorData map a custom name back to
                                // its slot. For example, renaming slot 3 to "Kitchen" stores
                                // "sensor_3" = "Kitchen"; on a later reload "Kitchen" can't be
                                // parsed, but it is found at i = 3.
                                editor.putString("sensor_" + sensorNumber, newName);
                                editor.apply();
                                
                                Log.d("SensorManagement", String.format("Sensor %d name updated: %s -> %s (updated in both DB and SharedPreferences)", 
                                    sensorNumber, oldName, newName));
                                Toast.makeText(this, "\u0646\u0627\u0645 \u0633\u0646\u0633\u0648\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u062a\u063a\u06cc\u06cc\u0631 \u06a9\u0631\u062f", Toast.LENGTH_SHORT).show();
                            } else {
                                Log.e("SensorManagement", "Failed to update sensor name in database");
                                Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0646\u0627\u0645 \u0633\u0646\u0633\u0648\u0631", Toast.LENGTH_SHORT).show();
                            }
                    }
                } catch (Exception e) {
                    Log.e("SensorManagement", "Error updating sensor name: " + e.getMessage());
                    e.printStackTrace();
                    Toast.makeText(this, "\u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0646\u0627\u0645 \u0633\u0646\u0633\u0648\u0631: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            // Cancelling leaves the name, the database and the preferences unchanged.
            builder.setNegativeButton("\u0627\u0646\u0635\u0631\u0627\u0641", (dialog, which) -> dialog.cancel());
            builder.show();
        } catch (Exception e) {
            Log.e("SensorManagement", "Error showing edit dialog: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant calls muteSensor or updateSensorData again, whichever asked, and it rechecks both
        // permissions before sending.
        if (requestCode == SMS_PERMISSION_REQUEST || requestCode == MUTE_PERMISSION_REQUEST) {
            // Every entry must be granted. An empty result array leaves this true, so the original
            // action runs again and its own permission check decides. The platform returns an
            // empty array when the request is interrupted.
            boolean allPermissionsGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
            if (allPermissionsGranted && requestCode == MUTE_PERMISSION_REQUEST) {
                muteSensor();
            } else if (allPermissionsGranted) {
                updateSensorData();
            } else {
                // Both request codes share this toast when any permission is denied; nothing is
                // sent.
                Toast.makeText(this, "\u062f\u0633\u062a\u0631\u0633\u06cc\u200c\u0647\u0627\u06cc \u0644\u0627\u0632\u0645 \u0627\u0639\u0637\u0627 \u0646\u0634\u062f", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
