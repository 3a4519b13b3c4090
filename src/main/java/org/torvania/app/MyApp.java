/*
 * Process-wide playback flags; MainActivity sets both to false on create.
 */
package org.torvania.app;

import android.app.Application;

public class MyApp extends Application {
    public boolean radioPlaying;
    public boolean articlePlaying;
}
