/*
 * Finds the launcher activity through the package manager and resolves its class by name. It
 * builds that class to the visible state and prints the action bar title. It then prints the texts
 * of each row view currently attached to the main list, one line per row, followed by the
 * adapter's count. Rows that were never laid out are not printed, so the count can exceed the
 * printed lines.
 */
package com.example.dataloggersystemsmanagement;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: Robolectric, the app's host here, creates the Application G, starts
 * the manifest's launcher activity and prints what its main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The cast to AppCompatActivity is needed for getSupportActionBar.
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView_main);
        // Walks attached child views rather than adapter positions.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectText(list.getChildAt(i), row);
            System.out.println(row.toString().trim());
        }
        System.out.println("(" + list.getAdapter().getItemCount() + " systems)");
    }

    private static void collectText(View view, StringBuilder row) {
        // Depth-first in child order; TextView subclasses such as buttons are included, and any
        // other non-group view adds nothing.
        if (view instanceof TextView) {
            // Each text is followed by two spaces, and the caller trims the trailing ones.
            row.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
