/*
 * Builds, on a background thread, the list of row maps that FeedRecyclerAdapter shows on the home
 * feed, then passes it to that adapter on the UI thread. When the static offset is 0 it first
 * fetches the editorial list into one container row. It then fetches one page for each section
 * name in the "subscriptions" preferences, merges those articles, sorts them newest first and
 * appends them after an optional heading container. A null result means every section request
 * failed and nothing was gathered, which onPostExecute treats as the end of data. The adapter
 * reads the same static offset to decide whether to replace rows or append them.
 */
package org.torvania.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedLoader extends AsyncTask<FeedRecyclerAdapter, Void, Vector<HashMap<String, Object>>> {

    static final String RS_FEED = "http://radio-feed.example/appi";
    public final MediaType JSON
            = MediaType.parse("application/json; charset=utf-8");
    public FeedRecyclerAdapter FRA;

    /**
     * Page number placed in every section URL. A value of 0 also marks a fresh load: this class
     * then adds the editorial and heading containers, and the adapter clears its old rows. Because
     * it is static, every loader instance and the adapter share it.
     */
    public static int offset = 0;

    /**
     * Formats dtm, or the current time when dtm is null. The pattern is format, or, when format is
     * null, year-month-day, a literal T, the time and a zone offset.
     */
    static String getTimeStr(String format, Calendar dtm) {
        SimpleDateFormat sdf;
        if(dtm == null)
        {
            dtm = Calendar.getInstance();
        }

        if(format == null)
            format = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";

        sdf = new SimpleDateFormat(format, new Locale("SI"));
        return sdf.format(dtm.getTime());
    }
    /**
     * Sorts newest first by comparing the "timedate" strings in reverse order, which follows time
     * order only while all strings share one fixed-width layout. A missing timestamp on either
     * side counts as equal.
     */
    static final Comparator<HashMap<String, Object>> timeCmp = new Comparator<HashMap<String, Object>>() {
        @Override
        public int compare(HashMap<String, Object> a, HashMap<String, Object> b) {
            String c = (String)a.get("timedate");
            String d = (String)b.get("timedate");

            if(c == null || d ==  null)
                return 0;

            return c.compareTo(d)*(-1);
        }
    };

    /**
     * Appends one article row to data for each element of arr. getString throws on any missing
     * key, so one bad element stops the loop and the elements read before it stay in data.
     */
    static void readJSONarr(JSONArray arr, Vector<HashMap<String, Object>> data) throws JSONException {
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);
            HashMap<String, Object> article = new HashMap<>();
            article.put("type", FeedRecyclerAdapter.TYPE_ARTICLE);
            article.put("title", obj.getString("title"));
            article.put("id", obj.getString("cid"));
            article.put("cat", obj.getJSONObject("section").getString("display"));
            article.put("img_url", obj.getString("thumbnail"));
            article.put("author", obj.getString("creator"));
            article.put("timedate", obj.getString("airtime"));
            article.put("rec_url", null);
            data.add(article);
        }
    }

    @Override
    protected Vector<HashMap<String, Object>> doInBackground(FeedRecyclerAdapter... FRA) {
        this.FRA = FRA[0];
        Vector<HashMap<String, Object>> dataset = new Vector<>();
        OkHttpClient httpclient = new OkHttpClient();
        Request req = new Request.Builder()
                .url(RS_FEED + "/editorial/main")
                .get()
                .build();
        HashMap<String, Object> container = new HashMap<>();
        Response res = null;
        // The editorial container is fetched only on the first page. A network or parse failure
        // just leaves it out, and the section fetch still runs.
        if (offset == 0) {
            try {
                res = httpclient.newCall(req).execute();
                JSONArray jsonFeed = new JSONArray(res.body().string());

                container.put("type", FeedRecyclerAdapter.TYPE_CONTAINER);
                container.put("container_title", "Uredniški izbor");

                Vector<HashMap<String, Object>> data = new Vector<>();
                readJSONarr(jsonFeed, data);
                container.put("data", data);
                dataset.add(container);
                Log.d("FeedLoad", "Working with " + RS_FEED + "/editorial/main");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }

        // Reaches the preferences through the static MainActivity.activity, so that activity must
        // already exist when this task runs.
        SharedPreferences sharedPreferences = MainActivity.activity.getSharedPreferences("subscriptions", Context.MODE_PRIVATE);
        HashSet<String> feed = (HashSet<String>) sharedPreferences.getStringSet("feed", new HashSet<String>());

        ArchiveDataLoader.dtmStr = getTimeStr(null, null);
        Vector<HashMap<String, Object>> data = new Vector<>();
        int badRequestCounter = 0;
        // Sections are fetched one after another, and failures are only counted. An unknown host
        // instead returns an empty list at once, discarding anything gathered so far.
        for (String entry : feed) {
            try {
                req = new Request.Builder()
                        .url(String.format("%s/section/%s/%d", RS_FEED, entry, offset))
                        .get()
                        .build();
                res = httpclient.newCall(req).execute();
                JSONObject jsonInput = new JSONObject(res.body().string());

                ArchiveDataLoader.readJSONObject(jsonInput.getJSONObject("contents"), data);
            } catch (UnknownHostException e) {
                dataset = new Vector<>();
                return dataset;
            } catch (IOException | JSONException e) {
                Log.d("FL", "Bad request: " + (res != null ? res.toString() : req.toString()));
                badRequestCounter++;
            }
        }
        // Every section request failed and there is no editorial row, so null ends paging. With no
        // subscriptions the counter and the size are both 0, so an empty editorial result also
        // returns null here.
        if (badRequestCounter == feed.size() && dataset.size() == 0)
            return null;

        Collections.sort(data, timeCmp);
        if (data.size() > 0) {
            // The heading container has an empty data vector and is added only on the first page
            // when at least one subscribed article arrived. The articles follow it as separate
            // rows.
            if (offset == 0) {
                HashMap<String, Object> subscriptionsContainer = new HashMap<>();
                subscriptionsContainer.put("type", FeedRecyclerAdapter.TYPE_CONTAINER);
                subscriptionsContainer.put("container_title", "Naročnine");
                subscriptionsContainer.put("data", new Vector<HashMap<String, Object>>());
                dataset.add(subscriptionsContainer);
            }

            for (int i = 0; i < data.size(); i++) {
                data.get(i).put("type", FeedRecyclerAdapter.TYPE_ARTICLE);
                dataset.add(data.get(i));
            }
        }

        if (feed.size() == 0) {
            HashMap<String, Object> error = new HashMap<String, Object>();
            error.put("type", FeedRecyclerAdapter.TYPE_ERROR);
            error.put("message", "Trenutno nimate naročnin. Naročite se lahko v desnem zavihku.");
            error.put("button_text", "");
            dataset.add(error);
        }
        Log.d("feedload", "prenos: " + dataset.size() + " " + req.urlString());

        return dataset;
    }

    @Override
    protected void onPostExecute(Vector<HashMap<String, Object>> dataset) {
        if (dataset != null) {
            Log.d("DATASET", String.valueOf(dataset.size()));
            FRA.update(dataset);
            FragmentHome.swipeRefreshLayout.setRefreshing(false);
        } else {
            Log.d("DATASET", "end of data");
            FRA.isLoading = false;
            FragmentHome.swipeRefreshLayout.setRefreshing(false);

            // The loading row is looked for only in the second-to-last slot, just before the
            // trailing row the adapter keeps last. A loading row anywhere else is left in place.
            int index = FRA.items.size() - 2;
            if ((int) FRA.items.get(index).get("type") == FeedRecyclerAdapter.TYPE_LOADING) {
                FRA.items.removeElementAt(index);
                FRA.notifyItemRemoved(index);
            }
        }
    }
}
