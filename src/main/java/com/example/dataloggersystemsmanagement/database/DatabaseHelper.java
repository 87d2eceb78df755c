/*
 * Stores monitored systems, their per-sensor readings and received text messages in one SQLite
 * database, through this SQLiteOpenHelper subclass. Systems are keyed by an autoincrement id and
 * found by phone number. addSystem and systemExists normalize numbers to a "+98" prefix, while
 * getSystemIdByPhone tries several prefix forms. Sensor rows point at a system id and are usually
 * matched by parsing a number out of their name, optionally guided by names saved in
 * SharedPreferences. Many methods open the database, act and close it themselves, while the
 * getAll... methods and getSensorsForSystem hand back open cursors that the caller must close;
 * schema changes are handled only by dropping and recreating every table.
 */
package com.example.dataloggersystemsmanagement.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.example.dataloggersystemsmanagement.Activities.SensorData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Database helper for systems, their sensors and messages
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Name of the SQLite file the helper opens; all three tables live in it.
     */
    private static final String DATABASE_NAME = "SystemsDB";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every table, so stored systems, sensors and messages are lost on each bump.
     */
    private static final int DATABASE_VERSION = 3;

    // Systems Table
    private static final String TABLE_SYSTEMS = "systems";
    /**
     * Autoincrement primary key of systems; sensors.system_id holds these values and
     * getSystemIdByPhone returns them.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    /**
     * Holds phone text as stored by addSystem (spaces removed, "+98" prefix) or as passed raw to
     * updateSystem; every lookup by phone compares against this text exactly.
     */
    public static final String KEY_PHONE = "phone";
    /**
     * Integer column returned as the last slot of getSystemInfo.
     */
    public static final String KEY_STATUS = "status";
    /**
     * Column name shared by the systems and sensors tables; in both it holds a reading stored as
     * text.
     */
    public static final String KEY_TEMPERATURE = "temperature";
    public static final String KEY_HUMIDITY = "humidity";

    /**
     * The sensors table declares no primary key, so single rows are addressed through SQLite's
     * implicit rowid by the update, rename and cleanup code.
     */
    private static final String TABLE_SENSORS = "sensors";
    /**
     * Holds either default "sensorN" names or custom names; the number N that extractSensorNumber
     * parses from them is how rows are matched to incoming readings.
     */
    public static final String KEY_SENSOR_NAME = "sensor_name";
    /**
     * Stored as 1 for active and 0 for inactive.
     */
    public static final String KEY_IS_ACTIVE = "is_active";
    /**
     * Id of the owning row in systems.
     */
    public static final String KEY_SYSTEM_ID = "system_id";
    /**
     * Phone text copied onto each sensor row; addSensor fills it from SensorData, while the
     * internal insert paths store an empty string.
     */
    public static final String KEY_PHONE_NUMBER = "phone_number";

    // Messages Table
    private static final String TABLE_MESSAGES = "messages";
    /**
     * Named "_id", the column name Android's CursorAdapter requires, unlike the systems key.
     */
    public static final String KEY_MESSAGE_ID = "_id";
    /**
     * Messages refer to their system by name text, not by id, so deleteMessage and
     * deleteAllMessages match on this name.
     */
    public static final String KEY_SYSTEM_NAME = "systemName";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_TIME = "time";
    public static final String KEY_DATE = "date";
    /**
     * Same string as KEY_TEMPERATURE, so either constant names the same column.
     */
    public static final String KEY_TEMP = "temperature";

    /**
     * Only records the file name and version; the file is created or upgraded lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created and again from onUpgrade after the drops. The
     * systems table is created first so the sensors foreign key has a table to reference.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Create systems table with all columns
        String CREATE_SYSTEMS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SYSTEMS + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_NAME + " TEXT, "
                + KEY_PHONE + " TEXT, "
                + KEY_STATUS + " INTEGER, "
                + KEY_TEMPERATURE + " TEXT, "
                + KEY_HUMIDITY + " TEXT)";
        db.execSQL(CREATE_SYSTEMS_TABLE);


        // Create sensors table
        String CREATE_SENSORS_TABLE = "CREATE TABLE " + TABLE_SENSORS +
                "(" +
                KEY_SENSOR_NAME + " TEXT," +
                KEY_TEMPERATURE + " TEXT," +
                KEY_HUMIDITY + " TEXT," +
                KEY_IS_ACTIVE + " INTEGER," +
                KEY_SYSTEM_ID + " INTEGER," +
                KEY_PHONE_NUMBER + " TEXT," +
                "FOREIGN KEY(" + KEY_SYSTEM_ID + ") REFERENCES " + TABLE_SYSTEMS + "(" + KEY_ID + ")" +
                ")";
        // Sensors has no uniqueness on sensor_name, so the same name can appear more than once per
        // system; cleanupDuplicateSensors and updateSensorName remove such repeats.
        db.execSQL(CREATE_SENSORS_TABLE);

        // Create messages table
        String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGES + " ("
                + KEY_MESSAGE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, "
                + KEY_SYSTEM_NAME + " VARCHAR(200), "
                + KEY_MESSAGE + " VARCHAR(200), "
                + KEY_DATE + " VARCHAR(200), "
                + KEY_TIME + " VARCHAR(200))";
        // Date and time are kept as separate text columns, exactly as passed to addMessage.
        db.execSQL(CREATE_MESSAGES_TABLE);
    }

    /**
     * Ignores oldVersion and newVersion: every upgrade drops all three tables and rebuilds the
     * current schema, so no data carries across.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Messages and sensors are dropped before systems, the table that sensors reference.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SENSORS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEMS);

        onCreate(db);
    }

    // System operations
    public boolean updateSystemName(int id, String newName) {
        // Changes only the name column; returns true when a row with this id existed and false for
        // an unknown id.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, newName);
        int result = db.update(TABLE_SYSTEMS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
        return result > 0;
    }

    /**
     * Normalizes the phone before inserting so stored numbers share one form. Whitespace is
     * stripped, a leading "0" is replaced by "+98", and any other number lacking "+98" gets it
     * prepended. For example, "0 12 34" becomes "+981234" and "1234" also becomes "+981234".
     * Returns the new row id, or -1 when the insert fails.
     */
    public long addSystem(String name, String phone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // Normalize phone number before adding
        if (phone != null) {
            // Remove any spaces
            phone = phone.replaceAll("\\s+", "");
            // If it doesn't start with +98, add it
            if (!phone.startsWith("+98")) {
                if (phone.startsWith("0")) {
                    phone = "+98" + phone.substring(1);
                } else {
                    phone = "+98" + phone;
                }
            }
        }

        Log.d("DatabaseHelper", "Adding system - Name: " + name + ", Phone: " + phone);

        values.put(KEY_NAME, name);
        values.put(KEY_PHONE, phone); // Store normalized phone

        // SQLiteDatabase.insert returns -1 on failure, which selects the error branch below.
        long id = db.insert(TABLE_SYSTEMS, null, values);

        if (id != -1) {
            Log.d("DatabaseHelper", "System added successfully with ID: " + id);

            // Verify the insertion
            Cursor cursor = db.query(TABLE_SYSTEMS,
                    new String[]{KEY_ID, KEY_NAME, KEY_PHONE},
                    KEY_ID + "=?",
                    new String[]{String.valueOf(id)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                String storedName = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                String storedPhone = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
                Log.d("DatabaseHelper", "Verified system in database - ID: " + id +
                        ", Name: " + storedName + ", Phone: " + storedPhone);
                cursor.close();
            }
        } else {
            Log.e("DatabaseHelper", "Failed to add system");
        }

        db.close();
        return id;
    }

    /**
     * Stores name and phone exactly as passed. Unlike addSystem it does not normalize, so callers
     * that want systemExists to match later must pass the "+98" form themselves.
     */
    public boolean updateSystem(int id, String name, String phone) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PHONE, phone);
        int result = db.update(TABLE_SYSTEMS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
        return result > 0;
    }

    /**
     * Removes only the systems row with this id; returns true if it existed.
     */
    public boolean deleteSystem(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_SYSTEMS, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
        return result > 0;
    }

    /**
     * Returns six strings: id, name, phone, two slots fixed at "0", and status. Returns null when
     * no row matches or any exception occurs. The finally block closes the database on every path,
     * including both early returns.
     */
    public String[] getSystemInfo(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The array length of six fixes the slot layout that callers index into.
        String[] info = new String[6];

        try {
            Cursor cursor = db.query(TABLE_SYSTEMS,
                    new String[] {KEY_ID, KEY_NAME, KEY_PHONE, KEY_STATUS},
                    KEY_ID + " = ?",
                    new String[] {String.valueOf(id)},
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                info[0] = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                info[1] = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                info[2] = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
                // Slots 3 and 4 are always "0" here; the stored temperature and humidity columns
                // are not read by this query.
                info[3] = "0";
                info[4] = "0";
                info[5] = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_STATUS)));
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                Log.e("Database", "No data found for system ID: " + id);
                return null;
            }

        } catch (Exception e) {
            Log.e("Database", "Error reading system info: " + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            db.close();
        }

        return info;
    }

    /**
     * Writes the system-level temperature and humidity text columns, which are separate from the
     * per-sensor values in the sensors table.
     */
    public boolean updateSystemData(int id, String temp, String humidity) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_TEMPERATURE, temp);
        values.put(KEY_HUMIDITY, humidity);
        int result = db.update(TABLE_SYSTEMS, values, KEY_ID + " = ?",
                new String[] { String.valueOf(id) });
        db.close();
        return result > 0;
    }

    /**
     * COUNT(*) always yields exactly one row, even for an empty table, so moveToFirst always
     * succeeds and getInt(0) reads 0 when there are no systems.
     */
    public int getSystemCount() {
        String countQuery = "SELECT COUNT(*) FROM " + TABLE_SYSTEMS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        return count;
    }

    /**
     * Returns an open cursor over every column; the database is left open because the cursor still
     * reads from it, and the caller must close the cursor.
     */
    public Cursor getAllSystems() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_SYSTEMS, null, null, null, null, null, null);
    }

    /**
     * Same ownership rule as getAllSystems; columns come back in the listed order, so index 0 is
     * the sensor name.
     */
    public Cursor getAllSensors() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_SENSORS,
                new String[]{KEY_SENSOR_NAME, KEY_TEMPERATURE, KEY_HUMIDITY,
                        KEY_IS_ACTIVE, KEY_SYSTEM_ID, KEY_PHONE_NUMBER},
                null, null, null, null, null);
    }

    // Message operations
    public long addMessage(String systemName, String message, String date, String time) {
        // Inserts one message row and returns its _id, or -1 on failure.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_SYSTEM_NAME, systemName);
        values.put(KEY_MESSAGE, message);
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        long id = db.insert(TABLE_MESSAGES, null, values);
        db.close();
        return id;
    }

    /**
     * The caller owns and must close the cursor; there is no ORDER BY, so row order is whatever
     * SQLite returns.
     */
    public Cursor getAllMessages() {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(TABLE_MESSAGES, null, null, null, null, null, null);
    }

    /**
     * Deletes only when both the id and the system name match, so an id that belongs to another
     * system deletes nothing and returns false.
     */
    public boolean deleteMessage(int id, String systemName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_MESSAGES, KEY_MESSAGE_ID + " = ? AND " + KEY_SYSTEM_NAME + " = ?",
                new String[] { String.valueOf(id), systemName });
        db.close();
        return result > 0;
    }

    /**
     * Returns false when no message carries this system name, which is not an error condition.
     */
    public boolean deleteAllMessages(String systemName) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete(TABLE_MESSAGES, KEY_SYSTEM_NAME + " = ?",
                new String[] { systemName });
        db.close();
        return result > 0;
    }



    /**
     * Returns true at once if a row with this exact system id and name exists. Otherwise it
     * inserts an inactive stub with "0.0" readings, but only when the system has no sensor rows at
     * all, and returns whether that insert succeeded. It returns false and inserts nothing if the
     * system already has other rows or the first query throws.
     */
    private boolean ensureSensorExists(int systemId, String sensorName) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(
                    TABLE_SENSORS,
                    new String[]{KEY_SENSOR_NAME},
                    KEY_SYSTEM_ID + "=? AND " + KEY_SENSOR_NAME + "=?",
                    new String[]{String.valueOf(systemId), sensorName},
                    null, null, null
            );
            if (cursor != null && cursor.moveToFirst()) {
                return true; // found
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error checking sensor existence: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally also releases the cursor on the early "return true" path.
            if (cursor != null) cursor.close();
        }

        // Only create a stub sensor when the system has no sensor entries yet
        if (!hasAnySensorEntries(systemId)) {
            try {
                SQLiteDatabase writeDb = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put(KEY_SENSOR_NAME, sensorName);
                values.put(KEY_SYSTEM_ID, systemId);
                values.put(KEY_TEMPERATURE, "0.0");
                values.put(KEY_HUMIDITY, "0.0");
                values.put(KEY_IS_ACTIVE, 0);
                values.put(KEY_PHONE_NUMBER, "");

                long result = writeDb.insert(TABLE_SENSORS, null, values);
                Log.d("DatabaseHelper", "Created new sensor: " + sensorName + " for system: " + systemId + " with result: " + result);
                return result != -1;
            } catch (Exception e) {
                Log.e("DatabaseHelper", "Error inserting sensor stub: " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } else {
            Log.w("DatabaseHelper", "Sensor " + sensorName + " missing but system " + systemId + " already has entries. Skipping auto-create to avoid duplicates.");
        }
        return false;
    }

    /**
     * Counts the system's sensor rows; any error is logged and reported as false, the same answer
     * as for an empty system.
     */
    private boolean hasAnySensorEntries(int systemId) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_SENSORS + " WHERE " + KEY_SYSTEM_ID + "=?", new String[]{String.valueOf(systemId)});
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count > 0;
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error counting sensors: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return false;
    }

    /**
     * Keeps one row per sensor number for the system and deletes the rest. The first row seen for
     * a number is kept, unless it has the default name and a later row for that number has a
     * custom name, in which case the custom row takes over. Example: rowids 5 "sensor1", 8 "Sensor
     * 1 Hall" and 9 "sensor1": row 8 replaces 5, row 9 is then marked, so rows 5 and 9 are
     * deleted. Names without a number are never touched.
     */
    public void cleanupDuplicateSensors(int systemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        // Map sensor number -> rowid of preferred record
        Map<Integer, Long> preferredRowIdBySensorNumber = new HashMap<>();
        // Map sensor number -> whether preferred record has custom name
        Map<Integer, Boolean> preferredHasCustomName = new HashMap<>();
        // Rowids to delete
        List<Long> rowIdsToDelete = new ArrayList<>();
        try {
            // rowid is aliased as _id because sensors has no key column; the loop reads the value
            // back through that alias.
            cursor = db.rawQuery(
                    "SELECT rowid AS _id, " + KEY_SENSOR_NAME + " FROM " + TABLE_SENSORS + " WHERE " + KEY_SYSTEM_ID + "=?",
                    new String[]{String.valueOf(systemId)}
            );
            // The scan only collects rowids; deletions happen after the cursor is closed, so the
            // scan never sees its own deletions.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_SENSOR_NAME));
                    int sensorNumber = extractSensorNumber(name);
                    if (sensorNumber == -1) {
                        // In a do-while, continue jumps to the moveToNext condition, so the loop
                        // still advances past the skipped row.
                        continue; // ignore non-numeric sensor names
                    }
                    boolean nameIsDefault = isDefaultSensorName(name, sensorNumber);
                    if (!preferredRowIdBySensorNumber.containsKey(sensorNumber)) {
                        preferredRowIdBySensorNumber.put(sensorNumber, rowId);
                        preferredHasCustomName.put(sensorNumber, !nameIsDefault);
                    } else {
                        boolean preferredIsCustom = preferredHasCustomName.get(sensorNumber);
                        // A kept row is replaced only when it has the default name and the new row
                        // has a custom one; between two custom names or two default names, the
                        // earlier row stays.
                        if (!preferredIsCustom && !nameIsDefault) {
                            // Prefer custom name over default
                            rowIdsToDelete.add(preferredRowIdBySensorNumber.get(sensorNumber));
                            preferredRowIdBySensorNumber.put(sensorNumber, rowId);
                            preferredHasCustomName.put(sensorNumber, true);
                        } else {
                            // Keep current preferred, mark this one for deletion
                            rowIdsToDelete.add(rowId);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error scanning sensors for duplicates: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }

        // Each delete has its own try, so one failure does not stop the rest; if the scan failed
        // midway, only the rowids collected so far are deleted.
        for (Long rowId : rowIdsToDelete) {
            try {
                int deleted = db.delete(TABLE_SENSORS, "rowid=?", new String[]{String.valueOf(rowId)});
                Log.d("DatabaseHelper", "Removed duplicate sensor rowId=" + rowId + ", deleted=" + deleted);
            } catch (Exception e) {
                Log.e("DatabaseHelper", "Failed to delete duplicate rowId=" + rowId + ": " + e.getMessage());
            }
        }
    }

    /**
     * Extract sensor number from sensor name
     */
    private int extractSensorNumber(String sensorName) {
        // Returns the digits that follow a leading "sensor" (case-insensitive, after trimming) as
        // an int, ignoring every non-digit. "Sensor 3" gives 3 and "sensor1a2" gives 12, while
        // "sensor", "temp3" and null give -1. A digit string too long for an int makes parseInt
        // throw, which is caught and also gives -1.
        if (sensorName == null) return -1;

        try {
            // Handle different formats: "sensor1", "Sensor1", "SENSOR1", etc.
            String lowerCase = sensorName.toLowerCase().trim();
            if (lowerCase.startsWith("sensor")) {
                // Extract number part after "sensor"
                String numberPart = lowerCase.substring(6).trim(); // Remove "sensor" prefix

                // Remove any remaining non-digit characters
                numberPart = numberPart.replaceAll("[^0-9]", "");

                if (!numberPart.isEmpty()) {
                    return Integer.parseInt(numberPart);
                }
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error extracting number from sensor name: " + sensorName);
        }
        return -1;
    }

    /**
     * Check if sensor has default name (sensor1, sensor2, etc.)
     */
    private boolean isDefaultSensorName(String sensorName, int sensorNumber) {
        // True only when the trimmed, lower-cased name is exactly "sensor" plus the number.
        // "SENSOR2" with 2 counts as default, but "sensor 2" or "sensor02" count as custom; a null
        // name counts as default.
        if (sensorName == null) return true;

        String normalized = sensorName.trim().toLowerCase();
        String defaultName = "sensor" + sensorNumber;
        return normalized.equals(defaultName.toLowerCase());
    }

    /**
     * Update sensor data without SharedPreferences name lookup
     */
    public boolean updateSensorData(
            int systemId,
            int sensorNumber,
            double temperature,
            double humidity) {

        // A null context skips the SharedPreferences step, so rows are matched only by the number
        // in their name.
        return updateSensorData(systemId, sensorNumber, temperature, humidity, null);
    }

    /**
     * Update sensor data with context for SharedPreferences lookup
     */
    public boolean updateSensorData(
            int systemId,
            int sensorNumber,
            double temperature,
            double humidity,
            Context context) {

        // Finds the system's row for this sensor, creating "sensorN" if no row matches, then
        // writes the readings and marks the row active. Returns true only when the final update
        // hits a row. Any exception returns false, and the finally block closes the database on
        // every path.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            Log.d("DatabaseHelper", "Updating sensor data - System ID: " + systemId +
                    ", Sensor Number: " + sensorNumber + ", Temp: " + temperature + ", Humidity: " + humidity);

            // Try to get the actual sensor name from SharedPreferences if context provided
            String expectedSensorName = null;
            if (context != null) {
                try {
                    // The per-system prefs file "SensorPrefs_<systemId>" with key "sensor_<n>"
                    // holds a custom name for sensor n; a read failure only logs and leaves
                    // matching to the number.
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "SensorPrefs_" + systemId, Context.MODE_PRIVATE);
                    expectedSensorName = sharedPreferences.getString(
                            "sensor_" + sensorNumber, null);

                    if (expectedSensorName != null && !expectedSensorName.trim().isEmpty()) {
                        Log.d("DatabaseHelper", "Found sensor name in SharedPreferences for sensor " +
                                sensorNumber + ": " + expectedSensorName);
                    }
                } catch (Exception e) {
                    Log.w("DatabaseHelper", "Could not read SharedPreferences: " + e.getMessage());
                }
            }

            // ROWID is requested first so that column index 0 holds it, since sensors has no key
            // column of its own.
            Cursor cursor = db.query(
                    TABLE_SENSORS,
                    new String[]{"ROWID", KEY_SENSOR_NAME, KEY_TEMPERATURE, KEY_HUMIDITY, KEY_IS_ACTIVE},
                    KEY_SYSTEM_ID + "=?",
                    new String[]{String.valueOf(systemId)},
                    null,
                    null,
                    null
            );

            String existingSensorName = null;
            long targetSensorRowId = -1;

            // Each row is matched by the SharedPreferences name first, then by the number in its name
            if (cursor != null && cursor.moveToFirst()) {
                // Index 0 relies on ROWID being first in the projection above.
                int rowIdIndex = 0;
                int nameIndex = cursor.getColumnIndex(KEY_SENSOR_NAME);
                int tempIndex = cursor.getColumnIndex(KEY_TEMPERATURE);
                int humidityIndex = cursor.getColumnIndex(KEY_HUMIDITY);

                // Missing columns end the call with false before any row is read.
                if (nameIndex < 0 || tempIndex < 0 || humidityIndex < 0) {
                    Log.e("DatabaseHelper", "Invalid column indices - name: " + nameIndex +
                            ", temp: " + tempIndex + ", humidity: " + humidityIndex);
                    cursor.close();
                    return false;
                }

                // Rows are checked in query order and the loop stops at the first row that passes
                // either test. A row whose number matches can therefore be chosen before a later
                // row that carries the prefs name. For example, with prefs name "Hall" for sensor
                // 2 and rows "sensor2" then "Hall", the first row wins by number.
                do {
                    String iteratedSensorName = cursor.getString(nameIndex);
                    long iteratedRowId = cursor.getLong(rowIdIndex);

                    // The prefs name lets a row that was renamed to text without a number, such as
                    // "Hall" (for which extractSensorNumber gives -1), still be found.
                    if (expectedSensorName != null && iteratedSensorName.equals(expectedSensorName)) {
                        existingSensorName = iteratedSensorName;
                        targetSensorRowId = iteratedRowId;
                        String oldTemp = tempIndex >= 0 ? cursor.getString(tempIndex) : "N/A";
                        String oldHumidity = humidityIndex >= 0 ? cursor.getString(humidityIndex) : "N/A";
                        Log.d("DatabaseHelper", "Sensor found by SharedPreferences name match - Name: " + iteratedSensorName +
                                ", Old values: Temp=" + oldTemp + ", Humidity=" + oldHumidity);
                        break;
                    }

                    int currentSensorNumber = extractSensorNumber(iteratedSensorName);

                    Log.d("DatabaseHelper", "Checking sensor - Name: " + iteratedSensorName + ", Extracted number: " + currentSensorNumber + ", Looking for: " + sensorNumber);

                    if (currentSensorNumber == sensorNumber) {
                        existingSensorName = iteratedSensorName;
                        targetSensorRowId = iteratedRowId;
                        String oldTemp = tempIndex >= 0 ? cursor.getString(tempIndex) : "N/A";
                        String oldHumidity = humidityIndex >= 0 ? cursor.getString(humidityIndex) : "N/A";
                        Log.d("DatabaseHelper", "Sensor found by sensor number " + sensorNumber + " - Name: " + iteratedSensorName +
                                ", Old values: Temp=" + oldTemp + ", Humidity=" + oldHumidity);
                        break;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            } else if (cursor != null) {
                cursor.close();
            }

            // If still not found, create new sensor record using numeric names only
            if (targetSensorRowId == -1) {
                Log.d("DatabaseHelper", "Sensor " + sensorNumber + " not found, creating new sensor entry");
                String defaultSensorName = "sensor" + sensorNumber;

                try {
                    ContentValues values = new ContentValues();
                    values.put(KEY_SENSOR_NAME, defaultSensorName);
                    values.put(KEY_SYSTEM_ID, systemId);
                    // String.valueOf(double) fixes the stored text format: 20 becomes "20.0" and
                    // 23.5 becomes "23.5".
                    values.put(KEY_TEMPERATURE, String.valueOf(temperature));
                    values.put(KEY_HUMIDITY, String.valueOf(humidity));
                    values.put(KEY_IS_ACTIVE, 1); // Mark as active when updating with new data
                    values.put(KEY_PHONE_NUMBER, "");

                    long insertResult = db.insert(TABLE_SENSORS, null, values);
                    if (insertResult != -1) {
                        Log.d("DatabaseHelper", "Created new sensor: " + defaultSensorName + " for system: " + systemId);

                        // Query back to get the rowid
                        Cursor newCursor = db.query(
                                TABLE_SENSORS,
                                new String[]{"ROWID", KEY_SENSOR_NAME},
                                KEY_SYSTEM_ID + "=? AND " + KEY_SENSOR_NAME + "=?",
                                new String[]{String.valueOf(systemId), defaultSensorName},
                                null, null, null
                        );

                        if (newCursor != null && newCursor.moveToFirst()) {
                            targetSensorRowId = newCursor.getLong(0);
                            existingSensorName = defaultSensorName;
                            newCursor.close();
                        } else {
                            Log.e("DatabaseHelper", "Failed to find newly created sensor");
                            if (newCursor != null) newCursor.close();
                            return false;
                        }
                    } else {
                        Log.e("DatabaseHelper", "Failed to create sensor: " + defaultSensorName);
                        return false;
                    }
                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error creating sensor: " + e.getMessage());
                    e.printStackTrace();
                    return false;
                }
            }

            // Update existing sensor
            ContentValues values = new ContentValues();
            values.put(KEY_TEMPERATURE, String.valueOf(temperature));
            values.put(KEY_HUMIDITY, String.valueOf(humidity));
            values.put(KEY_IS_ACTIVE, 1); // Mark as active when updating with new data

            int rowsAffected = db.update(
                    TABLE_SENSORS,
                    values,
                    "ROWID=?",
                    new String[]{String.valueOf(targetSensorRowId)}
            );

            if (rowsAffected > 0) {
                Log.d("DatabaseHelper", "Successfully updated sensor data for rowid " + targetSensorRowId +
                        " (sensor number: " + sensorNumber + ", name: " + existingSensorName + ") - Rows affected: " + rowsAffected +
                        " - New values: Temp=" + temperature + ", Humidity=" + humidity);

                // Verify the update
                Cursor verifyCursor = db.query(
                        TABLE_SENSORS,
                        new String[]{KEY_SENSOR_NAME, KEY_TEMPERATURE, KEY_HUMIDITY, KEY_IS_ACTIVE},
                        "ROWID=?",
                        new String[]{String.valueOf(targetSensorRowId)},
                        null, null, null
                );

                if (verifyCursor != null && verifyCursor.moveToFirst()) {
                    String newName = verifyCursor.getString(verifyCursor.getColumnIndex(KEY_SENSOR_NAME));
                    String newTemp = verifyCursor.getString(verifyCursor.getColumnIndex(KEY_TEMPERATURE));
                    String newHumidity = verifyCursor.getString(verifyCursor.getColumnIndex(KEY_HUMIDITY));
                    int newActive = verifyCursor.getInt(verifyCursor.getColumnIndex(KEY_IS_ACTIVE));
                    Log.d("DatabaseHelper", "Verified update - Name: " + newName + ", Temp=" + newTemp + ", Humidity=" + newHumidity + ", Active=" + newActive);
                    verifyCursor.close();
                }
                return true;
            } else {
                Log.e("DatabaseHelper", "No rows affected for sensor rowid: " + targetSensorRowId + " - System ID: " + systemId);
                return false;
            }

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating sensor data: " + e.getMessage());
            e.printStackTrace();
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Normalizes the phone the same way addSystem does, then reports whether any systems row
     * stores exactly that text; errors are logged and yield false. For example, "0123 45" and
     * "12345" both become "+9812345" before the query.
     */
    public boolean systemExists(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        boolean exists = false;

        try {
            // Normalize the incoming phone number
            if (phone != null) {
                phone = phone.replaceAll("\\s+", "");
                if (!phone.startsWith("+98")) {
                    if (phone.startsWith("0")) {
                        phone = "+98" + phone.substring(1);
                    } else {
                        phone = "+98" + phone;
                    }
                }
            }

            Log.d("DatabaseHelper", "Checking for system with phone: " + phone);

            cursor = db.query(TABLE_SYSTEMS,
                    new String[]{KEY_ID, KEY_NAME, KEY_PHONE},
                    KEY_PHONE + "=?",
                    new String[]{phone},
                    null, null, null);

            // getCount() > 0 is the result; the moveToFirst below only serves the log.
            if (cursor != null) {
                exists = cursor.getCount() > 0;

                if (exists) {
                    cursor.moveToFirst();
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                    String dbPhone = cursor.getString(cursor.getColumnIndex(KEY_PHONE));
                    Log.d("DatabaseHelper", "Found system - ID: " + id + ", Name: " + name + ", Phone: " + dbPhone);
                } else {
                    Log.d("DatabaseHelper", "No system found with phone: " + phone);
                }
            }

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error checking system existence: " + e.getMessage());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return exists;
    }

    /**
     * Returns -1 for null or blank input. Otherwise it strips whitespace and queries each prefix
     * variant from generatePhoneVariations until one matches, returning that row's id. No match,
     * or an exception, leaves -1.
     */
    public int getSystemIdByPhone(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int systemId = -1;

        try {
            Log.d("DatabaseHelper", "Original phone number: " + phone);

            if (phone == null || phone.trim().isEmpty()) {
                return -1;
            }

            // Remove all spaces first
            phone = phone.replaceAll("\\s+", "");
            Log.d("DatabaseHelper", "After removing spaces: " + phone);

            // Generate different phone formats to try
            String[] phoneVariations = generatePhoneVariations(phone);

            // The variants come from a HashSet, so the order they are tried in is unspecified; if
            // two systems store different variants of one number, which id comes back can vary.
            for (String phoneFormat : phoneVariations) {
                Log.d("DatabaseHelper", "Trying phone format: " + phoneFormat);

                cursor = db.query(TABLE_SYSTEMS,
                        new String[]{KEY_ID},
                        KEY_PHONE + "=?",
                        new String[]{phoneFormat},
                        null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    systemId = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                    Log.d("DatabaseHelper", "Found system ID: " + systemId + " with phone format: " + phoneFormat);
                    cursor.close();
                    return systemId;
                }

                // The cursor is set to null after closing, so each iteration starts with a fresh
                // query.
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            Log.d("DatabaseHelper", "No system found for phone number: " + phone + " (tried all variations)");

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error getting system ID: " + e.getMessage());
            e.printStackTrace();
        }
        return systemId;
    }

    /**
     * Builds the "+98", "0" and "98" prefixed forms of the same digits from whichever prefix the
     * input has; "0123", for example, gives "0123", "+98123" and "98123". Without a known prefix,
     * only inputs of 9 or 10 characters get the three prefixed forms; anything else returns just
     * itself.
     */
    private String[] generatePhoneVariations(String originalPhone) {
        List<String> variations = new ArrayList<>();

        // Start with the original format as given
        variations.add(originalPhone);

        // Generate different formats
        if (originalPhone.startsWith("+98")) {
            String withoutPrefix = originalPhone.substring(3);
            variations.add("0" + withoutPrefix);
            variations.add("98" + withoutPrefix);
        } else if (originalPhone.startsWith("0")) {
            String withoutZero = originalPhone.substring(1);
            variations.add("+98" + withoutZero);
            variations.add("98" + withoutZero);
        } else if (originalPhone.startsWith("98") && originalPhone.length() > 2) {
            String withoutPrefix = originalPhone.substring(2);
            variations.add("+98" + withoutPrefix);
            variations.add("0" + withoutPrefix);
        } else {
            // If no prefix, try different formats
            if (originalPhone.length() == 9 || originalPhone.length() == 10) {
                variations.add("+98" + originalPhone);
                variations.add("0" + originalPhone);
                variations.add("98" + originalPhone);
            }
        }

        // Remove duplicates and return array
        Set<String> uniqueVariations = new HashSet<>(variations);
        return uniqueVariations.toArray(new String[0]);
    }

    /**
     * Get all sensors for a system with names
     */
    public Cursor getSensorsForSystem(int systemId) {
        // Returns an open cursor for the caller to close, or null if opening or querying throws;
        // rowid and system_id are not in the projection.
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();

            return db.query(
                    TABLE_SENSORS,
                    new String[] { KEY_SENSOR_NAME, KEY_TEMPERATURE, KEY_HUMIDITY, KEY_IS_ACTIVE, KEY_PHONE_NUMBER },
                    KEY_SYSTEM_ID + " = ?",
                    new String[] { String.valueOf(systemId) },
                    null, null, null);

        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error getting sensors for system: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every field of the SensorData into a new row with no duplicate check, so adding an
     * existing name creates a second row for cleanupDuplicateSensors to resolve.
     */
    public boolean addSensor(SensorData sensor) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_SENSOR_NAME, sensor.getName());
            values.put(KEY_TEMPERATURE, sensor.getTemperature());
            values.put(KEY_HUMIDITY, sensor.getHumidity());
            values.put(KEY_IS_ACTIVE, sensor.isActive() ? 1 : 0);
            values.put(KEY_SYSTEM_ID, sensor.getSystemId());
            values.put(KEY_PHONE_NUMBER, sensor.getPhoneNumber());

            long result = db.insert(TABLE_SENSORS, null, values);
            Log.d("DatabaseHelper", "Sensor added with result: " + result);
            return result != -1;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error adding sensor: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets is_active on every sensor row of the system at once; returns false when the system has
     * no sensor rows.
     */
    public boolean updateSensorStatus(int systemId, boolean isActive) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_IS_ACTIVE, isActive ? 1 : 0);

            int result = db.update(
                    TABLE_SENSORS,
                    values,
                    KEY_SYSTEM_ID + " = ?",
                    new String[] { String.valueOf(systemId) });

            Log.d("DatabaseHelper", "Updated sensor status for system " + systemId + " to " + isActive + ", affected rows: " + result);
            return result > 0;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating sensor status: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Picks the first row of the system whose name yields sensorNumber, renames it, and returns
     * whether the rename touched a row. For a non-default new name, it then deletes every other
     * row of the system named exactly "sensorN". For example, with rows 4 "sensor2" and 7
     * "sensor2", renaming sensor 2 to "Hall 2" renames row 4 and deletes row 7.
     */
    public boolean updateSensorName(int sensorNumber, String newName, int systemId) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            // Find the sensor by number
            Cursor cursor = db.query(
                    TABLE_SENSORS,
                    new String[] { "ROWID", KEY_SENSOR_NAME },
                    KEY_SYSTEM_ID + "=?",
                    new String[] { String.valueOf(systemId) },
                    null, null, null
            );

            long sensorRowId = -1;
            String oldName = null;
            if (cursor != null && cursor.moveToFirst()) {
                // Index 0 is ROWID because it is first in the projection.
                int rowIdIndex = 0;
                int nameIndex = cursor.getColumnIndex(KEY_SENSOR_NAME);
                
                // Guard against invalid column index
                if (nameIndex < 0) {
                    Log.e("DatabaseHelper", "Invalid column index for KEY_SENSOR_NAME");
                    cursor.close();
                    return false;
                }
                
                do {
                    String currentName = cursor.getString(nameIndex);
                    int currentNumber = extractSensorNumber(currentName);
                    if (currentNumber == sensorNumber) {
                        sensorRowId = cursor.getLong(rowIdIndex);
                        oldName = currentName;
                        break;
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }

            // A row renamed earlier to a name without a number cannot be found here again, since
            // matching uses only extractSensorNumber.
            if (sensorRowId == -1) {
                Log.e("DatabaseHelper", "Sensor " + sensorNumber + " not found for system " + systemId);
                return false;
            }

            // Update the name
            ContentValues values = new ContentValues();
            values.put(KEY_SENSOR_NAME, newName);

            int result = db.update(
                    TABLE_SENSORS,
                    values,
                    "ROWID=?",
                    new String[] { String.valueOf(sensorRowId) }
            );

            Log.d("DatabaseHelper", "Updated sensor name from '" + oldName + "' to '" + newName +
                    "' for sensor " + sensorNumber + " in system " + systemId + ", affected rows: " + result);

            // After successful rename, ensure no duplicate default-named record exists for the same sensor number
            if (result > 0) {
                String defaultName = "sensor" + sensorNumber;
                // When the new name is the default name itself (in any case), the purge is skipped
                // and any other default-named rows stay.
                if (!newName.equalsIgnoreCase(defaultName)) {
                    Cursor dupCursor = db.query(
                            TABLE_SENSORS,
                            new String[] { "ROWID" },
                            KEY_SYSTEM_ID + "=? AND " + KEY_SENSOR_NAME + "=? AND ROWID!=?",
                            new String[] { String.valueOf(systemId), defaultName, String.valueOf(sensorRowId) },
                            null, null, null
                    );
                    if (dupCursor != null && dupCursor.moveToFirst()) {
                        do {
                            long dupRowId = dupCursor.getLong(dupCursor.getColumnIndex("ROWID"));
                            db.delete(TABLE_SENSORS, "ROWID=?", new String[] { String.valueOf(dupRowId) });
                            Log.d("DatabaseHelper", "Removed duplicate sensor with default name: " + defaultName + ", deleted rowid: " + dupRowId);
                        } while (dupCursor.moveToNext());
                        dupCursor.close();
                    } else if (dupCursor != null) {
                        dupCursor.close();
                    }
                }
            }

            return result > 0;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error updating sensor name: " + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

}
