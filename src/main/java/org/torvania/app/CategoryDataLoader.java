/*
 * Fetches one page of a section's entries in the background and hands it to a
 * CategoryRecyclerAdapter. The static id and offset are shared by every instance and pick the
 * section and page, so the caller sets them before execute. Each JSON entry becomes a map tagged
 * TYPE_ARTICLE. The first page can also get a leading TYPE_DESCRIPTION map. A null result means
 * end of data and makes onPostExecute drop the trailing loading row; any other list goes to
 * update.
 */
package org.torvania.app;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDataLoader extends AsyncTask<CategoryRecyclerAdapter, Void, Vector<HashMap<String, Object>>> {
    private final String REQSTR = "http://campus-station.example/appi/section";

    static int id;
    static int offset = 0;
    public CategoryRecyclerAdapter CRA;

    /**
     * Each key of obj is an article id, parsed to int, and its value is that article. A key that
     * is not numeric, or a value without section.display, throws and stops reading; the entries
     * already added stay in dataset. rec_url is always the fixed text "placeholder".
     */
    private void readJSONObject(JSONObject obj, Vector<HashMap<String, Object>> dataset) throws JSONException {
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String aID = keys.next();
            JSONObject tmp = obj.getJSONObject(aID);
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", CategoryRecyclerAdapter.TYPE_ARTICLE);
            map.put("title", tmp.optString("title"));
            map.put("id", Integer.parseInt(aID));
            map.put("cat", tmp.getJSONObject("section").getString("display"));
            map.put("img_url", tmp.optString("thumbnail"));
            map.put("author", tmp.optString("creator"));
            map.put("timedate", tmp.optString("airtime"));
            map.put("rec_url", "placeholder");
            map.put("subtitle", tmp.optString("subtitle"));
            map.put("has_audio", tmp.optBoolean("has_audio"));
            dataset.add(map);
        }
    }

    @Override
    protected Vector<HashMap<String, Object>> doInBackground(CategoryRecyclerAdapter... CRA) {
        Log.d("CDL----", "id = " + id + "\t" + CRA[0].toString());
        this.CRA = CRA[0];
        OkHttpClient httpclient = new OkHttpClient();
        Vector<HashMap<String, Object>> dataset = new Vector<>();
        JSONObject jsonObj;
        // An id of -1 or 0 gives null, which onPostExecute treats as end of data.
        if (id == -1 || id == 0) {
            return null;
        } else {
            try {

                // With id 12 and offset 20 the path after REQSTR ends in /12/20.
                Request req = new Request.Builder()
                        .url(String.format(Locale.ENGLISH, "%s/%d/%d",REQSTR, id, offset))
                        .get()
                        .build();

                Response res = httpclient.newCall(req).execute();

                jsonObj = new JSONObject(res.body().string());
                // Only the first page carries the section record.
                if (offset == 0) {
                    HashMap<String, Object> section = new HashMap<>();
                    section.put("type", CategoryRecyclerAdapter.TYPE_DESCRIPTION);
                    section.put("sid", jsonObj.getInt("sid"));
                    section.put("display", jsonObj.optString("display"));
                    section.put("description", jsonObj.optString("description"));
                    section.put("feed", jsonObj.optString("feed"));

                    // optString gives "" for a missing description, so the record is kept only
                    // when there is text to show.
                    if (section.get("description") != null && !section.get("description").equals("")) {
                        dataset.add(section);
                    }
                }
                jsonObj = jsonObj.optJSONObject("contents");

                if (jsonObj != null) {
                    readJSONObject(jsonObj, dataset);
                    Collections.sort(dataset, FeedLoader.timeCmp);

                } else if (offset > 0) {
                    return null;
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
            }
        }
        return dataset;
    }

    @Override
    protected void onPostExecute(Vector<HashMap<String, Object>> dataset) {
        if (dataset != null) {
            Log.d("DATASET", String.valueOf(dataset.size()));
            CRA.update(dataset);
        } else {
            Log.d("DATASET", "end of data");
            CRA.isLoading = false;
            // Only the last row is checked, and it is removed only if it is the loading row.
            int i = CRA.items.size() - 1;
            if ((Integer) CRA.items.get(i).get("type") == CategoryRecyclerAdapter.TYPE_LOADING) {
                CRA.items.remove(i);
                CRA.notifyItemRemoved(i);
            }
        }

    }
}
