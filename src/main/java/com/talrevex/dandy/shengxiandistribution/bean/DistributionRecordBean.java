/*
 * Holds one delivery record: its order id and number, a time, and the goods list, each entry of
 * which is a nested Child holding title, price and cover. Getters and setters follow the JSON key
 * names, so nested objects are filled into Child by the same naming rule.
 */
package com.talrevex.dandy.shengxiandistribution.bean;

import java.util.List;

/**
 * 一条配送记录：订单与其中的商品；time 为 Unix 秒数。
 */
public class DistributionRecordBean {
    private String order_id;
    private String order_num;
    private String time;
    /**
     * Stays null when the reply has no goods key, rather than becoming an empty list.
     */
    private List<Child> goods;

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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Child> getGoods() {
        return goods;
    }

    public void setGoods(List<Child> goods) {
        this.goods = goods;
    }

    /**
     * 订单中的一件商品
     */
    public static class Child {
        private String title;
        private String price;
        private String cover;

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

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }
    }
}
