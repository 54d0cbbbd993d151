/*
 * A list item that can show literal text and subtext instead of resource ids, while keeping the
 * resource-id, drawable and handler data of MyAdapterItem.
 */
package com.welvitor.app.bean.base;

import android.view.View;

/**
 * 抽象item类，用来配置item显示信息
 */
public class MyAdapterExItem extends MyAdapterItem {

    private static final long serialVersionUID = -1695733886332764454L;
    private CharSequence textStr;
    private CharSequence subtextStr;
    /**
     * The implicit super() leaves textId and subtextId at 0. The drawable and handler go in
     * through the inherited setters.
     */
    public MyAdapterExItem(CharSequence textStr,CharSequence subtextStr, int drawableId,MyAdapterItem.ItemHandler handler) {
        this.textStr = textStr;
        this.subtextStr = subtextStr;
        setDrawableId(drawableId);
        setHandler(handler);
    }

    public MyAdapterExItem(int textId, int subtextId, int drawableId, MyAdapterItem.ItemHandler handler) {
        super(textId, subtextId, drawableId, handler);
    }

    public MyAdapterExItem(int textId, int drawableId, MyAdapterItem.ItemHandler handler) {
        super(textId, drawableId, handler);
    }

    public MyAdapterExItem(int textId, int drawableId) {
        super(textId, drawableId);
    }

    public MyAdapterExItem() {
        super();
    }

    public CharSequence getTextStr() {
        return textStr;
    }

    public void setTextStr(CharSequence textStr) {
        this.textStr = textStr;
    }

    public CharSequence getSubtextStr() {
        return subtextStr;
    }

    public void setSubtextStr(CharSequence subtextStr) {
        this.subtextStr = subtextStr;
    }

    /**
     * This nested ItemHandler is a separate type from MyAdapterItem.ItemHandler, which the
     * constructors and setHandler take, so an implementation of this one cannot be passed there.
     */
    public interface ItemHandler {
        public void handle(View view, int position);
    }
}
