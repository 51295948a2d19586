/*
 * Store server replacement: a stand-in for the e-book store's own servers, which cannot be had.
 * It answers, from its own data in stubs/server/data, what the app asks of
 *   - http://ebook.example/media/api.go?action=...   (OriginalConfig.mediaApiUrl)
 *   - http://ebook.example/mobile/api2.do?action=... (OriginalConfig.mobileApiUrl; also the pay
 *     module's alipay/tenPay, and http://api.ebook.example/mobile/api2.do?action=guessulike)
 *   - the downloads on those paths: downloadMedia (one chapter), downloadMediaWhole (book zip),
 *     download (font), and /files/<name> (upgrade apk)
 *   - images at http://images.example/... (covers /cover/<mediaId>_<b|d|h>_media.png, avatars
 *     /imghead/..., topic and splash pictures)
 *   - the sign-in page, https://m.shop.example/touch/login.php (and the test/staging hosts'
 *     login.php): here any path ending in login.php, served over plain HTTP.
 *   - the notice pages /notice/<id>.html and the lucky draw page /block_yc_new_redbag_login.htm
 *     (OriginalConfig's red-bag login URL), plain HTML calling the app's JSHandle.
 * All on one port; the code's URLs name no port, so the app needs port 80. The host names stay as
 * the code names them: give the JVM -Djdk.net.hosts.file=<file> with lines such as
 * "127.0.0.1 ebook.example images.example api.ebook.example m.shop.example".
 *
 * Start: in-process new StoreServer(port, dataDir).start() ... stop(); on its own
 *   java -cp fastjson-1.2.83.jar:<classes> com.example.storeserver.StoreServer [port] [dataDir]
 * (defaults 80 and stubs/server/data). Image and download URLs in answers use
 * http://images.example and http://ebook.example, with ":port" when the port is not 80; the
 * system properties storeserver.imageBase / storeserver.hostBase replace them.
 *
 * Requests: query and form body are merged (the first pair of a name wins, query before body:
 * the public parameters come last in the query, DeleteBarrage's body token=1111 loses; but a
 * channelType in the body wins over the public one), a "?" or
 * "&" in the body is skipped, values are decoded leniently as UTF-8 (%XX, "+", raw bytes).
 * The public parameter token names the account; tokens come from the sign-in page (or signIn).
 * Answers are HTTP 200 JSON {status:{code,message}, data:{..., systemDate (ms), currentDate}}.
 * Status codes: 0 ok; 10000 unknown action; 10001 bad parameter; 10002 not found; 10003 sign in
 * first; 10004 must buy (downloadMedia adds data.buyInfo); 10005 not allowed; 10006 already done;
 * 10009 chapter load failed; 10010 off shelf; 11006 already collected; 15821 free-coin limit;
 * 18001 balance not enough; 18003 order not paid; 19004 already praised. A download answers its
 * bytes (chapter: text/html, book: application/zip, Range honoured) or, when refused, such a JSON
 * envelope with Content-Type application/json.
 *
 * Push: getUpdateNotification and getOpenNotification are recorded (test hook pushCalls); a
 * planId that is no notice's noticeId is 10002. update offers store.json's upgrade version
 * (test hook publishUpgrade) as new when it is above the client's clientVersionNo.
 *
 * Follows (updateFollowBookList) are kept per account (test hook followsOf). Test hook
 * holdDownloadsHalfway makes whole downloads stop half way until the test lets them go on.
 *
 * Billing stays in force. Accounts start with no balance; buyMedia, reward, transferAccount spend
 * only a balance; alipay/tenPay hand out only what the pay SDKs (not here; their stand-ins answer
 * cancelled) would take, so an order made by multiActionV2 stays unpaid and consumerDeposit
 * credits only an order marked paid; spreadCoins and the first-share gift give nothing. Only a
 * test's own in-process call gives a balance or a purchase: grantBalance, grantPurchase,
 * markOrderPaid. spreadCoins answers 15821 past the day's free-coin drops
 * (store.json dailyFreeCoins, 0; test hook setDailyFreeCoins).
 *
 * Book keys (getCertificate -> data.certificate), issued only when the account may read at least
 * one chapter of the book (a free chapter or book, a purchase of it or of a chapter, or monthly
 * reading of a monthly book); otherwise 10003 (no session) or 10004, and no key:
 *   certificate = "ck1:" + mediaId + ":" + custId + ":" + hex
 *   custId      = the account's id, or "-" when no one is signed in
 *   hex         = lowercase hex of HMAC-SHA256(key = UTF-8 of the secret,
 *                                              data = UTF-8 of "ck1:" + mediaId + ":" + custId)
 *   secret      = system property storeserver.secret, default DEFAULT_SECRET below.
 * A verifier splits on ':' into exactly four parts, checks "ck1", that the mediaId is the book's,
 * and recomputes the HMAC (isIssuedCertificate does exactly that).
 */
