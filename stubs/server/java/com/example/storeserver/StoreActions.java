/*
 * Part of the store server replacement (stubs/server), a stand-in for the e-book store's own
 * servers: answers each action the app sends to /media/api.go and /mobile/api2.do from StoreData,
 * in the store's envelope {status:{code,message}, data:{..., systemDate, currentDate}}.
 * See StoreServer for the whole picture, the key format and the status codes.
 */
package com.example.storeserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Turns one request (an action name and its flat string parameters) into an answer, reading and
 * changing the shared StoreData in place. run and download are the two entry points. A refusal is
 * thrown as Fail from any depth and caught in one of three places: run, download, or the order
 * chain of multiActionV2. Because of that, no handler builds an error envelope itself.
 */
final class StoreActions {

    /**
     * The codes a Fail puts into status.code. Success is 0, which only run and the multiActionV2
     * chain write. Each handler picks the constant that fits when it refuses an action.
     */
    static final int UNKNOWN_ACTION = 10000, BAD_PARAM = 10001, NOT_FOUND = 10002, LOGIN = 10003, MUST_BUY = 10004,
            NOT_ALLOWED = 10005, ALREADY = 10006, LOAD_FAILED = 10009, OFF_SHELF = 10010, COLLECTED = 11006,
            COIN_LIMIT = 15821, BALANCE = 18001, UNPAID = 18003, PRAISED = 19004;

    /** A refused action: its status code, message and (optional) data. */
    static final class Fail extends RuntimeException {
        /**
         * Fail is unchecked, so need, num, login and every handler can abort from any depth
         * without throws clauses. Its data, when given, becomes the error envelope's data. For
         * example, OFF_SHELF from mediasBySaleId still carries the sale.
         */
        private static final long serialVersionUID = 1L;
        final int code;
        final JSONObject data;

        Fail(int code, String message) {
            this(code, message, null);
        }

