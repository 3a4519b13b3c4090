package org.torvania.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hidden screen opened by the 89th click on the settings' about entry; shows the station logo.
 */
public class OpenEasterEgg extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set; this screen has no behaviour beyond showing it.
        setContentView(R.layout.activity_open_easter_egg);
    }
}
