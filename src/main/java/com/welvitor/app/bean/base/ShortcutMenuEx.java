/*
 * Extends AppMenu with the name, index and icon URI of the shortcut's catalog, mirroring three
 * AppMenuCatalog fields. Only catalogName has a getter; the index and icon URI can be set but not
 * read back here.
 */
package com.welvitor.app.bean.base;

/**
 * 带菜单分类信息的快捷菜单
 */
public class ShortcutMenuEx extends AppMenu {

	private static final long serialVersionUID = 1L;

	/**
	 * 目录名称
	 */
	private String catalogName;

	/**
	 * 目录位置
	 */
	private Integer catalogIndex;

	/**
	 * 目录图标url
	 */
	private String catalogIconUri;

	public String getCatalogName() {
		return catalogName;
	}

	public void setCatalogName(String catalogName) {
		this.catalogName = catalogName;
	}

	public void setCatalogIndex(Integer catalogIndex) {
		this.catalogIndex = catalogIndex;
	}

	public void setCatalogIconUri(String catalogIconUri) {
		this.catalogIconUri = catalogIconUri;
	}

}