        /**
         * The message passes to RuntimeException and comes back through getMessage, which run and
         * download copy into status.message.
         */
        Fail(int code, String message, JSONObject data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** A download body and its content type. */
    static final class Blob {
        /**
         * Returned by download in place of an envelope. The caller tells the two apart by type,
         * because download's return type is Object.
         */
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * The single source of all books, users, purchases, comments and other lists. StoreActions
     * keeps no state of its own, so every change a handler makes goes straight into these shared
     * collections.
     */
    private final StoreData d;

    StoreActions(StoreData d) {
        this.d = d;
    }

    // ---- envelope and parameters -----------------------------------------------------------

    JSONObject run(String action, Map<String, String> p) {
        // The token is resolved once per call. A null user means the caller is not signed in.
        // Actions that need an account pass it through login(), which turns null into a LOGIN
        // refusal. A sub-action of multiAction runs through here again with the outer token, so it
        // sees the same user.
        JSONObject user = d.userByToken(p.get("token"));
        try {
            // A null action becomes "" because a switch on a null String throws
            // NullPointerException. An empty name falls to dispatch's default branch and is
            // answered with UNKNOWN_ACTION.
            return envelope(0, "", dispatch(action == null ? "" : action, p, user));
        } catch (Fail f) {
            // Only Fail is caught here. Any other runtime exception thrown by a handler leaves run
            // uncaught.
            return envelope(f.code, f.getMessage(), f.data);
        }
    }

    /**
     * Wraps data as {status:{code,message}, data}. The two date fields are written into the
     * caller's data object itself, not into a copy.
     */
    static JSONObject envelope(int code, String message, JSONObject data) {
        JSONObject status = new JSONObject();
        status.put("code", code);
        status.put("message", message);
        // A Fail without data, or a handler that returned null, still gets an object so that
        // systemDate and currentDate always have somewhere to go.
        if (data == null) {
            data = new JSONObject();
        }
        // One clock reading feeds both fields so they agree. currentDate is formatted in the JVM's
        // default time zone.
        long now = System.currentTimeMillis();
        data.put("systemDate", now);
        data.put("currentDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)));
        // The true flag makes fastjson keep insertion order, so status is written before data.
        JSONObject answer = new JSONObject(true);
        answer.put("status", status);
        answer.put("data", data);
        return answer;
    }

    /**
     * A missing key reads as "" and values are trimmed. Every later check can therefore test
     * isEmpty and never meet null.
     */
    private static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key) {
        String v = str(p, key);
        // Besides empty or blank values, the literal text "null" counts as missing. Both give
        // BAD_PARAM naming the key.
        if (v.isEmpty() || "null".equals(v)) {
            throw new Fail(BAD_PARAM, "missing parameter " + key);
        }
        return v;
    }

    /**
     * Empty gives def. Decimals are rounded with Math.round, so "2.5" gives 3 and "-2.5" gives -2.
     * Text that is not a number gives BAD_PARAM.
     */
    private static int num(Map<String, String> p, String key, int def) {
        String v = str(p, key);
        try {
            return v.isEmpty() ? def : (int) Math.round(Double.parseDouble(v));
        } catch (NumberFormatException e) {
            throw new Fail(BAD_PARAM, "bad number for " + key);
        }
    }

    /**
     * Returns its argument, so handlers can be called as addReview(p, login(user)). Java evaluates
     * arguments left to right, so a guest is refused before the handler reads any parameter.
     */
    private static JSONObject login(JSONObject user) {
        if (user == null) {
            throw new Fail(LOGIN, "please sign in");
        }
        return user;
    }

    /**
     * Upper-cased so a lower-case channelType compares equal to upper-case channel values such as
     * the "NP" and "VP" that rankCons builds.
     */
    private static String channel(Map<String, String> p) {
        return str(p, "channelType").toUpperCase();
    }

    /** Items start..end (inclusive, as the app asks) of list, under key, with the total. */
    private static <T> JSONObject page(List<T> list, Map<String, String> p, String key, String totalKey) {
        // Example: with 25 items, start=20 and end=29 give from=20 and to=min(30,25)=25, which is
        // five items. start=40 gives from=to=25, an empty page. A missing end means ten items from
        // start. The total is always the full list size.
        int start = Math.max(0, num(p, "start", 0));
        int end = num(p, "end", start + 9);
        int from = Math.min(start, list.size());
        // Math.max(from, …) keeps to at or above from, so an end below start gives an empty page
        // instead of an exception from subList.
        int to = Math.max(from, Math.min(end + 1, list.size()));
        JSONObject data = new JSONObject();
        // subList is only a view of the source list, so it is copied before it goes into the
        // answer.
        data.put(key, new ArrayList<T>(list.subList(from, to)));
        data.put(totalKey, list.size());
        return data;
    }

    private static List<String> idList(String raw) {
        // Reads both a JSON-looking list and a bare list. Brackets and double quotes are stripped,
        // then the text is split at commas and blanks are dropped. Example: '["12", "7",]' gives
        // [12, 7], and "12,7" gives the same.
        List<String> ids = new ArrayList<String>();
        for (String s : raw.replace("[", "").replace("]", "").replace("\"", "").split(",")) {
            if (!s.trim().isEmpty()) {
                ids.add(s.trim());
            }
        }
        return ids;
    }

    // ---- representations -------------------------------------------------------------------

    String cover(JSONObject book) {
        // Builds the cover URL from d.img and the mediaId. For mediaId 123 it is
        // <img>/cover/123_b_media.png. Nothing checks that the image exists.
        return d.img + "/cover/" + book.getString("mediaId") + "_b_media.png";
    }

    /**
     * A linear scan of d.categories. An unknown code is returned as it is, so callers always get a
     * non-null name when the code is non-null.
     */
    private String categoryName(String code) {
        for (JSONObject c : d.categories) {
            if (c.getString("code").equals(code)) {
                return c.getString("name");
            }
        }
        return code;
    }

    /**
     * True when any purchase record pairs this customer with the book's mediaId. Whole-book and
     * chapter purchases both sit in d.purchases, so buying one chapter is enough. A guest has
     * bought nothing.
     */
    private boolean bought(JSONObject user, JSONObject book) {
        if (user == null) {
            return false;
        }
        for (JSONObject p : d.purchases) {
            if (p.getString("custId").equals(user.getString("custId")) && p.getString("mediaId").equals(book.getString("mediaId"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a guest without scanning the list.
     */
    private boolean favourite(JSONObject user, String type, String id) {
        return user != null && findFavourite(user, type, id) != null;
    }

    /**
     * The caller must pass a non-null user, because its custId is read for each record. The first
     * record matching customer, type ("media" or "discover") and id is returned, or null if there
     * is none.
     */
    private JSONObject findFavourite(JSONObject user, String type, String id) {
        for (JSONObject f : d.favourites) {
            if (f.getString("custId").equals(user.getString("custId")) && f.getString("type").equals(type) && f.getString("id").equals(id)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Counts only subjectType 1 comments, which are book reviews keyed by saleId. Comments on
     * discoveries (subjectType 2) are counted separately in discovery().
     */
    private int reviewCount(JSONObject book) {
        int n = 0;
        for (JSONObject c : d.comments) {
            if (c.getIntValue("subjectType") == 1 && c.getString("saleId").equals(book.getString("saleId"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Adds up cons over every reward for the book's saleId, with no time window. rewardSums is the
     * windowed version.
     */
    private int rewardSum(JSONObject book) {
        int n = 0;
        for (JSONObject r : d.rewards) {
            if (r.getString("saleId").equals(book.getString("saleId"))) {
                n += r.getIntValue("cons");
            }
        }
        return n;
    }

    private int sales(JSONObject book) {
        // The book's stored base sales plus one for each entry in d.purchases with its mediaId.
        // Chapter purchases count too, so a reader who bought three chapters in three separate
        // purchases adds 3.
        int n = book.getIntValue("sales");
        for (JSONObject p : d.purchases) {
            if (p.getString("mediaId").equals(book.getString("mediaId"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * The book in the app's media shape. The book must have at least one chapter and an authorId
     * present in d.authors, because the last chapter and the author's fields are read without
     * checks.
     */
    JSONObject storeBook(JSONObject b, JSONObject user, boolean withChapters) {
        JSONObject author = d.authors.get(b.getString("authorId"));
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject last = chapters.getJSONObject(chapters.size() - 1);
        JSONObject m = new JSONObject(true);
        m.put("saleId", b.getString("saleId"));
        m.put("mediaId", b.getString("mediaId"));
        m.put("title", b.getString("title"));
        m.put("subTitle", b.getString("subTitle"));
        m.put("coverPic", cover(b));
        m.put("authorId", b.getString("authorId"));
        m.put("authorPenname", author.getString("authorPenname"));
        m.put("authorIntroduction", author.getString("introduction"));
        m.put("authorHeadPic", author.getString("headPic"));
        m.put("categorys", categoryName(b.getString("category")));
        m.put("categoryIds", b.getString("category"));
        m.put("channelType", b.getString("channelType"));
        m.put("descs", b.getString("descs"));
        m.put("recommandWords", b.getString("recommandWords"));
        m.put("cpShortName", b.getString("cpShortName"));
        // The last chapter in array order supplies both the title and the index number, which is
        // shown as lastIndexOrder.
        m.put("lastUpdateChapter", last.getString("title"));
        m.put("lastIndexOrder", last.getIntValue("index"));
        m.put("chapterCnt", chapters.size());
        m.put("isFull", b.getIntValue("isFull"));
        m.put("isSupportFullBuy", b.getIntValue("isSupportFullBuy"));
        // Fixed at 0. Update tracking for followed books is not computed here.
        m.put("hasNew", 0);
        m.put("bookReviewCount", reviewCount(b));
        m.put("score", b.getIntValue("score"));
        m.put("wordCnt", b.getIntValue("wordCnt"));
        m.put("lastPullChapterDate", b.getLongValue("updateTime"));
        m.put("priceUnit", b.getIntValue("chapterPrice"));
        m.put("price", b.getIntValue("price"));
        // 1 as soon as the user has any purchase of the book, whole or one chapter (see bought).
        m.put("isChapterAuthority", bought(user, b) ? 1 : 0);
        // A free book counts as wholly owned by everyone, guests included.
        m.put("isWholeAuthority", StoreData.isFreeBook(b) || d.ownsWhole(user, b) ? 1 : 0);
        // Guests get 0. Signed-in users get the end of their monthly reading, which may already be
        // past.
        m.put("monthlyEndTime", user == null ? 0L : user.getLongValue("monthlyEndTime"));
        m.put("shelfStatus", b.getIntValue("shelfStatus"));
        // Only mediasBySaleId asks for the chapter list. Every other listing leaves it out to keep
        // answers small.
        if (withChapters) {
            JSONArray list = new JSONArray();
            for (Object o : chapters) {
                list.add(chapterInfo(b, (JSONObject) o, user));
            }
            m.put("chapters", list);
        }
        return m;
    }

    /**
     * isFree is 1 when the chapter is flagged free or the whole book is free. price is the book's
     * single per-chapter price. isBought is a JSON boolean, not the 0/1 used elsewhere, and is
     * true for a whole-book owner even when no chapter purchase exists.
     */
    private JSONObject chapterInfo(JSONObject book, JSONObject c, JSONObject user) {
        JSONObject m = new JSONObject(true);
        m.put("id", c.getString("chapterId"));
        m.put("title", c.getString("title"));
        m.put("index", c.getIntValue("index"));
        m.put("isFree", c.getIntValue("isFree") == 1 || StoreData.isFreeBook(book) ? 1 : 0);
        m.put("wordCnt", c.getIntValue("wordCnt"));
        m.put("price", book.getIntValue("chapterPrice"));
        m.put("isBought", d.ownsWhole(user, book) || d.ownsChapter(user, book, c.getString("chapterId")));
        return m;
    }

    /**
     * A sale holds exactly one book here, so mediaList always has one entry and the sale's ids and
     * price are the book's own. isStore looks up favourites of type "media" by saleId.
     */
    JSONObject storeSale(JSONObject b, JSONObject user) {
        JSONObject s = new JSONObject(true);
        s.put("saleId", b.getString("saleId"));
        s.put("name", b.getString("title"));
        s.put("desc", b.getString("descs"));
        s.put("coverPic", cover(b));
        s.put("type", b.getIntValue("isFull"));
        s.put("price", b.getIntValue("price"));
        s.put("isStore", favourite(user, "media", b.getString("saleId")) ? 1 : 0);
        JSONArray media = new JSONArray();
        media.add(storeBook(b, user, false));
        s.put("mediaList", media);
        return s;
    }

    private List<JSONObject> sales(List<JSONObject> bookList, JSONObject user) {
        // This sales overload takes a list and the user. The single-book sales(book) above returns
        // a sales count instead.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : bookList) {
            list.add(storeSale(b, user));
        }
        return list;
    }

    private List<JSONObject> mediaList(List<JSONObject> bookList, JSONObject user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : bookList) {
            list.add(storeBook(b, user, false));
        }
        return list;
    }

    private JSONObject userOrUnknown(String custId) {
        // Unknown customer ids still render with an empty nickname and the default head picture.
        // The placeholder is built fresh and never stored in d.users.
        JSONObject u = d.users.get(custId);
        if (u == null) {
            u = new JSONObject();
            u.put("custId", custId);
            u.put("nickname", "");
            u.put("headPic", d.img + "/imghead/default_head.png");
        }
        return u;
    }

    private JSONObject commentJson(JSONObject c, JSONObject viewer) {
        // The reply count and praise count come from full scans of d.replies and d.praises, so
        // they always reflect the current data.
        JSONObject author = userOrUnknown(c.getString("custId"));
        JSONObject m = new JSONObject(true);
        String id = c.getString("bookReviewId");
        m.put("bookReviewId", id);
        m.put("saleId", c.getString("saleId"));
        m.put("custId", c.getString("custId"));
        m.put("nickName", author.getString("nickname"));
        m.put("headPic", author.getString("headPic"));
        m.put("score", c.getIntValue("score"));
        m.put("title", c.getString("title"));
        m.put("comment", c.getString("comment"));
        m.put("createTime", c.getLongValue("time"));
        m.put("subjectType", c.getIntValue("subjectType"));
        int replies = 0;
        for (JSONObject r : d.replies) {
            if (r.getString("bookReviewId").equals(id)) {
                replies++;
            }
        }
        int praised = 0;
        for (String key : d.praises) {
            // Praises are kept as "custId|reviewId" strings. Matching on "|" plus the id keeps
            // review 5 from counting praises of review 15.
            if (key.endsWith("|" + id)) {
                praised++;
            }
        }
        m.put("replyCount", replies);
        m.put("praiseCount", praised);
        // 0 when this viewer's key is already present, which is the same key praise() adds. Guests
        // always see 1.
        m.put("canPraise", viewer != null && d.praises.contains(viewer.getString("custId") + "|" + id) ? 0 : 1);
        // subjectType 1 reviews a book found by saleId. Any other type is a discovery comment
        // whose saleId field holds the discovery id, so cover, description and name come from the
        // discovery instead.
        if (c.getIntValue("subjectType") == 1) {
            JSONObject book = d.bookBySale(c.getString("saleId"));
            // reviewType 0 marks a reviewer who bought the book. d.users.get can give null for an
            // unknown reviewer, and bought then answers false, giving 1.
            m.put("reviewType", bought(d.users.get(c.getString("custId")), book) ? 0 : 1);
            m.put("coverPic", cover(book));
            m.put("author", d.authors.get(book.getString("authorId")).getString("authorPenname"));
            m.put("description", book.getString("descs"));
            m.put("saleName", book.getString("title"));
        } else {
            JSONObject discovery = d.discovery(c.getString("saleId"));
            m.put("reviewType", 1);
            m.put("coverPic", discovery.getString("picPath"));
            m.put("author", "");
            m.put("description", discovery.getString("desc"));
            m.put("saleName", discovery.getString("title"));
        }
        return m;
    }

    private JSONObject replyJson(JSONObject r) {
        // createTime is sent as a string here, while commentJson sends a number. star is always
        // empty.
        JSONObject author = userOrUnknown(r.getString("custId"));
        JSONObject m = new JSONObject(true);
        m.put("bookReviewId", r.getString("bookReviewId"));
        m.put("replyId", r.getString("replyId"));
        m.put("custId", r.getString("custId"));
        m.put("nickName", author.getString("nickname"));
        m.put("headPic", author.getString("headPic"));
        m.put("replyContent", r.getString("replyContent"));
        m.put("createTime", String.valueOf(r.getLongValue("time")));
        m.put("star", "");
        return m;
    }

    private static void newestFirst(List<JSONObject> list) {
        // Sorts the given list in place by "time", newest first. A record without time reads as 0
        // and goes last. Collections.sort is stable, so equal times keep their previous order.
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.getLongValue("time"), a.getLongValue("time"));
            }
        });
    }

    /** Books ordered by one of the ranking measures: sales, score, update, rewards, comment. */
    private List<JSONObject> ordered(List<JSONObject> list, final String orderBy) {
        // Works on a copy, so d.books is never reordered. Books are sorted by the measure, highest
        // first, and ties go to higher sales. Example: two books both scored 8, with sales 5 and
        // 12, put the 12-sale book first.
        List<JSONObject> sorted = new ArrayList<JSONObject>(list);
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long x = measure(a, orderBy);
                long y = measure(b, orderBy);
                return x != y ? Long.compare(y, x) : Integer.compare(sales(b), sales(a));
            }
        });
        return sorted;
    }

    private long measure(JSONObject b, String orderBy) {
        // "comment_star" sorts the same way as "score". Any unknown or empty orderBy, "sales"
        // included, falls through to the sales count.
        if ("score".equals(orderBy) || "comment_star".equals(orderBy)) {
            return b.getIntValue("score");
        } else if ("update".equals(orderBy)) {
            return b.getLongValue("updateTime");
        } else if ("rewards".equals(orderBy)) {
            return rewardSum(b);
        } else if ("comment".equals(orderBy)) {
            return reviewCount(b);
        }
        return sales(b);
    }

    private List<JSONObject> inChannel(String channel) {
        // Only books with shelfStatus 1 are kept. An empty channel means every channel. Books stay
        // in d.books order, which the ordering helpers then resort.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : d.books) {
            if (b.getIntValue("shelfStatus") == 1 && (channel.isEmpty() || channel.equals(b.getString("channelType")))) {
                list.add(b);
            }
        }
        return list;
    }

    // ---- dispatch ----------------------------------------------------------------------------

    private JSONObject dispatch(String action, Map<String, String> p, JSONObject user) {
        // Maps each action name to its handler. Where an argument is login(user), a guest is
        // refused before the handler runs. "My…" variants use the signed-in account's id, while
        // "User…" variants take a custId parameter and also work for guests.
        switch (action) {
            // catalogue
            case "getMediasBySaleId": return mediasBySaleId(p, user);
            case "getMediasByAuthorExceptThis": return mediasByAuthor(p, user, true);
            case "getAllMediasByAuthor": return mediasByAuthor(p, user, false);
            case "getViewAlsoView": return viewAlsoView(p, user);
            case "getBuyAlsoBuy": return buyAlsoBuy(p, user);
            case "getGuessulike": return guessULike(p, user);
            // Two action names share one handler.
            case "guessulike": return guessULike(p, user);
            case "search": return search(p);
            case "searchAssociate": return searchAssociate(p);
            case "mediaRankingList": return rankingList(p, user);
            case "mediaCategoryLeaf": return categoryLeaf(p, user);
            case "mediaCategory": return categories(p);
            case "column": return column(p, user);
            case "specialtopichistory": return specialTopics(p, user);
            case "getDiscoveryList": return discoveries(p);
            case "getDiscovery": return discovery(need(p, "id"));
            case "getHotWords": return hotWords();
            case "getBigGodWaitMe": return bigGods(p);
            case "rankConsToBookList": return rankCons(p);
            case "block": return block(p);
            case "getMaxIndexOrderByMediaIds": return maxIndexOrders(p);
            case "getTimeFreeInfo": return timeFreeInfo(p);
            case "getAllChapterByMediaId": return chapterList(p, user);
            case "getCertificate": return certificate(p, user);
            // multiAction and multiActionV2 run sub-actions back through run and dispatch, so each
            // sub-action gets the same checks as a direct call.
            case "multiAction": return multiAction(p);
            case "multiActionV2": return multiActionV2(p, user);
            // comments
            case "getBookReviewBySale": return reviewsBySale(p, user);
            case "getBookReviewReplyList": return replyList(p, user);
            case "addBookReview": return addReview(p, login(user));
            case "addBookReviewReply": return addReply(p, login(user));
            case "addBookReviewPriase": return praise(p, login(user));
            case "getMyBookViewList": return reviewsOf(login(user).getString("custId"), p, user);
            case "getUserBookViewList": return reviewsOf(need(p, "custId"), p, user);
            case "getMyReplyList": return repliesOf(login(user).getString("custId"), p, user);
            case "getUserReplyList": return repliesOf(need(p, "custId"), p, user);
            case "getMyPriaseList": return praisesOf(login(user).getString("custId"), p, user);
            case "getUserPriaseList": return praisesOf(need(p, "custId"), p, user);
            case "getUserRewardBooks": return rewardBooks(p, user);
            case "getEbookRewardedUsers": return rewardedUsers(p);
            case "getActivityUserInfo": return activityUserInfo(p);
            // barrages
            case "addBarrageComment": return addBarrage(p, login(user));
            case "queryBarrageCommentPointsForRange": return barragePoints(p);
            case "queryBarrageCommentListsByPoints": return barragesByPoints(p);
            case "queryNewBarrageCommentListsForRange": return barragesInRange(p);
            case "queryCustBarrageCommentLists": return myBarrages(p, login(user));
            case "deleteBarrageCommentByIds": return deleteBarrages(p, login(user));
            // people
            case "worship": return worship(p, login(user));
            case "getWorshipRecord": return worshipRecords(p, login(user));
            case "deleteWorshipRecord": return deleteWorship(p, login(user));
            case "transferAccount": return transfer(p, login(user));
            case "storeUp": return storeUp(p, login(user));
            case "updateFollowBookList": return follow(p, login(user));
            // account
            case "getUserInfo": return userInfo(login(user));
            case "changePersonalInfo": return changeNickname(p, login(user));
            case "uploadFile": return uploadFile(p, login(user));
            case "logout": return logout(p, login(user));
            // Only checks that the caller is signed in. Nothing is stored or removed.
            case "unbind": login(user); return new JSONObject();
            case "getMessage": return messages(p, login(user));
            case "getMessageNum": return messageNum(login(user));
            case "suggestion": return suggestion(p, user);
            case "getUserActivityRecord": return awards(p, login(user));
            case "bindUserMonthlyForFirstShare": return firstShare(login(user));
            case "spreadCoins": return spreadCoins(p, login(user));
            // Both notification actions fall through to one handler, which records the call and
            // only refuses unknown plans for getOpenNotification.
            case "getOpenNotification":
            case "getUpdateNotification": return pushBinding(action, p, user);
            // billing
            case "buyMedia": return buyMedia(p, login(user));
            case "reward": return reward(p, login(user));
            // Works for guests, who see 0 balances next to the plans.
            case "getBuyMonthlyShowVo": return showVo(user, "monthlyPlans");
            case "getBuyLuckyBagShowVo": return showVo(user, "luckyBags");
            // Without paymentId the options for payment mode 1010 are listed, the same default
            // consumerDeposit stores.
            case "getDepositShowView": return depositOptions(num(p, "paymentId", 1010));
            case "findLastTimePayment": return lastPayment(login(user));
            case "consumerDeposit": return consumerDeposit(p, login(user));
            case "getConsumerDeposit": return depositList(p, login(user));
            case "rechargeExpireQuery": return walletList(p, login(user));
            // The two pay channels name the order number differently: orderId for alipay and
            // sp_billno for tenPay.
            case "alipay": return payChannel(action, str(p, "orderId"), login(user));
            case "tenPay": return payChannel(action, str(p, "sp_billno"), login(user));
            case "getMyBoughtList": return boughtList(p, login(user));
            case "getMyBoughtDetailList": return boughtDetails(p, login(user));
            case "getMyBoughtChapterList": return boughtChapters(p, login(user));
            case "getMyBoughtWholeMediaIds": return boughtWhole(login(user));
            case "getMyOtherConsumeList": return otherConsumes(p, login(user));
            // app
            case "notice": return notices(p);
            case "getDeviceStartPageInfo": return bootPage();
            case "getLaunchParams": return launchParams();
            case "update": return upgrade(p);
            case "getRecommendAppList": return recommendApps();
            default: throw new Fail(UNKNOWN_ACTION, "unknown action " + action);
        }
    }

    // ---- catalogue ---------------------------------------------------------------------------

    private JSONObject mediasBySaleId(Map<String, String> p, JSONObject user) {
        // The book is looked up regardless of shelf status. Its sale entry is then rebuilt with
        // the chapter list in place of the plain media entry.
        JSONObject b = d.bookBySale(need(p, "saleId"));
        if (b == null) {
            throw new Fail(NOT_FOUND, "no such sale");
        }
        JSONObject sale = storeSale(b, user);
        sale.getJSONArray("mediaList").set(0, storeBook(b, user, true));
        sale.put("activityEndTime", 0L);
        sale.put("activityPrice", b.getIntValue("price"));
        sale.put("activityType", "");
        JSONObject data = new JSONObject();
        data.put("mediaSale", sale);
        // An off-shelf book is refused with OFF_SHELF, but the fully built sale is still attached
        // as the Fail's data.
        if (b.getIntValue("shelfStatus") == 0) {
            throw new Fail(OFF_SHELF, "this book is off the shelf", data);
        }
        return data;
    }

    private JSONObject mediasByAuthor(Map<String, String> p, JSONObject user, boolean exceptThis) {
        // Only getMediasByAuthorExceptThis reads saleId. Its book supplies the author when
        // authorId is empty, and that book is left out of the list. An unknown saleId leaves self
        // null, so a missing authorId then gives BAD_PARAM.
        String authorId = str(p, "authorId");
        JSONObject self = exceptThis ? d.bookBySale(need(p, "saleId")) : null;
        if (authorId.isEmpty()) {
            if (self == null) {
                throw new Fail(BAD_PARAM, "missing parameter authorId");
            }
            authorId = self.getString("authorId");
        }
        JSONObject author = d.authors.get(authorId);
        if (author == null) {
            throw new Fail(NOT_FOUND, "no such author");
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : inChannel("")) {
            if (b.getString("authorId").equals(authorId) && b != self) {
                list.add(b);
            }
        }
        // The author's on-shelf books, most recently updated first, are paged. Only
        // getAllMediasByAuthor adds the author block.
        JSONObject data = page(mediaList(ordered(list, "update"), user), p, "mediaList", "total");
        if (!exceptThis) {
            JSONObject a = new JSONObject(true);
            a.put("authorId", authorId);
            a.put("authorPenname", author.getString("authorPenname"));
            a.put("headPic", author.getString("headPic"));
            a.put("introduction", author.getString("introduction"));
            data.put("author", a);
        }
        return data;
    }

    private JSONObject viewAlsoView(Map<String, String> p, JSONObject user) {
        // The book's channel is ranked by sales with the book itself removed. A stable sort then
        // moves books of the same category to the front while keeping sales order inside each
        // group. Example: sales order A(x), B(y), C(x) for a book in category x gives A, C, B.
        final JSONObject self = bookOrFail(need(p, "mediaId"));
        List<JSONObject> list = ordered(inChannel(self.getString("channelType")), "sales");
        list.remove(self);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                boolean x = a.getString("category").equals(self.getString("category"));
                boolean y = b.getString("category").equals(self.getString("category"));
                return x == y ? 0 : (x ? -1 : 1);
            }
        });
        return page(mediaList(list, user), p, "mediaList", "total");
    }

    private JSONObject buyAlsoBuy(Map<String, String> p, JSONObject user) {
        // Buyers are everyone with a purchase record of this book. Every other book they have
        // purchase records for is counted once per record, and the most counted comes first.
        // Example: U1 bought B, and U2 bought B and C. For a third book bought by both, this gives
        // B:2, C:1.
        JSONObject self = bookOrFail(need(p, "mediaId"));
        Set<String> buyers = new HashSet<String>();
        for (JSONObject pu : d.purchases) {
            if (pu.getString("mediaId").equals(self.getString("mediaId"))) {
                buyers.add(pu.getString("custId"));
            }
        }
        final Map<JSONObject, Integer> counts = new HashMap<JSONObject, Integer>();
        for (JSONObject pu : d.purchases) {
            JSONObject b = d.bookByMedia(pu.getString("mediaId"));
            if (buyers.contains(pu.getString("custId")) && b != self) {
                // Counts are not filtered by channel or shelf status, so co-bought books of other
                // channels or off-shelf books can head the list.
                counts.put(b, counts.containsKey(b) ? counts.get(b) + 1 : 1);
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>(counts.keySet());
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return counts.get(b) - counts.get(a);
            }
        });
        // After the co-bought books, the rest of the book's channel is appended in sales order.
        // The list therefore stays filled even when nobody bought the book.
        for (JSONObject b : ordered(inChannel(self.getString("channelType")), "sales")) {
            if (b != self && !list.contains(b)) {
                list.add(b);
            }
        }
        return page(mediaList(list, user), p, "mediaList", "total");
    }

    private JSONObject guessULike(Map<String, String> p, JSONObject user) {
        // Also accepts pageNum/pageSize, 1-based, by turning them into start/end. Example: pageNum
        // 3 with pageSize 10 gives start 20 and end 29.
        if (p.containsKey("pageNum")) {
            int size = num(p, "pageSize", 10);
            int start = (num(p, "pageNum", 1) - 1) * size;
            // Works on a copy so that the caller's parameter map, which may come from a
            // multiAction sub-call, is left unchanged.
            p = new HashMap<String, String>(p);
            p.put("start", String.valueOf(start));
            p.put("end", String.valueOf(start + size - 1));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        // Best-scored books of the channel come first. A signed-in user's bought and saved books
        // are removed, while guests see every book.
        for (JSONObject b : ordered(inChannel(channel(p)), "score")) {
            if (!bought(user, b) && !favourite(user, "media", b.getString("saleId"))) {
                list.add(b);
            }
        }
        return page(mediaList(list, user), p, "mediaList", "total");
    }

    private JSONObject bookOrFail(String mediaId) {
        JSONObject b = d.bookByMedia(mediaId);
        if (b == null) {
            throw new Fail(NOT_FOUND, "no such book");
        }
        return b;
    }

    private boolean matches(JSONObject b, String word) {
        // A case-insensitive substring test over title, pen name, category display name and
        // description, using the default locale's lower-casing. The book's authorId must be in
        // d.authors.
        String w = word.toLowerCase();
        return b.getString("title").toLowerCase().contains(w)
                || d.authors.get(b.getString("authorId")).getString("authorPenname").toLowerCase().contains(w)
                || categoryName(b.getString("category")).toLowerCase().contains(w)
                || b.getString("descs").toLowerCase().contains(w);
    }

    private JSONObject search(Map<String, String> p) {
        // Matching on-shelf books are listed best-selling first in a search-result shape of their
        // own: author name, category name and cover URL, paged as searchList/totalCount.
        String word = need(p, "searchContent");
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject b : ordered(inChannel(""), "sales")) {
            if (matches(b, word)) {
                JSONObject r = new JSONObject(true);
                r.put("saleId", b.getString("saleId"));
                r.put("mediaId", b.getString("mediaId"));
                r.put("title", b.getString("title"));
                r.put("author", d.authors.get(b.getString("authorId")).getString("authorPenname"));
                r.put("description", b.getString("descs"));
                r.put("mediaPic", cover(b));
                r.put("category", categoryName(b.getString("category")));
                r.put("isFull", b.getIntValue("isFull"));
                found.add(r);
            }
        }
        return page(found, p, "searchList", "totalCount");
    }

    private JSONObject searchAssociate(Map<String, String> p) {
        // Suggests each title, pen name and category name that contains the typed text. Candidates
        // come in d.books order and the first occurrence is kept. Each suggestion's count is the
        // number of on-shelf books that matches() the suggestion itself, so descriptions
        // containing it count too.
        String word = need(p, "searchContent").toLowerCase();
        Map<String, Integer> words = new LinkedHashMap<String, Integer>();
        for (JSONObject b : inChannel("")) {
            for (String candidate : Arrays.asList(b.getString("title"), d.authors.get(b.getString("authorId")).getString("authorPenname"),
                    categoryName(b.getString("category")))) {
                // Deduplication uses the exact string, so names that differ only in case are kept
                // as separate suggestions.
                if (candidate.toLowerCase().contains(word) && !words.containsKey(candidate)) {
                    int count = 0;
                    for (JSONObject other : inChannel("")) {
                        if (matches(other, candidate)) {
                            count++;
                        }
                    }
                    words.put(candidate, count);
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> e : words.entrySet()) {
            // At most ten suggestions are answered, but every candidate has already been counted
            // before this cut.
            if (list.size() < 10) {
                JSONObject a = new JSONObject(true);
                a.put("keyword", e.getKey());
                a.put("count", e.getValue());
                list.add(a);
            }
        }
        JSONObject data = new JSONObject();
        data.put("searchList", list);
        return data;
    }

    private JSONObject rankingList(Map<String, String> p, JSONObject user) {
        // The ranking is looked up in d.store "rankings" by listType, ignoring case. Its channel
        // and order measure come from that definition, not from the request. count is a string,
        // while total is a number.
        String listType = need(p, "listType");
        for (Object o : d.store.getJSONArray("rankings")) {
            JSONObject r = (JSONObject) o;
            if (r.getString("listType").equalsIgnoreCase(listType)) {
                List<JSONObject> list = ordered(inChannel(r.getString("channelType")), r.getString("orderBy"));
                JSONObject data = page(sales(list, user), p, "saleList", "total");
                data.put("count", String.valueOf(list.size()));
                data.put("listType", r.getString("listType"));
                data.put("name", r.getString("name"));
                return data;
            }
        }
        throw new Fail(NOT_FOUND, "no such ranking");
    }

    private JSONObject categoryLeaf(Map<String, String> p, JSONObject user) {
        // A book qualifies by category code or display name, both compared ignoring case.
        // dimension becomes the order measure, and an empty one falls back to sales.
        String category = need(p, "category");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : inChannel(channel(p))) {
            if (b.getString("category").equalsIgnoreCase(category) || categoryName(b.getString("category")).equalsIgnoreCase(category)) {
                list.add(b);
            }
        }
        JSONObject data = page(sales(ordered(list, str(p, "dimension")), user), p, "saleList", "total");
        data.put("category", category);
        data.put("dimension", str(p, "dimension"));
        return data;
    }

    /** The channel's categories (the store's category page asks for them; no request class does). */
    private JSONObject categories(Map<String, String> p) {
        // An empty channelType lists every category. Otherwise only categories stored with exactly
        // the upper-cased channel are listed.
        String channel = channel(p);
        JSONArray list = new JSONArray();
        for (JSONObject c : d.categories) {
            if (channel.isEmpty() || channel.equals(c.getString("channelType"))) {
                JSONObject m = new JSONObject(true);
                m.put("code", c.getString("code"));
                m.put("name", c.getString("name"));
                list.add(m);
            }
        }
        JSONObject data = new JSONObject();
        data.put("categoryList", list);
        return data;
    }

    private JSONObject column(Map<String, String> p, JSONObject user) {
        // The column's saleIds are resolved in their stored order. Unknown and off-shelf sales are
        // dropped, and count reports only what remains. columnEndTime is now plus endDays, so it
        // moves forward with every request.
        String code = need(p, "columnType");
        for (Object o : d.store.getJSONArray("columns")) {
            JSONObject c = (JSONObject) o;
            if (c.getString("columnCode").equals(code)) {
                List<JSONObject> list = new ArrayList<JSONObject>();
                for (Object id : c.getJSONArray("saleIds")) {
                    JSONObject b = d.bookBySale((String) id);
                    if (b != null && b.getIntValue("shelfStatus") == 1) {
                        list.add(b);
                    }
                }
                JSONObject data = page(sales(list, user), p, "saleList", "total");
                data.put("columnCode", code);
                data.put("name", c.getString("name"));
                data.put("columnEndTime", System.currentTimeMillis() + c.getIntValue("endDays") * StoreData.DAY);
                data.put("count", list.size());
                return data;
            }
        }
        throw new Fail(NOT_FOUND, "no such column");
    }

    /**
     * Topic times are relative to the moment of the request. For example, daysAgo 3 gives now
     * minus three days. "time" exists only for the newest-first sort and is removed afterwards,
     * while publishDate keeps the same value.
     */
    private JSONObject specialTopics(Map<String, String> p, JSONObject user) {
        List<JSONObject> topics = new ArrayList<JSONObject>();
        long now = System.currentTimeMillis();
        for (Object o : d.store.getJSONArray("specialTopics")) {
            JSONObject t = (JSONObject) o;
            JSONObject m = new JSONObject(true);
            m.put("id", t.getString("id"));
            m.put("title", t.getString("title"));
            m.put("desc", t.getString("desc"));
            m.put("picPath", t.getString("picPath"));
            m.put("time", now - t.getIntValue("daysAgo") * StoreData.DAY);
            m.put("publishDate", m.getLongValue("time"));
            List<JSONObject> books = new ArrayList<JSONObject>();
            for (Object id : t.getJSONArray("saleIds")) {
                books.add(d.bookBySale((String) id));
            }
            m.put("saleList", sales(books, user));
            topics.add(m);
        }
        newestFirst(topics);
        for (JSONObject t : topics) {
            t.remove("time");
        }
        return page(topics, p, "specialTopicList", "total");
    }

    /** The discoveries (the find tab's pages ask for them), each with its comment count. */
    private JSONObject discoveries(Map<String, String> p) {
        // Each discovery goes through discovery(id), so every item gains its current commentCount.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object o : d.store.getJSONArray("discoveries")) {
            list.add(discovery(((JSONObject) o).getString("id")));
        }
        return page(list, p, "discoveryList", "total");
    }

    private JSONObject discovery(String id) {
        // Unknown ids give NOT_FOUND. The stored discovery is copied with putAll, so adding
        // commentCount leaves it unchanged. The copy is shallow, so nested values are shared with
        // the store.
        JSONObject found = d.discovery(id);
        if (found == null) {
            throw new Fail(NOT_FOUND, "no such discovery");
        }
        JSONObject m = new JSONObject(true);
        m.putAll(found);
        int comments = 0;
        for (JSONObject c : d.comments) {
            // Discovery comments are subjectType 2 and keep the discovery id in their saleId
            // field.
            if (c.getIntValue("subjectType") == 2 && c.getString("saleId").equals(id)) {
                comments++;
            }
        }
        m.put("commentCount", comments);
        return m;
    }

    private JSONObject bigGods(Map<String, String> p) {
        // One entry per author who has an on-shelf book in the channel, showing that author's most
        // recently updated book. Authors without one are left out. Authors appear in d.authors
        // iteration order.
        List<JSONObject> gods = new ArrayList<JSONObject>();
        for (JSONObject a : d.authors.values()) {
            JSONObject latest = null;
            for (JSONObject b : ordered(inChannel(channel(p)), "update")) {
                // The ranking is newest first, so the first book by the author is the latest.
                // Later matches are ignored because latest is already set.
                if (latest == null && b.getString("authorId").equals(a.getString("authorId"))) {
                    latest = b;
                }
            }
            if (latest != null) {
                JSONObject g = new JSONObject(true);
                g.put("authorId", a.getString("authorId"));
                g.put("authorPenname", a.getString("authorPenname"));
                g.put("authorIntroduction", a.getString("introduction"));
                g.put("authorHeadPic", a.getString("headPic"));
                g.put("saleId", latest.getString("saleId"));
                g.put("mediaId", latest.getString("mediaId"));
                g.put("coverPic", cover(latest));
                gods.add(g);
            }
        }
        return page(gods, p, "bigGodList", "total");
    }

    /** Reward sums per key within the last `days` days (0 = all time) and a channel ("" = any). */
    private Map<String, Integer> rewardSums(int days, String channel, boolean perBook) {
        // days 0 sets since to Long.MIN_VALUE, so every reward passes the time test. Keys are
        // "custId|saleId" per book, or custId alone. Example: U1 rewarding S1 with 10 and then 5
        // gives {"U1|S1": 15}.
        long since = days == 0 ? Long.MIN_VALUE : System.currentTimeMillis() - days * StoreData.DAY;
        Map<String, Integer> sums = new HashMap<String, Integer>();
        for (JSONObject r : d.rewards) {
            JSONObject b = d.bookBySale(r.getString("saleId"));
            // The channel test reads the rewarded book's channel, so the rewarded saleId must
            // belong to a known book.
            if (r.getLongValue("time") >= since && (channel.isEmpty() || channel.equals(b.getString("channelType")))) {
                String key = perBook ? r.getString("custId") + "|" + r.getString("saleId") : r.getString("custId");
                sums.put(key, (sums.containsKey(key) ? sums.get(key) : 0) + r.getIntValue("cons"));
            }
        }
        return sums;
    }

    private static List<String> byValue(final Map<String, Integer> sums) {
        // Sorts a new list of keys by their sums, largest first. The order of equal sums follows
        // HashMap iteration, which is unspecified.
        List<String> keys = new ArrayList<String>(sums.keySet());
        Collections.sort(keys, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return sums.get(b) - sums.get(a);
            }
        });
        return keys;
    }

    private static int windowDays(String code) {
        // Reads the time window from the code's ending: DAY gives 1 day, WEEK gives 7, MONTH or
        // MOUTH gives 30, and anything else gives 0, which means all time. Example: "NPWEEK" gives
        // 7.
        String c = code.toUpperCase();
        return c.endsWith("DAY") ? 1 : c.endsWith("WEEK") ? 7 : c.endsWith("MONTH") || c.endsWith("MOUTH") ? 30 : 0;
    }

    private JSONObject rankCons(Map<String, String> p) {
        // The code's prefix picks the channel (NP, VP, or any) and its suffix the window. Example:
        // "VPMONTH" ranks VP books' rewards from the last 30 days, one row per reader-and-book
        // pair.
        String code = need(p, "code").toUpperCase();
        String channel = code.startsWith("NP") ? "NP" : code.startsWith("VP") ? "VP" : "";
        Map<String, Integer> sums = rewardSums(windowDays(code), channel, true);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String key : byValue(sums)) {
            // The key is split back into custId and saleId at the "|" that rewardSums put in.
            String[] parts = key.split("\\|");
            JSONObject u = userOrUnknown(parts[0]);
            JSONObject b = d.bookBySale(parts[1]);
            JSONObject m = new JSONObject(true);
            m.put("custId", parts[0]);
            m.put("username", u.getString("nickname"));
            m.put("userImgUrl", u.getString("headPic"));
            m.put("saleId", parts[1]);
            m.put("mediaId", b.getString("mediaId"));
            m.put("mediaName", b.getString("title"));
            m.put("coverPic", cover(b));
            m.put("showCons", (long) sums.get(key));
            list.add(m);
        }
        return page(list, p, "consRankList", "consRankListTotal");
    }

    private JSONObject block(Map<String, String> p) {
        // The block is found by code, ignoring case. An unknown code gives NOT_FOUND rather than
        // an empty block.
        String code = need(p, "code");
        for (Object o : d.store.getJSONArray("blocks")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("code").equalsIgnoreCase(code)) {
                JSONObject data = new JSONObject();
                data.put("block", b.getString("block"));
                data.put("mainImg", b.getString("mainImg"));
                return data;
            }
        }
        throw new Fail(NOT_FOUND, "no such block");
    }

    private JSONObject maxIndexOrders(Map<String, String> p) {
        JSONArray list = new JSONArray();
        // Unknown mediaIds are skipped silently, so the answer can be shorter than the request.
        // lastUpdateChapter here is the last chapter's index number, while storeBook sends the
        // title under that name.
        for (String id : idList(need(p, "mediaIds"))) {
            JSONObject b = d.bookByMedia(id);
            if (b != null) {
                JSONArray chapters = b.getJSONArray("chapters");
                JSONObject m = new JSONObject(true);
                m.put("mediaId", id);
                m.put("isFull", b.getIntValue("isFull"));
                m.put("lastUpdateChapter", chapters.getJSONObject(chapters.size() - 1).getIntValue("index"));
                list.add(m);
            }
        }
        JSONObject data = new JSONObject();
        data.put("maxIndexOrderList", list);
        return data;
    }

    private JSONObject timeFreeInfo(Map<String, String> p) {
        // isTimeFree comes from the book's timeFree flag as 1 or 0. lastIndexOrder is the last
        // chapter's index number.
        JSONObject b = bookOrFail(need(p, "mediaId"));
        JSONArray chapters = b.getJSONArray("chapters");
        JSONObject data = new JSONObject();
        data.put("isTimeFree", b.getBooleanValue("timeFree") ? 1 : 0);
        data.put("lastIndexOrder", chapters.getJSONObject(chapters.size() - 1).getIntValue("index"));
        return data;
    }

    /** Volumes with their chapters; start and end (or count) pick chapters by position. */
    JSONObject chapterList(Map<String, String> p, JSONObject user) {
        // start and end are 0-based positions in the chapters array, not chapter index values.
        // count, when present, replaces end: start 10 with count 5 gives positions 10 to 14.
        // Without end or count, the list runs to the last chapter.
        JSONObject b = bookOrFail(need(p, "mediaId"));
        int start = Math.max(0, num(p, "start", 0));
        int end = p.containsKey("count") ? start + num(p, "count", 0) - 1 : num(p, "end", Integer.MAX_VALUE - 1);
        // Volumes keep the book's volume order. Each chapter's volumeId must be one of the book's
        // volumes, or the add below meets a null volume.
        Map<String, JSONObject> volumes = new LinkedHashMap<String, JSONObject>();
        for (Object o : b.getJSONArray("volumes")) {
            JSONObject v = new JSONObject(true);
            v.put("volumeId", ((JSONObject) o).getString("volumeId"));
            v.put("title", ((JSONObject) o).getString("title"));
            v.put("chapterList", new JSONArray());
            volumes.put(v.getString("volumeId"), v);
        }
        JSONArray chapters = b.getJSONArray("chapters");
        for (int i = start; i < chapters.size() && i <= end; i++) {
            JSONObject c = chapters.getJSONObject(i);
            volumes.get(c.getString("volumeId")).getJSONArray("chapterList").add(chapterInfo(b, c, user));
        }
        JSONArray contents = new JSONArray();
        for (JSONObject v : volumes.values()) {
            // Volumes with none of the requested chapters are left out. total remains the book's
            // full chapter count.
            if (!v.getJSONArray("chapterList").isEmpty()) {
                contents.add(v);
            }
        }
        JSONObject data = new JSONObject(true);
        data.put("contents", contents);
        data.put("total", chapters.size());
        return data;
    }

    private JSONObject certificate(Map<String, String> p, JSONObject user) {
        // d.keyAllowed decides. A refused guest gets LOGIN and a refused signed-in user gets
        // MUST_BUY. A guest who is allowed gets a certificate made with a null custId.
        JSONObject b = bookOrFail(need(p, "mediaId"));
        if (!d.keyAllowed(user, b)) {
            throw new Fail(user == null ? LOGIN : MUST_BUY, "this account may not read this book");
        }
        JSONObject data = new JSONObject();
        data.put("certificate", StoreData.certificate(b.getString("mediaId"), user == null ? null : user.getString("custId")));
        return data;
    }

    private static JSONObject field(Map<String, String> p) {
        // The field parameter carries JSON. If strict parsing fails, it is retried once with
        // trailing commas before "]" removed, so '{"a":[1,2,]}' reads as '{"a":[1,2]}'. Otherwise
        // the result is BAD_PARAM.
        String raw = need(p, "field");
        try {
            return JSON.parseObject(raw);
        } catch (RuntimeException e) {
            try {
                return JSON.parseObject(raw.replaceAll(",\\s*]", "]"));
            } catch (RuntimeException e2) {
                throw new Fail(BAD_PARAM, "field is not JSON");
            }
        }
    }

    private Map<String, String> subParams(Map<String, String> p, JSONObject action) {
        // A sub-action sees the outer parameters, token included, minus field and action, with its
        // own params laid over them. Non-string values are written back as JSON text, so a list
        // [1,2] arrives as "[1,2]", which idList reads. A null value becomes "".
        Map<String, String> sub = new HashMap<String, String>(p);
        sub.remove("field");
        sub.remove("action");
        JSONObject params = action.getJSONObject("params");
        if (params != null) {
            for (Map.Entry<String, Object> e : params.entrySet()) {
                sub.put(e.getKey(), e.getValue() == null ? "" : e.getValue() instanceof String
                        ? (String) e.getValue() : JSON.toJSONString(e.getValue()));
            }
        }
        return sub;
    }

    private JSONObject multiAction(Map<String, String> p) {
        // Each sub-action goes through run and gets its own envelope and status, so one refusal
        // does not stop the others. Results are keyed by action name, so a repeated action keeps
        // only its last answer.
        JSONArray actions = field(p).getJSONArray("noDependActions");
        if (actions == null) {
            throw new Fail(BAD_PARAM, "no actions");
        }
        JSONObject result = new JSONObject(true);
        for (Object o : actions) {
            JSONObject a = (JSONObject) o;
            String name = a.getString("action");
            // A nested multiAction is skipped and leaves no entry in the result.
            if (!"multiAction".equals(name)) {
                result.put(name, run(name, subParams(p, a)));
            }
        }
        JSONObject data = new JSONObject();
        data.put("result", result);
        return data;
    }

    private JSONObject multiActionV2(Map<String, String> p, JSONObject user) {
        // Independent actions run as in multiAction, except that block is answered by productBlock
        // without an envelope and every multiAction* name is skipped.
        JSONObject field = field(p);
        JSONObject result = new JSONObject(true);
        JSONArray free = field.getJSONArray("noDependActions");
        if (free != null) {
            for (Object o : free) {
                JSONObject a = (JSONObject) o;
                String name = a.getString("action");
                if ("block".equals(name)) {
                    result.put(name, productBlock(subParams(p, a)));
                } else if (!name.startsWith("multiAction")) {
                    result.put(name, run(name, subParams(p, a)));
                }
            }
        }
        JSONArray chain = field.getJSONArray("dependActions");
        if (chain != null) {
            // Checked outside every try. A guest with dependActions fails the whole call with
            // LOGIN, and the independent results already built are lost with it.
            login(user);
            String cartId = "";
            for (Object o : chain) {
                JSONObject a = (JSONObject) o;
                Map<String, String> sub = subParams(p, a);
                // The first step uses its own cartId parameter, if any. Later steps get the cart
                // made or found by the step before.
                if (!cartId.isEmpty()) {
                    sub.put("cartId", cartId);
                }
                JSONObject answer;
                try {
                    // Each step's Fail is caught here so it can be recorded in the result under
                    // the step's name.
                    answer = envelope(0, "", orderStep(a.getString("action"), sub, user));
                } catch (Fail f) {
                    answer = envelope(f.code, f.getMessage(), f.data);
                }
                result.put(a.getString("action"), answer);
                // The chain stops at the first refused step. Later steps neither run nor appear in
                // the result.
                if (answer.getJSONObject("status").getIntValue("code") != 0) {
                    break;
                }
                cartId = answer.getJSONObject("data").getString("cartId");
            }
        }
        JSONObject data = new JSONObject();
        data.put("result", result);
        return data;
    }

    /** A product block as multiActionV2 answers it (no envelope): the free fonts, or an empty list. */
    private JSONObject productBlock(Map<String, String> p) {
        // Only codes ending in "freefont" list products, namely every font in d.store. Any other
        // code gets an empty product list with statusCode 0.
        String code = str(p, "code");
        JSONArray products = new JSONArray();
        if (code.endsWith("freefont")) {
            for (Object o : d.store.getJSONArray("fonts")) {
                JSONObject f = (JSONObject) o;
                JSONObject m = new JSONObject(true);
                m.put("productId", f.getString("productId"));
                m.put("productname", f.getString("productname"));
                // The download URL points at this server's own download action, which serves the
                // font file by productId.
                m.put("downloadURL", d.host + "/mobile/api2.do?action=download&productId=" + f.getString("productId"));
                m.put("freeBook", f.getIntValue("freeBook"));
                m.put("fileSize", fileSize(f.getString("file")));
                products.add(m);
            }
        }
        JSONObject block = new JSONObject(true);
        block.put("statusCode", 0);
        block.put("code", code);
        block.put("productList", products);
        return block;
    }

    private long fileSize(String name) {
        try {
            // Reads the size of a file under d.dir/files. A missing or unreadable file gives 0
            // instead of an error, so listings still answer.
            return Files.size(d.dir.resolve("files").resolve(name));
        } catch (IOException e) {
            return 0;
        }
    }

    // ---- comments ----------------------------------------------------------------------------

    private JSONObject reviewsBySale(Map<String, String> p, JSONObject user) {
        String saleId = need(p, "saleId");
        // type 1 selects discovery comments (subjectType 2). Any other value, or none, selects
        // book reviews (subjectType 1). Unknown items give NOT_FOUND before any comment is read.
        int subject = num(p, "type", 0) == 1 ? 2 : 1;
        if (subject == 1 ? d.bookBySale(saleId) == null : d.discovery(saleId) == null) {
            throw new Fail(NOT_FOUND, "no such item");
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : d.comments) {
            if (c.getIntValue("subjectType") == subject && c.getString("saleId").equals(saleId)) {
                list.add(c);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list) {
            out.add(commentJson(c, user));
        }
        return page(out, p, "bookReviewList", "total");
    }

    private JSONObject replyList(Map<String, String> p, JSONObject user) {
        // The review's replies, newest first and paged, with the review itself under bookReview,
        // rendered for the current viewer.
        JSONObject c = d.comment(need(p, "bookReviewId"));
        if (c == null) {
            throw new Fail(NOT_FOUND, "no such review");
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : d.replies) {
            if (r.getString("bookReviewId").equals(c.getString("bookReviewId"))) {
                list.add(r);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : list) {
            out.add(replyJson(r));
        }
        JSONObject data = page(out, p, "replyList", "total");
        data.put("bookReview", commentJson(c, user));
        return data;
    }

    private JSONObject addReview(Map<String, String> p, JSONObject user) {
        // The subject is chosen as in reviewsBySale. The score is clamped to 0..5, so 7 is stored
        // as 5 and -1 as 0.
        String saleId = need(p, "saleId");
        int subject = num(p, "type", 0) == 1 ? 2 : 1;
        if (subject == 1 ? d.bookBySale(saleId) == null : d.discovery(saleId) == null) {
            throw new Fail(NOT_FOUND, "no such item");
        }
        JSONObject c = new JSONObject();
        c.put("bookReviewId", d.nextId());
        c.put("subjectType", subject);
        c.put("saleId", saleId);
        c.put("custId", user.getString("custId"));
        c.put("score", Math.max(0, Math.min(5, num(p, "score", 0))));
        c.put("title", str(p, "title"));
        // need runs before d.comments.add, so a missing comment text refuses the call and stores
        // nothing. The title may be empty.
        c.put("comment", need(p, "comment"));
        c.put("time", System.currentTimeMillis());
        d.comments.add(c);
        JSONObject data = new JSONObject();
        data.put("bookReviewId", c.getString("bookReviewId"));
        return data;
    }

    private JSONObject addReply(Map<String, String> p, JSONObject user) {
        // The content is read with need before the reply is added, so an empty reply is refused
        // without leaving a record.
        JSONObject c = d.comment(need(p, "bookReviewId"));
        if (c == null) {
            throw new Fail(NOT_FOUND, "no such review");
        }
        JSONObject r = new JSONObject();
        r.put("replyId", d.nextId());
        r.put("bookReviewId", c.getString("bookReviewId"));
        r.put("custId", user.getString("custId"));
        r.put("replyContent", need(p, "content"));
        r.put("time", System.currentTimeMillis());
        d.replies.add(r);
        JSONObject data = new JSONObject();
        data.put("replyId", r.getString("replyId"));
        return data;
    }

    private JSONObject praise(Map<String, String> p, JSONObject user) {
        JSONObject c = d.comment(need(p, "bookReviewId"));
        if (c == null) {
            throw new Fail(NOT_FOUND, "no such review");
        }
        // The key has the same "custId|reviewId" form that commentJson scans. When add reports no
        // change because the key is already there, the answer is PRAISED.
        if (!d.praises.add(user.getString("custId") + "|" + c.getString("bookReviewId"))) {
            throw new Fail(PRAISED, "already praised");
        }
        return new JSONObject();
    }

    private JSONObject reviewsOf(String custId, Map<String, String> p, JSONObject viewer) {
        // Lists this customer's comments of both subject types, newest first, rendered for the
        // viewer, who may be someone else or a guest.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : d.comments) {
            if (c.getString("custId").equals(custId)) {
                list.add(c);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list) {
            out.add(commentJson(c, viewer));
        }
        return page(out, p, "bookReviewList", "total");
    }

    private JSONObject repliesOf(String custId, Map<String, String> p, JSONObject viewer) {
        // Each reply is shown as its review with the reply attached under "reply". The review must
        // still exist in d.comments.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject r : d.replies) {
            if (r.getString("custId").equals(custId)) {
                list.add(r);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject r : list) {
            JSONObject c = commentJson(d.comment(r.getString("bookReviewId")), viewer);
            c.put("reply", replyJson(r));
            out.add(c);
        }
        return page(out, p, "bookReviewList", "total");
    }

    private JSONObject praisesOf(String custId, Map<String, String> p, JSONObject viewer) {
        // Walks d.comments and keeps those this customer praised. Praises carry no time, so the
        // order is that of the review's own time.
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : d.comments) {
            if (d.praises.contains(custId + "|" + c.getString("bookReviewId"))) {
                list.add(c);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : list) {
            out.add(commentJson(c, viewer));
        }
        return page(out, p, "bookReviewList", "total");
    }

    private JSONObject rewardBooks(Map<String, String> p, JSONObject user) {
        // Distinct rewarded books, in order of each book's most recent reward from this customer.
        // contains works on the list built so far, so a book rewarded several times appears once.
        String custId = need(p, "custId");
        List<JSONObject> rewards = new ArrayList<JSONObject>();
        for (JSONObject r : d.rewards) {
            if (r.getString("custId").equals(custId)) {
                rewards.add(r);
            }
        }
        newestFirst(rewards);
        List<JSONObject> books = new ArrayList<JSONObject>();
        for (JSONObject r : rewards) {
            JSONObject b = d.bookBySale(r.getString("saleId"));
            if (!books.contains(b)) {
                books.add(b);
            }
        }
        return page(sales(books, user), p, "saleList", "total");
    }

    private JSONObject rewardedUsers(Map<String, String> p) {
        // Totals per rewarder for one sale, largest first. ranking is 1-based: the largest total
        // gets 1.
        String saleId = need(p, "saleId");
        if (d.bookBySale(saleId) == null) {
            throw new Fail(NOT_FOUND, "no such sale");
        }
        Map<String, Integer> sums = new HashMap<String, Integer>();
        for (JSONObject r : d.rewards) {
            if (r.getString("saleId").equals(saleId)) {
                String c = r.getString("custId");
                sums.put(c, (sums.containsKey(c) ? sums.get(c) : 0) + r.getIntValue("cons"));
            }
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (String custId : byValue(sums)) {
            JSONObject u = userOrUnknown(custId);
            JSONObject m = new JSONObject(true);
            m.put("ranking", list.size() + 1);
            m.put("custId", custId);
            m.put("username", u.getString("nickname"));
            m.put("userImgUrl", u.getString("headPic"));
            m.put("cons", sums.get(custId));
            list.add(m);
        }
        return page(list, p, "ebookRewardedUsersList", "ebookRewardedUsersTotal");
    }

    private JSONObject activityUserInfo(Map<String, String> p) {
        // worshipedTimes adds up every record aimed at this customer. Each rank is a 1-based
        // position in that window's reward totals, and 0 when the customer gave nothing in the
        // window because indexOf gives -1. Example: the third-largest giver of the last 7 days has
        // weekTopRank 3.
        String custId = need(p, "custId");
        JSONObject u = d.users.get(custId);
        if (u == null) {
            throw new Fail(NOT_FOUND, "no such user");
        }
        long worshiped = 0;
        for (JSONObject w : d.worships) {
            if (w.getString("toCustId").equals(custId)) {
                worshiped += w.getIntValue("times");
            }
        }
        Map<String, Integer> total = rewardSums(0, "", false);
        JSONObject info = new JSONObject(true);
        info.put("custId", custId);
        info.put("nickname", u.getString("nickname"));
        info.put("userImgUrl", u.getString("headPic"));
        info.put("reward", total.containsKey(custId) ? (long) total.get(custId) : 0L);
        info.put("worshipedTimes", worshiped);
        info.put("dayTopRank", byValue(rewardSums(1, "", false)).indexOf(custId) + 1);
        info.put("weekTopRank", byValue(rewardSums(7, "", false)).indexOf(custId) + 1);
        info.put("mouthTopRank", byValue(rewardSums(30, "", false)).indexOf(custId) + 1);
        info.put("totalTopRank", byValue(total).indexOf(custId) + 1);
        JSONObject data = new JSONObject();
        data.put("userActivityInfo", info);
        return data;
    }

    // ---- barrages ----------------------------------------------------------------------------

    private JSONObject barrageJson(JSONObject b) {
        // An anonymous barrage hides the nickname and head picture but still carries custId.
        // reviewStatus and status are fixed at 1.
        JSONObject u = userOrUnknown(b.getString("custId"));
        boolean anonymous = "1".equals(b.getString("isAnonymous"));
        JSONObject m = new JSONObject(true);
        m.put("barrageCommentId", b.getString("barrageCommentId"));
        m.put("deviceType", "Android");
        m.put("mediaId", b.getString("mediaId"));
        m.put("chapterId", b.getString("chapterId"));
        m.put("content", b.getString("content"));
        m.put("characterStartIndex", b.getIntValue("characterStartIndex"));
        m.put("characterEndIndex", b.getIntValue("characterEndIndex"));
        m.put("custId", b.getString("custId"));
        m.put("reviewStatus", 1);
        m.put("status", 1);
        m.put("publishDate", b.getLongValue("time"));
        m.put("nickName", anonymous ? "" : u.getString("nickname"));
        m.put("headPic", anonymous ? d.img + "/imghead/default_head.png" : u.getString("headPic"));
        m.put("isAnonymous", anonymous ? "1" : "0");
        return m;
    }

    private JSONObject addBarrage(Map<String, String> p, JSONObject user) {
        // The chapter must belong to the book. end defaults to start, so one position is marked.
        // Example: start 120 without an end gives 120..120. A negative start or an end before
        // start gives BAD_PARAM.
        JSONObject book = bookOrFail(need(p, "mediaId"));
        JSONObject chapter = StoreData.chapter(book, need(p, "chapterId"));
        if (chapter == null) {
            throw new Fail(NOT_FOUND, "no such chapter");
        }
        int start = num(p, "characterStartIndex", 0);
        int end = num(p, "characterEndIndex", start);
        if (start < 0 || end < start) {
            throw new Fail(BAD_PARAM, "bad character range");
        }
        JSONObject b = new JSONObject();
        b.put("barrageCommentId", d.nextId());
        b.put("mediaId", book.getString("mediaId"));
        b.put("chapterId", chapter.getString("chapterId"));
        b.put("custId", user.getString("custId"));
        b.put("characterStartIndex", start);
        b.put("characterEndIndex", end);
        b.put("content", need(p, "content"));
        // Only "1" marks the barrage anonymous. Every other value stores "0".
        b.put("isAnonymous", "1".equals(str(p, "isAnonymous")) ? "1" : "0");
        b.put("time", System.currentTimeMillis());
        d.barrages.add(b);
        JSONObject data = new JSONObject();
        data.put("custId", user.getString("custId"));
        data.put("barrageCommentId", b.getString("barrageCommentId"));
        return data;
    }

    /** Barrages of one chapter whose end index (their point) lies in start..start+offsetWords. */
    private List<JSONObject> barragesOf(Map<String, String> p, boolean ranged) {
        // A barrage's point is its end index. Example: characterStartIndex 100 with offsetWords 50
        // matches points 100 to 150. Without offsetWords the window is Integer.MAX_VALUE/2 wide,
        // which keeps start plus width within int range for start values up to half of it. ranged
        // false skips the window.
        String mediaId = need(p, "mediaId");
        String chapterId = need(p, "chapterId");
        int start = num(p, "characterStartIndex", 0);
        int end = start + num(p, "offsetWords", Integer.MAX_VALUE / 2);
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : d.barrages) {
            int point = b.getIntValue("characterEndIndex");
            if (b.getString("mediaId").equals(mediaId) && b.getString("chapterId").equals(chapterId)
                    && (!ranged || (point >= start && point <= end))) {
                list.add(b);
            }
        }
        return list;
    }

    private JSONObject barragePoints(Map<String, String> p) {
        // A TreeSet gives each point once, in ascending order.
        Set<Integer> points = new java.util.TreeSet<Integer>();
        for (JSONObject b : barragesOf(p, true)) {
            points.add(b.getIntValue("characterEndIndex"));
        }
        JSONObject data = new JSONObject();
        data.put("pointList", new ArrayList<Integer>(points));
        return data;
    }

    /** Pages by id: DESC/DOWN gives ids below lastId newest first, ASC/UP ids above it oldest first. */
    private JSONArray slide(List<JSONObject> list, String lastId, boolean down, int size) {
        // Barrage ids are compared as numbers, so they must parse as longs. An empty, "0" or
        // "null" cursor means no cursor: down starts above every id, up below every id. Example:
        // with ids 3, 5, 9, down from 9 gives 5, 3 and up from 3 gives 5, 9.
        long last = lastId.isEmpty() || "0".equals(lastId) || "null".equals(lastId) ? (down ? Long.MAX_VALUE : 0) : Long.parseLong(lastId);
        List<JSONObject> picked = new ArrayList<JSONObject>();
        for (JSONObject b : list) {
            long id = b.getLongValue("barrageCommentId");
            if (down ? id < last : id > last) {
                picked.add(b);
            }
        }
        final int sign = down ? -1 : 1;
        Collections.sort(picked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return sign * Long.compare(a.getLongValue("barrageCommentId"), b.getLongValue("barrageCommentId"));
            }
        });
        JSONArray out = new JSONArray();
        // At most size items, taken after sorting, so they are the ones nearest the cursor.
        for (JSONObject b : picked.subList(0, Math.min(size, picked.size()))) {
            out.add(barrageJson(b));
        }
        return out;
    }

    private JSONObject barragesByPoints(Map<String, String> p) {
        // Each listed point must parse as an int. Matching barrages of the whole chapter are
        // paged: sequenceWay ASC goes upward from the cursor, and anything else newest first, 20
        // at a time.
        List<Integer> points = new ArrayList<Integer>();
        for (String s : idList(need(p, "pointList"))) {
            points.add(Integer.parseInt(s));
        }
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject b : barragesOf(p, false)) {
            if (points.contains(b.getIntValue("characterEndIndex"))) {
                list.add(b);
            }
        }
        JSONObject data = new JSONObject();
        data.put("barrageCommentList", slide(list, str(p, "lastBarrageCommentId"), !"ASC".equalsIgnoreCase(str(p, "sequenceWay")), 20));
        return data;
    }

    private JSONObject barragesInRange(Map<String, String> p) {
        JSONObject data = new JSONObject();
        // The app pages on with UP from the last (oldest) comment it shows and refreshes with DOWN
        // and no id; both want the newest first.
        String last = str(p, "lastBarrageCommentId");
        // UP or an absent cursor pages downward through ids, newest first. DOWN with a cursor
        // gives newer barrages above it, oldest first. Example: UP after shown id 40 gives the
        // next 20 ids below 40.
        data.put("barrageCommentList", slide(barragesOf(p, true), last, "UP".equalsIgnoreCase(str(p, "slideWay")) || last.isEmpty(), 20));
        return data;
    }

    private JSONObject myBarrages(Map<String, String> p, JSONObject user) {
        // All of the customer's barrages, ten per page with the same cursor rules as
        // barragesInRange, each enriched with book, chapter and volume titles.
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject b : d.barrages) {
            if (b.getString("custId").equals(user.getString("custId"))) {
                mine.add(b);
            }
        }
        // as in barragesInRange: UP pages on from the last (oldest) comment shown, DOWN without an
        // id refreshes
        String last = str(p, "lastBarrageCommentId");
        JSONArray list = slide(mine, last, "UP".equalsIgnoreCase(str(p, "slideWay")) || last.isEmpty(), 10);
        for (Object o : list) {
            JSONObject m = (JSONObject) o;
            JSONObject book = d.bookByMedia(m.getString("mediaId"));
            JSONObject chapter = StoreData.chapter(book, m.getString("chapterId"));
            m.put("mediaTitle", book.getString("title"));
            m.put("chapterTitle", chapter.getString("title"));
            for (Object v : book.getJSONArray("volumes")) {
                // volumeTitle stays absent when no volume of the book has the chapter's volumeId.
                if (((JSONObject) v).getString("volumeId").equals(chapter.getString("volumeId"))) {
                    m.put("volumeTitle", ((JSONObject) v).getString("title"));
                }
            }
        }
        JSONObject data = new JSONObject();
        data.put("barrageCommentList", list);
        return data;
    }

