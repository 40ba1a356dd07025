/*
 * Holds one notice as three Strings: id, text and a timestamp. The timestamp must be multiplied by
 * 1000 before use with java.util.Date.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 一条消息通知；time 为 Unix 秒数。
 */
public class MyMessage1 {
    private String id;
    private String content;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
