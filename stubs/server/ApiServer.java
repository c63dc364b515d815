/*
 * Serves JSON answers built from the parsed data file, plus files from the media folder beside it,
 * through one catch-all context on a cached thread pool. route picks the answer from the path and
 * its slash-split segments, and any exception becomes a 500 carrying the exception text. Play
 * records fill the per-uuid played sets that the playlist answer skips, and both are guarded by
 * the records lock. While it runs, callers can switch refusal on or off, change the reported
 * version code, and read copies of what was recorded.
 */
package server;

// Stand-in for the app's API server, which no registry here serves. Plain JDK HTTP server with Gson.
// Data (categories, videos, version info) comes from stubs/server/data.json; files from
// stubs/server/media/ (two 1 s 64x64 solid-colour MP4 clips, two solid-colour JPEG posters, and
// app.apk, which is only a placeholder zip, not a real APK). Absolute URLs are built from the
// request's Host header. Records and feedback are kept in memory, readable from Java and at GET /records.
// Run alone: java -cp <classes>:<gson.jar> server.ApiServer [port=18080] [dataFile=stubs/server/data.json]

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /** Most videos one get_by_fduid answer holds. */
    public static final int PLAYLIST_SIZE = 5;
    /** Videos per new_get_by_cate2 page. */
    public static final int PAGE_SIZE = 4;

    /** One /video/{type}/{uuid}/{ids} request, in arrival order. */
    public static class Record {
        public final String type, uuid, ids;

        Record(String type, String uuid, String ids) {
            this.type = type;
            this.uuid = uuid;
            this.ids = ids;
        }

        @Override
        public String toString() {
            return type + "/" + uuid + "/" + ids;
        }
    }

    // Shape of data.json.
    static class Data {
        Version version;
        List<Cate> categories;
        List<Video> videos;
    }

    static class Version {
        int version_code;
        String description;
        String apk;
    }

    static class Cate {
        String id, name;
        List<Map<String, String>> sub_cate;
    }

    static class Video {
        String id, cate, title, media, poster;
        int width, height;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Data data;
    private final File mediaDir;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Record> records = new ArrayList<Record>();
    private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
    /** Per uuid, the ids play records have named; get_by_fduid leaves them out. */
    private final Map<String, Set<String>> played = new HashMap<String, Set<String>>();
    private volatile boolean refusing;
    private volatile int versionCode;

    private ApiServer(int port, String dataFile) throws IOException {
        File f = new File(dataFile);
        data = gson.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), Data.class);
        versionCode = data.version.version_code;
        mediaDir = new File(f.getAbsoluteFile().getParentFile(), "media");
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        http.setExecutor(executor);
        http.start();
    }

    /** Starts a server on localhost:port with the default data file (relative to the working directory). */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port, DEFAULT_DATA);
    }

    public static ApiServer start(int port, String dataFile) throws IOException {
        return new ApiServer(port, dataFile);
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** While on, every /video/* record request gets HTTP 503 and nothing is kept. */
    public void setRefusing(boolean on) {
        refusing = on;
    }

    /** The version_code GET /setting/version answers (data file's value until set). */
    public void setVersionCode(int code) {
        versionCode = code;
    }

    /** Copy of the records so far, in arrival order. */
    public List<Record> records() {
        synchronized (records) {
            return new ArrayList<Record>(records);
        }
    }

    /** Copy of the feedback posts so far (fields content, contact, device_info, fduid, xcode). */
    public List<Map<String, String>> feedback() {
        synchronized (feedback) {
            return new ArrayList<Map<String, String>>(feedback);
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] p = path.substring(1).split("/");
        String base = "http://" + host(ex);
        Map<String, Object> res = new LinkedHashMap<String, Object>();
        res.put("error_code", 0);

        if (path.equals("/cate/getall")) {
            res.put("result", data.categories);
        } else if (path.equals("/setting/version")) {
            res.put("version_code", versionCode);
            res.put("description", data.version.description);
            res.put("download_url", base + data.version.apk);
        } else if (path.equals("/setting/feedback") && ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = parseForm(readBody(ex));
            synchronized (feedback) {
                feedback.add(form);
            }
        } else if (p.length == 3 && p[0].equals("playlist") && p[1].equals("get_by_fduid")) {
            res.put("playlist", playlist(p[2], base));
        } else if (p.length == 4 && p[0].equals("playlist") && p[1].equals("free_network")) {
            int num = Integer.parseInt(p[3]);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = 0; i < num && i < data.videos.size(); i++) {
                list.add(item(data.videos.get(i), base, "download_url"));
            }
            res.put("res", list);
        } else if (p.length == 5 && p[0].equals("video") && p[1].equals("new_get_by_cate2")) {
            int page = Integer.parseInt(p[4]);
            List<Video> all = new ArrayList<Video>();
            for (Video v : data.videos) {
                if (v.cate.equals(p[2])) {
                    all.add(v);
                }
            }
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < page * PAGE_SIZE && i < all.size(); i++) {
                Map<String, Object> m = item(all.get(i), base, "url");
                m.put("width", all.get(i).width);
                m.put("height", all.get(i).height);
                list.add(m);
            }
            res.put("result", list);
            res.put("page", page);
            res.put("end_page", Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        } else if (p.length == 4 && p[0].equals("video") && p[1].matches("play|skip|error|share|playhistory|cate")) {
            if (refusing) {
                send(ex, 503, "text/plain", "refusing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (records) {
                records.add(new Record(p[1], p[2], p[3]));
                if (p[1].equals("play")) {
                    Set<String> s = played.get(p[2]);
                    if (s == null) {
                        s = new HashSet<String>();
                        played.put(p[2], s);
                    }
                    for (String id : p[3].split("-")) {
                        s.add(id);
                    }
                }
            }
        } else if (path.equals("/records")) {
            res.put("records", records());
            res.put("feedback", feedback());
        } else if (path.startsWith("/media/") || path.startsWith("/img/") || path.equals("/app.apk")) {
            File f = new File(mediaDir, path.substring(path.lastIndexOf('/') + 1));
            if (!f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".jpg") ? "image/jpeg"
                    : path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
            return;
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(res).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Up to PLAYLIST_SIZE videos this uuid has sent no play record for, in data order. Once every
     * video has been played, the uuid's played set is cleared and the list starts over.
     */
    private List<Map<String, Object>> playlist(String uuid, String base) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        synchronized (records) {
            Set<String> s = played.get(uuid);
            if (s != null && s.size() > 0) {
                boolean left = false;
                for (Video v : data.videos) {
                    left |= !s.contains(v.id);
                }
                if (!left) {
                    s.clear();
                }
            }
            for (Video v : data.videos) {
                if (list.size() < PLAYLIST_SIZE && (s == null || !s.contains(v.id))) {
                    list.add(item(v, base, "url"));
                }
            }
        }
        return list;
    }

    private Map<String, Object> item(Video v, String base, String urlKey) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", v.id);
        m.put(urlKey, base + v.media);
        m.put("title", v.title);
        m.put("screenshot_url", base + v.poster);
        return m;
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h != null ? h : "localhost:" + getPort();
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        byte[] b = in.readAllBytes();
        return new String(b, StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String file = args.length > 1 ? args[1] : DEFAULT_DATA;
        ApiServer s = start(port, file);
        System.out.println("ApiServer on http://localhost:" + s.getPort() + "/ data " + file);
    }
}
