/*
 * Holds one order from the in-delivery list: ids, order number, title and cover as Strings, a
 * meal-slot int and a distance. WaitDistributionBean3 extends it with no fields of its own, so
 * both lists share these fields. It is Serializable, so an item can travel whole in an Intent or
 * Bundle extra.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.io.Serializable;

/**
 * 配送中的订单（"doing" 列表）；zzw 1 早餐、2 午餐、3 晚餐，distance 单位米。
 */
public class WaitDistributionBean2 implements Serializable {
    private String id;
    private String order_id;
    private String order_num;
    private String title;
    private String cover;
    /**
     * Left at 0 when the reply omits it, which matches none of the three meal codes.
     */
    private int zzw;
    /**
     * Metres as a double; for example, 1534.0 shown in kilometres is 1.534.
     */
    private double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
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

    public int getZzw() {
        return zzw;
    }

    public void setZzw(int zzw) {
        this.zzw = zzw;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
