/*
 * Holds only a result code, typed as String, so callers compare it as text.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 修改资料、意见反馈接口的返回码。
 */
public class EditInformation {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
