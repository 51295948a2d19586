/*
 * Runs process-wide start-up for the app. onCreate skips all setup in the process that
 * BaseApplication flags as isBdServiceProcess. In other processes it stores the singleton,
 * installs the crash handler and sets the shared request parameters (channel type and token). It
 * also sets up image caching, the DRM library, the payment and share SDKs, statistics and the
 * default font. The instance also holds in-memory shelf books and a mobile-download flag that
 * lasts only for the life of the process.
 */
package com.dangdang.original;

import com.dangdang.ddsharesdk.ShareSDK;
import com.dangdang.original.common.cache.OriginalDiskCache;
import com.dangdang.original.common.manager.AccountManager;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.reader.manager.impl.OriginalBookManager;
import com.dangdang.original.shelf.domain.ShelfBook;
import com.dangdang.original.umeng.UmengStatistics;
import com.dangdang.pay.DDPayApp;
import com.dangdang.reader.dread.jni.DrmWarp;
import com.dangdang.zframework.BaseApplication;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.network.command.Request;
import com.dangdang.zframework.network.image.ImageManager;
import com.dangdang.zframework.network.image.cache.DrawableLruCache;
import com.dangdang.zframework.utils.DangDangParams;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DDOriginalApp extends BaseApplication {
    public int activityCount = 0;
    public int startedCount = 0;
    private AccountManager accountManager;
    /**
     * Set only in onCreate of a non-service process, so getApp returns null in the service
     * process.
     */
    private static DDOriginalApp instance;
    /**
     * Starts false and can only be switched on, never back off; it lasts until the process ends.
     */
    private boolean mobileDownloadAllowed;
    private java.util.List<ShelfBook> shelfBooks;

    /**
     * Passes the request and its companion object straight to the inherited request queue manager.
     */
    public final void sendRequest(Request<?> ddRequest, Object obj) {
        getRequestQueueManager().addRequest(ddRequest, obj);
    }

    public final void setShelfBooks(java.util.List<ShelfBook> books) {
        this.shelfBooks = books;
    }

    public final java.util.List<ShelfBook> getShelfBooks() {
        return this.shelfBooks;
    }

    public final boolean isMobileDownloadAllowed() {
        return this.mobileDownloadAllowed;
    }

    public final void allowMobileDownload() {
        this.mobileDownloadAllowed = true;
    }

    public static DDOriginalApp getApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Everything below runs only in the main app process.
        if (!isBdServiceProcess) {
            instance = this;
            // Installed first, so crashes during the rest of start-up are written to a report.
            CrashHandler.getInstance().init(this);
            LogM.init();

            accountManager = AccountManager.getInstance();
            HashMap<String, String> staticParams = new HashMap<String, String>();
            // Channel type and token are read once here; later changes are not picked up by this
            // call.
            staticParams.put("channelType", OriginalConfigManager.getInstance().getChannelType());
            staticParams.put("token", accountManager.getToken());
            DangDangParams.updatePublicParams(DDOriginalApp.getInstance(), staticParams);

            OriginalBookManager.bindChapterLoadService(this);
            ImageManager.getInstance().setCaches(new DrawableLruCache(), new OriginalDiskCache());

            ImageManager.getInstance().disableLog();
            /**
             * 数字阅读加密库设置
             */
            DrmWarp drmWarp = DrmWarp.getInstance();
            // The DRM library gets the public and private directories under the app files dir.
            drmWarp.init(OriginalConfig.getPublicDir(this), OriginalConfig.getPrivateDir(this));
            drmWarp.setBasePackageName(DDOriginalApp.this.getPackageName(), OriginalConfig.isTestEnv);

            // Logged-out users are registered with the payment SDK as "default_user".
            String userId = accountManager.isLoggedIn() ? accountManager.getUserId() : "default_user";
            DDPayApp.init(this, OriginalConfig.mobileApiUrl, DangDangParams.getChannelId(), accountManager.getToken(),
                            userId);
            ShareSDK.init(this);

            UmengStatistics.enable();
            UmengStatistics.flush(this);
            // Debug mode is on in every environment except online.
            UmengStatistics.setDebugMode(!OriginalConfig.currentEnv.equals(OriginalConfig.onlineEnv));
            //字体设置，默认字体设置
            String fontPath = DDFileManager.getDefaultFontPath();
            // The default font is loaded only when its file already exists on disk.
            if(new File(fontPath).exists()){
            	loadTypeface(fontPath);
            }
        }
    }

    static {
        // Runs when the class is initialized, so the native library is loaded before onCreate.
        System.loadLibrary("ddlayoutkit");
    }
}
