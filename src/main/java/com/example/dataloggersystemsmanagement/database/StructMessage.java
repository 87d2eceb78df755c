package com.example.dataloggersystemsmanagement.database;

/**
 * One row of the messages table in messageDB, kept as given.
 */
public class StructMessage {
    public int id;
    public String system_name;
    public String message;
    public String date;
    public String time;
}