    private JSONObject deleteBarrages(Map<String, String> p, JSONObject user) {
        List<String> ids = idList(need(p, "barrageCommentIdList"));
        int deleted = 0;
        // Iterates a copy so removing from d.barrages does not disturb the loop. An id belonging
        // to someone else ends the call with NOT_ALLOWED. Barrages removed earlier in the same
        // call stay removed.
        for (JSONObject b : new ArrayList<JSONObject>(d.barrages)) {
            if (ids.contains(b.getString("barrageCommentId"))) {
                if (!b.getString("custId").equals(user.getString("custId"))) {
                    throw new Fail(NOT_ALLOWED, "not your barrage");
                }
                d.barrages.remove(b);
                deleted++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("deleted", deleted);
        return data;
    }

    // ---- people ------------------------------------------------------------------------------

    private JSONObject worship(Map<String, String> p, JSONObject user) {
        // The checks run in order: missing target, unknown user, the caller's own id. The caller
        // has one record per target; each worship adds one to times and updates time for ordering.
        // coins is always 0.
        String target = str(p, "worshipedCustId");
        if (target.isEmpty()) {
            throw new Fail(BAD_PARAM, "missing parameter worshipedCustId");
        }
        if (!d.users.containsKey(target)) {
            throw new Fail(NOT_FOUND, "no such user");
        }
        if (target.equals(user.getString("custId"))) {
            throw new Fail(NOT_ALLOWED, "cannot worship yourself");
        }
        JSONObject record = null;
        // Without a break, the last matching record in the list is the one updated.
        for (JSONObject w : d.worships) {
            if (w.getString("fromCustId").equals(user.getString("custId")) && w.getString("toCustId").equals(target)) {
                record = w;
            }
        }
        if (record == null) {
            record = new JSONObject();
            record.put("recordId", d.nextId());
            record.put("fromCustId", user.getString("custId"));
            record.put("toCustId", target);
            record.put("times", 0);
            d.worships.add(record);
        }
        record.put("times", record.getIntValue("times") + 1);
        record.put("time", System.currentTimeMillis());
        JSONObject data = new JSONObject();
        data.put("coins", 0);
        data.put("times", record.getIntValue("times"));
        return data;
    }

    private JSONObject worshipRecords(Map<String, String> p, JSONObject user) {
        // type 0, the default, lists worships the caller made. Any other value lists worships made
        // to the caller. Each row shows the other party.
        boolean byMe = num(p, "type", 0) == 0;
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject w : d.worships) {
            if (w.getString(byMe ? "fromCustId" : "toCustId").equals(user.getString("custId"))) {
                list.add(w);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject w : list) {
            JSONObject other = userOrUnknown(w.getString(byMe ? "toCustId" : "fromCustId"));
            JSONObject m = new JSONObject(true);
            m.put("recordId", w.getLongValue("recordId"));
            m.put("custId", other.getString("custId"));
            m.put("nickName", other.getString("nickname"));
            m.put("custImg", other.getString("headPic"));
            m.put("times", w.getIntValue("times"));
            m.put("lastTime", w.getLongValue("time"));
            out.add(m);
        }
        return page(out, p, "worShipRecord", "total");
    }

    private JSONObject deleteWorship(Map<String, String> p, JSONObject user) {
        String id = need(p, "wsRecordId");
        // Either party may delete the record. The return right after remove ends the loop, so the
        // list is not iterated again after the change.
        for (JSONObject w : d.worships) {
            if (w.getString("recordId").equals(id)) {
                if (!w.getString("fromCustId").equals(user.getString("custId")) && !w.getString("toCustId").equals(user.getString("custId"))) {
                    throw new Fail(NOT_ALLOWED, "not your record");
                }
                d.worships.remove(w);
                return new JSONObject();
            }
        }
        throw new Fail(NOT_FOUND, "no such record");
    }

    private JSONObject transfer(Map<String, String> p, JSONObject user) {
        // The receiver must exist and be another account. Amounts below 1 give BAD_PARAM. type 1
        // moves lucky bags directly. Any other type, 2 by default, pays bells through d.pay.
        JSONObject receiver = d.users.get(need(p, "receiver"));
        if (receiver == null) {
            throw new Fail(NOT_FOUND, "no such user");
        }
        if (receiver == user) {
            throw new Fail(NOT_ALLOWED, "cannot send to yourself");
        }
        int amount = num(p, "amount", 0);
        if (amount <= 0) {
            throw new Fail(BAD_PARAM, "bad amount");
        }
        boolean bags = num(p, "type", 2) == 1;
        String what;
        if (bags) {
            if (user.getIntValue("lotTimes") < amount) {
                throw new Fail(BALANCE, "not enough lucky bags");
            }
            user.put("lotTimes", user.getIntValue("lotTimes") - amount);
            receiver.put("lotTimes", receiver.getIntValue("lotTimes") + amount);
            what = "lucky bags";
        } else {
            // d.pay answers null when funds are short. Otherwise it returns the parts taken from
            // main and sub balance, and the receiver is credited in the same parts. The sub part
            // is also added as a wallet item for the receiver.
            int[] paid = d.pay(user, amount);
            if (paid == null) {
                throw new Fail(BALANCE, "not enough balance");
            }
            receiver.put("mainBalance", receiver.getIntValue("mainBalance") + paid[0]);
            receiver.put("subBalance", receiver.getIntValue("subBalance") + paid[1]);
            if (paid[1] > 0) {
                d.addWalletItem(receiver, paid[1], "From " + user.getString("nickname"));
            }
            // The sender's spending is recorded with consume type 4. The receiver's message keeps
            // the sender's note URL-encoded, so "hi there" is stored as "hi+there".
            d.recordOtherConsume(user, 4, "Sent to " + receiver.getString("nickname"), paid);
            what = "bells";
        }
        JSONObject m = new JSONObject();
        m.put("messageId", d.nextId());
        m.put("custId", receiver.getString("custId"));
        m.put("senderCustId", user.getString("custId"));
        m.put("title", user.getString("nickname") + " sent you " + amount + " " + what);
        m.put("amount", amount);
        m.put("description", encode(str(p, "message")));
        m.put("openSharetype", bags ? 1 : 2);
        m.put("imagUrl", user.getString("headPic"));
        m.put("time", System.currentTimeMillis());
        d.messages.add(m);
        return new JSONObject();
    }

    private static String encode(String s) {
        // Every Java platform must support UTF-8, so the catch is there only to satisfy the
        // checked exception.
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject storeUp(Map<String, String> p, JSONObject user) {
        // type must be media or discover. op get needs no id and lists the caller's saved items,
        // newest first: media as sales, discover as the stored discovery objects without
        // commentCount. save and delete need an id of an existing item.
        String type = need(p, "type");
        String op = need(p, "op");
        if (!type.equals("media") && !type.equals("discover")) {
            throw new Fail(BAD_PARAM, "bad type");
        }
        if (op.equals("get")) {
            List<JSONObject> mine = new ArrayList<JSONObject>();
            for (JSONObject f : d.favourites) {
                if (f.getString("custId").equals(user.getString("custId")) && f.getString("type").equals(type)) {
                    mine.add(f);
                }
            }
            newestFirst(mine);
            List<JSONObject> out = new ArrayList<JSONObject>();
            for (JSONObject f : mine) {
                out.add(type.equals("media") ? storeSale(d.bookBySale(f.getString("id")), user) : d.discovery(f.getString("id")));
            }
            return page(out, p, type.equals("media") ? "saleList" : "discoverList", "total");
        }
        String id = need(p, "id");
        if (type.equals("media") ? d.bookBySale(id) == null : d.discovery(id) == null) {
            throw new Fail(NOT_FOUND, "no such item");
        }
        JSONObject existing = findFavourite(user, type, id);
        if (op.equals("save")) {
            if (existing != null) {
                // Saving the same item twice gives COLLECTED and stores no second record.
                throw new Fail(COLLECTED, "already collected");
            }
            JSONObject f = new JSONObject();
            f.put("custId", user.getString("custId"));
            f.put("type", type);
            f.put("id", id);
            f.put("time", System.currentTimeMillis());
            d.favourites.add(f);
        } else if (op.equals("delete")) {
            // existing is null when the item was not saved, and removing null changes nothing, so
            // deleting twice still succeeds.
            d.favourites.remove(existing);
        } else {
            throw new Fail(BAD_PARAM, "bad op");
        }
        return new JSONObject();
    }

    private JSONObject follow(Map<String, String> p, JSONObject user) {
        // Each customer's followed set is created on first use. It is a TreeSet, so the answer
        // lists ids in sorted string order.
        Set<String> mine = d.follows.get(user.getString("custId"));
        if (mine == null) {
            mine = new java.util.TreeSet<String>();
            d.follows.put(user.getString("custId"), mine);
        }
        // An empty mediaIds changes nothing and just answers the current set. follow 1, the
        // default, adds; any other value removes. Ids are not checked against the books.
        for (String id : idList(str(p, "mediaIds"))) {
            if (num(p, "follow", 1) == 1) {
                mine.add(id);
            } else {
                mine.remove(id);
            }
        }
        JSONObject data = new JSONObject();
        data.put("mediaIds", new ArrayList<String>(mine));
        return data;
    }

    // ---- account -----------------------------------------------------------------------------

    private JSONObject userInfo(JSONObject user) {
        // monthlyPaymentType is 2 while monthlyEndTime lies in the future, and 1 otherwise.
        // loginType is always "dd", and no first-login gift is offered.
        JSONObject u = new JSONObject(true);
        u.put("userId", user.getString("custId"));
        u.put("displayId", user.getString("loginName"));
        u.put("username", user.getString("nickname"));
        u.put("nickname", user.getString("nickname"));
        u.put("userImgUrl", user.getString("headPic"));
        u.put("email", user.getString("email"));
        u.put("phone", user.getString("phone"));
        u.put("sex", user.getString("sex"));
        u.put("loginType", "dd");
        u.put("mainBalance", user.getIntValue("mainBalance"));
        u.put("subBalance", user.getIntValue("subBalance"));
        u.put("firstLoginGiving", "");
        u.put("firstLoginGivingDays", 0);
        u.put("monthlyPaymentType", user.getLongValue("monthlyEndTime") > System.currentTimeMillis() ? 2 : 1);
        u.put("monthlyEndTime", user.getLongValue("monthlyEndTime"));
        u.put("lotTimes", user.getIntValue("lotTimes"));
        JSONObject data = new JSONObject();
        data.put("userInfo", u);
        return data;
    }

    private JSONObject changeNickname(Map<String, String> p, JSONObject user) {
        // Names over 20 chars are refused. Uniqueness is checked against every other account,
        // ignoring case, so "Ann" blocks "ANN".
        String nickname = need(p, "nickname");
        if (nickname.length() > 20) {
            throw new Fail(BAD_PARAM, "nickname too long");
        }
        for (JSONObject other : d.users.values()) {
            if (other != user && other.getString("nickname").equalsIgnoreCase(nickname)) {
                throw new Fail(NOT_ALLOWED, "nickname taken");
            }
        }
        user.put("nickname", nickname);
        return new JSONObject();
    }

    private JSONObject uploadFile(Map<String, String> p, JSONObject user) {
        byte[] bytes;
        try {
            // The MIME decoder tolerates line breaks. Spaces are turned back into '+', because a
            // '+' sent unescaped in a form body arrives as a space. Text that is not Base64 gives
            // BAD_PARAM.
            bytes = Base64.getMimeDecoder().decode(need(p, "fileStr").replace(' ', '+'));
        } catch (IllegalArgumentException e) {
            throw new Fail(BAD_PARAM, "fileStr is not Base64");
        }
        if (bytes.length == 0) {
            throw new Fail(BAD_PARAM, "empty file");
        }
        String name = str(p, "fileName").toLowerCase();
        // Only a .png name keeps .png; every other name is stored as .jpg. The image is kept in
        // d.uploads under the path, and the account's headPic becomes d.img plus that path.
        String ext = name.endsWith(".png") ? ".png" : ".jpg";
        String path = "/imghead/u" + user.getString("custId") + "_" + d.nextId() + ext;
        d.uploads.put(path, bytes);
        user.put("headPic", d.img + path);
        JSONObject data = new JSONObject();
        data.put("headPic", user.getString("headPic"));
        return data;
    }

    private JSONObject logout(Map<String, String> p, JSONObject user) {
        // Removes the session named by the token parameter. The login check before this call has
        // already required it to be valid.
        d.sessions.remove(str(p, "token"));
        return new JSONObject();
    }

    private JSONObject messages(Map<String, String> p, JSONObject user) {
        // The caller's messages, newest first, paged as messageList. Only messages on the returned
        // page are marked read, so the unread count falls page by page.
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject m : d.messages) {
            if (m.getString("custId").equals(user.getString("custId"))) {
                mine.add(m);
            }
        }
        newestFirst(mine);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject m : mine) {
            JSONObject sender = userOrUnknown(m.getString("senderCustId"));
            JSONObject info = new JSONObject(true);
            info.put("messageId", m.getString("messageId"));
            info.put("senderCustId", m.getString("senderCustId"));
            info.put("nickname", sender.getString("nickname"));
            info.put("title", m.getString("title"));
            info.put("amount", m.getIntValue("amount"));
            info.put("description", m.getString("description"));
            info.put("openSharetype", m.getIntValue("openSharetype"));
            info.put("imagUrl", m.getString("imagUrl"));
            info.put("creationDate", m.getLongValue("time"));
            out.add(info);
        }
        JSONObject data = page(out, p, "messageList", "messageListTotal");
        for (Object o : data.getJSONArray("messageList")) {
            for (JSONObject m : mine) {
                if (m.getString("messageId").equals(((JSONObject) o).getString("messageId"))) {
                    m.put("read", true);
                }
            }
        }
        return data;
    }

    private JSONObject messageNum(JSONObject user) {
        // A message without a "read" flag reads as false, so new messages count as unread.
        int unread = 0;
        for (JSONObject m : d.messages) {
            if (m.getString("custId").equals(user.getString("custId")) && !m.getBooleanValue("read")) {
                unread++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("messageNum", unread);
        return data;
    }

    private JSONObject suggestion(Map<String, String> p, JSONObject user) {
        // save works for guests, who are stored with an empty custId. get answers a clone of the
        // store's contactInfo, so the stored copy is not changed. It shows the contact way of the
        // caller's last saved suggestion, or "" for guests and for users who never sent one.
        String op = need(p, "op");
        if (op.equals("save")) {
            JSONObject f = new JSONObject();
            f.put("custId", user == null ? "" : user.getString("custId"));
            f.put("contactway", str(p, "contactway"));
            f.put("advice", need(p, "advice"));
            f.put("clientOs", str(p, "clientOs"));
            f.put("time", System.currentTimeMillis());
            d.feedback.add(f);
            return new JSONObject();
        } else if (op.equals("get")) {
            JSONObject contact = d.store.getJSONObject("contactInfo").clone();
            String mine = "";
            for (JSONObject f : d.feedback) {
                if (user != null && f.getString("custId").equals(user.getString("custId"))) {
                    mine = f.getString("contactway");
                }
            }
            contact.put("contactway", mine);
            JSONObject data = new JSONObject();
            data.put("ContactInfo", contact);
            return data;
        }
        throw new Fail(BAD_PARAM, "bad op");
    }

    private JSONObject awards(Map<String, String> p, JSONObject user) {
        // Filters by prizeType only when type is 1 and a prizeType is given. Otherwise every award
        // of the caller is listed, newest first, with the date formatted down to the minute.
        boolean byPrize = num(p, "type", 0) == 1 && !str(p, "prizeType").isEmpty();
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject a : d.awards) {
            if (a.getString("custId").equals(user.getString("custId")) && (!byPrize || a.getString("prizeType").equals(str(p, "prizeType")))) {
                list.add(a);
            }
        }
        newestFirst(list);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject a : list) {
            JSONObject m = new JSONObject(true);
            for (String k : new String[] {"prizeId", "prizeName", "prizeType", "activityType", "amount", "mediaId"}) {
                m.put(k, a.get(k));
            }
            m.put("creationDate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(a.getLongValue("time"))));
            out.add(m);
        }
        return page(out, p, "userActivityRecordList", "userActivityRecordTotal");
    }

    /** The first-share gift gives no free days here: monthly reading is only bought. */
    private JSONObject firstShare(JSONObject user) {
        JSONObject data = new JSONObject();
        // monthlyEndTime is answered as it stands, with 0 days added.
        data.put("monthlyEndTime", user.getLongValue("monthlyEndTime"));
        data.put("firstShareGivingDays", 0);
        return data;
    }

    /** Free coins are limited per day by store.json "dailyFreeCoins" (0: none are given). */
    private JSONObject spreadCoins(Map<String, String> p, JSONObject user) {
        // The type parameter is compared with dailyFreeCoins. Example: with dailyFreeCoins 0, type
        // 1 gives COIN_LIMIT and type 0 answers 0 coins. Coins are never credited.
        int asked = num(p, "type", 0);
        if (asked > d.store.getIntValue("dailyFreeCoins")) {
            throw new Fail(COIN_LIMIT, "daily free coin limit reached");
        }
        JSONObject data = new JSONObject();
        data.put("coins", 0);
        return data;
    }

    private JSONObject pushBinding(String action, Map<String, String> p, JSONObject user) {
        // The binding is recorded before the plan check, so a refused getOpenNotification is still
        // logged.
        JSONObject b = new JSONObject();
        b.put("action", action);
        b.put("custId", user == null ? "" : user.getString("custId"));
        for (String k : new String[] {"planId", "appId", "extUserId", "extChannelId", "deviceTypeNo", "deviceSerialNo"}) {
            b.put(k, str(p, k));
        }
        b.put("time", System.currentTimeMillis());
        d.pushBindings.add(b);
        if ("getOpenNotification".equals(action) && !isNotice(str(p, "planId"))) {
            throw new Fail(NOT_FOUND, "no such push plan");
        }
        return new JSONObject();
    }

    /** Push plans are the notices: a pushed message's planId is its noticeId. */
    private boolean isNotice(String id) {
        // A linear scan of d.store "notices" comparing noticeId exactly.
        for (Object o : d.store.getJSONArray("notices")) {
            if (((JSONObject) o).getString("noticeId").equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ---- billing -----------------------------------------------------------------------------

    private JSONObject findIn(String listKey, String id) {
        // Offers are matched by activityId in the given d.store list. An unknown id gives
        // NOT_FOUND.
        for (Object o : d.store.getJSONArray(listKey)) {
            if (((JSONObject) o).getString("activityId").equals(id)) {
                return (JSONObject) o;
            }
        }
        throw new Fail(NOT_FOUND, "no such offer");
    }

    private JSONObject buyMedia(Map<String, String> p, JSONObject user) {
        // consumeType 3 buys a monthly plan, 5 a lucky bag and 1 a whole book. Anything else gives
        // BAD_PARAM. Every branch refuses when d.pay answers null.
        int type = num(p, "consumeType", 0);
        if (type == 3) {
            JSONObject plan = findIn("monthlyPlans", need(p, "monthlyId"));
            int[] paid = d.pay(user, plan.getIntValue("monthlyPaymentPrice"));
            if (paid == null) {
                throw new Fail(BALANCE, "not enough balance");
            }
            // A plan extends from the later of now and the current end. Example: an end 10 days
            // ahead plus a 30-day plan gives an end 40 days ahead.
            long from = Math.max(System.currentTimeMillis(), user.getLongValue("monthlyEndTime"));
            user.put("monthlyEndTime", from + plan.getIntValue("monthlyBuyDays") * StoreData.DAY);
            d.recordOtherConsume(user, 3, plan.getString("activityName"), paid);
        } else if (type == 5) {
            JSONObject bag = findIn("luckyBags", need(p, "luckyBagId"));
            int[] paid = d.pay(user, bag.getIntValue("prizePrice"));
            if (paid == null) {
                throw new Fail(BALANCE, "not enough balance");
            }
            user.put("lotTimes", user.getIntValue("lotTimes") + bag.getIntValue("prizeQuantity"));
            d.recordOtherConsume(user, 5, bag.getString("activityName"), paid);
        } else if (type == 1) {
            // The book is looked for by mediaId, then by saleId as a sale id, then by saleId read
            // as a mediaId.
            JSONObject book = d.bookByMedia(str(p, "mediaId"));
            if (book == null) {
                book = d.bookBySale(str(p, "saleId"));
            }
            if (book == null) {
                book = d.bookByMedia(str(p, "saleId"));
            }
            if (book == null) {
                throw new Fail(NOT_FOUND, "no such book");
            }
            // Every refusal comes before d.pay, so a refused purchase charges nothing. The
            // purchase is recorded with null chapters, which marks it as a whole-book purchase.
            if (book.getIntValue("shelfStatus") == 0) {
                throw new Fail(OFF_SHELF, "this book is off the shelf");
            }
            if (book.getIntValue("isSupportFullBuy") != 1 || StoreData.isFreeBook(book)) {
                throw new Fail(NOT_ALLOWED, "this book is not sold whole");
            }
            if (d.ownsWhole(user, book)) {
                throw new Fail(ALREADY, "already bought");
            }
            int[] paid = d.pay(user, book.getIntValue("price"));
            if (paid == null) {
                throw new Fail(BALANCE, "not enough balance");
            }
            d.recordPurchase(user, book, null, paid);
        } else {
            throw new Fail(BAD_PARAM, "bad consumeType");
        }
        JSONObject data = new JSONObject();
        data.put("monthlyEndTime", user.getLongValue("monthlyEndTime"));
        data.put("mainBalance", user.getIntValue("mainBalance"));
        data.put("subBalance", user.getIntValue("subBalance"));
        return data;
    }

    private JSONObject reward(Map<String, String> p, JSONObject user) {
        // cons must be at least 1. The payment is taken first, and the reward and a consume record
        // of type 1 are written only after it succeeds.
        JSONObject book = d.bookBySale(need(p, "saleId"));
        if (book == null) {
            throw new Fail(NOT_FOUND, "no such sale");
        }
        int cons = num(p, "cons", 0);
        if (cons <= 0) {
            throw new Fail(BAD_PARAM, "bad amount");
        }
        int[] paid = d.pay(user, cons);
        if (paid == null) {
            throw new Fail(BALANCE, "not enough balance");
        }
        JSONObject r = new JSONObject();
        r.put("custId", user.getString("custId"));
        r.put("saleId", book.getString("saleId"));
        r.put("cons", cons);
        r.put("time", System.currentTimeMillis());
        d.rewards.add(r);
        d.recordOtherConsume(user, 1, "Reward: " + book.getString("title"), paid);
        return new JSONObject();
    }

    private JSONObject showVo(JSONObject user, String listKey) {
        // Guests see 0 balances. The offers are the d.store list itself, not a copy.
        JSONObject vo = new JSONObject(true);
        vo.put("mainBalance", user == null ? 0 : user.getIntValue("mainBalance"));
        vo.put("subBalance", user == null ? 0 : user.getIntValue("subBalance"));
        vo.put("activityInfos", d.store.getJSONArray(listKey));
        JSONObject data = new JSONObject();
        data.put("consumerConsumeShowVo", vo);
        return data;
    }

    private JSONObject depositOptions(int paymentId) {
        // Keeps the options whose paymentId equals the one asked for. Options without a paymentId
        // read as 0.
        JSONArray list = new JSONArray();
        for (Object o : d.store.getJSONArray("depositOptions")) {
            if (((JSONObject) o).getIntValue("paymentId") == paymentId) {
                list.add(o);
            }
        }
        JSONObject data = new JSONObject();
        data.put("activityInfos", list);
        return data;
    }

    /** The top-up options of the pay mode of the account's last credited top-up; none before the first. */
    private JSONObject lastPayment(JSONObject user) {
        // Takes the paymentId of the caller's last order in d.orders that has one. Here only
        // consumerDeposit sets it, so only credited top-ups count. Before the first one, paymentId
        // 0 selects no options.
        int paymentId = 0;
        for (JSONObject o : d.orders) {
            if (o.getString("custId").equals(user.getString("custId")) && o.getIntValue("paymentId") != 0) {
                paymentId = o.getIntValue("paymentId");
            }
        }
        JSONObject data = new JSONObject();
        data.put("payment", depositOptions(paymentId).getJSONArray("activityInfos"));
        return data;
    }

    /** The order chain of multiActionV2: a cart of top-up products becomes an unpaid order. */
    private JSONObject orderStep(String step, Map<String, String> p, JSONObject user) {
        // appendCart adds up the deposit options of the product ids into a new unpaid cart. The
        // other steps find the caller's cart by cartId. Nothing in this class marks an order paid,
        // so consumerDeposit refuses these orders with UNPAID.
        JSONObject data = new JSONObject();
        if ("appendCart".equals(step)) {
            int money = 0;
            int read = 0;
            int gift = 0;
            JSONArray products = new JSONArray();
            // A repeated product id is added again, so "[p1,p1]" costs twice. When several options
            // share a relationProductId, the last one wins.
            for (String id : idList(need(p, "productIds"))) {
                JSONObject option = null;
                for (Object o : d.store.getJSONArray("depositOptions")) {
                    if (((JSONObject) o).getString("relationProductId").equals(id)) {
                        option = (JSONObject) o;
                    }
                }
                if (option == null) {
                    throw new Fail(NOT_FOUND, "no such product " + id);
                }
                money += option.getIntValue("depositMoney");
                read += option.getIntValue("depositReadPrice");
                gift += option.getIntValue("depositGiftReadPrice");
                products.add(id);
            }
            JSONObject order = new JSONObject();
            order.put("cartId", d.nextId());
            order.put("custId", user.getString("custId"));
            order.put("productIds", products);
            order.put("payable", money);
            order.put("readPrice", read);
            order.put("giftPrice", gift);
            order.put("paid", false);
            order.put("credited", false);
            order.put("time", System.currentTimeMillis());
            d.orders.add(order);
            data.put("cartId", order.getString("cartId"));
            return data;
        }
        JSONObject order = null;
        for (JSONObject o : d.orders) {
            // Only the caller's own carts match. If several match, the last in d.orders wins.
            if (o.getString("cartId").equals(str(p, "cartId")) && o.getString("custId").equals(user.getString("custId"))) {
                order = o;
            }
        }
        if (order == null) {
            throw new Fail(NOT_FOUND, "no such cart");
        }
        data.put("cartId", order.getString("cartId"));
        if ("getEbookOrderFlow".equals(step) || "saveEbookPayment".equals(step)) {
            data.put("payable", order.getIntValue("payable"));
        } else if ("submitEbookOrder".equals(step)) {
            // The order number is made once, so submitting the same cart again answers the same
            // order_id.
            if (!order.containsKey("orderNo")) {
                order.put("orderNo", "D" + d.nextId());
            }
            JSONObject result = new JSONObject();
            result.put("order_id", order.getString("orderNo"));
            result.put("payable", String.valueOf(order.getIntValue("payable")));
            data.put("key", order.getString("cartId"));
            data.put("result", result);
        } else {
            throw new Fail(UNKNOWN_ACTION, "unknown action " + step);
        }
        return data;
    }

    private JSONObject order(String orderNo, JSONObject user) {
        // Orders without an orderNo never match, because equals(null) is false. The order must
        // belong to the caller.
        for (JSONObject o : d.orders) {
            if (orderNo.equals(o.getString("orderNo")) && o.getString("custId").equals(user.getString("custId"))) {
                return o;
            }
        }
        throw new Fail(NOT_FOUND, "no such order");
    }

    /**
     * Alipay and Tenpay order actions: what the client hands to the pay SDK for an order of this
     * account (Alipay: partner, seller, notify URL and the key pair the order is signed and checked
     * with, this server's own; Tenpay: a prepay token and its signature). The SDKs are not here and
     * this server takes no payment, so orders stay unpaid.
     */
    private JSONObject payChannel(String action, String orderNo, JSONObject user) {
        // Called only for its check that the order exists and is the caller's. A foreign or
        // unknown order gives NOT_FOUND.
        order(orderNo, user);
        JSONObject data = new JSONObject(true);
        if ("alipay".equals(action)) {
            KeyPair keys = d.payKeys();
            data.put("paymentId", orderNo);
            data.put("partnerId", "store-replacement");
            data.put("accountName", "pay@ebook.example");
            data.put("returnUrl", d.host + "/pay/notify");
            data.put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
            data.put("privateKey", Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded()));
        } else {
            String tokenId = "T" + d.nextId();
            // The Tenpay timestamp is in seconds. The sign is d's HMAC in hex over
            // "orderNo:tokenId:timeStamp".
            String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
            data.put("bargainor_id", "store-replacement");
            data.put("token_id", tokenId);
            data.put("timeStamp", timeStamp);
            data.put("sign", StoreData.hmacHex(orderNo + ":" + tokenId + ":" + timeStamp));
        }
        return data;
    }

    private JSONObject consumerDeposit(Map<String, String> p, JSONObject user) {
        // The order must be paid and not yet credited, so crediting happens once per order.
        // readPrice goes to the main balance and giftPrice to the sub balance, and the gift is
        // also added as a wallet item.
        JSONObject order = order(need(p, "depositOrderNo"), user);
        if (!order.getBooleanValue("paid")) {
            throw new Fail(UNPAID, "the order is not paid");
        }
        if (order.getBooleanValue("credited")) {
            throw new Fail(ALREADY, "the order is already credited");
        }
        order.put("credited", true);
        // The payment mode, 1010 by default, is stored on the order, where lastPayment reads it.
        order.put("paymentId", num(p, "paymentId", 1010));
        user.put("mainBalance", user.getIntValue("mainBalance") + order.getIntValue("readPrice"));
        user.put("subBalance", user.getIntValue("subBalance") + order.getIntValue("giftPrice"));
        if (order.getIntValue("giftPrice") > 0) {
            d.addWalletItem(user, order.getIntValue("giftPrice"), "Top-up gift");
        }
        JSONObject dep = new JSONObject();
        dep.put("consumerDepositId", d.nextId());
        dep.put("custId", user.getString("custId"));
        dep.put("depositNo", "N" + dep.getString("consumerDepositId"));
        dep.put("depositOrderNo", order.getString("orderNo"));
        dep.put("payment", order.getIntValue("paymentId"));
        dep.put("money", order.getIntValue("payable"));
        dep.put("mainGold", order.getIntValue("readPrice"));
        dep.put("subGold", order.getIntValue("giftPrice"));
        // A payTime of 0 or none records the current time instead.
        dep.put("payTime", num(p, "payTime", 0) == 0 ? System.currentTimeMillis() : Long.parseLong(str(p, "payTime")));
        dep.put("creationDate", System.currentTimeMillis());
        dep.put("time", dep.getLongValue("creationDate"));
        d.deposits.add(dep);
        JSONObject data = new JSONObject();
        data.put("mainBalance", user.getIntValue("mainBalance"));
        data.put("subBalance", user.getIntValue("subBalance"));
        return data;
    }

    private JSONObject depositList(Map<String, String> p, JSONObject user) {
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject dep : d.deposits) {
            if (dep.getString("custId").equals(user.getString("custId"))) {
                mine.add(dep);
            }
        }
        newestFirst(mine);
        return page(mine, p, "consumerDeposits", "totalCount");
    }

    private JSONObject walletList(Map<String, String> p, JSONObject user) {
        // ASC is the default. The cursor is lastAttachItemId, where empty or "0" means start from
        // the lowest id for ASC or the highest for DESC. Up to ten matching items are taken in
        // d.wallet order, and a DESC page is then reversed.
        boolean asc = !"DESC".equalsIgnoreCase(str(p, "sequenceWay"));
        String last = str(p, "lastAttachItemId");
        long lastId = last.isEmpty() || "0".equals(last) ? (asc ? 0 : Long.MAX_VALUE) : Long.parseLong(last);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray out = new JSONArray();
        for (JSONObject w : d.wallet) {
            long id = w.getLongValue("attachAccountItemsId");
            if (w.getString("custId").equals(user.getString("custId")) && (asc ? id > lastId : id < lastId) && out.size() < 10) {
                // Each item is cloned so that removing custId and adding the date strings leave
                // the stored item unchanged.
                JSONObject m = w.clone();
                m.remove("custId");
                m.put("creationDateString", format.format(new Date(w.getLongValue("creationDate"))));
                m.put("effectiveDateString", format.format(new Date(w.getLongValue("effectiveDateMsec"))));
                out.add(m);
            }
        }
        if (!asc) {
            Collections.reverse(out);
        }
        JSONObject data = new JSONObject();
        data.put("result", out);
        return data;
    }

    private List<JSONObject> myPurchases(JSONObject user) {
        // The caller's purchase records, newest first. The "bought" listings below all start from
        // this order.
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject pu : d.purchases) {
            if (pu.getString("custId").equals(user.getString("custId"))) {
                mine.add(pu);
            }
        }
        newestFirst(mine);
        return mine;
    }

    private JSONObject boughtList(Map<String, String> p, JSONObject user) {
        // One row per book. Prices add up over all its purchases, and wholeFlag is 1 if any of
        // them was whole. The newest purchase creates the row, so updateTime is the latest
        // purchase time. mediaId and saleId must be numeric, as they are parsed as longs.
        Map<String, JSONObject> byMedia = new LinkedHashMap<String, JSONObject>();
        for (JSONObject pu : myPurchases(user)) {
            JSONObject b = byMedia.get(pu.getString("mediaId"));
            if (b == null) {
                JSONObject book = d.bookByMedia(pu.getString("mediaId"));
                b = new JSONObject(true);
                b.put("boughtId", Long.parseLong(book.getString("mediaId")));
                b.put("saleId", Long.parseLong(book.getString("saleId")));
                b.put("mediaId", book.getString("mediaId"));
                b.put("mediaTitle", book.getString("title"));
                b.put("updateTime", pu.getLongValue("time"));
                b.put("payMainPrice", 0);
                b.put("paySubPrice", 0);
                b.put("wholeFlag", 0);
                byMedia.put(pu.getString("mediaId"), b);
            }
            b.put("payMainPrice", b.getIntValue("payMainPrice") + pu.getIntValue("main"));
            b.put("paySubPrice", b.getIntValue("paySubPrice") + pu.getIntValue("sub"));
            b.put("wholeFlag", Math.max(b.getIntValue("wholeFlag"), pu.getIntValue("wholeFlag")));
        }
        return page(new ArrayList<JSONObject>(byMedia.values()), p, "boughtList", "total");
    }

    private JSONObject boughtDetails(Map<String, String> p, JSONObject user) {
        // The boughtId parameter is the mediaId, as boughtList sets it.
        String mediaId = need(p, "boughtId");
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject pu : myPurchases(user)) {
            if (pu.getString("mediaId").equals(mediaId)) {
                JSONObject book = d.bookByMedia(mediaId);
                JSONObject m = new JSONObject(true);
                m.put("boughtDetailId", Long.parseLong(pu.getString("boughtDetailId")));
                // 0 an order of several chapters (listed by getMyBoughtChapterList), 1 one chapter
                // (chapterId), 2 the whole book
                int chapters = pu.getIntValue("wholeFlag") == 1 ? 0 : pu.getJSONArray("chapterIds").size();
                // Example: a whole purchase gives orderType 2. One chapter gives 1 with its
                // chapterId. Three chapters give 0 and are listed by getMyBoughtChapterList.
                m.put("orderType", chapters == 0 ? 2 : chapters == 1 ? 1 : 0);
                if (chapters == 1) {
                    m.put("chapterId", pu.getJSONArray("chapterIds").getString(0));
                }
                m.put("orderContent", pu.getIntValue("wholeFlag") == 1 ? book.getString("title")
                        : book.getString("title") + ": " + pu.getJSONArray("chapterIds").size() + " chapter(s)");
                m.put("orderTime", pu.getLongValue("time"));
                m.put("payMainPrice", pu.getIntValue("main"));
                m.put("paySubPrice", pu.getIntValue("sub"));
                out.add(m);
            }
        }
        return page(out, p, "boughtDetailList", "total");
    }

    private JSONObject boughtChapters(Map<String, String> p, JSONObject user) {
        // The purchase is found among the caller's own records only. Each chapter shows an integer
        // share of the price: main 10 over 3 chapters shows 3 each, and the remainder is not
        // shown.
        String id = need(p, "boughtDetailId");
        for (JSONObject pu : myPurchases(user)) {
            if (pu.getString("boughtDetailId").equals(id)) {
                JSONObject book = d.bookByMedia(pu.getString("mediaId"));
                JSONArray ids = pu.getJSONArray("chapterIds");
                List<JSONObject> out = new ArrayList<JSONObject>();
                for (Object c : ids) {
                    JSONObject chapter = StoreData.chapter(book, (String) c);
                    JSONObject m = new JSONObject(true);
                    m.put("chapterId", chapter.getString("chapterId"));
                    m.put("chapterTitle", chapter.getString("title"));
                    m.put("payMainPrice", pu.getIntValue("main") / ids.size());
                    m.put("paySubPrice", pu.getIntValue("sub") / ids.size());
                    out.add(m);
                }
                return page(out, p, "boughtChapterList", "total");
            }
        }
        throw new Fail(NOT_FOUND, "no such purchase");
    }

    private JSONObject boughtWhole(JSONObject user) {
        // A TreeSet gives each whole-bought mediaId once, in sorted string order.
        Set<String> ids = new java.util.TreeSet<String>();
        for (JSONObject pu : myPurchases(user)) {
            if (pu.getIntValue("wholeFlag") == 1) {
                ids.add(pu.getString("mediaId"));
            }
        }
        JSONObject data = new JSONObject();
        data.put("mediaIdList", new ArrayList<String>(ids));
        return data;
    }

    private JSONObject otherConsumes(Map<String, String> p, JSONObject user) {
        // Each record is cloned so that the renamed fields do not change the stored one. "time" is
        // copied from consumeTime only for the newest-first sort and removed afterwards.
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject c : d.otherConsumes) {
            if (c.getString("custId").equals(user.getString("custId"))) {
                JSONObject m = c.clone();
                m.remove("custId");
                m.put("consume_tpye", c.getIntValue("consumeType"));
                m.put("time", c.getLongValue("consumeTime"));
                out.add(m);
            }
        }
        newestFirst(out);
        for (JSONObject m : out) {
            m.remove("time");
        }
        return page(out, p, "otherCounsumeList", "total");
    }

