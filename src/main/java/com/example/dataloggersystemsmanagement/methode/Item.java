/*
 * Holds one system row for the main list; id and phone number are fixed at construction, while
 * name and status have setters so a row can be renamed or have its status changed in place.
 */
package com.example.dataloggersystemsmanagement.methode;

/**
 * One system row of the main list. Status 1 means active, any other value inactive.
 */
public class Item {
    private int id;
    private String systemName;
    private String phoneNumber;
    private int status;

    public Item(int id, String systemName, String phoneNumber, int status) {
        this.id = id;
        this.systemName = systemName;
        this.phoneNumber = phoneNumber;
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
