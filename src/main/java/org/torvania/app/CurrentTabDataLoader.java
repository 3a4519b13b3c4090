/*
 * Loads four lists for the current-program tab in the background, each from its own request:
 * entries of the section GLASBENE_ID, today's team, today's schedule and upcoming items. Each
 * request has its own try, so a failure leaves only that list empty or part-filled. While reading
 * the schedule it also sets current, the index of the slot on air. onPostExecute passes the four
 * lists and current to FragmentCurrent.update and stops the refresh spinner. As a side effect it
 * sets ArchiveDataLoader.dtmStr.
 */
package org.torvania.app;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentTabDataLoader extends AsyncTask<FragmentCurrent, Void, HashMap<String, Vector<HashMap<String, Object>>>> {
    public FragmentCurrent FC;
    private final String REQSTR = "http://campus-station.example/appi";
    /**
     * Slot i of the team response takes the title FAZE[i].
     */
    private final String[] FAZE = { "JUTRANJC", "ENKA", "DVOJKA", "TROJKA" };

    private HashMap<String, Vector<HashMap<String, Object>>> dataset = new HashMap<>();
    static int GLASBENE_ID = 589;
    private Calendar dtm;
    /**
     * Index into the parsed schedule list, not into the raw slots. It stays 0 if no slot
     * qualifies.
     */
    private int current;

    /**
     * Turns each team slot into a title and a list of role lines. optString gives the literal
     * "null" for a JSON null, and that is the only value filtered out; an absent key gives "" and
     * its line is still added.
     */
    private Vector<HashMap<String, Object>> beriDnevno(JSONObject obj) throws JSONException {
        JSONArray jsonArr = obj.getJSONArray("slots");
        Vector<HashMap<String, Object>> slots = new Vector<>();
        for (int i = 0; i < jsonArr.length(); ++i) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject tmp = jsonArr.getJSONObject(i);
            ArrayList<String> texts = new ArrayList<>();
            if (!tmp.optString("announcer").equals("null")) texts.add(String.format("Špiker: %s", tmp.optString("announcer")));
            if (!tmp.optString("tehnician").equals("null")) texts.add(String.format("Tehnik: %s", tmp.optString("tehnician")));
            if (!tmp.optString("music_editor").equals("null")) texts.add(String.format("Glasbene opreme: %s", tmp.optString("music_editor")));

            map.put("title", FAZE[i]);
            map.put("texts", texts);
            slots.add(map);
        }

        return slots;
    }

    private Vector<HashMap<String, Object>> beriSpored(JSONObject obj) throws JSONException {
        JSONArray jsonArr = obj.getJSONArray("slots");
        Vector<HashMap<String, Object>> slots = new Vector<>();

        // Now is formatted like the airtimes, and airtimes are compared with it as strings, so
        // both must share format and offset.
        String dtmStr = FeedLoader.getTimeStr("yyyy-MM-dd'T'HH:mm:ssZZZZZ", dtm);
        Log.d("CTDL", String.format("%s: %s", "Current time", dtmStr));
        int bad_elements = 0;
        for (int i = 0; i < jsonArr.length(); ++i) {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject tmp = jsonArr.getJSONObject(i);

            JSONObject sec = tmp.optJSONObject("section");

            JSONObject content = null;
            // The first content entry supplies cid and serves as a fallback for airtime, section,
            // creator and title.
            JSONArray contentAr = tmp.optJSONArray("content");

            if (contentAr != null) {
                content = contentAr.optJSONObject(0);
                if (content != null) map.put("cid", content.optInt("cid"));
            }

            String desc = tmp.optString("description");
            if (desc.equals("null")) desc = null;

            String airtime = tmp.optString("airtime");
            // A slot with no airtime of its own and no content is skipped and counted in
            // bad_elements.
            if (airtime.equals("")) {
                if (content == null) {
                    ++bad_elements;
                    continue;
                }
                airtime = content.optString("airtime");
            }
            // The clock time is cut out of the airtime. An airtime whose part after T is
            // 14:30:00+02:00 gives ["14","30","00"], stored as "14:30".
            String[] time = airtime.split("T")[1].split(Pattern.quote("+"))[0].split(":");
            // Each slot that started before now moves current forward, except the last three.
            // Skipped slots are subtracted, so slot 5 after one skip gives 4.
            if (i < jsonArr.length() - 3 && airtime.compareTo(dtmStr) < 0) current = i - bad_elements;

            map.put("time",time[0].concat(":").concat(time[1]));

            String section;
            // The section label comes from the slot's section, else the content's section, else
            // the description.
            if (sec != null) {
                map.put("cat_id", sec.optInt("sid"));
                section = tmp.getJSONObject("section").getString("display");
            } else if (content != null) {
                section = content.getJSONObject("section").getString("display");
            } else {
                section = desc;
            }

            JSONArray creator;
            creator = tmp.optJSONArray("creator");
            String crtrStr;
            if (creator != null) {
                // Creators are joined from last to first, so [A, B, C] gives "C, B, A".
                crtrStr = creator.getJSONObject(creator.length() - 1).getString("display");
                for (int j = creator.length() - 2; j >= 0; --j) crtrStr += ", " + creator.getJSONObject(j).getString("display");
            } else if (content != null) crtrStr = content.optString("creator", "Postaja Kampus");
            else crtrStr = "Postaja Kampus";

            // Without content, the title takes the section label, and a description then replaces
            // the label as the second text.
            String title = content != null ? content.optString("title") : section;
            if (content == null && desc != null) section = desc;
            map.put("texts", new String[] { title, section, crtrStr });
            map.put("type", ProgramRecyclerAdapter.TYPE_LISTING);
            slots.add(map);
        }

        Log.d("CTDL", "Spored items: " + String.valueOf(slots.size()));
        return slots;
    }

    @Override
    protected HashMap<String, Vector<HashMap<String, Object>>> doInBackground(FragmentCurrent... FC) {
        this.FC = FC[0];
        OkHttpClient httpclient = new OkHttpClient();

        JSONObject contents;
        Vector<HashMap<String, Object>> glasbene = new Vector<>(), dnevna = new Vector<>(), spored = new Vector<>(), napovedi = new Vector<>();

        // One moment is used for the dates in the URLs, for the current-slot comparison and for
        // ArchiveDataLoader.dtmStr.
        dtm = Calendar.getInstance();
        String dtmStr = FeedLoader.getTimeStr("yyyy-MM-dd", dtm);
        ArchiveDataLoader.dtmStr = FeedLoader.getTimeStr(null, dtm);

        try {
            Request req = new Request.Builder()
                    .url(String.format(Locale.ENGLISH, "%s%s%d%s", REQSTR, "/section/", GLASBENE_ID, "/0/"))
                    .get()
                    .build();

            Response res = httpclient.newCall(req).execute();

            contents = new JSONObject(res.body().string()).optJSONObject("contents");
            // NullPointerException is caught as well, so a response without contents only leaves
            // glasbene with whatever was added before the failure.
            ArchiveDataLoader.readJSONObject(contents, glasbene);
            Collections.sort(glasbene, FeedLoader.timeCmp);
        } catch (JSONException | IOException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            Request req = new Request.Builder()
                    .url(String.format(Locale.ENGLISH, "%s%s%s", REQSTR, "/team/", dtmStr))
                    .get()
                    .build();

            Response res = httpclient.newCall(req).execute();
            // dnevna is replaced only if parsing succeeds; otherwise it stays empty.
            dnevna = beriDnevno(new JSONObject(res.body().string()));
        } catch (JSONException | IOException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            Request req = new Request.Builder()
                    .url(String.format(Locale.ENGLISH, "%s%s%s", REQSTR, "/schedule/", dtmStr))
                    .get()
                    .build();

            Response res = httpclient.newCall(req).execute();

            // If parsing fails part way, spored stays empty, but current may already have moved.
            spored = beriSpored(new JSONObject(res.body().string()));
        } catch (JSONException | IOException | NullPointerException e) {
            e.printStackTrace();
        }

        try {
            Request req = new Request.Builder()
                    .url(String.format(Locale.ENGLISH, "%s%s", REQSTR, "/upcoming/"))
                    .get()
                    .build();

            Response res = httpclient.newCall(req).execute();

            FeedLoader.readJSONarr(new JSONObject(res.body().string()).getJSONArray("upcoming"), napovedi);

        } catch (JSONException | IOException | NullPointerException e) {
            e.printStackTrace();
        }

        // All four keys are always put, whatever the requests returned.
        dataset.put("glasbene", glasbene);
        dataset.put("dnevna", dnevna);
        dataset.put("spored", spored);
        dataset.put("napovedi", napovedi);

        return dataset;
    }

    @Override
    protected void onPostExecute(HashMap<String, Vector<HashMap<String, Object>>> dataset) {
        if (dataset.size() == 0) {
            FC.update(new Vector<HashMap<String, Object>>(), new Vector<HashMap<String, Object>>(),
                    new Vector<HashMap<String, Object>>(), new Vector<HashMap<String, Object>>(), current);
        } else FC.update(dataset.get("glasbene"), dataset.get("dnevna"), dataset.get("spored"), dataset.get("napovedi"), current);
        // The spinner is stopped after every run, whether or not the requests succeeded.
        FC.swipeRefreshLayout.setRefreshing(false);
    }
}
