/*
 * Installed as the process-wide handler for uncaught exceptions, it writes each crash to a
 * timestamped log under the app's files/crash directory and then passes the same thread and
 * throwable to the default handler that was set before it. The one shared instance comes from
 * getInstance. init must run before any crash, because it stores the Context that saveCrashInfo
 * needs for the files directory and the package lookup.
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常捕获：程序崩溃时把时间、版本和异常堆栈写入 files/crash/ 下的日志文件，
 * 再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private CrashHandler() {
    }

    /**
     * Creates the instance lazily on first call; synchronized, so two first callers cannot each
     * build one.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * 注册为默认的未捕获异常处理器，并记住之前的处理器。
     */
    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // 再次 init 时不把自己当成之前的处理器，否则崩溃时会无限递归
        if (current != this) {
            defaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The report is written before handing on, because the previous handler may end the
        // process.
        saveCrashInfo(ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).format(new Date());
        File dir = new File(context.getFilesDir(), "crash");
        // If the directory cannot be made, the FileWriter constructor throws; the outer catch logs
        // that, and the crash is still handed on.
        dir.mkdirs();
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            writer.println("time=" + time);
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                writer.println("versionName=" + info.versionName);
                writer.println("versionCode=" + info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                writer.println("version=unknown");
            }
            ex.printStackTrace(writer);
        } catch (Exception e) {
            Log.e(TAG, "保存崩溃信息失败", e);
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
