package com.example.dataloggersystemsmanagement.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.dataloggersystemsmanagement.R;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Screen that sends a local counter as one line of text over TCP to the ESP board, whose address
 * is the "esp_ip" preference (ESP_IP when unset).
 */
public class OvenCheck extends AppCompatActivity {
    private TextView textViewNumber;
    private TextView textViewStatus;
    /**
     * The counter has no bounds, so Minus can take it below zero. It starts again at 0 whenever
     * the activity is recreated.
     */
    private int currentNumber = 0;
    private static final String ESP_IP = "192.168.4.1"; // IP پیش‌فرض ESP در حالت AP
    private static final int ESP_PORT = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_check);

        // پیدا کردن ویوها
        textViewNumber = findViewById(R.id.textViewNumber);
        textViewStatus = findViewById(R.id.textViewStatus);
        Button buttonPlus = findViewById(R.id.buttonPlus);
        Button buttonMinus = findViewById(R.id.buttonMinus);
        Button buttonSend = findViewById(R.id.buttonSend);

        // تنظیم لیسنرها
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNumber++;
                updateNumberDisplay();
            }
        });

        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentNumber--;
                updateNumberDisplay();
            }
        });

        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is captured as text at click time, so later +/- clicks don't change a
                // send already in progress. Each click starts a separate task, and sends can
                // overlap.
                new SendDataTask().execute(String.valueOf(currentNumber));
            }
        });
    }

    private void updateNumberDisplay() {
        textViewNumber.setText(String.valueOf(currentNumber));
    }

    private class SendDataTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            textViewStatus.setText("در حال ارسال...");
        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Runs on a background thread, since socket I/O on the main thread throws
            // NetworkOnMainThreadException. Success only means the line was written and flushed
            // without an error, which PrintWriter reports only through checkError. No reply is read.
            try {
                Socket socket = new Socket(G.prefrences.getString("esp_ip", ESP_IP), ESP_PORT);
                PrintWriter out = new PrintWriter(socket.getOutputStream());
                // println adds a line separator, so the receiver gets one line per value.
                out.println(params[0]);
                out.flush();
                boolean sent = !out.checkError();
                socket.close();
                return sent;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Runs on the UI thread. The Toast uses the application context, so it doesn't depend
            // on this activity.
            if (success) {
                textViewStatus.setText("ارسال موفق");
                Toast.makeText(G.context, "داده با موفقیت ارسال شد", Toast.LENGTH_SHORT).show();
            } else {
                textViewStatus.setText("خطا در ارسال");
                Toast.makeText(G.context, "خطا در ارسال داده", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
