package com.dangdang.original.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * The store search words the user has searched for, newest first, kept across runs.
 */
public class StoreSearchHistoryManager {

    private static final String PREF_NAME = "store_search_history";
    private static final String KEY_KEYWORDS = "keywords";
    /**
     * Older words beyond this many are dropped.
     */
    private static final int MAX_KEYWORDS = 10;

    private final SharedPreferences preferences;

    public StoreSearchHistoryManager(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Puts keyword first; a word searched again moves to the front.
     */
    public final void addKeyword(String keyword) {
        List<String> keywords = getKeywords();
        keywords.remove(keyword);
        keywords.add(0, keyword);
        while (keywords.size() > MAX_KEYWORDS) {
            keywords.remove(keywords.size() - 1);
        }
        preferences.edit().putString(KEY_KEYWORDS, JSON.toJSONString(keywords)).commit();
    }

    /**
     * The saved words, newest first; a new list the caller may change.
     */
    public final List<String> getKeywords() {
        String json = preferences.getString(KEY_KEYWORDS, "");
        List<String> keywords = new ArrayList<String>();
        if (json.length() > 0) {
            keywords.addAll(JSON.parseArray(json, String.class));
        }
        return keywords;
    }

    public final void clearKeywords() {
        preferences.edit().remove(KEY_KEYWORDS).commit();
    }
}
