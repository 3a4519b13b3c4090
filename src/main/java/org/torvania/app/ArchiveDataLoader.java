/*
 * Fetches one page of archive entries over HTTP with OkHttp on a background thread, turns the JSON
 * into row maps that ArchiveRecyclerAdapter understands, and passes them to the adapter's update
 * on the UI thread. The static id picks the source: -1 loads the latest list, and any other value
 * loads that section, with an editor-pick container for five known ids. The static offset picks
 * the page and, when zero, adds the header containers, so both statics must be set before execute.
 * A null result means there are no further pages, and onPostExecute then stops paging instead of
 * updating.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchiveDataLoader extends AsyncTask<ArchiveRecyclerAdapter, Void, Vector<HashMap<String, Object>>> {

    /**
     * Page size for the latest list: offset is divided by it to get the page number, so offset 40
     * requests page 2.
     */
    private final int N = 20;
    /**
     * Section metadata handed to the adapter as its info. It is only assigned on a first-page
     * section load, so on later pages it stays null and update leaves the adapter's info
     * unchanged.
     */
    HashMap<String, Object> description;
    private final String REQSTR = "http://radio.example/appi"; // base request string

    /**
     * Shared with the adapter: zero means a fresh load, which adds header containers and replaces
     * the list. The adapter resets it to 0 when it holds at most one item.
     */
    static int offset = 0;
    /**
     * Cutoff compared against each entry's airtime; it is recomputed at the start of every
     * doInBackground.
     */
    static String dtmStr;

    /**
     * Selected source: -1 is the latest list, and other values are section ids placed in the
     * request path. The adapter treats values below -2 as no show chosen.
     */
    static int id;
    static int prev_id;

    // needed to append items to the end of recycler view when done downloading
    public ArchiveRecyclerAdapter ARA;

    // converts the json contents object into dataset entries, skipping items aired after dtmStr
    // this does not download audio and info
    static void readJSONObject(JSONObject obj, Vector<HashMap<String, Object>> dataset) throws JSONException {

        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {

            String auxID = keys.next();
            JSONObject tmp = obj.getJSONObject(auxID);

            // A null cutoff keeps every entry. Otherwise airtimes are compared as plain strings,
            // and a missing airtime reads as "", which sorts first and is kept.
            if (dtmStr == null || tmp.optString("airtime").compareTo(dtmStr) <= 0) {

                HashMap<String, Object> map = new HashMap<>();

                map.put("type", ArchiveRecyclerAdapter.TYPE_ARTICLE);
                map.put("title", tmp.optString("title"));
                // Keys of the contents object are the entry ids, so each key is parsed as an
                // integer.
                map.put("id", Integer.parseInt(auxID));
                // Unlike the optional fields, section.display is required: a missing one throws
                // JSONException, which ends the loop and leaves the rows already added in the
                // dataset.
                map.put("cat", tmp.getJSONObject("section").getString("display"));
                map.put("img_url", tmp.optString("thumbnail"));
                map.put("author", tmp.optString("creator"));
                map.put("timedate", tmp.optString("airtime"));
                // Always null here, so populateBasicView leaves the view's recUrl unset.
                map.put("rec_url", null);
                map.put("subtitle", tmp.optString("subtitle"));
                map.put("has_audio", tmp.optBoolean("has_audio"));

                dataset.add(map);
            }
        }
    }

    @Override
    protected Vector<HashMap<String, Object>> doInBackground(ArchiveRecyclerAdapter... params) {

        // Kept in a field because onPostExecute, which runs later on the UI thread, needs the same
        // adapter.
        ARA = params[0];
        Log.d("CADL----", "Fetching cid: " + (id == -1 ? "latest" : String.valueOf(id)));

        OkHttpClient client = new OkHttpClient();
        Response response = null;
        Request request = null;
        Vector<HashMap<String, Object>> dataset = new Vector<>();
        dtmStr = FeedLoader.getTimeStr(null, null);

        if (id == -1) {  // "zadnje objave iz arhiva"

            // add "Zadnje objave" container
            if (offset == 0) {
                HashMap<String, Object> container = new HashMap<>();
                container.put("type", ArchiveRecyclerAdapter.TYPE_CONTAINER);
                container.put("container_title", "Zadnje objave");
                container.put("data", new Vector<HashMap<String, Object>>());
                dataset.add(container);
            }

            // The latest endpoint is paged by page number, for example offset 20 gives /latest/1,
            // whereas the section endpoint below takes the raw offset.
            try {
                //fetch latest shows

                request = new Request.Builder()
                        .url(String.format(Locale.ENGLISH, "%s/latest/%d", REQSTR, offset / N))
                        .get()
                        .build();

                response = client.newCall(request).execute();

                // optJSONObject yields null when contents is absent or is not an object, and that
                // is the end-of-data signal checked next.
                JSONObject jsonObj = new JSONObject(response.body().string())
                                     .optJSONObject("contents");
                if (jsonObj != null){
                    readJSONObject(jsonObj, dataset);
                    Collections.sort(dataset, FeedLoader.timeCmp);
                } else if (offset > 0) {
                    dataset = null; // past the last page: paging ends
                }

            } catch (JSONException | IOException e) {
                // When execute itself fails there is no response, so the request is logged
                // instead. The dataset keeps whatever rows were added before the failure.
                Log.d("CADL", "Bad request: " +
                        (response != null ? response.toString() : request.toString()));
            }

        } else {    // show

            if (offset == 0) {
                try {
                    //fetch editor pick

                    String[] cat;
                    // Only these section ids have an editor-pick list, and each maps to a path
                    // segment and a title prefix.
                    switch (id) {
                        case 123: cat = new String[]{"music", "Glasbeni"}; break;
                        case 125: cat = new String[]{"politics", "Politični"}; break;
                        case 126: cat = new String[]{"society", "Družbeni"}; break;
                        case 127: cat = new String[]{"culture", "Kulturni"}; break;
                        case 38002: cat = new String[]{"university", "Univerzitetni"}; break;
                        // Any other id throws so that the editorial fetch is skipped. The catch
                        // below swallows this case without logging.
                        default: throw new UnsupportedOperationException();
                    }

                    request = new Request.Builder()
                            .url(String.format(Locale.ENGLISH, "%s/editorial/%s", REQSTR, cat[0]))
                            .get()
                            .build();

                    response = client.newCall(request).execute();
                    JSONArray jsonArr = new JSONArray(response.body().string());

                    HashMap<String, Object> container = new HashMap<>();
                    container.put("type", ArchiveRecyclerAdapter.TYPE_CONTAINER);
                    container.put("container_title", cat[1] + " uredniški izbor");

                    Vector<HashMap<String, Object>> data = new Vector<>();
                    // The editorial endpoint returns a JSON array, which FeedLoader.readJSONarr
                    // parses into the container's own rows rather than into the dataset.
                    FeedLoader.readJSONarr(jsonArr, data);
                    container.put("data", data);

                    dataset.add(container);

                } catch (JSONException | IOException | UnsupportedOperationException e) {
                    if(!(e instanceof UnsupportedOperationException))
                    Log.d("CADL", "Bad request: " +
                            (response != null ? response.toString() : request.toString()));
                }
            }

            // Section pages put the raw offset in the path, unlike the page number used for the
            // latest list.
            try {
                //fetch show

                request = new Request.Builder()
                        .url(String.format(Locale.ENGLISH, "%s/section/%d/%d", REQSTR, id, offset))
                        .get()
                        .build();

                response = client.newCall(request).execute();

                JSONObject jsonObj = new JSONObject(response.body().string());

                HashMap<String, Object> section = new HashMap<>();

                // First page only: the editorial container, if any, is followed by the header
                // container, and the section metadata for the info button is collected.
                if (offset == 0) {   //load top stuff

                    // add "Zadnje objave" container
                    HashMap<String, Object> container = new HashMap<>();
                    container.put("type", ArchiveRecyclerAdapter.TYPE_CONTAINER);
                    container.put("container_title", "Zadnje objave");
                    container.put("data", new Vector<HashMap<String, Object>>());
                    dataset.add(container);

                    // sid
                    section.put("sid", jsonObj.getInt("sid"));

                    // name
                    section.put("display", jsonObj.optString("display"));

                    // description (for info button)
                    section.put("description", jsonObj.optString("description"));

                    // add rss link
                    section.put("feed", jsonObj.optString("feed"));

                    // Assigned the whole section map, or null when the description text is empty,
                    // so that the adapter hides the info button.
                    description = section.get("description") == null
                            || section.get("description").equals("") ? null : section;

                }

                Vector<HashMap<String, Object>> data = new Vector<>();
                // Articles are sorted on their own and appended after the containers, which keeps
                // the containers at the top.
                JSONObject contents = jsonObj.optJSONObject("contents");
                if (contents != null) {
                    readJSONObject(contents, data);
                    // sort articles by latest date of creation
                    Collections.sort(data, FeedLoader.timeCmp);
                    dataset.addAll(data);
                }
                // No contents: past the last page ends paging; an empty first page shows the error row.
                else if (offset > 0)
                    dataset = null;
                else
                    dataset.clear();

            } catch (JSONException | IOException e) {
                Log.d("CADL", "Bad request: " +
                        (response != null ? response.toString() : request.toString()));
            }
        }

        // May be null, which ends paging, or empty, after a failure or an empty first page;
        // onPostExecute and update handle both.
        return dataset;
    }

    @Override
    protected void onPostExecute(Vector<HashMap<String, Object>> dataset) {

        // Runs on the UI thread, so the adapter's items and notify calls can be touched here.
        if (dataset != null)
            ARA.update(dataset, description);
        else {
            // No more pages: paging stops and the loading row (placed before the empty row) is
            // removed.
            ARA.isLoading = false;
            // indexOf gives -1 when no loading row is present, and in that case nothing is
            // removed.
            int l = ARA.items.indexOf(ARA.loading);
            if (l >= 0) {
                ARA.items.remove(l);
                ARA.notifyItemRemoved(l);
            }
        }

        // Stops the pull-to-refresh spinner in every outcome, through a static field of
        // FragmentArchive.
        FragmentArchive.swipeRefreshLayout.setRefreshing(false);
    }
}
