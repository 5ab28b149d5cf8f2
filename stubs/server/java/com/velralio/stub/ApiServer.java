// Stands in for the app's web API (R.string.base_url + /api/mobile/, client Client/VelraLioApi) and its image
// host: a local HTTP server whose answers are computed from data.json and from what earlier requests changed.
// It records every request it gets (method, path, query, form fields, Token/Id headers, session) for tests.
// Run: java -cp <classes>:<resources>:gson-2.10.1.jar com.velralio.stub.ApiServer [port]   (default 8089)
package com.velralio.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class ApiServer {
    private static final String API = "/api/mobile/";
    private static final Gson gson = new GsonBuilder().serializeNulls().create();
    private static final Pattern IMG = Pattern.compile("/img/(fon|user|catalog|collection)/(\\d+)/(\\d+x\\d+|-x-)/[^/]+\\.jpg");

    /** One request as the server got it. */
    public static final class Req {
        public final String method, path, query, token, id, session;
        public final Map<String, String> form;

        Req(String method, String path, String query, Map<String, String> form, String token, String id, String session) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.token = token;
            this.id = id;
            this.session = session;
        }

        /** "METHOD path?query {form}" */
        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + (form.isEmpty() ? "" : " " + form);
        }
    }

    /** Every request so far, oldest first. */
    public final List<Req> requests = Collections.synchronizedList(new ArrayList<>());
    private final Store store = new Store();
    private final HttpServer server;
    private final ExecutorService pool;

    private ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "api-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 with fresh data; port 0 takes a free port. */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** The requests so far as "METHOD path?query {form}" lines. */
    public List<String> log() {
        synchronized (requests) {
            return requests.stream().map(Req::toString).collect(Collectors.toList());
        }
    }

    /** The latest request whose path ends with pathEnd (e.g. "fonvote/"), or null. */
    public Req last(String pathEnd) {
        synchronized (requests) {
            for (int i = requests.size() - 1; i >= 0; i--) {
                if (requests.get(i).path.endsWith(pathEnd)) return requests.get(i);
            }
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("API stand-in on " + s.baseUrl() + API);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Headers h = ex.getRequestHeaders();
            String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath();
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> form = parseBody(h.getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
            Matcher c = Pattern.compile("sessionid=([^;\\s]+)").matcher(Objects.toString(h.getFirst("Cookie"), ""));
            Req req = new Req(method, path, ex.getRequestURI().getQuery(), form, h.getFirst("Token"), h.getFirst("Id"),
                    c.find() ? c.group(1) : null);
            requests.add(req);
            // Image links point back at whatever host and port the request came in on.
            String base = "http://" + Objects.toString(h.getFirst("Host"), "127.0.0.1:" + port());
            Matcher img = IMG.matcher(path);
            if (img.matches() && (method.equals("GET") || method.equals("HEAD"))) {
                image(ex, img, h.getFirst("Range"));
                return;
            }
            Object[] res;
            synchronized (store) {
                Store.UserD me = store.session(req.session);
                String voter = me != null ? "user:" + me.id : "device:" + req.id;
                res = path.startsWith(API) ? route(method, path.substring(API.length()), q, form, base, me, voter) : null;
            }
            if (res == null) res = err(404, "Not found.");
            send(ex, (Integer) res[0], "application/json", gson.toJson(res[1]).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(ex, 500, "application/json", gson.toJson(Store.m("detail", e.toString())).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object[] ok(Object body) { return new Object[]{200, body}; }
    private static Object[] err(int code, String detail) { return new Object[]{code, Store.m("detail", detail)}; }

    /** The answer for an API path (without /api/mobile/), or null when nothing lives there. */
    private Object[] route(String m, String p, Map<String, String> q, Map<String, String> f, String base, Store.UserD me, String voter) {
        Store s = store;
        int page = Math.max(1, Store.num(q.get("page"), 1));
        Matcher x;
        if (m.equals("GET")) {
            if (p.equals("fon/")) return ok(s.page(base, s.order(s.filter(s.d.fons, q), q.get("ordering"), page), page));
            if (p.equals("fon/last/")) return ok(s.page(base, s.order(s.d.fons, "", 1), 1));
            if (p.equals("fon/ids/")) {
                List<Object> res = new ArrayList<>();
                for (String id : q.getOrDefault("ids", "").split(",")) {
                    Store.FonD fon = s.fon(Store.num(id, -1));
                    if (fon != null) res.add(s.fonItem(base, fon));
                }
                return ok(Store.m("results", res));
            }
            if ((x = match("fon/(color|tag)/(\\d+)/", p)) != null) {
                int id = Integer.parseInt(x.group(2));
                boolean color = x.group(1).equals("color");
                List<Store.FonD> list = s.d.fons.stream().filter(fon -> (color ? fon.colors : fon.tags).contains(id)).collect(Collectors.toList());
                return ok(s.page(base, s.order(s.filter(list, q), "", page), page));
            }
            if ((x = match("fon/(\\d+)/", p)) != null) {
                Store.FonD fon = s.fon(Integer.parseInt(x.group(1)));
                return fon == null ? err(404, "Not found.") : ok(s.fonFull(base, fon, me));
            }
            if (p.equals("search/")) return ok(s.page(base, s.order(s.filter(s.search(q.get("q")), q), q.get("ordering"), page), page));
            if ((x = match("favorite/(\\d+)/", p)) != null) {
                List<Store.FonD> list = s.favorites(s.user(Integer.parseInt(x.group(1))));
                String o = q.get("ordering");
                return ok(s.page(base, o == null || o.isEmpty() ? list : s.order(list, o, page), page));
            }
            if (p.equals("catalog/")) return ok(s.catalogs(base));
            if (p.equals("colors/")) return ok(s.d.colors.stream().map(Store::color).collect(Collectors.toList()));
            if (p.equals("tags/")) {
                String t = q.getOrDefault("q", "").toLowerCase(Locale.ROOT);
                return ok(s.d.tags.stream().filter(tag -> tag.name.contains(t))
                        .sorted((a, b) -> a.name.startsWith(t) != b.name.startsWith(t) ? (a.name.startsWith(t) ? -1 : 1) : a.name.compareTo(b.name))
                        .limit(10).map(Store::tag).collect(Collectors.toList()));
            }
            if ((x = match("user/(\\d+)/(friends/)?", p)) != null) {
                Store.UserD u = s.user(Integer.parseInt(x.group(1)));
                if (u == null) return err(404, "Not found.");
                return ok(x.group(2) == null ? s.about(u)
                        : Store.m("results", u.friends.stream().map(id -> s.user(base, s.user(id))).collect(Collectors.toList())));
            }
            if (p.equals("collection/")) {
                return ok(Store.m("results", Store.slice(s.d.collections, page).stream().map(c -> s.collection(base, c)).collect(Collectors.toList())));
            }
            if ((x = match("collection/(\\d+)/(fons/)?", p)) != null) {
                Store.CollectionD c = s.collection(Integer.parseInt(x.group(1)));
                if (c == null) return err(404, "Not found.");
                if (x.group(2) == null) return ok(s.collection(base, c));
                return ok(s.page(base, c.fons.stream().map(s::fon).filter(Objects::nonNull).collect(Collectors.toList()), page));
            }
            if ((x = match("comment/(\\d+)/", p)) != null) return ok(s.comments(base, Integer.parseInt(x.group(1))));
        }
        if (m.equals("POST") && p.equals("auth/signin/")) {
            String login = f.getOrDefault("login", "").trim(), password = f.getOrDefault("password", "");
            if (login.isEmpty() || password.isEmpty()) return ok(Store.authError(login, "Login and password are required"));
            Store.UserD u = s.d.users.stream().filter(o -> login.equalsIgnoreCase(o.username) || login.equalsIgnoreCase(o.email))
                    .findFirst().orElse(null);
            if (u == null) return ok(Store.authError(login, "No user with this login"));
            if (!password.equals(u.password)) return ok(Store.authError(login, "Wrong password"));
            return ok(s.signIn(base, u));
        }
        if (m.equals("POST") && p.equals("auth/oauth/")) {
            String token = f.getOrDefault("token", "").trim();
            return ok(token.isEmpty() ? Store.authError(null, "No token") : s.signIn(base, s.byToken(token)));
        }
        if ((x = match("collection/(\\d+)/vote/", p)) != null && (m.equals("PUT") || m.equals("POST"))) {
            Store.CollectionD c = s.collection(Integer.parseInt(x.group(1)));
            if (c == null) return err(404, "Not found.");
            s.vote("collection:" + c.id, voter, Store.num(f.get("mark"), 0));
            return ok(Store.m("mark", s.mark(c)));
        }
        if (p.equals("favorite/trigger/") && (m.equals("POST") || m.equals("DELETE"))) {
            Store.FonD fon = s.fon(Store.num(f.get("fon"), -1));
            if (me == null) return err(403, "Authentication credentials were not provided.");
            if (fon == null) return err(404, "Not found.");
            me.favorites.remove((Integer) fon.id);
            if (m.equals("POST")) me.favorites.add(0, fon.id);
            return ok(Store.m("in_favorite", m.equals("POST"), "favorites", s.favoritedBy(fon).size()));
        }
        if (!m.equals("POST")) return p.matches("fonvote/|report/|comment/(add|vote)/|auth/\\w+/") ? err(405, "Method \"" + m + "\" not allowed.") : null;
        if (p.equals("fonvote/") || p.equals("report/") || p.equals("comment/add/")) {
            Store.FonD fon = s.fon(Store.num(f.get("fon"), -1));
            if (fon == null) return err(404, "Not found.");
            if (p.equals("fonvote/")) {
                s.vote("fon:" + fon.id, voter, Store.num(f.get("mark"), 0));
                return ok(Store.m("votings", s.votings(fon)));
            }
            if (p.equals("report/")) return new Object[]{201, Store.m("fon", fon.id, "reason", Store.num(f.get("reason"), 0))};
            String text = f.getOrDefault("comment", "").trim();
            Integer parent = f.containsKey("parent") ? Store.num(f.get("parent"), -1) : null;
            Store.CommentD pc = parent == null ? null : s.comment(parent);
            if (fon.block_comments) return err(403, "Comments are closed.");
            if (fon.block_anonymous && me == null) return err(403, "Sign in to comment.");
            if (text.isEmpty() || parent != null && (pc == null || pc.fon != fon.id)) return err(400, "Bad comment.");
            Store.CommentD c = s.addComment(fon, parent, me, text);
            return new Object[]{201, s.comment(base, c, new ArrayList<>())};
        }
        if (p.equals("comment/vote/")) {
            Store.CommentD c = s.comment(Store.num(f.get("comment"), -1));
            if (c == null) return err(404, "Not found.");
            s.vote("comment:" + c.id, voter, Store.num(f.get("mark"), 0));
            return ok(s.votings(c));
        }
        return null;
    }

    private static Matcher match(String regex, String path) {
        Matcher x = Pattern.compile(regex).matcher(path);
        return x.matches() ? x : null;
    }

    /** A JPEG of the asked size ("-x-" means the wallpaper's own), capped to 8192 a side; Range and HEAD work. */
    private void image(HttpExchange ex, Matcher img, String range) throws IOException {
        String kind = img.group(1), size = img.group(3);
        int id = Integer.parseInt(img.group(2)), w, h;
        String hex;
        synchronized (store) {
            Store.FonD fon = kind.equals("fon") ? store.fon(id) : null;
            Store.CatalogD cat = kind.equals("catalog") ? store.catalog(id) : null;
            Store.CollectionD col = kind.equals("collection") ? store.collection(id) : null;
            Store.UserD user = kind.equals("user") ? store.user(id) : null;
            hex = fon != null ? store.hex(fon) : cat != null ? cat.color : col != null ? col.color
                    : user != null ? store.d.colors.get(id % store.d.colors.size()).color : null;
            if (size.equals("-x-")) size = fon != null ? fon.width + "x" + fon.height : "1x1";
        }
        String[] wh = size.split("x");
        w = Integer.parseInt(wh[0]);
        h = Integer.parseInt(wh[1]);
        if (hex == null || w < 1 || h < 1) {
            send(ex, 404, "application/json", gson.toJson(Store.m("detail", "Not found.")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (w > Images.MAX || h > Images.MAX) {
            double k = Math.min((double) Images.MAX / w, (double) Images.MAX / h);
            w = Math.max(1, (int) (w * k));
            h = Math.max(1, (int) (h * k));
        }
        byte[] b = Images.jpeg(hex, w, h);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher r = Pattern.compile("bytes=(\\d*)-(\\d*)").matcher(Objects.toString(range, ""));
        if (r.matches() && !(r.group(1) + r.group(2)).isEmpty()) {
            int from = r.group(1).isEmpty() ? Math.max(0, b.length - Integer.parseInt(r.group(2))) : Integer.parseInt(r.group(1));
            int to = r.group(1).isEmpty() || r.group(2).isEmpty() ? b.length - 1 : Math.min(b.length - 1, Integer.parseInt(r.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
                send(ex, 416, "image/jpeg", new byte[0]);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
            send(ex, 206, "image/jpeg", Arrays.copyOfRange(b, from, to + 1));
            return;
        }
        send(ex, 200, "image/jpeg", b);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(body);
        }
    }

    /** Query string to map; a name without "=" maps to "". */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> res = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return res;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            res.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return res;
    }

    /** Fields of a multipart/form-data (what the app's okhttp MultipartBody sends) or url-encoded body. */
    static Map<String, String> parseBody(String type, byte[] body) {
        Map<String, String> res = new LinkedHashMap<>();
        if (type == null || body.length == 0) return res;
        if (type.startsWith("application/x-www-form-urlencoded")) return parseQuery(new String(body, StandardCharsets.UTF_8));
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!type.startsWith("multipart/") || !b.find()) return res;
        // Latin-1 keeps one char per byte, so the split is exact; values are turned back into UTF-8 text.
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
            if (!n.find()) continue;
            String v = part.substring(end + 4);
            if (v.endsWith("\r\n")) v = v.substring(0, v.length() - 2);
            res.put(utf8(n.group(1)), utf8(v));
        }
        return res;
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
}
