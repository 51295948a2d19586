/*
 * Records any uncaught exception as a crash report file on disk and then ends the process. init
 * stores the context and installs the single instance as the process-wide default
 * uncaught-exception handler. On a crash, handleException posts a toast with the exception
 * message. It then writes a report: package name, SDK level, version name, every readable Build
 * field and the stack traces of the exception and its causes. The report goes into a timestamped
 * file under the app's crash directory. uncaughtException then waits three seconds and kills the
 * process.
 */
package com.dangdang.original;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.utils.DateUtil;
import com.dangdang.zframework.utils.UiUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String packageName;
    private String versionName;
    /**
     * A Handler made with no arguments binds to the looper of the thread that constructs the
     * instance, so the toast runs there.
     */
    private Handler handler = new Handler();

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }

        return instance;
    }

    /**
     * Must be called before any crash, because handleException reads the stored context to look up
     * package info.
     */
    public final void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        handleException(ex);
        try {
            // Waits before killing the process, giving the posted toast a chance to show.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.e("CrashHandler", "Error : ", e);
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Returns true on every path; a null exception skips both the toast and the report.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }

        final String msg = ex.getLocalizedMessage();
        ex.printStackTrace();

        handler.post(new Runnable() {
            @Override
            public void run() {
                UiUtil.showToast("程序出错啦:" + msg);
            }
        });

        Context context = this.context;
        // collect
        try {
            PackageManager pm = context.getPackageManager();
            // On NameNotFoundException the fields keep any earlier values, or null, and those
            // values are still written to the report.
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pinfo != null) {
                packageName = pinfo.packageName == null ? "not set" : pinfo.packageName;
                versionName = pinfo.versionName == null ? "not set" : pinfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            Log.e("CrashHandler", "Error while collect package info", e);
        }

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);

        ex.printStackTrace(printWriter);

        ex.printStackTrace();

        Throwable cause = ex.getCause();
        // Walks the whole cause chain, so a wrapped exception lists every nested cause after the
        // top-level trace.
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }

        String result = stringWriter.toString();
        printWriter.close();

        StringBuffer sb = new StringBuffer();
        sb.append(packageName).append("\n");
        sb.append(Build.VERSION.SDK_INT).append("\n");
        sb.append(versionName).append("\n");
        // Each static Build field is written as "lowercase name:<TAB>value"; a field that cannot
        // be read, or whose value is null, throws and is skipped.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                String name = field.getName();
                sb.append(name.toLowerCase(Locale.CHINA)).append(":\t").append(field.get(null).toString());
                sb.append("\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        sb.append(result);

        // The crash directory is created on demand under the app root path.
        String dirPath = DDFileManager.getAppRootPath() + "crash/";
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // One file per crash, named "crash" plus the formatted current time plus ".txt".
        File file = new File(dirPath + "crash"
                        + DateUtil.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + ".txt");
        // Any write failure is ignored, and the method still returns true.
        try {
            FileWriter fileWriter = new FileWriter(file);
            fileWriter.write(sb.toString());
            fileWriter.flush();
            fileWriter.close();
        } catch (Exception e) {

        }

        return true;
    }

}
