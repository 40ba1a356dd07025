package com.talrevex.dandy.shengxiandistribution.utils;

import com.android.volley.Response;

/**
 * 字符串请求成功的回调
 */
public interface JSONCallbackListener extends Response.Listener<String> {
}
