/*
 * Shows the preferences from the settings XML resource and counts clicks on the about entry in a
 * private preferences file, opening a hidden screen at a fixed count.
 */
package org.torvania.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsFragment extends PreferenceFragment {

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // With readAgain false, defaults are written only on the first call, so values the user
        // already set are kept.
        PreferenceManager.setDefaultValues(context, R.xml.settings, false);
        addPreferencesFromResource(R.xml.settings);

        Preference about = findPreference("settings_about");
        about.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                SharedPreferences easter_egg_clicks = context.getApplicationContext()
                        .getSharedPreferences("easter_egg_clicks", Context.MODE_PRIVATE);
                // The count persists across visits; the 89th click opens OpenEasterEgg and resets
                // the count to 0, so reaching it again takes another 89 clicks.
                int n = easter_egg_clicks.getInt("n", 0);
                if (++n == 89) {
                    n = 0;
                    Intent i = new Intent(context.getApplicationContext(), OpenEasterEgg.class);
                    startActivity(i);
                }
                Log.d("EASTER EGG", "num clicks: " + n);
                SharedPreferences.Editor editor = easter_egg_clicks.edit();
                editor.putInt("n", n);
                // commit writes synchronously before the handler returns true to mark the click as
                // handled.
                editor.commit();
                return true;
            }
        });
    }
}
