/*
 * Turns an announcement, or a plain request, into navigation by starting the matching activity
 * with the extras that screen reads. Most announcement methods check the context, the announcement
 * and its parameter for null and, except for the web page, also require a non-empty id or code
 * before starting anything, so unusable announcements are silently ignored. Book detail, subject
 * and personal store targets read getId, while category and list targets read getCode; the two
 * list methods open the same screen and differ only in a boolean flag.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dangdang.original.WebActivity;
import com.dangdang.original.common.domain.AnnouncementHolder.Announcement;
import com.dangdang.original.personal.activity.PersonalMonthlyPaymentActivity;
import com.dangdang.original.personal.activity.PersonalMsgActivity;
import com.dangdang.original.store.activity.StoreBookDetailActivity;
import com.dangdang.original.store.activity.StoreHistorySubjectItemActivity;
import com.dangdang.original.store.activity.StoreListActivity;
import com.dangdang.original.store.activity.StorePersonalActivity;
import com.dangdang.original.store.activity.StoreSecondCategoryActivity;

public class MessageGotoUtil {

    /**
     * The URL comes from the announcement itself and the title from its parameter's name; only the
     * parameter must exist, and the URL is passed even when empty.
     */
    public static void gotoWebPage(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", announcement.getUrl());
            intent.putExtra("title", announcement.getParameter().getName());
            context.startActivity(intent);
        }
    }

    public static void gotoBookDetail(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            if (!TextUtils.isEmpty(announcement.getParameter().getId())) {
                Intent intent = new Intent(context, StoreBookDetailActivity.class);
                // The parameter id is sent under the sale id key.
                intent.putExtra("EXTRA_SALE_ID", announcement.getParameter().getId());
                context.startActivity(intent);
            }
        }
    }

    public static void gotoSubjectItem(Context context, Announcement announcement) {
        if (announcement != null && announcement.getParameter() != null) {
            if (!TextUtils.isEmpty(announcement.getParameter().getId())) {
                Intent intent = new Intent(context, StoreHistorySubjectItemActivity.class);
                // The id becomes the subject id and the parameter name the subject title.
                intent.putExtra("EXTRA_SUBJECT_ID", announcement.getParameter().getId());
                intent.putExtra("EXTRA_SUBJECT_TITLE", announcement.getParameter().getName());
                context.startActivity(intent);
            }
        }
    }

    public static void gotoPersonalStore(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            if (!TextUtils.isEmpty(announcement.getParameter().getId())) {
                Intent intent = new Intent(context, StorePersonalActivity.class);
                // The id is passed under the key cust_id.
                intent.putExtra("cust_id", announcement.getParameter().getId());
                context.startActivity(intent);
            }
        }
    }

    public static void gotoSecondCategory(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            // Uses the code, not the id, as the category type.
            if (!TextUtils.isEmpty(announcement.getParameter().getCode())) {
                Intent intent = new Intent(context, StoreSecondCategoryActivity.class);
                intent.putExtra("SECOND_CATEGORY_TYPE", announcement.getParameter().getCode());
                intent.putExtra("SECOND_CATEGORY_NAME", announcement.getParameter().getName());
                context.startActivity(intent);
            }
        }
    }

    public static void gotoStoreList(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            if (!TextUtils.isEmpty(announcement.getParameter().getCode())) {
                Intent intent = new Intent(context, StoreListActivity.class);
                intent.putExtra("EXTRA_STRING_TITLE", announcement.getParameter().getName());
                intent.putExtra("EXTRA_STRING_TYPE", announcement.getParameter().getCode());
                // This flag, false here, is the only difference from gotoColumnStoreList, which
                // sends true with the same extras.
                intent.putExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", false);
                context.startActivity(intent);
            }
        }
    }

    public static void gotoColumnStoreList(Context context, Announcement announcement) {
        if (context != null && announcement != null && announcement.getParameter() != null) {
            if (!TextUtils.isEmpty(announcement.getParameter().getCode())) {
                Intent intent = new Intent(context, StoreListActivity.class);
                intent.putExtra("EXTRA_STRING_TITLE", announcement.getParameter().getName());
                intent.putExtra("EXTRA_STRING_TYPE", announcement.getParameter().getCode());
                intent.putExtra("EXTRA_BOOLEAN_IS_COLUMNCODE", true);
                context.startActivity(intent);
            }
        }
    }

    public static void gotoMessage(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, PersonalMsgActivity.class);
            context.startActivity(intent);
        }
    }

    public static void gotoUpgrade(Context context) {
        // Hands off to UpgradeHandle with the Launch entry and a false flag, then runs
        // checkUpgrade; no activity is started here directly.
        new UpgradeHandle(context, UpgradeHandle.Entry.Launch, false).checkUpgrade();
    }

    public static void gotoMonthlyPayment(Context context) {
        // Starts the monthly payment screen without extras.
        Intent intent = new Intent(context, PersonalMonthlyPaymentActivity.class);
        context.startActivity(intent);
    }
}
