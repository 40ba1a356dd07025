/*
 * Holds an int result code and, under the key list, a single EditInformationSucceed1 rather than a
 * collection.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 个人资料接口的返回：返回码与资料。
 */
public class EditInformationSucceed {
    private int code;
    private EditInformationSucceed1 list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public EditInformationSucceed1 getList() {
        return list;
    }

    public void setList(EditInformationSucceed1 list) {
        this.list = list;
    }
}
