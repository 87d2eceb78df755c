/*
 * Keeps received messages in one SQLite table whose rows hold an id plus system name, message,
 * date and time strings. Callers insert, delete and renumber rows by id, and read a row count, the
 * highest id or one row as a five-string array. refreshMessageId combines these reads and updates
 * so that, after deletions, ids run again from 1 to the row count. Most methods catch their own
 * failures, show them in a long Toast tagged e1 to e6, and return false or null instead of
 * throwing.
 */
package com.example.dataloggersystemsmanagement.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.example.dataloggersystemsmanagement.Activities.G;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "messageDB.db";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * every stored message.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "messages";
    private static final String NAME_COL = "systemName";

    /**
     * The name and version arguments are not used; the file name and version always come from the
     * constants above.
     */
    public DatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns are created in the order _id, systemName, message, date, time, and
        // getMessageinfo reads them by these positions.
        String query = " CREATE TABLE IF NOT EXISTS messages (  " +
                " _id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL  UNIQUE, " +
                " systemName           VARCHAR( 200 ), " +
                " message              VARCHAR( 200 ), " +
                " date                 VARCHAR( 200 ), " +
                " time                 VARCHAR( 200 ) " +
                " );";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all rows rather than migrating them, then rebuilds the empty table.
        String query = " DROP TABLE IF EXISTS messages";
        db.execSQL(query);
        onCreate(db);
    }

    /**
     * The caller supplies _id, so an id already in the table breaks the primary key, the insert
     * throws, and false is returned after the Toast.
     */
    public boolean addMessage(StructMessage structMessage){
        boolean res;
        try {
            String query = "INSERT INTO messages (_id, systemName,message,date,time) VALUES ( ?, ? , ? , ? ,? )";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(query, new Object[] {structMessage.id, structMessage.system_name, structMessage.message, structMessage.date, structMessage.time});
            db.close();
            res = true;
        }
        catch (Exception ex){
            res = false;
            Toast.makeText(G.context,"e1_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return res;
    }


    /**
     * A row is removed only when both id and system name match; execSQL reports no row count, so
     * true comes back even when nothing matched.
     */
    public boolean deleteMessage(int id,String systemName){
        boolean res;
        try {
            String query = "DELETE FROM messages WHERE _id = ? AND systemName = ?";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(query, new Object[] {id, systemName});
            db.close();
            res = true;
        }
        catch (Exception ex){
            res = false;
            Toast.makeText(G.context,"e2_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return res;
    }
    /**
     * Counts all rows, of every system name, by reading the size of a full-table cursor.
     */
    public  int getMessageCount(){
        String countQuery = "SELECT  * FROM messages";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt =cursor.getCount();
        cursor.close();
        return cnt;
    }
    /**
     * Returns true only if at least one row of that system name was deleted, so an unknown name
     * gives false with no Toast.
     */
    public boolean deleteAllMessage(String systemName) {
        boolean res;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            res = db.delete("messages", "systemName=?", new String[] {systemName} ) > 0;
        } catch (Exception ex) {
            res = false;
            Toast.makeText(G.context,"e3_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return res;
    }
    /**
     * Moves one row to a new id; if newId is already taken the update throws and only the Toast
     * reports it, since nothing is returned.
     */
    public void updateId_Message(int oldId,int newId){
        try {
            String query = "UPDATE messages  SET _id='"+ newId +"'"+ "WHERE _id = " + oldId;
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(query);
            db.close();

        }catch (Exception ex) {
            Toast.makeText(G.context,"e4_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }
    /**
     * Returns {_id, systemName, message, date, time} for the row with this id; if no row has it
     * the array holds five nulls, and null is returned only when the lookup throws.
     */
    public   String[] getMessageinfo(int id)
    {
        try
        {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.query("messages", null, " _id =" + id, null, null, null, null);
            String[] arrData = new String[5];
            if (cursor != null && cursor.moveToFirst()) {
                arrData[0] = cursor.getString(0);
                arrData[1] = cursor.getString(1);
                arrData[2] = cursor.getString(2);
                arrData[3] = cursor.getString(3);
                arrData[4] = cursor.getString(4);
            }
            if (cursor != null)
                cursor.close();
            db.close();
            return arrData;
        }
        catch (Exception ex){
            Toast.makeText(G.context,"e5_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * MAX without GROUP BY always yields one row, so for a table holding ids 1, 2 and 7 this
     * returns 7 although only three rows exist.
     */
    public int getMaxID_Message() {
        int id=0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor mCursor = db.rawQuery("SELECT MAX(_id) AS  _id FROM messages", null);
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            id  = mCursor.getInt(0);
        }
        mCursor.close();
        return id;
    }

    /**
     * Walks ids 1 to the highest id. It sorts ids that hold a row into usedIds and ids with no row
     * into freeIds, then moves each row above the lowest gap down, in order, so the ids run 1 to
     * the row count. If freeIds is empty the first lookup throws, one Toast appears and nothing is
     * renumbered.
     */
    public void refreshMessageId(){
        int i,j;
        int maxId = getMaxID_Message();
        String[] info;
        List<String> usedIds = new ArrayList<>();
        List<String> freeIds = new ArrayList<>();
        // Each id calls getMessageinfo, which opens and closes the database, so a highest id of n
        // costs n lookups.
        for (j = 1; j <= maxId; j++) {
            info = getMessageinfo(j);
            if (info != null) {
                // info[0] is null only when no row has id j, which marks j as a gap.
                if (info[0] != null)
                    usedIds.add(info[0]);
                else
                    freeIds.add(j + "");
            }
        }
        // Rows moved so far: the next free id is the lowest gap plus this count.
        int movedCount=0;

        for (i = 0; i < usedIds.size(); i++) {
            try {
                // Example: ids 1, 2, 4, 5 give freeIds [3]; 1 and 2 stay, 4 moves to 3 and 5 to 4
                // as movedCount rises to 2.
                if (Integer.parseInt(usedIds.get(i)) > Integer.parseInt(freeIds.get(0)) + movedCount) {
                    updateId_Message(Integer.parseInt(usedIds.get(i)), Integer.parseInt(freeIds.get(0)) + movedCount);
                    movedCount++;
                }
            }
            catch (Exception ex) {
                Toast.makeText(G.context,"e6_DB_message:"+ex.getMessage(),Toast.LENGTH_LONG).show();
                ex.printStackTrace();
                break;
            }
        }

    }
}
