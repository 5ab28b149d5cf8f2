// Stands in for the wallpaper site's database behind /api/mobile/: the data of data.json plus what requests
// changed since the start (votes, favourites, comments, reports, sessions, users made by social sign-in).
// Answers are maps that Gson writes with the field names of the app's DomainModel classes.
package com.velralio.stub;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {
    static final int PAGE = 20;
    private static final long DAY = 86400000L;

    static final class ColorD { int id; String name, color; }
    static final class CatalogD { int id; String name, slug, group, color; }
    static final class TagD { int id; String slug, name; }
    static final class UserD {
        int id; String username, email, password, token; boolean avatar; float rate; double joined;
        List<Integer> friends = new ArrayList<>(), favorites = new ArrayList<>();
    }
    static final class FonD {
        int id, width, height, catalog, user, votings, downloads; String name, slug; double age;
        List<Integer> colors, tags; boolean block_comments, block_anonymous; transient long at;
    }
    static final class CollectionD { int id, mark; String name, color; List<Integer> fons; }
    static final class CommentD { int id, fon, votings; Integer parent, user; String text; double age; transient long at; }
    static final class Data {
        List<ColorD> colors; List<CatalogD> catalogs; List<TagD> tags; List<UserD> users; List<FonD> fons;
        List<CollectionD> collections; List<CommentD> comments;
    }

    final Data d;
    final Map<String, Integer> sessions = new HashMap<>();
    /** Votes by target ("fon:101", "comment:3", "collection:2"), then by voter; a voter's new vote replaces the old. */
    private final Map<String, Map<String, Integer>> votes = new HashMap<>();
    private long shuffleSeed = new Random().nextLong();

    Store() {
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            d = new Gson().fromJson(r, Data.class);
        } catch (Exception e) {
            throw new IllegalStateException("data.json", e);
        }
        // Ages are kept in days before now, so the date filters keep their meaning whenever the server runs.
        long now = System.currentTimeMillis();
        d.fons.forEach(f -> f.at = now - (long) (f.age * DAY));
        d.comments.forEach(c -> c.at = now - (long) (c.age * DAY));
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(t);
    }

    private static <T> T find(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).findFirst().orElse(null);
    }

    FonD fon(int id) { return find(d.fons, f -> f.id == id); }
    UserD user(int id) { return find(d.users, u -> u.id == id); }
    CatalogD catalog(int id) { return find(d.catalogs, c -> c.id == id); }
    ColorD color(int id) { return find(d.colors, c -> c.id == id); }
    TagD tag(int id) { return find(d.tags, t -> t.id == id); }
    CollectionD collection(int id) { return find(d.collections, c -> c.id == id); }
    CommentD comment(int id) { return find(d.comments, c -> c.id == id); }
    UserD session(String key) { Integer id = key == null ? null : sessions.get(key); return id == null ? null : user(id); }

    int vote(String target, String voter, int mark) {
        votes.computeIfAbsent(target, k -> new HashMap<>()).put(voter, Integer.signum(mark));
        return votes(target);
    }

    int votes(String target) {
        return votes.getOrDefault(target, Collections.emptyMap()).values().stream().mapToInt(Integer::intValue).sum();
    }

    int votings(FonD f) { return f.votings + votes("fon:" + f.id); }
    int votings(CommentD c) { return c.votings + votes("comment:" + c.id); }
    int mark(CollectionD c) { return c.mark + votes("collection:" + c.id); }
    List<UserD> favoritedBy(FonD f) { return d.users.stream().filter(u -> u.favorites.contains(f.id)).collect(Collectors.toList()); }
    long comments(FonD f) { return d.comments.stream().filter(c -> c.fon == f.id).count(); }
    String hex(FonD f) { return color(f.colors.get(0)).color; }

    boolean inCatalog(FonD f, int catalogId) {
        CatalogD c = catalog(catalogId), own = catalog(f.catalog);
        return f.catalog == catalogId || c != null && own != null && own.group.equals(c.slug);
    }

    // ---- lists of wallpapers

    /** The fon/ filters: published_on (that day or later, "" all), width__gte, height__gte, catalog, created_by. */
    List<FonD> filter(List<FonD> list, Map<String, String> q) {
        long since = 0;
        String on = q.getOrDefault("published_on", "");
        if (on.length() >= 10) {
            try {
                since = new SimpleDateFormat("yyyy-MM-dd").parse(on.substring(0, 10)).getTime();
            } catch (ParseException ignored) {
            }
        }
        long from = since;
        int w = num(q.get("width__gte"), 0), h = num(q.get("height__gte"), 0);
        int cat = num(q.get("catalog"), -1), by = num(q.get("created_by"), -1);
        return list.stream().filter(f -> f.at >= from && f.width >= w && f.height >= h
                && (cat < 0 || inCatalog(f, cat)) && (by < 0 || f.user == by)).collect(Collectors.toList());
    }

    /** Orders like the site: "" newest, "?" random (one shuffle per first page), else a field with an optional "-". */
    List<FonD> order(List<FonD> list, String ordering, int page) {
        List<FonD> res = new ArrayList<>(list);
        Comparator<FonD> newest = Comparator.comparingLong((FonD f) -> f.at).thenComparingInt(f -> f.id).reversed();
        if ("?".equals(ordering)) {
            if (page <= 1) shuffleSeed = new Random().nextLong();
            res.sort(Comparator.comparingInt(f -> f.id));
            Collections.shuffle(res, new Random(shuffleSeed));
            return res;
        }
        String o = ordering == null ? "" : ordering;
        Comparator<FonD> by;
        switch (o.replace("-", "")) {
            case "fon_stat__votings": by = Comparator.comparingInt(this::votings); break;
            case "fon_stat__downloads": by = Comparator.comparingInt(f -> f.downloads); break;
            case "fon_stat__favorites": by = Comparator.comparingInt(f -> favoritedBy(f).size()); break;
            case "fon_stat__comments": by = Comparator.comparingLong(this::comments); break;
            case "published_on": by = Comparator.comparingLong(f -> f.at); break;
            case "width": by = Comparator.comparingInt(f -> f.width); break;
            case "height": by = Comparator.comparingInt(f -> f.height); break;
            case "id": by = Comparator.comparingInt(f -> f.id); break;
            default: by = null;
        }
        res.sort(by == null ? newest : (o.startsWith("-") ? by.reversed() : by).thenComparing(newest));
        return res;
    }

    /** Wallpapers whose name or one of whose tags holds every word of q. */
    List<FonD> search(String q) {
        String[] words = q == null ? new String[0] : q.toLowerCase(Locale.ROOT).trim().split("\\s+");
        return d.fons.stream().filter(f -> {
            String text = f.name.toLowerCase(Locale.ROOT) + " " + f.tags.stream().map(t -> tag(t).name).collect(Collectors.joining(" "));
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        }).collect(Collectors.toList());
    }

    List<FonD> favorites(UserD u) {
        return u == null ? new ArrayList<>() : u.favorites.stream().map(this::fon).filter(Objects::nonNull).collect(Collectors.toList());
    }

    Map<String, Object> page(String base, List<FonD> list, int page) {
        return m("results", slice(list, page).stream().map(f -> fonItem(base, f)).collect(Collectors.toList()));
    }

    /** Page n of 20; a page past the end is empty (the app stops on an empty page and trips on a 404). */
    static <T> List<T> slice(List<T> list, int page) {
        int from = Math.max(0, (page - 1) * PAGE);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    static int num(String s, int def) {
        try {
            return s == null || s.isEmpty() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- JSON shapes (field names of the app's DomainModel classes)

    static String img(String base, String kind, int id, String size, String name) {
        return base + "/img/" + kind + "/" + id + "/" + size + "/" + name + ".jpg";
    }

    Map<String, Object> fonItem(String base, FonD f) {
        return m("id", f.id, "nsize", f.width + "x" + f.height,
                "img", img(base, "fon", f.id, "300x" + Math.max(1, f.height * 300 / f.width), f.slug), "color", "#" + hex(f));
    }

    Map<String, Object> user(String base, UserD u) {
        return u == null ? null : m("id", u.id, "username", u.username,
                "avatar", u.avatar ? img(base, "user", u.id, "128x128", u.username) : null);
    }

    Map<String, Object> catalog(String base, CatalogD c) {
        long count = d.fons.stream().filter(f -> inCatalog(f, c.id)).count();
        return m("id", c.id, "name", c.name, "slug", c.slug, "img", img(base, "catalog", c.id, "480x270", c.slug),
                "wcount", count, "color", c.color);
    }

    Map<String, Object> catalogs(String base) {
        Map<String, Object> res = new LinkedHashMap<>();
        for (String group : new String[]{"main", "anime", "cars"}) {
            res.put(group, d.catalogs.stream().filter(c -> c.group.equals(group)).map(c -> catalog(base, c)).collect(Collectors.toList()));
        }
        return res;
    }

    static Map<String, Object> color(ColorD c) { return m("id", c.id, "name", c.name, "color", c.color); }
    static Map<String, Object> tag(TagD t) { return m("id", t.id, "slug", t.slug, "name", t.name); }

    Map<String, Object> fonFull(String base, FonD f, UserD me) {
        int w = Math.min(f.width, 1080);
        List<FonD> similar = d.fons.stream().filter(o -> o.id != f.id && score(o, f) > 0)
                .sorted(Comparator.comparingInt((FonD o) -> -score(o, f)).thenComparingLong(o -> -o.at)).limit(6)
                .collect(Collectors.toList());
        List<UserD> favs = favoritedBy(f);
        return m("id", f.id, "created_by", user(base, user(f.user)), "catalog", catalog(base, catalog(f.catalog)),
                "slug", f.slug, "url", base + "/fon/" + f.slug + "/",
                "fon_stat", m("votings", votings(f), "comments", comments(f), "favorites", favs.size(), "downloads", f.downloads),
                "colors", f.colors.stream().map(c -> color(color(c))).collect(Collectors.toList()),
                "nsize", f.width + "x" + f.height, "hsize", hsize(f),
                "img_big", img(base, "fon", f.id, w + "x" + Math.max(1, f.height * w / f.width), f.slug),
                "img_or", img(base, "fon", f.id, "-x-", f.slug),
                "in_favorite", me != null && me.favorites.contains(f.id),
                "similar", similar.stream().map(o -> fonItem(base, o)).collect(Collectors.toList()),
                "favorites", favs.stream().map(u -> user(base, u)).collect(Collectors.toList()),
                "tags", f.tags.stream().map(t -> tag(tag(t))).collect(Collectors.toList()),
                "block_comments", f.block_comments, "block_anonymous", f.block_anonymous,
                "published_on", date(f.at), "width", f.width, "height", f.height);
    }

    private static int score(FonD o, FonD f) {
        return 2 * (int) o.tags.stream().filter(f.tags::contains).count() + (o.catalog == f.catalog ? 1 : 0);
    }

    /** Roughly what the original JPEG weighs. */
    static String hsize(FonD f) {
        double kb = f.width * (double) f.height * 0.3 / 1024;
        return kb >= 1024 ? String.format(Locale.US, "%.1f MB", kb / 1024) : String.format(Locale.US, "%d KB", (int) kb);
    }

    Map<String, Object> comments(String base, int fonId) {
        return m("count", d.comments.stream().filter(c -> c.fon == fonId).count(), "tree", tree(base, fonId, null));
    }

    private List<Object> tree(String base, int fonId, Integer parent) {
        return d.comments.stream().filter(c -> c.fon == fonId && Objects.equals(c.parent, parent))
                .sorted(Comparator.comparingLong(c -> c.at)).map(c -> comment(base, c, tree(base, fonId, c.id)))
                .collect(Collectors.toList());
    }

    Map<String, Object> comment(String base, CommentD c, List<Object> child) {
        return m("id", c.id, "fon_id", c.fon, "parent_id", c.parent, "comment", c.text,
                "created_by", c.user == null ? null : user(base, user(c.user)), "child", child,
                "votings", votings(c), "created_on", date(c.at));
    }

    CommentD addComment(FonD f, Integer parent, UserD me, String text) {
        CommentD c = new CommentD();
        c.id = d.comments.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
        c.fon = f.id;
        c.parent = parent;
        c.user = me == null ? null : me.id;
        c.text = text;
        c.at = System.currentTimeMillis();
        d.comments.add(c);
        return c;
    }

    Map<String, Object> collection(String base, CollectionD c) {
        return m("id", c.id, "mark", mark(c), "cnt", c.fons.size(), "img", img(base, "collection", c.id, "720x400", "cover"),
                "name", c.name, "color", c.color);
    }

    Map<String, Object> about(UserD u) {
        List<FonD> uploads = d.fons.stream().filter(f -> f.user == u.id).collect(Collectors.toList());
        return m("id", u.id, "url", "/user/" + u.username + "/", "rate", u.rate,
                "date_joined", date(System.currentTimeMillis() - (long) (u.joined * DAY)),
                "fon_stat", m("uploads", uploads.size(), "comments", d.comments.stream().filter(c -> Objects.equals(c.user, u.id)).count(),
                        "favorites", u.favorites.size(), "downloads", uploads.stream().mapToInt(f -> f.downloads).sum()),
                "rss_url", "/user/" + u.username + "/rss/", "username", u.username);
    }

    /** An AuthUser with a new session for u. */
    Map<String, Object> signIn(String base, UserD u) {
        String key = UUID.randomUUID().toString().replace("-", "");
        sessions.put(key, u.id);
        return m("login", u.username, "error", null, "session_key", key, "avatar", user(base, u).get("avatar"), "id", u.id);
    }

    static Map<String, Object> authError(String login, String error) {
        return m("login", login, "error", error, "session_key", null, "avatar", null, "id", null);
    }

    /** The user of a social sign-in token; an unknown token gets a new user. */
    UserD byToken(String token) {
        UserD u = find(d.users, o -> token.equals(o.token));
        if (u == null) {
            u = new UserD();
            u.id = d.users.stream().mapToInt(o -> o.id).max().orElse(0) + 1;
            u.username = "user" + u.id;
            u.token = token;
            d.users.add(u);
        }
        return u;
    }
}
