/*
 * Holds the detail of one order that is waiting or being delivered. Two int codes give the day and
 * the meal slot; the other seven fields are Strings for the item, price, order number, customer,
 * address and cover image. Getters and setters follow the JSON key names.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 待配送/配送中订单详情；day 1 今天、2 明天，zzw 1 早上、2 中午、3 晚上。
 */
public class DistributingDetailBean {
    /**
     * An int that the reply does not set stays 0, which is neither of the two day codes; the same
     * holds for zzw and its three codes.
     */
    private int day;
    private int zzw;
    private String title;
    /**
     * Kept as text, so the shown amount is exactly what the server sent, with no floating-point
     * rounding.
     */
    private String price;
    private String order_num;
    private String tel;
    private String people;
    private String address;
    private String cover;

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getZzw() {
        return zzw;
    }

    public void setZzw(int zzw) {
        this.zzw = zzw;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPeople() {
        return people;
    }

    public void setPeople(String people) {
        this.people = people;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
