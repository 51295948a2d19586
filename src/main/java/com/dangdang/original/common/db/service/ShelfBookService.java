/*
 * Keeps the bookshelf in two SQLite tables: one row per book, keyed by media_id, and one row per
 * named group. Every book read goes through queryBooks and toBook, and every book inserted through
 * insertIfAbsent or saveBooks; both paths call fillGroupType, which derives a GroupType from the
 * book's category. A category with no stored group gets an id from nextGroupId, which it keeps in
 * pendingGroupIds until addGroup, renameGroup or saveGroups stores a group of that name. The map
 * is held only in memory, so ids handed out are forgotten when the process ends. After moves and
 * deletes, dropEmptyGroups removes the groups left without books.
 */
package com.dangdang.original.common.db.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dangdang.original.R;
import com.dangdang.original.shelf.domain.GroupItem;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ShelfBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SQLite store of the shelf books and groups. One instance per process; every method is
 * synchronized, as the shelf calls it from the UI thread, AsyncTasks and the Wi-Fi workers.
 * Rows are not filtered by user. A book's groupType is the group named after its category: an
 * existing group of that name, or an id handed out here until quick grouping creates the group.
 */
public class ShelfBookService {
    /**
     * These names are used by the query helpers, but dropEmptyGroups, nextGroupId and the CREATE
     * statements spell the tables out in SQL text, so renaming a table means changing those
     * strings too.
     */
    private static final String BOOK = "shelf_book";
    private static final String GROUP = "shelf_group";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ShelfBookService instance;

    /**
     * Used only to read the default name of the ungrouped entry in getAllGroups.
     */
    private final Context context;
    private final SQLiteOpenHelper dbHelper;
    /** category -> group id handed out for categories that have no group yet */
    private final HashMap<String, Integer> pendingGroupIds = new HashMap<String, Integer>();

