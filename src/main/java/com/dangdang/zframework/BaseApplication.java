/*
 * Application base class. In onCreate it finds its own process name by pid, and in a process whose
 * name contains "bdservice_v1" it skips setup. In any other process, the first instance stores
 * itself in the static instance and creates the shared RequestQueueManager that BaseActivity
 * fetches. exit stops all requests, clears both references and ends the process. A Typeface can be
 * loaded from a file path for the app to share.
 */
package com.dangdang.zframework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;

import com.baidu.frontia.FrontiaApplication;
import com.dangdang.zframework.network.command.RequestQueueManager;

public class BaseApplication extends FrontiaApplication {
    protected Typeface typeface;
    private RequestQueueManager requestQueueManager;
    /**
     * Null in the "bdservice_v1" process, before onCreate runs, and after exit.
     */
    private static BaseApplication instance;
    protected boolean isBdServiceProcess = false;

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * If createFromFile throws, the exception is printed and the previous typeface is kept.
     */
    public final void loadTypeface(String url){
        try {
            typeface=Typeface.createFromFile(url);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public final RequestQueueManager getRequestQueueManager() {
        return requestQueueManager;
    }

    /** 客户端退出程序 */
    public final void exit() {
        requestQueueManager.stopAll();
        requestQueueManager = null;
        instance = null;
        // System.exit(0) ends the process. The references are cleared just before it.
        System.exit(0);
    }

    public final Typeface getTypeface(){
        return typeface;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        int pid = android.os.Process.myPid();
        // Stays empty if no running process matches this pid, and then the flag stays false.
        String processName="";
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process:am.getRunningAppProcesses()){
            if (process.pid==pid){
                processName=process.processName;
                if (processName!=null&&processName.contains("bdservice_v1")){
                    isBdServiceProcess =true;
                }
                break;
            }
        }
        if (!isBdServiceProcess&&instance==null) {
            instance = this;
            requestQueueManager = new RequestQueueManager(this);
        }
    }

    @Override
    public void onLowMemory() {
        /**
         * 进程处于kill缘的时会回调的函数
         */
        super.onLowMemory();
    }
}
