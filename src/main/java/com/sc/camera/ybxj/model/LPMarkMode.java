package com.sc.camera.ybxj.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One watermark template; its type is also its view type.
 */
public class LPMarkMode implements MultiItemEntity {
    private int type;
    private boolean select;
    private String title;
    private int left;
    private int top;

    public LPMarkMode(int type, boolean select, String title) {
        this.type = type;
        this.select = select;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    @Override
    public int getItemType() {
        return type;
    }
}
