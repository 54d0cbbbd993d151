/*
 * Describes one downloadable mobile application linked to a menu entry: id, name, file name and
 * path, size, icon address, download count, version name and status. The *_NODE keys cover the
 * menu id and the descriptive fields. appStatus and appFilePath have no key among them, so they
 * are filled only by direct setter calls.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

public class MobileApp extends Entity {

    /**
     * XML NODE
     */
    public static final String APP_ID_NODE = "appId";
    /**
     * This is the same key string as AppMenu.MENU_ID_NODE, and both classes hold the value in a
     * Long menuId field.
     */
    public static final String MENU_ID_NODE = "menuId";
    public static final String APP_URL_NODE = "appUrl";
    public static final String APP_NAME_NODE = "appName";
    public static final String APP_FILE_NAME_NODE = "appFileName";
    public static final String APP_SIZE_NODE = "appSize";
    public static final String ICON_URL_NODE = "iconUrl";
    public static final String DOWNLOAD_COUNT_NODE = "downloadCount";
    /**
     * versionName is free text; nothing here compares or orders versions.
     */
    public static final String VERSION_NAME_NODE = "versionName";

    /**
     * 应用id
     */
    private Long appId;

    /**
     * 名称
     */
    private String appName;


    /**
     * 文件名称
     */
    private String appFileName;


    /**
     * 程序大小
     */
    private Long appSize;


    /**
     * 图标地址
     */
    private String iconUrl;

    /**
     * 下载次数
     */
    private Long downloadCount;

    /**
     * 版本名称
     */
    private String versionName;


    /**
     * appStatus is declared after its accessors. It is a plain String, and no set of allowed
     * values is enforced here.
     */
    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    private String appStatus;

    public String getAppFilePath() {
        return appFilePath;
    }

    public void setAppFilePath(String appFilePath) {
        this.appFilePath = appFilePath;
    }

    private String appFilePath;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppFileName() {
        return appFileName;
    }

    public void setAppFileName(String appFileName) {
        this.appFileName = appFileName;
    }

    /**
     * appSize and downloadCount are boxed Longs, so they read as null until set and must be
     * checked before unboxing.
     */
    public Long getAppSize() {
        return appSize;
    }

    public void setAppSize(Long appSize) {
        this.appSize = appSize;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Long getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(Long downloadCount) {
        this.downloadCount = downloadCount;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    /**
     * 菜单编号
     */
    private Long menuId;




}
