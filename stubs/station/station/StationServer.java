// Stand-in for the station's HTTP servers (the JSON api under /appi, images, audio, the stream
// playlists on port 8000 and the https content host). Every answer is derived from one data file,
// see stubs/station-data.json. The app's host names reach 127.0.0.1 through the hosts file that
// stubs/gen-testnet.sh writes; requests are routed by path, the Host header is not looked at.
package station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StationServer {
    /** Paths (regular expressions over the whole path) answered with HTTP 500 and a non-JSON body. */
    public static final Set<String> failing = Collections.synchronizedSet(new HashSet<String>());
    /** Every request served, as "host path". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static final int N = 20;
    static final DateTimeFormatter AIRTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    private final JSONObject data;
    private final Map<Integer, JSONObject> sections = new HashMap<>();
    private final Map<Integer, JSONObject> parents = new HashMap<>();
    private final Map<Integer, JSONObject> tags = new HashMap<>();
    private final List<JSONObject> articles = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    public static StationServer start(Path dataFile) throws Exception {
        return start(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    public static StationServer start(String dataJsonText) throws Exception {
        StationServer s = new StationServer(new JSONObject(dataJsonText));
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        s.serve(HttpServer.create(new InetSocketAddress(lo, 80), 0));
        s.serve(HttpServer.create(new InetSocketAddress(lo, 8000), 0));
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(lo, 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        s.serve(secure);
        return s;
    }

    public void stop() {
        for (HttpServer server : servers) server.stop(0);
        servers.clear();
    }

    StationServer(JSONObject data) throws JSONException {
        this.data = data;
        JSONArray tree = data.optJSONArray("sections");
        if (tree != null) index(tree, null);
        JSONArray arr = data.optJSONArray("tags");
        for (int i = 0; arr != null && i < arr.length(); i++) tags.put(arr.getJSONObject(i).getInt("tid"), arr.getJSONObject(i));
        arr = data.getJSONArray("articles");
        for (int i = 0; i < arr.length(); i++) articles.add(arr.getJSONObject(i));
        // newest first
        Collections.sort(articles, (a, b) -> time(b).compareTo(time(a)));
    }

    private void index(JSONArray tree, JSONObject parent) throws JSONException {
        for (int i = 0; i < tree.length(); i++) {
            JSONObject sec = tree.getJSONObject(i);
            if (sec.has("sid")) {
                sections.put(sec.getInt("sid"), sec);
                parents.put(sec.getInt("sid"), parent);
            }
            if (sec.has("children")) index(sec.getJSONArray("children"), sec);
        }
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        servers.add(server);
    }

    private static SSLContext sslContext() throws Exception {
        char[] pass = System.getProperty("testnet.storepass").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("testnet.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestHeaders().getFirst("Host") + " " + path);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Object json = null;
            if (failed(path)) {
                status = 500;
                type = "text/plain";
                body = "Napaka streznika".getBytes(StandardCharsets.UTF_8);
            } else if ((json = answer(path)) != null) {
                body = json.toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                type = "image/png";
                body = Files.readAllBytes(Paths.get(System.getProperty("station.png", "src/main/res/drawable/placeholder.png")));
            } else if (path.endsWith(".m3u")) {
                type = "audio/x-mpegurl";
                body = ("#EXTM3U\n" + data.getJSONObject("playlists").getString(path.substring(1, path.length() - 4)) + "\n")
                        .getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/appi/")) {
                status = 404;
                type = "text/plain";
                body = "Ni najdeno".getBytes(StandardCharsets.UTF_8);
            } else {
                // audio files and the live streams: some bytes, their length is told to the player
                type = "audio/mpeg";
                // Ends after 4096 zero bytes, where a live stream keeps sending.
                body = new byte[4096];
            }
        } catch (JSONException e) {
            status = 404;
            type = "text/plain";
            body = ("Ni najdeno: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static boolean failed(String path) {
        synchronized (failing) {
            for (String p : failing) if (path.matches(p)) return true;
        }
        return false;
    }

    private static final Pattern PAGE = Pattern.compile("/appi/(section|tag)/(\\d+)(?:/(\\d+))?/?");

    /** The JSON answer for an api path, null for paths that are not JSON. */
    Object answer(String path) throws JSONException {
        Matcher m = PAGE.matcher(path);
        if (path.equals("/appi/section")) return tree(data.getJSONArray("sections"));
        if (m.matches()) {
            int id = Integer.parseInt(m.group(2));
            int offset = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
            return m.group(1).equals("section") ? sectionPage(id, offset) : tagPage(id, offset);
        }
        if ((m = Pattern.compile("/appi/latest/(\\d+)").matcher(path)).matches()) {
            JSONObject page = new JSONObject();
            page.put("contents", contents(articles, Integer.parseInt(m.group(1)) * N));
            return page;
        }
        if ((m = Pattern.compile("/appi/editorial/(\\w+)").matcher(path)).matches()) {
            JSONArray arr = new JSONArray();
            for (JSONObject a : articles) if (has(a.optJSONArray("picks"), m.group(1))) arr.put(summary(a, true));
            return arr;
        }
        if ((m = Pattern.compile("/appi/content/(\\d+)").matcher(path)).matches()) return content(article(Integer.parseInt(m.group(1))));
        if ((m = Pattern.compile("/appi/(team|schedule)/(\\d{4}-\\d\\d-\\d\\d)").matcher(path)).matches()) {
            return m.group(1).equals("team") ? team(m.group(2)) : schedule(m.group(2));
        }
        if (path.matches("/appi/upcoming/?")) {
            JSONArray arr = new JSONArray(), ids = data.getJSONArray("upcoming");
            for (int i = 0; i < ids.length(); i++) arr.put(summary(article(ids.getInt(i)), true));
            return new JSONObject().put("upcoming", arr);
        }
        if (path.equals("/appi/events")) return new JSONObject().put("events", data.getJSONObject("events"));
        return null;
    }

    private JSONArray tree(JSONArray in) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < in.length(); i++) {
            JSONObject sec = in.getJSONObject(i), o = new JSONObject();
            if (sec.has("sid")) o.put("sid", sec.getInt("sid"));
            o.put("display", sec.getString("display"));
            o.put("type", sec.optString("type", "section"));
            if (sec.has("children")) o.put("children", tree(sec.getJSONArray("children")));
            out.put(o);
        }
        return out;
    }

    private JSONObject sectionPage(int sid, int offset) throws JSONException {
        JSONObject sec = sections.get(sid);
        if (sec == null) throw new JSONException("section " + sid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : articles) if (within(a.getInt("section"), sid)) list.add(a);
        JSONObject page = new JSONObject();
        page.put("sid", sid);
        page.put("display", sec.getString("display"));
        page.put("description", sec.optString("description"));
        page.put("feed", "http://station.example/rss/section/" + sid);
        page.put("contents", contents(list, offset));
        return page;
    }

    private boolean within(int sid, int ancestor) {
        for (JSONObject s = sections.get(sid); s != null; s = parents.get(s.optInt("sid"))) {
            if (s.optInt("sid") == ancestor) return true;
        }
        return false;
    }

    private JSONObject tagPage(int tid, int offset) throws JSONException {
        JSONObject tag = tags.get(tid);
        if (tag == null) throw new JSONException("tag " + tid);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject a : articles) if (has(a.optJSONArray("tags"), String.valueOf(tid))) list.add(a);
        JSONObject page = new JSONObject();
        page.put("tid", tid);
        page.put("display", tag.getString("display"));
        page.put("type", tag.getString("type"));
        page.put("total_content", list.size());
        page.put("contents", contents(list, offset));
        return page;
    }

    /** Up to N articles from offset as an object keyed by id, or [] past the end. */
    private Object contents(List<JSONObject> list, int offset) throws JSONException {
        if (offset >= list.size()) return new JSONArray();
        JSONObject obj = new JSONObject();
        for (int i = offset; i < Math.min(offset + N, list.size()); i++) {
            obj.put(String.valueOf(list.get(i).getInt("cid")), summary(list.get(i), false));
        }
        return obj;
    }

    private JSONObject summary(JSONObject a, boolean withId) throws JSONException {
        JSONObject o = new JSONObject();
        if (withId) o.put("cid", a.getInt("cid"));
        o.put("title", a.getString("title"));
        o.put("subtitle", a.optString("subtitle"));
        o.put("section", section(a.getInt("section")));
        o.put("thumbnail", image(a));
        o.put("creator", join(a.getJSONArray("creators")));
        o.put("airtime", a.getString("airtime"));
        o.put("has_audio", a.has("audio"));
        return o;
    }

    private JSONObject content(JSONObject a) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("cid", a.getInt("cid"));
        o.put("title", a.getString("title"));
        o.put("subtitle", a.optString("subtitle"));
        JSONArray creators = new JSONArray();
        for (int i = 0; i < a.getJSONArray("creators").length(); i++) {
            creators.put(new JSONObject().put("display", a.getJSONArray("creators").getString(i)));
        }
        o.put("creator", creators);
        // the app reads the date under this key
        o.put("aritime", OffsetDateTime.parse(a.getString("airtime"), AIRTIME)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        o.put("section", section(a.getInt("section")));
        o.put("body", a.optString("body"));
        JSONArray tagArr = new JSONArray(), ids = a.optJSONArray("tags");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject t = tags.get(ids.getInt(i));
            tagArr.put(new JSONObject().put("tid", t.getInt("tid")).put("display", t.getString("display"))
                    .put("type", t.getString("type")));
        }
        if (ids != null) o.put("tags", tagArr);
        if (a.has("audio")) o.put("audio", a.getString("audio"));
        o.put("image", image(a));
        o.put("url", "http://station.example/clanek/" + a.getInt("cid"));
        return o;
    }

    private JSONObject team(String date) throws JSONException {
        return new JSONObject().put("date", date).put("slots", data.getJSONArray("team"));
    }

    private JSONObject schedule(String date) throws JSONException {
        JSONArray slots = new JSONArray(), in = data.getJSONArray("schedule");
        for (int i = 0; i < in.length(); i++) {
            JSONObject s = in.getJSONObject(i), o = new JSONObject();
            o.put("airtime", LocalDate.parse(date).atTime(LocalTime.parse(s.getString("time")))
                    .atZone(ZoneId.systemDefault()).format(AIRTIME));
            if (s.has("section")) o.put("section", section(s.getInt("section")));
            if (s.has("content")) {
                // one article id, or a list of them (possibly empty)
                JSONArray ids = s.optJSONArray("content"), content = new JSONArray();
                if (ids == null) ids = new JSONArray().put(s.getInt("content"));
                for (int j = 0; j < ids.length(); j++) content.put(summary(article(ids.getInt(j)), true));
                o.put("content", content);
            }
            o.put("description", s.optString("description", "null"));
            if (s.has("creators")) {
                JSONArray creators = new JSONArray();
                for (int j = 0; j < s.getJSONArray("creators").length(); j++) {
                    creators.put(new JSONObject().put("display", s.getJSONArray("creators").getString(j)));
                }
                o.put("creator", creators);
            }
            slots.put(o);
        }
        return new JSONObject().put("date", date).put("slots", slots);
    }

    private JSONObject section(int sid) throws JSONException {
        JSONObject sec = sections.get(sid);
        return new JSONObject().put("sid", sid).put("display", sec == null ? "" : sec.getString("display"));
    }

    private JSONObject article(int cid) throws JSONException {
        for (JSONObject a : articles) if (a.getInt("cid") == cid) return a;
        throw new JSONException("article " + cid);
    }

    private static String image(JSONObject a) throws JSONException {
        return a.optString("image", "http://station.example/files/slike/" + a.getInt("cid") + ".jpg");
    }

    private static OffsetDateTime time(JSONObject a) {
        return OffsetDateTime.parse(a.optString("airtime"), AIRTIME);
    }

    private static String join(JSONArray names) throws JSONException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length(); i++) sb.append(i > 0 ? ", " : "").append(names.getString(i));
        return sb.toString();
    }

    private static boolean has(JSONArray arr, String value) {
        for (int i = 0; arr != null && i < arr.length(); i++) if (arr.optString(i).equals(value)) return true;
        return false;
    }
}
