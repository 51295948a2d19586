/*
 * Keeps the app's in-memory bookshelf as one shared instance and mirrors the database behind
 * ShelfBookService. A saved flag picks one of two shapes: a flat list in time order, or a list of
 * groups whose first entry holds the ungrouped books (group id 0). A set of media ids tracks which
 * books are on the shelf; refreshBooks and refreshGroups rebuild it, and the add and remove paths
 * keep it current. Opening, adding, resuming or restarting a book goes through ensureKeyThenOpen,
 * which starts a download or requests a certificate. GetKeyCommandListener then stores the
 * encrypted key and downloads or opens the book. Removals update the database, the server follow
 * list, the cached lists and local files together.
 */
package com.dangdang.original.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View.OnClickListener;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.manager.ShelfDownloadManager;
import com.dangdang.original.common.manager.ShelfDownloadManager.IShelfDownloadListener;
import com.dangdang.original.common.ui.BuyOrMonthlyPaymentPromptDialog;
import com.dangdang.original.network.download.ShelfDownload;
import com.dangdang.original.network.request.GetCertificateRequest;
import com.dangdang.original.network.request.UpdateFollowBookListRequest;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.shelf.ConfirmDialog;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.zframework.network.command.OnCommandListener;
import com.dangdang.zframework.network.command.OnCommandListener.NetResult;
import com.dangdang.zframework.network.download.DownloadConstant;
import com.dangdang.zframework.utils.FileUtil;
import com.dangdang.zframework.utils.UiUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ShelfUtil {
    /**
     * Created on the first getInstance call and reused for the rest of the process.
     */
    private static ShelfUtil instance;

    /**
     * Holds the application context, so the shared instance does not keep an Activity alive.
     * Several methods cast it to DDOriginalApp, so the application class must be DDOriginalApp.
     */
    Context context;
    /**
     * All database reads and writes for books and groups go through this service.
     */
    ShelfBookService service;

    /**
     * Read from the "shelf_pre" preferences and written back by toggleOrderByTime. Every method
     * that reads or changes books consults only the list that matches this flag.
     */
    private boolean orderByTime;//按照时间排序，false为分组排序

    //根据ordertime的值分别对应books、groupItems存储书籍
    private List<ShelfBook> books;
    /**
     * Index 0 is treated as the ungrouped group (id 0). renameGroup, updateReadInfo and
     * regroupBooks insert moved or new groups at index 1 so that it stays first.
     */
    private List<GroupItem> groupItems;

    /**
     * Media ids of the books currently held in memory; containsMediaId answers from this set
     * without touching the database.
     */
    private Set<String> mediaIds;

    /**
     * Runs the book downloads; listeners register through addDownloadListener and
     * removeDownloadListener.
     */
    private ShelfDownloadManager downloadManager;

    /**
     * Created lazily and shared by the group and single-book confirm dialogs, so only one listener
     * is attached at a time.
     */
    private ConfirmDialog confirmDialog;

    private ShelfUtil(Context context) {
        this.context = context.getApplicationContext();

        // The synchronized wrappers make each single list call thread-safe; the set is backed by a
        // ConcurrentHashMap for the same reason.
        books = Collections.synchronizedList(new ArrayList<ShelfBook>());
        groupItems = Collections.synchronizedList(new ArrayList<GroupItem>());
        mediaIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

        service = ShelfBookService.getInstance(this.context);
        // Defaults to true, so the shelf starts in time order until the user switches it.
        orderByTime = this.context.getSharedPreferences("shelf_pre", Context.MODE_PRIVATE).getBoolean(
                "shelf_order_time", true);

        downloadManager = new ShelfDownloadManager(this.context);
    }

    /**
     * Synchronized, so two first calls cannot create two instances. The context passed on later
     * calls is ignored.
     */
    public static synchronized ShelfUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShelfUtil(context);
        }
        return instance;
    }

    /**
     * Builds a ShelfBook from launch extras. The local and server last index order both take the
     * single "indexOrder" extra, and "finish" defaults to 1. With no logged-in user, a fixed
     * placeholder id and name are stored instead of account values. The "category" string becomes
     * both the book's category and the name of a fresh GroupType that keeps its default id;
     * regroupBooks later buckets books by that id.
     */
    public static ShelfBook fromIntent(Intent intent) {
        ShelfBook book = new ShelfBook();
        book.setSaleId(intent.getStringExtra("saleId"));
        book.setMediaId(intent.getStringExtra("mediaId"));
        book.setGroupId(0);
        book.setTitle(intent.getStringExtra("title"));
        book.setBookDir(intent.getStringExtra("bookDir"));
        book.setLastTime(System.currentTimeMillis());
        book.setGroupId(0);
        book.setBookType(ShelfBook.BookType.valueOf(intent.getIntExtra("bookType", 0)));
        book.setCoverPic(intent.getStringExtra("cover"));
        book.setDescs(intent.getStringExtra("desc"));
        book.setAuthorPenname(intent.getStringExtra("author"));
        book.setFollow(intent.getBooleanExtra("follow", false));
        book.setBookFinish(intent.getIntExtra("finish", 1));
        book.setLocalLastIndexOrder(intent.getIntExtra("indexOrder", 0));
        book.setServerLastIndexOrder(intent.getIntExtra("indexOrder", 0));
        book.setReadProgress(intent.getStringExtra("progress"));
        book.setBookKey(intent.getByteArrayExtra("key"));
        book.setMonthlyPaymentType(ShelfBook.MonthlyPaymentType.valueOf(intent.getIntExtra("borrowType", 0)));
        book.setDeadline(intent.getLongExtra("deadline", 0));
        PersonalUser user = AccountManager.getInstance().getUser();
        if (user == null) {
            book.setUserId("dangdang_default_user");
            book.setUserName("dangdang_default_user");
        } else {
            book.setUserId(user.getCustId());
            book.setUserName(user.getUsername());
        }

        String category = intent.getStringExtra("category");
        book.setCategorys(category);
        GroupType type = new GroupType();
        type.setName(category);
        book.setGroupType(type);
        return book;
    }

    // 拼接mediaId和公钥参数
    public static void appendMediaAndPublicKey(StringBuilder bookUrl, String mediaId) {
        // Appends the media id and the URL-encoded public key as query parameters. The key stays
        // empty when getPublicKeyN returns -1. If encoding throws, the unencoded key is appended.
        // For example, media id "42" adds "&mediaId=42&publicKey=" followed by the encoded key.
        bookUrl.append("&mediaId" + "=" + mediaId);
        bookUrl.append("&publicKey" + "=");
        String publicKey = "";
        DrmWarp drmWarp = DrmWarp.getInstance();
        if (drmWarp.getPublicKeyN() != -1) {
            publicKey = drmWarp.getPublicKey();
        }
        try {
            publicKey = URLEncoder.encode(publicKey, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bookUrl.append(publicKey);
    }

    /**
     * Collects the media ids and queues one UpdateFollowBookListRequest, tagged with the request's
     * simple class name, with follow 1 to follow and 0 to unfollow. A request is queued even when
     * the list is empty.
     */
    private static void updateFollowBooks(List<ShelfBook> books, int follow) {
        List<String> mediaIds = new ArrayList<String>();
        for (ShelfBook book : books) {
            mediaIds.add(book.getMediaId());
        }
        UpdateFollowBookListRequest request = new UpdateFollowBookListRequest(follow, mediaIds);
        DDOriginalApp.getApp().getRequestQueueManager().addRequest(request, UpdateFollowBookListRequest.class.getSimpleName());
    }

    /**
     * Ignores finished or missing activities. A book gets the buy-or-subscribe prompt instead of
     * the reader only when all three hold: its monthly type is ALL, its deadline is not after the
     * server time, and the user is logged out or has not bought the whole book. For example,
     * deadline 1000 with server time 2000 and a logged-in user who bought it opens the reader.
     */
    static void openBook(Activity activity, ShelfBook book) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (book.getMonthlyPaymentType() == ShelfBook.MonthlyPaymentType.ALL
                && book.getDeadline() <= OriginalConfigManager.getInstance().getServerTime()
                && (!AccountManager.getInstance().isLoggedIn() || !OriginalConfigManager.getInstance()
                .getBoughtWholeMediaIds().contains(book.getMediaId()))) {
            new BuyOrMonthlyPaymentPromptDialog(activity, book.getSaleId(), book.getMediaId()).show();
        } else {
            // The reader gets everything it needs through extras, including the encrypted key, so
            // it does not need to look the book up again.
            Intent intent = new Intent(activity, ReadMainActivity.class);
            intent.putExtra("intent_key_type", 1);
            intent.putExtra("intent_key_title", book.getTitle());
            intent.putExtra("intent_key_saleid", book.getSaleId());
            intent.putExtra("intent_key_mediaid", book.getMediaId());
            intent.putExtra("intent_key_desc", book.getDescs());
            intent.putExtra("intent_key_bookdir", book.getBookDir());
            intent.putExtra("intent_key_cover", book.getCoverPic());
            intent.putExtra("intent_key_bookey", book.getBookKey());
            intent.putExtra("intent_key_is_follow", book.isFollow());
            intent.putExtra("intent_key_is_full",
                    book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES ? 1 : 0); // 1:是完本
            intent.putExtra("intent_key_progress", book.getReadProgress());
            activity.startActivity(intent);
        }
    }

    /**
     * Removes the book from the id set and disk only; callers handle the database and the
     * in-memory lists. A download is cancelled unless bookFinish is 1. Media ids that contain "_"
     * keep their files.
     */
    private void removeBookLocally(ShelfBook book) {
        mediaIds.remove(book.getMediaId());
        if (book.getBookFinish() != 1) { // 未下载完
            downloadManager.cancelDownload(book.getMediaId());
        }

        String mediaId = book.getMediaId();
        if (mediaId != null && mediaId.contains("_")) {
            return;
        }

        // Deletes a single file or a whole directory tree; failures are printed and otherwise
        // ignored.
        File file = new File(book.getBookDir());
        try {
            if (file.exists()) { // 删除内容
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    FileUtil.deleteDir(file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the string with the platform default charset, passes the bytes to DrmWarp.enCrypt,
     * and returns DrmWarp's output buffer. The result is what books store as their key.
     */
    public static byte[] encryptString(String keyStr) {
        byte[] strByte = keyStr.getBytes();
        DrmWarp drmWarp = DrmWarp.getInstance();
        drmWarp.enCrypt(strByte);  // 加密
        return drmWarp.getEnCryptData();
    }

    /**
     * Wraps the book in a ShelfDownload and queues it with the shared download manager.
     */
    private void startDownload(ShelfBook book) {
        ShelfDownload download = new ShelfDownload();
        download.setBook(book);
        downloadManager.addDownload(download);
    }

    // 获取证书
    private void ensureKeyThenOpen(ShelfBook book, Activity ddOriginalBaseActivity, Object tag) {
        // Without a key, the book is marked WAIT (for full books only) and a certificate request
        // is sent under the caller's tag; GetKeyCommandListener finishes the work. With a key
        // already present it starts a download, whatever the book type.
        if (book.getBookKey() == null) {
            if (book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES) {
                book.setDownloadStatus(DownloadConstant.Status.WAIT);
            }
            GetCertificateRequest certificateRequest =
                    new GetCertificateRequest(new GetKeyCommandListener(book, ddOriginalBaseActivity),
                            book.getMediaId(), null);
            ((DDOriginalApp) context).sendRequest(certificateRequest, tag);
        } else {
            startDownload(book);
        }
    }

    /**
     * arg1 == 1 marks a failed sync whose obj is an optional tip string; any other value carries
     * the synced book list. Returns the number of books saved, or 0 on failure or an empty list.
     */
    public final int handleSyncMessage(Message msg) {
        int booksSize = 0;

        if (msg.arg1 == 1) {
            String tip = (String) msg.obj;
            if (TextUtils.isEmpty(tip)) {
                tip = this.context.getString(R.string.sync_fail);
            }
            UiUtil.showToast(tip);
        } else {
            // Unchecked cast: on success the sender is expected to put a List of ShelfBook in obj.
            @SuppressWarnings("unchecked")
            List<ShelfBook> books = (List<ShelfBook>) msg.obj;
            if (books != null && !books.isEmpty()) {
                service.saveSyncedBooks(books);
                booksSize = books.size();
            }
        }

        return booksSize;
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public final GroupItem getGroupItem(int position) {
        return groupItems != null && position < groupItems.size() ? groupItems.get(position) : null;
    }

    /**
     * Always reloads from the database and rebuilds the id set.
     */
    public final List<ShelfBook> getBooks() {
        return refreshBooks(true);
    }

    /**
     * Reloads only when cover is true or nothing is cached yet. It returns the shared list itself,
     * not a copy, so callers see later changes.
     */
    public final List<ShelfBook> refreshBooks(boolean cover) {
        if (cover || books.isEmpty()) {
            books.clear();
            books.addAll(service.getAllBooks());

            if (!mediaIds.isEmpty()) {
                mediaIds.clear();
            }
            for (ShelfBook book : books) {
                mediaIds.add(book.getMediaId());
            }
        }
        return books;
    }

    /**
     * Unfollows the book on the server if needed, then deletes it from the database, the group's
     * list and disk. A group other than 0 left empty is removed from memory and the database.
     */
    public final void removeBookFromGroup(int position, ShelfBook book) {
        if (groupItems == null || position >= groupItems.size()) {
            return;
        }

        if (book != null && book.isFollow()) {
            List<ShelfBook> books = new ArrayList<ShelfBook>();
            books.add(book);
            updateFollowBooks(books, 0);
        }

        service.deleteBook(book.getMediaId());// 把数据库对应book删除
        GroupItem groupItem = groupItems.get(position);
        int groupId = groupItem.type.getId();
        List<ShelfBook> books = groupItem.list;
        books.remove(book);
        removeBookLocally(book);

        if (groupId != 0 && books.isEmpty()) {// 如果分组id不为0并且组内为空， 则删除
            groupItems.remove(position);
            service.deleteGroup(groupId);
        }
    }

    /**
     * The service's return value is used as the group's new create time. A positive value means
     * the rename took effect. The renamed group moves to index 1, right after the ungrouped group.
     * Group 0 is renamed only in the database. Example: renaming id 5 returns 1700, so group 5
     * gets create time 1700, moves to index 1 and takes the new name.
     */
    public final void renameGroup(int id, String newName) {
        long modify = service.renameGroup(id, newName);
        if (modify > 0) {
            GroupType group = null;
            if (id != 0 && modify >= 0) {
                for (GroupItem item : groupItems) {
                    if (item.type.getId() == id) {
                        item.type.setCreateTime(modify);
                        groupItems.remove(item);
                        groupItems.add(1, item);
                        group = item.type;
                        break;
                    }
                }
            }
            if (group != null) {
                group.setName(newName);
            }
        }
    }

    /**
     * With donot true, the group's selected books are deleted and the followed ones are unfollowed
     * on the server. With donot false, the group's list is handed to moveBooksToGroup with target
     * 0. Either way the selected books then leave this group's list.
     */
    public final void removeGroupItems(int position, boolean donot) {
        if (groupItems == null || position >= groupItems.size()) {
            return;
        }
        GroupItem groupItem = groupItems.get(position);
        List<ShelfBook> books = groupItem.list;
        int id = groupItem.type.getId();
        if (donot) {// 书架移除
            List<ShelfBook> follows = new ArrayList<ShelfBook>();
            for (ShelfBook book : books) {
                if (book.isSelect() && book.isFollow()) {
                    follows.add(book);
                }
            }
            updateFollowBooks(follows, 0);

            service.deleteSelectedBooks(books);
        } else {
            service.moveBooksToGroup(books, 0);
        }
        // Walks backwards so removing index i does not shift the entries still to be visited.
        for (int i = books.size() - 1; i >= 0; i--) {
            ShelfBook book = books.get(i);
            if (book.isSelect()) {
                books.remove(i);
                if (!donot) {
                    book.setSelect(false);
                    // Moved books go to the head of the ungrouped list with selection cleared,
                    // matching the database move done above.
                    groupItems.get(0).list.add(0, book);
                } else {
                    removeBookLocally(book);
                }
            }
        }
        // Only numbered groups are dropped when emptied; the ungrouped group stays even when
        // empty.
        if (id != 0 && books.isEmpty()) {
            groupItems.remove(position);
            service.deleteGroup(id);
        }
    }

    /**
     * Opens directly in two cases: a full book whose download finished (bookFinish 1), or a serial
     * book that already has a key. Every other case goes to ensureKeyThenOpen. For example, a full
     * book with bookFinish 0 and a key resumes its download, and a serial book without a key
     * requests a certificate and opens when it arrives.
     */
    public final void onBookClicked(Activity activity, ShelfBook book, Object tag) {
        if (book != null) {
            if (book.getBookFinish() == 1 || book.getBookType() != ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES) {
                if (book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES) {
                    openBook(activity, book);
                    return;
                } else if (book.getBookKey() != null) {
                    openBook(activity, book);
                    return;
                }
            }
            ensureKeyThenOpen(book, activity, tag);
        }

    }

    /** 向ShelfDownloadManager注册监听者 **/
    public final void addDownloadListener(IShelfDownloadListener mListener) {
        // The null check guards calls made while the manager is absent; the constructor always
        // creates one.
        if (downloadManager != null) {
            downloadManager.addListener(mListener);
        }
    }

    /** 显示分组确认对话框 **/
    public final void showGroupConfirmDialog(GroupItem group, OnClickListener listener, Activity activity) {
        // Reuses the shared dialog and swaps in the caller's listener; false selects the group
        // form of the dialog.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
        }
        confirmDialog.setClickListener(listener);
        confirmDialog.show(false, group, null, activity);
    }

    /** 更新指定包月类型书籍的截止时间 **/
    public final void updateDeadline(ShelfBook.MonthlyPaymentType type, long deadline) {
        // Updates the cached books of the given monthly type in the current shape, then writes the
        // deadline for that type through the service. A null type changes nothing.
        if (type != null) {
            if (orderByTime && books != null) {
                for (ShelfBook book : books) {
                    if (book.getMonthlyPaymentType() == type) {
                        book.setDeadline(deadline);
                    }
                }
            } else if (!orderByTime && groupItems != null) {
                for (GroupItem item : groupItems) {
                    for (ShelfBook book : item.list) {
                        if (book.getMonthlyPaymentType() == type) {
                            book.setDeadline(deadline);
                        }
                    }
                }
            }
            service.updateDeadline(type, deadline);
        }
    }

    /** 按时间排序时从书架删除单本书 **/
    public final void removeBook(ShelfBook book) {
        // Works only in time order; in group mode use removeBookFromGroup. Unfollows on the
        // server, then deletes from the database, the list and disk.
        if (orderByTime) {
            if (book != null && book.isFollow()) {
                List<ShelfBook> follows = new ArrayList<ShelfBook>();
                follows.add(book);
                updateFollowBooks(follows, 0);
            }
            service.deleteBook(book.getMediaId());
            books.remove(book);
            removeBookLocally(book);
        }
    }

    /** 添加书籍到书架，已下载完成的书不再处理 **/
    public final void addBook(ShelfBook book, Activity activity, Object tag) {
        // A null result from addBookIfAbsent is treated as a fresh insert, so the book goes to the
        // head of the current list. Group mode needs index 0 to exist. A book already stored and
        // fully downloaded stops here. Otherwise the stored instance replaces the argument, so
        // later state lands on the database copy.
        ShelfBook storedBook = service.addBookIfAbsent(book);
        if (storedBook == null) {
            mediaIds.add(book.getMediaId());
            if (orderByTime) {
                books.add(0, book);
            } else {
                groupItems.get(0).list.add(0, book);
            }
        } else {
            if (storedBook.getBookFinish() == 1) {
                return;
            }
            book = storedBook;
        }
        ensureKeyThenOpen(book, activity, tag);
    }

    /** 显示单本书的确认对话框 **/
    public final void showBookConfirmDialog(ShelfBook book, OnClickListener listener, Activity activity) {
        // Same shared dialog as the group form; true selects the single-book form.
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog();
        }
        confirmDialog.setClickListener(listener);
        confirmDialog.show(true, null, book, activity);
    }

    /** 根据书籍目录从书架移除书籍 **/
    public final void removeBookByDir(String bookDir) {
        // Removes only the first book whose directory equals bookDir, from memory and disk; the
        // database row is not touched. In group mode, a numbered group left empty is also deleted.
        if (orderByTime) {
            for (int i = 0; i < books.size(); i++) {
                ShelfBook book = books.get(i);
                if (book.getBookDir().equals(bookDir)) {
                    // Returning right after the removal means the loop never continues over the
                    // shortened list.
                    books.remove(book);
                    removeBookLocally(book);
                    return;
                }
            }
            return;
        }
        boolean removed = false;
        for (GroupItem item : groupItems) {
            for (int i = 0; i < item.list.size(); i++) {
                ShelfBook book = item.list.get(i);
                if (book.getBookDir().equals(bookDir)) {
                    item.list.remove(book);
                    removeBookLocally(book);
                    removed = true;
                    break;
                }
            }
            if (removed) {
                int groupId = item.type.getId();
                if (groupId != 0 && item.list.isEmpty()) {
                    groupItems.remove(item);
                    service.deleteGroup(groupId);
                }
                break;
            }
        }
    }

    /** 更新阅读信息，并把该书移到最前 **/
    public final void updateReadInfo(String mediaId, String progress, byte[] bookKey, boolean follow, int indexOrder) {
        // The service returns a map with "time" and "groupId"; both keys must be present or
        // unboxing fails. The matching book moves to the front and takes the new progress, key,
        // follow flag and index order. In time order the method returns at once after moving, so
        // iteration never resumes over the changed list.
        HashMap<String, Long> result = service.updateReadInfo(mediaId, progress, bookKey, follow);
        long time = result.get("time").longValue();
        long groupId = result.get("groupId").longValue();
        if (orderByTime) {
            for (ShelfBook book : books) {
                if (book.getMediaId().equals(mediaId)) {
                    books.remove(book);
                    books.add(0, book);
                    book.setLastTime(time);
                    book.setReadProgress(progress);
                    book.setBookKey(bookKey);
                    book.setFollow(follow);
                    book.setLocalLastIndexOrder(indexOrder);
                    book.setServerLastIndexOrder(indexOrder);
                    return;
                }
            }
            return;
        }
        // In group mode only the group whose id matches the returned groupId is searched; the
        // break after the move keeps the for-each from advancing.
        for (GroupItem item : groupItems) {
            if (item.type.getId() == groupId) {
                for (ShelfBook book : item.list) {
                    if (!book.getMediaId().equals(mediaId)) {
                        continue;
                    }
                    item.list.remove(book);
                    item.list.add(0, book);
                    book.setLastTime(time);
                    book.setReadProgress(progress);
                    book.setBookKey(bookKey);
                    book.setFollow(follow);
                    book.setLocalLastIndexOrder(indexOrder);
                    book.setServerLastIndexOrder(indexOrder);
                    break;
                }
                // The group's create time is refreshed even when the book was not found in it. A
                // numbered group then moves to index 1.
                item.type.setCreateTime(time);
                if (groupId != 0) {
                    groupItems.remove(item);
                    groupItems.add(1, item);
                }
                break;
            }
        }
    }

    /** 删除分组 **/
    public final void removeGroups(List<GroupItem> groups) {
        // Removes the given groups from memory and the database together; null lists do nothing.
        if (groupItems != null && groups != null) {
            groupItems.removeAll(groups);
            service.deleteGroups(groups);
        }
    }

    /** 设置Books是否设为关注 **/
    public final void setBooksFollow(List<ShelfBook> books, boolean follow) {
        // Writes the follow flag to the database first, then queues the matching server request;
        // null or empty input does nothing.
        if (books != null && books.size() > 0) {
            service.setBooksFollow(books, follow);
            updateFollowBooks(books, follow ? 1 : 0);
        }
    }

    /**
     * @param cover 是否覆盖刷新
     * @return 返回分组列表 (第一组为未分组)
     */
    public final List<GroupItem> refreshGroups(boolean cover) {
        if (cover || groupItems.isEmpty()) {
            groupItems.clear();
            groupItems.addAll(service.getAllGroups());

            if (cover || mediaIds.isEmpty()) {
                mediaIds.clear();
                for (GroupItem items : groupItems) {
                    for (ShelfBook book : items.list) {
                        mediaIds.add(book.getMediaId());
                    }
                }
            }
        }
        return groupItems;
    }

    /**
     * Clears memory only; the database and the id set are left as they are.
     */
    public final void clearGroups() {
        groupItems.clear();
    }

    /**
     * Deletes the group at the position from memory and the database; out-of-range positions are
     * ignored.
     */
    public final void removeGroup(int position) {
        if (groupItems != null && position < groupItems.size()) {
            int groupId = groupItems.get(position).type.getId();
            groupItems.remove(position);
            service.deleteGroup(groupId);
        }
    }

    /** 关闭书架下载监听 **/
    public final void removeDownloadListener(IShelfDownloadListener listener) {
        // Counterpart of addDownloadListener; removing the listener stops further download
        // callbacks to it.
        if (downloadManager != null) {
            downloadManager.removeListener(listener);
        }
    }

    /** 继续处理未下载完成的书籍 **/
    public final void resumeBook(ShelfBook book, Activity activity, Object tag) {
        // Books already downloaded (bookFinish 1) are left alone; others go through
        // ensureKeyThenOpen again.
        if (book.getBookFinish() != 1) {
            ensureKeyThenOpen(book, activity, tag);
        }
    }

    // 从DDOriginalApp获取待加入书架的书籍，并加入当前列表
    public final void importPendingBooks() {
        // Moves books the app holds as pending into the current list without writing the database;
        // syncLocalBooks saves them first. In group mode an ungrouped group is created at index 0
        // if missing. Each book is inserted at the head, so pending [A, B] ends up as B, A at the
        // front. The app's pending list is then cleared.
        DDOriginalApp app = (DDOriginalApp) context;
        List<ShelfBook> pendingBooks = app.getShelfBooks();
        List<ShelfBook> sbooks = orderByTime ? books : null;
        if (!orderByTime) {
            if (groupItems.isEmpty() || groupItems.get(0).type.getId() != 0) {
                GroupType type = new GroupType();
                type.setId(0);
                type.setName(context.getString(R.string.noclassify));
                groupItems.add(0, new GroupItem(type, new ArrayList<ShelfBook>()));
            }
            sbooks = groupItems.get(0).list;
        }
        if (pendingBooks != null && pendingBooks.size() > 0) {
            for (int i = 0; i < pendingBooks.size(); i++) {
                ShelfBook sbook = pendingBooks.get(i);
                sbooks.add(0, sbook);
                mediaIds.add(sbook.getMediaId());
            }
            app.setShelfBooks(null);
        }
    }

    /** 重新下载：取消原下载，重置书籍信息后再重新处理 **/
    public final void restartDownload(ShelfBook book, Activity activity, Object tag) {
        // Cancels the running download and resets the book in the database. The returned time
        // becomes the book's last time, and the cached copy is marked unfinished and moved to the
        // front before ensureKeyThenOpen runs with the caller's book.
        downloadManager.cancelDownload(book.getMediaId());
        long deleteDate = service.resetBookDownload(book.getMediaId());
        if (orderByTime) {
            Iterator<ShelfBook> iterator = books.iterator();
            while (iterator.hasNext()) {
                ShelfBook next = iterator.next();
                if (next.getMediaId().equals(book.getMediaId())) {
                    next.setBookFinish(0);
                    next.setLastTime(deleteDate);
                    // Removes through the list rather than the iterator, then breaks at once so
                    // the iterator is never advanced over the changed list.
                    books.remove(next);
                    books.add(0, next);
                    break;
                }
            }
        } else {
            boolean breaked = false;
            Iterator<GroupItem> iterator = groupItems.iterator();
            while (iterator.hasNext()) {
                GroupItem item = iterator.next();
                Iterator<ShelfBook> iterator2 = item.list.iterator();
                while (iterator2.hasNext()) {
                    ShelfBook b = iterator2.next();
                    if (b.getMediaId().equals(book.getMediaId())) {
                        b.setBookFinish(0);
                        b.setLastTime(deleteDate);
                        item.list.remove(b);
                        item.list.add(0, b);
                        breaked = true;
                        break;
                    }
                }
                if (breaked) {
                    break;
                }
            }
        }
        ensureKeyThenOpen(book, activity, tag);
    }

    /** 判断数据库是否存在指定book **/
    public final boolean isBookStored(String mediaId) {
        // Asks the database; containsMediaId answers from memory instead.
        return service.containsBook(mediaId);
    }

    /**
     * Returns a new list of serial books (BOOK_TYPE_IS_FULL_NO) whose follow flag equals isFollow.
     * The cache is loaded only if empty, and the field is reassigned to the same list the refresh
     * returns.
     */
    public final List<ShelfBook> getBooksByFollow(boolean isFollow) {
        ArrayList<ShelfBook> result = new ArrayList<ShelfBook>();
        if (orderByTime) {
            books = refreshBooks(false);
            for (ShelfBook book : books) {
                if (book.isFollow() == isFollow && book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO) {
                    result.add(book);
                }
            }
        } else {
            groupItems = refreshGroups(false);
            for (GroupItem item : groupItems) {
                for (ShelfBook book : item.list) {
                    if (book.isFollow() == isFollow && book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_NO) {
                        result.add(book);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Collects the directories of books whose media id passes DDFileManager.hasIdPrefix, from the
     * list for the current shape; the result is a new set.
     */
    public final HashSet<String> getDownloadedBookDirs() {
        HashSet<String> downloadedBookDirs = new HashSet<String>();
        if (orderByTime) {
            for (ShelfBook book : books) {
                if (DDFileManager.hasIdPrefix(book.getMediaId())) {
                    downloadedBookDirs.add(book.getBookDir());
                }
            }
        } else {
            for (GroupItem item : groupItems) {
                for (ShelfBook book : item.list) {
                    if (DDFileManager.hasIdPrefix(book.getMediaId())) {
                        downloadedBookDirs.add(book.getBookDir());
                    }
                }
            }
        }
        return downloadedBookDirs;
    }

    /** 判断书架中是否已有该book **/
    public final boolean containsMediaId(String mediaId) {
        // Checks the in-memory id set, which reflects only what was last loaded or added.
        return mediaIds == null ? false : mediaIds.contains(mediaId);
    }

    /**
     * Unfollows selected followed books and deletes selected books through the service. It then
     * removes them from memory and disk, walking backwards so index removal is safe. In group mode
     * all groups are flattened first so the service is called once.
     */
    public final void removeSelectedBooks() {
        if (orderByTime) {
            List<ShelfBook> follows = new ArrayList<ShelfBook>();
            for (ShelfBook book : books) {
                if (book.isSelect() && book.isFollow()) {
                    follows.add(book);
                }
            }
            updateFollowBooks(follows, 0);
            service.deleteSelectedBooks(books);
            for (int i = books.size() - 1; i >= 0; i--) {
                if (books.get(i).isSelect()) {
                    removeBookLocally(books.get(i));
                    books.remove(i);
                }
            }
        } else {
            List<ShelfBook> allBooks = new ArrayList<ShelfBook>();
            for (GroupItem item : groupItems) {
                allBooks.addAll(item.list);
            }
            List<ShelfBook> followBook = new ArrayList<ShelfBook>();
            for (ShelfBook book : allBooks) {
                if (book.isSelect() && book.isFollow()) {
                    followBook.add(book);
                }
            }
            updateFollowBooks(followBook, 0);
            service.deleteSelectedBooks(allBooks);

            // Emptied numbered groups are collected here and removed after the loop, so groupItems
            // is not changed while it is being iterated.
            List<GroupItem> removeItem = new ArrayList<GroupItem>();
            ArrayList<Integer> removeIds = new ArrayList<Integer>();
            for (GroupItem item : groupItems) {
                for (int i = item.list.size() - 1; i >= 0; i--) {
                    if (item.list.get(i).isSelect()) {
                        removeBookLocally(item.list.get(i));
                        item.list.remove(i);
                    }
                }
                int groupId = item.type.getId();
                if (groupId != 0 && item.list.isEmpty()) {
                    removeItem.add(item);
                    removeIds.add(groupId);
                }
            }
            if (!removeItem.isEmpty()) {
                groupItems.removeAll(removeItem);
                service.deleteGroupsById(removeIds);
                removeItem.clear();
                removeIds.clear();
            }
        }
    }

    /**
     * Clears the monthly type and deadline in memory and in the database. Both happen only when
     * the book is found in the current list.
     */
    public final void resetMonthlyPayment(String mediaId) {
        if (mediaId != null) {
            ShelfBook book = findBook(mediaId);
            if (book != null) {
                book.setMonthlyPaymentType(ShelfBook.MonthlyPaymentType.DEFAULT_VALUE);
                book.setDeadline(0);
                service.clearMonthlyPayment(mediaId);
            }
        }
    }

    /**
     * Linear search of the current shape; returns the first match, or null when none is found or
     * the list is absent.
     */
    public final ShelfBook findBook(String mediaId) {
        if (orderByTime && books != null) {
            for (ShelfBook book : books) {
                if (book.getMediaId().equals(mediaId)) {
                    return book;
                }
            }

        } else if (!orderByTime && groupItems != null) {
            for (GroupItem groups : groupItems) {
                for (ShelfBook book : groups.list) {
                    if (book.getMediaId().equals(mediaId)) {
                        return book;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Flips the flag and commits it synchronously to preferences. Neither list is reloaded, so the
     * list for the new shape keeps its old contents until refreshBooks or refreshGroups runs.
     */
    public final boolean toggleOrderByTime() {
        orderByTime = !orderByTime ? true : false;
        boolean isOrderByTime = orderByTime;
        SharedPreferences.Editor edit = context.getSharedPreferences("shelf_pre", Context.MODE_PRIVATE).edit();
        edit.putBoolean("shelf_order_time", isOrderByTime);
        edit.commit();
        return orderByTime;
    }

    /**
     * Sets the down flag on every cached book with this sale id in the current shape, then writes
     * one matched book through updateBook. An empty or null sale id does nothing.
     */
    public final void markBookDown(String saleId) {
        if (TextUtils.isEmpty(saleId)) {
            return;
        }
        ShelfBook replaced = null;

        if (orderByTime && books != null) {
            for (ShelfBook book : books) {
                if (saleId.equals(book.getSaleId())) {
                    book.setDown(true);
                    replaced = book;
                }
            }

        } else if (!orderByTime && groupItems != null) {
            for (GroupItem groups : groupItems) {
                for (ShelfBook book : groups.list) {
                    if (saleId.equals(book.getSaleId())) {
                        book.setDown(true);
                        replaced = book;
                    }
                }

            }
        }
        if (replaced != null) {
            service.updateBook(replaced);
        }
    }

    /**
     * Callers use this to decide whether to read getBooks or the group list.
     */
    public final boolean isOrderByTime() {
        return orderByTime;
    }

    /**
     * Null until one of the show methods has created the dialog.
     */
    public final ConfirmDialog getConfirmDialog() {
        return confirmDialog;
    }

    /**
     * Sorts the ungrouped books into buckets keyed by their GroupType id and persists them through
     * saveGroups. In group mode it then rebuilds the in-memory groups. Returns how many books left
     * the ungrouped set. For example, 5 ungrouped books of which 2 have type id 0 gives 3.
     */
    public final int regroupBooks() {
        List<ShelfBook> books = new ArrayList<ShelfBook>();
        if (orderByTime) {
            for (ShelfBook b : this.books) {
                if (b.getGroupId() == 0) {
                    books.add(b);
                }
            }
        } else {
            // Aliases the ungrouped list itself; it is cleared below, but the buckets already hold
            // its books and the size is taken first.
            books = groupItems.get(0).list;
        }
        if (books.isEmpty()) {
            return 0;
        }
        int oldBoolkSize = books.size();
        SparseArray<GroupItem> groupsSparse = new SparseArray<GroupItem>();
        for (ShelfBook b : books) {
            // Each bucket gets a copy of the first book's GroupType, so the books' own type
            // objects are not shared with the new groups.
            GroupItem item = groupsSparse.get(b.getGroupType().getId(), null);
            if (item != null) {
                item.list.add(b);
            } else {
                List<ShelfBook> subBooks = new ArrayList<ShelfBook>();
                subBooks.add(b);
                GroupType subType = new GroupType();
                subType.setId(b.getGroupType().getId());
                subType.setName(b.getGroupType().getName());
                item = new GroupItem(subType, subBooks);
                groupsSparse.put(subType.getId(), item);
            }
        }
        service.saveGroups(groupsSparse);

        if (!orderByTime) {
            groupItems.get(0).list.clear();
            for (int i = 0, iend = groupsSparse.size(); i < iend; i++) {
                GroupItem sub = groupsSparse.valueAt(i);
                if (sub.type.getId() == 0) {
                    groupItems.get(0).list.addAll(sub.list);// 第一个列表对应为无组别书列表(groupId = 0)
                } else {
                    // 已有分组：合并到对应分组，找不到则忽略
                    if (!sub.isNew) {
                        for (GroupItem group : groupItems) {
                            if (group.type.getId() == sub.type.getId()) {
                                group.list.addAll(0, sub.list);
                                break;
                            }
                        }
                        continue;
                    }
                    groupItems.add(1, sub);
                }
            }
        }
        // Bucket 0 holds the books that stay ungrouped, so subtracting it gives the number that
        // moved.
        GroupItem noGroup = groupsSparse.get(0, null);
        int size = noGroup != null ? oldBoolkSize - noGroup.list.size() : oldBoolkSize;
        return size;
    }

    /**
     * Saves the app's pending books to the database, then imports them into the current list
     * through importPendingBooks, which also clears the pending list.
     */
    public final void syncLocalBooks() {
        DDOriginalApp app = (DDOriginalApp) context;
        List<ShelfBook> pendingBooks = app.getShelfBooks();
        service.saveShelfBooks(pendingBooks);
        if (!pendingBooks.isEmpty()) {
            importPendingBooks();
        }
    }

    // 获取证书的监听者
    class GetKeyCommandListener implements OnCommandListener {

        /**
         * Keeps the book and the requesting activity so the certificate reply can finish that
         * book's download or open it.
         */
        private ShelfBook book;
        private Activity activity;

        public GetKeyCommandListener(ShelfBook book, Activity activity) {
            this.book = book;
            this.activity = activity;
        }

        /**
         * Parses the reply. A non-zero status.code shows its message, or a default text, resets
         * the book to UNSTART, and broadcasts a refresh for its id. Code 0 encrypts
         * data.certificate as the key and saves the book. Full books then download and serial ones
         * open. A malformed reply takes the failure path with a different message.
         */
        @Override
        public void onSuccess(Object result, NetResult resultCode) {
            String resultStr = (String) result;
            try {
                JSONObject resultObject = new JSONObject(resultStr);
                final int code = resultObject.getJSONObject("status").optInt("code");
                if (code != 0) {
                    String msg = resultObject.getJSONObject("status").optString("message", "");
                    if (msg.isEmpty()) {
                        msg = context.getString(R.string.get_mediaid_err);
                    }
                    book.setDownloadStatus(DownloadConstant.Status.UNSTART);
                    // The broadcast carries the book id so the shelf list can redraw that book's
                    // download state.
                    Intent i = new Intent("dangdang.broadcast.refresh.list");
                    i.putExtra("bookId", book.getMediaId());
                    context.sendBroadcast(i);
                    UiUtil.showToast(msg);
                } else {
                    JSONObject dataObject = resultObject.getJSONObject("data");
                    String certificate = dataObject.getString("certificate");
                    book.setBookKey(encryptString(certificate));
                    // 向数据库中添加book信息
                    service.saveBook(book);
                    if (book.getBookType() == ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES) {// 是完本
                        startDownload(book);
                    } else {
                        openBook(activity, book);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String msg = context.getString(R.string.get_mediaid_fail);
                book.setDownloadStatus(DownloadConstant.Status.UNSTART);
                Intent i = new Intent("dangdang.broadcast.refresh.list");
                i.putExtra("bookId", book.getMediaId());
                context.sendBroadcast(i);
                UiUtil.showToast(msg);
            }

        }

        /**
         * Network failure takes the same reset, broadcast and toast path as an error status, so
         * the book can be retried.
         */
        @Override
        public void onFailed(NetResult reasonCode) {
            String msg = context.getString(R.string.get_mediaid_err);
            book.setDownloadStatus(DownloadConstant.Status.UNSTART);
            Intent i = new Intent("dangdang.broadcast.refresh.list");
            i.putExtra("bookId", book.getMediaId());
            context.sendBroadcast(i);
            UiUtil.showToast(msg);
        }
    }

}
