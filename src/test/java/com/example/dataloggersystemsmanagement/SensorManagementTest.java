/*
 * Exercises the sensor screen under Robolectric against a real DatabaseHelper on the test
 * application. Each test starts from a fresh system added in setUp and opens the screen with
 * intent extras. It then clicks views, sends broadcasts or advances the main looper clock. Finally
 * it checks the list rows, the stored sensor rows, shared preferences and the message captured by
 * the shadow SMS manager. Where a test needs SMS permissions, it grants them before the screen is
 * opened.
 */
package com.example.dataloggersystemsmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.Activities.SensorManagement;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;
import com.example.dataloggersystemsmanagement.methode.HelpFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SensorManagementTest {
    private Context app;
    private DatabaseHelper db;
    /**
     * Id returned by addSystem, narrowed from long to int; it is passed as the system_id extra,
     * used in the preferences file name and matched against the broadcast's SYSTEM_ID extra.
     */
    private int systemId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // The stored number differs from the phone_number extra; the SMS tests expect the extra's
        // value as the destination.
        systemId = (int) db.addSystem("Oven", "09121234567");
    }

    /** Opens the screen with the extras that SystemAdapter puts on a row's tap. */
    private SensorManagement open() {
        Intent intent = new Intent(app, SensorManagement.class)
                .putExtra("system_id", systemId)
                .putExtra("system_name", "Oven")
                .putExtra("phone_number", "+989121234567");
        // setup() drives the activity through create, start, resume and visible, and idle() then
        // runs the tasks it posted so the first load is on screen before any assertion.
        SensorManagement activity = Robolectric.buildActivity(SensorManagement.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only tasks due at the current looper time; it does not move the clock, which the
        // timed tests do with idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(SensorManagement activity, int position) {
        return TestViews.row(activity, R.id.recyclerView, position);
    }

    private static String text(View row, int id) {
        return TestViews.text(row, id);
    }

    private int storedActiveSensors() {
        // Compared with 1 after one sensor receives data and with 0 after the update command.
        return HelpersTest.activeFlags(db.getSensorsForSystem(systemId));
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static ShadowSmsManager sms() {
        // The shadow of the default SmsManager records the last sent text, so tests read the
        // destination and body from it.
        return shadowOf(SmsManager.getDefault());
    }

    private void grantSmsPermissions() {
        // These are the two permissions the update button is expected to request, in this order.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void firstOpeningStoresAndShowsFourteenSensors() {
        SensorManagement activity = open();

        // Both the adapter and the database must hold fourteen sensors after the first opening.
        assertEquals(14, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Cursor cursor = db.getSensorsForSystem(systemId);
        assertEquals(14, cursor.getCount());
        cursor.close();
        // Position 13 is the last row; default titles are one-based, so position p shows "sensor"
        // followed by p+1.
        View row = row(activity, 13);
        assertEquals("sensor14", text(row, R.id.sensorTitle));
        assertEquals("0.0°C", text(row, R.id.temperatureValue));
        assertEquals("0.0%", text(row, R.id.humidityValue));
        // A sensor with no data shows zero readings and the inactive status colour.
        assertEquals(ContextCompat.getColor(app, R.color.status_inactive),
                ((ColorDrawable) row.findViewById(R.id.statusIndicator).getBackground()).getColor());
    }

    @Test
    public void tappingATitleRenamesTheSensorAndBlankNamesChangeNothing() {
        SensorManagement activity = open();

        row(activity, 2).findViewById(R.id.sensorTitle).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestViews.find(dialog.getWindow().getDecorView(), EditText.class).setText("Door");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("Door", text(row(activity, 2), R.id.sensorTitle));
        // The preference file is per system and its key is one-based, so position 2 is stored
        // under "sensor_3".
        assertEquals("Door", app.getSharedPreferences("SensorPrefs_" + systemId, Context.MODE_PRIVATE)
                .getString("sensor_3", null));
        Cursor cursor = db.getSensorsForSystem(systemId);
        cursor.moveToPosition(2);
        // Column 0 is the sensor name, and cursor rows follow list positions.
        assertEquals("Door", cursor.getString(0));
        cursor.close();

        row(activity, 3).findViewById(R.id.sensorTitle).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A whitespace-only name must leave the default title at position 3, "sensor4".
        TestViews.find(dialog.getWindow().getDecorView(), EditText.class).setText("  ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("sensor4", text(row(activity, 3), R.id.sensorTitle));
    }

    @Test
    public void updateWithoutPermissionsAsksForThemAndSendsNothing() {
        SensorManagement activity = open();
        // Clears any earlier message so that a null result below proves this click sent nothing.
        sms().clearLastSentTextMessageParams();

        activity.findViewById(R.id.updateButton).performClick();

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.SEND_SMS, asked[0]);
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[1]);
        // No confirmation dialog may appear while permissions are missing.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(sms().getLastSentTextMessageParams());
    }

    @Test
    public void updateSendsUpdateToThePhoneAndMarksSensorsInactive() {
        grantSmsPermissions();
        SensorManagement activity = open();
        // Sensor number 1 maps to list position 0; giving it readings makes exactly one sensor
        // active.
        db.updateSensorData(systemId, 1, 21.5, 40);
        assertEquals(1, storedActiveSensors());

        activity.findViewById(R.id.updateButton).performClick();
        // The update asks for confirmation first; after sending, every stored sensor is expected
        // to be inactive again.
        confirm();

        assertEquals("+989121234567", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("update", sms().getLastSentTextMessageParams().getText());
        assertEquals(0, storedActiveSensors());
    }

    @Test
    public void muteSendsMute() {
        grantSmsPermissions();
        SensorManagement activity = open();

        activity.findViewById(R.id.muteButton).performClick();
        confirm();

        assertEquals("+989121234567", sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("mute", sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void toolbarRefreshItemReloadsTheSensors() {
        SensorManagement activity = open();
        // Rebuilds the options menu and idles so the toolbar menu exists before the item is looked
        // up.
        activity.invalidateOptionsMenu();
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_refresh));

        db.updateSensorData(systemId, 1, 21.5, 40);
        // performIdentifierAction returns true only when the item's action was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        idle();

        assertEquals("21.5°C", text(row(activity, 0), R.id.temperatureValue));
    }

    @Test
    public void updateBroadcastForThisSystemReloadsTheSensors() {
        SensorManagement activity = open();
        db.updateSensorData(systemId, 2, 22.0, 41);

        // A broadcast for another system id must not reload; 600 ms of looper time lets any
        // delayed reload run before the check, so sensor 2 at position 1 still shows 0.0.
        activity.sendBroadcast(new Intent("SENSOR_DATA_UPDATED").putExtra("SYSTEM_ID", systemId + 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("0.0°C", text(row(activity, 1), R.id.temperatureValue));

        activity.sendBroadcast(new Intent("SENSOR_DATA_UPDATED").putExtra("SYSTEM_ID", systemId));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("22.0°C", text(row(activity, 1), R.id.temperatureValue));
        // After reloading, a sensor with data shows the active status colour.
        assertEquals(ContextCompat.getColor(app, R.color.status_active),
                ((ColorDrawable) row(activity, 1).findViewById(R.id.statusIndicator).getBackground()).getColor());
    }

    @Test
    public void autoRefreshReloadsEveryThirtySeconds() {
        SensorManagement activity = open();
        db.updateSensorData(systemId, 5, 19.0, 50);

        // Nothing reloads by 29 seconds, but it has by 31; this places the refresh period between
        // the two, and sensor 5 appears at position 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals("0.0°C", text(row(activity, 4), R.id.temperatureValue));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("19.0°C", text(row(activity, 4), R.id.temperatureValue));
    }

    @Test
    public void helpButtonShowsTheHelp() {
        SensorManagement activity = open();

        activity.findViewById(R.id.helpButton).performClick();
        idle();

        // The help dialog is looked up by the tag "help_dialog", and its root view is expected to
        // be a TextView whose text mentions "update".
        DialogFragment help = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("help_dialog");
        assertTrue(help instanceof HelpFragment);
        assertTrue(help.getDialog().isShowing());
        assertTrue(((TextView) help.getView()).getText().toString().contains("update"));
    }
}
