/*
 * Runs the personal settings page. It saves the preload and reader-barrage switches through
 * OriginalConfigManager and applies a push on/off change to Baidu PushManager. It also binds or
 * unbinds a Sina Weibo account and clears the image cache on a worker thread. init builds the
 * views, reads the saved states into the switches and wires every row, so a row click forwards to
 * its switch's performClick. Share callbacks refresh the Sina labels, and a failure registers the
 * activity as share listener again after a delay. The push choice is only recorded while the page
 * is open and is applied in back().
 */
package com.dangdang.original.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.dangdang.ddsharesdk.ShareListener;
import com.dangdang.ddsharesdk.ShareListenerManager;
import com.dangdang.ddsharesdk.domain.ShareData;
import com.dangdang.ddsharesdk.sinaapi.SinaShareHandle;
import com.dangdang.original.OriginalConfig;
import com.dangdang.original.R;
import com.dangdang.original.common.manager.OriginalConfigManager;
import com.dangdang.original.common.ui.SlipPButton;
import com.dangdang.original.common.ui.UnbindWeiboDialog;
import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.log.LogM;
import com.dangdang.zframework.utils.BitmapUtil;
import com.dangdang.zframework.utils.NetUtil;
import com.dangdang.zframework.utils.StringUtil;
import com.dangdang.zframework.utils.UiUtil;
import com.dangdang.zframework.view.DDTextView;

import java.io.File;

/**
 * 个人中心，设置界面
 */
