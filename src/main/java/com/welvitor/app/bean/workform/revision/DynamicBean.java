/*
 * Describes one form element for display: first a set of string keys, then a Serializable bean
 * whose fields hold the element's code, title, type, flags, value and option lists. Every scalar,
 * including the flags and the length, is kept as a String and passed through unchanged, so callers
 * must parse it. The list and map fields are stored and returned as the same references, with no
 * copying.
 */
package com.welvitor.app.bean.workform.revision;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 工单信息展示载体，bean
 */
public class DynamicBean implements Serializable{

	/**
	 * These five keys name the work order and its place in the flow. No field of this bean holds
	 * their values.
	 */
	public static final String FLOWCODE_INS="FlowCode"; //工单状态编码 节点
	public static final String TACHECODE_INS ="TacheCode";  //工单环节编码 节点
	public static final String PROCESSID_INS ="ProcessId";  //工单流程id 节点
	public static final String WORKORDERID_INS ="WorkOrderId"; //任务ID 节点
	public static final String ORDERID_INS ="OrderId";  //订单标识 节点
    //返回结果字段
    public static final String TYPE_INS ="type";  //UI展示类型 节点
	public static final String CODE_INS ="code";  //UI展示编码 节点
	public static final String NAME_INS ="name";  //UI展示名称  节点
	public static final String VALUELIST_INS ="valueList";  //select的为valuemap 值列表 节点
	public static final String VALUE_INS ="value";  //属性值 节点
	public static final String VALUELIST_ARRAY_INS ="valueListArray";  //复选框下拉列表 节点
	public static final String ALLOWBLANK ="allowBlank";  //是否必填 节点
	public static final String TITLE_INS ="title";  //标题 节点
	public static final String TITLE_COLOR_INS ="title_Color";  //标题 颜色 节点
	public static final String INDEX_INS ="index";  //排列顺序 节点
	public static final String LENGTH_INS ="length";  //图片类型等属性需要 节点
	public static final String HREF_INS ="href";  //地址 节点
	public static final String FILESIZE_INS ="fileSize";  //文件大小 节点
	public static final String HAS_CHILD_INS="has_Child";//是否有拷贝条目 节点
	public static final String VISIBLE_INS      = "visible" ;
	public static final String LEVEL_INS     = "level" ;
	public static final String PARENT_ID_INS    = "parent_Id" ;
	public static final String MOBILE_FORM_ELE_TYPE_ID_INS    = "mobile_Form_Ele_Type_Id" ;
	public static final String SELECT_DATA_ID_INS    = "select_Data_Id" ;
	
	/**
	 * A fixed value lets instances serialized before compatible edits, such as added fields, still
	 * be read. Changing it makes those earlier streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 7820623558004321456L;
	
	  /**
	   * This is a String flag, not a boolean. The class never checks its contents, so any value,
	   * including null, is stored as given.
	   */
	  private String AllowBlank;//是否可填写
	  private String Code;//UI代码
	  private String Length; //长度
	  private String Type;//类型 字符串 长整形等 日期
	  private String Title;//UI显示代码
	  private String Title_Color;//UI显示代码 字体颜色
	  private String Value;//值map名称 xxxValueMap
	  private String Visible;//是否展示
	  
	  private String Level;//层级
	  private String Has_Child;//是否有拷贝条目
	  
	  public String getParent_Id() {
		return Parent_Id;
	}
	public void setParent_Id(String parentId) {
		Parent_Id = parentId;
	}

	private String Parent_Id ;//父节点信息
	  
	  public String getHas_Child() {
		return Has_Child;
	}
	public void setHas_Child(String hasChild) {
		Has_Child = hasChild;
	}

	public String getLevel() {
		return Level;
	}
	public void setLevel(String level) {
		Level = level;
	}
	/**
	 * Serializing the bean also serializes these lists and maps. The concrete List and Map
	 * classes, and every value in them (the Object values in valueListArray included), must be
	 * Serializable, or writeObject throws NotSerializableException.
	 */
	private List<Map<String, String>> ValueList;//下拉列表中的级联值
	  
	  private List<Map<String, Object>> valueListArray;//复选框下拉列表
	  
	  private Map<String, String> valueMap;//属性值
	  
	  public List<Map<String, String>> getValueList() {
		return ValueList;
	}
	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list show up in
	 * this bean.
	 */
	public void setValueList(List<Map<String, String>> valueList) {
		ValueList = valueList;
	}
		public List<Map<String, Object>> getValueListArray() {
		return valueListArray;
	}
	public void setValueListArray(List<Map<String, Object>> valueListArray) {
		this.valueListArray = valueListArray;
	}
	  public String getCode() {
			return Code;
		}
		public void setCode(String code) {
			Code = code;
		}
		public String getTitle() {
			return Title;
		}
		public void setTitle(String title) {
			Title = title;
		}
		public String getTitle_Color() {
			return Title_Color;
		}
		public void setTitle_Color(String titleColor) {
			Title_Color = titleColor;
		}
		public String getLength() {
			return Length;
		}
		public void setLength(String length) {
			Length = length;
		}
		public String getAllowBlank() {
			return AllowBlank;
		}
		public void setAllowBlank(String allowBlank) {
			AllowBlank = allowBlank;
		}
		public String getType() {
			return Type;
		}
		public void setType(String type) {
			Type = type;
		}
		public String getVisible() {
			return Visible;
		}
		public void setVisible(String visible) {
			Visible = visible;
		}
		public String getValue() {
			return Value;
		}
		public void setValue(String value) {
			Value = value;
		}
	  public Map<String, String> getValueMap() {
		return valueMap;
	}
	public void setValueMap(Map<String, String> valueMap) {
		this.valueMap = valueMap;
	}
}
