/*
 * Holds parallel label and key arrays in mutable static fields, and three init methods fill them.
 * Each labels array lines up with its keys array by index, so a display name and its request key
 * share a position. Callers must run the matching init method before reading a group, because
 * until then its fields are null.
 */
package com.welvitor.app.ui.workform.revision.assist;

public class FieldConfig {
	public static String[] displayNames;
	public static String[] fieldKeys;
	/**
	 * Four rows, one for each entry of displayNames; row i of menuLabels pairs element by element
	 * with row i of menuKeys, so both must keep the same row and column lengths.
	 */
	public static String[][] menuLabels;
	public static String[][] menuKeys;
	public static String[] userLabels;
	public static String[] userKeys;
	public static String[] bearingLabels;
	public static String[] bearingKeys;

    //账号信息列表
	public static void initAccountFields() {
		displayNames = new String[] {"宽带账号","宽带端口","IPTV接入账号","IP地址"};
		fieldKeys = new String[] {"AccNbr","PortNo","IPTVAccNbr","IPAddress"};
		menuLabels = new String[][] {
				{"账号信息", "清除绑定", "错误691查询", "实际用户数清零", "用户账号激活", "故障查询", "在线测速"},
				{"端口速率", "端口状态"},
				{"账号信息", "清除绑定", "错误691查询"},
				{"用户账号信息"}};
		menuKeys = new String[][] {
				{"AccountInfo", "UnBind", "Error691", "Count0", "ReSet", "FaultQuery", "TestSpeed"},
				{"PortSpeed", "PortStatus"},
				{"AccountInfo", "Line", "Error691"},
				{"UserInfo"}};
	}
    //用户信息列表
    public static void initUserFields() {
        userLabels = new String[] {"用户帐号","用户电话"};
        userKeys = new String[] {"AccNbr","UserTel"};
    }
    //承载信息列表
    public static void initBearingFields() {
        bearingLabels = new String[] {"承载号","宽带接入号","宽带上网账号","ITV接入号","LOID"};
        bearingKeys = new String[] {"BearingNbr","BroadbandAccNbr","BroadbandInterNbr","ITVAccNbr","LOID"};
    }
}
