/*
 * 后台服务替身（back-end stand-in）：政企/公共管控工单处理的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ControlEndpoints extends AreaEndpoints {

	public ControlEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/workorder/dispatch/reason/query", req -> reasons("dispatch"));
		registry.put("xj/kt/appoint/reason/query", req -> reasons("appoint"));
		registry.put("xj/kt/changeappoint/reason/query", req -> reasons("changeappoint"));
		registry.put("xj/workorder/tosend/reason/query", req -> reasons("tosend"));
		registry.put("xj/hangup/solution/reason", req -> reasons("1".equals(req.str("QueryFlay")) ? "hangup" : "solution"));
		registry.put("xj/workorder/barrier/dispatch", this::dispatch);
		registry.put("xj/workorder/barrier/appoint", this::appoint);
		registry.put("xj/workorder/barrier/tosend", this::toSend);
		registry.put("xj/workorder/changeappoint/apply", req -> changeAppoint(req, true));
		registry.put("xj/workorder/changeappoint/submit", req -> changeAppoint(req, false));
		registry.put("xj/workorder/barrier/hangup", req -> hangup(req, false));
		registry.put("xj/workorder/barrier/hangupapply", req -> hangup(req, true));
		registry.put("xj/workorder/barrier/solution", this::solution);
		registry.put("xj/workorder/feedback", this::feedback);
		registry.put("faultDiagnose/operations", req -> diagnose(req, "障碍诊断"));
		registry.put("xj/zy/qualityVerify/operations", req -> diagnose(req, "业务质量验证"));
	}

	/** 某一环节的原因 */
	private Object reasons(String kind) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> reason : store.findAll("controlReasons", "kind", kind)) {
			list.add(pick(reason, "ReasonCode", "ReasonName"));
		}
		return ok(map("CANCEL_REASON_LIST", list));
	}

	/** 管控工单，或由故障单、装机单、政企单、装移机单的界面打开时该区的工单 */
	private Map<String, Object> anyOrder(String field, String value, String msg) {
		for (String orders : new String[] { "controlOrders", "bzOrders", "ktOrders", "pubOrders", "saOrders" }) {
			Map<String, Object> order = store.find(orders, field, value);
			if (order != null) {
				return order;
			}
		}
		throw new Refusal(CODE_NOT_FOUND, msg);
	}

	/** 请求所指的工单；已挂起的工单（管控挂起，或故障单、装机单挂起：WorkOrderHang 为1、10S）除解挂外不能处理 */
	private Map<String, Object> order(Request req, String idField, boolean paused) {
		String id = req.require(idField, "缺少工单编号");
		Map<String, Object> order = anyOrder("WorkOrderID", id, "工单不存在");
		Object hang = order.get("WorkOrderHang");
		if (paused != ("挂起".equals(order.get("ControlState")) || "1".equals(hang) || "10S".equals(hang))) {
			throw new Refusal(CODE_FIELD, paused ? "工单未挂起，不能解挂" : "工单已挂起，请先解挂");
		}
		return order;
	}

	/** 记下一次处理 */
	private Object done(Map<String, Object> order, String operation, Request req) {
		Map<String, Object> op = map("operationId", store.nextId("controlOperations", "operationId"),
				"WorkOrderID", order.get("WorkOrderID"), "operation", operation, "time", now());
		op.putAll(req.params());
		store.add("controlOperations", op);
		return ok(map("WorkOrderID", order.get("WorkOrderID"), "State", order.get("ControlState")));
	}

	/** 加派：协助人加入工单 */
	@SuppressWarnings("unchecked")
	private Object dispatch(Request req) {
		Map<String, Object> order = order(req, "WorkOrderID", false);
		req.require("AddPartyId", "请选择加派人员");
		((List<Object>) order.computeIfAbsent("Assistants", k -> new ArrayList<Object>())).add(pick(req.params(), "AddPartyId", "AddPartyName", "AddReasonId"));
		return done(order, "加派", req);
	}

	/** 指派 */
	private Object appoint(Request req) {
		Map<String, Object> order = order(req, "WorkOrderID", false);
		req.require("DispPartyId", "请选择指派人员");
		update(order, req, "DispPartyId", "DispPartyType", "DispReasonId");
		order.put("ControlState", "已指派");
		return done(order, "指派", req);
	}

	/** 转派 */
	private Object toSend(Request req) {
		Map<String, Object> order = order(req, "WorkOrderID", false);
		req.require("TransPartyId", "请选择转派对象");
		update(order, req, "TransPartyId", "TransPartyName", "TransPartyType", "TransReasonId");
		order.put("ControlState", "已转派");
		return done(order, "转派", req);
	}

	/** 改约申请只记下申请的时间，改约直接改预约时间 */
	private Object changeAppoint(Request req, boolean apply) {
		Map<String, Object> order = order(req, "WorkOrderID", false);
		String date = req.require("ChangeDate", "请选择改约时间");
		if (apply) {
			order.put("ChangeApplyDate", date);
			order.put("ControlState", "改约申请中");
		} else {
			order.put("AppointTime", date);
		}
		return done(order, apply ? "改约申请" : "改约", req);
	}

	/** 挂起（到解挂时间），挂起申请另有解挂时间 */
	private Object hangup(Request req, boolean apply) {
		Map<String, Object> order = order(req, "WorkOrderID", false);
		order.put("PauseTime", req.require("PauseTime", "请选择挂起时间"));
		if (apply) {
			order.put("UnPauseTime", req.require("UnPauseTime", "请选择解挂时间"));
		}
		update(order, req, "PauseReasonId", "PasuReasonId");
		order.put("ControlState", apply ? "挂起申请中" : "挂起");
		return done(order, apply ? "挂起申请" : "挂起", req);
	}

	/** 解挂 */
	private Object solution(Request req) {
		Map<String, Object> order = order(req, "WorkOrderID", true);
		update(order, req, "UnpasuReasonId");
		order.put("ControlState", "处理中");
		order.replace("WorkOrderHang", "0");
		return done(order, "解挂", req);
	}

	/** 申报：申报内容加入工单 */
	@SuppressWarnings("unchecked")
	private Object feedback(Request req) {
		Map<String, Object> order = order(req, "workOrderId", false);
		String content = req.require("reportContent", "请输入申报内容");
		((List<Object>) order.computeIfAbsent("Reports", k -> new ArrayList<Object>())).add(content);
		return done(order, "申报", req);
	}

	/** 障碍诊断、业务质量验证：记下这次处理，答以接入号在该业务类型下的结果 */
	private Object diagnose(Request req, String operation) {
		String accNbr = req.require("AccNbr", "缺少接入号");
		done(anyOrder("AccNbr", accNbr, "接入号不存在"), operation, req);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> diagnose : filter(store.findAll("controlDiagnoses", "AccNbr", accNbr), req, "ServiceType")) {
			result.add(pick(diagnose, "ResultInfo", "ReferenceInfo"));
		}
		return ok(map("Result", result));
	}
}
