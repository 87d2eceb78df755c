/*
 * Drives MainActivity under Robolectric and checks what the user sees. Each test seeds rows
 * through its own DatabaseHelper before start(), because the list is read in onCreate. It then
 * clicks views, fills dialogs and reads rows, toasts and the next started activity. Idling the
 * main looper after each action lets posted work, such as list updates and broadcast delivery,
 * finish before the assertions.
 */
package com.example.dataloggersystemsmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.Activities.MainActivity;
import com.example.dataloggersystemsmanagement.Activities.OvenCheck;
import com.example.dataloggersystemsmanagement.Activities.SensorData;
import com.example.dataloggersystemsmanagement.Activities.SensorManagement;
import com.example.dataloggersystemsmanagement.Activities.SystemManager;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shares data with the activity's helper, so rows added here before start() are the ones
     * listed.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        db = new DatabaseHelper(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        // setup runs create, start and resume, so the receiver is registered and one status
        // refresh has already run.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(MainActivity activity, int position) {
        return TestViews.row(activity, R.id.recyclerView_main, position);
    }

    private static String text(View row, int id) {
        return TestViews.text(row, id);
    }

    private static int rowCount(MainActivity activity) {
        // Counts adapter items rather than laid-out rows, so it also works when the list is empty.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView_main)).getAdapter().getItemCount();
    }

    /**
     * Opens the add dialog through the floating button, fills both fields and presses the positive
     * button, which runs the dialog's validation and, on success, the list reload.
     */
    private static void addThroughDialog(MainActivity activity, String name, String phone) {
        activity.findViewById(R.id.fabAdd).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etSystemName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etPhoneNumber)).setText(phone);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartListsAndRegistersStoredSystems() {
        long id = db.addSystem("Oven A", "09121234567");
        MainActivity activity = start();

        assertEquals("Data Logger Systems Management", activity.getSupportActionBar().getTitle());
        // Only checks that the configured language is a valid ISO code, not which one.
        assertTrue(Arrays.asList(Locale.getISOLanguages()).contains(
                RuntimeEnvironment.getApplication().getResources().getConfiguration().locale.getLanguage()));
        View row = row(activity, 0);
        assertEquals("Oven A", text(row, R.id.systemName));
        // The national number entered at setup is shown in its stored +98 form.
        assertEquals("+989121234567", text(row, R.id.phoneNumber));
        // A system with no sensor rows shows the inactive label.
        assertEquals("غیرفعال", text(row, R.id.status));
        assertEquals("+989121234567",
                SystemManager.getInstance().getSystemById(String.valueOf(id)).getPhoneNumber());
    }

    @Test
    public void addSystemDialogAddsOnlyCompleteNewSystems() {
        MainActivity activity = start();

        // A blank phone triggers the empty-field toast and adds no row.
        addThroughDialog(activity, "Oven B", "");
        assertEquals(0, rowCount(activity));
        assertEquals("نام و شماره تلفن را وارد کنید", ShadowToast.getTextOfLatestToast());

        addThroughDialog(activity, "Oven B", "0912 765 4321");
        assertEquals(1, rowCount(activity));
        assertEquals("Oven B", text(row(activity, 0), R.id.systemName));

        // The +98 form of the number just added counts as a duplicate, so neither the list nor the
        // table grows.
        addThroughDialog(activity, "Copy", "+989127654321");
        assertEquals(1, rowCount(activity));
        assertEquals(1, db.getSystemCount());
        assertEquals("این شماره قبلا ثبت شده است", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingTheNameRenamesTheSystem() {
        long id = db.addSystem("Old", "09120000001");
        MainActivity activity = start();

        row(activity, 0).findViewById(R.id.systemName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first EditText in the rename dialog's window takes the new name.
        TestViews.find(dialog.getWindow().getDecorView(), EditText.class).setText("New name");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("New name", text(row(activity, 0), R.id.systemName));
        // The new name is written to the table, not only to the row.
        assertEquals("New name", db.getSystemInfo((int) id)[1]);
    }

    @Test
    public void statusTurnsActiveWhenASensorOfTheSystemIsActive() {
        long id = db.addSystem("Oven", "09120000002");
        long other = db.addSystem("Idle", "09120000003");
        MainActivity activity = start();
        assertEquals("غیرفعال", text(row(activity, 0), R.id.status));

        // The first system gets a reading through updateSensorData and the second gets an inactive
        // sensor; the broadcast then makes the open screen refresh, so only the first turns
        // active.
        db.updateSensorData((int) id, 3, 21.5, 40);
        db.addSensor(new SensorData("sensor1", "0.0", "0.0", false, (int) other, ""));
        activity.sendBroadcast(new Intent("SENSOR_DATA_UPDATED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("فعال", text(row(activity, 0), R.id.status));
        assertEquals("غیرفعال", text(row(activity, 1), R.id.status));
    }

    @Test
    public void tappingARowOpensItsSensorScreen() {
        long id = db.addSystem("Oven", "09120000004");
        MainActivity activity = start();

        // A row tap starts SensorManagement with the row's id, name and stored phone as extras.
        row(activity, 0).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SensorManagement.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getIntExtra("system_id", -1));
        assertEquals("Oven", next.getStringExtra("system_name"));
        assertEquals("+989120000004", next.getStringExtra("phone_number"));
    }

    @Test
    public void ovenItemOpensTheOvenCheck() {
        MainActivity activity = start();

        // Clicking the item's view fires the navigation listener, which starts OvenCheck.
        activity.findViewById(R.id.navigation_oven).performClick();

        assertEquals(OvenCheck.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
