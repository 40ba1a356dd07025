/*
 * One row of the delivered-orders list as five String fields. It is Serializable, and every field
 * is a String, so a whole item can be put into an Intent or Bundle extra.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.io.Serializable;

/**
 * 已送达列表的一项；arrive_time 为 Unix 秒数。
 */
public class AlreadyYeyArriveBean implements Serializable {
    private String id;
    private String order_num;
    private String title;
    private String cover;
    /**
     * Before formatting, parse it as a long and multiply by 1000, because java.util.Date and
     * SimpleDateFormat count milliseconds. Multiplying as an int overflows: 3,000,000 seconds
     * times 1000 is past 2,147,483,647.
     */
    private String arrive_time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getArrive_time() {
        return arrive_time;
    }

    public void setArrive_time(String arrive_time) {
        this.arrive_time = arrive_time;
    }
}
