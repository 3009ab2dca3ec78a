/*
 * Stand-in for the app's backend (not served): the in-memory data of the server stand-in
 * (YikuServer), seeded from stubs/server/data.json. Plain records; YikuServer works on them under
 * one lock.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

    // ---- seed (data.json) ----
    long startBalance;
    String borrowRate = "0";
    JsonObject version;          // version/checkupgrade 的记录
    JsonArray schools;           // chinaschool.json 的 provs
    final List<Category> categories = new ArrayList<>();

    // ---- runtime data ----
    final Map<String, String> smsOutbox = new LinkedHashMap<>();   // phone -> 最近一次验证码
    final Map<String, Long> sessions = new HashMap<>();            // token -> uid
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Goods> goods = new LinkedHashMap<>();
    final List<Thumb> thumbs = new ArrayList<>();
    final Map<Long, List<CartEntry>> carts = new HashMap<>();
    final Map<Long, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Address> addresses = new LinkedHashMap<>();
    final Map<Long, Moment> moments = new LinkedHashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final Map<Long, Set<Long>> following = new HashMap<>();          // uid -> 关注的 uid
    final Map<Long, Map<Long, String>> remarks = new HashMap<>();    // uid -> (目标 uid -> 备注名)
    final Map<Long, Loan> loans = new LinkedHashMap<>();             // 借款和出借
    final Set<String> upTokens = new LinkedHashSet<>();
    final Map<String, StoredFile> files = new HashMap<>();
    final Map<String, Long> certs = new HashMap<>();                 // 证书图 md5 -> 商品 id

    private long nextId = 1;
    long nextUid = 10001;

    long id() {
        return nextId++;
    }

    static class Category {
        long id;
        String name;
    }

    static class User {
        long uid;
        String phone;
        String nickName = "";
        String avatar = "";
        String shortDesc = "";
        String birth = "";
        int gender;
        String provinceId = "", province = "", cityId = "", city = "";
        int collegeId;
        String collegeName = "", departName = "", collegeDate = "", edu = "";
        String cert = "";
        long balance;
    }

    static class Goods {
        long id, uid, cid;
        String name = "", pic = "", video = "", content = "", cityName = "", cityId = "";
        List<String> pics = new ArrayList<>();
        long credprice;
        int status;          // 1 在售, 0 下架, 2 已售出
        long ctime;
        String cert = "", certMd5 = "";
    }

    static class Thumb {
        int topicType;       // 0 朋友圈, 1 商品
        long topicId, uid;
    }

    static class CartEntry {
        int key;
        long pid;
        int number;
    }

    static class Order {
        long oid, buyer, ctime, total;
        String ordersn;
        int status;          // 0 待支付, 1 已支付, -1 已取消
        String shippingUsername, shippingMobile, province, city, distinct, address;
        final List<Detail> details = new ArrayList<>();
    }

    static class Detail {
        long odid, pid, seller, price;
        int number;
        String pname, pic;
        int state;           // 0 待支付, 1 待发货, 2 已发货, 3 已收货, -1 已取消
        String shippingSn = "";
    }

    static class Address {
        int id;
        long uid;
        String username, mobile, detail, provincename, cityname, distinctname,
                provincecode, citycode, distinctcode;
        int isdefault;
    }

    static class Moment {
        long id, uid, ctime;
        int opentype;        // 0 所有人, 1 好友(互相关注), 2 校友
        String content = "", cityName = "", cityId = "", video = "";
        List<String> pics = new ArrayList<>();
    }

    static class Comment {
        long id, topicId, fromUid, toUid, ctime;
        int topicType;
        String content;
    }

    static class Loan {
        long id, uid, total;
        boolean lending;     // false 借款, true 出借
        int status;          // 1 当前, 0 历史
        String rate, ctime, etime, mtime = "";
    }

    static class StoredFile {
        byte[] bytes;
        String contentType;
    }

    /** Reads the seed file (JSON): startBalance, borrowRate, version, categories, schools. */
    static Store load(String path) throws Exception {
        Store s = new Store();
        JsonObject seed;
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        s.startBalance = seed.get("startBalance").getAsLong();
        if (seed.has("borrowRate")) s.borrowRate = seed.get("borrowRate").getAsString();
        s.version = seed.getAsJsonObject("version");
        s.schools = seed.getAsJsonArray("schools");
        Gson gson = new Gson();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            s.categories.add(gson.fromJson(e, Category.class));
        }
        return s;
    }

    /** The school with this id in the seed's school list, as {id, name}; null when unknown. */
    JsonObject school(int id) {
        for (JsonElement p : schools) {
            for (JsonElement u : p.getAsJsonObject().getAsJsonArray("univs")) {
                if (u.getAsJsonObject().get("id").getAsInt() == id) return u.getAsJsonObject();
            }
        }
        return null;
    }

    Category category(long id) {
        for (Category c : categories) if (c.id == id) return c;
        return null;
    }

    boolean follows(long uid, long target) {
        Set<Long> set = following.get(uid);
        return set != null && set.contains(target);
    }

    String remark(long uid, long target) {
        Map<Long, String> m = remarks.get(uid);
        String r = m == null ? null : m.get(target);
        return r == null ? "" : r;
    }

    int thumbCount(int type, long topicId) {
        int n = 0;
        for (Thumb t : thumbs) if (t.topicType == type && t.topicId == topicId) n++;
        return n;
    }

    Thumb thumb(int type, long topicId, long uid) {
        for (Thumb t : thumbs) if (t.topicType == type && t.topicId == topicId && t.uid == uid) return t;
        return null;
    }

    int commentCount(int type, long topicId) {
        int n = 0;
        for (Comment c : comments.values()) if (c.topicType == type && c.topicId == topicId) n++;
        return n;
    }
}