public class PersonalSettingActivity extends PersonalBaseActivity implements
        View.OnClickListener,
        ShareListener ,SlipPButton.OnChangedListener{

    private SlipPButton configSwitch;
    private SlipPButton notifySwitch;
    private RelativeLayout configRow;
    private RelativeLayout aboutRow;
    private RelativeLayout recommendRow;

    private SlipPButton pushSwitch;
    /**
     * Gesture state for dispatchTouchEvent: touchActive is set when a second finger goes down,
     * touchStartY holds that finger's y, and touchDeltaY holds the vertical travel since then.
     * Both reset when a pointer lifts or the gesture is cancelled.
     */
    boolean touchActive = false;
    float touchStartY = 0;
    float touchDeltaY = 0;
    private OriginalConfigManager configManager;
    SinaShareHandle sinaShareHandle;

    /**
     * 刷新分享按钮及文本状态
     */
    final void refreshShareStatus() {
        // Both labels follow sinaShareHandle.isAuthorized(). When bound, the second label shows
        // the user name in parentheses (name "abc" gives "(abc)"), or is blank if the name is
        // empty. When unbound, it is cleared.
        DDTextView t1 = ((DDTextView) findViewById(R.id.personal_setting_share_state));
        DDTextView t2 = ((DDTextView) findViewById(R.id.personal_setting_share_state_name));
        if(sinaShareHandle.isAuthorized()){
            t1.setText(R.string.personal_sina_has_bind);
            String name = "("+sinaShareHandle.getUserName()+")";
            t2.setText(StringUtil.isEmpty(sinaShareHandle.getUserName())?"":name);
        }else{
            t1.setText(R.string.personal_sina_bind);
            t2.setText("");
        }
    }

    @Override
    protected final void releaseResources() {

    }

    @Override
    protected final void init(Bundle savedInstanceState) {
        configManager = OriginalConfigManager.getInstance();
        // Created before refreshShareStatus runs at the end of init, which reads it without a null
        // check.
        sinaShareHandle = new SinaShareHandle(this);
        handler = new MyHandler(this);
        setContentView(R.layout.activity_personal_settings);
        super.init(savedInstanceState);

        configSwitch = (SlipPButton) findViewById(R.id.personal_setting_prestrain_set_switch);
        notifySwitch = (SlipPButton) findViewById(R.id.personal_setting_notify_set_switch);

        pushSwitch = (SlipPButton) findViewById(R.id.personal_setting_push_set_switch);

        configRow = (RelativeLayout) findViewById(R.id.personal_setting_prestrain_set_row);
        recommendRow = (RelativeLayout) findViewById(R.id.personal_setting_recommend_app_row);

        aboutRow = (RelativeLayout) findViewById(R.id.personal_setting_about_row);

        aboutRow.setOnClickListener(this);

        configSwitch.setOnChangedListener(this);
        notifySwitch.setOnChangedListener(this);
        pushSwitch.setOnChangedListener(this);
        configRow.setOnClickListener(this);
        findViewById(R.id.personal_setting_notify_set_row).setOnClickListener(this);
        findViewById(R.id.personal_setting_push_set_row).setOnClickListener(this);
        recommendRow.setOnClickListener(this);
        findViewById(R.id.personal_setting_sina_text_row).setOnClickListener(this);
        findViewById(R.id.personal_setting_clear_cache).setOnClickListener(this);
        configSwitch.setChecked(configManager.isPrestrainSwitchOn());
        notifySwitch.setChecked(OriginalConfigManager.isSupported());
        // pushEnabled is a snapshot of the real push state when the page opens. pushChecked starts
        // equal to it and is the value back() compares against.
        pushEnabled = PushManager.isPushEnabled(this);
        pushChecked = pushEnabled;
        pushSwitch.setChecked(pushEnabled);

        refreshShareStatus();
    }

    @Override
    public final void onUiMessage(Message msg) {

    }
    private boolean pushEnabled ;
    private boolean pushChecked;
    /**
     * Persists the two config switches immediately. The push switch is only recorded here and
     * applied in back().
     */
    @Override
    public void onCheckedChanged(SlipPButton slipPButton, boolean isCheck) {
        switch (slipPButton.getId()) {
            case R.id.personal_setting_prestrain_set_switch:
                configManager.setPrestrainSwitchStatus(isCheck);
                break;
            case R.id.personal_setting_notify_set_switch:
                configManager.setReaderBarrageSwitchStatus(isCheck);
                break;
            case R.id.personal_setting_push_set_switch:
                // Flips on each callback rather than copying isCheck. Two callbacks leave it equal
                // to pushEnabled, so back() then changes nothing.
                pushChecked = !pushChecked;
                break;
         default:
                break;
        }

    }

    @Override
    public final void onShareFailure(Exception e) {
        LogM.error("onShareFailure:" + e.toString());
       // Puts ReregisterShareListenerTask on the handler for 1000 ms later, so the activity
       // becomes the share listener again.
       handler.postDelayed(new ReregisterShareListenerTask(this),1000);

    }

    @Override
    public final void onShareComplete(Object data, ShareData shareData) {
        // Registers the activity again with a fresh ShareData before refreshing the labels from
        // the new authorization state.
        ShareListenerManager.getInstance().setShareListener(new ShareData(),this);
        LogM.debug("onShareComplete:" + data.toString());
        refreshShareStatus();
    }

    @Override
    public final void onShareStart() {
        LogM.debug("onShareStart");
    }

    @Override
    public final void onShareCancel() {
        LogM.debug("onShareCancel");
    }

    @Override
    protected final void back() {
        super.back();
        // PushManager is only called when the user changed the choice. Example: push on at open
        // and toggled once gives pushChecked false, so stopWork runs. A NullPointerException is
        // caught and printed, so leaving the page still completes.
        if(pushEnabled!=pushChecked){
            try{
                if(pushChecked)
                    PushManager.resumeWork(this);
                else
                    PushManager.stopWork(this);
            }catch(NullPointerException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public final int getPageType() {
        return 1;
    }

    @Override
    public final void onDataMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.personal_setting_prestrain_set_row:
                configSwitch.performClick();
                break;
            case R.id.personal_setting_notify_set_row:
                notifySwitch.performClick();
                break;
            case R.id.personal_setting_push_set_row:
                pushSwitch.performClick();
                break;
            case R.id.personal_setting_about_row:
                startActivity(new Intent(this, PersonalAboutActivity.class));
                break;
            case R.id.personal_setting_recommend_app_row:
                startActivity(new Intent(this, PersonalRecommendAppActivity.class));
                break;
            case R.id.personal_setting_sina_text_row:
                // Without a network, only a toast is shown and nothing reaches the Sina handle.
                if (!NetUtil.isNetworkAvailable(this)) {
                    UiUtil.showToast(R.string.net_disable);
                    return;
                }
                // Bound accounts get a confirm dialog. Unbound ones start a login with this
                // activity as listener, so onShareComplete refreshes the labels.
                if (sinaShareHandle.isAuthorized()) {// 已经授权
                    UnbindWeiboDialog dialog = new UnbindWeiboDialog(this);
                    dialog.setConfirmClickListener(new UnbindConfirmListener(this, dialog));
                    dialog.setCancelClickListener(new UnbindCancelListener(this, dialog));
                    dialog.show();
                } else {
                    sinaShareHandle.login(new ShareData(),PersonalSettingActivity.this);
                }
                break;
            case R.id.personal_setting_clear_cache:
                UiUtil.showToast(R.string.cleaning);
                // If the cache directory exists, it is first renamed to a sibling path: the last
                // character is dropped and "temp" is appended, so ".../cache/" becomes
                // ".../cachetemp". The worker thread then deletes the renamed copy, or the
                // original path if the rename failed. When the directory is absent, success is
                // reported at once.
                if (new File(DDFileManager.getImageCachePath()).exists()) {

                    String path = DDFileManager.getImageCachePath();// 路径
                    String newPath = path.substring(0,
                            path.length() - 1) + "temp";
                    File oldFile = new File(path);
                    File newFile = new File(newPath);
                    String removePath = oldFile.renameTo(newFile) ? newPath : path;
                    RemoveFile removeFile = new RemoveFile(this,
                            this, removePath);
                    removeFile.start();
                } else {
                    UiUtil.showToast(R.string.clean_success);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Watches a two-finger vertical swipe without consuming events; every event still goes to
        // super. ACTION_POINTER_2_DOWN matches the second finger landing. On lift or cancel, an
        // upward travel of more than 100 px with OriginalConfig.isTestEnv opens
        // SwitchEnvironmentActivity. Example: start y 500 and end y 380 gives a delta of -120,
        // which opens it.
        switch (ev.getAction()){
            case MotionEvent.ACTION_POINTER_2_DOWN:
                touchActive = true;
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Updated on every move, but only acted on when touchActive is set.
                touchDeltaY = ev.getY()-touchStartY;

                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_CANCEL:
                if(touchActive&&touchDeltaY<-100&& OriginalConfig.isTestEnv){
                        startActivity(new Intent(PersonalSettingActivity.this,SwitchEnvironmentActivity.class));

                }
                touchActive = false;
                touchDeltaY = 0;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Set as the dialog's confirm listener. It logs out of Sina and refreshes the labels before the
     * dialog closes.
     */
    static class UnbindConfirmListener implements View.OnClickListener {
       final PersonalSettingActivity activity;
       final UnbindWeiboDialog dialog;

       UnbindConfirmListener(PersonalSettingActivity activity, UnbindWeiboDialog dialog) {
          this.activity = activity;
          this.dialog = dialog;
       }

       @Override
       public void onClick(View v) {
          activity.sinaShareHandle.logout(new ShareData(), activity);
          activity.refreshShareStatus();
          dialog.dismiss();
       }
    }

    /**
     * Set as the cancel listener. It only closes the dialog and leaves the binding as it is.
     */
    static class UnbindCancelListener implements View.OnClickListener {
       final PersonalSettingActivity activity;
       final UnbindWeiboDialog dialog;

       UnbindCancelListener(PersonalSettingActivity activity, UnbindWeiboDialog dialog) {
          this.activity = activity;
          this.dialog = dialog;
       }

       @Override
       public void onClick(View v) {
          dialog.dismiss();
       }
    }

    /**
     * Posted by onShareFailure with a 1000 ms delay. It registers the activity as the share listener
     * again.
     */
    static class ReregisterShareListenerTask implements Runnable {
       final PersonalSettingActivity activity;

       ReregisterShareListenerTask(PersonalSettingActivity activity) {
          this.activity = activity;
       }

       @Override
       public void run() {
          ShareListenerManager.getInstance().setShareListener(new ShareData(), activity);
       }
    }

    /**
     * Deletes filePath on its own thread, then posts the success toast through the activity's
     * handler instead of showing it from the worker thread. The constructor always sets
     * notifyWhenDone to true.
     */
    public static class RemoveFile
          implements
             Runnable
    {
       private Context context;
       private String filePath;
       private boolean notifyWhenDone;

       final PersonalSettingActivity outerActivity;

       public RemoveFile(PersonalSettingActivity personalSettingActivity, Context context, String filePath) {
          outerActivity = personalSettingActivity;
          this.context = context;
          this.filePath = filePath;
          notifyWhenDone = true;
       }

       public void start()
       {
          // Each call starts a new Thread with this runnable.
          new Thread(this).start();
       }

       @Override
       public void run()
       {
          BitmapUtil.deleteFile(new File(filePath));
          if (notifyWhenDone)
          {
             // A 0 ms post so the toast runs as a message on the handler rather than inside the
             // deletion thread.
             outerActivity.handler.postDelayed(new CleanSuccessToastTask(this), 0);
          }
       }

       /**
        * Shows the clean-success toast when the handler runs it.
        */
       static class CleanSuccessToastTask implements Runnable {
          final RemoveFile removeFile;

          CleanSuccessToastTask(RemoveFile removeFile) {
             this.removeFile = removeFile;
          }

          @Override
          public void run() {
             UiUtil.showToast(R.string.clean_success);
          }
       }
    }
}
