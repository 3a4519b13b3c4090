/*
 * Fetches the section tree as JSON over HTTP on a background thread and flattens it into a map
 * from id to display, type and an array of child ids. The top-level ids go into
 * LEVEL_0_CATEGORY_IDS. On the UI thread, onPostExecute hands both to the FilterManager passed to
 * execute.
 */
package org.torvania.app;

import android.os.AsyncTask;
import android.util.Log;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that asynchronously loads filter data.
 */
public class FilterLoader extends AsyncTask<FilterManager, Void,  HashMap<Integer,HashMap<String,Object>>> {

    private final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private FilterManager FM;
    /**
     * Running counter for ids given to entries without a sid, plus the ids of the top-level
     * entries in JSON order.
     */
    int n_of_spacers_and_ext, LEVEL_0_CATEGORY_IDS[];
    private final String SECTIONS = "http://stationapi.example/appi/section";

    /**
     * Recurses depth first. It returns the ids of arr in order, or null when arr is null, which is
     * how a leaf ends up with a null children value.
     */
    private int [] readJSONarr(JSONArray arr, HashMap<Integer,HashMap<String,Object>> dataset) throws JSONException {
        int [] ids = null;
        if(arr != null) {
            ids = new int[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                JSONObject jsonObj = arr.getJSONObject(i);
                HashMap<String, Object> tmpMap = new HashMap<>();

                tmpMap.put("display", jsonObj.getString("display"));
                tmpMap.put("type", jsonObj.getString("type"));

                // A sid that is absent or not numeric yields -2 and takes the synthetic branch.
                int id = jsonObj.optInt("sid", -2);
                if (id == -2) {
                    // entries without an id (spacers, externals) get negative ids
                    id = n_of_spacers_and_ext - 1;
                    n_of_spacers_and_ext = id;
                }

                tmpMap.put("children", readJSONarr(jsonObj.optJSONArray("children"), dataset));

                // A repeated id overwrites the earlier entry in the map.
                dataset.put(id, tmpMap);
                ids[i] = id;
            }
        }
        return ids;
    }

    @Override
    protected HashMap<Integer,HashMap<String, Object>> doInBackground(FilterManager... FM) {
        // Kept for onPostExecute, which runs after this method returns.
        this.FM = FM[0];

        OkHttpClient httpclient = new OkHttpClient();
        Request req = new Request.Builder()
                .url(SECTIONS)
                .get()
                .build();

        HashMap<Integer, HashMap<String,Object>> dataset = new HashMap<>();

        // On a network or parse error the map may be empty or only partly filled, and
        // LEVEL_0_CATEGORY_IDS stays null. In that case update shows the error item or a
        // placeholder row.
        try {
            Response res = httpclient.newCall(req).execute();
            JSONArray jsonArr = new JSONArray(res.body().string());

            n_of_spacers_and_ext = -10;
            LEVEL_0_CATEGORY_IDS = readJSONarr(jsonArr, dataset);

            Log.d("CatView", "READ CATEGORY DATA SUCCESSFULLY");

        } catch (JSONException|IOException e) {
            e.printStackTrace();
        }

         return dataset;
    }

    @Override
    protected void onPostExecute(HashMap<Integer,HashMap<String,Object>> dataset) {
        Log.d("filterload", "onpostexecute");

        FM.update(LEVEL_0_CATEGORY_IDS, dataset);
    }
}
