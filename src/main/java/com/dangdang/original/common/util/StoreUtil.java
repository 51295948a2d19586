/*
 * Turns store catalog books into shelf records and starts reading or downloading them. Both
 * openReadActivity and downloadBook first look the book up on the shelf by media id through
 * findShelfBook, then branch on the result. A shelf hit reuses the shelf record: saved reading
 * progress, or a prompt to resume or restart the download. A miss packs the store book's own
 * fields into an Intent. Reading starts ReadMainActivity directly, while downloading is sent out
 * as a broadcast once the network checks pass.
 */
package com.dangdang.original.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.View;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.BuyOrMonthlyPaymentPromptDialog;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.reader.activity.ReadMainActivity;
import com.dangdang.original.reader.dialog.CommonDialog;
import com.dangdang.original.shelf.OverrideDialog;
import com.dangdang.original.shelf.domain.GroupType;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.shelf.domain.ShelfBook.BookType;
import com.dangdang.original.store.domain.StoreBook;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.UiUtil;

public class StoreUtil {

    /**
     * 查找某一本书在书架中的状态
     */
    private static ShelfBook findShelfBook(Context context, StoreBook book) {
        // The lookup uses only the media id. Callers treat a null result as "not on the shelf".
        ShelfBook shelfBook = ShelfUtil.getInstance(context).findBook(book.getMediaId());
        return shelfBook;
    }

    /**
     * Returns null for a null book. Otherwise it builds a new record stamped with the current time
     * as last-use time, placed in group 0, with bookFinish 1 and follow false. The book type is
     * mapped from isFull through BookType.valueOf.
     */
    public static ShelfBook toShelfBook(StoreBook book) {
        if (book == null) {
            return null;
        }
        ShelfBook shelfBook = new ShelfBook();
        shelfBook.setMediaId(book.getMediaId());
        shelfBook.setTitle(book.getTitle());
        shelfBook.setLastTime(System.currentTimeMillis());
        shelfBook.setGroupId(0);
        shelfBook.setBookType(BookType.valueOf(book.getIsFull()));
        // The directory is derived from the media id, which is the same path the download
        // broadcast carries as bookDir, so both point at one place.
        shelfBook.setBookDir(DDFileManager.getBookDirPath(book.getMediaId()));
        shelfBook.setBookType(BookType.valueOf(book.getIsFull()));
        shelfBook.setCoverPic(book.getCoverPic());
        shelfBook.setDescs(book.getDescs());
        shelfBook.setAuthorPenname(book.getAuthorPenname());
        shelfBook.setBookFinish(1);
        shelfBook.setFollow(false);
        shelfBook.setLocalLastIndexOrder(book.getLastIndexOrder());
        // With no logged-in account, both user id and user name fall back to a fixed default-user
        // string, so the record still has an owner.
        PersonalUser user = AccountManager.getInstance().getUser();
        if (user == null) {
            shelfBook.setUserId("dangdang_default_user");
            shelfBook.setUserName("dangdang_default_user");
        } else {
            shelfBook.setUserId(user.getCustId());
            shelfBook.setUserName(user.getUsername());
        }
        // The category string fills both the categorys field and the name of a new GroupType, so
        // the book is grouped under its store category.
        String categorys = book.getCategorys();
        shelfBook.setCategorys(categorys);
        GroupType groupType = new GroupType();
        groupType.setName(categorys);
        shelfBook.setGroupType(groupType);
        return shelfBook;
    }

    /**
     * 打开阅读界面
     * 
     * @param columnType 书籍栏目
     */
    public static void openReadActivity(Context context, StoreBook book, String chapterId, String columnType) {
        // Does nothing on a null context or book.
        if (context == null || book == null) {
            return;
        }
        Intent intent = new Intent(context, ReadMainActivity.class);
        intent.putExtra("intent_key_saleid", book.getSaleId());
        intent.putExtra("intent_key_mediaid", book.getMediaId());
        intent.putExtra("intent_key_title", book.getTitle());
        // The chapter id is added only when it is non-empty. Otherwise the extra is absent and the
        // reader picks its own starting point.
        if (!TextUtils.isEmpty(chapterId)) {
            intent.putExtra("intent_key_chapter_id", chapterId);
        }
        ShelfBook shelfBook = findShelfBook(context, book); // 查找书架中的状态
        // Expired monthly access: a shelf book held under full monthly payment whose deadline is
        // at or before server time gets the buy/monthly prompt dialog instead of the reader, and
        // the intent built so far is dropped. For example, deadline 1000 and server time 1000
        // counts as expired.
        if (shelfBook != null && shelfBook.getMonthlyPaymentType() == ShelfBook.MonthlyPaymentType.ALL
                && shelfBook.getDeadline() <= OriginalConfigManager.getInstance().getServerTime()) {
            // 包月过期
            BuyOrMonthlyPaymentPromptDialog buyDialog = new BuyOrMonthlyPaymentPromptDialog(context,
                    shelfBook.getSaleId(), shelfBook.getMediaId());
            buyDialog.show();
        } else {
            if (shelfBook != null) {
                // 阅读书架中的书籍
                intent.putExtra("intent_key_type", 1);
                intent.putExtra("intent_key_is_follow", shelfBook.isFollow());
                intent.putExtra("intent_key_bookey", shelfBook.getBookKey());
                intent.putExtra("intent_key_progress", shelfBook.getReadProgress());
            } else {
                // 阅读未在书架中的书籍
                intent.putExtra("intent_key_type", 2);
                intent.putExtra("intent_key_column_type", columnType);
                intent.putExtra("intent_key_cover", book.getCoverPic());
                intent.putExtra("intent_key_category", book.getCategorys());
                intent.putExtra("intent_key_author", book.getAuthorPenname());
                intent.putExtra("intent_key_is_full", book.getIsFull());
                intent.putExtra("intent_key_last_index", book.getLastIndexOrder());
                intent.putExtra("intent_key_desc", book.getDescs());
                // Either chapter-level or whole-book authority equal to 1 marks the book as
                // bought. Otherwise the extra is left out rather than set to false.
                if (book.getIsChapterAuthority() == 1 || book.getIsWholeAuthority() == 1) {
                    // 是否购买过
                    intent.putExtra("intent_key_isbought", true);
                }
            }
            context.startActivity(intent);
        }
    }

