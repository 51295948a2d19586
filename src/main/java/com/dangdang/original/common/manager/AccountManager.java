/*
 * Keeps the signed-in user's profile, balances, lot_times count and membership end date in the
 * private preferences file "ddoriginal_user" and rebuilds a PersonalUser from it on demand. A
 * stored non-empty token counts as logged in, so saveUser() and clearUser() are where login state
 * changes. Both refresh the shared token request parameter and send a login or logout broadcast.
 * Writes that touch the membership end time also pass it to ShelfUtil.updateDeadline, so shelf
 * books follow the account. One instance is created lazily on the first getInstance(), and every
 * write goes through one shared editor.
 */
package com.dangdang.original.common.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.common.util.ShelfUtil;
import com.dangdang.original.personal.domain.PersonalUser;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.pay.DDPayApp;
import com.dangdang.zframework.utils.DangDangParams;
import com.dangdang.zframework.utils.StringUtil;

import java.util.HashMap;

public class AccountManager {
    private static AccountManager instance;
    private Context context = DDOriginalApp.getApp();
    private SharedPreferences preferences = this.context.getSharedPreferences("ddoriginal_user", 0);
    /**
     * One editor is reused by every write, and each writing method commits before it returns, so
     * no change is left pending between calls.
     */
    private SharedPreferences.Editor editor = this.preferences.edit();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public final void saveLotTimes(int times) {
        this.editor.putInt("lot_times", times);
        this.editor.commit();
    }

    public final void saveBalances(int mainBalance, int subBalance) {
        this.editor.putInt("main_balance", mainBalance);
        this.editor.putInt("sub_balance", subBalance);
        this.editor.commit();
    }

    public final void saveMonthlyDate(long date) {
        this.editor.putLong("monthly_date", date);
        this.editor.commit();
        // The end time is read back through getUser() after the commit, so the deadline gets the
        // value just written. getUser() returns null when no token is stored.
        ShelfBook.MonthlyPaymentType monthlyPaymentType = ShelfBook.MonthlyPaymentType.valueOf(getUser().getMonthlyPaymentType());
        ShelfUtil.getInstance(this.context).updateDeadline(monthlyPaymentType, getUser().getMonthlyEndTime());
    }

    public final void saveUser(PersonalUser user) {
        if (user != null) {
            this.editor.putString("token", user.getToken());
            this.editor.putString("display_id", user.getDisplayId());
            this.editor.putString("user_id", user.getUserId());
            this.editor.putString("login_type", user.getLoginType());
            this.editor.putString("user_image_url", user.getUserImgUrl());
            this.editor.putString("username", user.getUsername());
            this.editor.putString("nickname", user.getNickname());
            this.editor.putString("email", user.getEmail());
            this.editor.putString("phone", user.getPhone());
            // The commit comes before the shelf and parameter updates, so getToken() below returns
            // the new token, and the login broadcast goes out only after everything is stored.
            // Balances, end time and lot_times are not written here; saveBalanceInfo() stores
            // those.
            this.editor.commit();
            ShelfUtil.getInstance(this.context).updateDeadline(ShelfBook.MonthlyPaymentType.valueOf(user.getMonthlyPaymentType()), user.getMonthlyEndTime());
            HashMap<String, String> publicParams = new HashMap<>();
            publicParams.put("token", getToken());
            DangDangParams.updatePublicParams(this.context, publicParams);
            DDPayApp.getInstance().setUserToken(user.getUserId());
            this.context.sendBroadcast(new Intent("android.original.dang.action.login.success"));
        }
    }

    public final void saveNickname(String nickname) {
        if (!StringUtil.isEmpty(nickname)) {
            this.editor.putString("nickname", nickname);
            this.editor.commit();
        }
    }

