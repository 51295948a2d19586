/*
 * Shows the boot splash and then sends the user to the first-run guide, channel selection or the
 * main screen. init shows a cached boot image if its stored end time is still in the future. It
 * then asks the server for the current boot version and starts a preset thread. Server replies
 * arrive on the handler (401 for version info, 402 for a downloaded bitmap). The handler keeps the
 * stored boot version, end time and image up to date. After the presets are applied, the preset
 * thread sends message 1 after splashDelay. That message either builds the GuideLayout pages on
 * first run or goes straight on to the next activity. The back key is swallowed throughout.
 */
package com.dangdang.original;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.dangdang.original.common.base.OriginalBaseActivity;
import com.dangdang.original.common.manager.FirstGuideManager;
import com.dangdang.original.common.manager.FirstGuideManager.FirstGuideTag;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.preset.BooksPreset;
import com.dangdang.original.common.preset.PresetMananger;
import com.dangdang.original.common.ui.GuideLayout;
import com.dangdang.original.common.ui.GuideLayout.OnLastPageClickListener;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.original.network.request.GetBootBitmapRequest;
import com.dangdang.original.network.request.GetBootVersonRequest;
import com.dangdang.zframework.utils.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GuideActivity extends OriginalBaseActivity {

    ImageView bootImage;

    GuideLayout guideLayout;
    ViewGroup container;
    /**
     * Milliseconds between the end of preset work and navigation, so the splash lasts at least the
     * preset time plus 600 ms.
     */
    static int splashDelay = 600; //启动屏界面的显示的时间

    /**
     * Cached copy of the stored boot info; the 401 and 402 messages compare against it and update
     * it.
     */
    int bootVersion = 0;
    long bootEndTime = 0;

    @Override
    protected final void releaseResources() {
        if (guideLayout != null) {
            guideLayout.release();
        }
    }

    @Override
    protected final void init(Bundle data) {
        super.init(data);

        setContentView(R.layout.main_guide);
        container = (ViewGroup)findViewById(R.id.guide_layout);
        bootImage = (ImageView)findViewById(R.id.boot_image);

        bootVersion = OriginalConfigManager.getInstance().getBootVersionCode();
        bootEndTime = OriginalConfigManager.getInstance().getBootEndTime();
        logMessage("mBootBitmapEndTime = " + bootEndTime + ",currentTime = " + System.currentTimeMillis());

        // The cached bitmap is shown only while the current time is before the saved end time;
        // otherwise the layout's default image stays.
        if (bootEndTime > System.currentTimeMillis()) {
            Bitmap bitmap = DDFileManager.getBootBitmap();
            logMessage("bitmap = " + bitmap);
            if (bitmap != null) {
                bootImage.setImageBitmap(bitmap);
                bootImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }

        sendRequest(new GetBootVersonRequest(handler));

        // 预装载.
        new Thread(presetTask).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 401:// getBootVersionCodeToDealMsg
                Bundle dataBundle = msg.getData();
                int versioncode = dataBundle.getInt("msg_bundle_key_versioncode");
                long endtime = dataBundle.getLong("msg_bundle_key_endtime");
                String imagepath = dataBundle.getString("msg_bundle_key_imagepath");

                logMessage("versionCode=" + versioncode + ",endtime=" + endtime);

                // Negative version or end time values are ignored entirely.
                if (versioncode >= 0 && endtime >= 0) {
                    // 相同版本，将本地数据结束时间更新。
                    if (versioncode == bootVersion) {
                        bootVersion = versioncode;
                        bootEndTime = endtime;
                        OriginalConfigManager.getInstance().saveBootInfo(bootVersion, bootEndTime);
                    }

                    // 版本升级，下载图片资源
                    if (versioncode > bootVersion) {
                        bootVersion = versioncode;
                        bootEndTime = endtime;
                        sendRequest(new GetBootBitmapRequest(handler, imagepath));
                    }
                }

                break;
            case 402:// onBootBitmap
                // A null bitmap is skipped, so nothing is saved and the stored boot info stays
                // unchanged.
                final Bitmap bitmap = (Bitmap)msg.obj;

                if (bitmap != null) {
                    logMessage("onBootBitmap, bitmap," + "=" + bitmap);
                    // Writes the file off the main thread, using the version and end time set by
                    // the 401 message.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            File file = new File(DDFileManager.getBootBitmapPath());
                            boolean result = saveBitmap(bitmap, file);
                            logMessage("result =" + result);
                            if (result) {
                                OriginalConfigManager.getInstance().saveBootInfo(bootVersion, bootEndTime);
                            }
                        }
                    }) {

                    }.start();
                }

                break;
            // Sent by presetTask once presets are applied and splashDelay has passed.
            case 1:
                if (FirstGuideManager.getInstance().isFirstTime(FirstGuideTag.IS_FIRST_RUN)) {

                    // 此处进入导航界面
                    bootImage.setVisibility(View.GONE);
                    guideLayout = new GuideLayout(GuideActivity.this);
                    guideLayout.init();
                    // A LayoutParams value of -1 is MATCH_PARENT, so the guide fills the container
                    // over the hidden boot image.
                    container.addView(guideLayout, new LayoutParams(-1, -1));

                    guideLayout.setOnLastPageClickListener(new OnLastPageClickListener() {

                        @Override
                        public void onLastPageClick() {
                            // Marked before navigating, so the guide is not shown again on later
                            // starts.
                            FirstGuideManager.getInstance().markGuideShown(FirstGuideTag.IS_FIRST_RUN);

                            // Users who have not chosen a channel go to ChooseChannelActivity
                            // first; the incoming intent is reused, so its extras carry over.
                            if (OriginalConfigManager.getInstance().isFirstChooseChannel()) {
                                Intent intent = getIntent();
                                intent.setClass(GuideActivity.this, ChooseChannelActivity.class);
                                startActivity(intent);

                                finish();
                            } else {
                                Intent intent = getIntent();
                                intent.setClass(GuideActivity.this, OriginalMainActivity.class);
                                startActivity(intent);

                                finish();
                            }
                        }
                    });
                } else {

                    // Not the first run: the same routing happens immediately, with no guide
                    // pages.
                    if (OriginalConfigManager.getInstance().isFirstChooseChannel()) {
                        Intent intent = getIntent();
                        intent.setClass(GuideActivity.this, ChooseChannelActivity.class);
                        startActivity(intent);

                        finish();
                    } else {
                        Intent intent = getIntent();
                        intent.setClass(GuideActivity.this, OriginalMainActivity.class);
                        startActivity(intent);

                        finish();
                    }
                }

                break;
            default:
                break;
            }
        }
    };

    /**
     * Runs on its own thread because preset application may be slow.
     */
    private Runnable presetTask = new Runnable() {

        @Override
        public void run() {
            new PresetMananger().applyAll();
            
            // Book presets are applied here only once a channel type is saved; on first launch
            // ChooseChannelActivity applies them after the choice.
            if (!TextUtils.isEmpty(OriginalConfigManager.getInstance().getChannelType())) {
            	BooksPreset preset = new BooksPreset(GuideActivity.this);
            	preset.apply();
            }
            
            handler.sendEmptyMessageDelayed(1, splashDelay);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash or guide with it; other keys go to
        // the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 保存位图到本地
     * 
     * @param bitmap
     * @param file 本地文件
     * @return 保存结果
     */
    static boolean saveBitmap(Bitmap bitmap, File file) {
        // Returns false for a recycled bitmap, a null bitmap, too little free storage or any
        // exception.
        boolean result = false;
        if (bitmap != null && bitmap.isRecycled()) {
            return result;
        }

        FileOutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            if (bitmap != null) {
                /**
                 * 第一步:将Bitmap压缩至字节数组输出流ByteArrayOutputStream
                 */
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] buffers = baos.toByteArray();

                int length = buffers.length;
                // 可用空间足够时才写入文件
                if (DeviceUtil.getAvailableStorage() > length) {
                    /**
                     * 第二步:利用FileOutputStream输出字节数组
                     */
                    fos = new FileOutputStream(file);
                    fos.write(buffers, 0, length);
                    // Set after the write, so a later failure in close() does not change a true
                    // result.
                    result = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
