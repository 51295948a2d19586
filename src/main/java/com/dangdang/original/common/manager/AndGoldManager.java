/*
 * Schedules a daily series of timed AndGoldActivity pop-ups from a server-supplied configuration.
 * updateConfig() parses and stores the settings. If no list of trigger times is stored for the
 * current server date, it computes one, and then scheduleNext() posts ShowAndGoldTask for the next
 * future time. Each run of the task records its index, shows the screen unless the app is in the
 * background, and schedules the following entry. This goes on until the list runs out or
 * setOverCountToday(true) is set. The list, its date, the last shown index and the over-count flag
 * live in the "ddoriginal_and_gold_config" preferences, so a restart on the same day resumes after
 * the last shown entry.
 */
package com.dangdang.original.common.manager;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.store.activity.AndGoldActivity;
import com.dangdang.original.store.domain.AndGoldConfig;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AndGoldManager {
    private static AndGoldManager instance;
    /**
     * Index into today's list of the entry last posted or shown, with -1 meaning none yet.
     * updateConfig() replaces the initial 1 with the saved value.
     */
    int currentIndex = 1;
    /**
     * Used only for postDelayed. The no-argument Handler binds to the looper of the thread that
     * creates this instance, and the task runs there.
     */
    private Handler handler = new ScheduleHandler(this);
    private Runnable task = new ShowAndGoldTask(this);
    SharedPreferences preferences = DDOriginalApp.getApp().getSharedPreferences("ddoriginal_and_gold_config", 0);
    private SharedPreferences.Editor editor = this.preferences.edit();
    private OriginalConfigManager configManager = OriginalConfigManager.getInstance();

    private AndGoldManager() {
    }

    public static AndGoldManager getInstance() {
        if (instance == null) {
            instance = new AndGoldManager();
        }
        return instance;
    }

    private void saveTodayTime(int todayTime) {
        this.editor.putInt("KEY_TODAY_AND_GOLD_TIME", todayTime);
        this.editor.commit();
    }

    private void saveSchedule(List<Long> datelist) {
        // A null or empty list stores nothing and leaves any earlier stored schedule as it was.
        if (this.preferences != null && datelist != null && datelist.size() != 0) {
            SharedPreferences.Editor editor = this.preferences.edit();
            // Entries are stamped with today's server date, and loadSchedule() ignores them on any
            // other date.
            String today = DateUtil.formatDate(this.configManager.getServerTime(), "yyyy-MM-dd");
            editor.putString("AND_GOLD_DATE", today);
            editor.putInt("AND_GOLD_DATEsize", datelist.size());
            for (int i = 0; i < datelist.size(); i++) {
                editor.putLong("AND_GOLD_DATE" + i, datelist.get(i).longValue());
            }
            editor.commit();
            // A new schedule clears the over-count flag and the saved index, so showing starts
            // again from the first entry.
            setOverCountToday(false);
            saveTodayTime(-1);
            this.currentIndex = -1;
        }
    }

    static boolean isOverCountToday(AndGoldManager manager) {
        return manager.preferences.getBoolean("KEY_IS_OVER_AND_GOLD_COUNT_TODAY", false);
    }

    private void computeSchedule() {
        long now = this.configManager.getServerTime();
        AndGoldConfig config = new AndGoldConfig();
        // Stored values of zero or less fall back to defaults: a 1 minute first delay, a 10 minute
        // interval and a 5 minute random spread. The count defaults to 5.
        long first = this.preferences.getLong("KEY_AND_GOLD_FIRST_TIME", 60000);
        if (first <= 0) {
            first = 60000;
        }
        long timeInterval = this.preferences.getLong("KEY_AND_GOLD_TIME_INTERVAL", 600000);
        if (timeInterval <= 0) {
            timeInterval = 600000;
        }
        long random = this.preferences.getLong("KEY_GOLD_RANDOM", 300000);
        if (random <= 0) {
            random = 300000;
        }
        config.setFirstTime(first);
        config.setTimeInterval(timeInterval);
        config.setRandom(random);
        config.setAndGoldCount(this.preferences.getInt("KEY_GOLD_COUNT", 5));
        List<Long> timeList = new ArrayList<>();
        long time = 0;
        // Random spread in whole minutes; anything under one minute becomes 5.
        int randInterval = (int) (config.getRandom() / 60000);
        if (randInterval <= 0) {
            randInterval = 5;
        }
        Random rand = new Random();
        for (int i = 0; i < config.getAndGoldCount(); i++) {
            if (i == 0) {
                time = config.getFirstTime() + now;
            } else {
                // Gaps grow with i: each entry adds i intervals plus 1..randInterval minutes to
                // the one before it. With the defaults, the first entry is now+1 min and each
                // later entry lands +11..15, +21..25, +31..35 and +41..45 minutes after the
                // previous one, so the fifth falls 105 to 121 minutes after now.
                time += (i * config.getTimeInterval()) + ((long) ((1 + rand.nextInt(randInterval)) * 60)) * 1000;
            }
            timeList.add(Long.valueOf(time));
        }
        saveSchedule(timeList);
    }

    /**
     * 进程在后台时不弹出页面
     */
    static void showAndGold(AndGoldManager manager) {
        // The index is saved before the background check, so a skipped pop-up still counts as
        // shown and is not repeated after a restart.
        manager.saveTodayTime(manager.currentIndex);
        boolean isBackground = false;
        // Looks for this app's own process. If it is not listed, isBackground stays false and the
        // screen is shown.
        for (ActivityManager.RunningAppProcessInfo appProcess : ((ActivityManager) DDOriginalApp.getApp().getSystemService("activity")).getRunningAppProcesses()) {
            if (appProcess.processName.equals(DDOriginalApp.getApp().getPackageName())) {
                isBackground = appProcess.importance == 400;
                break;
            }
        }
        if (!isBackground) {
            Intent andGoldActivityIntent = new Intent(DDOriginalApp.getApp(), AndGoldActivity.class);
            andGoldActivityIntent.setFlags(268435456);
            // One-based number of the pop-up: currentIndex 0 sends 1.
            andGoldActivityIntent.putExtra("EXTRA_AND_GOLD_COUNT", manager.currentIndex + 1);
            DDOriginalApp.getApp().startActivity(andGoldActivityIntent);
            DDOriginalApp.getApp().sendBroadcast(new Intent("android.original.broadcast.start.and.gold"));
        }
    }

    private List<Long> loadSchedule() {
        if (this.preferences == null) {
            return null;
        }
        String today = DateUtil.formatDate(this.configManager.getServerTime(), "yyyy-MM-dd");
        // A schedule saved on an earlier server date gives null, which makes updateConfig()
        // compute a fresh one.
        if (!this.preferences.getString("AND_GOLD_DATE", "").equals(today)) {
            return null;
        }
        List<Long> result = new ArrayList<>();
        // An entry missing under the stored size reads as 0, which scheduleNext() treats as
        // already past.
        int size = this.preferences.getInt("AND_GOLD_DATEsize", 0);
        for (int i = 0; i < size; i++) {
            result.add(Long.valueOf(this.preferences.getLong("AND_GOLD_DATE" + i, 0)));
        }
        return result;
    }

    final void scheduleNext() {
        List<Long> scheduleList = loadSchedule();
        if (scheduleList != null && scheduleList.size() != 0) {
            long nextInterval = 0;
            // Starts after the current index and picks the first time strictly later than the
            // server clock. With index -1 and times [now-5 min, now+3 min], it sets index 1 and a
            // 3 minute delay. Past entries are skipped without being shown, and nothing is posted
            // when no future entry is left.
            for (int i = this.currentIndex + 1; i < scheduleList.size(); i++) {
                long tempTime = scheduleList.get(i).longValue();
                if (tempTime > OriginalConfigManager.getInstance().getServerTime()) {
                    this.currentIndex = i;
                    nextInterval = tempTime - OriginalConfigManager.getInstance().getServerTime();
                    break;
                }
            }
            if (nextInterval > 0) {
                this.handler.postDelayed(this.task, nextInterval);
            }
        }
    }

    public final void updateConfig(String configString) {
        AndGoldConfig config = null;
        // Resumes from the index saved by showAndGold() or saveSchedule(), or from -1 when nothing
        // was saved.
        this.currentIndex = this.preferences.getInt("KEY_TODAY_AND_GOLD_TIME", -1);
        // With no config string, only an existing schedule for today is resumed; none is computed.
        if (TextUtils.isEmpty(configString)) {
            if (loadSchedule() != null) {
                scheduleNext();
            }
            return;
        }
        if (!TextUtils.isEmpty(configString)) {
            // Expects pairs such as spread_coins_times::3 separated by |. A pair that does not
            // split into exactly two parts is dropped, and keys other than the four below are
            // ignored.
            String[] pairs = configString.split("\\|");
            if (pairs != null && pairs.length > 0) {
                Map<String, String> map = new HashMap<>();
                for (String pair : pairs) {
                    String[] strings = pair.split("::");
                    if (strings != null && strings.length == 2) {
                        map.put(strings[0], strings[1]);
                    }
                }
                if (map.size() > 0) {
                    config = new AndGoldConfig();
                    if (map.containsKey("spread_coins_first_time")) {
                        config.setFirstTime(StringUtil.parseLong(map.get("spread_coins_first_time"), 60000L));
                    }
                    if (map.containsKey("spread_coins_interval")) {
                        config.setTimeInterval(StringUtil.parseLong(map.get("spread_coins_interval"), 600000L));
                    }
                    if (map.containsKey("spread_coins_random")) {
                        config.setRandom(StringUtil.parseLong(map.get("spread_coins_random"), 300000L));
                    }
                    if (map.containsKey("spread_coins_times")) {
                        config.setAndGoldCount(StringUtil.parseInt(map.get("spread_coins_times"), 5));
                    }
                }
            }
        }
        // Settings are stored only when at least one pair parsed. They shape only the next
        // computed schedule, because a schedule already stored for today is kept as it is.
        if (config != null) {
            this.editor.putLong("KEY_AND_GOLD_FIRST_TIME", config.getFirstTime());
            this.editor.putLong("KEY_AND_GOLD_TIME_INTERVAL", config.getTimeInterval());
            this.editor.putLong("KEY_GOLD_RANDOM", config.getRandom());
            this.editor.putInt("KEY_GOLD_COUNT", config.getAndGoldCount());
            this.editor.commit();
        }
        if (loadSchedule() == null) {
            computeSchedule();
        }
        scheduleNext();
    }

    public final void setOverCountToday(boolean overCount) {
        // While true, ShowAndGoldTask neither shows nor reschedules, which ends today's chain.
        // saveSchedule() sets it back to false.
        this.editor.putBoolean("KEY_IS_OVER_AND_GOLD_COUNT_TODAY", overCount);
        this.editor.commit();
    }

    static class ScheduleHandler extends Handler {
        final AndGoldManager manager;

        ScheduleHandler(AndGoldManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }

    static class ShowAndGoldTask implements Runnable {
        final AndGoldManager manager;

        ShowAndGoldTask(AndGoldManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            if (!AndGoldManager.isOverCountToday(manager)) {
                AndGoldManager.showAndGold(manager);
                manager.scheduleNext();
            }
        }
    }
}
