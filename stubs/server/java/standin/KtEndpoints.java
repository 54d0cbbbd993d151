/*
 * 后台服务替身（back-end stand-in）：装机单（查询、详情及处理）的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class KtEndpoints extends AreaEndpoints {

	/** 一键操作的接口（装机单列表与一键操作界面调用） */
	private static final String[] ONE_KEY_OPERATIONS = { "xj/zy/performance/submit", "xj/zy/change/ipproperty/submit",
			"xj/zy/config/reset/submit", "xj/zy/account/bindAccount/submit", "xj/zy/port/redo/submit",
			"xj/zy/ponPort/register", "xj/zy/ponPort/cancle", "xj/zy/itms/loidCopy/submit", "xj/zy/resCompare/submit",
			"xj/zy/account/reset/submit", "xj/zy/itms/changeMac/submit", "xj/zy/itms/resetMacPassword/submit",
			"xj/zy/itms/adslReset/submit", "xj/zy/itms/adslPortSynch/submit", "xj/zy/itms/broadbandUnwrap/submit",
			"xj/zy/itms/unbind/submit", "xj/zy/itv/itvRecovery/submit", "xj/zy/itms/resetItvPassword/submit",
			"xj/zy/account/delete/submit" };

	public KtEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/kt/private/page", this::page);
		registry.put("xj/kt/workorder/barrier/detail", this::detail);
		registry.put("xj/kt/order/accept", this::accept);
		registry.put("xj/ltgz/ktworkorder/opertion", this::operation);
		registry.put("xj/kt/replyorder/submit", this::reply);
		registry.put("xj/kt/waitorder/submit", req -> waitOrDelay(req, "wait", "待装"));
		registry.put("xj/kt/delayorder/submit", req -> waitOrDelay(req, "delay", "缓装"));
		registry.put("xj/kt/workorder/return", this::sendBack);
		registry.put("xj/workorder/barrier/hangup", this::hangUp);
		registry.put("xj/kt/waitorder/reason/query", req -> reasons(req, "wait"));
		registry.put("xj/kt/delayorder/reason/query", req -> reasons(req, "delay"));
		registry.put("xj/kt/cancelorder/reason/query", req -> reasons(req, "cancel"));
		registry.put("xj/kt/workorder/reason/query", req -> ok(map("CANCEL_REASON_LIST", reasonList("overtime"))));
		registry.put("xj/kt/jiankong/reason/query", this::returnReasons);
		registry.put("xj/workorder/timeSeq/query", this::timeSeqs);
		registry.put("xj/zy/material/query", this::materials);
		registry.put("workorder/dynamicdetail/query", this::dynamicDetail);
		registry.put("res/change/submit/accessTypeChange", this::accessTypeChange);
		for (String path : ONE_KEY_OPERATIONS) {
			registry.put(path, req -> oneKey(req, path));
		}
	}

	private Map<String, Object> order(Request req) {
		String id = req.require("WorkOrderID", "缺少工单编号");
		return found("ktOrders", "WorkOrderID", id, "工单不存在：" + id);
	}

	/** 在途的工单（未回单、退单、撤单），否则拒绝 */
	private Map<String, Object> openOrder(Request req) {
		Map<String, Object> order = order(req);
		if (!"10N".equals(order.get("State"))) {
			throw new Refusal(CODE_FIELD, "工单已结束，不能再处理");
		}
		return order;
	}

	private void log(Map<String, Object> order, String operation, Request req) {
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.put("operation", operation);
		record.put("WorkOrderID", order.get("WorkOrderID"));
		record.put("operTime", now());
		store.add("ktOperations", record);
	}

	/** 装机工单列表：岗位下在途的工单，isHangUp 为1时取挂起的；按 SearchType/SearchValue 过滤、KeyWord/Direction 排序并分页 */
	private Object page(Request req) {
		Long jobId = req.requireLong("jobId", "缺少岗位编号");
		boolean hung = "1".equals(req.str("isHangUp"));
		String field = req.has("SearchType") ? searchField(req.str("SearchType")) : null;
		String value = req.str("SearchValue");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.list("ktOrders")) {
			if (Store.same(order.get("jobId"), jobId) && "10N".equals(order.get("State"))
					&& hung == "10S".equals(order.get("WorkOrderHang"))
					&& (value == null || field == null || String.valueOf(order.get(field)).contains(value))) {
				rows.add(order);
			}
		}
		final String key = req.has("KeyWord") ? req.str("KeyWord") : "CreateDate";
		final int sign = "DESC".equalsIgnoreCase(req.str("Direction")) ? -1 : 1;
		rows.sort((a, b) -> sign * String.valueOf(a.get(key)).compareTo(String.valueOf(b.get(key))));
		int size = req.has("pageSize") ? req.lng("pageSize").intValue() : 10;
		int from = ((req.has("pageIndex") ? req.lng("pageIndex").intValue() : 1) - 1) * size;
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("WorkOrderList", rows.subList(Math.min(from, rows.size()), Math.min(from + size, rows.size())));
		data.put("totalCount", rows.size());
		return ok(data);
	}

	/** 客户端 searchTypeValue_Kt 的取值对应的工单字段 */
	private static String searchField(String searchType) {
		switch (searchType) {
		case "accNbr": return "AccNbr";
		case "workOrderCode": return "WorkOrderCode";
		case "custName": return "CustName";
		case "address": return "Address";
		case "contactTel": return "ContactPhone";
		case "busiType": return "ServiceName";
		case "createDate": return "CreateDate";
		case "bookTime": return "BokTime";
		default: throw new Refusal(CODE_FIELD, "不支持的查询方式：" + searchType);
		}
	}

	private Object detail(Request req) {
		return ok(map("workorderDetail", order(req)));
	}

	/** 接单 */
	private Object accept(Request req) {
		Map<String, Object> order = openOrder(req);
		if ("1".equals(order.get("Accepted"))) {
			throw new Refusal(CODE_FIELD, "工单已接单");
		}
		order.put("Accepted", "1");
		order.put("AcceptComment", req.str("AcceptComment"));
		order.put("AcceptStaffId", req.get("staffId"));
		log(order, "accept", req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 装机单操作：按 ServiceType 区分预约/电话预约（SVC0006）、改约（SVC0007）、撤单（SVC0002）、二次回单（SVC0001） */
	private Object operation(Request req) {
		String type = req.require("ServiceType", "缺少业务类型");
		Map<String, Object> order = openOrder(req);
		switch (type) {
		case "SVC0006":
		case "SVC0007": {
			String time;
			if (req.has("AppointDateTime")) {
				time = req.str("AppointDateTime");
			} else {
				time = req.require("AppointBeginDate", "请选择预约时间") + "-" + req.require("AppointEndDate", "请选择预约时间");
			}
			if ("SVC0007".equals(type) && !"1".equals(order.get("BookState"))) {
				throw new Refusal(CODE_FIELD, "工单尚未预约，不能改约");
			}
			order.put("BookState", "1");
			order.put("BokTime", time);
			break;
		}
		case "SVC0002":
			req.require("CancelReasonId", "请选择撤单原因");
			order.put("State", "10C");
			order.put("CancelReasonId", req.str("CancelReasonId"));
			order.put("CancelReasonDesc", req.str("CancelReasonDesc"));
			break;
		case "SVC0001":
			req.require("handleResult", "请填写处理结果");
			order.put("State", "10F");
			order.put("ResultHandle", req.str("handleResult"));
			update(order, req, "SNCode", "MaterialList", "AccessToDeviceCode", "VlanMessage");
			break;
		default:
			throw new Refusal(CODE_FIELD, "不支持的业务类型：" + type);
		}
		log(order, type, req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 回单：工单转为已回单 */
	private Object reply(Request req) {
		Map<String, Object> order = openOrder(req);
		String result = req.has("handleResult") ? req.str("handleResult") : req.require("ResultHandle", "请填写处理过程");
		order.put("State", "10F");
		order.put("ResultHandle", result);
		update(order, req, "DealStaffId", "DealStaffName", "ExecuteTime", "OpticalRouterCode", "PhotoRecordId",
				"MaterialList", "MaterialTime", "builderId", "builderName");
		log(order, "reply", req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 待装、缓装：记下原因 */
	private Object waitOrDelay(Request req, String kind, String name) {
		Map<String, Object> order = openOrder(req);
		String code = req.require("ReasonCode", "请选择" + name + "原因");
		if (store.findAll("ktReasons", "ReasonCode", code).isEmpty()) {
			throw new Refusal(CODE_NOT_FOUND, name + "原因不存在：" + code);
		}
		order.put("ExtState", kind);
		update(order, req, "ReasonCode", "ReasonName", "ReasonDesc", "ExecStaffId");
		log(order, kind, req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 退单：工单转为已退单 */
	private Object sendBack(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("ReasonCode", "请选择退单原因");
		order.put("State", "10R");
		order.put("ReturnReasonCode", req.str("ReasonCode"));
		order.put("ReturnComments", req.str("Comments"));
		log(order, "return", req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 挂起：工单转入挂起列表 */
	private Object hangUp(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("PauseReasonId", "请选择挂起原因");
		if ("10S".equals(order.get("WorkOrderHang"))) {
			throw new Refusal(CODE_FIELD, "工单已挂起");
		}
		order.put("WorkOrderHang", "10S");
		update(order, req, "PauseReasonId", "PauseComments", "IfLock");
		log(order, "hangup", req);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 待装、缓装、退单的原因：装机单与装移机单（saOrders）共用 */
	private Object reasons(Request req, String kind) {
		String id = req.require("WorkOrderID", "缺少工单编号");
		if (store.find("ktOrders", "WorkOrderID", id) == null) {
			found("saOrders", "WorkOrderID", id, "工单不存在：" + id);
		}
		return ok(map("CANCEL_REASON_LIST", reasonList(kind)));
	}

	/** 某一类原因；超时原因故障单与装机单共用 */
	private List<Map<String, Object>> reasonList(String kind) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reason : store.findAll("ktReasons", "kind", kind)) {
			list.add(pick(reason, "ReasonCode", "ReasonName", "TargetTache"));
		}
		return list;
	}

	/** 退单原因（监控的原因表） */
	private Object returnReasons(Request req) {
		order(req);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reason : store.findAll("ktReasons", "kind", "return")) {
			list.add(map("ReasonId", reason.get("ReasonCode"), "ReasonName", reason.get("ReasonName")));
		}
		return ok(map("ReasonList", list));
	}

	private Object timeSeqs(Request req) {
		req.require("BokDate", "请选择预约日期");
		return ok(map("CANCEL_REASON_LIST", store.list("ktTimeSeqs")));
	}

	/** 耗材目录，故障单与装机单共用；装移机按材料类别、是否组合及名称片段查询 */
	private Object materials(Request req) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> material : filter(store.list("ktMaterials"), req, "MaterialClass", "ComposeFlag")) {
			if (!req.has("MaterialName") || String.valueOf(material.get("MaterialName")).contains(req.str("MaterialName"))) {
				list.add(material);
			}
		}
		return ok(map("RETURN_LIST", list));
	}

	/** 一键操作：记下操作；资源对比返回请求的业务号码与工单所存的对比结果 */
	private Object oneKey(Request req, String path) {
		Map<String, Object> order = order(req);
		log(order, path, req);
		if (path.endsWith("performance/submit")) {
			order.put("PerformanceTime", now());
		}
		if (path.endsWith("resCompare/submit")) {
			String accNbr = req.require("AccNbr", "缺少业务号码");
			String result = accNbr.equals(order.get("AccNbr")) ? "资源一致：" + accNbr
					: "资源不一致：工单业务号码为" + order.get("AccNbr") + "，对比号码为" + accNbr;
			return ok(map("Result", List.of(map("CheckResult", result))));
		}
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 修改接入方式：按业务号码找到工单并记下 */
	private Object accessTypeChange(Request req) {
		String busiNbr = req.require("BusiNbr", "缺少业务号码");
		Map<String, Object> order = found("ktOrders", "AccNbr", busiNbr, "业务号码不存在：" + busiNbr);
		log(order, "accessTypeChange", req);
		return ok(map("changeResult", "接入方式变更已受理：" + busiNbr));
	}

	/**
	 * 动态详情：按 tacheCode 找到环节配置（dynamicDetailTaches：工单所在集合、分组显示的字段、按钮），
	 * 返回工单的分组内容、按钮，以及后续操作界面所用的参数串（挂起的工单 WorkOrderState 为 10S）
	 */
	@SuppressWarnings("unchecked")
	private Object dynamicDetail(Request req) {
		String tacheCode = req.require("tacheCode", "缺少环节编码");
		Map<String, Object> tache = found("dynamicDetailTaches", "tacheCode", tacheCode, "环节不存在：" + tacheCode);
		String idField = String.valueOf(tache.get("idField"));
		String id = req.require(idField, "缺少工单编号");
		Map<String, Object> order = found(String.valueOf(tache.get("collection")), idField, id, "工单不存在：" + id);

		List<Map<String, Object>> titles = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> contents = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> section : (List<Map<String, Object>>) tache.get("sections")) {
			titles.add(map("Title", section.get("Title")));
			Map<String, Object> nodes = new LinkedHashMap<String, Object>();
			for (List<String> field : (List<List<String>>) section.get("fields")) {
				Object value = order.get(field.get(1));
				nodes.put("node" + nodes.size(), field.get(0) + "：" + (value == null ? "" : value));
			}
			contents.add(nodes);
		}
		StringBuilder params = new StringBuilder();
		for (String field : (List<String>) tache.get("paramFields")) {
			if (order.get(field) != null) {
				params.append(field).append(':').append(order.get(field)).append(',');
			}
		}
		// 挂起的工单：装机单 WorkOrderHang 为 10S，故障单为 1
		Object hang = order.get("WorkOrderHang");
		Object state = order.get("State") != null ? order.get("State") : order.get("WorkOrderState");
		params.append("WorkOrderState:").append("10S".equals(hang) || "1".equals(hang) ? hang : state);

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("TitleList", titles);
		data.put("ContentList", contents);
		data.put("ButtonList", tache.get("buttons"));
		data.put("params", params.toString());
		return ok(data);
	}
}
