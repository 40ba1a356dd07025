/*
 * An ordered list of menu items. List order becomes the left-to-right order of the buttons and the
 * index passed to the click listener.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单，由 SwipeMenuCreator 填入菜单项
 */
public class SwipeMenu {

    private List<SwipeMenuItem> menuItems = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
