/*
 * Holds the detail of one delivered order as nine String fields behind getters and setters, the
 * shape fastjson fills by property name. Each setter name must therefore match its JSON key
 * exactly, underscores included. A key missing from the reply leaves its field null rather than
 * empty.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 已送达订单详情，含取货柜号与取货密码。
 */
public class AlreadyArrivedetail {
    private String title;
    private String order_num;
    private String arrive_time;
    private String tel;
    private String people;
    private String address;
    /**
     * The cabinet number and password are kept as text, so any leading zeros in them are not lost.
     */
    private String box_num;
    private String box_pwd;
    private String cover;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOrder_num() {
        return order_num;
    }

    public void setOrder_num(String order_num) {
        this.order_num = order_num;
    }

    public String getArrive_time() {
        return arrive_time;
    }

    public void setArrive_time(String arrive_time) {
        this.arrive_time = arrive_time;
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

    public String getBox_num() {
        return box_num;
    }

    public void setBox_num(String box_num) {
        this.box_num = box_num;
    }

    public String getBox_pwd() {
        return box_pwd;
    }

    public void setBox_pwd(String box_pwd) {
        this.box_pwd = box_pwd;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