package com.example.storeserver;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StoreServer {

    public static final String DEFAULT_SECRET = "store-server-replacement-secret";

    private static final Pattern COVER = Pattern.compile("/cover/(\\w+)_[a-z]_media\\.(png|jpg)");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    private final int port;
    private volatile java.util.concurrent.CountDownLatch halfwayGate;
    private final StoreData data;
    private final StoreActions actions;
    private HttpServer http;
    private ExecutorService pool;

    public StoreServer(int port, String dataDir) throws IOException {
        this.port = port;
        String suffix = port == 80 ? "" : ":" + port;
        data = new StoreData(Paths.get(dataDir), System.getProperty("storeserver.imageBase", "http://images.example" + suffix),
                System.getProperty("storeserver.hostBase", "http://ebook.example" + suffix));
        actions = new StoreActions(data);
    }

    public StoreServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
        }
    }

    public int getPort() {
        return http == null ? port : http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        String dir = args.length > 1 ? args[1] : "stubs/server/data";
        new StoreServer(port, dir).start();
        System.out.println("store server replacement listening on port " + port + ", data " + dir);
    }

    // ---- test hooks (in-process only; no HTTP action reaches them) ----------------------------

    /** Signs in name as the sign-in page does and answers the session token. */
    public String signIn(String name) {
        synchronized (data) {
            return data.signIn(name);
        }
    }

    /** Adds to an account's main and gift (sub) balance. */
    public void grantBalance(String custId, int main, int sub) {
        synchronized (data) {
            JSONObject user = account(custId);
            user.put("mainBalance", user.getIntValue("mainBalance") + main);
            user.put("subBalance", user.getIntValue("subBalance") + sub);
            if (sub > 0) {
                data.addWalletItem(user, sub, "Granted by test");
            }
        }
    }

    /** Records a purchase at no cost: the whole book when chapterId is null, else that chapter. */
    public void grantPurchase(String custId, String mediaId, String chapterId) {
        synchronized (data) {
            JSONObject book = data.bookByMedia(mediaId);
            if (book == null || (chapterId != null && StoreData.chapter(book, chapterId) == null)) {
                throw new IllegalArgumentException("no such book or chapter");
            }
            data.recordPurchase(account(custId), book, chapterId == null ? null : java.util.Collections.singletonList(chapterId),
                    new int[] {0, 0});
        }
    }

    /** Marks an order (order_id of submitEbookOrder) paid, so consumerDeposit will credit it. */
    public void markOrderPaid(String orderNo) {
        synchronized (data) {
            for (JSONObject o : data.orders) {
                if (orderNo.equals(o.getString("orderNo"))) {
                    o.put("paid", true);
                    return;
                }
            }
            throw new IllegalArgumentException("no such order");
        }
    }

    /** Copies of the push calls received (getUpdateNotification, getOpenNotification), oldest first. */
    public java.util.List<JSONObject> pushCalls() {
        synchronized (data) {
            java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
            for (JSONObject b : data.pushBindings) {
                out.add(b.clone());
            }
            return out;
        }
    }

    /** Offers version no as the newest client (action update); answers the version offered before. */
    public String publishUpgrade(String no) {
        synchronized (data) {
            JSONObject up = data.store.getJSONObject("upgrade");
            String before = up.getString("no");
            up.put("no", no);
            return before;
        }
    }

    /** The account id a session token names, or null. */
    public String custIdOf(String token) {
        synchronized (data) {
            return data.sessions.get(token);
        }
    }

    /**
     * While gate is set, a download answered whole (no Range asked) sends its first half, then
     * waits until the gate opens (at most 20 s) before the rest: a download caught half way.
     */
    public void holdDownloadsHalfway(java.util.concurrent.CountDownLatch gate) {
        halfwayGate = gate;
    }

    /** The media ids an account follows (updateFollowBookList), sorted. */
    public java.util.List<String> followsOf(String custId) {
        synchronized (data) {
            java.util.Set<String> mine = data.follows.get(custId);
            return mine == null ? new java.util.ArrayList<String>() : new java.util.ArrayList<String>(mine);
        }
    }

    /**
     * How many free-coin drops (spreadCoins, its type counting the day's drops) are answered
     * before 15821 (store.json dailyFreeCoins); answers the number before. A drop gives no coins.
     */
    public int setDailyFreeCoins(int drops) {
        synchronized (data) {
            int before = data.store.getIntValue("dailyFreeCoins");
            data.store.put("dailyFreeCoins", drops);
            return before;
        }
    }

    /** True when certificate is a key this server's secret issued for mediaId. */
    public static boolean isIssuedCertificate(String certificate, String mediaId) {
        String[] parts = certificate == null ? new String[0] : certificate.split(":", -1);
        if (parts.length != 4 || !"ck1".equals(parts[0]) || !parts[1].equals(mediaId)) {
            return false;
        }
        String expected = StoreData.certificate(parts[1], "-".equals(parts[2]) ? null : parts[2]);
        return MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), certificate.getBytes(StandardCharsets.UTF_8));
    }

    private JSONObject account(String custId) {
        JSONObject user = data.users.get(custId);
        if (user == null) {
            throw new IllegalArgumentException("no such account " + custId);
        }
        return user;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
            parseForm(body, p);
            // a channelType the request posts itself (the category page's other channel) wins
            // over the public one in the query
            Map<String, String> own = new HashMap<String, String>();
            parseForm(body, own);
            if (own.containsKey("channelType")) {
                p.put("channelType", own.get("channelType"));
            }
            if (path.endsWith("/api.go") || path.endsWith("/api2.do")) {
                String action = p.get("action");
                Object answer;
                synchronized (data) {
                    if ("downloadMedia".equals(action) || "downloadMediaWhole".equals(action) || "download".equals(action)) {
                        answer = actions.download(action, p);
                    } else {
                        answer = actions.run(action, p);
                    }
                }
                java.util.concurrent.CountDownLatch gate = halfwayGate;
                if (answer instanceof StoreActions.Blob && gate != null && ex.getRequestHeaders().getFirst("Range") == null) {
                    StoreActions.Blob blob = (StoreActions.Blob) answer;
                    ex.getResponseHeaders().set("Content-Type", blob.type);
                    ex.sendResponseHeaders(200, blob.bytes.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(blob.bytes, 0, blob.bytes.length / 2);
                    out.flush();
                    gate.await(20, java.util.concurrent.TimeUnit.SECONDS);
                    out.write(blob.bytes, blob.bytes.length / 2, blob.bytes.length - blob.bytes.length / 2);
                    out.close();
                } else if (answer instanceof StoreActions.Blob) {
                    StoreActions.Blob blob = (StoreActions.Blob) answer;
                    sendRange(ex, blob.bytes, blob.type);
                } else {
                    send(ex, 200, ((JSONObject) answer).toJSONString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                }
            } else if (path.endsWith("login.php")) {
                loginPage(ex, path, p);
            } else if (path.startsWith("/files/")) {
                Path file = inside(data.dir.resolve("files"), path.substring("/files/".length()));
                if (file == null) {
                    send(ex, 404, new byte[0], "text/plain");
                } else {
                    sendRange(ex, Files.readAllBytes(file), "application/vnd.android.package-archive");
                }
            } else if (path.startsWith("/notice/")) {
                noticePage(ex, path);
            } else if (path.equals("/block_yc_new_redbag_login.htm")) {
                luckyPage(ex);
            } else {
                image(ex, path);
            }
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Adds the pairs of s (each char below 256 standing for one byte) to p; a key already there keeps its value. */
    static void parseForm(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            while (pair.startsWith("?")) {
                pair = pair.substring(1);
            }
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            p.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c == '+') {
                out.write(' ');
            } else if (c < 256) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Sends bytes whole (200) or from the "Range: bytes=a-[b]" the client asks for (206). */
    private static void sendRange(HttpExchange ex, byte[] bytes, String type) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range.trim());
        if (m == null || !m.matches()) {
            send(ex, 200, bytes, type);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from >= bytes.length || to < from) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, new byte[0], type);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(ex, 206, java.util.Arrays.copyOfRange(bytes, from, to + 1), type);
    }

    private static Path inside(Path root, String relative) {
        Path file = root.resolve(relative).normalize();
        return file.startsWith(root.normalize()) && Files.isRegularFile(file) ? file : null;
    }

    private void image(HttpExchange ex, String path) throws IOException {
        byte[] uploaded;
        synchronized (data) {
            uploaded = data.uploads.get(path);
        }
        if (uploaded != null) {
            send(ex, 200, uploaded, path.endsWith(".png") ? "image/png" : "image/jpeg");
            return;
        }
        Matcher cover = COVER.matcher(path);
        Path root = data.dir.resolve("images");
        Path file = inside(root, cover.matches() ? "cover/" + cover.group(1) + ".png" : path.substring(1));
        if (file == null) {
            send(ex, 404, new byte[0], "text/plain");
        } else {
            send(ex, 200, Files.readAllBytes(file), "image/png");
        }
    }

    private void noticePage(HttpExchange ex, String path) throws IOException {
        String id = path.substring("/notice/".length()).replace(".html", "");
        for (Object o : data.store.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            if (n.getString("noticeId").equals(id)) {
                String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + escape(n.getString("title")) + "</h3></body></html>";
                send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
                return;
            }
        }
        send(ex, 404, new byte[0], "text/plain");
    }

    /**
     * The lucky draw page (OriginalConfig.redBagLoginUrl): store.json's lucky bags, each bought and
     * the prizes seen through the page's JSHandle (LuckyJsHandle); it tells the app when it has loaded.
     */
    private void luckyPage(HttpExchange ex) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body onload=\"JSHandle.loadDataComplete()\"><ul>");
        synchronized (data) {
            for (Object o : data.store.getJSONArray("luckyBags")) {
                JSONObject b = (JSONObject) o;
                html.append("<li onclick=\"JSHandle.buyLuckyBag('").append(b.getIntValue("activityId")).append("','").append(b.getIntValue("prizePrice"))
                        .append("','").append(b.getIntValue("prizeQuantity")).append("','')\">").append(escape(b.getString("activityName"))).append("</li>");
            }
        }
        html.append("</ul><p onclick=\"JSHandle.viewAllLucky()\">My prizes</p></body></html>");
        send(ex, 200, html.toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    /**
     * Without a name: a form asking for one (and a cancel link, loginback://). With one, or with a
     * WeChat sign-in code as weixin_token (its user is "wx" + code): signs it in and redirects to
     * the loginsuccess:// URL LoginActivity reads. LoginActivity decodes the
     * whole URL once and then each value again, so each value is encoded twice.
     */
    private void loginPage(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        String name = p.containsKey("name") ? p.get("name").trim() : "";
        String weixin = p.containsKey("weixin_token") ? p.get("weixin_token").trim() : "";
        if (name.isEmpty() && !weixin.isEmpty()) {
            name = "wx" + weixin;
        }
        if (name.isEmpty()) {
            String html = "<html><head><meta charset=\"utf-8\"><title>Sign in</title></head><body>"
                    + "<form method=\"post\" action=\"" + escape(path) + "\">"
                    + "<label>Name <input name=\"name\" type=\"text\"></label> <button type=\"submit\">Sign in</button></form>"
                    + "<p><a href=\"loginback://\">Cancel</a></p></body></html>";
            send(ex, 200, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            return;
        }
        String url;
        synchronized (data) {
            String token = data.signIn(name);
            JSONObject user = data.userByToken(token);
            url = "loginsuccess://sessionID=" + twice(token) + "&display_id=" + twice(user.getString("loginName"))
                    + "&nickname=" + twice(user.getString("nickname")) + "&type=dd&userPubId=" + twice(user.getString("custId"))
                    + "&imghead=" + twice(user.getString("headPic")) + "&email=" + twice(user.getString("email"))
                    + "&mobile_phone=" + twice(user.getString("phone"));
        }
        ex.getResponseHeaders().set("Location", url);
        String html = "<html><body><a href=\"" + escape(url) + "\">Continue</a></body></html>";
        send(ex, 302, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private static String twice(String s) throws IOException {
        return URLEncoder.encode(URLEncoder.encode(s == null ? "" : s, "UTF-8"), "UTF-8");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
