package com.dangdang.original.shelf.domain;

import com.dangdang.zframework.network.download.DownloadConstant;

/**
 * A book on the shelf. select and downloadStatus are screen state and are not stored. Equality
 * is identity: two objects for one mediaId are different list entries.
 */
public class ShelfBook extends ShelfBaseBook {

    /** Finished work or serial; stored and sent in intents as the ordinal (0 = serial). */
    public enum BookType {
        BOOK_TYPE_IS_FULL_NO, BOOK_TYPE_IS_FULL_YES;

        /** Maps an isFull value (or an ordinal): 0 is a serial, anything else a finished work. */
        public static BookType valueOf(int value) {
            return value == 0 ? BOOK_TYPE_IS_FULL_NO : BOOK_TYPE_IS_FULL_YES;
        }
    }

    /** How the book is held; ALL = borrowed through the monthly payment. Stored as the ordinal. */
    public enum MonthlyPaymentType {
        DEFAULT_VALUE, ALL;

        /** 1 is ALL, anything else DEFAULT_VALUE. */
        public static MonthlyPaymentType valueOf(int value) {
            return value == 1 ? ALL : DEFAULT_VALUE;
        }
    }

    private String bookDir;
    private long bookSize;
    private int bookFinish;
    private byte[] bookKey;
    private BookType bookType = BookType.BOOK_TYPE_IS_FULL_NO;
    private String readProgress;
    private boolean follow;
    private int localLastIndexOrder;
    private int serverLastIndexOrder;
    private long lastTime;
    private int groupId;
    private GroupType groupType;
    private String userId;
    private String userName;
    private MonthlyPaymentType monthlyPaymentType = MonthlyPaymentType.DEFAULT_VALUE;
    private long deadline;
    private boolean down;
    private boolean select;
    private DownloadConstant.Status downloadStatus;

    public String getBookDir() {
        return bookDir;
    }

    public void setBookDir(String bookDir) {
        this.bookDir = bookDir;
    }

    public long getBookSize() {
        return bookSize;
    }

    public void setBookSize(long bookSize) {
        this.bookSize = bookSize;
    }

    /** 1 = downloaded or complete, 0 = still downloading */
    public int getBookFinish() {
        return bookFinish;
    }

    public void setBookFinish(int bookFinish) {
        this.bookFinish = bookFinish;
    }

    public byte[] getBookKey() {
        return bookKey;
    }

    public void setBookKey(byte[] bookKey) {
        this.bookKey = bookKey;
    }

    public BookType getBookType() {
        return bookType;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    public String getReadProgress() {
        return readProgress;
    }

    public void setReadProgress(String readProgress) {
        this.readProgress = readProgress;
    }

    public boolean isFollow() {
        return follow;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public int getLocalLastIndexOrder() {
        return localLastIndexOrder;
    }

    public void setLocalLastIndexOrder(int localLastIndexOrder) {
        this.localLastIndexOrder = localLastIndexOrder;
    }

    public int getServerLastIndexOrder() {
        return serverLastIndexOrder;
    }

    public void setServerLastIndexOrder(int serverLastIndexOrder) {
        this.serverLastIndexOrder = serverLastIndexOrder;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /** The group named after the book's category, which quick grouping moves it to. */
    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public MonthlyPaymentType getMonthlyPaymentType() {
        return monthlyPaymentType;
    }

    public void setMonthlyPaymentType(MonthlyPaymentType monthlyPaymentType) {
        this.monthlyPaymentType = monthlyPaymentType;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    /** taken off sale */
    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public DownloadConstant.Status getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(DownloadConstant.Status downloadStatus) {
        this.downloadStatus = downloadStatus;
    }
}
