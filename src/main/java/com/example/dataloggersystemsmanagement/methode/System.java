/*
 * Models one remote system by id and phone number, with fourteen sensors created empty in the
 * constructor. sendUpdateRequest texts an update message built from the id to the phone number.
 * updateSensor and getSensor address sensors by a 1-based number, so 1 maps to index 0 and 14 to
 * index 13; numbers outside 1 to 14 are ignored or give null.
 */
package com.example.dataloggersystemsmanagement.methode;

import android.content.Context;
import android.telephony.SmsManager;

import com.example.dataloggersystemsmanagement.Activities.Sensor;

/**
 * Inside this package the simple name System refers to this class, not java.lang.System, so calls
 * to the latter need its full name.
 */
public class System {
    private String id;
    private String phoneNumber;
    private Sensor[] sensors;

    public System(String id, String phoneNumber) {
        this.id = id;
        this.phoneNumber = phoneNumber;
        this.sensors = new Sensor[14]; // 14 سنسور برای هر سیستم
        for (int i = 0; i < 14; i++) {
            this.sensors[i] = new Sensor();
        }
    }

    public void sendUpdateRequest(Context context) {
        String message = com.example.dataloggersystemsmanagement.Activities.SMSManager.createUpdateMessage(id);
        SmsManager smsManager = SmsManager.getDefault();
        smsManager.sendTextMessage(phoneNumber, null, message, null, null);
    }

    public void updateSensor(int sensorNumber, double temperature, double humidity) {
        if (sensorNumber >= 1 && sensorNumber <= 14) {
            sensors[sensorNumber - 1].setTemperature(temperature);
            sensors[sensorNumber - 1].setHumidity(humidity);
        }
    }

    public String getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public Sensor getSensor(int sensorNumber) {
        if (sensorNumber >= 1 && sensorNumber <= 14) {
            return sensors[sensorNumber - 1];
        }
        return null;
    }
}
