/*
 * Feeds hand-built SMS-DELIVER PDUs to the app as SMS_RECEIVED broadcasts. It checks the sensor
 * rows stored for the system added in setUp, the matching System in SystemManager, the
 * SENSOR_DATA_UPDATED broadcast and the values shown by open screens. A reading must come from the
 * system's number, in either the international or the national form, and its body must parse as
 * the sensor JSON; otherwise nothing is stored or broadcast.
 */
package com.example.dataloggersystemsmanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.example.dataloggersystemsmanagement.Activities.MainActivity;
import com.example.dataloggersystemsmanagement.Activities.SensorManagement;
import com.example.dataloggersystemsmanagement.Activities.SystemManager;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    /**
     * Two sensors with different key spellings, t and h against temp and humi, both land as
     * sensor1 and sensor2 with their temperature and humidity.
     */
    private static final String READING = "{'s1':{'t':21.5,'h':40},'sensor2':{'temp':22,'humi':41}}";
    private Application app;
    private DatabaseHelper db;
    private int systemId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = new DatabaseHelper(app);
        // The national form is stored, and messages from both the +98 and the 0 form of the number
        // are matched to it.
        systemId = (int) db.addSystem("Oven", "09121234567");
    }

    /**
     * An SMS-DELIVER PDU in UCS-2 from the given sender; part and parts above 1 add a
     * concatenation header.
     */
    private static byte[] pdu(String sender, String text, int part, int parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // International senders lose the plus and take the other address-type byte.
        boolean international = sender.startsWith("+");
        String digits = international ? sender.substring(1) : sender;
        out.write(0x00);
        // The first byte differs when a concatenation header follows.
        out.write(parts > 1 ? 0x44 : 0x04);
        // The address length counts digits, not bytes.
        out.write(digits.length());
        out.write(international ? 0x91 : 0x81);
        // An odd digit count is padded with F, and each pair is written with its second digit in
        // the high nibble.
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Character.digit(padded.charAt(i + 1), 16) << 4 | Character.digit(padded.charAt(i), 16));
        }
        out.write(0x00);
        // This byte selects UCS-2, matching the UTF-16BE body.
        out.write(0x08);
        out.writeBytes(new byte[] {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The header's last two bytes are the part count and this part's number; the byte before
        // them is the same in every part, which lets the receiver join them.
        byte[] header = parts > 1 ? new byte[] {0x05, 0x00, 0x03, 0x2A, (byte) parts, (byte) part} : new byte[0];
        // The length counts the octets of header and body together.
        out.write(header.length + body.length);
        out.writeBytes(header);
        out.writeBytes(body);
        return out.toByteArray();
    }

    private void receive(byte[]... pdus) {
        // All parts go in one broadcast under the pdus extra.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each stored sensor row of the system as "name temperature humidity active". */
    private String storedSensors() {
        StringBuilder rows = new StringBuilder();
        Cursor cursor = db.getSensorsForSystem(systemId);
        while (cursor.moveToNext()) {
            // Columns are read by position: name, temperature, humidity, then the active flag as
            // an int.
            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ')
                    .append(cursor.getString(2)).append(' ').append(cursor.getInt(3)).append('\n');
        }
        cursor.close();
        return rows.toString();
    }

    private boolean updateBroadcastSent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("SENSOR_DATA_UPDATED".equals(intent.getAction())
                    && intent.getIntExtra("SYSTEM_ID", -1) == systemId) {
                return true;
            }
        }
        return false;
    }

    private static String shown(android.app.Activity activity, int list, int position, int id) {
        return TestViews.text(TestViews.row(activity, list, position), id);
    }

    @Test
    public void readingUpdatesTheDatabaseAndRefreshesTheOpenScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent open = new Intent(app, SensorManagement.class).putExtra("system_id", systemId);
        SensorManagement sensors = Robolectric.buildActivity(SensorManagement.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        receive(pdu("+989121234567", READING, 1, 1));

        String stored = storedSensors();
        // This test, with SensorManagement open, expects 14 rows in all, with sensor3 at zero and
        // inactive; the split test below, with no screen open, expects only the two named rows.
        assertTrue(stored, stored.startsWith("sensor1 21.5 40.0 1\nsensor2 22.0 41.0 1\nsensor3 0.0 0.0 0\n"));
        assertEquals(14, stored.split("\n").length);
        assertEquals(21.5, SystemManager.getInstance().getSystemById(String.valueOf(systemId))
                .getSensor(1).getTemperature(), 0);

        // Moves the main looper's clock 1.6 s forward so work posted with a delay has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertTrue(updateBroadcastSent());
        assertEquals("21.5°C", shown(sensors, R.id.recyclerView, 0, R.id.temperatureValue));
        assertEquals("41.0%", shown(sensors, R.id.recyclerView, 1, R.id.humidityValue));
        assertEquals("فعال", shown(main, R.id.recyclerView_main, 0, R.id.status));
    }

    @Test
    public void readingSplitOverTwoPdusFromTheNationalFormIsJoined() {
        // The body is split after 30 characters into two parts that share the reference.
        receive(pdu("09121234567", READING.substring(0, 30), 1, 2),
                pdu("09121234567", READING.substring(30), 2, 2));

        assertEquals("sensor1 21.5 40.0 1\nsensor2 22.0 41.0 1\n", storedSensors());
    }

    @Test
    public void readingFromAnUnknownSenderChangesNothing() {
        receive(pdu("+989120000000", READING, 1, 1));
        // Idling the same 1.6 s as above shows that no delayed broadcast follows either.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals("", storedSensors());
        assertFalse(updateBroadcastSent());
    }

    @Test
    public void bodyThatIsNotJsonChangesNothing() {
        receive(pdu("+989121234567", "{alarm on}", 1, 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

        assertEquals("", storedSensors());
        assertFalse(updateBroadcastSent());
    }
}
