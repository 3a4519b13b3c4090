/*
 * Shows one article, or the events page, fetched as JSON for the "id" intent extra, and lets the
 * user bookmark, share and play its audio. onCreate reads the stored bookmark ids to set
 * isBookmarked, builds the toolbar, then setupContent enqueues an OkHttp GET with the activity
 * itself as the Callback. onResponse parses the body on the worker thread and fills the text
 * views, WebView, header image, tags and player on the UI thread. The player binds to
 * RadioStreamService only once the response shows an "audio" field, and time links in the body
 * seek that stream through a JavaScript bridge. Bookmarks are a serialized list of ids in the
 * "bookmarks" file plus one serialized map per id.
 */
package org.torvania.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OpenArticle extends AppCompatActivity implements Callback {

    Bundle extras;
    /**
     * Set from the bookmark file in onCreate and flipped by the bookmark menu item;
     * onCreateOptionsMenu reads it to pick the icon.
     */
    boolean isBookmarked;
    ActionBar actionBar;
    String imageURL;
    String articleURL;
    String articleName;
    /**
     * Raw "aritime" value, kept unformatted so the bookmark stores it; only the non-events branch
     * sets it.
     */
    String dateNonParsed;
    /**
     * Display name of the first creator, saved as the bookmark author; stays null for events or
     * when there are no creators.
     */
    String mainCreator;

    boolean isBound;
    /**
     * True only when the response holds a string "audio" field; setupPlayer reads it to decide
     * whether to show and bind the player.
     */
    boolean hasAudio;
    String audioURL;
    ImageButton playStop;
    LinearLayout player;
    SeekBar seekBar;
    ProgressBar loading;

    WebView content;
    TextView info;
    TextView category;
    TextView title;
    Toolbar toolbar;
    ImageView articleImage;
    CollapsingToolbarLayout collapsingToolbarLayout;
    AppBarLayout appBar;

    /**
     * Tags grouped by their "type" field, each entry holding "tid" and "display"; stays null after
     * an events response, which setupTags treats like an empty map.
     */
    HashMap<String, ArrayList<HashMap<String, String>>> tags;

    public static final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    OkHttpClient client;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_article);

        // Created before anything binds with it; on connect, if the service is already playing
        // this article's id, the current views are handed back to the service so its seek bar and
        // time reattach.
        sConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                stream = ((RadioStreamService.LocalBinder) service).getService();
                if(RadioStreamService.currPlayingArticle != null) {
                    if (extras.getString("id").compareTo(RadioStreamService.currPlayingArticle) == 0) {
                        stream.onReturnToArticle(audioURL, articleName, seekBar, (TextView) findViewById(R.id.article_time), playStop, imageURL, (ProgressBar) findViewById(R.id.loading_article_player));
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                unbindService(sConn);
            }
        };
        extras = getIntent().getExtras();
        client = new OkHttpClient();
        try {
            // The file holds an ArrayList of ids, copied into a HashSet for the lookup; a missing
            // or unreadable file lands in the catch and counts as not bookmarked.
            FileInputStream fis = openFileInput("bookmarks");
            ObjectInputStream ois = new ObjectInputStream(fis);
            HashSet<String> bookmarks = new HashSet<>((ArrayList<String>) ois.readObject());
            ois.close();
            if (bookmarks.contains(extras.getString("id")) == true) {
                isBookmarked = true;
            } else {
                isBookmarked = false;
            }
        } catch (IOException|ClassNotFoundException e) {
            isBookmarked = false;
        }
        // Hidden again by onFailure or by the second runnable in onResponse.
        loading = (ProgressBar) findViewById(R.id.article_loading);
        setupDrawer();
        // setupToolbar runs before setupContent because the response callback uses articleImage
        // and collapsingToolbarLayout, which setupToolbar looks up.
        setupToolbar();
        setupContent();
    }

    ServiceConnection sConn;
    RadioStreamService stream;

    @Override
    protected void onPause() {
        // unbindService throws a RuntimeException when this connection was never bound, as for an
        // article without audio; that case is only logged. Nulling sConn keeps a later pause from
        // unbinding twice.
        try {
            if (sConn != null) {
                unbindService(sConn);
                sConn = null;
            }
        } catch (RuntimeException e) {
            Log.d("OpenArticle", "Service unbind not successful in onPause.");
            e.printStackTrace();
        }

        super.onPause();
    }

    private void setupDrawer() {
        NavigationView.setupDrawerEventListeners(this);
    }

    /**
     * Called from onResponse on the UI thread, after hasAudio and audioURL are known.
     * BIND_AUTO_CREATE starts the service if needed, and sConn then reattaches the views when this
     * article is the one playing.
     */
    private void setupPlayer() {
        player = (LinearLayout) findViewById(R.id.article_player);
        playStop = (ImageButton) findViewById(R.id.playstop_article);
        seekBar = (SeekBar) findViewById(R.id.seekbar_article);
        if (hasAudio) {
            player.setVisibility(View.VISIBLE);
            Intent intent = new Intent(this, RadioStreamService.class);
            intent.putExtra("id", extras.getString("id"));
            bindService(intent, sConn, BIND_AUTO_CREATE);
            TextView elapsedTime = (TextView) findViewById(R.id.article_time);
            // Placeholder time until the service writes real progress.
            elapsedTime.setText("--:--/--:--");
        }

    }

    private void setupToolbar () {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        articleImage = (ImageView) findViewById(R.id.article_image);
        appBar = (AppBarLayout) findViewById(R.id.article_appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
    }

    /**
     * The json argument is not sent. The call is enqueued, so the callback runs on an OkHttp
     * worker thread.
     */
    Call get(String url, String json, Callback callback) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        Call c = client.newCall(request);
        c.enqueue(callback);
        return c;
    }

    /**
     * Runs on an OkHttp worker thread, so the view changes go through runOnUiThread; onResponse
     * also calls it directly when the body is not valid JSON.
     */
    @Override public void onFailure(Request req, IOException e){
        Log.d("nodebyid", "failed");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                loading.setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.drawer_layout), "Napaka v povezavi.", Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs on an OkHttp worker thread. Only the parsing and findViewById lookups happen here; all
     * view changes run in two runnables queued in order, content first, then the loading bar is
     * hidden.
     */
    @Override public void onResponse(Response res) throws IOException {
        content = (WebView) findViewById(R.id.open_article_content);
        info = (TextView) findViewById(R.id.article_info_text);
        category = (TextView) findViewById(R.id.article_cat);
        title = (TextView) findViewById(R.id.open_article_title);
        try {
            // The whole body is read as a string; text that is not a JSON object throws here and
            // goes to the outer catch and onFailure.
            final JSONObject json_obj = new JSONObject(res.body().string());
            runOnUiThread (new Runnable() {
                @Override public void run() {
                    try {
                        // A response with an "events" object is treated as the events page: fixed
                        // author and category labels, no tags, no audio and no category-button
                        // listener.
                        JSONObject event_obj = json_obj.optJSONObject("events");
                        String html, date, creatorsWithCommas;
                        if (event_obj != null) {
                            html = event_obj.optString("body");
                            date = event_obj.optString("modified");
                            imageURL = event_obj.optString("header");
                            articleURL = event_obj.optString("url");
                            creatorsWithCommas = "Uredništvo RŠ";
                            articleName = "Koncertni zapovednik";
                            category.setText(articleName);
                        } else {
                            JSONArray creators = json_obj.optJSONArray("creator");
                            creatorsWithCommas = "";
                            if (creators != null) {
                                // Joins creator display names with ", ", e.g. creators A, B and C
                                // give "A, B, C" with mainCreator "A"; an empty or missing array
                                // leaves the text empty.
                                for (int i = 0; i < creators.length(); i++) {
                                    creatorsWithCommas += creators.getJSONObject(i).getString("display");
                                    if (i == 0) {
                                        mainCreator = creators.getJSONObject(i).getString("display");
                                    }
                                    if (i != creators.length() - 1) {
                                        creatorsWithCommas += ", ";
                                    }
                                }
                            }
                            // Kept raw in dateNonParsed for bookmarks; the display form is made
                            // further down.
                            date = json_obj.optString("aritime");
                            dateNonParsed = date;
                            // The section's display name labels the category and its numeric sid
                            // is passed on by the category button.
                            final String cat = json_obj.optJSONObject("section").getString("display");
                            final int cat_id = json_obj.optJSONObject("section").getInt("sid");
                            html = json_obj.optString("body");
                            // A response without a "tags" array leaves the map empty.
                            JSONArray tagArr = json_obj.optJSONArray("tags");
                            tags = new HashMap<String, ArrayList<HashMap<String, String>>>();
                            // Groups tags by type, e.g. two "person" tags and one "place" tag give
                            // a map with a two-entry list under "person" and a one-entry list
                            // under "place".
                            for (int i = 0; tagArr != null && i < tagArr.length(); i++) {
                                JSONObject tmp = tagArr.getJSONObject(i);
                                HashMap<String, String> tag = new HashMap<String, String>();
                                tag.put("tid", tmp.getString("tid"));
                                tag.put("display", tmp.getString("display"));
                                String type = tmp.getString("type");
                                if (!tags.containsKey(type)) {
                                    tags.put(type, new ArrayList<HashMap<String, String>>());
                                }
                                tags.get(type).add(tag);
                            }
                            category.setText(cat);
                            try {
                                // getString throws when "audio" is absent, and that exception is
                                // how hasAudio becomes false.
                                audioURL = json_obj.getString("audio");
                                hasAudio = true;
                            } catch (JSONException e) {
                                hasAudio = false;
                            }
                            CardView button = (CardView) findViewById(R.id.article_button);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Only a non-negative sid opens OpenCategory; a non-zero id
                                    // there makes that screen load its items itself.
                                    if (cat_id >= 0) {
                                        Intent i = new Intent(getApplicationContext(), OpenCategory.class);
                                        i.putExtra("id", cat_id);
                                        i.putExtra("name", cat);
                                        startActivity(i);
                                    }
                                }
                            });
                            imageURL = json_obj.optString("image");
                            articleName = json_obj.getString("title");
                            articleURL = json_obj.optString("url");
                        }

                        // The style scales images to the page width, and androidOnClick forwards a
                        // value to the "Izjava" bridge registered below.
                        String header = "<html><head><style>img{display: inline; height: auto; max-width: 100%;}</style></head><body>" +
                                "<script type='text/javascript'>function androidOnClick(view) {Izjava.onClick(view);}</script>";
                        String footer = "</body></html>";

                        Document doc = Jsoup.parse(html);
                        // Each element with class time-link gets an onClick that sends its
                        // data-seconds value, e.g. data-seconds="90" becomes androidOnClick('90'),
                        // which WebAppInterface.onClick parses to 90 and seeks to.
                        Elements els = doc.select(".time-link");

                        for (Element el:els) {
                            el.attr("onClick", "androidOnClick('" + el.attr("data-seconds") + "')");
                        }

                        // Jsoup's output is a full document with its own html, head and body tags,
                        // and it is wrapped inside header and footer as it stands.
                        html = doc.toString();
                        content.getSettings().setTextZoom(90);
                        content.getSettings().setJavaScriptEnabled(true);
                        // The name must match the object the header script calls, or the time
                        // links do nothing.
                        content.addJavascriptInterface(new WebAppInterface(), "Izjava");
                        // Loaded as plain UTF-8 text, so "%" and "#" in the body stay as they are.
                        content.loadDataWithBaseURL(null, header + html + footer, "text/html", "UTF-8", null);
                        date = FeedRecyclerAdapter.parseDateTime(date);
                        // Creators on the first line and the formatted date on the second.
                        info.setText(creatorsWithCommas + "\n" + date);
                        // A single space keeps the collapsing toolbar from showing a title; the
                        // article title goes to the separate title view.
                        collapsingToolbarLayout.setTitle(" ");
                        title.setText(articleName);
                        // Shows a placeholder until the image loads, then fits and center-crops it
                        // to the header view.
                        Picasso.with(articleImage.getContext()).
                                load(imageURL)
                                .placeholder(R.drawable.placeholder_2_3)
                                .fit()
                                .centerCrop()
                                .into(articleImage);
                    } catch (JSONException e) {
                        // A JSON error here is only logged; the player and tag setup below still
                        // run with whatever fields were set.
                        e.printStackTrace();
                    }
                    // Both need values filled above: hasAudio and audioURL for the player, tags
                    // for the tag sections.
                    setupPlayer();
                    setupTags();
                }
            });
            // Queued after the content runnable, so the loading bar is hidden only after the
            // content has been set.
            runOnUiThread (new Runnable() {
                @Override public void run() {
                    loading.setVisibility(View.GONE);
                    findViewById(R.id.article_info).setVisibility(View.VISIBLE);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSON error is wrapped in an IOException so the same failure path hides the
            // loading bar and shows the snackbar.
            onFailure(res.request(), new IOException(e));
        }
    }

    private void setupContent () {
        String URL = "";
        // A missing "id" extra becomes the string "null" here.
        String node_id = String.valueOf(extras.getString("id"));
        // The id "events" is appended to the base path directly; any other id gets "content/"
        // before it, e.g. id 123 requests content/123.
        URL = "https://radiostudent.si/appi/" + (node_id.equals("events")?"":"content/") + node_id;
        Log.d("OpenArticle:", "node id is : " + node_id);
        Log.d("OpenArticle:", "full url is : " + URL);
        try {
            get(URL,"", OpenArticle.this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one section per tag type with a heading from the five known types, or the raw type
     * name for others, and one button per tag. An empty or null map hides the container but keeps
     * its space.
     */
    private void setupTags() {
        HashMap<String, String> localizeTags = new HashMap<String, String>();

        localizeTags.put("timeperiod", "Leto izdaje");
        localizeTags.put("organization", "Institucije");
        localizeTags.put("person", "Avtorji");
        localizeTags.put("general", "Splošno");
        localizeTags.put("place", "Kraj dogajanja");

        if (tags == null || tags.size() == 0) {
            findViewById(R.id.article_tags_container).setVisibility(View.INVISIBLE);
        } else {
            for (Map.Entry<String, ArrayList<HashMap<String, String>>> entry : tags.entrySet()) {
                String key = entry.getKey();
                ArrayList<HashMap<String, String>> values = entry.getValue();
                LinearLayout t = (LinearLayout) getLayoutInflater().inflate(R.layout.article_tags_layout, null);
                if (localizeTags.containsKey(key)) {
                    ((TextView) t.findViewById(R.id.tag_title)).setText(localizeTags.get(key));
                } else {
                    ((TextView) t.findViewById(R.id.tag_title)).setText(key);
                }
                for (int i = 0; i < values.size(); i++) {
                    FrameLayout button = (FrameLayout) getLayoutInflater().inflate(R.layout.filter_button, null);
                    ((CardView) button.findViewById(R.id.button_card)).setCardBackgroundColor(ContextCompat.getColor(this, R.color.my_primary_text));
                    ((TextView) button.findViewById(R.id.button_title)).setTextColor(ContextCompat.getColor(this, R.color.my_primary));
                    ((TextView) button.findViewById(R.id.button_title)).setText(values.get(i).get("display"));
                    // The tid is stored on the view so the shared click listener can tell which
                    // tag was pressed.
                    button.setTag(R.id.viewTagId, values.get(i).get("tid"));

                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // OpenTag receives the tid as an int and the shown tag name.
                            int id = Integer.parseInt((String) v.getTag(R.id.viewTagId));
                            String tagTitle = (String) ((TextView) v.findViewById(R.id.button_title)).getText();
                            Log.d("tag clicked", String.valueOf(id));
                            Intent i = new Intent(getApplicationContext(), OpenTag.class);
                            i.putExtra("id", id);
                            i.putExtra("tag_name", tagTitle);
                            startActivity(i);
                        }
                    });
                    ((LinearLayout) t.findViewById(R.id.tags)).addView(button);
                }
                ((LinearLayout) findViewById(R.id.article_tags_container)).addView(t, 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.article_toolbar, menu);

        // Relies on the bookmark item being at index 1 in the menu resource; isBookmarked is
        // already set because onCreate runs first.
        if (isBookmarked == true) {
            menu.getItem(1).setIcon(R.drawable.ic_bookmark_remove);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.bookmark:
                // Before the content is shown there is nothing to bookmark or share.
                if (articleName == null) return true;
                // The list is read again on every toggle; a missing file starts an empty list.
                ArrayList<String> bookmarks;
                try {
                    FileInputStream fis = openFileInput("bookmarks");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    bookmarks = (ArrayList<String>) ois.readObject();
                    ois.close();
                    fis.close();
                } catch (IOException|ClassNotFoundException e) {
                    Log.d("BOOKMARKS", "creating initial array list");
                    bookmarks = new ArrayList<String>();
                }
                // This default text stays only when writing the per-article file fails; the other
                // paths replace it.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.drawer_layout), "Nezana napaka.", Snackbar.LENGTH_LONG);
                if (isBookmarked == true) {
                    isBookmarked = false;
                    item.setIcon(R.drawable.ic_bookmark_add);
                    // Removes the first matching id and deletes the per-article file named by that
                    // id.
                    bookmarks.remove(extras.getString("id"));

                    File dir = getFilesDir();
                    File file = new File(dir, extras.getString("id"));
                    boolean deleted = file.delete();
                    Log.d("BOOKMARKS", "deleted: " + deleted);
                    snackbar.setText("Zaznamek je izbrisan.");
                } else {
                    isBookmarked = true;
                    item.setIcon(R.drawable.ic_bookmark_remove);
                    // New bookmarks go to the front, so the list runs newest first.
                    bookmarks.add(0, extras.getString("id"));

                    // Stores the shown title and category text, image URL, first creator and raw
                    // date; after an events response author and date are null.
                    Map<String, Object> toSave = new HashMap<>();
                    toSave.put("title", title.getText());
                    toSave.put("cat", category.getText());
                    toSave.put("img_url", imageURL);
                    toSave.put("author", mainCreator);
                    toSave.put("timedate", dateNonParsed);
                    try {
                        // One private file per article, named by its id, paired with the id in the
                        // list.
                        FileOutputStream fos = openFileOutput(extras.getString("id"), Context.MODE_PRIVATE);
                        ObjectOutputStream oos = new ObjectOutputStream(fos);
                        oos.writeObject(toSave);
                        oos.close();
                        fos.close();
                        snackbar.setText("Zaznamek je dodan.");
                    } catch (IOException e) {
                        // should never be thrown
                        Log.d("BOOKMARKS", "this shouldn't be called");
                    }
                }
                Log.d("IDS size", String.valueOf(bookmarks.size()));
                try {
                    // The whole list is rewritten on each toggle.
                    FileOutputStream fos = openFileOutput("bookmarks", Context.MODE_PRIVATE);
                    ObjectOutputStream oos = new ObjectOutputStream(fos);
                    oos.writeObject(bookmarks);
                    oos.close();
                    fos.close();
                } catch (IOException e) {
                    // should never be thrown
                    Log.d("BOOKMARKS", "this shouldn't be called");
                }
                // make pretty
                snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.my_primary_text));
                // The snackbar view, its first child and its text view are recolored to match the
                // app colors.
                ViewGroup snackbarGroup = (ViewGroup) snackbar.getView();
                snackbarGroup.getChildAt(0).setBackgroundColor(ContextCompat.getColor(this, R.color.my_primary_text));
                snackbarGroup.findViewById(R.id.snackbar_text).setBackgroundColor(ContextCompat.getColor(this, R.color.my_primary_text));
                ((TextView) snackbarGroup.findViewById(R.id.snackbar_text)).setTextColor(ContextCompat.getColor(this, R.color.my_primary));
                snackbar.show();
                return true;

            case R.id.share_button:
                if (articleName == null) return true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // URL, a blank line, the title and a hashtag.
                String text = articleURL + "\n\n" + title.getText() + "\n#radiostudent";
                share.putExtra(Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(share, "Deli z ..."));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    class WebAppInterface {

        @JavascriptInterface
        public void onClick(final String seconds) {
            // The bridge calls on a background thread; the player and its views are run on the UI
            // thread, once the service is connected.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Clicks before the service has connected are dropped.
                    if (stream == null) return;
                    // Playback starts over when no article is playing or when a different URL is
                    // loaded. Otherwise only a seek happens, into the audio already playing.
                    if (RadioStreamService.playstate != RadioStreamService.STATE_ARTICLE || (RadioStreamService.playstate == RadioStreamService.STATE_ARTICLE && audioURL.compareTo(stream.currentArticleUrl) != 0)) {
                        stream.playarticle(audioURL, articleName, seekBar, (TextView) findViewById(R.id.article_time), playStop, imageURL, (ProgressBar) findViewById(R.id.loading_article_player));
                        RadioStreamService.currPlayingArticle = (String) extras.get("id");
                    }
                    // Runs after a fresh start as well, so a time link always jumps to its second.
                    stream.articleSeekTo(Integer.parseInt(seconds));
                }
            });
        }

    }

    /**
     * View click handler for the play button; it marks this article's id as playing so a later
     * return reattaches through sConn.
     */
    public void playPauseArticle(View v) {
        stream.playarticle(audioURL, articleName, seekBar, (TextView) findViewById(R.id.article_time), playStop, imageURL, (ProgressBar) findViewById(R.id.loading_article_player));
        RadioStreamService.currPlayingArticle = (String) extras.get("id");
    }
}
