/*
 * A callback that fills in the empty menu of each newly built row; a recycled row keeps the menu
 * it already has.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

/**
 * 为每一行创建侧滑菜单
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