    /**
     * 下载书籍
     * 
     * @param allowMobile 是否按包月下载
     */
    public static void downloadBook(final Context context, final StoreBook book, final boolean allowMobile) {
        // The checks run in order: null input, network available, consent to use mobile data,
        // shelf status, then whether the book is already on the shelf.
        if (context == null || book == null) {
            return;
        }
        if (!NetUtil.isNetworkAvailable(context)) {
            UiUtil.showToast(R.string.toast_network_not_available);
            return;
        }
        int networkType = NetUtil.getNetworkType(context);
        boolean mobileDownloadAllowed = DDOriginalApp.getApp().isMobileDownloadAllowed();
        // On mobile data without earlier consent, a dialog asks first. Proceeding records consent
        // app-wide and re-enters downloadBook with the same arguments, so the mobile check passes
        // on the second pass and the remaining checks run. Cancel only dismisses.
        if (networkType == ConnectivityManager.TYPE_MOBILE && !mobileDownloadAllowed) {
            final CommonDialog dialog = new CommonDialog(context);
            dialog.setMessage(context.getString(R.string.download_network_mobile_dialog_message));
            dialog.setPositiveText(context.getString(R.string.download_network_mobile_dialog_proceed));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DDOriginalApp.getApp().allowMobileDownload();
                    // 再次进入下载流程
                    downloadBook(context, book, allowMobile);
                    dialog.dismiss();
                }
            });
            dialog.setNegativeText(context.getString(R.string.download_network_mobile_dialog_cancel));
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            return;
        }
        // 书籍未上架，取消下载
        if (book.getShelfStatus() == 0) {
            UiUtil.showToast(R.string.book_un_shelve_unable_to_download);
            return;
        }
        // 查找书架中的状态
        final ShelfBook shelfBook = findShelfBook(context, book);
        // The book is already on the shelf. This branch needs the context to be an Activity,
        // because the OverrideDialog is shown on it and ShelfUtil receives it, together with the
        // context's class simple name.
        if (shelfBook != null) {
            final Activity activity = (Activity) context;
            final String simpleName = context.getClass().getSimpleName();
            final OverrideDialog dialog = new OverrideDialog();
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on any other view id leaves the dialog open.
                    switch (v.getId()) {
                        case R.id.ll_dl_confirm_resume: { // 断点续传
                            ShelfUtil.getInstance(activity).resumeBook(shelfBook, activity, simpleName);
                            dialog.dismiss();
                            break;
                        }
                        case R.id.ll_dl_confirm_restart: { // 从头下载
                            ShelfUtil.getInstance(activity).restartDownload(shelfBook, activity, simpleName);
                            dialog.dismiss();
                            break;
                        }
                    }
                }
            });
            dialog.show(activity);
        } else {
            UiUtil.showToast(R.string.download_start);
            // 开始下载
            Intent intent = new Intent("dangdang.broadcast.download.book");
            intent.putExtra("saleId", book.getSaleId());
            intent.putExtra("mediaId", book.getMediaId());
            intent.putExtra("title", book.getTitle());
            intent.putExtra("bookDir", DDFileManager.getBookDirPath(book.getMediaId()));
            intent.putExtra("cover", book.getCoverPic());
            intent.putExtra("desc", book.getDescs());
            intent.putExtra("author", book.getAuthorPenname());
            intent.putExtra("category", book.getCategorys());
            intent.putExtra("bookType", BookType.valueOf(book.getIsFull()).ordinal());
            intent.putExtra("follow", false);
            intent.putExtra("finish", 0);
            intent.putExtra("indexOrder", book.getLastIndexOrder());
            // When allowMobile is set, the current user's monthly payment type and monthly end
            // time are added as borrowType and deadline.
            if (allowMobile) {
                PersonalUser user = AccountManager.getInstance().getUser();
                intent.putExtra("borrowType", user.getMonthlyPaymentType());
                intent.putExtra("deadline", user.getMonthlyEndTime());
            }
            context.sendBroadcast(intent);
        }
    }
}
