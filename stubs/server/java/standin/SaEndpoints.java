/*
 * 后台服务替身（back-end stand-in）：装移机（安装回单、端口变更、FTTH流程）的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SaEndpoints extends AreaEndpoints {

	/** 工单同步中定单（OrderList）与施工工单（WorkOrderList）的字段 */
	private static final String[] ORDER_FIELDS = { "WorkOrderID", "OrderCode", "Order_Level", "Applic_Date",
			"Order_Codex", "Logic_Num", "Phy_Num", "Appoin_Date", "Cust_Name", "Cust_Level", "Contact", "Contact_P",
			"Zj_Addr", "Prod_Code", "Lan_ID", "Iom_Order_Code", "Is_Urge", "Ip_Property", "Time_Count_Type", "Time_Count_Num" };
	private static final String[] WORKORDER_FIELDS = { "WorkOrderID", "Worder_Statu", "Worder_Statu_Name",
			"Worder_Code", "Work_Type", "Order_ID", "Status", "Con_Bok_Date", "Busin_Type" };

	public SaEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/zy/workorder/syn", this::syncOrders);
		registry.put("xj/zy/flow/query", this::flow);
		registry.put("xj/zy/performance/submit", req -> operate(req, "履约"));
		registry.put("xj/zy/order/finish", this::finish);
		registry.put("xj/zy/port/query", this::portQuery);
		registry.put("xj/zy/port/modify/query", this::portModifyQuery);
		registry.put("xj/zy/port/page/query",
				req -> page(req, "saFreePorts", "CustDireId", "CustPortNo", req.str("CustPortNo"), "CustEqpId"));
		registry.put("xj/zy/switcher/page/query",
				req -> page(req, "saSwitchers", "CustDireId", switcherField(req), req.str("QueryNo")));
		registry.put("xj/zy/direction/page/query", req -> page(req, "saDirections", "AreaCode", "DireName", req.str("DireName")));
		registry.put("xj/zy/port/change/submit", this::portChange);
		registry.put("xj/zy/onu/restart/submit", req -> operate(req, "重启ONU"));
		registry.put("xj/zy/feedback/query", this::feedback);
		registry.put("xj/zy/device/valid/query", this::deviceValidQuery);
		registry.put("xj/zy/device/getcode", this::deviceCode);
		registry.put("xj/zy/device/valid/submit", this::deviceValid);
		registry.put("xj/zy/waitorder/reason/second", req -> waitReasons(req, "ParentReasonId"));
		registry.put("xj/zy/waitorder/reason/third", req -> waitReasons(req, "SecondReasonId"));
		registry.put("xj/zy/material/fillback", this::fillback);
		registry.put("upload/sa/photo", this::uploadPicture);
		// 与装机单共用的接口：装机单不认识的工单（1003）由这里应答
		registry.put("xj/zy/config/reset/submit", req -> operate(req, "modem恢复出厂设置"));
		registry.put("xj/zy/port/redo/submit", req -> operate(req, "端口的重启/激活"));
		registry.put("xj/zy/account/bindAccount/submit",
				req -> operate(req, req.has("Password") ? "用户账号密码复位" : "用户账号解绑"));
		registry.put("xj/zy/itms/unbind/submit", req -> operate(req, "ITMS解绑"));
		registry.put("xj/zy/account/delete/submit", req -> operate(req, "删除在线用户"));
		registry.put("xj/zy/change/ipproperty/submit", this::changeIpProperty);
	}

	private Map<String, Object> order(Request req) {
		return found("saOrders", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "工单不存在");
	}

	/** 员工名下在途的装移机工单，分页 */
	private Object syncOrders(Request req) {
		String staffId = req.require("StaffId", "缺少员工编号");
		List<Map<String, Object>> mine = store.findAll("saOrders", "staffId", staffId);
		int size = req.has("PageNum") ? req.lng("PageNum").intValue() : 10;
		int from = ((req.has("PageIndex") ? req.lng("PageIndex").intValue() : 1) - 1) * size;
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> workOrders = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();
		for (int i = from; i < mine.size() && i < from + size; i++) {
			orders.add(pick(mine.get(i), ORDER_FIELDS));
			workOrders.add(pick(mine.get(i), WORKORDER_FIELDS));
			resources.addAll(store.findAll("saResources", "WorkOrderID", mine.get(i).get("WorkOrderID")));
		}
		return ok(map("OrderList", orders, "WorkOrderList", workOrders, "ResourceList", resources,
				"totalCount", mine.size()));
	}

	/** 定单（按 Code 指定的字段）的流程环节 */
	private Object flow(Request req) {
		req.require("Code", "缺少查询方式");
		Map<String, Object> order = found("saOrders", "Iom_Order_Code", req.require("Value", "缺少定单号"), "定单不存在");
		return ok(map("RETURN_LIST", java.util.Collections.singletonList(map("OrderCode",
				order.get("Iom_Order_Code"), "OrderTitle", order.get("Cust_Name") + "装机", "FLOW_LIST",
				order.get("flow")))));
	}

	/** 对工单的操作（履约、重启ONU等）：记在工单上，并作为一条跟踪记录 */
	private Object operate(Request req, String name) {
		Map<String, Object> order = order(req);
		records(order, "operations").add(map("name", name, "staffId", req.get("StaffId"), "time", now()));
		Map<String, Object> staff = store.find("staff", "staffId", req.get("StaffId"));
		records(order, "tracks").add(map("TrackContent", name, "TrackStaffName",
				staff == null ? req.get("StaffId") : staff.get("staffName"), "TrackDate", now()));
		if ("履约".equals(name)) {
			order.put("Con_Bok_Date", now());
		}
		return ok(map());
	}

	/** 在途改IP属性：记下操作，工单的IP属性改为所选 */
	private Object changeIpProperty(Request req) {
		Map<String, Object> order = order(req);
		String property = req.require("IpProperty", "请选择IP属性");
		operate(req, "改IP属性");
		order.put("Ip_Property", property);
		return ok(map());
	}

	@SuppressWarnings("unchecked")
	private static List<Object> records(Map<String, Object> order, String field) {
		List<Object> list = (List<Object>) order.get(field);
		if (list == null) {
			list = new ArrayList<Object>();
			order.put(field, list);
		}
		return list;
	}

	/** 工单的跟踪记录 */
	private Object feedback(Request req) {
		req.require("StaffId", "缺少员工编号");
		return ok(map("RETURN_LIST", records(order(req), "tracks")));
	}

	/** 终端串码校验方式：-1 无需校验，0 须先消串才能回单 */
	private Object deviceValidQuery(Request req) {
		return ok(map("ValidNum", order(req).get("ValidNum")));
	}

	/** 工单的在线终端串号（没有时为空） */
	private Object deviceCode(Request req) {
		Object code = order(req).get("DeviceCode");
		return ok(map("DeviceCode", code == null ? "" : code));
	}

	/** 消串：在线终端（EqiFlag 为1）须有串号；工单记下校验，不再禁止回单 */
	private Object deviceValid(Request req) {
		Map<String, Object> order = order(req);
		String eqiFlag = req.require("EqiFlag", "缺少终端获取方式");
		if ("1".equals(eqiFlag) && (order.get("DeviceCode") == null || "".equals(order.get("DeviceCode")))) {
			throw new Refusal(CODE_FIELD, "工单没有在线终端");
		}
		order.put("ValidNum", "1");
		order.put("deviceValid", map("eqiFlag", eqiFlag, "staffId", req.get("StaffId"), "time", now()));
		return ok(map());
	}

	/** 待装的二、三级原因：上级原因（parentField 给出）之下的原因 */
	private Object waitReasons(Request req, String parentField) {
		order(req);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reason : store.findAll("saWaitReasons", "parent", req.require(parentField, "缺少上级原因"))) {
			list.add(pick(reason, "ReasonCode", "ReasonName", "Comment"));
		}
		return ok(map("CANCEL_REASON_LIST", list));
	}

	/** 材料回填：MaterialList 为 <Material><MaterialId>..</MaterialId><Mcount>..</Mcount></Material>... */
	private Object fillback(Request req) {
		Map<String, Object> order = order(req);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("<Material>(.*?)</Material>")
				.matcher(req.require("MaterialList", "缺少材料"));
		List<Map<String, Object>> materials = new ArrayList<Map<String, Object>>();
		while (m.find()) {
			String id = tag(m.group(1), "MaterialId");
			Map<String, Object> material = found("ktMaterials", "MaterialId", id, "材料不存在：" + id);
			materials.add(map("MaterialId", id, "MaterialName", material.get("MaterialName"), "Mcount", tag(m.group(1), "Mcount")));
		}
		if (materials.isEmpty()) {
			throw new Refusal(CODE_FIELD, "缺少材料");
		}
		order.put("materials", materials);
		return ok(map());
	}

	private static String tag(String xml, String name) {
		int from = xml.indexOf("<" + name + ">");
		return from < 0 ? null : xml.substring(from + name.length() + 2, xml.indexOf("</" + name + ">", from));
	}

	/** 回单：竣工、待装、缓装、退单等动作与原因、备注记在工单上，工单不再在途；待装的原因为三级原因 */
	private Object finish(Request req) {
		Map<String, Object> order = order(req);
		String action = req.require("CallMethod", "缺少回单类型");
		Object reasonName = null;
		if (!"ZYD_FINISH_ORDER".equals(action)) {
			String reasonId = req.require("ReasonId", "原因不能空");
			Map<String, Object> reason = store.find("ZYD_WAITWORK_ORDER".equals(action) ? "saWaitReasons" : "ktReasons",
					"ReasonCode", reasonId);
			if (reason == null) {
				throw new Refusal(CODE_FIELD, "原因不存在：" + reasonId);
			}
			reasonName = reason.get("ReasonName");
		}
		order.put("receipt", map("action", action, "comment", req.get("Comment"), "reasonId", req.get("ReasonId"),
				"reasonName", reasonName, "deviceCode", req.get("DeviceCode"), "finishDate", req.get("FinishDate"),
				"staffId", req.get("StaffId")));
		order.put("staffId", null);
		return ok(map());
	}

	/** 号码占用的端口 */
	private Object portQuery(Request req) {
		Map<String, Object> port = found("saPorts", "CustTeleno", req.require("CustTeleno", "请输入号码"),
				"查询不到该号码的端口信息");
		return ok(map("PortList", port));
	}

	/** 要变更的端口的局向、交换机与端口号 */
	private Object portModifyQuery(Request req) {
		Map<String, Object> port = req.has("CustDeseq") ? store.find("saPorts", "CustDeseq", req.get("CustDeseq"))
				: store.find("saPorts", "CustPortID", req.require("CustPortID", "缺少端口编号"));
		if (port == null) {
			throw new Refusal(CODE_NOT_FOUND, "端口不存在");
		}
		return ok(map("PortList", pick(port, "CustDireId", "CustEqpId", "CustEqpNo", "CustPortLink", "CustPortNo",
				"CustDireName", "OldAccessId")));
	}

	/** 按上级编号（及可选的名称/编号片段 text、请求给出的 fields 各字段）分页查出的可选项 */
	private Object page(Request req, String collection, String parentField, String textField, String text, String... fields) {
		String parent = req.require(parentField, "缺少查询条件");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : filter(store.findAll(collection, parentField, parent), req, fields)) {
			if (text == null || String.valueOf(item.get(textField)).contains(text)) {
				rows.add(item);
			}
		}
		return ok(map("PortList", rows, "totalCount", rows.size()));
	}

	/** 交换机按查询方式（QueryType：1 设备编码，2 设备名称，3 MAC地址，4 IP地址）查 QueryNo 时所查的字段 */
	private static String switcherField(Request req) {
		if (!req.has("QueryNo")) {
			return null;
		}
		Object field = map("1", "CustEqpNo", "2", "CustEqpName", "3", "CustEqpMac", "4", "CustEqpIp")
				.get(req.require("QueryType", "缺少查询方式"));
		if (field == null) {
			throw new Refusal(CODE_FIELD, "查询方式不正确");
		}
		return (String) field;
	}

	/** 装移机照片上传：照片（Base64 的 CONTENT）记在定单（ORDERCODE）上，存好时答 "1" */
	private Object uploadPicture(Request req) {
		Map<String, Object> order = found("saOrders", "OrderCode", req.require("ORDERCODE", "缺少定单号"), "定单不存在");
		byte[] picture = java.util.Base64.getDecoder().decode(req.require("CONTENT", "照片不能为空"));
		records(order, "pictures").add(map("FILENAME", req.require("FILENAME", "缺少文件名"), "GRAPHSTORAGEADDR",
				req.get("GRAPHSTORAGEADDR"), "bytes", picture.length, "time", now()));
		return ok("1");
	}

	/** 端口变更：号码改到新端口，新端口占用 */
	private Object portChange(Request req) {
		Map<String, Object> port = found("saPorts", "CustTeleno", req.require("TeleNo", "缺少号码"), "号码不存在");
		String newPortId = req.require("PortID", "请选择新端口");
		Map<String, Object> free = found("saFreePorts", "CustPortID", newPortId, "新端口不存在");
		store.list("saFreePorts").remove(free);
		port.put("CustPortID", newPortId);
		port.put("CustPortNo", free.get("CustPortNo"));
		port.put("CustPortName", free.get("CustPortName"));
		port.put("CustDireId", req.get("DirectionId"));
		port.put("CustEqpId", req.get("CustSwitcherId"));
		port.put("changedBy", req.get("StaffId"));
		port.put("changeTime", now());
		return ok(map());
	}
}
