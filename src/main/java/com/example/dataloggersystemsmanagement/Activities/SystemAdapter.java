/*
 * Shows the stored systems in a RecyclerView with name, phone number and a status label colored
 * from each Item's status. Tapping a row opens SensorManagement with the system's ID, name and
 * phone. Tapping the name opens a dialog that renames the system in memory and in the database.
 * updateSensorData recomputes each system's status from a batch of SensorData, where status 1
 * means at least one matching sensor is active. It then rebinds all rows, on the UI thread when
 * the context is MainActivity. All views share one typeface loaded from the app assets.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.R;
import com.example.dataloggersystemsmanagement.database.DatabaseHelper;
import com.example.dataloggersystemsmanagement.methode.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SystemAdapter extends RecyclerView.Adapter<SystemAdapter.ViewHolder> {

    private static final String TAG = "SystemAdapter";
    /**
     * Held as a CopyOnWriteArrayList private to the adapter. The caller's list is copied once, so
     * later changes to it don't reach the adapter until updateData.
     */
    private final List<Item> systemList;
    private final Context context;
    private final Typeface customFont;

    public SystemAdapter(Context context, List<Item> systemList) {
        this.context = context;
        // Copy into a CopyOnWriteArrayList
        this.systemList = new CopyOnWriteArrayList<>(systemList);
        // Loaded once here and reused for every bound view and for the rename dialog.
        this.customFont = Typeface.createFromAsset(context.getAssets(), "fonts/font.ttf");
        Log.d(TAG, String.format("Adapter created with %d systems", systemList.size()));
        for (Item system : systemList) {
            Log.d(TAG, String.format("System in list: %s (ID: %d, Phone: %s, Status: %d)",
                    system.getSystemName(), system.getId(), system.getPhoneNumber(), system.getStatus()));
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            Log.d(TAG, "Creating new ViewHolder");
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_system, parent, false);
            ViewHolder holder = new ViewHolder(view);
            Log.d(TAG, "ViewHolder created successfully");
            return holder;
        } catch (Exception e) {
            Log.e(TAG, "Error creating ViewHolder: " + e.getMessage());
            e.printStackTrace();
            // The exception is rethrown after logging, since onCreateViewHolder must return a
            // holder or fail.
            throw e;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try {
            Log.d(TAG, String.format("Binding view for position: %d", position));
            
            // Guards against a bind for a position beyond the current list, for example after the
            // list shrank before RecyclerView caught up; the row then keeps its old content.
            if (position >= systemList.size()) {
                Log.e(TAG, String.format("Position %d is out of bounds (size: %d)", position, systemList.size()));
                return;
            }
            
            Item system = systemList.get(position);
            if (system == null) {
                Log.e(TAG, String.format("Item at position %d is null", position));
                return;
            }
            
            Log.d(TAG, String.format("Binding system: %s (ID: %d, Phone: %s, Status: %d)",
                    system.getSystemName(), system.getId(), system.getPhoneNumber(), system.getStatus()));
            
            // Update basic info
            if (holder.systemName != null) {
                holder.systemName.setText(system.getSystemName());
                holder.systemName.setTypeface(customFont);
                Log.d(TAG, String.format("Set system name: %s", system.getSystemName()));
            } else {
                Log.e(TAG, "systemName TextView is null");
            }
            
            if (holder.phoneNumber != null) {
                holder.phoneNumber.setText(system.getPhoneNumber());
                holder.phoneNumber.setTypeface(customFont);
                Log.d(TAG, String.format("Set phone number: %s", system.getPhoneNumber()));
            } else {
                Log.e(TAG, "phoneNumber TextView is null");
            }
            
            // Each view is checked for null because ViewHolder only logs missing ids and still
            // builds the holder.
            if (holder.status != null && holder.statusIndicator != null) {
                // Set status text and color
                String statusText = system.getStatus() == 1 ? "فعال" : "غیرفعال";
                // Status 1 selects the active label and color; any other value, including 0,
                // selects the inactive ones. The indicator is tinted with a color filter, unlike
                // SensorAdapter, which sets its background.
                int statusColor = system.getStatus() == 1 ? 
                    ContextCompat.getColor(context, R.color.status_active) :
                    ContextCompat.getColor(context, R.color.status_inactive);
                
                holder.status.setText(statusText);
                holder.status.setTextColor(statusColor);
                holder.status.setTypeface(customFont);
                
                // Tint status indicator
                holder.statusIndicator.setColorFilter(statusColor);
                
                Log.d(TAG, String.format("Set status: %s with color: %d", statusText, statusColor));
            } else {
                Log.e(TAG, "status TextView or statusIndicator is null");
            }

            // Set click listener for the item
            holder.itemView.setOnClickListener(v -> {
                try {
                    Log.d(TAG, String.format("Opening SensorManagement for system: %s (ID: %d)", 
                        system.getSystemName(), system.getId()));
                    // The lambda captured this bind's Item, so the extras come from the system
                    // shown when the row was last bound.
                    Intent intent = new Intent(context, SensorManagement.class);
                    intent.putExtra("system_id", system.getId());
                    intent.putExtra("system_name", system.getSystemName());
                    intent.putExtra("phone_number", system.getPhoneNumber());
                    context.startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Error starting SensorManagement: " + e.getMessage());
                    e.printStackTrace();
                }
            });

            // Set click listener for edit name
            holder.systemName.setOnClickListener(v -> showEditNameDialog(position, system));
            
            // The name view now handles its own taps, so tapping the name opens the rename dialog
            // instead of SensorManagement. The dialog gets the position and Item captured at this
            // bind.
            Log.d(TAG, String.format("View binding completed for position: %d", position));
        } catch (Exception e) {
            // Any failure during binding is logged and swallowed, which can leave the row partly
            // bound.
            Log.e(TAG, "Error in onBindViewHolder: " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        int count = systemList.size();
        Log.d(TAG, String.format("getItemCount called, returning: %d", count));
        return count;
    }

    public void updateData(List<Item> newData) {
        try {
            // newData.size() is read before clearing, so a null argument throws here and the catch
            // leaves the current rows unchanged.
            Log.d(TAG, String.format("Updating adapter data with %d items", newData.size()));
            systemList.clear();
            systemList.addAll(newData);
            notifyDataSetChanged();
            Log.d(TAG, "Adapter data updated successfully");
            
            // Log current state
            for (Item system : systemList) {
                Log.d(TAG, String.format("System in adapter: %s (ID: %d, Phone: %s, Status: %d)",
                    system.getSystemName(), system.getId(), system.getPhoneNumber(), system.getStatus()));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error updating adapter data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    public void updateSensorData(List<SensorData> newSensorData) {
        try {
            Log.d(TAG, String.format("Updating sensor data for %d systems", systemList.size()));
            Log.d(TAG, String.format("Received %d sensor data items", newSensorData.size()));
            
            // Work on a copy of the list
            List<Item> updatedList = new ArrayList<>(systemList);
            boolean hasStatusChanges = false;
            boolean hasDataChanges = false;
            
            // Update each system's status based on its sensors
            for (Item system : updatedList) {
                // Reset for each system so that one system's active sensor doesn't mark another
                // system active.
                boolean hasActiveSensors = false;
                Log.d(TAG, String.format("Checking sensors for system: %s (ID: %d)", system.getSystemName(), system.getId()));
                
                // Check all sensors for this system
                for (SensorData sensor : newSensorData) {
                    // Sensors are matched by system ID in a nested scan, so the cost grows with
                    // systems times sensors; sensors whose ID matches no system are ignored.
                    if (sensor.getSystemId() == system.getId()) {
                        Log.d(TAG, String.format("Found sensor: %s for system %d - Active: %b, Temp: %s, Humidity: %s",
                                sensor.getName(), system.getId(), sensor.isActive(), 
                                sensor.getTemperature(), sensor.getHumidity()));
                        
                        // Check if sensor is active
                        if (sensor.isActive()) {
                            hasActiveSensors = true;
                            hasDataChanges = true; // Consider any active sensor as data change
                            Log.d(TAG, String.format("Found active sensor for system: %s (ID: %d)", 
                                    system.getSystemName(), system.getId()));
                        }
                        
                        // Check if sensor values differ from "0.0"
                        if (!sensor.getTemperature().equals("0.0") || !sensor.getHumidity().equals("0.0")) {
                            // A reading counts as data only when it isn't exactly the string
                            // "0.0", so "0" or "0.00" also count.
                            hasDataChanges = true;
                        }
                    }
                }
                
                // Update status in the temporary list
                int newStatus = hasActiveSensors ? 1 : 0;
                // Example: a system with status 0 and one matching sensor with isActive true gets
                // newStatus 1, so hasStatusChanges turns true. A system with no matching sensors
                // ends at status 0.
                if (system.getStatus() != newStatus) {
                    hasStatusChanges = true;
                    Log.d(TAG, String.format("Updating system status: %s is now %s (was %s)", 
                        system.getSystemName(), 
                        hasActiveSensors ? "active" : "inactive",
                        system.getStatus() == 1 ? "active" : "inactive"));
                    // Only 0 or 1 are written here, so after this pass every system's status is
                    // one of those two values.
                    system.setStatus(newStatus);
                }
            }
            
            // Replace the list contents if there are any changes in status or data
            if (hasStatusChanges || hasDataChanges) {
                // Update the main list
                systemList.clear();
                // Refilled with the same items in the same order; contents change only through the
                // status updates above.
                systemList.addAll(updatedList);
                
                // Notify adapter of changes on main thread
                if (context instanceof MainActivity) {
                    // runOnUiThread runs the notification at once when already on the UI thread
                    // and posts it otherwise. Any other context is notified on the calling thread.
                    Log.d(TAG, "Notifying changes on main thread - Status changed: " + hasStatusChanges + ", Data changed: " + hasDataChanges);
                    ((MainActivity) context).runOnUiThread(() -> {
                        try {
                            notifyDataSetChanged();
                            Log.d(TAG, "Adapter notified of changes");
                        } catch (Exception e) {
                            Log.e(TAG, "Error notifying adapter: " + e.getMessage());
                            e.printStackTrace();
                        }
                    });
                } else {
                    Log.d(TAG, "Notifying changes directly");
                    notifyDataSetChanged();
                }
            } else {
                // Both branches end in notifyDataSetChanged, so every call rebinds all rows. The
                // change flags only choose the log text and whether the list is refilled.
                Log.d(TAG, "No changes detected in sensor data - forcing refresh anyway");
                // Even if no changes detected, force a refresh
                if (context instanceof MainActivity) {
                    ((MainActivity) context).runOnUiThread(() -> {
                        notifyDataSetChanged();
                        Log.d(TAG, "Forced adapter refresh");
                    });
                } else {
                    notifyDataSetChanged();
                }
            }
            
            Log.d(TAG, "Sensor data update completed");
        } catch (Exception e) {
            Log.e(TAG, "Error updating sensor data: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens a text dialog prefilled with the current name. Save trims the input and ignores an
     * empty or blank result. Otherwise it renames the Item, rebinds the row at the captured
     * position, then writes the new name through DatabaseHelper.updateSystemName.
     */
    private void showEditNameDialog(int position, Item system) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("ویرایش نام سیستم");

            EditText input = new EditText(context);
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setText(system.getSystemName());
            input.setTypeface(customFont);
            builder.setView(input);

            builder.setPositiveButton("ذخیره", (dialog, which) -> {
                try {
                    String newName = input.getText().toString().trim();
                    if (!newName.isEmpty()) {
                        system.setSystemName(newName);
                        // The row is refreshed before the database write, so a failed write is
                        // only logged and the new name stays on screen.
                        notifyItemChanged(position);
                        // Update name in database
                        DatabaseHelper dbHelper = new DatabaseHelper(context);
                        dbHelper.updateSystemName(system.getId(), newName);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error saving system name: " + e.getMessage());
                }
            });

            builder.setNegativeButton("انصراف", (dialog, which) -> dialog.cancel());

            AlertDialog dialog = builder.create();
            dialog.show();

            // Buttons are looked up after show(), because AlertDialog creates them only when it is
            // shown; before that, getButton returns null.
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            if (positiveButton != null) {
                positiveButton.setTypeface(customFont);
            }
            if (negativeButton != null) {
                negativeButton.setTypeface(customFont);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error showing edit dialog: " + e.getMessage());
        }
    }

    /**
     * Holds the row views. A missing id leaves its field null, which is logged here and checked
     * again in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView systemName;
        TextView phoneNumber;
        TextView status;
        ImageView statusIndicator;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try {
                systemName = itemView.findViewById(R.id.systemName);
                phoneNumber = itemView.findViewById(R.id.phoneNumber);
                status = itemView.findViewById(R.id.status);
                statusIndicator = itemView.findViewById(R.id.statusIndicator);
                
                if (systemName == null || phoneNumber == null || status == null || statusIndicator == null) {
                    Log.e(TAG, "One or more views are null in ViewHolder");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in ViewHolder constructor: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }
}