    public final void clearUser() {
        ShelfBook.MonthlyPaymentType monthlyPaymentType;
        // The payment type is read before the keys are removed, because getUser() returns null
        // once the token is gone. With no user, null is passed along with a zero end time.
        if (getUser() != null) {
            monthlyPaymentType = ShelfBook.MonthlyPaymentType.valueOf(getUser().getMonthlyPaymentType());
        } else {
            monthlyPaymentType = null;
        }
        ShelfUtil.getInstance(this.context).updateDeadline(monthlyPaymentType, 0L);
        this.editor.remove("token");
        this.editor.remove("display_id");
        this.editor.remove("user_id");
        this.editor.remove("login_type");
        this.editor.remove("user_image_url");
        this.editor.remove("username");
        this.editor.remove("nickname");
        this.editor.remove("email");
        this.editor.remove("phone");
        this.editor.remove("main_balance");
        this.editor.remove("sub_balance");
        this.editor.remove("monthly_date");
        this.editor.remove("sex");
        this.editor.remove("lot_times");
        this.editor.commit();
        HashMap<String, String> publicParams = new HashMap<>();
        // The token key was just removed, so getToken() gives its empty default and the shared
        // token parameter is cleared to match.
        publicParams.put("token", getToken());
        DangDangParams.updatePublicParams(this.context, publicParams);
        this.context.sendBroadcast(new Intent("android.original.dang.action.logout.success"));
    }

    public final void saveBalanceInfo(PersonalUser user) {
        if (user != null) {
            this.editor.putInt("main_balance", user.getMainBalance());
            this.editor.putInt("sub_balance", user.getSubBalance());
            this.editor.putLong("monthly_date", user.getMonthlyEndTime());
            this.editor.putInt("lot_times", user.getLotTimes());
            this.editor.commit();
            // Falls back to MonthlyPaymentType.ALL when getUser() returns null.
            ShelfBook.MonthlyPaymentType monthlyPaymentType = getUser() != null ? ShelfBook.MonthlyPaymentType.valueOf(getUser().getMonthlyPaymentType()) : ShelfBook.MonthlyPaymentType.ALL;
            ShelfUtil.getInstance(this.context).updateDeadline(monthlyPaymentType, getUser().getMonthlyEndTime());
        }
    }

    public final void saveUserImageUrl(String imgUrl) {
        // Empty input is ignored and the stored value kept; saveSex() has no such check.
        if (!StringUtil.isEmpty(imgUrl)) {
            this.editor.putString("user_image_url", imgUrl);
            this.editor.commit();
        }
    }

    public final void saveSex(String sex) {
        this.editor.putString("sex", sex);
        this.editor.commit();
    }

    public final boolean isLoggedIn() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * Rebuilt from preferences on every call, so a committed change shows at once. The user id is
     * not loaded here; getUserId() reads it separately.
     */
    public final PersonalUser getUser() {
        if (isLoggedIn()) {
            PersonalUser user = new PersonalUser();
            user.setToken(getToken());
            user.setDisplayId(this.preferences.getString("display_id", ""));
            user.setLoginType(this.preferences.getString("login_type", ""));
            user.setUserImgUrl(this.preferences.getString("user_image_url", ""));
            user.setUsername(this.preferences.getString("username", ""));
            user.setNickname(this.preferences.getString("nickname", ""));
            user.setEmail(this.preferences.getString("email", ""));
            user.setPhone(this.preferences.getString("phone", ""));
            user.setMainBalance(this.preferences.getInt("main_balance", 0));
            user.setSubBalance(this.preferences.getInt("sub_balance", 0));
            user.setMonthlyEndTime(this.preferences.getLong("monthly_date", 0));
            user.setLotTimes(this.preferences.getInt("lot_times", 0));
            return user;
        }
        return null;
    }

    public final String getToken() {
        return this.preferences.getString("token", "");
    }

    public final String getSex() {
        return this.preferences.getString("sex", "");
    }

    public final int getLotTimes() {
        return this.preferences.getInt("lot_times", 0);
    }

    /**
     * Unlike the other getters, these two return null rather than an empty string when the key is
     * absent.
     */
    public final String getUsername() {
        return this.preferences.getString("username", null);
    }

    public final String getUserId() {
        return this.preferences.getString("user_id", null);
    }

    public final String getDisplayNickname() {
        String nickname = getUser().getNickname();
        String phone = getUser().getPhone();
        String email = getUser().getEmail();
        if (StringUtil.isEmpty(nickname) && !StringUtil.isEmpty(phone)) {
            nickname = phone.substring(0, 3) + "****" + phone.substring(7, 11);
        } else if (StringUtil.isEmpty(nickname) && StringUtil.isEmpty(phone) && !StringUtil.isEmpty(email)) {
            nickname = email.split("@")[0];
        }
        return nickname;
    }
}
