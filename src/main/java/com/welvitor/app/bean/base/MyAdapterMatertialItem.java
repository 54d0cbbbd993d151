/*
 * A list item carrying name, count, id, unit id and unit name as CharSequence plus an int limit,
 * on top of the inherited resource-id, drawable and handler data. Values are stored as given for
 * display. No number in count is parsed or compared with limitNum here.
 */
package com.welvitor.app.bean.base;

import android.view.View;

/**
 * 抽象item类，用来配置item显示信息
 */
public class MyAdapterMatertialItem extends MyAdapterItem {
    private static final long serialVersionUID = -1695733886332764454L;
    private CharSequence name;
    private CharSequence count;
    private CharSequence id;
    private CharSequence unitId;
    private CharSequence unitName;
    /**
     * No constructor sets limitNum, so it stays 0 until setLimitNum is called.
     */
    private int limitNum;

    /**
     * Leaves textId, subtextId and limitNum at 0 and the handler null. Only the drawable is set,
     * through the inherited setter.
     */
    public MyAdapterMatertialItem(CharSequence name, CharSequence count, CharSequence id,CharSequence unitId,CharSequence unitName, int drawableId) {
        this.name = name;
        this.count = count;
        this.id = id;
        this.unitId = unitId;
        this.unitName = unitName;
        setDrawableId(drawableId);
    }

    /**
     * The resource-id constructors leave all CharSequence fields null.
     */
    public MyAdapterMatertialItem(int textId, int subtextId, int drawableId, MyAdapterItem.ItemHandler handler) {
        super(textId, subtextId, drawableId, handler);
    }

    public MyAdapterMatertialItem(int textId, int drawableId, MyAdapterItem.ItemHandler handler) {
        super(textId, drawableId, handler);
    }

    public MyAdapterMatertialItem(int textId, int drawableId) {
        super(textId, drawableId);
    }

    public MyAdapterMatertialItem() {
        super();
    }

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getCount() {
        return count;
    }

    public void setCount(CharSequence count) {
        this.count = count;
    }

    public CharSequence getId() {
        return id;
    }

    public void setId(CharSequence id) {
        this.id = id;
    }

    public CharSequence getUnitId() {
        return unitId;
    }

    public void setUnitId(CharSequence unitId) {
        this.unitId = unitId;
    }

    public CharSequence getUnitName() {
        return unitName;
    }

    public void setUnitName(CharSequence unitName) {
        this.unitName = unitName;
    }

    public int getLimitNum() {
        return limitNum;
    }

    public void setLimitNum(int limitNum) {
        this.limitNum = limitNum;
    }


    /**
     * This is distinct from MyAdapterItem.ItemHandler, which the inherited constructors and
     * setHandler expect.
     */
    public interface ItemHandler {
        public void handle(View view, int position);
    }
}
