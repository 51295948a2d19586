/*
 * Keeps app settings and small cached data in one private SharedPreferences file, reached through
 * a lazily created shared instance. Each setter opens an editor, writes its keys and commits
 * synchronously, and each getter reads one key with a fixed default, so a value is read back only
 * through the same key string it was written under. Some records span several keys: announcements
 * use an id list plus one JSON entry per id, bought media ids use a count plus indexed entries,
 * and the WeiXin login uses a marker key plus separate token keys.
 */
package com.dangdang.original.common.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.common.domain.AnnouncementHolder;
import com.dangdang.original.common.domain.WeiXinInfo;
import com.dangdang.original.personal.domain.Airline;
import com.dangdang.zframework.utils.DangDangParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OriginalConfigManager {
    private OriginalConfigManager() {
        // Instance field initializers run before the constructor body, so context is already set
        // here even though it is declared below.
        preferences = context.getSharedPreferences(PREF_CONFIG_FILE_NAME, Context.MODE_PRIVATE);
    };

    private Context context = DDOriginalApp.getApp();

    private static OriginalConfigManager instance;

    /**
     * Creates the instance on first call; every later call returns that same object and its
     * preferences.
     */
    public static OriginalConfigManager getInstance(){
        if(instance == null){
            instance = new OriginalConfigManager();
        }

        return instance;
    }

    /**
     * Reads the same key that setReaderBarrageSwitchStatus writes, treating an unset switch as on.
     */
    public static boolean isSupported() {
        return getInstance().preferences.getBoolean("reader_barrage_switch", true);
    }

    private SharedPreferences preferences;

    private static final String PRESTRAIN_SWITCH_STATUS = "PRESTRAIN_SWITCH_STATUS";// 预览开关状态
    private static final String FOLLOW_BOOK_SWITCH_STATUS = "FOLLOW_BOOK_SWITCH_STATUS";// 追书提醒开关状态
    private static final String PHONE = "PHONE";// 航空公司咨询电话
    private static final String QQ = "QQ";// 航空公司咨询QQ
    private static final String FIRST_CHOOSE_CHANNEL = "FIRST_CHOOSE_CHANNEL";// 是否第一次选择频道
    private static final String REQUEST_MY_BOUGHT_WHOLE_MEDIAIDS_LASTTIME = "REQUEST_MY_BOUGHT_WHOLE_MEDIAIDS_LASTTIME";// 请求已购整本媒体库ID最后一次时间
    private static final String IS_ADD_APP_SHORT_CUT = "IS_ADD_APP_SHORT_CUT"; // 是否添加过应用的快捷方式
    private static final String IS_ADD_APP_FIND_SHORT_CUT = "IS_ADD_APP_FIND_SHORT_CUT"; // 是否添加过发现页面的快捷方式

    /**
     * 保存启动版本号和启动结束时间
     */
    public final void saveBootInfo(int tagVersionCode, long tagBootTime){
        // These literal keys match TAG_BOOT_VERSIONCODE and TAG_BOOT_ENDTIME, which the getters
        // below use.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("tag_boot_versioncode", tagVersionCode);
        editor.putLong("tag_boot_endtime", tagBootTime);
        editor.commit();
    }

    private static final String TAG_BOOT_VERSIONCODE = "tag_boot_versioncode";
    private static final String TAG_BOOT_ENDTIME = "tag_boot_endtime";
    /**
     * Returns 0 until saveBootInfo has run once.
     */
    public final int getBootVersionCode(){
        return preferences.getInt(TAG_BOOT_VERSIONCODE, 0);
    }
    public final long getBootEndTime(){
        return preferences.getLong(TAG_BOOT_ENDTIME, 0L);
    }

	private static final String PREF_CONFIG_FILE_NAME = "ddoriginal_config";// 本地配置文件名称
	private static final String ENVIRONMENT = "ENVIRONMENT";// 环境

    /**
     * 是否新渠道 NP
     *
     */
    public final boolean isNpChannel() {
        return "NP".equals(getChannelType());
    }

    /**
     * 保存渠道类型
     *
     * @param channel
     */
    public final void saveChannelType(String channel) {
        // Only "NP" and "VP" are stored; any other value, including null, leaves both the stored
        // type and the public params unchanged.
        if ("NP".equals(channel) || "VP".equals(channel)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("CHANNEL_TYPE", channel);
            editor.commit();

            HashMap<String,String> updatePublicParams = new HashMap<String, String>();
            updatePublicParams.put("channelType",channel);
            // Pushes the new channel type into the shared request parameters as well as the local
            // file.
            DangDangParams.updatePublicParams(context, updatePublicParams);
        }
    }

    /**
     * 存储环境
     *
     * @param environmentName
     */
    public final void saveEnvironment(String environmentName) {
        // Empty or null names are ignored, so getEnvironment keeps returning the last stored name
        // or the default.
        if (TextUtils.isEmpty(environmentName)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ENVIRONMENT, environmentName);
        editor.commit();
    }

    /**
     * 记住手机号或邮箱地址
     *
     * @param phoneOrEmail
     */
    public final void savePhoneOrEmail(String phoneOrEmail) {
        SharedPreferences.Editor editor = preferences.edit();
        // Writes only when the value differs from the stored one, which defaults to an empty
        // string.
        if (!getPhoneOrEmail().equals(phoneOrEmail)) {
            editor.putString("PHONE OR EMAIL", phoneOrEmail);
            editor.commit();
        }
    }

    /**
     * 设置预览开关
     *
     * @param isOn
     */
    public final void setPrestrainSwitchStatus(boolean isOn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PRESTRAIN_SWITCH_STATUS, isOn);
        editor.commit();
    };

    /**
     * 预览开关是否打开
     */
    public final boolean isPrestrainSwitchOn() {
        // The preview switch counts as off until set.
        return preferences.getBoolean(PRESTRAIN_SWITCH_STATUS, false);
    }

    /**
     * 设置阅读器弹幕开关
     *
     * @param isOn
     */
    public final void setReaderBarrageSwitchStatus(boolean isOn) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("reader_barrage_switch", isOn);
        editor.commit();
    }

    /**
     * 追书提醒开关是否打开
     */
    public final boolean isFollowBookSwitchOn() {
        // The follow-book reminder counts as on until set.
        return preferences.getBoolean(FOLLOW_BOOK_SWITCH_STATUS, true);
    }

    /**
     * 保存服务器时间
     *
     * @param serverTime
     */
    public final void saveServerTime(long serverTime) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("SERVER_TIME", serverTime);
        editor.commit();
    }

    /**
     * 删除单个消息
     * @param announcement
     */
    public final void removeAnnouncement(AnnouncementHolder.Announcement announcement) {
        if (preferences == null || announcement == null) {
            return;
        }
        // The id list has the form "#1,#2,#3", each id prefixed by # and joined by commas.
        String idsStr = preferences.getString("ANNOUNCEMENT_IDS",
                "");
        String ids;
        // A middle or first id is followed by a comma: removing 2 from "#1,#2,#3" gives "#1,#3".
        if (idsStr.contains("#" + announcement.getNoticeId() + ",")) {
            ids = idsStr.replace("#"+announcement.getNoticeId()+",", "");
        } else if (idsStr.endsWith(",#" + announcement.getNoticeId())) {
            ids = idsStr.substring(0, idsStr.length() - (",#" + announcement.getNoticeId()).length());
        } else {
            // A list holding only this id becomes empty; an id not in the list leaves it as it
            // was.
            ids = idsStr.equals("#" + announcement.getNoticeId()) ? "" : idsStr;
        }

        SharedPreferences.Editor editor = preferences.edit();

        // An empty list is removed rather than stored as an empty string.
        if (TextUtils.isEmpty(ids)) {
            editor.remove("ANNOUNCEMENT_IDS");
        } else {
            editor.putString("ANNOUNCEMENT_IDS", ids);
        }
        // The announcement's data entry is dropped even when its id was not in the list.
        editor.remove(ANNOUNCEMENT_DATA + announcement.getNoticeId());
        editor.commit();
    }

    /**
     * 保存公告
     *
     * @param holder
     */
    public final void saveAnnouncements(AnnouncementHolder holder) {
        if (holder == null || holder.getNoticeList() == null || holder.getNoticeList().size() == 0) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        StringBuilder idBuilder = new StringBuilder();

        for (int index = 0; index < holder.getNoticeList().size(); index++) {
            AnnouncementHolder.Announcement msg = holder.getNoticeList().get(index);
            // Each announcement's text is stored under the data prefix plus its id;
            // loadAnnouncements parses that text back as JSON.
            editor.putString(ANNOUNCEMENT_DATA + msg.getNoticeId(), msg.toString());
            // The last id gets no trailing comma, so two ids 4 and 5 give "#4,#5".
            if (index == holder.getNoticeList().size() - 1) {
                idBuilder.append("#").append(msg.getNoticeId());
            } else {
                idBuilder.append("#").append(msg.getNoticeId()).append(",");
            }
        }


        String ids = idBuilder.toString();
        String idsExisting = preferences.getString("ANNOUNCEMENT_IDS",
                "");
        if (!TextUtils.isEmpty(idsExisting)) {
            // New ids are appended to the existing list with a joining comma: "#1,#2" plus "#4,#5"
            // gives "#1,#2,#4,#5".
            ids = idsExisting + "," + ids;
        }
        editor.putString("ANNOUNCEMENT_IDS", ids);
        editor.commit();
    }

    /**
     * Prefix for per-announcement data keys, followed by the notice id.
     */
    private final String ANNOUNCEMENT_DATA = "ANNOUNCEMENT_DATA";

    /**
     * 获取公告
     */
    public final AnnouncementHolder loadAnnouncements() {
        AnnouncementHolder vo = null;

        // Stripping # turns "#1,#2" into "1,2", so each split part is the bare id used in the data
        // key.
        String ids = preferences.getString(
                "ANNOUNCEMENT_IDS", "").replace("#", "");

        String idsArr[] = ids.split(",");
        if (idsArr == null || idsArr.length == 0) {
            return null;
        }

        vo = new AnnouncementHolder();
        List<AnnouncementHolder.Announcement> msgs = new ArrayList<AnnouncementHolder.Announcement>();

        for (final String msgId : idsArr) {
            String msgJson = preferences.getString(ANNOUNCEMENT_DATA + msgId, "");
            // Ids with no stored data are skipped, so the returned list holds only announcements
            // whose entries still exist.
            if (!TextUtils.isEmpty(msgJson)) {
                AnnouncementHolder.Announcement item = JSON.parseObject(msgJson, AnnouncementHolder.Announcement.class);
                msgs.add(item);
            }
        }
        vo.setNoticeList(msgs);

        return vo;
    }

    /**
     * 保存微信信息
     *
     * @param info
     */
    public final void saveWeiXinInfo(final WeiXinInfo info) {
        SharedPreferences.Editor editor = preferences.edit();
        // A null info clears the marker and all token keys, so getWeiXinInfo then returns null.
        if(info == null){
            editor.remove("weixininfo");
            editor.remove("weixininfo_access_token");
            editor.remove("weixininfo_refresh_token");
            editor.remove("weixininfo_openid");
            editor.remove("weixininfo_expires_in");
            editor.remove("weixininfo_is_has_refresh_token");
        }else{
            // This marker key is what getWeiXinInfo checks to decide whether a login is stored.
            editor.putString("weixininfo", "weixininfo");
            editor.putString("weixininfo_access_token", info.getAccess_token());
            editor.putString("weixininfo_refresh_token", info.getRefresh_token());
            editor.putString("weixininfo_openid", info.getOpenid());
            // Turns the relative lifetime in seconds into an absolute expiry in milliseconds: 7200
            // seconds saved at time T becomes T + 7,200,000.
            editor.putLong("weixininfo_expires_in", System.currentTimeMillis()+info.getExpires_in() * 1000L);
        }

        editor.commit();
    }

    /**
     * 获取微信信息
     */
    public final WeiXinInfo getWeiXinInfo() {
        WeiXinInfo vo = null;
        String json = preferences.getString("weixininfo", "");
        // Without the marker the result is null; with it, token fields missing from the file come
        // back as empty strings and the expiry as 0.
        if (!TextUtils.isEmpty(json)) {
            vo = new WeiXinInfo();
            vo.setAccess_token(preferences.getString("weixininfo_access_token", ""));
            vo.setRefresh_token(preferences.getString("weixininfo_refresh_token", ""));
            vo.setOpenid(preferences.getString("weixininfo_openid", ""));
            // This is the absolute expiry in milliseconds written by saveWeiXinInfo, not the
            // original lifetime in seconds.
            vo.setExpires_in(preferences.getLong("weixininfo_expires_in", 0));
        }

        return vo;
    }

    /**
     * 获取服务器时间，与本地时间相差不超过10分钟时使用本地时间
     */
    public final long getServerTime() {
        long serverTime = preferences.getLong("SERVER_TIME", 0);
        // With no saved server time the local clock is used.
        if (serverTime == 0) {
            return System.currentTimeMillis();
        } else {
            long duration = 10 * 60 * 1000;
            // Within ten minutes (600,000 ms) either way the local clock wins: a stored time 5
            // minutes off returns the current local time, while one 20 minutes off returns the
            // stored value.
            if (Math.abs(serverTime-System.currentTimeMillis()) <= duration) {
                serverTime = System.currentTimeMillis();
            }
        }

        return serverTime;
    }

    /**
     * 保存第一次选择频道
     *
     */
    public final void markFirstChooseChannelDone() {
        SharedPreferences.Editor editor = preferences.edit();
        // Writing false means isFirstChooseChannel returns false from now on; no method shown here
        // sets it back to true.
        editor.putBoolean(FIRST_CHOOSE_CHANNEL, false);
        editor.commit();
    }

    /**
     * 是否第一次选择频道
     */
    public final boolean isFirstChooseChannel() {
        return preferences.getBoolean(FIRST_CHOOSE_CHANNEL, true);
    }

    /**
     * 是否添加过应用的快捷方式
     */
    public final boolean isAddAppShortCut() {
    	
        return preferences.getBoolean(IS_ADD_APP_SHORT_CUT, false);
    }


    /**
     * 保存是否添加过应用的快捷方式
     */
    public final void markAddAppShortCut() {
        SharedPreferences.Editor editor = preferences.edit();
        // Once marked, isAddAppShortCut returns true until the preferences are cleared.
        editor.putBoolean(IS_ADD_APP_SHORT_CUT, true);
        editor.commit();
    }

    /**
     * 是否添加过发现页面的快捷方式
     */
    public final boolean isAddAppFindShortCut() {
    	
        return preferences.getBoolean(IS_ADD_APP_FIND_SHORT_CUT, false);
    }


    /**
     * 保存是否添加过发现页面的快捷方式
     */
    public final void markAddAppFindShortCut() {
        SharedPreferences.Editor editor = preferences.edit();
        // Once marked, isAddAppFindShortCut returns true until the preferences are cleared.
        editor.putBoolean(IS_ADD_APP_FIND_SHORT_CUT, true);
        editor.commit();
    }
    /**
     * 获取环境
     */
    public final String getEnvironment() {
        // Falls back to OriginalConfig.DEFAULT_ENVIRONMENT when saveEnvironment has never stored a
        // name.
        return preferences.getString(ENVIRONMENT, OriginalConfig.DEFAULT_ENVIRONMENT);
    }

    /**
     * 获取频道类型
     */
    public final String getChannelType() {
        // Returns an empty string until saveChannelType stores "NP" or "VP".
        return preferences.getString("CHANNEL_TYPE", "");
    }

    /**
     * 获取记住手机号或邮箱地址
     */
    public final String getPhoneOrEmail() {
        return preferences.getString("PHONE OR EMAIL", "");
    }

    /**
     * 清除记住手机号或邮箱地址
     */
    public final void clearPhoneOrEmail() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("PHONE OR EMAIL");
        editor.commit();
    }

    /**
     * 获取航空公司资料
     */
    public final Airline getAirline() {
        // Always returns a new object; fields never saved come back as empty strings.
        Airline airline = new Airline();
        airline.setAirline_phone(preferences.getString(PHONE, ""));
        airline.setAirline_call(preferences.getString("CALL", ""));
        airline.setAirline_qq(preferences.getString(QQ, ""));
        return airline;
    }

    /**
     * 保存航空公司资料
     *
     * @param airline
     */
    public final void saveAirline(Airline airline) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PHONE, airline.getAirline_phone());
        editor.putString("CALL", airline.getAirline_call());
        editor.putString(QQ, airline.getAirline_qq());
        editor.commit();
    }

    /**
     * 保存最后一次获取公告列表的时间
     */
    public final void saveLastGetAnnouncementListTime() {
        SharedPreferences.Editor editor = preferences.edit();
        // Uses getServerTime, so the stored time may be the local clock when the two are within
        // ten minutes.
        editor.putLong("LAST_GET_ANNOUNCEMENT_LIST_TIME", getServerTime());
        editor.commit();
    }

    public final long getLastGetAnnouncementListTime() {
        return preferences.getLong("LAST_GET_ANNOUNCEMENT_LIST_TIME", 0);
    }

    private static final String MY_BOUGHT_WHOLE_MEDIAID_SIZE = "MY_BOUGHT_WHOLE_MEDIAID_SIZE";
    private static final String MY_BOUGHT_WHOLE_MEDIAID = "MY_BOUGHT_WHOLE_MEDIAID";
    /**
     * 保存已购买的整本媒体库ID最后一次请求时间
     *
     * @param time
     */
    public final void saveMyBoughtWholeMediaIdsLastTime(long time) {
        // Times of zero or less are ignored, keeping the previous value.
        if(time > 0){
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong(REQUEST_MY_BOUGHT_WHOLE_MEDIAIDS_LASTTIME, time);
            editor.commit();
        }
    }

    /**
     * 保存已购买的整本媒体库ID
     *
     */
    public final void saveBoughtWholeMediaIds(List<String> mediaIds) {
        if (mediaIds != null && mediaIds.size() > 0) {
            // Starts from the stored list so new ids are merged into it instead of replacing it.
            List<String> lastBoughtWholeMediaIds = getBoughtWholeMediaIds();
            for (int index = 0; index < mediaIds.size(); index++) {
                String mediaId = mediaIds.get(index);
                // Empty ids and ids already present are skipped: stored [a, b] plus new [b, c, ""]
                // gives [a, b, c].
                if (!TextUtils.isEmpty(mediaId) && !lastBoughtWholeMediaIds.contains(mediaId)) {
                    lastBoughtWholeMediaIds.add(mediaId);
                }
            }
            SharedPreferences.Editor editor = preferences.edit();
            // The count key tells getBoughtWholeMediaIds how many indexed entries to read; the
            // list only grows, so older index keys are always overwritten.
            editor.putInt(MY_BOUGHT_WHOLE_MEDIAID_SIZE, lastBoughtWholeMediaIds.size());
            for (int index = 0; index < lastBoughtWholeMediaIds.size(); index++) {
                // Each id goes under the prefix plus its position, as MY_BOUGHT_WHOLE_MEDIAID0,
                // MY_BOUGHT_WHOLE_MEDIAID1 and so on.
                editor.putString(MY_BOUGHT_WHOLE_MEDIAID + index, lastBoughtWholeMediaIds.get(index));
            }
            editor.commit();
        }
    }

    /**
     * 获取已购买的整本媒体库ID最后一次请求时间
     */
    public final long getMyBoughtWholeMediaIdsLastTime() {
        return preferences.getLong(REQUEST_MY_BOUGHT_WHOLE_MEDIAIDS_LASTTIME, 0);
    }

    /**
     * 获取我已购整本的media列表
     */
    public final List<String> getBoughtWholeMediaIds() {
        List<String> mediaIds = new ArrayList<String>();
        // Reads indexes 0 to size-1; a count of 0 gives an empty list, never null.
        int size = preferences.getInt(MY_BOUGHT_WHOLE_MEDIAID_SIZE, 0);
        for (int index = 0; index < size; index++) {
            final String mediaId = preferences.getString(MY_BOUGHT_WHOLE_MEDIAID + index, "");
            if (!TextUtils.isEmpty(mediaId)) {
                mediaIds.add(mediaId);
            }
        }
       
        return mediaIds;
    }

}