    private ShelfBookService(Context context) {
        this.context = context;
        // Version 1 with an empty onUpgrade: raising the version leaves existing tables as they
        // are, so a changed schema here reaches only databases created after the change.
        this.dbHelper = new SQLiteOpenHelper(context, "ddoriginal_shelf.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Has no AUTOINCREMENT because ids are always written explicitly, by addGroup,
                // saveGroups or renameGroup. Id 0 stands for "ungrouped", and a row with id 0
                // exists only after renameGroup(0, ...).
                db.execSQL("CREATE TABLE shelf_group (_id INTEGER PRIMARY KEY, name TEXT NOT NULL,"
                        + " create_time INTEGER NOT NULL DEFAULT 0)");
                // The UNIQUE media_id is the conflict that insertIfAbsent ignores and saveBooks
                // replaces. A group_id of 0 means ungrouped, and book_type and
                // monthly_payment_type hold enum ordinals.
                db.execSQL("CREATE TABLE shelf_book (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " media_id TEXT NOT NULL UNIQUE, sale_id TEXT, title TEXT, author_penname TEXT,"
                        + " cover_pic TEXT, descs TEXT, categorys TEXT, book_dir TEXT,"
                        + " book_size INTEGER DEFAULT 0, book_finish INTEGER DEFAULT 0, book_key BLOB,"
                        + " book_type INTEGER DEFAULT 0, read_progress TEXT, is_follow INTEGER DEFAULT 0,"
                        + " local_last_index_order INTEGER DEFAULT 0, server_last_index_order INTEGER DEFAULT 0,"
                        + " last_time INTEGER DEFAULT 0, group_id INTEGER DEFAULT 0, user_id TEXT, user_name TEXT,"
                        + " monthly_payment_type INTEGER DEFAULT 0, deadline INTEGER DEFAULT 0,"
                        + " is_down INTEGER DEFAULT 0)");
                // Serves the book_dir lookup in deleteBookByDir.
                db.execSQL("CREATE INDEX idx_shelf_book_dir ON shelf_book(book_dir)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized ShelfBookService getInstance(Context context) {
        if (instance == null) {
            // Holds the application context, so the singleton keeps no activity alive.
            instance = new ShelfBookService(context.getApplicationContext());
        }
        return instance;
    }

    private SQLiteDatabase db() {
        // The helper opens the database on the first call, running onCreate on a new file, and
        // returns the same connection on later calls.
        return dbHelper.getWritableDatabase();
    }

    /**
     * Turns each selection argument into text with String.valueOf, e.g. args(5, "x") gives {"5",
     * "x"}. A null becomes the four-letter string "null", so a null mediaId matches only a row
     * whose media_id is that text.
     */
    private static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    // ---------------------------------------------------------------- rows

    private static ContentValues toValues(ShelfBook book) {
        // Leaves out _id, so an insert gets the next AUTOINCREMENT value. group_id comes from
        // book.getGroupId(), not from the GroupType that fillGroupType sets.
        ContentValues v = new ContentValues();
        v.put("media_id", book.getMediaId());
        v.put("sale_id", book.getSaleId());
        v.put("title", book.getTitle());
        v.put("author_penname", book.getAuthorPenname());
        v.put("cover_pic", book.getCoverPic());
        v.put("descs", book.getDescs());
        v.put("categorys", book.getCategorys());
        v.put("book_dir", book.getBookDir());
        v.put("book_size", book.getBookSize());
        v.put("book_finish", book.getBookFinish());
        v.put("book_key", book.getBookKey());
        // A null type is stored as 0, the same as the first constant, so the order of BookType's
        // constants is part of the stored format; monthly_payment_type below works the same way.
        v.put("book_type", book.getBookType() == null ? 0 : book.getBookType().ordinal());
        v.put("read_progress", book.getReadProgress());
        // Booleans are stored as 1 or 0, and toBook reads any non-zero value as true.
        v.put("is_follow", book.isFollow() ? 1 : 0);
        v.put("local_last_index_order", book.getLocalLastIndexOrder());
        v.put("server_last_index_order", book.getServerLastIndexOrder());
        v.put("last_time", book.getLastTime());
        v.put("group_id", book.getGroupId());
        v.put("user_id", book.getUserId());
        v.put("user_name", book.getUserName());
        v.put("monthly_payment_type", book.getMonthlyPaymentType() == null ? 0
                : book.getMonthlyPaymentType().ordinal());
        v.put("deadline", book.getDeadline());
        v.put("is_down", book.isDown() ? 1 : 0);
        return v;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter. The final
     * fillGroupType can query shelf_group and add an entry to pendingGroupIds, so merely reading
     * books can hand out ids.
     */
    private ShelfBook toBook(SQLiteDatabase db, Cursor c) {
        ShelfBook book = new ShelfBook();
        book.setMediaId(c.getString(c.getColumnIndexOrThrow("media_id")));
        book.setSaleId(c.getString(c.getColumnIndexOrThrow("sale_id")));
        book.setTitle(c.getString(c.getColumnIndexOrThrow("title")));
        book.setAuthorPenname(c.getString(c.getColumnIndexOrThrow("author_penname")));
        book.setCoverPic(c.getString(c.getColumnIndexOrThrow("cover_pic")));
        book.setDescs(c.getString(c.getColumnIndexOrThrow("descs")));
        book.setCategorys(c.getString(c.getColumnIndexOrThrow("categorys")));
        book.setBookDir(c.getString(c.getColumnIndexOrThrow("book_dir")));
        book.setBookSize(c.getLong(c.getColumnIndexOrThrow("book_size")));
        book.setBookFinish(c.getInt(c.getColumnIndexOrThrow("book_finish")));
        book.setBookKey(c.getBlob(c.getColumnIndexOrThrow("book_key")));
        book.setBookType(ShelfBook.BookType.valueOf(c.getInt(c.getColumnIndexOrThrow("book_type"))));
        book.setReadProgress(c.getString(c.getColumnIndexOrThrow("read_progress")));
        book.setFollow(c.getInt(c.getColumnIndexOrThrow("is_follow")) != 0);
        book.setLocalLastIndexOrder(c.getInt(c.getColumnIndexOrThrow("local_last_index_order")));
        book.setServerLastIndexOrder(c.getInt(c.getColumnIndexOrThrow("server_last_index_order")));
        book.setLastTime(c.getLong(c.getColumnIndexOrThrow("last_time")));
        book.setGroupId(c.getInt(c.getColumnIndexOrThrow("group_id")));
        book.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
        book.setUserName(c.getString(c.getColumnIndexOrThrow("user_name")));
        book.setMonthlyPaymentType(ShelfBook.MonthlyPaymentType.valueOf(
                c.getInt(c.getColumnIndexOrThrow("monthly_payment_type"))));
        book.setDeadline(c.getLong(c.getColumnIndexOrThrow("deadline")));
        book.setDown(c.getInt(c.getColumnIndexOrThrow("is_down")) != 0);
        // The GroupType follows the category, while groupId follows the stored group_id column;
        // the two can differ, e.g. after a book is moved by hand.
        fillGroupType(db, book);
        return book;
    }

    private List<ShelfBook> queryBooks(SQLiteDatabase db, String selection, String[] selectionArgs) {
        List<ShelfBook> books = new ArrayList<ShelfBook>();
        // Selects every column, newest last_time first; the lists of getAllGroups keep this order.
        Cursor c = db.query(BOOK, null, selection, selectionArgs, null, null, "last_time DESC");
        try {
            while (c.moveToNext()) {
                books.add(toBook(db, c));
            }
        } finally {
            // Closed in finally, so an exception thrown by toBook does not leak the cursor.
            c.close();
        }
        return books;
    }

    private ShelfBook findBook(SQLiteDatabase db, String mediaId) {
        // media_id is UNIQUE, so the list holds one book at most.
        List<ShelfBook> books = queryBooks(db, "media_id=?", args(mediaId));
        return books.isEmpty() ? null : books.get(0);
    }

    /** A group lasts while it holds books: drops the groups (other than 0) that hold none. */
    private static void dropEmptyGroups(SQLiteDatabase db) {
        // Group 0 is spared so that a stored ungrouped name survives. A group made by addGroup
        // that has no books yet is removed by the next move or delete that calls this method.
        db.delete(GROUP, "_id<>0 AND _id NOT IN (SELECT group_id FROM shelf_book)", null);
    }

    private boolean insertIfAbsent(SQLiteDatabase db, ShelfBook book) {
        fillGroupType(db, book);
        // The insert returns -1 when the media_id is already stored, so the result is true only
        // for a new row.
        return db.insertWithOnConflict(BOOK, null, toValues(book), SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    // ---------------------------------------------------------------- group ids

    private int findGroupId(SQLiteDatabase db, String name) {
        // Matches the name exactly and returns -1 when none is found. If several groups share a
        // name, it returns whichever row the query yields first.
        Cursor c = db.query(GROUP, new String[] { "_id" }, "name=?", args(name), null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : -1;
        } finally {
            c.close();
        }
    }

    private boolean groupExists(SQLiteDatabase db, int id) {
        Cursor c = db.query(GROUP, new String[] { "_id" }, "_id=?", args(id), null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** A new group id: above every stored group, every group a book names and every id handed out to a category. */
    private int nextGroupId(SQLiteDatabase db) {
        // E.g. with groups 3 and 5 stored, a book naming group 7, and the pending map {"History":
        // 8}, this gives 9. The book column is included so that the id of a deleted group is not
        // reused while books still name it.
        int max = 0;
        Cursor c = db.rawQuery("SELECT MAX(m) FROM (SELECT MAX(_id) AS m FROM shelf_group"
                + " UNION ALL SELECT MAX(group_id) FROM shelf_book)", null);
        try {
            if (c.moveToFirst()) {
                max = c.getInt(0);
            }
        } finally {
            c.close();
        }
        // Counting pending ids keeps two categories that have no group yet from being given the
        // same id.
        for (Integer id : pendingGroupIds.values()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /** Names the book's groupType after its category; no category gives the ungrouped id 0. */
    private void fillGroupType(SQLiteDatabase db, ShelfBook book) {
        // Example: category "Fantasy" with no group of that name and no pending id takes
        // nextGroupId, say 4, and records it, so every later "Fantasy" book also gets 4 until a
        // "Fantasy" group is stored. An empty or null category gives 0.
        String category = book.getCategorys();
        int id = 0;
        if (!TextUtils.isEmpty(category)) {
            id = findGroupId(db, category);
            if (id < 0) {
                Integer pending = pendingGroupIds.get(category);
                id = pending != null ? pending : nextGroupId(db);
                pendingGroupIds.put(category, id);
            }
        }
        // A GroupType already on the book is changed in place rather than replaced; the name is
        // set to the category even when that is null.
        GroupType type = book.getGroupType() != null ? book.getGroupType() : new GroupType();
        type.setId(id);
        type.setName(category);
        book.setGroupType(type);
    }

    // ---------------------------------------------------------------- books

    /** Every book, newest first. */
    public synchronized List<ShelfBook> getAllBooks() {
        return queryBooks(db(), null, null);
    }

    /** Books whose title or author contains the keyword, newest first. */
    public synchronized List<ShelfBook> searchBooks(String keyword) {
        // The keyword is placed into the pattern as given, so a % or _ in it acts as a wildcard,
        // and a null keyword searches for "%null%".
        String like = "%" + keyword + "%";
        return queryBooks(db(), "title LIKE ? OR author_penname LIKE ?", args(like, like));
    }

    public synchronized ShelfBook getShelfBook(String mediaId) {
        return findBook(db(), mediaId);
    }

    /** The stored row with the book's mediaId, or null. */
    public synchronized ShelfBook queryBook(ShelfBook book) {
        return findBook(db(), book.getMediaId());
    }

    public synchronized boolean containsBook(String mediaId) {
        // Counts the matching rows without building ShelfBook objects.
        return DatabaseUtils.queryNumEntries(db(), BOOK, "media_id=?", args(mediaId)) > 0;
    }

    /**
     * Inserts the book, or updates the stored row of its mediaId (keeping the row's group).
     * Returns the row stored before, or null when the book was inserted.
     */
    public synchronized ShelfBook saveBook(ShelfBook book) {
        SQLiteDatabase db = db();
        // The lookup and the write both happen under the method's lock, so no other call of this
        // class can store the same mediaId between them.
        ShelfBook stored = findBook(db, book.getMediaId());
        if (stored == null) {
            insertIfAbsent(db, book);
        } else {
            ContentValues values = toValues(book);
            // group_id is dropped so an update keeps the row's current group; every other column,
            // last_time included, takes the passed book's values.
            values.remove("group_id");
            db.update(BOOK, values, "media_id=?", args(book.getMediaId()));
        }
        return stored;
    }

    /** Inserts the book and returns null; a book already stored is returned unchanged. */
    public synchronized ShelfBook addBookIfAbsent(ShelfBook book) {
        SQLiteDatabase db = db();
        ShelfBook stored = findBook(db, book.getMediaId());
        if (stored == null) {
            // Runs only after the lookup found nothing, so the CONFLICT_IGNORE inside is not
            // expected to trigger here.
            insertIfAbsent(db, book);
        }
        return stored;
    }

    /** Inserts each book not stored yet, in one transaction. */
    public synchronized void saveShelfBooks(List<ShelfBook> books) {
        SQLiteDatabase db = db();
        // Rows whose media_id is already stored are left untouched; an exception before
        // setTransactionSuccessful rolls back the whole list.
        db.beginTransaction();
        try {
            for (ShelfBook book : books) {
                insertIfAbsent(db, book);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Inserts each book, replacing a stored row of the same mediaId. */
    public synchronized void saveBooks(List<ShelfBook> books) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ShelfBook book : books) {
                fillGroupType(db, book);
                // REPLACE deletes the stored row and inserts a new one, so, unlike saveBook,
                // group_id takes the passed book's value and the row gets a new _id.
                db.insertWithOnConflict(BOOK, null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Stores the book type and chapter indexes the server sync brought. */
    public synchronized void saveSyncedBooks(List<ShelfBook> books) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ShelfBook book : books) {
                ContentValues v = new ContentValues();
                // A book with no book type throws here, and endTransaction then rolls back every
                // book of the list.
                v.put("book_type", book.getBookType().ordinal());
                v.put("server_last_index_order", book.getServerLastIndexOrder());
                v.put("local_last_index_order", book.getLocalLastIndexOrder());
                db.update(BOOK, v, "media_id=?", args(book.getMediaId()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Writes every stored field of the book to its row. */
    public synchronized void updateBook(ShelfBook book) {
        // Writes group_id too, unlike saveBook; an unknown mediaId matches no row and nothing is
        // written.
        db().update(BOOK, toValues(book), "media_id=?", args(book.getMediaId()));
    }

    /**
     * Stores the reading state and makes the book (and its group) the most recent.
     * Returns "time" (the new last time) and "groupId" (the book's group, -1 if not stored).
     */
    public synchronized HashMap<String, Long> updateReadInfo(String mediaId, String progress, byte[] key,
            boolean follow) {
        SQLiteDatabase db = db();
        long now = System.currentTimeMillis();
        long groupId = -1;
        // group_id is read first because the group must be refreshed along with the book; groupId
        // stays -1 when the mediaId is not stored.
        Cursor c = db.query(BOOK, new String[] { "group_id" }, "media_id=?", args(mediaId), null, null, null);
        try {
            if (c.moveToFirst()) {
                groupId = c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("read_progress", progress);
        v.put("book_key", key);
        v.put("is_follow", follow ? 1 : 0);
        v.put("last_time", now);
        db.update(BOOK, v, "media_id=?", args(mediaId));
        // Group 0 is included, but its update matches a row only if renameGroup has stored one.
        // E.g. a book in group 3 returns {"time": now, "groupId": 3}.
        if (groupId >= 0) {
            ContentValues g = new ContentValues();
            g.put("create_time", now);
            db.update(GROUP, g, "_id=?", args(groupId));
        }
        HashMap<String, Long> result = new HashMap<String, Long>();
        result.put("time", now);
        result.put("groupId", groupId);
        return result;
    }

    /** Sets the deadline of every book held with the given monthly payment type. */
    public synchronized void updateDeadline(ShelfBook.MonthlyPaymentType type, long deadline) {
        ContentValues v = new ContentValues();
        v.put("deadline", deadline);
        // Matches on the stored ordinal, so every book held with that type gets the same deadline.
        db().update(BOOK, v, "monthly_payment_type=?", args(type.ordinal()));
    }

    public synchronized void clearMonthlyPayment(String mediaId) {
        ContentValues v = new ContentValues();
        // Resets both columns, leaving the book with the DEFAULT_VALUE ordinal and no deadline.
        v.put("monthly_payment_type", ShelfBook.MonthlyPaymentType.DEFAULT_VALUE.ordinal());
        v.put("deadline", 0L);
        db().update(BOOK, v, "media_id=?", args(mediaId));
    }

    /** Marks the book as not downloaded and most recent; returns the new last time. */
    public synchronized long resetBookDownload(String mediaId) {
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("book_finish", 0);
        v.put("last_time", now);
        db().update(BOOK, v, "media_id=?", args(mediaId));
        return now;
    }

    public synchronized void setBooksFollow(List<ShelfBook> books, boolean follow) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            v.put("is_follow", follow ? 1 : 0);
            for (ShelfBook book : books) {
                db.update(BOOK, v, "media_id=?", args(book.getMediaId()));
                // The passed objects are changed as well, so the caller's list matches the table
                // without reading it again.
                book.setFollow(follow);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Puts the books into the group and makes the group the most recent one. */
    public synchronized void moveBooksToGroup(List<ShelfBook> books, int groupId) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            ContentValues v = new ContentValues();
            v.put("group_id", groupId);
            for (ShelfBook book : books) {
                db.update(BOOK, v, "media_id=?", args(book.getMediaId()));
                book.setGroupId(groupId);
            }
            // Id 0 means "ungrouped"; it is not refreshed, as no stored group 0 need exist.
            if (groupId != 0) {
                ContentValues g = new ContentValues();
                g.put("create_time", System.currentTimeMillis());
                db.update(GROUP, g, "_id=?", args(groupId));
            }
            // Must run after the updates: moving the last book of group 5 into group 7 leaves
            // group 5 empty, and it is deleted here, while group 7 survives because it now holds
            // books.
            dropEmptyGroups(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteBook(String mediaId) {
        SQLiteDatabase db = db();
        // The two statements run without a transaction, but under the method's lock.
        db.delete(BOOK, "media_id=?", args(mediaId));
        dropEmptyGroups(db);
    }

    /** Deletes the book stored at that path; true if a row was removed. */
    public synchronized boolean deleteBookByDir(String dir) {
        SQLiteDatabase db = db();
        // Compares the whole path through the index; if several rows share a dir, all of them go.
        boolean deleted = db.delete(BOOK, "book_dir=?", args(dir)) > 0;
        dropEmptyGroups(db);
        return deleted;
    }

    /** Deletes the books of the list that are selected. */
    public synchronized void deleteSelectedBooks(List<ShelfBook> books) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ShelfBook book : books) {
                // Only books whose isSelect() is true are deleted; the others are skipped.
                if (book.isSelect()) {
                    db.delete(BOOK, "media_id=?", args(book.getMediaId()));
                }
            }
            dropEmptyGroups(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------- groups

    /**
     * The ungrouped group (id 0) first, then the groups, most recent first; each list newest
     * first. Books of a group that is no longer stored count as ungrouped.
     */
    public synchronized List<GroupItem> getAllGroups() {
        SQLiteDatabase db = db();
        List<GroupItem> groups = new ArrayList<GroupItem>();
        GroupType ungrouped = new GroupType();
        // The ungrouped entry always comes first, with id 0 and the default name, until a stored
        // row 0 overrides them below.
        ungrouped.setName(context.getString(R.string.noclassify));
        GroupItem first = new GroupItem(ungrouped, new ArrayList<ShelfBook>());
        groups.add(first);
        SparseArray<GroupItem> byId = new SparseArray<GroupItem>();
        byId.put(0, first);

        // Ordered by create_time, which updateReadInfo, moveBooksToGroup, renameGroup and
        // saveGroups set to the current time, so recently used groups come first.
        Cursor c = db.query(GROUP, null, null, null, null, null, "create_time DESC");
        try {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                String name = c.getString(c.getColumnIndexOrThrow("name"));
                long createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
                // Row 0 only renames the entry already at the head of the list, so there is never
                // a second ungrouped item.
                if (id == 0) {
                    ungrouped.setName(name);
                    ungrouped.setCreateTime(createTime);
                    continue;
                }
                GroupType type = new GroupType();
                type.setId(id);
                type.setName(name);
                type.setCreateTime(createTime);
                GroupItem item = new GroupItem(type, new ArrayList<ShelfBook>());
                groups.add(item);
                byId.put(id, item);
            }
        } finally {
            c.close();
        }

        // The books arrive newest first, so each group's list keeps that order.
        for (ShelfBook book : queryBooks(db, null, null)) {
            // A group_id with no stored group, e.g. one removed by deleteGroup, falls back to the
            // ungrouped entry.
            byId.get(book.getGroupId(), first).list.add(book);
        }
        return groups;
    }

    /** Whether a group of that name is stored. */
    public synchronized boolean containsGroup(String name) {
        return findGroupId(db(), name) >= 0;
    }

    /** Stores a new group and returns its id (never 0). */
    public synchronized int addGroup(String name, long createTime) {
        SQLiteDatabase db = db();
        // Example: with pending {"Fantasy": 4} and no larger id, this gives 5; removing the
        // pending entry then lets fillGroupType find the stored group and give "Fantasy" books id
        // 5. No check is made for a duplicate name here.
        int id = nextGroupId(db);
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("name", name);
        v.put("create_time", createTime);
        db.insert(GROUP, null, v);
        pendingGroupIds.remove(name);
        return id;
    }

    /** Renames the group and makes it the most recent; returns its new create time, or 0 if not stored. */
    public synchronized long renameGroup(int id, String name) {
        SQLiteDatabase db = db();
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("name", name);
        v.put("create_time", now);
        // When no row matched, only id 0 goes on: the ungrouped row is created the first time it
        // is renamed, and any other unknown id returns 0.
        if (db.update(GROUP, v, "_id=?", args(id)) == 0) {
            if (id != 0) {
                return 0;
            }
            v.put("_id", 0);
            db.insert(GROUP, null, v);
        }
        // A group of the new name now exists, so fillGroupType will find it by name instead of
        // using a pending id.
        pendingGroupIds.remove(name);
        return now;
    }

    public synchronized void deleteGroup(int id) {
        // The books keep their group_id, so getAllGroups lists them as ungrouped, and nextGroupId
        // still counts the id.
        db().delete(GROUP, "_id=?", args(id));
    }

    public synchronized void deleteGroups(List<GroupItem> groups) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (GroupItem item : groups) {
                // Each group is deleted by its type id; the books are left as they are, as in
                // deleteGroup.
                db.delete(GROUP, "_id=?", args(item.type.getId()));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteGroupsById(ArrayList<Integer> ids) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Integer id : ids) {
                db.delete(GROUP, "_id=?", args(id));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Quick grouping: for each key other than 0, creates the group (id = key, name = its type's
     * name) unless stored, marking isNew, then moves the item's books into it.
     */
    public synchronized void saveGroups(SparseArray<GroupItem> groups) {
        // The keys are group ids; a key equal to an id that fillGroupType handed out turns that
        // pending category into a stored group. Key 0 is skipped, as ungrouped has no row to
        // create.
        SQLiteDatabase db = db();
        long now = System.currentTimeMillis();
        db.beginTransaction();
        try {
            for (int i = 0; i < groups.size(); i++) {
                int id = groups.keyAt(i);
                if (id == 0) {
                    continue;
                }
                GroupItem item = groups.valueAt(i);
                // isNew is written to the caller's item, so the caller can tell which groups this
                // call created.
                item.isNew = !groupExists(db, id);
                if (item.isNew) {
                    ContentValues g = new ContentValues();
                    g.put("_id", id);
                    g.put("name", item.type.getName());
                    g.put("create_time", now);
                    db.insert(GROUP, null, g);
                    item.type.setCreateTime(now);
                    // The category now has a stored group, so its pending id is dropped;
                    // findGroupId returns the same id from now on.
                    pendingGroupIds.remove(item.type.getName());
                }
                ContentValues v = new ContentValues();
                v.put("group_id", id);
                // No dropEmptyGroups here, so groups the books left keep their rows even when
                // emptied, until a later move or delete removes them.
                for (ShelfBook book : item.list) {
                    db.update(BOOK, v, "media_id=?", args(book.getMediaId()));
                    book.setGroupId(id);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
