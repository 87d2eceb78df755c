/*
 * Exercises the helper classes under Robolectric: DatabaseHelper's system, sensor and message
 * tables, the separate DatabaseManager message store, SMS command formatting and parsing, sending
 * through the platform SmsManager, the SystemManager registry and the settings in G. Each test
 * builds its helpers on the Robolectric application, and the counts it asserts assume every table
 * starts empty. Tests that change the locale save the default first and restore it in finally.
 */
package com.example.dataloggersystemsmanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.example.dataloggersystemsmanagement.Activities.G;
import com.example.dataloggersystemsmanagement.Activities.SensorData;
import com.example.dataloggersystemsmanagement.Activities.SystemManager;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;
import com.example.dataloggersystemsmanagement.database.DatabaseManager;
import com.example.dataloggersystemsmanagement.database.StructMessage;
import com.example.dataloggersystemsmanagement.methode.SMSManager;
import com.example.dataloggersystemsmanagement.methode.SmsSend;
import com.example.dataloggersystemsmanagement.methode.System;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Sums the is_active flags of the cursor's rows and closes it. */
    static int activeFlags(Cursor cursor) {
        // is_active holds 0 or 1, so the sum is the number of active rows.
        int active = 0;
        while (cursor.moveToNext()) {
            active += cursor.getInt(cursor.getColumnIndex("is_active"));
        }
        cursor.close();
        return active;
    }

    @Test
    public void systemRecords() {
        DatabaseHelper db = new DatabaseHelper(app);
        // addSystem returns the new row id as a long; the int cast matches the other lookups.
        int id = (int) db.addSystem("Oven", "0912 123 4567");
        int other = (int) db.addSystem("Dryer", "9127654321");

        assertEquals(2, db.getSystemCount());
        // The spaced national number comes back with its spaces removed and the leading 0 replaced
        // by +98, so addSystem normalizes the phone before storing it.
        assertArrayEquals(new String[] {String.valueOf(id), "Oven", "+989121234567", "0", "0", "0"},
                db.getSystemInfo(id));
        // Each accepted spelling, with a leading 0, +98, 98 or no prefix, finds the same system;
        // an unknown number gives -1.
        for (String form : new String[] {"09121234567", "+989121234567", "989121234567", "9121234567"}) {
            assertEquals(form, id, db.getSystemIdByPhone(form));
        }
        assertEquals(-1, db.getSystemIdByPhone("09120000000"));

        assertTrue(db.updateSystem(id, "Oven 2", "+989120000001"));
        assertEquals("Oven 2", db.getSystemInfo(id)[1]);
        assertTrue(db.updateSystemData(id, "21.5", "40"));

        // Both sensors belong to the second system, so its active sum starts at 2;
        // updateSensorStatus then clears every one of them to give 0.
        assertTrue(db.addSensor(new SensorData("sensor1", "21.5", "40", true, other, "")));
        assertTrue(db.addSensor(new SensorData("sensor2", "22.0", "41", true, other, "")));
        assertEquals(2, activeFlags(db.getSensorsForSystem(other)));
        assertTrue(db.updateSensorStatus(other, false));
        assertEquals(0, activeFlags(db.getSensorsForSystem(other)));

        // After the delete, getSystemInfo returns null, updateSystem reports false and the count
        // falls from 2 to 1.
        assertTrue(db.deleteSystem(id));
        assertNull(db.getSystemInfo(id));
        assertFalse(db.updateSystem(id, "Gone", "0"));
        assertEquals(1, db.getSystemCount());
    }

    @Test
    public void messageStores() {
        DatabaseHelper db = new DatabaseHelper(app);
        long first = db.addMessage("Oven", "alarm", "1405/09/26", "10:00");
        db.addMessage("Oven", "ok", "1405/09/26", "10:05");
        db.addMessage("Dryer", "ok", "1405/09/26", "10:07");
        Cursor all = db.getAllMessages();
        assertEquals(3, all.getCount());
        all.close();
        // deleteMessage matches on both id and system name: the first message belongs to Oven, so
        // asking for Dryer removes nothing.
        assertFalse(db.deleteMessage((int) first, "Dryer"));
        assertTrue(db.deleteMessage((int) first, "Oven"));
        // One Oven message remains after the single delete, so the first bulk delete returns true
        // and the second finds nothing and returns false.
        assertTrue(db.deleteAllMessages("Oven"));
        assertFalse(db.deleteAllMessages("Oven"));

        // Ids here are chosen by the caller: the maximum starts at 0 in an empty store, so the
        // three adds get ids 1, 2 and 3.
        DatabaseManager store = new DatabaseManager(app, "messageDB.db", null, 1);
        for (int i = 1; i <= 3; i++) {
            StructMessage message = new StructMessage();
            message.id = store.getMaxID_Message() + 1;
            message.system_name = i < 3 ? "Oven" : "Dryer";
            message.message = "m" + i;
            message.date = "1405/09/26";
            message.time = "10:0" + i;
            assertTrue(store.addMessage(message));
        }
        assertEquals(3, store.getMaxID_Message());
        assertArrayEquals(new String[] {"2", "Oven", "m2", "1405/09/26", "10:02"}, store.getMessageinfo(2));

        // Removing id 2 leaves 1 and 3; refreshMessageId renumbers them so m3 moves to 2, and a
        // missing id gives an array whose first entry is null rather than null itself.
        assertTrue(store.deleteMessage(2, "Oven"));
        store.refreshMessageId();
        assertEquals("m3", store.getMessageinfo(2)[2]);
        assertNull(store.getMessageinfo(3)[0]);
        // updateId_Message moves the row from id 2 to id 7.
        store.updateId_Message(2, 7);
        assertEquals("m3", store.getMessageinfo(7)[2]);
        assertNull(store.getMessageinfo(2)[0]);

        // m1 of Oven and m3 of Dryer remain, so deleting Oven's messages leaves one.
        assertEquals(2, store.getMessageCount());
        assertTrue(store.deleteAllMessage("Oven"));
        assertFalse(store.deleteAllMessage("Oven"));
        assertEquals(1, store.getMessageCount());
    }

    @Test
    public void smsCommands() {
        Locale before = Locale.getDefault();
        try {
            G.setLocal("fa");
            // Under the fa locale, both SMSManager classes must still produce ASCII digits in the
            // command.
            assertEquals("CMD:UPDATE:7",
                    com.example.dataloggersystemsmanagement.Activities.SMSManager.formatUpdateCommand(7));
            assertEquals("CMD:UPDATE:7", SMSManager.formatUpdateCommand(7));
        } finally {
            Locale.setDefault(before);
        }
        assertEquals("UPDATE:12",
                com.example.dataloggersystemsmanagement.Activities.SMSManager.createUpdateMessage("12"));
        // The response is read as id, temperature and an integer humidity; a non-numeric humidity
        // gives null.
        SMSManager.SensorResponse response = SMSManager.parseResponse("RESP:3:24.5:60");
        assertEquals(3, response.getSystemId());
        assertEquals(24.5, response.getTemperature(), 0);
        assertEquals(60, response.getHumidity());
        assertNull(SMSManager.parseResponse("RESP:3:24.5:high"));

        // The shadow records the last text sent through the default SmsManager.
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        SmsSend.sendSms("+989121234567", "mute");
        assertEquals("+989121234567", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("mute", sms.getLastSentTextMessageParams().getText());

        System system = new System("5", "+989127654321");
        SystemManager.getInstance().addSystem(system);
        // sendUpdateRequest sends UPDATE: followed by the system id to the system's own phone, the
        // same form that createUpdateMessage builds.
        system.sendUpdateRequest(app);
        assertEquals("+989127654321", sms.getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("UPDATE:5", sms.getLastSentTextMessageParams().getText());

        assertEquals(system, SystemManager.getInstance().getSystemById("5"));
        assertEquals("5", SystemManager.getInstance().getSystemIdByPhoneNumber("+989127654321"));
        // Removal clears both the id lookup and the phone lookup.
        SystemManager.getInstance().removeSystem("5");
        assertNull(SystemManager.getInstance().getSystemById("5"));
        assertNull(SystemManager.getInstance().getSystemIdByPhoneNumber("+989127654321"));
    }

    @Test
    public void settings() {
        Locale before = Locale.getDefault();
        try {
            G.setLocal("fa");
            // setLocal changes both the application's resource configuration and the JVM default
            // locale.
            assertEquals("fa", app.getResources().getConfiguration().locale.getLanguage());
            assertEquals("fa", Locale.getDefault().getLanguage());
        } finally {
            Locale.setDefault(before);
        }

        // commit writes synchronously, so loadPhoneNumbers reads these values; it copies them into
        // the static fields exactly as stored, without normalizing the phone forms.
        G.prefrences.edit().putString("sender", "09120000001").putString("reciever", "+989120000002")
                .putString("depnumber", "09120000003").putString("this", "09120000004").commit();
        G.loadPhoneNumbers();
        assertEquals("09120000001", G.SENDER);
        assertEquals("+989120000002", G.RECIEVER);
        assertEquals("09120000003", G.DEP_NUMBER);
        assertEquals("09120000004", G.THIS);
    }
}
