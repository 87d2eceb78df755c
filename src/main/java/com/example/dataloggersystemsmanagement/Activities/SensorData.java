/*
 * Holds one sensor row as MainActivity reads it from the sensor table and as addSensor writes it;
 * name, active flag and both readings can change after construction, while the system id and phone
 * number stay as given.
 */
package com.example.dataloggersystemsmanagement.Activities;

/**
 * One sensor row of a system. Readings are kept as the text stored in the database, for example
 * "21.5".
 */
public class SensorData {
    private String name;
    private String temperature;
    private String humidity;
    private boolean isActive;
    private int systemId;
    private String phoneNumber;

    public SensorData(String name, String temperature, String humidity, boolean isActive, int systemId, String phoneNumber) {
        this.name = name;
        this.temperature = temperature;
        this.humidity = humidity;
        this.isActive = isActive;
        this.systemId = systemId;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getHumidity() {
        return humidity;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public int getSystemId() {
        return systemId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Both readings are replaced together and kept as text, with no parsing or range check.
     */
    public void updateValues(String temperature, String humidity) {
        this.temperature = temperature;
        this.humidity = humidity;
    }
}
