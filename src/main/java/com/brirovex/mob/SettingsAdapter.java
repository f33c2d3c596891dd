package com.brirovex.mob;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The settings menu's rows: one plain text row per label.
 */
public class SettingsAdapter extends ArrayAdapter<String> {

    public SettingsAdapter(Context context, String[] labels) {
        super(context, android.R.layout.simple_list_item_1, labels);
    }
}
