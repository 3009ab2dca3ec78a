/*
 * Stand-in for the app's backend (not served): a small HTTP server (JDK HttpServer + Gson) that
 * answers every endpoint of net.dalrizo.Yiku.http.APIFunction the app calls, keeping its data in
 * memory (Store), seeded from stubs/server/data.json. Listens on 127.0.0.1:<yiku.server.port>
 * (default 8765, 0 = any free port). The app reaches it as its HTTP proxy (http.proxyHost/Port),
 * so requests come in absolute form and are answered by path only. The user is known by the
 * session token in the "sessionid" header. Besides the API it serves /chinaschool.json, the files
 * uploaded to /upload (GET /<key> on any host) and the APK named by the version record.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.Store.Address;
import stubs.server.Store.CartEntry;
import stubs.server.Store.Category;
import stubs.server.Store.Comment;
import stubs.server.Store.Detail;
import stubs.server.Store.Goods;
import stubs.server.Store.Loan;
import stubs.server.Store.Moment;
import stubs.server.Store.Order;
import stubs.server.Store.StoredFile;
import stubs.server.Store.Thumb;
import stubs.server.Store.User;

public class YikuServer {

    public static final String PORT_PROPERTY = "yiku.server.port";
    public static final String DATA_PROPERTY = "yiku.server.data";
    /** Path (any host) that takes multipart uploads: file, token, optional key, x:* params. */
    public static final String UPLOAD_PATH = "/upload";

    private final Store s;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Handler> routes = new HashMap<>();
    private final String apkPath;
    private final byte[] apk;
    private volatile boolean down;

    /** Starts on the port of the system property yiku.server.port (default 8765). */
    public static YikuServer start() throws Exception {
        return start(Integer.getInteger(PORT_PROPERTY, 8765));
    }

    /** Starts on 127.0.0.1:port (0 = any free port; see port()). */
    public static YikuServer start(int port) throws Exception {
        return new YikuServer(port, System.getProperty(DATA_PROPERTY, "stubs/server/data.json"));
    }

    public static void main(String[] args) throws Exception {
        YikuServer server = start();
        System.out.println("[YikuServer] listening on 127.0.0.1:" + server.port());
        Thread.currentThread().join();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** While down, every request fails with HTTP 503, as a server that is out of reach would for the app. */
    public void down(boolean down) {
        this.down = down;
    }

    /** The SMS outbox: the last code sent to this phone and not yet used, or null. */
    public String smsCode(String phone) {
        synchronized (s) {
            return s.smsOutbox.get(phone);
        }
    }

    /** Sets one field of the version record that version/checkupgrade answers; returns the old value. */
    public JsonElement version(String field, Object value) {
        synchronized (s) {
            JsonElement old = s.version.get(field);
            s.version.add(field, gson.toJsonTree(value));
            return old;
        }
    }

    private YikuServer(int port, String dataPath) throws Exception {
        s = Store.load(dataPath);
        String url = s.version.get("url").getAsString();
        apkPath = new URI(url).getPath();
        apk = placeholderApk(s.version.get("version").getAsString());
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "yiku-server");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
    }

    // ------------------------------------------------------------------ HTTP

    interface Handler {
        Object handle(Req q) throws Refuse;
    }

    /** A request the server answers with a non-zero retcode. */
    static class Refuse extends Exception {
        final int code;

        Refuse(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    class Req {
        final Map<String, String> params = new HashMap<>();
        String token;

        String str(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        long lng(String name, long def) throws Refuse {
            String v = str(name).trim();
            if (v.isEmpty() || v.equals("null")) return def;
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                throw new Refuse(1, "参数错误: " + name);
            }
        }

        long lng(String name) throws Refuse {
            String v = str(name).trim();
            if (v.isEmpty()) throw new Refuse(1, "缺少参数: " + name);
            return lng(name, 0);
        }

        int page() throws Refuse {
            return (int) Math.max(1, lng("page", 1));
        }

        int pageSize() throws Refuse {
            return (int) Math.max(1, lng("pageSize", 10));
        }

        User me() throws Refuse {
            Long uid = token == null ? null : s.sessions.get(token);
            if (uid == null) throw new Refuse(401, "登录已失效，请重新登录");
            return s.users.get(uid);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            if (down) {
                send(ex, 503, "text/plain", new byte[0]);
                return;
            }
            String path = ex.getRequestURI().getPath();
            String route = trimSlashes(path);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(ex.getRequestMethod()) && path.equals(UPLOAD_PATH)) {
                upload(ex, type, body);
                return;
            }
            Handler h = routes.get(route);
            if (h != null) {
                Req q = new Req();
                q.token = ex.getRequestHeaders().getFirst("sessionid");
                parseForm(ex.getRequestURI().getRawQuery(), q.params);
                if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), q.params);
                }
                Object answer;
                try {
                    synchronized (s) {
                        answer = h.handle(q);
                    }
                } catch (Refuse r) {
                    answer = m("retcode", r.code, "msg", r.getMessage());
                }
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("chinaschool.json")) {
                JsonArray list = new JsonArray();
                JsonObject info = new JsonObject();
                info.add("provs", s.schools);
                list.add(info);
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(list).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(apkPath)) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
            } else {
                StoredFile f;
                synchronized (s) {
                    f = s.files.get(route);
                }
                if (f != null && "GET".equals(ex.getRequestMethod())) {
                    send(ex, 200, f.contentType, f.bytes);
                } else {
                    send(ex, 404, "text/plain", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String trimSlashes(String path) {
        int a = 0, b = path.length();
        while (a < b && path.charAt(a) == '/') a++;
        while (b > a && path.charAt(b - 1) == '/') b--;
        return path.substring(a, b);
    }

    // ------------------------------------------------------------------ uploads and the APK

    /** multipart/form-data: file (the bytes), token (from qiniu/uptoken), key (optional), x:* echoed. */
    private void upload(HttpExchange ex, String type, byte[] body) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        StoredFile file = null;
        String fileName = "";
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            String boundary = type.substring(at + 9).replace("\"", "");
            int semi = boundary.indexOf(';');
            if (semi >= 0) boundary = boundary.substring(0, semi);
            byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2;                                            // CRLF
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delim, headEnd);
                if (headEnd < 0 || next < 0) break;
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                String name = headerParam(head, "name");
                String filename = headerParam(head, "filename");
                if (filename != null) {
                    file = new StoredFile();
                    file.bytes = content;
                    file.contentType = "application/octet-stream";
                    fileName = filename;
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) file.contentType = line.substring(13).trim();
                    }
                } else if (name != null) {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }
        JsonObject answer = new JsonObject();
        synchronized (s) {
            if (!s.upTokens.contains(fields.get("token"))) {
                answer.addProperty("error", "invalid upload token");
                send(ex, 401, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (file == null) {
                answer.addProperty("error", "file is missing");
                send(ex, 400, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String key = fields.get("key");
            if (key == null || key.isEmpty()) {
                int dot = fileName.lastIndexOf('.');
                key = randomHex(12) + (dot >= 0 ? fileName.substring(dot) : "");
            }
            s.files.put(key, file);
            answer.addProperty("key", key);
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (e.getKey().startsWith("x:")) answer.addProperty(e.getKey(), e.getValue());
        }
        send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static String headerParam(String head, String name) {
        String marker = " " + name + "=\"";
        int i = head.indexOf(marker);
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + marker.length();
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] placeholderApk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // The served file is a zip with one README.txt entry and no manifest, so it is not an
            // installable Android package, unlike a real update download.
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Yiku " + version + ": placeholder APK served by the server stand-in\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ answers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static Map<String, Object> ok() {
        return m("retcode", 0, "msg", "ok");
    }

    static Map<String, Object> ok(Object data) {
        Map<String, Object> map = ok();
        map.put("data", data);
        return map;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        int from = (page - 1) * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A whole, positive amount (prices, loans): "100" or "100.0". */
    private static long amount(Req q, String name) throws Refuse {
        try {
            double d = Double.parseDouble(q.str(name).trim());
            if (d > 0 && d == Math.rint(d)) return (long) d;
        } catch (NumberFormatException ignored) {
        }
        throw new Refuse(1, "金额须为正整数");
    }

    /** A JSON array of strings ("[\"a\",\"b\"]"); anything else gives an empty list. */
    private static List<String> stringList(String text) {
        List<String> list = new ArrayList<>();
        try {
            JsonElement e = new JsonParser().parse(text);
            if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsString());
        } catch (RuntimeException ignored) {
        }
        return list;
    }

    private static String require(Req q, String name, String msg) throws Refuse {
        String v = q.str(name).trim();
        if (v.isEmpty()) throw new Refuse(1, msg);
        return v;
    }

    private User user(long uid) throws Refuse {
        User u = s.users.get(uid);
        if (u == null) throw new Refuse(404, "用户不存在");
        return u;
    }

    private Goods goods(long id) throws Refuse {
        Goods g = s.goods.get(id);
        if (g == null) throw new Refuse(404, "商品不存在");
        return g;
    }

    private Goods ownGoods(User me, long id) throws Refuse {
        Goods g = goods(id);
        if (g.uid != me.uid) throw new Refuse(403, "不是你的商品");
        return g;
    }

    // ------------------------------------------------------------------ routes

    private void on(String route, Handler h) {
        routes.put(route, h);
    }

    private void routes() {
        on("open/sendSMS", this::sendSMS);
        on("phoneLogin", this::phoneLogin);

        on("user/detail", q -> ok(userJson(q.me())));
        on("user/setGender", q -> {
            long g = q.lng("gender");
            if (g < 0) throw new Refuse(1, "参数错误: gender");
            q.me().gender = (int) g;
            return ok();
        });
        on("user/setBirth", q -> { q.me().birth = require(q, "birth", "请选择生日"); return ok(); });
        on("user/setDesc", q -> { q.me().shortDesc = q.str("short_desc"); return ok(); });
        on("user/setNick", q -> { q.me().nickName = require(q, "nickname", "昵称不能为空"); return ok(); });
        on("user/setCert", q -> { q.me().cert = require(q, "cert", "请上传证件"); return ok(); });
        on("user/setAvatar", q -> { q.me().avatar = require(q, "avatar", "请上传头像"); return ok(); });
        on("user/setLocation", q -> {
            User me = q.me();
            me.province = require(q, "province", "请选择省份");
            me.city = require(q, "city", "请选择城市");
            me.provinceId = q.str("province_id");
            me.cityId = q.str("city_id");
            return ok();
        });
        on("user/setCollege", q -> {
            User me = q.me();
            int id = (int) q.lng("college_id");
            JsonObject school = s.school(id);
            if (school == null) throw new Refuse(404, "学校不存在");
            me.collegeId = id;
            me.collegeName = school.get("name").getAsString();
            me.departName = q.str("depart_name");
            me.collegeDate = q.str("college_date");
            me.edu = q.str("edu");
            return ok();
        });
        on("user/account", q -> {
            User me = q.me();
            return ok(m("score", me.balance, "balance", me.balance));
        });
        on("user/odetail", this::otherDetail);
        on("user/commentname", q -> {
            User me = q.me();
            User target = user(q.lng("target_userid"));
            String name = q.str("commentname").trim();
            Map<Long, String> mine = s.remarks.computeIfAbsent(me.uid, k -> new HashMap<>());
            if (name.isEmpty()) mine.remove(target.uid);
            else mine.put(target.uid, name);
            return ok();
        });

        on("product/categories", q -> {
            List<Object> list = new ArrayList<>();
            for (Category c : s.categories) list.add(m("id", c.id, "name", c.name));
            return ok(list);
        });
        on("product/addviaurl", this::addviaurl);
        on("product/delete", q -> {
            Goods g = ownGoods(q.me(), q.lng("pid"));
            if (g.status != 1) throw new Refuse(1, "商品不在售");
            g.status = 0;
            return ok();
        });
        on("product/reup", q -> {
            Goods g = ownGoods(q.me(), q.lng("pid"));
            if (g.status != 0) throw new Refuse(1, "商品不是下架状态");
            g.status = 1;
            return ok();
        });
        on("product/listmy", q -> {
            User me = q.me();
            long status = q.lng("status", 1);
            List<Object> list = new ArrayList<>();
            for (Goods g : newestFirst(s.goods.values())) {
                if (g.uid == me.uid && g.status == status) list.add(goodsJson(g));
            }
            return ok(page(list, q.page(), q.pageSize()));
        });
        on("product/listonsale", q -> {
            User owner = user(q.lng("userid"));
            List<Object> list = new ArrayList<>();
            for (Goods g : newestFirst(s.goods.values())) {
                if (g.uid == owner.uid && g.status == 1) list.add(goodsJson(g));
            }
            return ok(page(list, q.page(), q.pageSize()));
        });
        on("product/info", q -> ok(goodsJson(goods(q.lng("id")))));
        on("product/bycid", this::bycid);
        on("product/checkCert", q -> {
            User me = q.me();
            String md5 = require(q, "md5", "缺少参数: md5");
            Long pid = s.certs.get(md5);
            if (pid != null && s.goods.get(pid).uid != me.uid) throw new Refuse(1, "该作品已被登记");
            return ok();
        });
        on("product/addCert", q -> {
            User me = q.me();
            Goods g = ownGoods(me, q.lng("pid"));
            String md5 = require(q, "md5", "缺少参数: md5");
            Long pid = s.certs.get(md5);
            if (pid != null && s.goods.get(pid).uid != me.uid) throw new Refuse(1, "该作品已被登记");
            g.cert = require(q, "cert", "缺少参数: cert");
            g.certMd5 = md5;
            s.certs.put(md5, g.id);
            return ok();
        });

        on("thumb/edit", this::editThumb);
        on("thumb/getThumbs", q -> {
            User me = q.me();
            int type = (int) q.lng("topic_type", 0);
            long topic = q.lng("topic_id");
            List<Object> list = new ArrayList<>();
            for (Thumb t : s.thumbs) {
                if (t.topicType != type || t.topicId != topic) continue;
                User u = s.users.get(t.uid);
                list.add(m("from_uid", u.uid, "from_nick", u.nickName, "c_name", s.remark(me.uid, u.uid)));
            }
            return ok(page(list, q.page(), q.pageSize()));
        });

        on("shopping-cart/add", q -> {
            User me = q.me();
            Goods g = goods(q.lng("pid"));
            if (g.status != 1) throw new Refuse(1, "商品已下架");
            long number = q.lng("number", 1);
            if (number < 1) throw new Refuse(1, "数量至少为 1");
            List<CartEntry> cart = s.carts.computeIfAbsent(me.uid, k -> new ArrayList<>());
            for (CartEntry e : cart) {
                if (e.pid == g.id) {
                    e.number += number;
                    return ok();
                }
            }
            CartEntry e = new CartEntry();
            e.key = (int) s.id();
            e.pid = g.id;
            e.number = (int) number;
            cart.add(e);
            return ok();
        });
        on("shopping-cart/modifyNumber", q -> {
            CartEntry e = cartEntry(q.me(), q.lng("key"));
            long number = q.lng("number");
            if (number < 1) throw new Refuse(1, "数量至少为 1");
            e.number = (int) number;
            return ok();
        });
        on("shopping-cart/remove", q -> {
            User me = q.me();
            CartEntry e = cartEntry(me, q.lng("key"));
            s.carts.get(me.uid).remove(e);
            return ok();
        });
        on("shopping-cart/empty", q -> {
            s.carts.remove(q.me().uid);
            return ok();
        });
        on("shopping-cart/info", q -> {
            User me = q.me();
            List<Object> items = new ArrayList<>();
            long total = 0;
            for (CartEntry e : s.carts.getOrDefault(me.uid, Collections.<CartEntry>emptyList())) {
                Goods g = s.goods.get(e.pid);
                items.add(m("key", e.key, "pid", g.id, "name", g.name, "pic", g.pic, "price", String.valueOf(g.credprice), "number", e.number));
                total += g.credprice * e.number;
            }
            return ok(m("items", items, "price", total));
        });

        on("order/create", this::createOrder);
        on("order/pay", this::orderPay);
        on("order/cancel", q -> {
            Order o = buyerOrder(q.me(), q.lng("orderid"));
            if (o.status != 0) throw new Refuse(1, "订单不是待支付状态");
            o.status = -1;
            for (Detail d : o.details) d.state = -1;
            return ok();
        });
        on("order/srorder", this::srorder);
        on("order/listmy", q -> {
            User me = q.me();
            int type = (int) q.lng("type");
            if (type < 0 || type > 3) throw new Refuse(1, "参数错误: type");
            return ok(orderList(me, type));
        });
        on("order/statistic", q -> {
            User me = q.me();
            int mine = 0;
            for (Goods g : s.goods.values()) if (g.uid == me.uid && g.status == 1) mine++;
            return ok(m("count_myproducts", mine,
                    "count_id_no_pay", orderList(me, 0).size(),
                    "count_id_no_transfer", orderList(me, 1).size(),
                    "count_id_no_confirm", orderList(me, 2).size(),
                    "count_id_needmetrans", orderList(me, 3).size()));
        });

        on("address/add", q -> {
            User me = q.me();
            Address a = new Address();
            a.id = (int) s.id();
            a.uid = me.uid;
            fillAddress(a, q);
            s.addresses.put(a.id, a);
            if (a.isdefault == 1) makeDefault(a);
            return ok();
        });
        on("address/update", q -> {
            Address a = ownAddress(q.me(), q.lng("id"));
            fillAddress(a, q);
            if (a.isdefault == 1) makeDefault(a);
            return ok();
        });
        on("address/delete", q -> {
            Address a = ownAddress(q.me(), q.lng("aid"));
            s.addresses.remove(a.id);
            return ok();
        });
        on("address/list", q -> {
            User me = q.me();
            List<Object> list = new ArrayList<>();
            for (Address a : s.addresses.values()) if (a.uid == me.uid) list.add(addressJson(a));
            return ok(list);
        });
        on("address/getdefault", q -> {
            User me = q.me();
            for (Address a : s.addresses.values()) {
                if (a.uid == me.uid && a.isdefault == 1) return ok(addressJson(a));
            }
            return ok(null);
        });
        on("address/setdefault", q -> {
            makeDefault(ownAddress(q.me(), q.lng("id")));
            return ok();
        });

        on("moment/add", this::momentAdd);
        on("moment/delete", q -> {
            User me = q.me();
            Moment mo = s.moments.get(q.lng("feedId"));
            if (mo == null) throw new Refuse(404, "动态不存在");
            if (mo.uid != me.uid) throw new Refuse(403, "不是你的动态");
            s.moments.remove(mo.id);
            s.comments.values().removeIf(c -> c.topicType == 0 && c.topicId == mo.id);
            s.thumbs.removeIf(t -> t.topicType == 0 && t.topicId == mo.id);
            return ok();
        });
        on("moment/getMoments", this::moments);
        on("moment/stats", q -> {
            User me = q.me();
            Map<String, Object> map = ok();
            map.put("following", followingOf(me.uid).size());
            map.put("followers", followersOf(me.uid).size());
            return map;
        });
        on("moment/focus", q -> {
            User me = q.me();
            User target = user(q.lng("tuserid"));
            if (target.uid == me.uid) throw new Refuse(1, "不能关注自己");
            String type = q.str("type");
            Set<Long> set = s.following.computeIfAbsent(me.uid, k -> new LinkedHashSet<>());
            if (type.equals("focus")) set.add(target.uid);
            else if (type.equals("unfocus")) set.remove(target.uid);
            else throw new Refuse(1, "参数错误: type");
            return ok();
        });
        on("moment/friends", this::friends);

        on("comment/add", this::addComment);
        on("comment/delete", q -> {
            User me = q.me();
            Comment c = s.comments.get(q.lng("id"));
            if (c == null) throw new Refuse(404, "评论不存在");
            Moment mo = s.moments.get(c.topicId);
            if (c.fromUid != me.uid && (mo == null || mo.uid != me.uid)) throw new Refuse(403, "不能删除别人的评论");
            s.comments.remove(c.id);
            return ok();
        });
        on("comment/getComments", q -> {
            User me = q.me();
            int type = (int) q.lng("topic_type", 0);
            long topic = q.lng("topic_id");
            List<Object> list = new ArrayList<>();
            for (Comment c : s.comments.values()) {
                if (c.topicType == type && c.topicId == topic) list.add(commentJson(me, c));
            }
            return ok(page(list, q.page(), q.pageSize()));
        });

        on("borrowing/list", q -> loanList(q, false));
        on("lending/list", q -> loanList(q, true));
        on("borrowing/add", q -> {
            User me = q.me();
            long total = amount(q, "total");
            Loan l = newLoan(me, total, false);
            l.etime = require(q, "etime", "请选择还款日期");
            me.balance += total;
            return ok();
        });
        on("borrowing/close", q -> {
            User me = q.me();
            long total = amount(q, "total");
            for (Loan l : s.loans.values()) {
                if (l.uid == me.uid && !l.lending && l.status == 1 && l.total == total) {
                    if (me.balance < total) throw new Refuse(1, "余额不足");
                    me.balance -= total;
                    l.status = 0;
                    l.mtime = q.str("etime").isEmpty() ? time(System.currentTimeMillis()) : q.str("etime");
                    return ok();
                }
            }
            throw new Refuse(404, "没有这笔借款");
        });
        on("lending/add", q -> {
            User me = q.me();
            long total = amount(q, "total");
            if (me.balance < total) throw new Refuse(1, "余额不足");
            me.balance -= total;
            newLoan(me, total, true);
            return ok();
        });
        on("lending/close", q -> {
            User me = q.me();
            Loan l = s.loans.get(q.lng("id"));
            if (l == null || !l.lending || l.uid != me.uid) throw new Refuse(404, "没有这笔出借");
            if (l.status != 1) throw new Refuse(1, "这笔出借已结束");
            l.status = 0;
            l.mtime = time(System.currentTimeMillis());
            me.balance += l.total;
            return ok();
        });

        on("qiniu/uptoken", q -> {
            q.me();
            String token = "up-" + randomHex(16);
            s.upTokens.add(token);
            return ok(token);
        });
        on("version/checkupgrade", q -> {
            Map<String, Object> map = ok();
            for (Map.Entry<String, JsonElement> e : s.version.entrySet()) map.put(e.getKey(), e.getValue());
            return map;
        });
    }

    // ------------------------------------------------------------------ users

    private Object sendSMS(Req q) throws Refuse {
        String phone = require(q, "target", "请输入手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        s.smsOutbox.put(phone, code);
        // No text message is sent: the code is only printed to standard output and kept in
        // smsOutbox, where phoneLogin checks it and smsCode returns it.
        System.out.println("[YikuServer] SMS to +" + q.str("mcc") + " " + phone + ": " + code);
        return ok();
    }

    private Object phoneLogin(Req q) throws Refuse {
        String phone = require(q, "phone", "请输入手机号");
        Long live = q.token == null ? null : s.sessions.get(q.token);
        boolean bySession = live != null && phone.equals(s.users.get(live).phone);
        String code = s.smsOutbox.get(phone);
        boolean byCode = code != null && code.equals(q.str("code"));
        if (!bySession && !byCode) throw new Refuse(1, "验证码错误");
        User u = null;
        for (User x : s.users.values()) if (phone.equals(x.phone)) u = x;
        if (u == null) {
            u = new User();
            u.uid = s.nextUid++;
            u.phone = phone;
            u.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
            u.balance = s.startBalance;
            s.users.put(u.uid, u);
        }
        String token = q.token;
        if (byCode) {
            s.smsOutbox.remove(phone);
            token = randomHex(16);
            s.sessions.put(token, u.uid);
        }
        Map<String, Object> map = ok();
        map.put("token", token);
        map.put("uid", u.uid);
        map.put("mobile", u.phone);
        map.put("nickz_name", u.nickName);
        map.put("avatar", u.avatar);
        return map;
    }

    private Map<String, Object> userJson(User u) {
        return m("avatar", u.avatar, "nickName", u.nickName, "shortDesc", u.shortDesc,
                "birth", u.birth, "gender", u.gender, "province", u.province, "city", u.city,
                "collegeId", u.collegeId, "collegeName", u.collegeName, "cert", u.cert);
    }

    private Object otherDetail(Req q) throws Refuse {
        User me = q.me();
        User u = user(q.lng("userid"));
        Map<String, Object> map = ok();
        map.put("followed", s.follows(me.uid, u.uid));
        map.put("data", m("following", followingOf(u.uid).size(), "followers", followersOf(u.uid).size(),
                "c_name", s.remark(me.uid, u.uid), "nick_name", u.nickName, "short_desc", u.shortDesc,
                "college_name", u.collegeName, "city", u.city, "avatar", u.avatar, "gender", u.gender));
        return map;
    }

    private List<Long> followingOf(long uid) {
        List<Long> list = new ArrayList<>(s.following.getOrDefault(uid, Collections.<Long>emptySet()));
        Collections.reverse(list);
        return list;
    }

    private List<Long> followersOf(long uid) {
        List<Long> list = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : s.following.entrySet()) {
            if (e.getValue().contains(uid)) list.add(e.getKey());
        }
        return list;
    }

    /** moment/friends: type 0 the users I follow, 1 my fans; query matches nickname or remark. */
    private Object friends(Req q) throws Refuse {
        User me = q.me();
        long type = q.lng("type", 0);
        String query = q.str("query").trim();
        List<Object> list = new ArrayList<>();
        for (long uid : type == 0 ? followingOf(me.uid) : followersOf(me.uid)) {
            User u = s.users.get(uid);
            if (!query.isEmpty() && !u.nickName.contains(query) && !s.remark(me.uid, uid).contains(query)) continue;
            list.add(m("id", u.uid, "avatar", u.avatar, "nick_name", u.nickName, "short_desc", u.shortDesc,
                    "both", s.follows(me.uid, uid) && s.follows(uid, me.uid)));
        }
        return ok(page(list, q.page(), q.pageSize()));
    }

    // ------------------------------------------------------------------ goods

    private Map<String, Object> goodsJson(Goods g) {
        return m("id", g.id, "uid", g.uid, "cid", g.cid, "name", g.name, "pic", g.pic, "video", g.video,
                "pics", g.pics, "credprice", String.valueOf(g.credprice), "content", g.content, "status", g.status,
                "cityName", g.cityName, "cityId", g.cityId, "createtime", time(g.ctime));
    }

    private static List<Goods> newestFirst(Iterable<Goods> all) {
        List<Goods> list = new ArrayList<>();
        for (Goods g : all) list.add(0, g);
        return list;
    }

    /** product/addviaurl: publishes new goods, or edits (and cuts the price of) goods "pid". */
    private Object addviaurl(Req q) throws Refuse {
        User me = q.me();
        long pid = q.lng("pid", 0);
        Goods old = pid != 0 ? ownGoods(me, pid) : null;
        String name = require(q, "name", "请输入标题");
        Category c = s.category(q.lng("cid"));
        if (c == null) throw new Refuse(404, "分类不存在");
        long price = amount(q, "credprice");
        String pic = require(q, "pic", "请上传首图");
        long status = q.lng("status", 1);
        if (old != null && old.status == 2) throw new Refuse(1, "商品已售出");
        Goods g = old;
        if (g == null) {
            g = new Goods();
            g.id = s.id();
            g.uid = me.uid;
            g.ctime = System.currentTimeMillis();
            s.goods.put(g.id, g);
        }
        g.name = name;
        g.cid = c.id;
        g.credprice = price;
        g.pic = pic;
        g.video = q.str("videourl").equals("null") ? "" : q.str("videourl");
        g.pics = stringList(q.str("pics"));
        g.content = q.str("content");
        g.status = status == 0 ? 0 : 1;
        g.cityName = q.str("cityname");
        g.cityId = q.str("cityid");
        Map<String, Object> map = ok();
        if (c.id == 7) {
            String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(g.ctime));
            map.put("cert", m("pid", g.id, "sn", "YK" + day.replace("-", "") + String.format("%06d", g.id),
                    "name", g.name, "author", me.nickName, "date", day, "type", c.name));
        }
        return map;
    }

    /** product/bycid: goods on sale, by category (cid), keyword (k) and the seller's school (collegeId). */
    private Object bycid(Req q) throws Refuse {
        long cid = q.lng("cid", 0);
        long college = q.lng("collegeId", 0);
        String k = q.str("k").trim();
        List<Object> list = new ArrayList<>();
        for (Goods g : newestFirst(s.goods.values())) {
            if (g.status != 1) continue;
            if (cid > 0 && g.cid != cid) continue;
            if (college > 0 && s.users.get(g.uid).collegeId != college) continue;
            if (!k.isEmpty() && !g.name.contains(k) && !g.content.contains(k)) continue;
            list.add(goodsJson(g));
        }
        return ok(page(list, q.page(), q.pageSize()));
    }

    /** thumb/edit: topic_type 0 a moment, 1 goods; type "add" or "delete". */
    private Object editThumb(Req q) throws Refuse {
        User me = q.me();
        int type = (int) q.lng("topic_type", 0);
        long topic = q.lng("topic_id");
        if (type == 0 ? !s.moments.containsKey(topic) : type == 1 ? !s.goods.containsKey(topic) : true) {
            throw new Refuse(404, "对象不存在");
        }
        Thumb t = s.thumb(type, topic, me.uid);
        if (q.str("type").equals("add")) {
            if (t == null) {
                t = new Thumb();
                t.topicType = type;
                t.topicId = topic;
                t.uid = me.uid;
                s.thumbs.add(t);
            }
        } else if (q.str("type").equals("delete")) {
            s.thumbs.remove(t);
        } else {
            throw new Refuse(1, "参数错误: type");
        }
        return ok();
    }

    // ------------------------------------------------------------------ cart and orders

    private CartEntry cartEntry(User me, long key) throws Refuse {
        for (CartEntry e : s.carts.getOrDefault(me.uid, Collections.<CartEntry>emptyList())) {
            if (e.key == key) return e;
        }
        throw new Refuse(404, "购物车里没有这件商品");
    }

    /** order/create: an unpaid order of the cart entries named in goodlist (their "key"), with the shipping fields. */
    private Object createOrder(Req q) throws Refuse {
        User me = q.me();
        Set<Integer> keys = new LinkedHashSet<>();
        try {
            for (JsonElement e : new JsonParser().parse(q.str("goodlist")).getAsJsonArray()) {
                keys.add(e.getAsJsonObject().get("key").getAsInt());
            }
        } catch (RuntimeException e) {
            throw new Refuse(1, "参数错误: goodlist");
        }
        List<CartEntry> cart = s.carts.getOrDefault(me.uid, new ArrayList<CartEntry>());
        List<CartEntry> chosen = new ArrayList<>();
        for (CartEntry e : cart) if (keys.contains(e.key)) chosen.add(e);
        if (chosen.isEmpty()) throw new Refuse(1, "购物车为空");
        for (CartEntry e : chosen) {
            Goods g = s.goods.get(e.pid);
            if (g.status != 1) throw new Refuse(1, g.name + " 已下架");
        }
        Order o = new Order();
        o.oid = s.id();
        o.buyer = me.uid;
        o.ctime = System.currentTimeMillis();
        o.ordersn = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.ctime)) + o.oid;
        o.shippingUsername = require(q, "shippingusername", "请选择收货地址");
        o.shippingMobile = q.str("shippingmobile");
        o.province = q.str("province");
        o.city = q.str("city");
        o.distinct = q.str("distinct");
        o.address = q.str("address");
        for (CartEntry e : chosen) {
            Goods g = s.goods.get(e.pid);
            Detail d = new Detail();
            d.odid = s.id();
            d.pid = g.id;
            d.seller = g.uid;
            d.pname = g.name;
            d.pic = g.pic;
            d.price = g.credprice;
            d.number = e.number;
            o.details.add(d);
            o.total += d.price * d.number;
        }
        cart.removeAll(chosen);
        s.orders.put(o.oid, o);
        Map<String, Object> map = ok();
        map.put("orderid", o.oid);
        return map;
    }

    private Order buyerOrder(User me, long id) throws Refuse {
        Order o = s.orders.get(id);
        if (o == null || o.buyer != me.uid) throw new Refuse(404, "订单不存在");
        return o;
    }

    /** order/pay: pays an unpaid order from the balance; its goods are then sold. */
    private Object orderPay(Req q) throws Refuse {
        User me = q.me();
        Order o = buyerOrder(me, q.lng("id"));
        if (o.status != 0) throw new Refuse(1, "订单不是待支付状态");
        for (Detail d : o.details) {
            if (s.goods.get(d.pid).status == 2) throw new Refuse(1, d.pname + " 已售出");
        }
        if (me.balance < o.total) throw new Refuse(1, "余额不足");
        me.balance -= o.total;
        o.status = 1;
        for (Detail d : o.details) {
            d.state = 1;
            s.goods.get(d.pid).status = 2;
        }
        return ok();
    }

    /**
     * order/srorder: ids is a list of order-detail ids ("[1, 2]"). With shipping_sn the seller ships
     * them; with setrev=true the buyer confirms receipt and the sellers are paid.
     */
    private Object srorder(Req q) throws Refuse {
        User me = q.me();
        List<Detail> chosen = new ArrayList<>();
        Map<Detail, Order> orderOf = new HashMap<>();
        try {
            for (JsonElement e : new JsonParser().parse(q.str("ids")).getAsJsonArray()) {
                long id = e.getAsLong();
                for (Order o : s.orders.values()) {
                    for (Detail d : o.details) {
                        if (d.odid == id) {
                            chosen.add(d);
                            orderOf.put(d, o);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            throw new Refuse(1, "参数错误: ids");
        }
        if (chosen.isEmpty()) throw new Refuse(404, "订单不存在");
        String sn = q.str("shipping_sn").trim();
        if (!sn.isEmpty()) {
            for (Detail d : chosen) {
                if (d.seller != me.uid) throw new Refuse(403, "不是你卖出的商品");
                if (d.state != 1) throw new Refuse(1, "订单不是待发货状态");
            }
            for (Detail d : chosen) {
                d.state = 2;
                d.shippingSn = sn;
            }
        } else if (q.str("setrev").equals("true")) {
            for (Detail d : chosen) {
                if (orderOf.get(d).buyer != me.uid) throw new Refuse(403, "不是你的订单");
                if (d.state != 2) throw new Refuse(1, "订单不是待收货状态");
            }
            for (Detail d : chosen) {
                d.state = 3;
                s.users.get(d.seller).balance += d.price * d.number;
            }
        } else {
            throw new Refuse(1, "缺少参数: shipping_sn 或 setrev");
        }
        return ok();
    }

    /**
     * order/listmy: type 0 my unpaid orders, 1 my paid orders not yet shipped, 2 my orders shipped
     * and not yet received, 3 orders of my goods that I have to ship. Each entry holds the details
     * of that kind.
     */
    private List<Object> orderList(User me, int type) {
        List<Object> list = new ArrayList<>();
        List<Order> all = new ArrayList<>(s.orders.values());
        Collections.reverse(all);
        for (Order o : all) {
            List<Detail> shown = new ArrayList<>();
            for (Detail d : o.details) {
                boolean mine = type == 3 ? d.seller == me.uid : o.buyer == me.uid;
                int state = type == 0 ? 0 : type == 3 ? 1 : type;
                if (mine && d.state == state) shown.add(d);
            }
            if (shown.isEmpty()) continue;
            long total = 0;
            String sn = "";
            List<Object> goods = new ArrayList<>();
            List<Long> odids = new ArrayList<>();
            for (Detail d : shown) {
                total += d.price * d.number;
                if (sn.isEmpty()) sn = d.shippingSn;
                odids.add(d.odid);
                goods.add(m("pid", d.pid, "pname", d.pname, "pic", d.pic, "price", String.valueOf(d.price), "number", d.number));
            }
            list.add(m("oid", o.oid, "total", total, "shippingsn", sn, "odids", odids, "status", o.status,
                    "om", m("ordersn", o.ordersn, "ctime", time(o.ctime)), "goodList", goods));
        }
        return list;
    }

    // ------------------------------------------------------------------ addresses

    private Address ownAddress(User me, long id) throws Refuse {
        Address a = s.addresses.get((int) id);
        if (a == null || a.uid != me.uid) throw new Refuse(404, "地址不存在");
        return a;
    }

    private void fillAddress(Address a, Req q) throws Refuse {
        String username = require(q, "username", "请输入收货人");
        String mobile = require(q, "mobile", "请输入手机号");
        String detail = require(q, "detail", "请输入详细地址");
        a.username = username;
        a.mobile = mobile;
        a.detail = detail;
        a.provincename = q.str("provincename");
        a.cityname = q.str("cityname");
        a.distinctname = q.str("distinctname");
        a.provincecode = q.str("provincecode");
        a.citycode = q.str("citycode");
        a.distinctcode = q.str("distinctcode");
        a.isdefault = q.str("isDefault").equals("1") ? 1 : 0;
    }

    private void makeDefault(Address chosen) {
        for (Address a : s.addresses.values()) {
            if (a.uid == chosen.uid) a.isdefault = a == chosen ? 1 : 0;
        }
    }

    private static Map<String, Object> addressJson(Address a) {
        return m("id", a.id, "username", a.username, "mobile", a.mobile, "detail", a.detail,
                "provincename", a.provincename, "cityname", a.cityname, "distinctname", a.distinctname,
                "provincecode", a.provincecode, "citycode", a.citycode, "distinctcode", a.distinctcode,
                "isdefault", a.isdefault);
    }

    // ------------------------------------------------------------------ moments and comments

    private Object momentAdd(Req q) throws Refuse {
        User me = q.me();
        Moment mo = new Moment();
        long open = q.lng("opentype", 0);
        mo.opentype = open >= 0 && open <= 2 ? (int) open : 0;
        mo.content = q.str("content");
        mo.cityName = q.str("cityname");
        mo.cityId = q.str("cityid");
        mo.video = q.str("video");
        mo.pics = stringList(q.str("pics"));
        if (mo.content.trim().isEmpty() && mo.video.isEmpty() && mo.pics.isEmpty()) {
            throw new Refuse(1, "内容不能为空");
        }
        mo.id = s.id();
        mo.uid = me.uid;
        mo.ctime = System.currentTimeMillis();
        s.moments.put(mo.id, mo);
        return ok();
    }

    /** Who may see a moment: its author; opentype 0 everybody, 1 mutual followers, 2 the same school. */
    private boolean visible(User viewer, Moment mo) {
        if (mo.uid == viewer.uid || mo.opentype == 0) return true;
        if (mo.opentype == 1) return s.follows(viewer.uid, mo.uid) && s.follows(mo.uid, viewer.uid);
        User author = s.users.get(mo.uid);
        return author.collegeId != 0 && author.collegeId == viewer.collegeId;
    }

    /** moment/getMoments: type 0 latest, 1 by the users I follow, 2 recommended (most liked), 9 one user's (target_userid, or mine). */
    private Object moments(Req q) throws Refuse {
        User me = q.me();
        long type = q.lng("type", 0);
        long target = q.lng("target_userid", 0);
        if (type == 9 && target != 0) user(target);
        if (type != 0 && type != 1 && type != 2 && type != 9) throw new Refuse(1, "参数错误: type");
        List<Moment> list = new ArrayList<>();
        for (Moment mo : s.moments.values()) {
            if (!visible(me, mo)) continue;
            if (type == 1 && !s.follows(me.uid, mo.uid)) continue;
            if (type == 2 && mo.uid == me.uid) continue;
            if (type == 9 && mo.uid != (target != 0 ? target : me.uid)) continue;
            list.add(0, mo);
        }
        if (type == 2) {
            list.sort((a, b) -> s.thumbCount(0, b.id) - s.thumbCount(0, a.id));
        }
        List<Object> out = new ArrayList<>();
        for (Moment mo : page(list, q.page(), q.pageSize())) {
            User u = s.users.get(mo.uid);
            out.add(m("id", mo.id, "uid", mo.uid, "nick_name", u.nickName, "avatar", u.avatar,
                    "collegeName", u.collegeName, "city_name", mo.cityName, "content", mo.content,
                    "video", mo.video, "pics", mo.pics, "createtime", time(mo.ctime), "shares", 0,
                    "thumbs", s.thumbCount(0, mo.id), "comments", s.commentCount(0, mo.id),
                    "opentype", mo.opentype, "followed", s.follows(me.uid, mo.uid),
                    "thumbed", s.thumb(0, mo.id, me.uid) != null));
        }
        return ok(out);
    }

    /** comment/add: topic_type 0 (a moment), topic_id, content, and "to" (the uid replied to, 0 none). */
    private Object addComment(Req q) throws Refuse {
        User me = q.me();
        int type = (int) q.lng("topic_type", 0);
        Moment mo = s.moments.get(q.lng("topic_id"));
        if (type != 0 || mo == null || !visible(me, mo)) throw new Refuse(404, "动态不存在");
        String content = require(q, "content", "评论不能为空");
        long to = q.lng("to", 0);
        if (to != 0) user(to);
        Comment c = new Comment();
        c.id = s.id();
        c.topicType = type;
        c.topicId = mo.id;
        c.fromUid = me.uid;
        c.toUid = to;
        c.content = content;
        c.ctime = System.currentTimeMillis();
        s.comments.put(c.id, c);
        return ok();
    }

    private Map<String, Object> commentJson(User me, Comment c) {
        User from = s.users.get(c.fromUid);
        User to = s.users.get(c.toUid);
        return m("id", c.id, "fromUid", c.fromUid, "fromNick", from.nickName, "toUid", c.toUid,
                "toNick", to == null ? "" : to.nickName, "content", c.content, "createtime", time(c.ctime));
    }

    // ------------------------------------------------------------------ borrowing and lending

    private Loan newLoan(User me, long total, boolean lending) {
        Loan l = new Loan();
        l.id = s.id();
        l.uid = me.uid;
        l.total = total;
        l.lending = lending;
        l.status = 1;
        l.rate = s.borrowRate;
        l.ctime = time(System.currentTimeMillis());
        l.etime = "";
        s.loans.put(l.id, l);
        return l;
    }

    /** borrowing/list and lending/list: status 1 current, 0 history; newest first. */
    private Object loanList(Req q, boolean lending) throws Refuse {
        User me = q.me();
        long status = q.lng("status", 1);
        List<Object> list = new ArrayList<>();
        for (Loan l : s.loans.values()) {
            if (l.uid == me.uid && l.lending == lending && l.status == status) {
                list.add(0, m("id", l.id, "total", String.valueOf(l.total), "rate", l.rate, "ctime", l.ctime,
                        "etime", l.etime, "mtime", l.mtime, "status", l.status));
            }
        }
        return ok(page(list, q.page(), q.pageSize()));
    }
}
