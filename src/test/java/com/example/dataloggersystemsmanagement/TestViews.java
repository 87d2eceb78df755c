package com.example.dataloggersystemsmanagement;

import android.view.View;
import android.view.ViewGroup;

/** Finds views that carry no id, such as the EditText of a rename dialog. */
final class TestViews {
    private TestViews() {
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
