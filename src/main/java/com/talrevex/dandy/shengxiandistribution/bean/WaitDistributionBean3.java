package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 待配送的订单（"wait" 列表），字段与配送中的订单相同。
 */
public class WaitDistributionBean3 extends WaitDistributionBean2 {
}
