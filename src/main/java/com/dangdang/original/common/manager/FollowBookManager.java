package com.dangdang.original.common.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.network.request.GetMaxIndexOrderByMediaIdsRequest;
import com.dangdang.original.shelf.domain.ShelfBook;

import java.util.List;

/**
 * Checks at start-up whether the serial books the user follows have new chapters, the same check
 * as pulling the shelf down, but quietly: found updates are saved and the shelf is told to
 * redraw; a failure shows nothing.
 */
public class FollowBookManager {

    private static FollowBookManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Message 2 with arg1 0 carries the books that changed; arg1 1 is a failure.
            if (msg.what == 2 && msg.arg1 == 0) {
                DDOriginalApp app = DDOriginalApp.getApp();
                if (ShelfUtil.getInstance(app).handleSyncMessage(msg) > 0) {
                    app.sendBroadcast(new Intent("dangdang.broadcast.refresh.booklist"));
                }
            }
        }
    };

    private FollowBookManager() {
    }

    public static synchronized FollowBookManager getInstance() {
        if (instance == null) {
            instance = new FollowBookManager();
        }
        return instance;
    }

    /**
     * Asks the server for the latest chapters of the followed books, if follow reminders are on
     * and any book is followed.
     */
    public final void init() {
        if (!OriginalConfigManager.getInstance().isFollowBookSwitchOn()) {
            return;
        }
        DDOriginalApp app = DDOriginalApp.getApp();
        List<ShelfBook> books = ShelfUtil.getInstance(app).getBooksByFollow(true);
        if (books.isEmpty()) {
            return;
        }
        app.sendRequest(new GetMaxIndexOrderByMediaIdsRequest(books, handler),
                FollowBookManager.class.getSimpleName());
    }
}
