/*
 * 后台服务替身（back-end stand-in）：公客工单、透明化查询、抄电表的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PubEndpoints extends AreaEndpoints {

	/** 列表中每条公客工单带回的字段 */
	private static final String[] LIST_FIELDS = { "WorkOrderID", "OrderCode", "OrderID", "BusiType", "CustName",
			"OrderType", "WorkOrderStateName", "WorkOrderState", "LimitValue", "CustLinkTel", "ReportTime", "CircuitNo",
			"FaultProvince", "IsPause", "AlertState" };

	public PubEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/pubcust/operations", this::pubcustOperations);
		registry.put("xj/kt/private/process", this::transparencyQuery);
	}

	/** 公客工单的各操作，由 OperName 区分 */
	private Object pubcustOperations(Request req) {
		String operName = req.require("OperName", "缺少操作名");
		if ("queryPubCustPageForEBiz".equals(operName)) {
			return pageQuery(req);
		} else if ("queryPubCustDetailForEBiz".equals(operName)) {
			Map<String, Object> order = found("pubOrders", "OrderID", req.require("OrderID", "缺少工单编号"), "工单不存在");
			List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
			detail.add(order);
			return ok(map("workorderDetail", detail));
		} else if ("replyPelOrderForEBiz".equals(operName)) {
			Map<String, Object> order = order(req);
			req.require("TestMethod", "请填写测试方法");
			req.require("TestResult", "请填写测试结果");
			order.put("Reply", action(req));
			order.put("WorkOrderState", "10F");
			order.put("WorkOrderStateName", "已回单");
			return ok(pick(order, "WorkOrderID", "WorkOrderStateName"));
		} else if ("feedbackPelOrderForEBiz".equals(operName)) {
			Map<String, Object> order = order(req);
			if ("1".equals(req.str("IsFeedback"))) {
				req.require("FeedbackContent", "反馈信息不能为空");
			}
			@SuppressWarnings("unchecked")
			List<Object> feedbacks = (List<Object>) order.get("Feedbacks");
			if (feedbacks == null) {
				feedbacks = new ArrayList<Object>();
				order.put("Feedbacks", feedbacks);
			}
			feedbacks.add(action(req));
			return ok(pick(order, "WorkOrderID", "WorkOrderStateName"));
		} else if ("hangupApllyPelOrderForEBiz".equals(operName)) {
			Map<String, Object> order = order(req);
			req.require("PauseTime", "请选择挂起时间");
			req.require("UnPauseTime", "请选择挂起结束时间");
			req.require("PauseReason", "挂起原因不能为空");
			if ("1".equals(String.valueOf(order.get("IsPause")))) {
				throw new Refusal(CODE_FIELD, "工单已挂起");
			}
			update(order, req, "PauseTime", "UnPauseTime", "PauseReason");
			order.put("IsPause", "1");
			order.put("WorkOrderState", "10P");
			order.put("WorkOrderStateName", "挂起申请中");
			return ok(pick(order, "WorkOrderID", "WorkOrderStateName"));
		}
		throw new Refusal(CODE_FIELD, "不支持的操作：" + operName);
	}

	/** 岗位下的公客工单，按 KeyWord/Direction 排序后分页 */
	private Object pageQuery(Request req) {
		Long jobId = req.requireLong("JobId", "缺少岗位编号");
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.findAll("pubOrders", "JobId", jobId)) {
			orders.add(pick(order, LIST_FIELDS));
		}
		sort(orders, req.str("KeyWord"), req.str("Direction"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("WorkOrderList", page(orders, req));
		data.put("totalCount", orders.size());
		return ok(data);
	}

	private Map<String, Object> order(Request req) {
		return found("pubOrders", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "工单不存在");
	}

	/** 一次操作的记录：请求的字段和操作时间 */
	private static Map<String, Object> action(Request req) {
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.remove("OperName");
		record.put("OperTime", now());
		return record;
	}

	/** 装移修进度查询：QueryType 0 为装机、1 为修障，按业务号码、工单编号查询 */
	private Object transparencyQuery(Request req) {
		if (!req.has("BusiCode") && !req.has("OrderCode")) {
			throw new Refusal(CODE_FIELD, "必须填写至少一个查询条件！");
		}
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : filter(store.list("tpOrders"), req, "QueryType")) {
			if (req.has("BusiCode") && !Store.same(order.get("AccNbr"), req.str("BusiCode"))) {
				continue;
			}
			if (req.has("OrderCode") && !Store.same(order.get("OrderCode"), req.str("OrderCode"))
					&& !Store.same(order.get("WorkOrderCode"), req.str("OrderCode"))) {
				continue;
			}
			orders.add(order);
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("WorkOrderList", orders);
		data.put("totalCount", orders.size());
		return ok(data);
	}

	/** 按字段排序（数字按数值），Direction 为 DESC 时倒序；没有字段时不排序 */
	static void sort(List<Map<String, Object>> records, final String field, String direction) {
		if (field == null) {
			return;
		}
		Comparator<Map<String, Object>> byField = new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				String x = String.valueOf(a.get(field));
				String y = String.valueOf(b.get(field));
				try {
					return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
				} catch (NumberFormatException e) {
					return x.compareTo(y);
				}
			}
		};
		Collections.sort(records, "DESC".equalsIgnoreCase(direction) ? byField.reversed() : byField);
	}

	/** pageIndex（从1起）、pageSize（缺省10）所指的一页 */
	static List<Map<String, Object>> page(List<Map<String, Object>> records, Request req) {
		int size = req.has("pageSize") ? req.lng("pageSize").intValue() : 10;
		int index = req.has("pageIndex") ? req.lng("pageIndex").intValue() : 1;
		int from = Math.max(0, (index - 1) * size);
		return new ArrayList<Map<String, Object>>(records.subList(Math.min(from, records.size()),
				Math.min(from + size, records.size())));
	}
}
