/*
 * Turns local files into shelf book records, saves them through ShelfBookService and announces
 * changes by broadcast. addBook wraps one path in a selected ScanItem and reuses addBooks.
 * addBooks builds records only for selected items, saves them, and when any were built stores them
 * on the application object and broadcasts a booklist refresh. removeBook deletes by path and
 * broadcasts only when the delete succeeds.
 */
package com.dangdang.original.shelf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.db.service.ShelfBookService;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ScanItem;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.zframework.utils.MD5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TxtCommonParam {
    private Context context;
    private ShelfBookService bookService;

    public TxtCommonParam(Context context, ShelfBookService bookService) {
        this.context = context;
        this.bookService = bookService;
    }
    /**
     * 添加一本书
     * 
     * @param absolutePath 绝对路径
     */
    public final void addBook(String absolutePath) {
        List<ScanItem> list = new ArrayList<ScanItem>();
        ScanItem item = new ScanItem(new File(absolutePath), true);
        list.add(item);
        this.addBooks(list);
    }

    /**
     * 批量添加选中的书
     */
    public final void addBooks(List<ScanItem> books) {
        // Holds the lastTime values already given out in this call.
        HashSet<Long> timeList = new HashSet<Long>();
        if (books != null && books.size() > 0) {
            List<ShelfBook> list = new ArrayList<ShelfBook>();
            for (int i = 0; i < books.size(); i++) {
                ScanItem si = books.get(i);
                if (si.select) {
                    String absolutePath = si.file.getAbsolutePath();
                    ShelfBook b = new ShelfBook();
                    // The media id is a prefix derived from the path plus the MD5 of the absolute
                    // path, so the same path always yields the same id.
                    b.setMediaId(DDFileManager.getFileIdPrefix(absolutePath) + MD5Util.getMD5(absolutePath));
                    b.setTitle(DDFileManager.getFileNameWithoutExtension(absolutePath));
                    b.setBookType(ShelfBook.BookType.BOOK_TYPE_IS_FULL_YES);
                    b.setBookDir(absolutePath);
                    // Each new book is marked finished, owned by a fixed default user and put in
                    // group 0, both as groupId and as its GroupType.
                    b.setBookFinish(1);
                    b.setUserId("dangdang_default_user");
                    b.setUserName("dangdang_default_user");
                    b.setLastTime(System.currentTimeMillis());
                    b.setGroupId(0);
                    GroupType groupType = new GroupType();
                    groupType.setId(0);
                    b.setGroupType(groupType);
                    // 保证每本书的时间不重复
                    long time = b.getLastTime();
                    // Bumps the time until it is unused within this batch. Example: three books
                    // stamped in the same millisecond T get T, T+1 and T+2.
                    while (timeList.contains(time)) {
                        time += 1;
                    }
                    timeList.add(time);
                    b.setLastTime(time);
                    list.add(b);
                }
            }
            // saveBooks is called even when no item was selected; the list is then empty.
            bookService.saveBooks(list);
            if (!list.isEmpty()) {
                // The context must be an Activity here, or the cast throws ClassCastException.
                DDOriginalApp ddApp = (DDOriginalApp) ((Activity) context).getApplication();
                ddApp.setShelfBooks(list);
                Intent mIntent = new Intent("dangdang.broadcast.refresh.booklist");
                context.sendBroadcast(mIntent);
            }
        }
    }

    /**
     * 移除图书发出移除图书广播
     */
    public final void removeBook(String bookDir) {
        boolean isSuccess = bookService.deleteBookByDir(bookDir);
        if (isSuccess) {
            Intent intent = new Intent("dangdang.broadcast.delete.book");
            // Listeners get the deleted book's path under the "book_dir" extra.
            intent.putExtra("book_dir", bookDir);
            context.sendBroadcast(intent);
        }
    }
}
