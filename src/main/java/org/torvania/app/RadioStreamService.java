/*
 * Plays either a live radio stream or one article's audio through a single shared MediaPlayer,
 * with the static playstate recording which source is loaded and whether it is buffering, playing
 * or paused. Bound clients call playradio, playarticle or playpauseBottom; each is a switch on
 * playstate that toggles the current source, or resets the player to STATE_NONE and recurses to
 * start the other source. Radio first resolves its stream URL from an m3u playlist in an
 * AsyncTask, and both sources begin playing in onPrepared. updateViews mirrors playstate into
 * MainActivity's bottom player and the article's own views, and showNotification posts a
 * notification whose dismissal sends a "stop" action back to onStartCommand. onBind must run
 * before any play call, since it creates the player, handler and notification manager.
 */
package org.torvania.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RadioStreamService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {
    public MediaPlayer mediaPlayer;
    private boolean DATA_SET = false;
    /**
     * Formatted length of the prepared article, set in onPrepared and shown after the "/" in the
     * progress text.
     */
    public String currentArticleDuration;
    /**
     * Bottom-image padding read once from the layout, restored for radio and replaced by zero
     * padding for articles.
     */
    private int currentArticleImagePadding;
    private String currentArticleImageURL;
    private ImageView currentArticleImageView;
    private ProgressBar currentArticleLoading;
    private String currentArticleName;
    private SeekBar currentArticleSeekBar;
    private TextView currentArticleTextView;
    public String currentArticleUrl;
    private int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Pending article position in milliseconds; -1 means none. articleSeekTo sets it and
     * onPrepared applies it when it is 0 or more.
     */
    private int seekTo;
    FeedRecyclerAdapter feedRecyclerAdapter;
    private Handler handler;
    private static final String TAG = RadioStreamService.class.getSimpleName();

    /**
     * Static, so every instance and every caller sees the same state; the two buffering values are
     * 5 and 6, out of declaration order but distinct.
     */
    public static int playstate = 0;
    public static final int STATE_NONE = 0;
    public static final int STATE_RADIO = 1;
    public static final int STATE_RADIO_PAUSED = 2;
    public static final int STATE_ARTICLE = 3;
    public static final int STATE_ARTICLE_PAUSED = 4;
    public static final int STATE_ARTICLE_BUFFERING = 6;
    public static final int STATE_RADIO_BUFFERING = 5;

    /**
     * Set to "-1" whenever radio takes over from an article.
     */
    public static String currPlayingArticle;
    NotificationManager mNotificationManager;

    /**
     * Must be set before any state change, because every updateViews call posts
     * notifyDataSetChanged on this adapter.
     */
    public void setFeedRecyclerAdapter(FeedRecyclerAdapter FRA) {
        feedRecyclerAdapter = FRA;
    }

    public RadioStreamService() {
    }

    /**
     * Returns the service object itself, so a client bound in the same process calls its public
     * methods directly.
     */
    public class LocalBinder extends Binder {
        public RadioStreamService getService() {
            return RadioStreamService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new player is built on each bind, and the handler here is what runOnUiThread and the
        // seek-bar loop post to.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        handler = new Handler(Looper.getMainLooper());

        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Stops only a playing player, then releases it; the player can't be used after release.
        if ((mediaPlayer != null) && (mediaPlayer.isPlaying())) {
            mediaPlayer.stop();
        }
        if (mediaPlayer != null) mediaPlayer.release();
        stopSelf();
        Log.d("onDestroy", "stream");

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reached when the notification is dismissed. An article that is playing is paused by
        // passing its own URL to playarticle, which takes the same-URL pause branch; any other
        // state stops and resets the player.
        if (intent.getStringExtra("action") != null) {
            if (intent.getStringExtra("action").equals("stop")) {
                if (playstate == STATE_ARTICLE) {
                    playarticle(currentArticleUrl, currentArticleName, currentArticleSeekBar, currentArticleTextView, currentArticleImageView, currentArticleImageURL, currentArticleLoading);
                } else {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    playstate = STATE_NONE;
                    updateViews();
                }
            }
        }
        // Tells the system not to recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    private void activateSeekBar() {
        // The bar's range is the duration in milliseconds, so progress values can be passed
        // straight to seekTo.
        currentArticleSeekBar.setMax(mediaPlayer.getDuration());
        currentArticleSeekBar.setProgress(mediaPlayer.getCurrentPosition());

        // The runnable reposts itself every 1000 ms on the main looper, so it keeps running after
        // the first call and moves the bar only while an article plays.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((mediaPlayer != null) && (playstate == STATE_ARTICLE)) {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    currentArticleSeekBar.setProgress(mCurrentPosition);
                }
                handler.postDelayed(this, 1000);
            }
        });
        currentArticleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only a user drag seeks; the timed setProgress calls also arrive here with
                // fromUser false and just refresh the time text.
                if ((mediaPlayer != null) && (fromUser)) {
                    mediaPlayer.seekTo(progress);
                }

                // Display the current progress of playback
                Date d = new Date(mediaPlayer.getCurrentPosition());
                // The hour is moved back by one before formatting, and getTime is then compared
                // with 3600. For a position of 75000 ms the shifted value is 75000 − 3600000 =
                // −3525000, which is under 3600, so the mm:ss pattern is used.
                d.setHours(d.getHours() - 1);
                String time;
                if (d.getTime() < 3600) {
                    time = (new SimpleDateFormat("mm:ss")).format(d);
                }
                else {
                    time = (new SimpleDateFormat("h:mm:ss")).format(d);
                }
                currentArticleTextView.setText(time + "/" + currentArticleDuration);


                // Reads MainActivity.activity, so that static activity must be set while an
                // article's bar is active.
                TextView articlePlayerSubtitle = (TextView) MainActivity.activity.findViewById(R.id.now_playing_subtitle);
                articlePlayerSubtitle.setText(time + "/" + currentArticleDuration);
            }

        });
    }

    /**
     * Always posts, even from the main thread, so the posted view updates run only after the
     * calling method has returned.
     */
    private void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * A toggle keyed on playstate: the same URL pauses, resumes or cancels buffering, and a
     * different URL resets the player to STATE_NONE and recurses to start the new one. The passed
     * views are stored only on the STATE_NONE path, so playpauseBottom's nulls, sent with the
     * stored URL, only reach same-URL branches.
     */
    public void playarticle(String url, String name, SeekBar sb, TextView tv, ImageView iv, String imageURL, ProgressBar loading) {
        switch (playstate) {
            case STATE_NONE:
                // The state is set before setDataSource, so a second tap on the same URL during
                // preparation takes the cancel branch. If setDataSource fails, the state goes back
                // to STATE_NONE without a view update.
                playstate = STATE_ARTICLE_BUFFERING;
                try {
                    mediaPlayer.setDataSource(url);
                } catch (IOException e) {
                    e.printStackTrace();
                    mediaPlayer.reset();
                    playstate = STATE_NONE;
                    return;
                }
                // Preparation ends in onPrepared, which starts playback.
                mediaPlayer.prepareAsync();

                currentArticleUrl = url;
                currentArticleName = name;
                currentArticleSeekBar = sb;
                currentArticleTextView = tv;
                currentArticleImageView = iv;
                currentArticleImageURL = imageURL;
                currentArticleLoading = loading;
                // Clears a seek left over from an earlier article; articleSeekTo must be called
                // after this call for its position to be applied at preparation.
                seekTo = -1;

                updateViews();

                break;
            // Deliberate fall-through: playing radio also clears its notification and refreshes
            // views, radio that is playing or buffering is stopped, and every radio state is reset
            // before the recursive STATE_NONE start.
            case STATE_RADIO:
                cancelNotification();
                updateViews();
            case STATE_RADIO_BUFFERING:
                mediaPlayer.stop();
            case STATE_RADIO_PAUSED:
                mediaPlayer.reset();
                playstate = STATE_NONE;
                playarticle(url, name, sb, tv, iv, imageURL, loading);
                break;
            case STATE_ARTICLE:
                // currentArticleUrl is set whenever an article state is entered, so it is non-null
                // here.
                if (currentArticleUrl.equals(url)) {
                    playstate = STATE_ARTICLE_PAUSED;
                    mediaPlayer.pause();
                    cancelNotification();
                    updateViews();
                    break;
                } else {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    playstate = STATE_NONE;
                    playarticle(url, name, sb, tv, iv, imageURL, loading);
                }
                break;
            case STATE_ARTICLE_PAUSED:
                if (currentArticleUrl.equals(url)) {
                    playstate = STATE_ARTICLE;
                    showNotification();
                    updateViews();
                    // Resumes where it paused. seekTo (ms) only holds a seek already made, so it is
                    // not reapplied; a time link tapped while paused seeks right after this call.
                    mediaPlayer.start();
                } else {
                    mediaPlayer.reset();
                    playstate = STATE_NONE;
                    playarticle(url, name, sb, tv, iv, imageURL, loading);
                }
                break;
            case STATE_ARTICLE_BUFFERING:
                // The same URL cancels loading and returns to STATE_NONE; another URL restarts
                // with it.
                if (url.equals(currentArticleUrl)) {
                    playstate = STATE_NONE;
                    mediaPlayer.reset();
                    updateViews();
                    cancelNotification();
                } else {
                    mediaPlayer.reset();
                    playstate = STATE_NONE;
                    playarticle(url, name, sb, tv, iv, imageURL, loading);
                }


        }
    }

    /**
     * The bottom button controls the loaded article if there is one; otherwise it toggles the
     * radio, which also cancels radio buffering.
     */
    public void playpauseBottom() {
        if ((playstate == STATE_ARTICLE_PAUSED) || (playstate == STATE_ARTICLE)) {
            playarticle(currentArticleUrl, currentArticleName, null, null, null, null, null);
        } else {
            playradio();
        }

    }

    /**
     * Mirrors playarticle for the radio. STATE_ARTICLE_BUFFERING has no case, so the call does
     * nothing while an article loads.
     */
    public void playradio() {
        switch (playstate) {
            case STATE_NONE:
                // Set before startRadio so onPostExecute finds this state; a second tap resets to
                // STATE_NONE and onPostExecute then returns early.
                playstate = STATE_RADIO_BUFFERING;
                currPlayingArticle = "-1";
                startRadio();

                updateViews();
                break;
            case STATE_RADIO:
                playstate = STATE_RADIO_PAUSED;
                mediaPlayer.pause();
                cancelNotification();
                updateViews();
                break;
            case STATE_RADIO_PAUSED:
                playstate = STATE_RADIO;
                showNotification();
                mediaPlayer.start();
                updateViews();
                break;
            // Falls through, so a playing article is stopped and a paused one is reset, and both
            // then start the radio through the recursive STATE_NONE call.
            case STATE_ARTICLE:
                currPlayingArticle = "-1";
                mediaPlayer.stop();
                cancelNotification();
            case STATE_ARTICLE_PAUSED:
                mediaPlayer.reset();
                playstate = STATE_NONE;
                updateViews();
                playradio();
                break;
            case STATE_RADIO_BUFFERING:
                mediaPlayer.reset();
                playstate = STATE_NONE;
                updateViews();
                break;
        }
    }

    /**
     * Looks the bottom-player views up again on each call. NONE, RADIO_PAUSED and RADIO_BUFFERING
     * change views on the calling thread, while the other states post their changes. The article
     * states use the stored article views, so playarticle or onReturnToArticle must have set them.
     */
    private void updateViews() {
        // Update views of the bottom player in MainActivity
        final ProgressBar articlePlayerLoading = (ProgressBar) MainActivity.activity.findViewById(R.id.now_playing_loading);
        final ImageView articlePlayingPause = (ImageView) MainActivity.activity.findViewById(R.id.now_playing_play_pause);
        final LinearLayout articlePlaying = (LinearLayout) MainActivity.activity.findViewById(R.id.now_playing_layout);
        final ImageView articlePlayerImage = (ImageView) MainActivity.activity.findViewById(R.id.now_playing_image);
        // Zero counts as not yet read, so a layout whose padding is zero is simply read again each
        // time.
        if (currentArticleImagePadding == 0)
            currentArticleImagePadding = articlePlayerImage.getPaddingBottom();
        final TextView articlePlayerTitle = (TextView) MainActivity.activity.findViewById(R.id.now_playing_title);
        final TextView articlePlayerSubtitle = (TextView) MainActivity.activity.findViewById(R.id.now_playing_subtitle);


        switch (playstate) {
            // If there is no audio playing, only change play/pause icon to play
            case STATE_NONE:
            // Only the icon changes; the title, image and position of the bottom bar keep their
            // last values.
            case STATE_RADIO_PAUSED:
                articlePlayingPause.setImageResource(R.drawable.ic_media_play);
                break;
            case STATE_RADIO:
                // Change all views to show currently playing radio
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        feedRecyclerAdapter.notifyDataSetChanged();
                        articlePlayingPause.setImageResource(R.drawable.ic_media_pause);
                        articlePlayerLoading.setVisibility(View.GONE);
                        Picasso.with(MainActivity.activity).load(R.drawable.radio_student_small).fit().centerCrop().into(articlePlayerImage);
                        articlePlayerImage.setPadding(currentArticleImagePadding, currentArticleImagePadding, currentArticleImagePadding, currentArticleImagePadding);
                        articlePlayerSubtitle.setText("");
                        articlePlaying.animate().translationY(0.0F);
                    }
                });
                break;
            case STATE_ARTICLE: {
                // Change all views to show currently playing article
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        articlePlayingPause.setImageResource(R.drawable.ic_media_pause);
                        currentArticleImageView.setVisibility(View.VISIBLE);
                        currentArticleImageView.setImageResource(R.drawable.ic_media_pause);
                        currentArticleLoading.setVisibility(View.GONE);
                        articlePlayerLoading.setVisibility(View.GONE);
                        Picasso.with(MainActivity.activity).load(currentArticleImageURL).fit().centerCrop().into(articlePlayerImage);

                        articlePlayerImage.setPadding(0, 0, 0, 0);
                        articlePlayerTitle.setText(currentArticleName);
                        articlePlaying.animate().translationY(0.0F);
                    }
                });
                break;
            }
            case STATE_ARTICLE_PAUSED: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        articlePlayingPause.setImageResource(R.drawable.ic_media_play);
                        currentArticleImageView.setVisibility(View.VISIBLE);
                        currentArticleLoading.setVisibility(View.GONE);
                        currentArticleImageView.setImageResource(R.drawable.ic_media_play);
                    }
                });
                break;
            }
            case STATE_ARTICLE_BUFFERING: {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        currentArticleLoading.setVisibility(View.VISIBLE);
                        currentArticleImageView.setVisibility(View.INVISIBLE);
                    }
                });
                break;
            }
            case STATE_RADIO_BUFFERING: {
                articlePlayingPause.setImageResource(R.drawable.ic_media_pause);
                articlePlayerTitle.setText("Eter FM 89.3Mhz");
                articlePlayerSubtitle.setText("Nalaganje");
                articlePlayerLoading.setVisibility(View.VISIBLE);
                articlePlaying.animate().translationY(0.0F);
                break;
            }
        }
        // Runs for every state, after any state-specific runnable posted above.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                feedRecyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * onPreExecute picks the playlist URL on the main thread, doInBackground reads the playlist
     * off it, and onPostExecute hands the result to the player back on the main thread.
     */
    private void startRadio() {
        AsyncTask<String, Integer, String> asyn = new AsyncTask<String, Integer, String>() {
            URL naslov;
            String filePath = "";

            protected void onPreExecute() {
                super.onPreExecute();

                try {
                    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(MainActivity.activity); // SharedPreferences sets streaming quality
                    ConnectivityManager cm =
                            (ConnectivityManager) MainActivity.activity.getSystemService(Context.CONNECTIVITY_SERVICE); // Connectivity manager for finding out what is connection status

                    NetworkInfo info = cm.getActiveNetworkInfo();
                    // "32" stays when there is no active or connected network. The saved defaults
                    // are "192" on Wi-Fi and "32" on mobile.
                    String quality = "32";
                    if (info != null) { // connected to network

                        if (info.getState() == NetworkInfo.State.CONNECTED) {


                            if (info.getType() == ConnectivityManager.TYPE_WIFI) // wifi connection?
                                quality = SP.getString("settings_streaming_wifi", "192");
                            else //mobile connection?
                                quality = SP.getString("settings_streaming_mobile", "32");
                        }
                    }

                    String q;
                    // Maps the bitrate setting to a playlist name: "32" gives loq, "128" gives
                    // hiq, "192" gives ehiq, and anything else gives loq. For example, Wi-Fi with
                    // no saved setting gives "192", so ehiq.m3u is fetched.
                    switch (quality) {
                        case "32":
                            q = "loq";
                            break;
                        case "128":
                            q = "hiq";
                            break;
                        case "192":
                            q = "ehiq";
                            break;
                        default:
                            q = "loq";
                            break;
                    }

                    naslov = new URL("http://stream.example:8000/" + q + ".m3u"); //  URL naslov: HTTP address of m3u file
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }

            // Skips comment lines starting with "#" and empty lines. Each remaining entry
            // overwrites filePath, so the last entry in the playlist is the one played.
            protected String doInBackground(String... params) {

                try {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(naslov.openStream())); // Connects to server with URL "naslov" and opens input stream

                    String line;
                    while ((line = in.readLine()) != null) {
                        if (line.startsWith("#")) {
                            continue;
                        }
                        if (line.length() > 0) {
                            // Cleared for each entry, so an entry that can't be resolved leaves an
                            // empty path rather than the previous one.
                            filePath = "";
                            if (line.startsWith("http://")) { // check if whole URL or only file name
                                filePath = line;
                                continue;
                            } else
                                try {
                                    URL filepathurl = new URL(naslov, line); // if only file name => add HTTP address to it
                                    filePath = filepathurl.toExternalForm();
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                }
                        }
                    }
                    in.close();
                } catch (IOException e) {
                    // On a read failure, the path reached so far is returned, which may be empty.
                    e.printStackTrace();
                }

                Log.d(TAG, filePath);
                return filePath;
            }

            protected void onPostExecute(String filePath) {
                // A tap while buffering has already cancelled (reset the player); nothing to start.
                if (playstate != STATE_RADIO_BUFFERING) return;
                try {
                    mediaPlayer.setDataSource(filePath); // m3u file redirects to the actual stream; filePath is the URL of the stream.
                    DATA_SET = true;
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        asyn.execute("");
    }

    /**
     * show Notification at the top of your screen while streaming music.
     */
    public void showNotification() {

        NotificationCompat.Builder mBuilder;
        // The text depends on playstate, so callers set the new playing state before calling this.
        if (playstate == STATE_ARTICLE) {
            mBuilder =
                    new android.support.v7.app.NotificationCompat.Builder(getBaseContext())
                            .setSmallIcon(R.drawable.radio_student)
                            .setContentTitle("Eter FM")
                            .setContentText("Predvaja se " + currentArticleName);
                  Log.d("RadioStreamService", "Predvaja se article: " + currentArticleName);

        } else {
            mBuilder =
                    new android.support.v7.app.NotificationCompat.Builder(getBaseContext())
                            .setSmallIcon(R.drawable.radio_student)
                            .setContentTitle("Eter FM")
                            .setContentText("Predvaja se Eter FM");
        }

        // Delivered to onStartCommand as the notification's delete intent. Its request code 123
        // matches the content intent's, but one targets a service and the other an activity, so
        // neither replaces the other.
        Intent stopIntent = new Intent(this, RadioStreamService.class);
        stopIntent.putExtra("action", "stop");

        PendingIntent deletePendingIntent =
                PendingIntent.getService(this,
                        123,
                        stopIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, MainActivity.class);

        PendingIntent contentPendingIntent = PendingIntent.getActivity(this, 123, resultIntent, 0);
        mBuilder.setContentIntent(contentPendingIntent);
        mBuilder.setDeleteIntent(deletePendingIntent);

        // The id is fixed at 25, so each call replaces the previous notification.
        mNotificationManager.notify(25, mBuilder.build());

    }

    public void cancelNotification() {
        // Removes every notification this app has posted, not just id 25.
        mNotificationManager.cancelAll();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Log.d("Buffering progress:", percent + "%");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (playstate == STATE_RADIO_BUFFERING) { // if stream starts playing switch state from buffering to playing
            playstate = STATE_RADIO;
            showNotification();
            updateViews();
        } else if (playstate == STATE_ARTICLE_BUFFERING) {
            playstate = STATE_ARTICLE;
            activateSeekBar();
            // Applies a stored position, including 0, because it has to wait until the media is
            // prepared.
            if (seekTo >= 0)
                mediaPlayer.seekTo(seekTo);
            Date d = new Date(mediaPlayer.getDuration());
            d.setHours(d.getHours()-1);
            if (d.getTime()<3600)
                currentArticleDuration = (new SimpleDateFormat("mm:ss")).format(d);
            else
                currentArticleDuration = (new SimpleDateFormat("h:mm:ss")).format(d);
            updateViews();
            showNotification();
        }

        mediaPlayer.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        updateViews();
    }

    /**
     * Reattaches new article views to the current playback without changing it. activateSeekBar
     * reads the player's duration, so the player is expected to hold prepared media.
     */
    public void onReturnToArticle(String url, String name, SeekBar sb, TextView tv, ImageView iv, String imageURL, ProgressBar loading) {

        currentArticleUrl = url;
        currentArticleName = name;
        currentArticleSeekBar = sb;
        currentArticleTextView = tv;
        currentArticleImageView = iv;
        currentArticleImageURL = imageURL;
        currentArticleLoading = loading;

        activateSeekBar();

        updateViews();
    }

    /**
     * Takes seconds and stores milliseconds, so 90 becomes 90000. It seeks at once only while an
     * article plays and the value is above zero; otherwise the value waits for onPrepared.
     */
    public void articleSeekTo(int seconds) {
        seekTo = seconds * 1000;
        if ((playstate == STATE_ARTICLE) && (seekTo > 0)) mediaPlayer.seekTo(seekTo);

    }

    public void onReturnToMainActivity() {
        // In STATE_NONE there is nothing to show, and the article views may never have been set.
        if (playstate != STATE_NONE) updateViews();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        cancelNotification();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The single binder returned from every onBind.
     */
    private final IBinder mBinder = new LocalBinder();
}