    // ---- app ---------------------------------------------------------------------------------

    private JSONObject notices(Map<String, String> p) {
        // lastRequestTime is in milliseconds; a missing or unparsable value gives 0, which lets
        // every current notice through. Times are relative to now. Example: daysAgo 2 with endDays
        // 5 is published 2 days ago and ends 3 days from now.
        long since;
        try {
            since = Long.parseLong(str(p, "lastRequestTime"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        long now = System.currentTimeMillis();
        String channel = channel(p);
        JSONArray list = new JSONArray();
        for (Object o : d.store.getJSONArray("notices")) {
            JSONObject n = (JSONObject) o;
            long published = now - n.getIntValue("daysAgo") * StoreData.DAY;
            long end = published + n.getIntValue("endDays") * StoreData.DAY;
            String nc = n.getString("channelType");
            // A notice is kept when it was published after lastRequestTime and has not ended. An
            // empty channel on either side matches any channel.
            if (published > since && end > now && (channel.isEmpty() || nc.isEmpty() || nc.equals(channel))) {
                JSONObject m = new JSONObject(true);
                m.put("noticeId", n.getString("noticeId"));
                m.put("type", n.getIntValue("type"));
                m.put("title", n.getString("title"));
                m.put("url", n.getString("url"));
                m.put("channelType", nc);
                m.put("publishTime", published);
                m.put("endTime", end);
                m.put("parameter", n.getJSONObject("parameter"));
                list.add(m);
            }
        }
        JSONObject data = new JSONObject();
        data.put("noticeList", list);
        return data;
    }

    private JSONObject bootPage() {
        // endTime is now plus endDays, so it moves forward with every request.
        JSONObject boot = d.store.getJSONObject("bootPage");
        JSONObject data = new JSONObject();
        data.put("imagePath", boot.getString("imagePath"));
        data.put("newImageVersion", boot.getIntValue("newImageVersion"));
        data.put("endTime", System.currentTimeMillis() + boot.getIntValue("endDays") * StoreData.DAY);
        return data;
    }

    private JSONObject launchParams() {
        JSONObject data = new JSONObject();
        data.put("launchParams", d.store.getString("launchParams"));
        return data;
    }

    private static int compareVersions(String a, String b) {
        // Compares segment by segment as numbers. A missing segment counts as 0. Example: "1.10"
        // is newer than "1.9", and "2.0" equals "2".
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int u = i < x.length ? parseOr0(x[i]) : 0;
            int v = i < y.length ? parseOr0(y[i]) : 0;
            if (u != v) {
                return Integer.compare(u, v);
            }
        }
        return 0;
    }

    private static int parseOr0(String s) {
        // Non-digits are stripped before parsing, so "3b" gives 3. An empty result throws
        // NumberFormatException and gives 0.
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The search screen's hot words (ychtml/hotWords.html). */
    private JSONObject hotWords() {
        // The list from d.store is answered as it is, not copied.
        JSONObject data = new JSONObject();
        data.put("hotWords", d.store.getJSONArray("hotWords"));
        return data;
    }

    /** The apps the settings page recommends (data.appList: name, intro, appUrl, iconUrl, packageName). */
    private JSONObject recommendApps() {
        // The list from d.store is answered as it is.
        JSONObject data = new JSONObject();
        data.put("appList", d.store.getJSONArray("recommendApps"));
        return data;
    }

    private JSONObject upgrade(Map<String, String> p) {
        // isNew is 1 only when the store's version is greater than the client's. A missing
        // clientVersionNo compares as 0, so any version above 0 is offered.
        JSONObject up = d.store.getJSONObject("upgrade");
        JSONObject version = new JSONObject(true);
        version.put("no", up.getString("no"));
        version.put("url", d.host + "/files/" + up.getString("file"));
        version.put("desc", up.getString("desc"));
        version.put("fileSize", fileSize(up.getString("file")));
        JSONObject data = new JSONObject();
        data.put("isNew", compareVersions(up.getString("no"), str(p, "clientVersionNo")) > 0 ? 1 : 0);
        data.put("isCompatible", up.getIntValue("isCompatible"));
        data.put("version", version);
        return data;
    }

    // ---- downloads ---------------------------------------------------------------------------

    /** downloadMedia, downloadMediaWhole and download: a Blob, or an envelope JSONObject when refused. */
    Object download(String action, Map<String, String> p) {
        // Font files are matched by productId. Books need a known mediaId, or the answer is
        // LOAD_FAILED. A whole book needs d.wholeReadable and is sent as a zip. A chapter needs
        // d.chapterReadable, or a paid purchase when autoBuy is "1". Every refusal comes back as
        // an envelope instead of a Blob.
        JSONObject user = d.userByToken(p.get("token"));
        try {
            if ("download".equals(action)) {
                for (Object o : d.store.getJSONArray("fonts")) {
                    JSONObject f = (JSONObject) o;
                    if (f.getString("productId").equals(str(p, "productId"))) {
                        return new Blob(Files.readAllBytes(d.dir.resolve("files").resolve(f.getString("file"))), "application/octet-stream");
                    }
                }
                throw new Fail(NOT_FOUND, "no such product");
            }
            JSONObject book = d.bookByMedia(str(p, "mediaId"));
            if (book == null) {
                throw new Fail(LOAD_FAILED, "no such book");
            }
            if ("downloadMediaWhole".equals(action)) {
                if (!d.wholeReadable(user, book)) {
                    // The refusal carries buyInfo for the book, so the client can show the price
                    // and balances.
                    throw new Fail(user == null ? LOGIN : MUST_BUY, "buy the whole book first", buyInfo(user, book, null));
                }
                return new Blob(wholeZip(book, user), "application/zip");
            }
            JSONObject chapter = StoreData.chapter(book, str(p, "chapterId"));
            if (chapter == null) {
                throw new Fail(LOAD_FAILED, "no such chapter");
            }
            if (!d.chapterReadable(user, book, chapter)) {
                if (user == null) {
                    throw new Fail(LOGIN, "please sign in");
                }
                // Only autoBuy "1" charges. It pays one chapterPrice and records a one-chapter
                // purchase. Otherwise, or when funds are short, the answer is MUST_BUY with the
                // chapter's buyInfo.
                int[] paid = "1".equals(str(p, "autoBuy")) ? d.pay(user, book.getIntValue("chapterPrice")) : null;
                if (paid == null) {
                    throw new Fail(MUST_BUY, "buy this chapter first", buyInfo(user, book, chapter));
                }
                d.recordPurchase(user, book, Collections.singletonList(chapter.getString("chapterId")), paid);
            }
            return new Blob(chapterHtml(chapter).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } catch (Fail f) {
            return envelope(f.code, f.getMessage(), f.data);
        } catch (IOException e) {
            // A missing font file, or an I/O failure while building the zip, is answered as
            // LOAD_FAILED.
            return envelope(LOAD_FAILED, "file missing", null);
        }
    }

    private JSONObject buyInfo(JSONObject user, JSONObject book, JSONObject chapter) {
        // Guests see 0 balances. Chapter fields are added only when a chapter is given, as for a
        // chapter download; a whole-book refusal has none.
        JSONObject info = new JSONObject(true);
        info.put("mediaId", book.getString("mediaId"));
        info.put("saleId", book.getString("saleId"));
        info.put("saleName", book.getString("title"));
        info.put("salePrice", book.getIntValue("price"));
        info.put("isSupportFullBuy", book.getIntValue("isSupportFullBuy"));
        info.put("mediaWordCnt", book.getLongValue("wordCnt"));
        info.put("mainBalance", user == null ? 0 : user.getIntValue("mainBalance"));
        info.put("subBalance", user == null ? 0 : user.getIntValue("subBalance"));
        if (chapter != null) {
            info.put("chapterId", chapter.getString("chapterId"));
            info.put("chapterTitle", chapter.getString("title"));
            info.put("chapterPrice", book.getIntValue("chapterPrice"));
            info.put("wordCnt", chapter.getIntValue("wordCnt"));
        }
        JSONObject data = new JSONObject();
        data.put("buyInfo", info);
        return data;
    }

    static String chapterHtml(JSONObject chapter) {
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<h1>");
        sb.append(escape(chapter.getString("title"))).append("</h1>\n");
        // Paragraphs split at blank lines, that is a line break, optional whitespace and another
        // line break. Single line breaks inside a paragraph become spaces. Example: "A\nB\n\nC"
        // gives <p>A B</p> and <p>C</p>.
        for (String para : chapter.getString("text").split("\\n\\s*\\n")) {
            sb.append("<p>").append(escape(para.trim().replace('\n', ' '))).append("</p>\n");
        }
        return sb.append("</body></html>\n").toString();
    }

    private static String escape(String s) {
        // "&" is replaced first. Otherwise the "&" inside the "&lt;" and "&gt;" written next would
        // be escaped a second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** chapterlist.json (as getAllChapterByMediaId's data) and one <mediaId>_<chapterId>.html per chapter. */
    private byte[] wholeZip(JSONObject book, JSONObject user) throws IOException {
        // The zip is built in memory. chapterlist.json holds chapterList's data for the whole
        // book, with no start or end given. Each chapter then follows as
        // <mediaId>_<chapterId>.html, in chapter order.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        Map<String, String> p = new HashMap<String, String>();
        p.put("mediaId", book.getString("mediaId"));
        zip.putNextEntry(new ZipEntry("chapterlist.json"));
        zip.write(chapterList(p, user).toJSONString().getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        for (Object o : book.getJSONArray("chapters")) {
            JSONObject chapter = (JSONObject) o;
            zip.putNextEntry(new ZipEntry(book.getString("mediaId") + "_" + chapter.getString("chapterId") + ".html"));
            zip.write(chapterHtml(chapter).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        // close writes the zip's central directory. toByteArray must come after it, or the archive
        // would be incomplete.
        zip.close();
        return bytes.toByteArray();
    }
}
