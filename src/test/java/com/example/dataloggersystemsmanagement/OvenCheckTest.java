/*
 * Checks OvenCheck's counter and its TCP send. The send finishes on another thread, so awaitResult
 * polls the status text; one test accepts the connection on the loopback address and the other
 * leaves nothing listening.
 */
package com.example.dataloggersystemsmanagement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.example.dataloggersystemsmanagement.Activities.G;
import com.example.dataloggersystemsmanagement.Activities.OvenCheck;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class OvenCheckTest {
    private OvenCheck activity;

    @Before
    public void setUp() {
        // The board's address is a setting; runs and tests point it at this machine.
        G.prefrences.edit().putString("esp_ip", "127.0.0.1").commit();
        activity = Robolectric.buildActivity(OvenCheck.class).setup().get();
    }

    private String status() {
        return ((TextView) activity.findViewById(R.id.textViewStatus)).getText().toString();
    }

    /** Lets the send task finish on its own thread and its result reach the screen. */
    private void awaitResult() throws InterruptedException {
        // Waits at most 100 rounds of 50 ms, about 5 seconds, while the status still shows its
        // sending text; each round idles the main looper so the posted result is applied.
        for (int i = 0; i < 100 && status().equals("در حال ارسال..."); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countsAndSendsTheNumberAsOneLine() throws Exception {
        // Listens on port 80 of the loopback address with a backlog of 1; the 5-second timeout
        // makes accept fail instead of hanging if no connection comes.
        try (ServerSocket board = new ServerSocket(80, 1, InetAddress.getLoopbackAddress())) {
            board.setSoTimeout(5000);
            // Two plus presses and one minus leave the count at 1.
            activity.findViewById(R.id.buttonPlus).performClick();
            activity.findViewById(R.id.buttonPlus).performClick();
            activity.findViewById(R.id.buttonMinus).performClick();
            assertEquals("1", ((TextView) activity.findViewById(R.id.textViewNumber)).getText().toString());

            activity.findViewById(R.id.buttonSend).performClick();
            try (Socket connection = board.accept(); InputStream in = connection.getInputStream()) {
                // readAllBytes returns only when the activity closes its side, so this also checks
                // that the connection is closed after the single line.
                assertEquals("1\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            awaitResult();
        }
        assertEquals("ارسال موفق", status());
    }

    @Test
    public void sendWithNothingListeningShowsTheFailure() throws Exception {
        // With no listener, the connection fails and the status shows the failure text.
        activity.findViewById(R.id.buttonSend).performClick();
        awaitResult();

        assertEquals("خطا در ارسال", status());
    }
}
