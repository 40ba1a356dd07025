/*
 * Holds one menu button's look: background, width in pixels, text, text size in sp and color.
 * SwipeMenuLayout reads these once, when it builds the row, so changing an item afterwards does
 * not change rows that already exist.
 */
package com.talrevex.dandy.shengxiandistribution.swipeListView;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一项：背景、宽度(px)、文字、文字大小(sp)、文字颜色
 */
public class SwipeMenuItem {

    private Drawable background;
    /**
     * This width is both the button's width and its share of the row's menu width. For example,
     * two 180-pixel items make a 360-pixel menu that opens once it is dragged past 180 pixels. At
     * the default of 0 the button is not visible.
     */
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    /**
     * The context is not needed: the menu views are built with the list's own context.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
