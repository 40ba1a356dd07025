package com.talrevex.dandy.shengxiandistribution.bean;

/**
 * 配送记录页面中列表的元素类型（未存放数据）。
 */
public class DistributionRecord1Bean {
}
