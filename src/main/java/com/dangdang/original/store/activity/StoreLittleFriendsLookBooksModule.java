/*
 * Builds a row of book items inside the given root view. setBooks stores the list, refresh
 * rebuilds the row from it, and setColors stores background colours that refresh applies again.
 * Covers load through ImageManager. Each cover view is tagged with a prefix plus its url, so the
 * listener can post the drawable to the main thread, where imageHandler finds the view by that tag
 * and sets the image.
 */
package com.dangdang.original.store.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dangdang.original.R;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.utils.ClickUtil;

import java.util.List;

/**
 * “看过这本书的人还看了”一排书（最多 9 本），放在所给根视图的 little_friends_look_books_layout 里；点书进详情。
 * 书详情、搜索无结果和读完页共用。
 */
public class StoreLittleFriendsLookBooksModule {

    private static final int MAX_BOOKS = 9;
    /**
     * Prefix for cover tags; imageHandler looks a cover up by this prefix plus the url.
     */
    private static final String TAG_HEAD = "StoreLittleFriendsLookBooksModule";

    private final Context context;
    private final ViewGroup container;
    private List<StoreBook> books;
    /** 背景色资源 id，0 为布局自带 */
    private int layoutBgColorId;
    /**
     * 0 keeps each item's own background from its layout.
     */
    private int itemBgColorId;

    public StoreLittleFriendsLookBooksModule(Context context, View root) {
        this.context = context;
        this.container = (ViewGroup) root.findViewById(R.id.little_friends_look_books_layout);
    }

    public final void setBooks(List<StoreBook> books) {
        this.books = books;
    }

    /**
     * 按当前的书重建这一排并显示
     */
    public final void refresh() {
        // Old items are removed first, so repeated calls do not stack rows. A null list leaves the
        // row empty, with its visibility unchanged.
        container.removeAllViews();
        if (books == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        ImageManager imageManager = ImageManager.getInstance();
        // Stops at MAX_BOOKS: a list of 12 shows only the first 9.
        for (int i = 0; i < books.size() && i < MAX_BOOKS; i++) {
            final StoreBook book = books.get(i);
            View item = inflater.inflate(R.layout.store_little_friends_look_book_list_item, container, false);
            ((TextView) item.findViewById(R.id.title)).setText(book.getTitle());
            ImageView cover = (ImageView) item.findViewById(R.id.cover);
            // The default cover stays until a drawable arrives; a non-null drawable returned right
            // away replaces it at once.
            cover.setImageResource(R.drawable.im_store_list_item_default_cover);
            String url = ImageManager.adjustUrlForSize(book.getCoverPic(), "168*224");
            if (!TextUtils.isEmpty(url)) {
                cover.setTag(TAG_HEAD + url);
                Drawable drawable = imageManager.getImageDrawable(url, imageListener, url);
                if (drawable != null) {
                    cover.setImageDrawable(drawable);
                }
            }
            if (itemBgColorId != 0) {
                item.setBackgroundResource(itemBgColorId);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fast repeated taps and books without a sale id open nothing.
                    if (!ClickUtil.isFastClick() && !TextUtils.isEmpty(book.getSaleId())) {
                        Intent intent = new Intent(context, StoreBookDetailActivity.class);
                        intent.putExtra("EXTRA_SALE_ID", book.getSaleId());
                        context.startActivity(intent);
                    }
                }
            });
            container.addView(item);
        }
        if (layoutBgColorId != 0) {
            container.setBackgroundResource(layoutBgColorId);
        }
        container.setVisibility(View.VISIBLE);
    }

    /**
     * 背景色（颜色资源 id），日间/夜间切换时调用
     */
    public final void setColors(int layoutBgColorId, int itemBgColorId) {
        this.layoutBgColorId = layoutBgColorId;
        this.itemBgColorId = itemBgColorId;
        if (layoutBgColorId != 0) {
            container.setBackgroundResource(layoutBgColorId);
        }
        // When itemBgColorId is 0 the loop condition skips every child, so existing items keep
        // their backgrounds.
        for (int i = 0; i < container.getChildCount() && itemBgColorId != 0; i++) {
            container.getChildAt(i).setBackgroundResource(itemBgColorId);
        }
    }

    final ImageManager.DrawableListener imageListener = new ImageManager.DrawableListener() {
        @Override
        public void onImageLoaded(String url, Drawable drawable) {
            if (drawable != null) {
                // Handing the result to imageHandler, which runs on the main looper, keeps view
                // updates on the main thread.
                imageHandler.obtainMessage(1, new Object[] {url, drawable}).sendToTarget();
            }
        }
    };

    final Handler imageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Object[] result = (Object[]) msg.obj;
            // The cover is found by tag rather than held, so a cover removed by a later refresh is
            // not found and its drawable is dropped.
            View cover = container.findViewWithTag(TAG_HEAD + result[0]);
            if (cover instanceof ImageView) {
                ((ImageView) cover).setImageDrawable((Drawable) result[1]);
            }
        }
    };
}
