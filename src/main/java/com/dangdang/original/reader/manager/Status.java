package com.dangdang.original.reader.manager;

/**
 * Status values of bookmarks and notes: 1 new, 2 updated, 3 deleted.
 */
public class Status {

    public static boolean isNew(int status) {
        return status == 1;
    }

    public static boolean isUpdated(int status) {
        return status == 2;
    }

    public static boolean isDeleted(int status) {
        return status == 3;
    }
}
