/*
 * Shows SettingsFragment in a container below an action bar whose Up arrow acts like Back.
 */
package com.brirovex.mob;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Hosts the settings menu.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Turns on the Up arrow that onOptionsItemSelected then handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a restart such as a rotation the fragment manager brings back the fragment it had,
        // so adding it again would show two.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
