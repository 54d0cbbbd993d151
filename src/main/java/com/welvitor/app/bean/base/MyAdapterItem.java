/*
 * Holds the display settings of one list item: text, subtext and drawable resource ids, plus an
 * optional handler that receives a View and a position.
 */
package com.welvitor.app.bean.base;

import android.view.View;

import com.welvitor.app.bean.Entity;

/**
 * 抽象item类，用来配置item显示信息
 */
public class MyAdapterItem extends Entity {

    /**
     * This is the same value as in MyAdapterExItem and MyAdapterMatertialItem, but serialization
     * checks each class's own value.
     */
    private static final long serialVersionUID = -1695733886332764454L;

    private int textId;
    private int subtextId;
    private int drawableId;
    private ItemHandler handler;
    public MyAdapterItem(int textId, int subtextId, int drawableId, ItemHandler handler) {
        this.textId = textId;
        this.subtextId = subtextId;
        this.drawableId = drawableId;
        this.handler = handler;
    }

    public MyAdapterItem(int textId, int drawableId, ItemHandler handler) {
        // Chains with subtextId 0, so e.g. new MyAdapterItem(t, d, h) gives subtextId 0,
        // drawableId d and handler h.
        this(textId,0, drawableId, handler);
    }

    public MyAdapterItem(int textId, int drawableId) {
        // Passes a null handler, so code calling getHandler().handle(...) must check for null
        // first.
        this(textId, drawableId, null);
    }

    /**
     * All ids stay 0 and the handler stays null until the setters run.
     */
    public MyAdapterItem() {
        super();
    }

    public int getTextId() {
        return textId;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }

    public int getSubtextId() {
        return subtextId;
    }

    public void setSubtextId(int subtextId) {
        this.subtextId = subtextId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public ItemHandler getHandler() {
        return handler;
    }

    public void setHandler(ItemHandler handler) {
        this.handler = handler;
    }

    public interface ItemHandler {
        public void handle(View view, int position);
    }
}
