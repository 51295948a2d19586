/*
 * Runs an app upgrade check. checkUpgrade queues an UpgradeRequest bound to this object's handler
 * and tagged with the class name, and the reply arrives as message 177 carrying an UpgradeInfo.
 * The handler hides any loading indicator, then opens UpgradeActivity with the info and the entry
 * name when a newer version exists. Otherwise a manual check shows a "latest version" toast and an
 * automatic check stays silent.
 */
package com.dangdang.original.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dangdang.original.DDOriginalApp;
import com.dangdang.original.R;
import com.dangdang.original.UpgradeActivity;
import com.dangdang.original.common.domain.UpgradeInfo;
import com.dangdang.original.network.request.UpgradeRequest;
import com.dangdang.zframework.utils.UiUtil;

/**
 * 版本升级处理Handle
 */
public class UpgradeHandle {
    public interface OnHideLoadingListener {
        void hideLoading();
    }

    Context context;
    boolean manualCheck; // 是否是手动检测
    OnHideLoadingListener hideLoadingListener;
    Entry entry;

    public UpgradeHandle(Context context, Entry entry, boolean manualCheck) {
        this.context = context;
        this.entry = entry;
        this.manualCheck = manualCheck;
    }

    /**
     * Built without a Looper argument, so it handles messages on the thread that constructed this
     * UpgradeHandle, and that thread must have a Looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 177: {
                    // A message without an UpgradeInfo payload is ignored, and the loading
                    // listener is not called for it.
                    if (msg.obj == null || !(msg.obj instanceof UpgradeInfo)) {
                        break;
                    }
                    UpgradeInfo upgradeInfo = (UpgradeInfo) msg.obj;
                    if (hideLoadingListener != null) {
                        hideLoadingListener.hideLoading();
                    }
                    if ((context == null || upgradeInfo == null) && manualCheck) {
                        UiUtil.showToast(R.string.is_the_latest_version);
                        break;
                    }
                    // An isNew of 1 means a newer version exists. The entry's enum name, for
                    // example "Launch", is passed rather than its value string "applaunch".
                    if (upgradeInfo.getIsNew() == 1) {
                        Intent intent = new Intent(context, UpgradeActivity.class);
                        intent.putExtra("EXTRA_UPGRADE_INFO", upgradeInfo);
                        intent.putExtra("EXTRA_ENTRY_NAME", entry.name());
                        context.startActivity(intent);
                    } else {
                        if (manualCheck) {
                            UiUtil.showToast(R.string.is_the_latest_version);
                        }
                    }
                    break;
                }
            }
        }
    };

    public enum Entry {
        Default("default"), // 默认的
        Detail("detail"), // 详情页面
        Install("install"),
        Launch("applaunch"); // 应用启动
        public String value;

        Entry(String value) {
            this.value = value;
        }
    }

    public final void checkUpgrade() {
        UpgradeRequest upgradeRequest = new UpgradeRequest(handler);
        DDOriginalApp.getApp().getRequestQueueManager().addRequest(upgradeRequest, getClass().getName());
    }

    /**
     * The listener is read only when the reply is handled, so it must be set before the reply
     * arrives.
     */
    public final void setOnHideLoadingListener(OnHideLoadingListener listener) {
        hideLoadingListener = listener;
    }
}
