/*
 * Fetches one page of a tag's content over HTTP off the main thread, turns the JSON "contents"
 * object into row maps and hands them to a TagRecyclerAdapter on the main thread. The static id
 * and offset fields choose the tag and the page, and they must be set before execute. The
 * adapter's update later reads the same offset as the list index for the new rows. The adapter to
 * fill is passed as the first execute argument and kept in TRA for onPostExecute.
 */
package org.torvania.app;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class TagDataLoader extends AsyncTask<TagRecyclerAdapter, Void, Vector<HashMap<String, Object>>> {
    static int id;
    private final String REQSTR = "http://station.example/appi/tag";
    public TagRecyclerAdapter TRA;
    /**
     * Also read by TagRecyclerAdapter.update as the index where fetched rows are inserted, so it
     * must not change between execute and onPostExecute.
     */
    static int offset = 0;
    private static String tagStr;

    public TagDataLoader() {
    }

    /**
     * Appends one article row for each key of obj, and each key must parse as an int that becomes
     * the row id. A value without a "section" object throws JSONException, which ends the loop
     * with the earlier rows left in dataset.
     */
    private void readJSONObject(JSONObject obj, Vector<HashMap<String, Object>> dataset) throws JSONException {
        Iterator<String> keys;
        HashMap<String, Object> map;
        JSONObject tmp;

        keys = obj.keys();
        while (keys.hasNext()) {
            String tID = keys.next();
            tmp = obj.getJSONObject(tID);

            map = new HashMap<>();

            map.put("type", TagRecyclerAdapter.TYPE_ARTICLE);

            map.put("title", tmp.optString("title"));
            map.put("id", Integer.parseInt(tID));
            map.put("cat", tmp.getJSONObject("section").optString("display"));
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
    protected Vector<HashMap<String, Object>> doInBackground(TagRecyclerAdapter... TRA) {
        Log.d("TDL----", TRA[0].toString());
        // Kept for onPostExecute, which runs on the main thread after this method returns.
        this.TRA = TRA[0];

        OkHttpClient httpclient = new OkHttpClient();
        Vector<HashMap<String, Object>> dataset = new Vector<>();
        try {
            // With id 5 and offset 20, the URL is REQSTR followed by "/5/20".
            Request req = new Request.Builder()
                    .url(String.format(Locale.ENGLISH, "%s/%d/%d", REQSTR, id, offset))
                    .get()
                    .build();
            Response res;

            res = httpclient.newCall(req).execute();
            Log.d("REQ", req.toString());
            Log.d("RES", res.toString());

            // Reading the body as a string consumes it, and a body that is not a JSON object
            // throws JSONException.
            JSONObject jsonObj = new JSONObject(res.body().string()), contents;
            HashMap<String, Object> tag = new HashMap<>();

            tag.put("tid", jsonObj.getInt("tid"));
            tagStr = jsonObj.optString("display");
            tag.put("display", tagStr);
            tag.put("type", jsonObj.optString("type"));
            tag.put("total_content", jsonObj.optString("total_content"));

            // Past the last page, null signals onPostExecute to drop the loading row instead of
            // updating; an empty first page, like a network or JSON failure, returns the rows
            // gathered so far, possibly none.
            contents = jsonObj.optJSONObject("contents");
            if (contents != null) {
                readJSONObject(contents, dataset);
            } else if (offset > 0)
                dataset = null;
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return dataset;
    }

    @Override
    protected void onPostExecute(Vector<HashMap<String, Object>> dataset) {
        // Null only comes from an empty page past offset 0. There are no rows to add, so loading
        // ends and the trailing spinner row, if present, is removed. This path assumes the adapter
        // still holds at least one row.
        if (dataset != null)
            TRA.update(dataset);
        else {
            TRA.isLoading = false;
            int i = TRA.items.size() - 1;
            if ((int) TRA.items.get(i).get("type") == TagRecyclerAdapter.TYPE_LOADING) {
                TRA.items.remove(i);
                TRA.notifyItemRemoved(i);
            }
        }

    }
}
