/*
 * Installs the crash handler on the application context first, then calls UuidUtil.getLoginInfo
 * with this application. The static fields are shared process-wide; uuid starts empty, and the
 * delivered-list fragment skips its request while it stays empty.
 */
package com.talrevex.dandy.shengxiandistribution.application;

import com.talrevex.dandy.shengxiandistribution.utils.CrashHandler;
import com.talrevex.dandy.shengxiandistribution.utils.UuidUtil;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    public static String uuid="";
    public static String username,password;//用户登录名
    public static int versionCode=1;
    @Override
    public void onCreate() {
        super.onCreate();
        initCrash();
        UuidUtil.getLoginInfo(this);
    }

    private void initCrash() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(getApplicationContext());
    }
}
