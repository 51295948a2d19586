package com.dangdang.original.common.manager;

import android.content.SharedPreferences;

import com.dangdang.original.DDOriginalApp;

public class FirstGuideManager {
    private static FirstGuideManager instance;
    private SharedPreferences preferences = DDOriginalApp.getInstance2().getSharedPreferences("first_guide_sp", 0);

    private FirstGuideManager() {
    }

    public static FirstGuideManager getInstance() {
        if (instance == null) {
            instance = new FirstGuideManager();
        }
        return instance;
    }

    /**
     * Writes true for each pre-marked tag, which isFirstTime reads as first time. Other tags are
     * left untouched.
     */
    public final void markGuidesShown(FirstGuideManager$FirstGuideTag... tags) {
        SharedPreferences.Editor editor = this.preferences.edit();
        for (FirstGuideManager$FirstGuideTag firstGuideTag : tags) {
            if (firstGuideTag.isPreMarked()) {
                editor.putBoolean(firstGuideTag.getKey(), true);
            }
        }
        editor.commit();
    }

    public final boolean isFirstTime(FirstGuideManager$FirstGuideTag firstGuideTag) {
        // An absent key reads as true, so changing a tag's key makes its guide show again.
        return this.preferences.getBoolean(firstGuideTag.getKey(), true);
    }

    public final void markGuideShown(FirstGuideManager$FirstGuideTag firstGuideTag) {
        SharedPreferences.Editor editor = this.preferences.edit();
        // isFirstTime reports false as already shown.
        editor.putBoolean(firstGuideTag.getKey(), false);
        editor.commit();
    }
}
