/*
 * Tracks one-time guides and resets as one boolean per FirstGuideTag key in the "first_guide_sp"
 * preferences. A key that was never written reads as true, so isFirstTime() reports true until
 * markGuideShown() stores false for that key.
 */
package com.dangdang.original.common.manager;

import android.content.SharedPreferences;

import com.dangdang.original.DDOriginalApp;

public class FirstGuideManager {
    private static FirstGuideManager instance;
    private SharedPreferences preferences = DDOriginalApp.getApp().getSharedPreferences("first_guide_sp", 0);

    private FirstGuideManager() {
    }

    public static FirstGuideManager getInstance() {
        if (instance == null) {
            instance = new FirstGuideManager();
        }
        return instance;
    }

    /**
     * Writes true, the first-time value, for each tag whose preMarked flag is set, so
     * isFirstTime() reports true for them again. IS_FIRST_RUN and IS_RESET_BOOKS, the only tags
     * with preMarked false, are left as they are. Called with no tags, it commits an empty edit.
     */
    public final void markGuidesShown(FirstGuideTag... tags) {
        SharedPreferences.Editor editor = this.preferences.edit();
        for (FirstGuideTag firstGuideTag : tags) {
            if (firstGuideTag.isPreMarked()) {
                editor.putBoolean(firstGuideTag.getKey(), true);
            }
        }
        editor.commit();
    }

    public final boolean isFirstTime(FirstGuideTag firstGuideTag) {
        // Defaults to true, so a new or changed key string counts as a first time for every user.
        return this.preferences.getBoolean(firstGuideTag.getKey(), true);
    }

    public final void markGuideShown(FirstGuideTag firstGuideTag) {
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putBoolean(firstGuideTag.getKey(), false);
        editor.commit();
    }

    public enum FirstGuideTag {
        IS_FIRST_RUN("is_first_run_v101", false),
        IS_FIRST_READ_BOOK("is_first_read_book_v100", true),
        IS_FIRST_READ_SETTING("is_first_read_setting_v100", true),
        IS_FIRST_TOUCH_LIGHT("is_first_touch_light_v100", true),
        IS_FIRST_SHOW_BARRAGE("is_first_show_barrage_v100", true),
        IS_FIRST_TOUCH_CONTENT("is_first_touch_content_v100", true),
        IS_FIRST_STORE_FIND("is_first_store_find_v100", true),
        IS_FIRST_SHELF_MENU("is_first_shelf_menu_v100", true),
        IS_FIRST_SHELF_FOLLOW("is_first_shelf_follow_v100", true),
        IS_RESET_BOOKSTORE_HTML("is_reset_bookstore_html_v105", true),
        IS_RESET_READFILE("is_reset_readfile_v101", true),
        IS_RESET_BOOKS("is_reset_books_v102", false),
        IS_FIRST_READ_LINE("is_first_read_line_v100", true);

        private String key;
        private boolean preMarked;

        /**
         * The key is the preferences name, and preMarked decides whether markGuidesShown() writes
         * the tag.
         */
        private FirstGuideTag(String key, boolean preMarked) {
            this.key = key;
            this.preMarked = preMarked;
        }

        public final String getKey() {
            return this.key;
        }

        public final boolean isPreMarked() {
            return this.preMarked;
        }
    }
}
