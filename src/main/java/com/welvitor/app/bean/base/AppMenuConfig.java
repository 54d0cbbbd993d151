/*
 * Serializable configuration for one menu: its own id, the menu id it configures, menu type, URI
 * and parameter string, a main-configuration flag and a config code. Values are stored as given.
 * menuType and isMain are boxed Integers whose codes are not interpreted here, and both read null
 * until set.
 */
package com.welvitor.app.bean.base;

import com.welvitor.app.bean.Entity;

/**
 * 菜单配置
 */
public class AppMenuConfig extends Entity {

	private static final long serialVersionUID = 1L;

	/**
	 * 菜单配置编号
	 */
	private Long menuConfigId;

	/**
	 * 菜单编号
	 */
	private Long menuId;

	/**
	 * 菜单类型
	 */
	private Integer menuType;

	/**
	 * 菜单地址
	 */
	private String menuUri;

	/**
	 * 菜单参数
	 */
	private String menuParam;

	/**
	 * 是否主配置
	 */
	private Integer isMain;

	/**
	 * 配置编码
	 */
	private String configCode;

	public Long getMenuConfigId() {
		return menuConfigId;
	}

	public void setMenuConfigId(Long menuConfigId) {
		this.menuConfigId = menuConfigId;
	}

	public Long getMenuId() {
		return menuId;
	}

	public void setMenuId(Long menuId) {
		this.menuId = menuId;
	}

	public Integer getMenuType() {
		return menuType;
	}

	public void setMenuType(Integer menuType) {
		this.menuType = menuType;
	}

	public String getMenuUri() {
		return menuUri;
	}

	public void setMenuUri(String menuUri) {
		this.menuUri = menuUri;
	}

	public String getMenuParam() {
		return menuParam;
	}

	public void setMenuParam(String menuParam) {
		this.menuParam = menuParam;
	}

	/**
	 * isMain is an Integer flag rather than a boolean, so callers compare it to a code and must
	 * allow for null.
	 */
	public Integer getIsMain() {
		return isMain;
	}

	public void setIsMain(Integer isMain) {
		this.isMain = isMain;
	}

	public String getConfigCode() {
		return configCode;
	}

	public void setConfigCode(String configCode) {
		this.configCode = configCode;
	}

}
