/*
 * A plain data holder for one menu entry: id, name, icon URI, type, position, catalog id, last
 * sync time, staff and job ids, and a reminder count, each in a boxed or String field with a
 * getter and setter. TABLE_NAME and the *_NODE strings give the table and element names for this
 * data. The class reads and writes none of it itself, so any code that maps rows or XML onto it
 * must use these exact keys.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

public class AppMenu extends Entity {

    /**
     * Java serialization checks this value when reading a stored instance, so changing it makes
     * earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = -4691926703865861532L;

    /**
     * TABLE NAME
     */
    public static final String TABLE_NAME = "APP_MENU";

    /**
     * XML NODE
     */
    public static final String MENU_NODE = "menu";//菜单
    /**
     * Each *_NODE key is spelled exactly like its field, e.g. menuId, so renaming a field without
     * its key splits the mapping.
     */
    public static final String MENU_ID_NODE = "menuId";//菜单编号
    public static final String MENU_NAME_NODE = "menuName";//菜单名称
    public static final String MENU_ICON_URI_NODE = "menuIconUri";//菜单图标url
    public static final String MENU_TYPE_NODE = "menuType";//菜单类型
    public static final String MENU_INDEX_NODE = "menuIndex";//菜单位置
    public static final String MENU_CATALOG_ID_NODE = "menuCatalogId";//菜单目录编号
    public static final String LATEST_SYNC_TIME_NODE = "latestSyncTime";//最近同步时间
    public static final String STAFF_ID_NODE = "staffId";//员工编号
    public static final String JOB_ID_NODE = "jobId";//岗位
    public static final String SHOW_NUM_NODE = "showNum";//今日提醒数量
    /**
     * 菜单编号
     */
    private Long menuId;

    /**
     * 菜单名称
     */
    private String menuName;

    /**
     * 菜单图标url
     */
    private String menuIconUri;

    /**
     * 菜单类型
     */
    private Integer menuType;

    /**
     * 菜单位置
     */
    private Integer menuIndex;

    /**
     * 菜单目录编号
     */
    private Long menuCatalogId;

    /**
     * 最近同步时间
     */
    private String latestSyncTime;

    /**
     * 员工编号
     */
    private Long staffId;

    /**
     * 岗位
     */
    private Long jobId;
    /**
     * 今日提醒
     */
    private Long showNum;

    /**
     * All numeric fields are boxed, so this and the other numeric getters return null until set,
     * and unboxing such a value throws NullPointerException.
     */
    public Long getShowNum() {
        return showNum;
    }

    public void setShowNum(Long showNum) {
        this.showNum = showNum;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }
    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public String getMenuIconUri() {
        return menuIconUri;
    }

    public void setMenuIconUri(String menuIconUri) {
        this.menuIconUri = menuIconUri;
    }
    public Integer getMenuType() {
        return menuType;
    }

    public void setMenuType(Integer menuType) {
        this.menuType = menuType;
    }

    public Integer getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(Integer menuIndex) {
        this.menuIndex = menuIndex;
    }

    public Long getMenuCatalogId() {
        return menuCatalogId;
    }

    public void setMenuCatalogId(Long menuCatalogId) {
        this.menuCatalogId = menuCatalogId;
    }
    /**
     * The sync time is kept as an unparsed String, and no format is checked on set.
     */
    public String getLatestSyncTime() {
        return latestSyncTime;
    }

    public void setLatestSyncTime(String latestSyncTime) {
        this.latestSyncTime = latestSyncTime;
    }

    public Long getStaffId() {
        return staffId;
    }

    public void setStaffId(Long staffId) {
        this.staffId = staffId;
    }

    public Long getJobId() {
        return jobId;
    }

    public void setJobId(Long jobId) {
        this.jobId = jobId;
    }

}
