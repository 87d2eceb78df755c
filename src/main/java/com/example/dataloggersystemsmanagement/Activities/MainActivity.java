/*
 * Builds the system list in onCreate from loadSystems, which turns each system row into an Item
 * and also registers a matching System in SystemManager. The sensor receiver is registered in
 * onResume and removed in onPause, so it listens only while the screen is in front. Each onResume
 * also refreshes from the sensor table. Both the receiver and onResume go through
 * refreshSystemStatus, which hands every sensor row of every system to the adapter. A successful
 * add in the dialog writes the row and then reloads the whole list.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.R;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;
import com.example.dataloggersystemsmanagement.methode.Item;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen. Lists the stored systems, registers each in SystemManager, adds new ones and
 * derives their status from the sensor rows whenever it resumes or a SENSOR_DATA_UPDATED broadcast
 * arrives.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before the first loadSystems call; every database read and write here
     * goes through it.
     */
    private DatabaseHelper dbHelper;
    private SystemAdapter adapter;
    /**
     * Kept in a field so onPause can unregister the same instance that onResume registered. It
     * ignores the intent's extras and rereads all sensors.
     */
    private final BroadcastReceiver sensorUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSystemStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));

        dbHelper = new DatabaseHelper(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView_main);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Loading here also fills SystemManager, so the registry holds the stored systems as soon
        // as the screen is created.
        adapter = new SystemAdapter(this, loadSystems());
        recyclerView.setAdapter(adapter);

        findViewById(R.id.fabAdd).setOnClickListener(v -> showAddSystemDialog());
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        // Returning false for the oven item opens OvenCheck without marking that item as selected;
        // any other item returns true and is only selected.
        bottomNavigation.setOnNavigationItemSelectedListener(item -> {
            if (item.getItemId() == R.id.navigation_oven) {
                startActivity(new Intent(this, OvenCheck.class));
                return false;
            }
            return true;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("SENSOR_DATA_UPDATED");
        // The overload with flags exists from API 26; with RECEIVER_NOT_EXPORTED, only broadcasts
        // from within the app are delivered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(sensorUpdateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(sensorUpdateReceiver, filter);
        }
        // Updates sent while the screen was paused reached no receiver, so this catches them up.
        refreshSystemStatus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(sensorUpdateReceiver);
    }

    private List<Item> loadSystems() {
        List<Item> systems = new ArrayList<>();
        Cursor cursor = dbHelper.getAllSystems();
        while (cursor.moveToNext()) {
            // Columns are looked up by name on each row; an empty table yields an empty list.
            int id = cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_ID));
            String phone = cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_PHONE));
            systems.add(new Item(id, cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)), phone,
                    cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_STATUS))));
            // The id is registered as text; calling loadSystems again after an add calls addSystem
            // once more for every existing row too.
            SystemManager.getInstance().addSystem(
                    new com.example.dataloggersystemsmanagement.methode.System(String.valueOf(id), phone));
        }
        cursor.close();
        return systems;
    }

    private void refreshSystemStatus() {
        List<SensorData> sensors = new ArrayList<>();
        Cursor cursor = dbHelper.getAllSensors();
        while (cursor.moveToNext()) {
            // An is_active of 1 becomes true and any other value becomes false.
            sensors.add(new SensorData(
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_SENSOR_NAME)),
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_TEMPERATURE)),
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_HUMIDITY)),
                    cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_IS_ACTIVE)) == 1,
                    cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SYSTEM_ID)),
                    cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_PHONE_NUMBER))));
        }
        cursor.close();
        adapter.updateSensorData(sensors);
    }

    /**
     * An empty field, or a phone that systemExists finds, adds nothing and says so in a Toast.
     */
    private void showAddSystemDialog() {
        // No parent is passed because the dialog hosts the view.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_system, null);
        EditText etSystemName = view.findViewById(R.id.etSystemName);
        EditText etPhoneNumber = view.findViewById(R.id.etPhoneNumber);
        new AlertDialog.Builder(this)
                .setTitle(R.string.add_system)
                .setView(view)
                .setPositiveButton("افزودن", (dialog, which) -> {
                    String name = etSystemName.getText().toString().trim();
                    String phone = etPhoneNumber.getText().toString().trim();
                    // Input is trimmed first, so whitespace-only fields count as empty; the phone
                    // is checked for a duplicate only when both fields are filled.
                    if (name.isEmpty() || phone.isEmpty()) {
                        Toast.makeText(this, "نام و شماره تلفن را وارد کنید", Toast.LENGTH_SHORT).show();
                    } else if (dbHelper.systemExists(phone)) {
                        Toast.makeText(this, "این شماره قبلا ثبت شده است", Toast.LENGTH_SHORT).show();
                    } else {
                        // The reload rebuilds the list from the table and registers the new system
                        // in SystemManager.
                        dbHelper.addSystem(name, phone);
                        adapter.updateData(loadSystems());
                    }
                })
                .setNegativeButton("انصراف", null)
                .show();
    }
}
