/*
 * Holds one int result code. A missing code stays 0 and so reads as failure.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 获取短信验证码接口的返回码：1 成功、0 失败。
 */
public class GainCode {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
