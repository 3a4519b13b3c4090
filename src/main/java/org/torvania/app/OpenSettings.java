/*
 * Hosts the settings screen. onCreate sets the layout, adds a toolbar with an up arrow and a fixed
 * title, places a SettingsFragment in the open_settings_container view, and attaches the
 * navigation drawer's listeners. The up arrow acts like the back button.
 */
package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class OpenSettings extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_settings);

        setupToolbar();
        setupContent();
        NavigationView.setupDrawerEventListeners(this);
    }

    private void setupContent() {
        // This uses the platform fragment manager rather than the support one, so SettingsFragment
        // must be a platform fragment; replace removes anything already in the container before
        // adding it.
        getFragmentManager().beginTransaction().replace(R.id.open_settings_container, new SettingsFragment()).commit();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Nastavitve");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
