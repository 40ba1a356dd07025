package com.talrevex.dandy.shengxiandistribution.utils;

import com.alibaba.fastjson.JSON;

/**
 * fastjson 解析工具
 */
public class FastJsonTools {

    /**
     * 把 JSON 文本解析为 cls 对象；文本不是该 JSON 时返回 null。
     */
    public static <T> T createJsonBean(String jsonString, Class<T> cls) {
        try {
            // Any exception from fastjson becomes null, so callers must check for null before
            // using the result.
            return JSON.parseObject(jsonString, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
