// Stand-in for the phone: starts the station stand-in on the shipped data (or the file named by
// -Dstation.data=...), has Robolectric start the manifest's launcher activity, lets the first loads
// finish and saves a screenshot under target/ (-Dscreenshot.dir). Run it with
//   mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
// Its name matches none of surefire's test patterns, so a plain `mvn test` does not run it.
package station;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.torvania.app.RadioStreamService;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /** Media lengths (three minutes for every source) */
    public static final int LENGTH = 180000;

    /**
     * What a device gives the app and Robolectric does not by itself: each media source's length,
     * the radio service bound to whoever binds it (created once, its binder from onBind), and a
     * fresh Picasso (its singleton outlives a test). Returns the service.
     */
    public static RadioStreamService device() throws Exception {
        // Every source, live streams included, gets the same fixed length here, where a device
        // reads it from the media.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        Field f = Picasso.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        Context app = RuntimeEnvironment.getApplication();
        RadioStreamService service = Robolectric.setupService(RadioStreamService.class);
        ComponentName name = new ComponentName(app, RadioStreamService.class);
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        return service;
    }

    @Test
    public void start() throws Exception {
        StationServer server = StationServer.start(Paths.get(System.getProperty("station.data", "stubs/station-data.json")));
        try {
            device();
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();

            // the loads run on real threads: idle until no request has reached the stand-in for 2 s
            long end = System.currentTimeMillis() + 30000, quiet = System.currentTimeMillis();
            int seen = -1;
            while (System.currentTimeMillis() < end && System.currentTimeMillis() - quiet < 2000) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
                if (StationServer.requests.size() != seen) {
                    seen = StationServer.requests.size();
                    quiet = System.currentTimeMillis();
                }
            }
            System.out.println("station: " + seen + " requests served");

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File(System.getProperty("screenshot.dir", "target/screenshots"));
            dir.mkdirs();
            File png = new File(dir, "app-start.png");
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
