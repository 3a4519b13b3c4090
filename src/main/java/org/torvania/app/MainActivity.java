/*
 * Runs the app's main screen: a toolbar, a three-page tabbed pager, the navigation drawer and a
 * now-playing bar whose play/pause button drives RadioStreamService. The activity binds to that
 * service in every onResume and unbinds in onPause, so the stream field is filled by the binder
 * callback rather than by onCreate. The toolbar menu either opens OpenArticle directly or first
 * fetches a section over HTTP; the fetch is asynchronous, and its result returns to this activity
 * through the OkHttp Callback methods at the end. Between onStart and onStop the screen is also
 * reported to app indexing.
 */
package org.torvania.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements Callback {
    /**
     * Static reference set to the most recently created instance, first thing in onCreate.
     */
    public static Activity activity;
    DrawerLayout drawerLayout;
    Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    /**
     * Null until onServiceConnected first runs; after that it keeps the service obtained from the
     * local binder.
     */
    RadioStreamService stream;
    boolean isBound = false;
    ServiceConnection radioService;
    Intent streamServiceIntent;
    ImageButton nowPlayingButton;
    public LinearLayout nowPlaying;
    /**
     * One client shared by every request that get() sends.
     */
    private OkHttpClient httpclnt = new OkHttpClient();
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so indexing calls only
     * happen while the activity is visible.
     */
    private GoogleApiClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: the tab layout attaches to the pager and reads its tabs, so
        // setupViewPager must run before setupTabLayout, and all of these look up views that exist
        // only after setContentView.
        setupToolbar();
        setupViewPager();
        setupTabLayout();
        setupDrawer();
        setupNowPlaying();

        ((MyApp) getApplication()).radioPlaying = false;
        ((MyApp) getApplication()).articlePlaying = false;

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        IntentFilter filter = new IntentFilter();
        filter.addAction(getString(R.string.stop_intent));

        // With readAgain false, the defaults from the settings XML are written only once, so later
        // user changes are not overwritten on each launch.
        PreferenceManager.setDefaultValues(this, R.xml.settings, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A fresh connection object is made on every resume; onPause unbinds the one made here.
        radioService = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                // The cast to LocalBinder works only because the service runs in this process and
                // returns its own binder class.
                RadioStreamService.LocalBinder binder = (RadioStreamService.LocalBinder) service;
                stream = binder.getService();
                // Tells the service that the main screen is in front again each time the binding
                // connects.
                stream.onReturnToMainActivity();
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {}
        };

        //Start radioService
        streamServiceIntent = new Intent(this, RadioStreamService.class);
        // The service is started as well as bound, so the unbind in onPause does not end it; it
        // keeps running while another screen is shown.
        startService(streamServiceIntent);
        isBound = bindService(streamServiceIntent, radioService, Context.BIND_AUTO_CREATE);
    }

    private void setupNowPlaying() {
        nowPlaying = (LinearLayout) findViewById(R.id.now_playing_layout);
        nowPlayingButton = (ImageButton) findViewById(R.id.now_playing_play_pause);

        // setup click listeners
        nowPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = RadioStreamService.currPlayingArticle;
                // The id "-1" stands for the radio stream and only logs; any other value is passed
                // to OpenArticle as the article id.
                if(id != null && id.compareTo("-1") == 0) Log.d("nowPlaying", "RADIO?");
                else {
                    Intent i = new Intent(getApplicationContext(), OpenArticle.class);
                    i.putExtra("id", id);
                    // Marks the article screen as opened from the now-playing bar.
                    i.putExtra("nowPlaying", true);
                    startActivity(i);
                }
            }
        });
        nowPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the bound service; a tap before the first connection completes does nothing.
                if (stream != null) stream.playpauseBottom();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        client.connect();
        // The same view action is built again in onStop and passed to end(), pairing this start().
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://org.torvania.app/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent i = new Intent(getApplicationContext(), OpenArticle.class);
        switch (id) {
            case R.id.koncertni:
                Log.d("clicked", "koncertni zapovednik");
                // Events are opened with the string id "events" rather than a numeric section id.
                i.putExtra("id", "events");
                startActivity(i);
                return true;

            case R.id.mestni:
                Log.d("clicked", "mestni napovednik");
                try {
                    // The result arrives later in onResponse or onFailure on this activity.
                    get("http://station.example/appi/section/117", this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;

            case android.R.id.home:
                // The navigation icon set in setupToolbar comes in as android.R.id.home, and here
                // it opens the drawer instead of going up.
                drawerLayout.openDrawer(GravityCompat.START);
                return true;
            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView.setupDrawerEventListeners(this);
    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), this));
        // Page 1 is the middle tab (home icon). With an offscreen limit of 2, both neighbours of
        // page 1 stay loaded, so all three pages are kept alive.
        viewPager.setCurrentItem(1);
        viewPager.setOffscreenPageLimit(2);
    }

    private void setupTabLayout() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        int[] tabIcons = {
                R.drawable.ic_current_program,
                R.drawable.ic_home,
                R.drawable.ic_archive
        };

        // Expects the adapter to supply at least three pages, one for each icon, in the order
        // current program, home, archive.
        for(int i = 0; i < tabIcons.length; i++) tabLayout.getTabAt(i).setIcon(tabIcons[i]);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Radio Študent 89,3");
        toolbar.setNavigationIcon(R.drawable.ic_menu_nav);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        if(ab != null) ab.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://org.torvania.app/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        client.disconnect();
    }

    @Override
    public void onBackPressed() { super.onBackPressed(); }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("onPause", "CALLED");
        // Matches the bindService in onResume; stream keeps pointing at the service object after
        // unbinding.
        unbindService(radioService);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(this.isFinishing()){
            Log.d("onDestroy", "FINISHING");
        }else{
            Log.d("onDestroy", "OTHER");
        }
    }

    /**
     * Sends a GET asynchronously and returns at once; OkHttp invokes the callback later on one of
     * its worker threads, not the main thread.
     */
    Call get(String url, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call call = httpclnt.newCall(request);

        call.enqueue(callback);

        return call;
    }

    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // The article intent is built first and replaced only if parsing fails.
        Intent i = new Intent(getApplicationContext(), OpenArticle.class);

        try {
            Vector<HashMap<String, Object>> data = new Vector<>();
            // Takes the whole body as a string and reads the "contents" object;
            // ArchiveDataLoader.readJSONObject fills data from it.
            JSONObject root = new JSONObject(response.body().string());
            JSONObject content = root.getJSONObject("contents");
            ArchiveDataLoader.readJSONObject(content, data);

            // The article id is the first key of "contents"; e.g. contents {"123": {...}} gives id
            // "123".
            i.putExtra("id", content.keys().next());
            Bundle bnd = new Bundle();
            // The list is sent inside a nested Bundle under "data", which is also the extra's
            // name.
            bnd.putSerializable("data", data);
            i.putExtra("data", bnd);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse error the category screen opens instead, with the integer id 117, not a
            // string.
            i = new Intent(getApplicationContext(), OpenCategory.class);
            i.putExtra("id", 117);
        }

        startActivity(i);
    }
}
