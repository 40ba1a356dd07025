/*
 * Holds one page of notices and a String result code. list stays null when the reply has no list
 * key, rather than being empty.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.util.List;

/**
 * 消息通知接口的返回：返回码与一页消息。
 */
public class MyMessage {
    private String code;
    private List<MyMessage1> list;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public List<MyMessage1> getList() {
        return list;
    }

    public void setList(List<MyMessage1> list) {
        this.list = list;
    }
}
