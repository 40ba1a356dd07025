package com.talrevex.dandy.shengxiandistribution.utils;

import com.android.volley.Response;

/**
 * 图片请求失败的回调
 */
public interface JSONImageErrorListener extends Response.ErrorListener {
}
