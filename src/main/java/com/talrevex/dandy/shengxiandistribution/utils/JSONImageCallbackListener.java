package com.talrevex.dandy.shengxiandistribution.utils;

import android.graphics.Bitmap;

import com.android.volley.Response;

/**
 * 图片请求成功的回调
 */
public interface JSONImageCallbackListener extends Response.Listener<Bitmap> {
}
