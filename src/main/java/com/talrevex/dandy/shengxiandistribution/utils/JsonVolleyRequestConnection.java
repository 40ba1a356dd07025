/*
 * Wraps Volley so callers can send GET, form POST and image requests onto one queue, created
 * lazily and shared by every call. Each request bypasses Volley's response cache, and results
 * reach the caller through the listener interfaces.
 */
package com.talrevex.dandy.shengxiandistribution.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/**
 * Volley 网络请求封装，整个应用共用一个请求队列。
 */
public class JsonVolleyRequestConnection {
    private static final String TAG = "JsonVolleyRequest";
    private static RequestQueue queue;

    /**
     * Built from the application context, so the long-lived static queue holds no Activity;
     * synchronized, so concurrent first calls create only one queue.
     */
    private static synchronized RequestQueue getQueue(Context context) {
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return queue;
    }

    /**
     * GET 请求；失败只记录日志。
     */
    public static void sendStringRequest(Context context, String url, JSONCallbackListener listener) {
        // Callers get only the success callback; on failure the error is logged with the URL, and
        // their listener is never called.
        StringRequest request = new StringRequest(Request.Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "GET " + url + " : " + error);
            }
        });
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    /**
     * POST 表单请求，map 为表单字段。
     */
    public static void sendPostStringRequest(Context context, String url, JSONCallbackListener listener,
                                             JSONCallbackErrorListener errorListener, final Map<String, String> map) {
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }
        };
        request.setShouldCache(false);
        getQueue(context).add(request);
    }

    /**
     * 图片请求，按原尺寸解码。
     */
    public static void sendImageRequest(Context context, String url, JSONImageCallbackListener listener,
                                        JSONImageErrorListener errorListener) {
        // A maximum width and height of 0 make Volley decode the bitmap at full size, so the scale
        // type has no effect.
        ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE,
                Bitmap.Config.ARGB_8888, errorListener);
        request.setShouldCache(false);
        getQueue(context).add(request);
    }
}
