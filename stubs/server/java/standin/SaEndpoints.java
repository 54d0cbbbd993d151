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
		registry.put("xj/zy/port/page/query", req -> page(req, "saFreePorts", "CustDireId", "CustPortNo"));
		registry.put("xj/zy/switcher/page/query", req -> page(req, "saSwitchers", "CustDireId", null));
		registry.put("xj/zy/direction/page/query", req -> page(req, "saDirections", "AreaCode", "DireName"));
		registry.put("xj/zy/port/change/submit", this::portChange);
	}

	/** 员工名下在途的装移机工单，分页 */
	private Object syncOrders(Request req) {
		String staffId = req.require("StaffId", "缺少员工编号");
		List<Map<String, Object>> mine = store.findAll("saOrders", "staffId", staffId);
		int size = req.has("PageNum") ? req.lng("PageNum").intValue() : 10;
		int from = ((req.has("PageIndex") ? req.lng("PageIndex").intValue() : 1) - 1) * size;
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> workOrders = new ArrayList<Map<String, Object>>();
		for (int i = from; i < mine.size() && i < from + size; i++) {
			orders.add(pick(mine.get(i), ORDER_FIELDS));
			workOrders.add(pick(mine.get(i), WORKORDER_FIELDS));
		}
		return ok(map("OrderList", orders, "WorkOrderList", workOrders, "ResourceList", new ArrayList<Object>(),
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

	/** 对工单的操作（履约等）：记在工单上 */
	@SuppressWarnings("unchecked")
	private Object operate(Request req, String name) {
		Map<String, Object> order = found("saOrders", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"),
				"工单不存在");
		List<Object> done = (List<Object>) order.get("operations");
		if (done == null) {
			done = new ArrayList<Object>();
			order.put("operations", done);
		}
		done.add(map("name", name, "staffId", req.get("StaffId"), "time", now()));
		if ("履约".equals(name)) {
			order.put("performanceTime", now());
		}
		return ok(map());
	}

	/** 回单：竣工、退单等动作与备注记在工单上，工单不再在途 */
	private Object finish(Request req) {
		Map<String, Object> order = found("saOrders", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"),
				"工单不存在");
		String action = req.require("CallMethod", "缺少回单类型");
		if (!"ZYD_FINISH_ORDER".equals(action) && !req.has("ReasonId")) {
			throw new Refusal(CODE_FIELD, "原因不能空");
		}
		order.put("receipt", map("action", action, "comment", req.get("Comment"), "reasonId", req.get("ReasonId"),
				"deviceCode", req.get("DeviceCode"), "finishDate", req.get("FinishDate"), "staffId", req.get("StaffId")));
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

	/** 按上级编号（及可选的名称/编号片段）分页查出的可选项 */
	private Object page(Request req, String collection, String parentField, String textField) {
		String parent = req.require(parentField, "缺少查询条件");
		String text = textField == null ? null : req.str(textField);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> item : store.findAll(collection, parentField, parent)) {
			if (text == null || String.valueOf(item.get(textField)).contains(text)) {
				rows.add(item);
			}
		}
		return ok(map("PortList", rows, "totalCount", rows.size()));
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
