package marketserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the market app's server (the real one can't be had), for tests and the start.
 * State is kept in memory, seeded from stubs/server/data.json (or the file named by the system
 * property market.server.data); reset() reloads it. Requests arrive as POST /api/&lt;group&gt;/&lt;name&gt;
 * and are routed by "&lt;group&gt;/&lt;name&gt;"; other paths by their path without the leading "/".
 * Pictures are served under /img/&lt;name&gt; from uploads kept in memory, else from stubs/server/img/.
 * The text "${base}" in a reply (e.g. image URLs in the data) becomes the address the client used.
 * There is no SMS gateway: codes are written to stdout and kept (see lastCode).
 */
public class MarketServer {

    /** One endpoint: builds the reply for a request. */
    public interface Handler {
        Reply handle(MarketServer s, Req r) throws Exception;
    }

    /** Every API group, one line each. */
    private void registerAll() {
        SmsApi.register(this);
        MemberApi.register(this);
        H5Api.register(this);
        MainPageDataApi.register(this);
        VersionApi.register(this);
        AreaApi.register(this);
        MarketApi.register(this);
        BaseApi.register(this);
        CommentApi.register(this);
        ProductApi.register(this);
        AddressApi.register(this);
        BankcardApi.register(this);
        CashoutApi.register(this);
        MemberProfileApi.register(this);
        UploadApi.register(this);
        FeedbackApi.register(this);
        OrderApi.register(this);
        StoreApi.register(this);
        ProductBrowseApi.register(this);
        CollectionApi.register(this);
        ShoppingCarApi.register(this);
        OrderStateApi.register(this);
        MemberStatisticsApi.register(this);
        ServiceApi.register(this);
        CollectionListApi.register(this);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    public static final String BASE = "${base}";

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final File dataFile;
    private JsonObject db;

    private MarketServer(int port) throws IOException {
        dataFile = new File(System.getProperty("market.server.data", "stubs/server/data.json"));
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        http.start();
    }

    public static MarketServer start(int port) {
        try {
            return new MarketServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        MarketServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Market server at " + s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Drops all changes: reloads the seed data, forgets uploads and SMS codes, restores routes. */
    public synchronized void reset() {
        registerAll();
        try {
            String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            db = new JsonParser().parse(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + dataFile.getAbsolutePath(), e);
        }
        uploads.clear();
    }

    /** The last SMS code sent to this telephone for this purpose ("1", "2", "4"), or null. */
    public synchronized String lastCode(String telephone, String type) {
        JsonObject c = SmsApi.find(this, telephone, type);
        return c == null ? null : str(c, "code");
    }

    public void route(String route, Handler h) {
        routes.put(route, h);
    }

    /** A file next to the data file, e.g. the agreement page. */
    public File file(String name) {
        return new File(dataFile.getAbsoluteFile().getParentFile(), name);
    }

    /** Keeps an uploaded picture in memory; it is served at BASE + "/img/" + name. */
    public synchronized void putImage(String name, byte[] data) {
        uploads.put(name, data);
    }

    // ---- tables ----

    /** The rows of a table (created empty when the data file has none). */
    public JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    public List<JsonObject> findAll(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : table(table)) {
            if (str(e.getAsJsonObject(), key).equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    /** The first row whose key equals value, or null. */
    public JsonObject find(String table, String key, String value) {
        List<JsonObject> all = findAll(table, key, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The row whose key equals value, when its member_id is memberId; else null. */
    public JsonObject owned(String table, String key, String value, String memberId) {
        JsonObject row = find(table, key, value);
        return row != null && str(row, "member_id").equals(memberId) ? row : null;
    }

    public void remove(String table, JsonObject row) {
        for (Iterator<JsonElement> it = table(table).iterator(); it.hasNext(); ) {
            if (it.next() == row) it.remove();
        }
    }

    /** A new id for the table: one more than its largest numeric id, 1 for an empty table. */
    public String newId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(str(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
                // ids that are not numbers do not count
            }
        }
        return String.valueOf(max + 1);
    }

    // ---- JSON helpers ----

    /** The string value of a property, "" when absent or null. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    /** An object from key/value pairs; values are JsonElements, strings, numbers or booleans. */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? "" : v.toString());
        }
        return o;
    }

    // ---- replies ----

    /** What a handler answers: a body and its content type, always with HTTP 200. */
    public static class Reply {
        final String type;
        final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }
    }

    public static Reply ok(JsonElement data) {
        return envelope(true, "", data == null ? new JsonObject() : data);
    }

    public static Reply ok() {
        return ok(null);
    }

    public static Reply fail(String msg) {
        return envelope(false, msg, new JsonObject());
    }

    public static Reply page(String type, byte[] body) {
        return new Reply(type, body);
    }

    private static Reply envelope(boolean success, String msg, JsonElement data) {
        JsonObject o = obj("success", success, "errorMsg", msg, "data", data);
        return page("application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    // ---- requests ----

    /** A posted file part. */
    public static class Part {
        public final String filename, type;
        public final byte[] data;

        Part(String filename, String type, byte[] data) {
            this.filename = filename;
            this.type = type;
            this.data = data;
        }
    }

    /** A parsed request: form (or multipart text) fields, file parts and the member_id header. */
    public static class Req {
        public final String route, memberId;
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();

        Req(String route, String memberId) {
            this.route = route;
            this.memberId = memberId == null ? "" : memberId;
        }

        /** A field's value, "" when absent. */
        public String get(String name) {
            String v = form.get(name);
            return v == null ? "" : v;
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                serveImage(ex, path.substring(5));
                return;
            }
            String route = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
            Handler h = routes.get(route);
            if (h == null) {
                send(ex, 404, fail("接口不存在: " + route));
                return;
            }
            Req r = new Req(route, ex.getRequestHeaders().getFirst("member_id"));
            parseForm(r, ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) parseMultipart(r, ct, body);
            else parseForm(r, new String(body, StandardCharsets.UTF_8));
            Reply reply;
            synchronized (this) {
                reply = h.handle(this, r);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (reply.type.startsWith("application/json")) {
                String base = host == null ? baseUrl() : "http://" + host;
                String text = new String(reply.body, StandardCharsets.UTF_8).replace(BASE, base);
                reply = page(reply.type, text.getBytes(StandardCharsets.UTF_8));
            }
            send(ex, 200, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, fail("服务器错误"));
        } finally {
            ex.close();
        }
    }

    private void serveImage(HttpExchange ex, String name) throws IOException {
        byte[] data;
        synchronized (this) {
            data = uploads.get(name);
        }
        File f = file("img/" + name);
        if (data == null && !name.contains("..") && f.isFile()) data = Files.readAllBytes(f.toPath());
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, page(type == null ? "application/octet-stream" : type, data));
    }

    private static void send(HttpExchange ex, int status, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(status, reply.body.length);
        OutputStream out = ex.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(Req r, String text) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (!k.isEmpty()) r.form.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$");

    /** Splits a multipart/form-data body: parts with a filename go to files, others to form. */
    private static void parseMultipart(Req r, String contentType, byte[] body) {
        Matcher bm = BOUNDARY.matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = new byte[body.length + 2];
        b[0] = '\r';
        b[1] = '\n';
        System.arraycopy(body, 0, b, 2, body.length);
        byte[] blank = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF (or "--")
            int next = indexOf(b, delim, start);
            int headEnd = indexOf(b, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, headEnd + 4, next);
            Matcher name = NAME.matcher(head), file = FILENAME.matcher(head), type = TYPE.matcher(head);
            if (name.find()) {
                if (file.find()) r.files.put(name.group(1), new Part(file.group(1), type.find() ? type.group(1) : "", data));
                else r.form.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (b[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
