/*
 * Holds only a result code, typed as String, so callers compare it as text.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 待配送列表接口的返回码。
 */
public class WaitDistributionBean {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
