/*
 * Shows an upgrade prompt for the version described in the UpgradeInfo extra. It either installs
 * an APK that is already downloaded or starts UpgradeService to fetch it. init derives the local
 * file names from the app name and version number, then installs at once or builds the dialog. A
 * download counts as complete when the APK file exists and its length equals the size the server
 * reported. When the system installer returns, onActivityResult closes the screen, reporting
 * RESULT_OK only for compatible upgrades.
 */
package com.dangdang.original;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;

import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.domain.UpgradeInfo;
import com.dangdang.original.common.service.UpgradeService;
import com.dangdang.original.common.ui.EllipsisTextView;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.common.util.UpgradeHandle.Entry;

import java.io.File;
import java.io.IOException;

public class UpgradeActivity extends OriginalBaseActivity {
    private EllipsisTextView descriptionView;
    File apkFile;
    private Button cancelButton;
    private Button confirmButton;
    UpgradeInfo upgradeInfo;
    Entry entry;
    private NotificationManager notificationManager;
    private ScrollView scrollView;
    private long apkSize; //服务器上apk文件大小
    private File partFile; //下载到本地的文件
    /**
     * A drawable resource id is reused as the notification id, so cancel() in init clears a
     * notification posted under that same id.
     */
    private int notificationId = R.drawable.notification_icon_upgrade;

    /**
     * Opens the APK with the package-install MIME type so the system installer handles it. The
     * request code 0 brings control back to onActivityResult.
     */
    private void installApk(File installFile) {
        Intent intent = new Intent();
        //执行动作
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(installFile), "application/vnd.android.package-archive");
        startActivityForResult(intent, 0);

        // An incompatible upgrade closes this screen straight after launching the installer. A
        // compatible one stays open until onActivityResult calls finishWithResult.
        if (!isUpgradeCompatible()) {
            finish();
        }
    }

    /**
     * 退出此次升级请求,关闭升级对话框
     */
    final void finishWithResult() {
        if (isUpgradeCompatible()) {
            setResult(RESULT_OK);
        }

        finish();
    }

    final boolean isDownloadComplete() {
        // A partial or stale file fails the length check. For example, 1,000,000 bytes on disk
        // against a server size of 1,200,000 returns false.
        return apkFile.exists() && apkSize == apkFile.length();
    }

    private boolean isUpgradeCompatible() {
        return upgradeInfo.getIsCompatible() == 1;
    }

    /**
     * 点击事件监听器
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.confirmButton:
                    // When the download is complete, the install path breaks out of the switch.
                    if (isDownloadComplete()) {
                        installApk(apkFile);
                        break;
                    } else {
                        Intent downloadService = new Intent(UpgradeActivity.this, UpgradeService.class);
                        downloadService.putExtra("EXTRA_UPGRADE_INFO", upgradeInfo);
                        downloadService.putExtra("EXTRA_ENTRY_NAME", entry.name());
                        startService(downloadService);
                    }

                case R.id.cancelButton:
                    finishWithResult();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle bundle) {
        setContentView(R.layout.activity_upgrade);

        upgradeInfo = (UpgradeInfo) this.getIntent().getSerializableExtra("EXTRA_UPGRADE_INFO");
        String entryName = this.getIntent().getStringExtra("EXTRA_ENTRY_NAME");
        try {
            // valueOf throws for a missing or unrecognised name, and the catch then falls back to
            // Default.
            entry = Entry.valueOf(entryName);
        } catch (Exception e) {
            e.printStackTrace();
            //传值出错时使用默认入口
            entry = Entry.Default;
        }
        apkSize = upgradeInfo.getVersion().getFileSize();

        // With version number 2.1, the names become "<app name>_v2.1" for the part file and "<app
        // name>_v2.1.apk" for the APK, both in the APK directory.
        String partFileName = getString(R.string.app_name) + "_v" + upgradeInfo.getVersion().getNo();
        String apkFileName = partFileName + ".apk";
        partFile = new File(DDFileManager.getApkDirPath(), partFileName);
        apkFile = new File(DDFileManager.getApkDirPath(), apkFileName);

        // The dialog UI is built only in the else branch. The direct-install path never sets up
        // the buttons.
        if (Entry.Install == entry && this.isDownloadComplete()) {
            //如果请求安装且升级包已经下载完成,则直接安装
            installApk(apkFile);
        } else {
            try {
                // Creates an empty part file if none exists. An IOException is only printed, and
                // setup continues.
                if (!partFile.exists()) {
                    partFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // 取消之前的升级通知
            notificationManager.cancel(notificationId);

            scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.setHorizontalFadingEdgeEnabled(false);
            descriptionView = (EllipsisTextView) findViewById(R.id.description);
            confirmButton = (Button) findViewById(R.id.confirmButton);
            cancelButton = (Button) findViewById(R.id.cancelButton);
            descriptionView.setText(upgradeInfo.getVersion().getDesc());
            descriptionView.setEllipsize(TextUtils.TruncateAt.END);

            // When the APK is already complete, the confirm button is relabelled to install
            // instead of download.
            if (this.isDownloadComplete()) {
                confirmButton.setText(R.string.install);
            }

            confirmButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        finishWithResult();
    }

}
