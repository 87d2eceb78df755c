/*
 * newInstance returns a fresh fragment with no arguments, and onCreateView inflates the help
 * layout without attaching it, leaving the DialogFragment to place the view.
 */
package com.example.dataloggersystemsmanagement.methode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.example.dataloggersystemsmanagement.R;

/**
 * Dialog that explains the buttons of the sensor screen.
 */
public class HelpFragment extends DialogFragment {

    public static HelpFragment newInstance() {
        return new HelpFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
