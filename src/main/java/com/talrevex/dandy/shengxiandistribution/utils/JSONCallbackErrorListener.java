package com.talrevex.dandy.shengxiandistribution.utils;

import com.android.volley.Response;

/**
 * 字符串请求失败的回调
 */
public interface JSONCallbackErrorListener extends Response.ErrorListener {
}
