/*
 * Part of the backend stand-in (see BackendStandin): the in-memory data, per signed-in user and
 * seeded, and the handler kinds that routes.txt names for each endpoint.
 */
package com.torvitor.standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.torvitor.standin.backend.BackendStandin.Reply;
import com.torvitor.standin.backend.BackendStandin.Request;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public final class Store {

    /** Body keys that page or name the caller rather than filter a list. */
    private static final Set<String> NOT_FILTERS = Set.of("size", "page", "page_num", "pageIndex", "createdate",
            "createDate", "patient_id", "patientId", "user_id", "userId", "userid", "user_real_id", "patient_real_id",
            "pinsmedId", "module_array");

    /** Who is signed in: one record per telephone number. */
    static final class User {
        final String id;
        final String telephone;
        String token;

        User(String id, String telephone) {
            this.id = id;
            this.telephone = telephone;
        }
    }

    static final class Blob {
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type == null ? "application/octet-stream" : type;
        }
    }

    /** One line of routes.txt. */
    static final class Route {
        final String[] segs;
        final char shape;
        final String kind;
        final String coll;
        final Map<String, String> opts = new HashMap<>();

        Route(String line) {
            String[] f = line.trim().split("\\s+");
            segs = f[0].split("/");
            shape = f[1].charAt(0);
            kind = f[2];
            int i = 3;
            coll = f.length > 3 && !f[3].contains("=") && !f[3].equals("open") ? f[i++] : null;
            for (; i < f.length; i++) {
                int eq = f[i].indexOf('=');
                opts.put(eq < 0 ? f[i] : f[i].substring(0, eq), eq < 0 ? "" : f[i].substring(eq + 1));
            }
        }

        String opt(String name, String def) {
            return opts.getOrDefault(name, def);
        }

        /** Matches a path, putting {var} segments into vars. */
        boolean matches(String[] path, Map<String, String> vars) {
            if (path.length != segs.length) {
                return false;
            }
            for (int i = 0; i < segs.length; i++) {
                if (segs[i].startsWith("{")) {
                    vars.put(segs[i].substring(1, segs[i].length() - 1), path[i]);
                } else if (!segs[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Map<String, List<JsonObject>> seed = new HashMap<>();
    /** Seeded items that each new user gets a copy of, to change as their own (tasks, notices...). */
    private final Map<String, List<JsonObject>> perUserSeed = new HashMap<>();
    private final Map<String, Map<String, List<JsonObject>>> data = new HashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Blob> objects = new HashMap<>();
    private final Map<String, Boolean> paid = new HashMap<>();
    /** Items the doctor's side added for a number that has not signed up yet: collection and item. */
    private final Map<String, List<Object[]>> pending = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final AtomicLong clock = new AtomicLong();
    private final SecureRandom random = new SecureRandom();

    Store() {
        try (BufferedReader r = reader("routes.txt")) {
            for (String line; (line = r.readLine()) != null; ) {
                if (!line.isBlank() && !line.trim().startsWith("#")) {
                    routes.add(new Route(line));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (BufferedReader r = reader("seed.json")) {
            JsonObject all = BackendStandin.GSON.fromJson(r, JsonObject.class);
            JsonObject perUser = all.remove("per_user").getAsJsonObject();
            readSeed(all, seed);
            readSeed(perUser, perUserSeed);
            seed.values().forEach(items -> items.forEach(Store::dated));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void readSeed(JsonObject from, Map<String, List<JsonObject>> into) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                items.add(item.getAsJsonObject());
            }
            into.put(e.getKey(), items);
        }
    }

    private static BufferedReader reader(String resource) {
        InputStream in = Store.class.getResourceAsStream(resource);
        return new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- objects (OSS)

    synchronized void putObject(String key, byte[] bytes, String type) {
        objects.put(key, new Blob(bytes, type));
    }

    synchronized Blob getObject(String key) {
        return objects.get(key);
    }

    synchronized void deleteObject(String key) {
        objects.remove(key);
    }

    // ---------------------------------------------------------------- for a test's own setup

    /** Marks an order number as paid; only a test calls this, the app's calls never do. */
    public synchronized void markPaid(String orderSn) {
        paid.put(orderSn, true);
    }

    /**
     * Adds an item to a signed-up user's collection that reaches it from elsewhere (a doctor's
     * treatment record, an implant card, an invitee); only a test calls this.
     */
    public synchronized void addFor(String telephone, String collection, String json) {
        JsonObject item = dated(BackendStandin.GSON.fromJson(json, JsonObject.class));
        User user = usersByPhone.get(telephone);
        if (user == null) {
            // not signed up yet: handed over at the first sign-in of that number
            pending.computeIfAbsent(telephone, k -> new ArrayList<>()).add(new Object[]{collection, item});
            return;
        }
        coll(user.id, collection).add(item);
        if (collection.equals("patient_card")) {
            // an issued implant card gives the patient their registered id
            JsonObject profile = coll(user.id, "profile").get(0);
            profile.addProperty("user_real_id", Integer.parseInt(user.id));
            profile.addProperty("applyed_card_status", 102);
        }
    }

    /** Sets fields on a user's latest item of a collection (such as the profile); only a test calls this. */
    public synchronized void setFor(String telephone, String collection, String json) {
        JsonObject item = latest(collection, usersByPhone.get(telephone).id);
        BackendStandin.GSON.fromJson(json, JsonObject.class).entrySet().forEach(e -> item.add(e.getKey(), e.getValue()));
    }

    /** The SMS code last sent to a number, as the log prints it. */
    public synchronized String smsCode(String telephone) {
        return smsCodes.get(telephone);
    }

    // ---------------------------------------------------------------- dispatch

    synchronized Reply dispatch(Request req) {
        String[] path = req.path.split("/");
        for (Route route : routes) {
            Map<String, String> vars = new HashMap<>();
            if (route.matches(path, vars)) {
                JsonObject body = req.body.deepCopy();
                vars.forEach((k, v) -> {
                    if (!body.has(k)) {
                        body.addProperty(k, v);
                    }
                });
                User user = userOf(req);
                boolean open = route.opts.containsKey("open") || req.path.startsWith("pins-soft-api/");
                if (user == null && !open) {
                    return Reply.error(503, 1, "请先登录");
                }
                return handle(route, req, body, user == null ? "_" : user.id, user);
            }
        }
        return Reply.error(404, 1, "no such endpoint: " + req.path);
    }

    /**
     * The caller's user: the Authorization header is the token that login handed out (the remote
     * module sends it so), or the fixed "PINSV1" scheme value that the gardaza header sends, with
     * the signed-in user's id in canaryFlag.
     */
    private User userOf(Request req) {
        String auth = req.authorization == null ? "" : req.authorization.trim();
        if (auth.startsWith("PINSV1")) {
            String rest = auth.substring(6).trim();
            if (!rest.isEmpty()) {
                return sessions.get(rest);
            }
            User u = req.canaryFlag == null ? null : usersById.get(req.canaryFlag);
            return u != null && u.token != null ? u : null;
        }
        return sessions.get(auth);
    }

    private Reply handle(Route r, Request req, JsonObject body, String uid, User user) {
        // as=from:to,...: a request field that the item keeps under another name
        for (String pair : r.opt("as", "").split(",")) {
            String[] names = pair.split(":");
            if (names.length == 2 && body.has(names[0])) {
                body.add(names[1], body.remove(names[0]));
            }
        }
        String each = r.opt("each", "");
        if (!each.isEmpty() && body.has(each) && body.get(each).isJsonArray()) {
            // A batch: each item of the array is added or updated on its own, with the request's other fields.
            JsonArray ids = new JsonArray();
            JsonObject last = null;
            for (JsonElement item : body.remove(each).getAsJsonArray()) {
                JsonObject one = body.deepCopy();
                item.getAsJsonObject().entrySet().forEach(e -> one.add(e.getKey(), e.getValue()));
                last = r.kind.equals("add") ? add(r, uid, one) : update(r, uid, one);
                ids.add(last == null ? JsonNull.INSTANCE : last.get("id"));
            }
            if (r.opt("ret", "").equals("idlist")) {
                return Reply.ok(ids);
            }
            return r.kind.equals("add") ? shaped(r, last) : Reply.ok(JsonNull.INSTANCE);
        }
        switch (r.kind) {
            case "add": {
                // toggle=field: a request that names an item already added (its id in that field) takes it back
                JsonElement back = body.get(r.opt("toggle", ""));
                if (back != null && !back.isJsonNull() && !text(back).isEmpty() && !text(back).equals("0")) {
                    coll(uid, r.coll).removeIf(o -> same(o.get("id"), back));
                    return Reply.ok(new JsonPrimitive(0));
                }
                // unique=code: an item of the same key is refused with that error code
                JsonElement dup = body.get(r.opt("key", "id"));
                if (r.opts.containsKey("unique") && dup != null
                        && coll(uid, r.coll).stream().anyMatch(o -> same(o.get(r.opt("key", "id")), dup))) {
                    return Reply.error(Integer.parseInt(r.opt("unique", "1")), 1, "重复添加");
                }
                return shaped(r, add(r, uid, body));
            }
            case "list":
                return Reply.ok(present(r, list(r, uid, body)));
            case "get": {
                JsonObject found = find(r, uid, body);
                return shaped(r, present(r, own(r, uid, found == null ? new JsonObject() : found)));
            }
            case "one":
                // none: a user with no item has no record (null), as the server answers
                if (r.opts.containsKey("none") && coll(uid, r.coll).isEmpty()) {
                    return Reply.ok(JsonNull.INSTANCE);
                }
                return shaped(r, present(r, latest(r.coll, uid)));
            case "upd":
                return shaped(r, update(r, uid, body));
            case "updall":
                coll(uid, r.coll).forEach(o -> setFields(r, o));
                return Reply.ok(JsonNull.INSTANCE);
            case "del":
                for (String name : r.coll.split("\\+")) {
                    delete(r, name, uid, body);
                }
                return Reply.ok(r.shape == 'B' ? new JsonPrimitive(true) : JsonNull.INSTANCE);
            case "group":
                return Reply.ok(present(r, group(r, uid, body)));
            case "days":
                return Reply.ok(days(r, uid, body));
            case "dbschart":
                return Reply.ok(dbsChart(uid, body));
            case "manage":
                return Reply.ok(manage());
            case "qrdoctor":
                return qrDoctor(r, uid, body);
            case "doctor":
                return doctorInfo(r, uid, body);
            case "idcard":
                return idCard(body);
            case "retel":
                return resetTelephone(user, body);
            case "count":
                return count(r, uid);
            case "code":
                return sendCode(body);
            case "login":
                return login(body);
            case "refuse":
                return Reply.error(1002, 1, r.opt("msg", "该登录方式不可用"));
            case "logout":
                if (user != null) {
                    sessions.remove(user.token);
                    user.token = null;
                }
                return Reply.ok(JsonNull.INSTANCE);
            case "unregister":
                if (user != null) {
                    sessions.remove(user.token);
                    usersById.remove(user.id);
                    usersByPhone.remove(user.telephone);
                    data.remove(user.id);
                }
                return Reply.ok(JsonNull.INSTANCE);
            case "pay":
                return Reply.error(1101, 1, "未支付：支付服务不可用");
            case "paid": {
                String sn = firstString(body, r.opt("by", "orderSn"));
                return Boolean.TRUE.equals(paid.get(sn)) ? shaped(r, new JsonPrimitive(true))
                        : r.shape == 'B' ? Reply.ok(new JsonPrimitive(false)) : Reply.error(1102, 1, "订单未支付");
            }
            case "osstoken":
                return ossToken(req, body);
            case "osssign":
                return Reply.ok(body.has("url_list") ? body.get("url_list") : new JsonArray());
            case "ossdelete":
                return ossDelete(body);
            default:
                return Reply.error(500, 1, "unknown kind " + r.kind);
        }
    }

    /** A copy whose iso= fields (in the answer and the objects it holds), kept as epoch millis, are written as ISO dates for the beans that read a Date. */
    private static JsonElement present(Route r, JsonElement out) {
        String iso = r.opt("iso", "");
        if (iso.isEmpty() && !r.opts.containsKey("from") && !r.opts.containsKey("says") || out == null) {
            return out;
        }
        JsonElement copy = out.deepCopy();
        isoDates(copy, iso.split(","));
        // says= and from=k:field: the answer also gives each item's words and its field under the name the bean reads
        (copy.isJsonArray() ? copy.getAsJsonArray() : List.of(copy)).forEach(x -> {
            if (x.isJsonObject()) {
                says(r, x.getAsJsonObject());
                copyFrom(r, x.getAsJsonObject());
            }
        });
        return copy;
    }

    private static void isoDates(JsonElement e, String[] fields) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> isoDates(x, fields));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String f : fields) {
                JsonElement v = o.get(f);
                if (v != null && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    // 0 is a time left unset (the SNM day's sleep_time): it stays unset
                    o.add(f, v.getAsLong() == 0 ? JsonNull.INSTANCE : stamp(v.getAsLong(), "iso"));
                }
            }
            o.entrySet().forEach(x -> isoDates(x.getValue(), fields));
        }
    }

    /**
     * own=coll:key:idField:countField: a copy that gives the id of the user's coll item of the same key as idField
     * (0: none) and the number of all users' such items as countField (an article's collect state and count).
     */
    private JsonObject own(Route r, String uid, JsonObject item) {
        String[] f = r.opt("own", "").split(":");
        if (f.length < 4) {
            return item;
        }
        JsonObject copy = item.deepCopy();
        copy.add(f[2], coll(uid, f[0]).stream().filter(o -> same(o.get(f[1]), item.get(f[1]))).map(o -> o.get("id"))
                .findFirst().orElse(new JsonPrimitive(0)));
        copy.addProperty(f[3], data.values().stream().flatMap(d -> d.getOrDefault(f[0], List.of()).stream())
                .filter(o -> same(o.get(f[1]), item.get(f[1]))).count());
        return copy;
    }

    /** Fits a stored item to the response type that the interface declares. */
    private Reply shaped(Route r, JsonElement item) {
        JsonObject o = item != null && item.isJsonObject() ? item.getAsJsonObject() : null;
        String ret = r.opt("ret", "");
        String field = r.opt("field", "id");
        switch (r.shape) {
            case 'N':
                return Reply.ok(ret.equals("item") ? item : JsonNull.INSTANCE);
            case 'L':
                if (ret.equals("idlist") && o != null) {
                    JsonArray ids = new JsonArray();
                    ids.add(o.get(field));
                    return Reply.ok(ids);
                }
                return Reply.ok(item);
            case 'I':
                return Reply.ok(o != null && o.has(field) ? o.get(field) : JsonNull.INSTANCE);
            case 'S':
                if (o == null) {
                    return Reply.ok(item);
                }
                if (ret.equals("json")) {
                    return Reply.ok(new JsonPrimitive(o.toString()));
                }
                return Reply.ok(o.has(field) && !o.get(field).isJsonNull() ? new JsonPrimitive(text(o.get(field)))
                        : r.kind.equals("add") ? JsonNull.INSTANCE : new JsonPrimitive(""));
            case 'B':
                return Reply.ok(o == null ? item : new JsonPrimitive(o.size() > 0));
            default:
                return Reply.ok(item == null ? new JsonObject() : item);
        }
    }

    // ---------------------------------------------------------------- generic collections

    private List<JsonObject> coll(String uid, String name) {
        return data.computeIfAbsent(uid, k -> new HashMap<>()).computeIfAbsent(name, k -> new ArrayList<>());
    }

    private JsonObject add(Route r, String uid, JsonObject body) {
        String key = r.opt("key", "id");
        JsonObject item = body.deepCopy();
        List<JsonObject> items = coll(uid, r.coll);
        JsonElement given = item.get(key);
        JsonElement id = null;
        if (given != null && !given.isJsonNull() && !text(given).isEmpty()) {
            for (JsonObject o : items) {
                if (same(key, o.get(key), given)) {
                    id = o.get("id");
                }
            }
            items.removeIf(o -> same(key, o.get(key), given));
        } else {
            item.addProperty(key, ids.incrementAndGet());
        }
        if (!item.has("id") || item.get("id").isJsonNull()) {
            item.add("id", id != null ? id : key.equals("id") ? item.get(key) : new JsonPrimitive(ids.incrementAndGet()));
        }
        long now = Math.max(System.currentTimeMillis(), clock.get() + 1);
        clock.set(now);
        for (String t : r.opt("time", "").split(",")) {
            if (!t.isEmpty()) {
                String[] f = t.split(":");
                item.add(f[0], stamp(now, f.length > 1 ? f[1] : "ms"));
            }
        }
        for (String g : r.opt("gen", "").split(",")) {
            if (!g.isEmpty() && !item.has(g)) {
                item.addProperty(g, "SN" + now + text(item.get("id")));
            }
        }
        for (String a : r.opt("alias", "").split(",")) {
            if (!a.isEmpty()) {
                item.add(a, item.get(key));
            }
        }
        String[] join = r.opt("join", "").split(":");
        if (join.length > 1 && item.has(join[1])) {
            String seedKey = join.length > 2 ? join[2] : join[1];
            String want = text(item.get(join[1]));
            for (JsonObject s : seed.getOrDefault(join[0], List.of())) {
                String have = text(s.get(seedKey));
                if (join.length > 3 ? want.startsWith(have) : have.equals(want)) {
                    s.entrySet().forEach(e -> {
                        if (!item.has(e.getKey()) && !e.getKey().equals(seedKey)) {
                            item.add(e.getKey(), e.getValue());
                        }
                    });
                    break;
                }
            }
        }
        // nest=field:k+...: the item's fields k (its join's too) also make its object field (a medicine order's drug user, from its prescription)
        String[] nest = r.opt("nest", "").split(":");
        if (nest.length > 1) {
            JsonObject o = new JsonObject();
            for (String k : nest[1].split("\\+")) {
                o.add(k, item.get(k));
            }
            item.add(nest[0], o);
        }
        // snap=coll: the user's latest item of coll gives the fields the item and its join lack (an inquiry keeps the patient's record)
        List<JsonObject> snap = r.opts.containsKey("snap") ? coll(uid, r.opt("snap", "")) : List.of();
        if (!snap.isEmpty()) {
            snap.get(snap.size() - 1).entrySet().forEach(e -> {
                if (!item.has(e.getKey())) {
                    item.add(e.getKey(), e.getValue().deepCopy());
                }
            });
        }
        setFields(r, item);
        // mine=coll:bodyKey:prefix,...: the user's own item of coll that the request names, its fields under the prefix
        for (String spec : r.opt("mine", "").split(",")) {
            String[] mine = spec.split(":");
            for (JsonObject o : mine.length > 2 ? coll(uid, mine[0]) : List.<JsonObject>of()) {
                if (same(o.get("id"), item.get(mine[1]))) {
                    o.entrySet().forEach(e -> item.add(mine[2] + e.getKey(), e.getValue()));
                }
            }
        }
        use(r, uid, item);
        // off=field: a medicine order's discount, what its goods and shipping come to above its amount
        if (r.opts.containsKey("off")) {
            item.addProperty(r.opt("off", ""), item.get("goods_amount").getAsLong() + item.get("express_fee").getAsLong()
                    - item.get("order_amount").getAsLong());
        }
        if (r.opts.containsKey("price")) {
            price(uid, item);
        }
        if (r.opts.containsKey("score")) {
            score(r.opt("score", ""), item);
        }
        items.add(item);
        if (r.opts.containsKey("also")) {
            coll(uid, r.opt("also", "")).add(item);
        }
        // bump=seed:key:field+...: the seed item of the same key counts one more (an article's reads)
        String[] bump = r.opt("bump", "").split(":");
        for (JsonObject o : bump.length > 2 ? seed.getOrDefault(bump[0], List.of()) : List.<JsonObject>of()) {
            if (same(o.get(bump[1]), item.get(bump[1]))) {
                for (String f : bump[2].split("\\+")) {
                    o.addProperty(f, o.get(f).getAsLong() + 1);
                }
            }
        }
        // step=coll:idField:text: the item's first history entry (its id, state and the text)
        String[] step = r.opt("step", "").split(":");
        if (step.length > 2) {
            JsonObject e = new JsonObject();
            e.addProperty("id", ids.incrementAndGet());
            e.add(step[1], item.get("id"));
            e.add("operation_state", item.get("state"));
            e.addProperty("change_content", step[2]);
            e.addProperty("createdate", now);
            coll(uid, step[0]).add(e);
        }
        postAddress(r, uid, item);
        return item;
    }

    /**
     * An order's service (goods_name) and amounts in fen: the price of the doctor's service that it
     * names (goods_id, else by its type or module), less the discount it chose: none (100), all (101 private doctor, 103 service
     * package) or the user's coupon (102; a type 1 coupon leaves its special price to pay). An order
     * that the discount covers whole needs no payment.
     */
    private void price(String uid, JsonObject item) {
        String goods = text(item.get("goods_id"));
        String type = text(item.get(item.has("type") ? "type" : "module"));
        String service = type.equals("501") ? "inquiry" : type.equals("502") ? "video" : "remotectrl";
        for (String s : new String[]{"inquiry", "video", "remotectrl"}) {
            if (goods.equals(text(item.get(s + "_goods_id")))) {
                service = s;
            }
        }
        long total = item.has(service + "_price") ? item.get(service + "_price").getAsLong() : 0;
        if (item.has(service + "_goods_name")) {
            item.add("goods_name", item.get(service + "_goods_name"));
        }
        long discount = 0;
        String chosen = text(item.get("discount_type"));
        if (chosen.equals("101") || chosen.equals("103")) {
            discount = total;
        }
        // a service package's order uses one count of its service (gtype 101 inquiry, 102 video, 103 remote)
        for (JsonObject p : chosen.equals("103") ? coll(uid, "package_order") : List.<JsonObject>of()) {
            for (JsonElement g : same(p.get("id"), item.get("coupon_id")) ? p.getAsJsonArray("pgoods_list") : new JsonArray()) {
                if (text(g.getAsJsonObject().get("gtype")).equals(service.equals("inquiry") ? "101" : service.equals("video") ? "102" : "103")) {
                    g.getAsJsonObject().addProperty("gusable_count", g.getAsJsonObject().get("gusable_count").getAsInt() - 1);
                }
            }
        }
        for (JsonObject c : chosen.equals("102") ? coll(uid, "coupon") : List.<JsonObject>of()) {
            if (same(c.get("id"), item.get("coupon_id"))) {
                long special = c.get("special_price").getAsLong();
                discount = text(c.get("type")).equals("1") ? Math.max(0, total - special) : Math.min(total, special);
                item.add("coupon_name", c.get("name"));
                item.add("coupon_special_price", c.get("special_price"));
                item.add("coupon_cond_limit_price", c.get("cond_limit_price"));
            }
        }
        item.addProperty("goods_total_price", total);
        item.addProperty("discount_price", discount);
        item.addProperty("price", total - discount);
        if (total > 0 && discount == total) {
            // nothing left to pay: the order is paid as made and waits for the doctor's review
            item.addProperty("status", 204);
            item.addProperty("service_status", 211);
        }
    }

    /**
     * score=seed: a scale answer's score, the scores of the choices that score_detail names (each question's sid
     * and its choice_index, [choice] or [choice, part]; none for a written answer) in the seeded questions of its
     * module, and its total_score, the highest the scale gives (each question's best choice).
     */
    private void score(String seedName, JsonObject item) {
        double score = 0;
        double total = 0;
        JsonArray answers = BackendStandin.GSON.fromJson(text(item.get("score_detail")), JsonArray.class);
        for (JsonObject q : seed.getOrDefault(seedName, List.of())) {
            if (!same(q.get("module"), item.get("module"))) {
                continue;
            }
            JsonArray choices = BackendStandin.GSON.fromJson(text(q.get("choice_item")), JsonArray.class);
            double best = 0;
            for (JsonElement c : choices) {
                best = Math.max(best, c.getAsJsonObject().get("score").getAsDouble());
            }
            total += best;
            for (JsonElement a : answers) {
                if (!same(a.getAsJsonObject().get("sid"), q.get("sid"))) {
                    continue;
                }
                for (JsonElement s : a.getAsJsonObject().getAsJsonArray("s")) {
                    JsonArray at = s.getAsJsonObject().getAsJsonArray("choice_index");
                    if (at.size() == 0) {
                        continue; // a written answer (choice_value) scores nothing
                    }
                    JsonObject choice = choices.get(at.get(0).getAsInt()).getAsJsonObject();
                    if (at.size() > 1) {
                        choice = BackendStandin.GSON.fromJson(text(choice.get("items")), JsonArray.class).get(at.get(1).getAsInt()).getAsJsonObject();
                    }
                    score += choice.get("score").getAsDouble();
                }
            }
        }
        item.addProperty("score", score);
        item.addProperty("total_score", total);
    }

    /**
     * post=prefix: an address made the default (is_default, or isDefault as the account screen
     * sends it) is the only default and goes into the profile under the prefix, with its id.
     */
    private void postAddress(Route r, String uid, JsonObject item) {
        String prefix = r.opt("post", "");
        if (prefix.isEmpty() || item == null) {
            return;
        }
        if (item.has("isDefault")) {
            item.add("is_default", item.remove("isDefault"));
        }
        if (!text(item.get("is_default")).equals("1")) {
            return;
        }
        coll(uid, r.coll).stream().filter(o -> o != item).forEach(o -> o.addProperty("is_default", 0));
        JsonObject profile = coll(uid, "profile").get(0);
        for (String f : new String[]{"name", "telephone", "province", "city", "area", "address"}) {
            profile.add(prefix + f, item.get(f));
        }
        profile.add(prefix + "address_id", item.get("id"));
    }

    private static void setFields(Route r, JsonObject item) {
        says(r, item);
        copyFrom(r, item);
        for (String s : r.opt("set", "").split(",")) {
            if (!s.isEmpty()) {
                String[] kv = s.split(":", 2);
                item.add(kv[0], BackendStandin.GSON.fromJson(kv[1], JsonElement.class));
            }
        }
        // ms=fields: a date the request gives as text is kept as epoch millis (beans read it as a long)
        for (String f : r.opt("ms", "").split(",")) {
            Long at = f.isEmpty() ? null : millis(item.get(f));
            if (at != null) {
                item.addProperty(f, at);
            }
        }
    }

    /** says=field:key:v=text,...: the field says the text that the item's key names (a seizure record's words, an order's state). */
    private static void says(Route r, JsonObject item) {
        String[] says = r.opt("says", "").split(":", 3);
        for (String vt : says.length > 2 ? says[2].split(",") : new String[0]) {
            String[] kv = vt.split("=", 2);
            if (text(item.get(says[1])).equals(kv[0])) {
                item.addProperty(says[0], kv[1]);
            }
        }
    }

    /** from=k:field,...: the item also gives its field under the name k. */
    private static void copyFrom(Route r, JsonObject item) {
        for (String c : r.opt("from", "").split(",")) {
            String[] f = c.split(":");
            if (f.length > 1 && item.has(f[1])) {
                item.add(f[0], item.get(f[1]));
            }
        }
    }

    static JsonElement stamp(long millis, String form) {
        switch (form) {
            case "iso":
                return new JsonPrimitive(BackendStandin.isoDate(millis));
            case "str":
                return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis)));
            case "hm":
                return new JsonPrimitive(new SimpleDateFormat("HH:mm").format(new Date(millis)));
            default:
                return new JsonPrimitive(millis);
        }
    }

    /** The user's items newest first (or the seed's, or both), filtered by the body and paged. */
    private JsonArray list(Route r, String uid, JsonObject body) {
        return listOf(r, r.coll, uid, body);
    }

    private JsonArray listOf(Route r, String name, String uid, JsonObject body) {
        String src = r.opt("src", "user,seed");
        List<JsonObject> all = new ArrayList<>();
        if (src.contains("user")) {
            List<JsonObject> mine = new ArrayList<>(coll(uid, name));
            java.util.Collections.reverse(mine);
            all.addAll(mine);
        }
        if (src.contains("seed")) {
            all.addAll(seed.getOrDefault(r.opt("seed", name), List.of()));
        }
        JsonArray out = new JsonArray();
        Set<String> ignore = new java.util.HashSet<>(List.of(r.opt("ignore", "").split(",")));
        String tab = r.opt("tab", "");
        ignore.add(tab);
        String module = r.opt("module", "");
        Set<String> like = Set.of(r.opt("like", "").split(","));
        String pluck = r.opt("pluck", "");
        // where=k:v|v...,...: only the items whose k is one of its values, for each k
        Map<String, Set<String>> where = new HashMap<>();
        for (String w : r.opt("where", "").split(",")) {
            String[] kv = w.split(":", 2);
            if (kv.length > 1) {
                where.put(kv[0], Set.of(kv[1].split("\\|")));
            }
        }
        JsonElement cursor = firstOf(body, "createdate", "createDate");
        boolean started = cursor == null || text(cursor).isEmpty();
        Long before = started ? null : millis(cursor);
        int size = body.has("size") ? body.get("size").getAsInt() : Integer.MAX_VALUE;
        int page = body.has("page_num") ? body.get("page_num").getAsInt() : body.has("page") ? body.get("page").getAsInt() : 1;
        int skip = Math.max(0, page - 1) * (size == Integer.MAX_VALUE ? 0 : size);
        for (JsonObject item : all) {
            JsonElement created = item.has("createdate") ? item.get("createdate") : item.get("createDate");
            Long at = millis(created);
            if (before != null && at != null) {
                if (at >= before) {
                    continue;
                }
            } else if (!started) {
                started = same(created, cursor);
                continue;
            }
            if (!matches(item, body, ignore, like)) {
                continue;
            }
            if (!tab.isEmpty() && body.has(tab) && !inTab(item, text(body.get(tab)))) {
                continue;
            }
            if (where.entrySet().stream().anyMatch(w -> !w.getValue().contains(text(item.get(w.getKey()))))) {
                continue;
            }
            // in=bodyKey:field: the item's field is one of the request's array (a record list by its product types)
            String[] in = r.opt("in", ":").split(":", -1);
            if (body.has(in[0]) && body.get(in[0]).isJsonArray() && !body.getAsJsonArray(in[0]).contains(item.get(in[1]))) {
                continue;
            }
            // among=coll:field: only the items whose field one of the user's coll items has (the doctors of the user's inquiries)
            String[] among = r.opt("among", ":").split(":", -1);
            if (!among[0].isEmpty() && coll(uid, among[0]).stream().noneMatch(o -> same(o.get(among[1]), item.get(among[1])))) {
                continue;
            }
            // module=field: a coupon serves any module (0), the one asked, or its 5xx service
            String want = text(body.get("module"));
            String has = text(item.get(module));
            if (!module.isEmpty() && !want.isEmpty() && !has.equals("0") && !has.equals(want) && !has.equals("50" + want)) {
                continue;
            }
            if (skip > 0) {
                skip--;
                continue;
            }
            if (out.size() >= size) {
                break;
            }
            out.add(r.opts.containsKey("avail") ? usable(item, body) : pluck.isEmpty() ? item : item.get(pluck));
        }
        return out;
    }

    /** avail: a copy of a coupon that says whether it serves the request (its price reaches the limit, today is in its dates). */
    private static JsonObject usable(JsonObject coupon, JsonObject body) {
        JsonObject copy = coupon.deepCopy();
        long now = System.currentTimeMillis();
        Long start = millis(coupon.get("cond_start_date"));
        Long end = millis(coupon.get("cond_end_date"));
        double price = body.has("price") && !body.get("price").isJsonNull() ? body.get("price").getAsDouble() : 0;
        copy.addProperty("available", price >= coupon.get("cond_limit_price").getAsDouble()
                && (start == null || start <= now) && (end == null || now <= end));
        return copy;
    }

    /**
     * The order list's tabs (1 to pay, 2 to review or ship, 3 ongoing or on its way, 4 finished or
     * cancelled) by an order's payment state (order_state of a medicine order, else status) and its
     * state after payment (service_status, or a medicine order's express_status).
     */
    private static boolean inTab(JsonObject o, String tab) {
        String pay = text(o.has("order_state") ? o.get("order_state") : o.get("status"));
        String after = text(o.has("service_status") ? o.get("service_status") : o.get("express_status"));
        switch (tab) {
            case "1":
                return pay.equals("201");
            case "2":
                return pay.equals("204") && Set.of("", "101", "211").contains(after);
            case "3":
                return pay.equals("204") && Set.of("102", "214", "215").contains(after);
            case "4":
                return Set.of("202", "203").contains(pay) || Set.of("103", "212", "213", "216", "217", "218").contains(after);
            default:
                return true;
        }
    }

    /**
     * A diary's days, newest first, before the event_date cursor and paged by size: one item a day,
     * the day's latest record of the collections (a+b+...) with its date (field date=) in millis
     * under out=, its year as date_format_year, mark=coll:field:value set on that collection's
     * records, and count=field@coll[:k:v] the day's number of records of coll (whose k is v: the seizures, not a no-seizure entry).
     */
    private JsonArray days(Route r, String uid, JsonObject body) {
        String dateField = r.opt("date", "event_date");
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        Long cursor = millis(body.get("event_date"));
        String before = cursor == null ? null : day.format(new Date(cursor));
        java.util.TreeMap<String, List<JsonObject>> byDay = new java.util.TreeMap<>(java.util.Comparator.reverseOrder());
        for (String name : r.coll.split("\\+")) {
            for (JsonObject o : coll(uid, name)) {
                Long at = millis(o.get(dateField));
                String d = at == null ? null : day.format(new Date(at));
                if (d != null && (before == null || d.compareTo(before) < 0)) {
                    JsonObject copy = o.deepCopy();
                    copy.addProperty("_coll", name);
                    copy.addProperty(r.opt("out", dateField), at);
                    copy.addProperty("date_format_year", d.substring(0, 4));
                    byDay.computeIfAbsent(d, k -> new ArrayList<>()).add(copy);
                }
            }
        }
        JsonArray out = new JsonArray();
        int size = body.has("size") ? body.get("size").getAsInt() : Integer.MAX_VALUE;
        for (List<JsonObject> records : byDay.values()) {
            if (out.size() >= size) {
                break;
            }
            JsonObject latest = records.get(0);
            for (JsonObject o : records) {
                Long a = millis(o.get("createdate"));
                Long b = millis(latest.get("createdate"));
                if (a != null && (b == null || a >= b)) {
                    latest = o;
                }
            }
            for (String m : r.opt("mark", "").split(",")) {
                String[] f = m.split(":");
                if (f.length > 2 && text(latest.get("_coll")).equals(f[0])) {
                    latest.add(f[1], BackendStandin.GSON.fromJson(f[2], JsonElement.class));
                }
            }
            for (String c : r.opt("count", "").split(",")) {
                String[] f = c.split("@|:");
                if (f.length > 1) {
                    latest.addProperty(f[0], records.stream().filter(o -> text(o.get("_coll")).equals(f[1])
                            && (f.length < 4 || text(o.get(f[2])).equals(f[3]))).count());
                }
            }
            latest.remove("_coll");
            setFields(r, latest);
            out.add(latest);
        }
        return out;
    }

    /** A day's DBS chart (createDate), from the day's diary entries (DbsChart). */
    private JsonObject dbsChart(String uid, JsonObject body) {
        List<JsonObject> day = new ArrayList<>();
        for (JsonObject o : coll(uid, "dbs")) {
            if (same("keep_date", o.get("keep_date"), body.get("createDate"))) {
                day.add(o);
            }
        }
        return DbsChart.of(day);
    }

    /**
     * The remote-config check: nothing to delete, and the item ble_module_setting_Android when the
     * stand-in runs with -Dbackend.use_remote_module=true|false (false chooses the legacy remote path).
     */
    private static JsonObject manage() {
        JsonObject out = new JsonObject();
        out.add("delete", new JsonArray());
        JsonArray update = new JsonArray();
        String choice = System.getProperty("backend.use_remote_module");
        if (choice != null) {
            JsonObject item = new JsonObject();
            item.addProperty("item_identify", "ble_module_setting_Android");
            item.addProperty("item_version", 1);
            item.addProperty("user_group_id", 0);
            item.addProperty("item_content", "{\"use_remote_module\":" + Boolean.parseBoolean(choice) + "}");
            item.addProperty("note", "");
            update.add(item);
        }
        out.add("update", update);
        return out;
    }

    /**
     * Each primitive body value that the item also has must equal it; a "like" key matches the item's name (or skill) text;
     * an item's module must be one of module_array's.
     */
    private static boolean matches(JsonObject item, JsonObject body, Set<String> ignore, Set<String> like) {
        JsonElement modules = body.get("module_array");
        if (modules != null && modules.isJsonArray() && item.has("module") && !modules.getAsJsonArray().contains(item.get("module"))) {
            return false;
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            JsonElement v = e.getValue();
            if (NOT_FILTERS.contains(e.getKey()) || ignore.contains(e.getKey()) || !v.isJsonPrimitive() || text(v).isEmpty()) {
                continue;
            }
            if (like.contains(e.getKey())) {
                String hay = item.has(e.getKey()) ? text(item.get(e.getKey()))
                        : text(item.get("name")) + " " + text(item.get("doctor_name")) + " " + text(item.get("skill"));
                if (!hay.contains(text(v))) {
                    return false;
                }
                continue;
            }
            if (item.has(e.getKey()) && item.get(e.getKey()).isJsonPrimitive() && !same(e.getKey(), item.get(e.getKey()), v)) {
                return false;
            }
        }
        return true;
    }

    private JsonObject find(Route r, String uid, JsonObject body) {
        String key = r.opt("key", "id");
        JsonElement want = firstOf(body, r.opt("by", key).split(","));
        if (want == null) {
            return null;
        }
        // a+b: the item is looked up in each of the collections (a plan among the ongoing and the finished ones),
        // newest first (a doctor's current inquiry, not a finished one before it)
        for (String name : r.coll.split("\\+")) {
            List<JsonObject> items = coll(uid, name);
            for (int i = items.size() - 1; i >= 0; i--) {
                if (keyed(items.get(i), key, want)) {
                    return items.get(i);
                }
            }
        }
        for (JsonObject o : seed.getOrDefault(r.opt("seed", r.coll), List.of())) {
            if (keyed(o, key, want)) {
                return o;
            }
        }
        return null;
    }

    /** Whether one of the item's key fields (key= may list several, comma-separated) holds the id. */
    private static boolean keyed(JsonObject o, String key, JsonElement want) {
        for (String k : key.split(",")) {
            if (same(k, o.get(k), want)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject latest(String name, String uid) {
        List<JsonObject> items = coll(uid, name);
        if (!items.isEmpty()) {
            return items.get(items.size() - 1);
        }
        List<JsonObject> s = seed.getOrDefault(name, List.of());
        return s.isEmpty() ? new JsonObject() : s.get(0);
    }

    /**
     * Merges the body into the item it names (or the user's single item). An item named by a
     * natural key (key=...), a single item or a seeded one is added when the user has none yet;
     * an unknown id changes nothing.
     */
    private JsonObject update(Route r, String uid, JsonObject body) {
        boolean single = r.opts.containsKey("single");
        JsonObject target = single ? (coll(uid, r.coll).isEmpty() ? null : coll(uid, r.coll).get(0)) : find(r, uid, body);
        if (target == null && !single && r.opt("key", "id").equals("id")) {
            return null;
        }
        if (target == null || !coll(uid, r.coll).contains(target)) {
            JsonObject copy = target == null ? new JsonObject() : target.deepCopy();
            body.entrySet().forEach(e -> copy.add(e.getKey(), e.getValue()));
            return add(r, uid, copy);
        }
        // into=field: the request's fields make the item's object field, with its time (a rating on its order)
        JsonObject into = r.opts.containsKey("into") ? new JsonObject() : target;
        body.entrySet().forEach(e -> into.add(e.getKey(), e.getValue()));
        if (into != target) {
            into.addProperty("createdate", System.currentTimeMillis());
            target.add(r.opt("into", ""), into);
        }
        setFields(r, target);
        use(r, uid, target);
        postAddress(r, uid, target);
        return target;
    }

    /** use=coll:idField:field:json: the user's coll item that the item's idField names gets the field (the coupon an order takes is used, 1; cancelling the order gives it back, 0). */
    private void use(Route r, String uid, JsonObject item) {
        String[] use = r.opt("use", "").split(":", 4);
        for (JsonObject o : use.length > 3 ? coll(uid, use[0]) : List.<JsonObject>of()) {
            if (same(o.get("id"), item.get(use[1]))) {
                o.add(use[2], BackendStandin.GSON.fromJson(use[3], JsonElement.class));
            }
        }
    }

    private void delete(Route r, String name, String uid, JsonObject body) {
        String key = r.opt("key", "id");
        JsonElement want = firstOf(body, r.opt("by", key).split(","));
        if (want == null) {
            return;
        }
        List<JsonElement> wanted = new ArrayList<>();
        if (want.isJsonArray()) {
            want.getAsJsonArray().forEach(wanted::add);
        } else if (want.isJsonPrimitive() && text(want).contains(",")) {
            for (String s : text(want).split(",")) {
                wanted.add(new JsonPrimitive(s.trim()));
            }
        } else {
            wanted.add(want);
        }
        coll(uid, name).removeIf(o -> wanted.stream().anyMatch(w -> same(key, o.get(key), w)));
    }

    /** A count bean: field=name counts the user's items, where=k:v keeps those with k equal to v. */
    private Reply count(Route r, String uid) {
        JsonObject out = new JsonObject();
        for (String spec : r.opt("field", "count").split(",")) {
            String[] f = spec.split("@");
            String name = f.length > 1 ? f[1] : r.coll;
            long n = coll(uid, name).stream().filter(o -> {
                String where = r.opt("where", "");
                if (where.isEmpty()) {
                    return true;
                }
                String[] kv = where.split(":", 2);
                return !o.has(kv[0]) || text(o.get(kv[0])).equals(kv[1]);
            }).count();
            out.addProperty(f[0], n);
        }
        return r.shape == 'I' ? Reply.ok(out.entrySet().iterator().next().getValue()) : Reply.ok(out);
    }

    /** One bean made of several collections: name:coll is a list, coll! the latest match, coll? whether any match. */
    private JsonObject group(Route r, String uid, JsonObject body) {
        JsonObject out = new JsonObject();
        for (String part : r.opt("parts", "").split(",")) {
            String[] f = part.split(":");
            String name = f[1].replaceAll("[!?]$", "");
            JsonArray items = listOf(r, name, uid, body);
            if (f[1].endsWith("?")) {
                out.addProperty(f[0], items.size() > 0);
            } else if (f[1].endsWith("!")) {
                out.add(f[0], items.size() > 0 ? items.get(0) : JsonNull.INSTANCE);
            } else {
                out.add(f[0], items);
            }
        }
        return out;
    }

    /** Follows the doctor that a scanned code names: its last run of digits is the doctor's id. */
    private Reply qrDoctor(Route r, String uid, JsonObject body) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(text(body.get("qrcode_content")));
        if (m.find()) {
            for (JsonObject doctor : seed.getOrDefault("doctor", List.of())) {
                if (text(doctor.get("doctor_id")).equals(m.group(1))) {
                    JsonObject item = doctor.deepCopy();
                    coll(uid, r.coll).removeIf(o -> same(o.get("doctor_id"), doctor.get("doctor_id")));
                    coll(uid, r.coll).add(item);
                    JsonObject out = new JsonObject();
                    out.add("doctor_id", doctor.get("doctor_id"));
                    return Reply.ok(out);
                }
            }
        }
        return Reply.error(1201, 1, "二维码无效");
    }

    /** A doctor's info, saying whether this patient follows the doctor (is in their mydoctor list). */
    private Reply doctorInfo(Route r, String uid, JsonObject body) {
        JsonObject found = find(r, uid, body);
        JsonObject out = found == null ? new JsonObject() : found.deepCopy();
        out.addProperty("attention", coll(uid, "mydoctor").stream().anyMatch(o -> same(o.get("doctor_id"), out.get("doctor_id"))));
        return Reply.ok(out);
    }

    /** Reads birthday and sex from an 18-digit resident ID number and checks its check digit. */
    private static Reply idCard(JsonObject body) {
        String id = text(body.get("id_card")).trim().toUpperCase();
        JsonObject out = new JsonObject();
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        boolean ok = id.matches("\\d{17}[0-9X]");
        if (ok) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * w[i];
            }
            ok = "10X98765432".charAt(sum % 11) == id.charAt(17);
        }
        out.addProperty("status", ok ? "01" : "02");
        out.addProperty("birthday", ok ? id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14) : "");
        out.addProperty("sex", ok ? ((id.charAt(16) - '0') % 2 == 1 ? "男" : "女") : "");
        out.addProperty("msg", ok ? "" : "身份证号码有误");
        return Reply.ok(out);
    }

    /** Moves the signed-in user to a new number, with the code last sent to that number. */
    private Reply resetTelephone(User user, JsonObject body) {
        String phone = firstString(body, "telephone");
        String code = firstString(body, "verifycode", "vcode", "code");
        if (user == null || phone == null || code == null || !code.trim().equals(smsCodes.get(phone))) {
            return Reply.error(1001, 1, "验证码错误");
        }
        if (usersByPhone.containsKey(phone)) {
            return Reply.error(1003, 1, "该手机号已注册");
        }
        smsCodes.remove(phone);
        usersByPhone.remove(user.telephone);
        User moved = new User(user.id, phone);
        moved.token = user.token;
        usersByPhone.put(phone, moved);
        usersById.put(moved.id, moved);
        sessions.put(moved.token, moved);
        JsonObject profile = coll(user.id, "profile").get(0);
        profile.addProperty("user_telephone", phone);
        profile.addProperty("login_telephone", phone);
        return Reply.ok(JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- sign-in

    private Reply sendCode(JsonObject body) {
        String phone = firstString(body, "telephone", "user_telephone", "username", "phone");
        if (phone == null || phone.isEmpty()) {
            return Reply.error(1001, 1, "手机号不能为空");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        BackendStandin.log("SMS code for " + phone + ": " + code);
        return Reply.ok(JsonNull.INSTANCE);
    }

    /** login3: username and vcode; the code must be the last one sent to that number. */
    private Reply login(JsonObject body) {
        String phone = firstString(body, "username", "telephone", "user_telephone");
        String code = firstString(body, "vcode", "code");
        if (phone == null || code == null || !code.trim().equals(smsCodes.get(phone))) {
            return Reply.error(1001, 1, "验证码错误");
        }
        smsCodes.remove(phone);
        User user = usersByPhone.get(phone);
        boolean first = user == null;
        if (first) {
            // 32 characters, as the device files' 32-byte user field takes a patient id
            user = new User(String.format("%032d", ids.incrementAndGet()), phone);
            usersByPhone.put(phone, user);
            usersById.put(user.id, user);
            JsonObject profile = new JsonObject();
            profile.addProperty("patient_id", user.id);
            profile.addProperty("user_id", user.id);
            profile.addProperty("user_real_id", 0); // until an implant card is issued (addFor patient_card)
            profile.addProperty("user_telephone", phone);
            profile.addProperty("login_telephone", phone);
            profile.addProperty("im_id", user.id);
            coll(user.id, "profile").add(profile);
            for (Map.Entry<String, List<JsonObject>> e : perUserSeed.entrySet()) {
                for (JsonObject o : e.getValue()) {
                    coll(user.id, e.getKey()).add(dated(o.deepCopy()));
                }
            }
            for (Object[] p : pending.getOrDefault(phone, List.of())) {
                addFor(phone, (String) p[0], p[1].toString());
            }
            pending.remove(phone);
        }
        if (user.token != null) {
            sessions.remove(user.token);
        }
        user.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(user.token, user);
        if (body.has("unionid")) {
            coll(user.id, "profile").get(0).add("unionid", body.get("unionid"));
        }
        JsonObject detail = coll(user.id, "profile").get(0).deepCopy();
        detail.addProperty("token", user.token);
        detail.addProperty("first_login", first ? 1 : 0);
        return Reply.ok(detail);
    }

    // ---------------------------------------------------------------- OSS

    private Reply ossToken(Request req, JsonObject body) {
        String base = req.baseUrl;
        String host = base.substring("http://".length(), base.length() - 1);
        JsonObject d = new JsonObject();
        d.addProperty("access_key_id", "standin-key");
        d.addProperty("access_key_secret", "standin-secret");
        d.addProperty("security_token", Long.toHexString(random.nextLong()));
        d.addProperty("expiration", BackendStandin.isoDate(System.currentTimeMillis() + 3_600_000L));
        d.addProperty("end_point", host);
        d.addProperty("region_id", "standin");
        d.addProperty("bucket_name", BackendStandin.BUCKET);
        d.addProperty("object_key", firstString(body, "directoryId") == null ? "" : firstString(body, "directoryId"));
        d.addProperty("status_code", 200);
        d.addProperty("host", base + BackendStandin.BUCKET);
        d.addProperty("pins_domain", base + BackendStandin.BUCKET);
        return Reply.ok(d);
    }

    private Reply ossDelete(JsonObject body) {
        JsonElement list = firstOf(body, "url_list", "object_key_list");
        if (list != null && list.isJsonArray()) {
            String prefix = "/" + BackendStandin.BUCKET + "/";
            for (JsonElement e : list.getAsJsonArray()) {
                String s = text(e);
                int at = s.indexOf(prefix);
                objects.remove(at >= 0 ? s.substring(at + prefix.length()) : s);
            }
        }
        return Reply.ok(JsonNull.INSTANCE);
    }

    // ---------------------------------------------------------------- helpers

    /** A time given as epoch millis, an ISO 8601 date or "yyyy-MM-dd[ HH:mm:ss]"; null when it is none of these. */
    static Long millis(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) {
            return null;
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return e.getAsLong();
        }
        String t = e.getAsString().trim().replace('\u202f', ' ');
        // the last two: Gson's default Date form (the app's JsonTools), "Dec 15, 2026, 5:44:36 AM"
        for (String f : new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSSX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd",
                "MMM d, yyyy, h:mm:ss a", "MMM d, yyyy h:mm:ss a"}) {
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date d = new SimpleDateFormat(f, java.util.Locale.US).parse(t, pos);
                if (d != null && pos.getIndex() == t.length()) {
                    return d.getTime();
                }
            } catch (IllegalArgumentException ignored) {
                // not this form
            }
        }
        return t.matches("\\d{10,}") ? Long.parseLong(t) : null;
    }

    /** Sets each "{day+N HH:mm}" string of the item to that time N days from today (local), as an ISO date. */
    static JsonObject dated(JsonObject item) {
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{day\\+(\\d+) (\\d\\d):(\\d\\d)}").matcher(text(e.getValue()));
            if (e.getValue().isJsonPrimitive() && m.matches()) {
                java.util.Calendar c = java.util.Calendar.getInstance();
                c.add(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(m.group(1)));
                c.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
                c.set(java.util.Calendar.MINUTE, Integer.parseInt(m.group(3)));
                c.set(java.util.Calendar.SECOND, 0);
                c.set(java.util.Calendar.MILLISECOND, 0);
                e.setValue(stamp(c.getTimeInMillis(), "iso"));
            }
        }
        return item;
    }

    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double d = e.getAsDouble();
            return d == Math.rint(d) && Math.abs(d) < 1e15 ? String.valueOf((long) d) : e.getAsString();
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** As same, but a day field (a key ending in _date) given as two times matches on their calendar day. */
    static boolean same(String key, JsonElement a, JsonElement b) {
        Long x = key.endsWith("_date") ? millis(a) : null;
        Long y = x == null ? null : millis(b);
        if (y == null) {
            return same(a, b);
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(new Date(x)).equals(day.format(new Date(y)));
    }

    static boolean same(JsonElement a, JsonElement b) {
        return a != null && b != null && !a.isJsonNull() && text(a).equals(text(b));
    }

    static JsonElement firstOf(JsonObject body, String... keys) {
        for (String k : keys) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) {
                return e;
            }
        }
        return null;
    }

    static String firstString(JsonObject body, String... keys) {
        JsonElement e = firstOf(body, keys);
        return e == null ? null : text(e);
    }

    /** The seed's items of a collection (for the parser stand-ins). */
    synchronized List<JsonObject> seedItems(String name) {
        return seed.getOrDefault(name, List.of());
    }
}
