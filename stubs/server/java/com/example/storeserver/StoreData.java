/*
 * Part of the store server replacement (stubs/server), a stand-in for the e-book store's own
 * servers: the catalogue, accounts, social records and purchases that server kept. Loaded from
 * stubs/server/data at start; everything written afterwards (comments, purchases, sessions...)
 * lives in memory until the server stops. See StoreServer for the whole picture.
 */
package com.example.storeserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class StoreData {

    static final long DAY = 24L * 3600 * 1000;

    final Path dir;
    final String img;
    final String host;
    final JSONObject store;
    final List<JSONObject> categories = new ArrayList<JSONObject>();
    final Map<String, JSONObject> authors = new LinkedHashMap<String, JSONObject>();
    final List<JSONObject> books = new ArrayList<JSONObject>();
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, String> sessions = new HashMap<String, String>();
    final List<JSONObject> comments, replies, barrages, worships, rewards, messages, awards, favourites;
    final Set<String> praises = new HashSet<String>();
    final List<JSONObject> purchases = new ArrayList<JSONObject>();
    final List<JSONObject> orders = new ArrayList<JSONObject>();
    final List<JSONObject> deposits = new ArrayList<JSONObject>();
    final List<JSONObject> otherConsumes = new ArrayList<JSONObject>();
    final List<JSONObject> wallet = new ArrayList<JSONObject>();
    final List<JSONObject> feedback = new ArrayList<JSONObject>();
    final List<JSONObject> pushBindings = new ArrayList<JSONObject>();
    final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
    final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final SecureRandom random = new SecureRandom();
    private KeyPair payKeys;
    private long seq = 900000;

    StoreData(Path dir, String img, String host) throws IOException {
        this.dir = dir;
        this.img = img;
        this.host = host;
        long now = System.currentTimeMillis();
        store = load("store.json");
        JSONObject b = load("books.json");
        for (Object o : b.getJSONArray("categories")) {
            categories.add((JSONObject) o);
        }
        for (Object o : b.getJSONArray("authors")) {
            JSONObject a = (JSONObject) o;
            authors.put(a.getString("authorId"), a);
        }
        for (Object o : b.getJSONArray("books")) {
            JSONObject book = (JSONObject) o;
            int index = 0;
            int words = 0;
            for (Object c : book.getJSONArray("chapters")) {
                JSONObject chapter = (JSONObject) c;
                String text = new String(Files.readAllBytes(dir.resolve("chapters/" + chapter.getString("chapterId") + ".txt")),
                        StandardCharsets.UTF_8).trim();
                chapter.put("text", text);
                chapter.put("index", index++);
                chapter.put("wordCnt", text.length());
                words += text.length();
            }
            book.put("wordCnt", words);
            book.put("updateTime", now - book.getIntValue("updatedDaysAgo") * DAY);
            books.add(book);
        }
        JSONObject u = load("users.json");
        for (Object o : u.getJSONArray("users")) {
            JSONObject user = (JSONObject) o;
            user.put("mainBalance", 0);
            user.put("subBalance", 0);
            user.put("lotTimes", 0);
            user.put("monthlyEndTime", 0L);
            users.put(user.getString("custId"), user);
        }
        comments = dated(u, "comments", now);
        replies = dated(u, "replies", now);
        barrages = dated(u, "barrages", now);
        worships = dated(u, "worships", now);
        rewards = dated(u, "rewards", now);
        messages = dated(u, "messages", now);
        awards = dated(u, "awards", now);
        favourites = dated(u, "favourites", now);
        for (Object o : u.getJSONArray("praises")) {
            JSONObject p = (JSONObject) o;
            praises.add(p.getString("custId") + "|" + p.getString("bookReviewId"));
        }
    }

    private JSONObject load(String name) throws IOException {
        String text = new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
        return JSON.parseObject(text.replace("${img}", img).replace("${host}", host));
    }

    /** Turns each record's "daysAgo" into a "time" in ms, an hour before that many days ago. */
    private static List<JSONObject> dated(JSONObject root, String key, long now) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : root.getJSONArray(key)) {
            JSONObject record = (JSONObject) o;
            record.put("time", now - record.getIntValue("daysAgo") * DAY - 3600 * 1000L);
            list.add(record);
        }
        return list;
    }

    String nextId() {
        return String.valueOf(++seq);
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    // ---- lookups -------------------------------------------------------------------------

    JSONObject bookByMedia(String mediaId) {
        for (JSONObject b : books) {
            if (b.getString("mediaId").equals(mediaId)) {
                return b;
            }
        }
        return null;
    }

    JSONObject bookBySale(String saleId) {
        for (JSONObject b : books) {
            if (b.getString("saleId").equals(saleId)) {
                return b;
            }
        }
        return null;
    }

    static JSONObject chapter(JSONObject book, String chapterId) {
        for (Object o : book.getJSONArray("chapters")) {
            if (((JSONObject) o).getString("chapterId").equals(chapterId)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    JSONObject discovery(String id) {
        for (Object o : store.getJSONArray("discoveries")) {
            if (((JSONObject) o).getString("id").equals(id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    JSONObject comment(String id) {
        for (JSONObject c : comments) {
            if (c.getString("bookReviewId").equals(id)) {
                return c;
            }
        }
        return null;
    }

    JSONObject userByToken(String token) {
        String custId = token == null ? null : sessions.get(token);
        return custId == null ? null : users.get(custId);
    }

    private JSONObject userByName(String name) {
        for (JSONObject u : users.values()) {
            if (u.getString("loginName").equalsIgnoreCase(name) || u.getString("nickname").equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    /** Signs in the name typed, making a new account for a name not seen before; returns the session token. */
    String signIn(String name) {
        JSONObject user = userByName(name);
        if (user == null) {
            user = new JSONObject();
            user.put("custId", nextId());
            user.put("loginName", name);
            user.put("nickname", name);
            user.put("sex", "");
            user.put("email", "");
            user.put("phone", "");
            user.put("headPic", img + "/imghead/default_head.png");
            user.put("mainBalance", 0);
            user.put("subBalance", 0);
            user.put("lotTimes", 0);
            user.put("monthlyEndTime", 0L);
            users.put(user.getString("custId"), user);
        }
        String token = newToken();
        sessions.put(token, user.getString("custId"));
        return token;
    }

    // ---- rights and money ----------------------------------------------------------------

    static boolean isFreeBook(JSONObject book) {
        return book.getIntValue("price") == 0 && book.getIntValue("chapterPrice") == 0;
    }

    boolean ownsWhole(JSONObject user, JSONObject book) {
        return user != null && findPurchase(user, book, null) != null;
    }

    boolean ownsChapter(JSONObject user, JSONObject book, String chapterId) {
        return user != null && findPurchase(user, book, chapterId) != null;
    }

    private JSONObject findPurchase(JSONObject user, JSONObject book, String chapterId) {
        for (JSONObject p : purchases) {
            if (p.getString("custId").equals(user.getString("custId")) && p.getString("mediaId").equals(book.getString("mediaId"))
                    && (chapterId == null ? p.getIntValue("wholeFlag") == 1 : p.getJSONArray("chapterIds").contains(chapterId))) {
                return p;
            }
        }
        return null;
    }

    static boolean monthlyCovers(JSONObject user, JSONObject book) {
        return user != null && book.getBooleanValue("monthly") && user.getLongValue("monthlyEndTime") > System.currentTimeMillis();
    }

    boolean chapterReadable(JSONObject user, JSONObject book, JSONObject chapter) {
        return chapter.getIntValue("isFree") == 1 || isFreeBook(book) || book.getBooleanValue("timeFree")
                || ownsWhole(user, book) || ownsChapter(user, book, chapter.getString("chapterId")) || monthlyCovers(user, book);
    }

    boolean wholeReadable(JSONObject user, JSONObject book) {
        return isFreeBook(book) || book.getBooleanValue("timeFree") || ownsWhole(user, book) || monthlyCovers(user, book);
    }

    /** A book key is issued when the account may read at least part of the book. */
    boolean keyAllowed(JSONObject user, JSONObject book) {
        for (Object o : book.getJSONArray("chapters")) {
            if (chapterReadable(user, book, (JSONObject) o)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes price from the account, gift (sub) balance first (oldest wallet item first); answers
     * {main, sub} paid, or null when the balance is not enough (nothing is taken then).
     */
    int[] pay(JSONObject user, int price) {
        int sub = user.getIntValue("subBalance");
        int main = user.getIntValue("mainBalance");
        if (price < 0 || sub + main < price) {
            return null;
        }
        int fromSub = Math.min(sub, price);
        user.put("subBalance", sub - fromSub);
        user.put("mainBalance", main - (price - fromSub));
        int left = fromSub;
        for (JSONObject w : wallet) {
            if (left > 0 && w.getString("custId").equals(user.getString("custId"))) {
                int used = Math.min(left, w.getIntValue("surplusMoney"));
                w.put("surplusMoney", w.getIntValue("surplusMoney") - used);
                w.put("status", w.getIntValue("surplusMoney") > 0 ? 1 : 2);
                left -= used;
            }
        }
        return new int[] {price - fromSub, fromSub};
    }

    JSONObject recordPurchase(JSONObject user, JSONObject book, List<String> chapterIds, int[] paid) {
        JSONObject p = new JSONObject();
        p.put("boughtDetailId", nextId());
        p.put("custId", user.getString("custId"));
        p.put("mediaId", book.getString("mediaId"));
        p.put("saleId", book.getString("saleId"));
        p.put("wholeFlag", chapterIds == null ? 1 : 0);
        JSONArray ids = new JSONArray();
        if (chapterIds != null) {
            ids.addAll(chapterIds);
        }
        p.put("chapterIds", ids);
        p.put("main", paid[0]);
        p.put("sub", paid[1]);
        p.put("time", System.currentTimeMillis());
        purchases.add(p);
        return p;
    }

    void recordOtherConsume(JSONObject user, int type, String content, int[] paid) {
        JSONObject c = new JSONObject();
        c.put("custId", user.getString("custId"));
        c.put("consumeType", type);
        c.put("consumeContent", content);
        c.put("mainPrice", paid[0]);
        c.put("subPrice", paid[1]);
        c.put("consumeTime", System.currentTimeMillis());
        otherConsumes.add(c);
    }

    void addWalletItem(JSONObject user, int amount, String activityName) {
        long now = System.currentTimeMillis();
        JSONObject w = new JSONObject();
        w.put("attachAccountItemsId", nextId());
        w.put("custId", user.getString("custId"));
        w.put("faceValue", amount);
        w.put("surplusMoney", amount);
        w.put("status", 1);
        w.put("activityName", activityName);
        w.put("activityCode", "gift");
        w.put("creationDate", now);
        w.put("effectiveDateMsec", now + 30 * DAY);
        wallet.add(w);
    }

    // ---- book keys -------------------------------------------------------------------------

    static String secret() {
        return System.getProperty("storeserver.secret", StoreServer.DEFAULT_SECRET);
    }

    /** The book key of StoreServer's header: ck1:mediaId:custId:hex(HMAC-SHA256(secret, "ck1:mediaId:custId")). */
    static String certificate(String mediaId, String custId) {
        String body = "ck1:" + mediaId + ":" + (custId == null || custId.isEmpty() ? "-" : custId);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return body + ":" + hex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex of HMAC-SHA256 of body under the secret. */
    static String hmacHex(String body) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(body.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** This server's RSA key pair for Alipay orders, made on first use. */
    synchronized KeyPair payKeys() {
        if (payKeys == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024, random);
                payKeys = generator.generateKeyPair();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return payKeys;
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
