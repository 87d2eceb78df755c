package com.example.dataloggersystemsmanagement.Activities;

/**
 * The last temperature and humidity that a System holds in memory for one of its sensors.
 */
public class Sensor {
    private double temperature;
    private double humidity;

    public double getTemperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = temperature;
    }

    public double getHumidity() {
        return humidity;
    }

    public void setHumidity(double humidity) {
        this.humidity = humidity;
    }
}
