/*
 * Shows a list of SensorData rows in a RecyclerView, each with a name, temperature in °C, humidity
 * in % and a colored status strip. The adapter keeps the list it is given by reference, so
 * updateSensorData refills that same list object before notifying. A tap on a row's name is
 * reported to the OnSensorClickListener with the row's adapter position.
 */
package com.example.dataloggersystemsmanagement.Activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.dataloggersystemsmanagement.R;

import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.SensorViewHolder> {

    private List<SensorData> sensorList;
    private OnSensorClickListener clickListener;

    /**
     * Receives the adapter position of the row whose name was tapped, not a sensor ID.
     */
    public interface OnSensorClickListener {
        void onSensorNameClick(int position);
    }

    public SensorAdapter(List<SensorData> sensorList, OnSensorClickListener listener) {
        this.sensorList = sensorList;
        this.clickListener = listener;
    }

    @NonNull
    @Override
    public SensorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor, parent, false);
        return new SensorViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull SensorViewHolder holder, int position) {
        SensorData sensor = sensorList.get(position);
        holder.bind(sensor);
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty view rather than an exception.
        return sensorList != null ? sensorList.size() : 0;
    }

    static class SensorViewHolder extends RecyclerView.ViewHolder {
        private TextView sensorTitle;
        private TextView temperatureValue;
        private TextView humidityValue;
        private ImageView statusIndicator;

        public SensorViewHolder(@NonNull View itemView, OnSensorClickListener clickListener) {
            super(itemView);
            sensorTitle = itemView.findViewById(R.id.sensorTitle);
            temperatureValue = itemView.findViewById(R.id.temperatureValue);
            humidityValue = itemView.findViewById(R.id.humidityValue);
            statusIndicator = itemView.findViewById(R.id.statusIndicator);

            sensorTitle.setOnClickListener(v -> {
                if (clickListener != null) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or
                    // before its layout is settled, so such taps are dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        clickListener.onSensorNameClick(position);
                    }
                }
            });
        }

        public void bind(SensorData sensor) {
            if (sensor != null) {
                sensorTitle.setText(sensor.getName());
                temperatureValue.setText(sensor.getTemperature() + "°C");
                humidityValue.setText(sensor.getHumidity() + "%");
                
                // Inactive if not active or both readings are "0.0"
                boolean isInactive = !sensor.isActive() || 
                                    (sensor.getTemperature().equals("0.0") && sensor.getHumidity().equals("0.0"));
                // Readings are compared as exact strings. "0.0" and "0.0" mark the sensor
                // inactive, but "0" and "0.0", or "0.00", do not.
                int statusColor = isInactive ? 
                    ContextCompat.getColor(itemView.getContext(), R.color.status_inactive) : 
                    ContextCompat.getColor(itemView.getContext(), R.color.status_active);
                statusIndicator.setBackgroundColor(statusColor);
            }
        }
    }

    public void updateSensorData(List<SensorData> newSensorData) {
        // A null list leaves the current rows untouched. Otherwise the held list is cleared and
        // refilled in place, and every row rebinds.
        if (newSensorData != null) {
            sensorList.clear();
            sensorList.addAll(newSensorData);
            notifyDataSetChanged();
        }
    }

    public void refreshData() {
        // Rebinds all rows without changing the list, for callers that have changed SensorData
        // objects in place.
        notifyDataSetChanged();
    }
}
