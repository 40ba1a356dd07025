/*
 * Copies login fields between the MyApplication statics and a private SharedPreferences file, and
 * holds static flags that screens read and write across the app. Callers fill MyApplication's
 * fields before saveLoginInfo and call getLoginInfo to load them back.
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrevex.dandy.shengxiandistribution.application.MyApplication;

/**
 * 登录信息的保存与读取，以及各页面共用的静态标志。
 */
public class UuidUtil {
    private static final String PREFS_NAME = "LOGIN_INFO";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";

    /**
     * 服务器有更新的版本时为 true（关于我们页面显示小红点）
     */
    public static boolean differentVersion = false;
    /**
     * 订单详情的来源：1 配送中，2 待配送
     */
    public static int flag = 0;
    /**
     * 消息通知已加载到最后一页
     */
    public static boolean stopLoading = false;
    /**
     * 配送记录已加载到最后一页
     */
    public static boolean stopLoadingRecord = false;

    /**
     * 读取保存的登录信息到 MyApplication；没有保存时 uuid 为 ""（未登录）。
     */
    public static void getLoginInfo(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        MyApplication.uuid = preferences.getString(KEY_UUID, "");
        MyApplication.username = preferences.getString(KEY_USERNAME, "");
        MyApplication.password = preferences.getString(KEY_PASSWORD, "");
    }

    /**
     * 把 MyApplication 中的登录信息写入 SharedPreferences。
     */
    public static void saveLoginInfo(Context context) {
        // Each call writes all three keys from the current static values, replacing what was saved
        // before.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_UUID, MyApplication.uuid);
        editor.putString(KEY_USERNAME, MyApplication.username);
        editor.putString(KEY_PASSWORD, MyApplication.password);
        // commit writes synchronously, unlike apply, so the values are stored when this returns.
        editor.commit();
    }
}
