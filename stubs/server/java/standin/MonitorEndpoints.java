/*
 * 后台服务替身（back-end stand-in）：工单监控与指标的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MonitorEndpoints extends AreaEndpoints {

	/** 查询类型（不分大小写）所查的工单字段 */
	private static final Map<String, String[]> SEARCH_FIELDS = new LinkedHashMap<String, String[]>();
	static {
		SEARCH_FIELDS.put("accnbr", new String[] { "AccNbr" });
		SEARCH_FIELDS.put("workordercode", new String[] { "WorkOrderCode" });
		SEARCH_FIELDS.put("contactname", new String[] { "CustLinkPerson", "CustName" });
		SEARCH_FIELDS.put("contacttel", new String[] { "CustLinkPhone", "ContactPhone" });
		SEARCH_FIELDS.put("busitype", new String[] { "ServiceName", "ProfType" });
		SEARCH_FIELDS.put("createdate", new String[] { "CreateDate" });
		SEARCH_FIELDS.put("booktime", new String[] { "BokTime" });
	}

	public MonitorEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("ltgz/monitor/count", this::count);
		registry.put("ltgz/monitor/indicator", this::indicator);
	}

	/** 没有 OrderType 时：QueryType（BZ/KT）各监控项的工单数；有 OrderType 时：该监控项的工单分页列表 */
	private Object count(Request req) {
		Object orgId = orgOf(req.requireLong("jobId", "缺少岗位编号"));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		if (!req.has("OrderType")) {
			List<Map<String, Object>> monitors = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> item : store.findAll("monitorItems", "QueryType", req.require("QueryType", "缺少工单类型"))) {
				monitors.add(map("Mname", item.get("Mname"), "Mcount", orders(item, orgId).size(), "Mtype", item.get("Mtype")));
			}
			data.put("MonitorList", monitors);
			data.put("totalCount", monitors.size());
			return ok(data);
		}
		Map<String, Object> item = found("monitorItems", "Mtype", req.str("OrderType"), "监控项不存在");
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		String[] fields = req.has("SearchType") ? SEARCH_FIELDS.get(req.str("SearchType").toLowerCase(Locale.ROOT)) : null;
		for (Map<String, Object> order : orders(item, orgId)) {
			if (fields != null && req.has("SearchValue") && !contains(order, fields, req.str("SearchValue"))) {
				continue;
			}
			orders.add(order);
		}
		PubEndpoints.sort(orders, req.str("KeyWord"), req.str("Direction"));
		data.put("WorkOrderList", PubEndpoints.page(orders, req));
		data.put("totalCount", orders.size());
		return ok(data);
	}

	/** 岗位所在机构的指标：indicatorDate（yyyy-MM）当月与上月的工单数及环比 */
	private Object indicator(Request req) {
		Object orgId = orgOf(req.requireLong("JobId", "缺少岗位编号"));
		String month = req.require("indicatorDate", "请选择月份");
		if (!month.matches("\\d{4}-\\d{2}")) {
			throw new Refusal(CODE_FIELD, "月份格式不正确：" + month);
		}
		int y = Integer.parseInt(month.substring(0, 4));
		int m = Integer.parseInt(month.substring(5));
		String last = m == 1 ? (y - 1) + "-12" : String.format("%d-%02d", y, m - 1);

		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> indicator : store.list("monitorIndicators")) {
			int current = 0;
			int previous = 0;
			for (Map<String, Object> order : orders(indicator, orgId)) {
				String created = String.valueOf(order.get("CreateDate"));
				if (created.startsWith(month)) {
					current++;
				} else if (created.startsWith(last)) {
					previous++;
				}
			}
			String rate = previous == 0 ? "-" : String.format("%.2f%%", (current - previous) * 100.0 / previous);
			String direction = current > previous ? "up" : current < previous ? "down" : "flat";
			rows.add(map("rateName", indicator.get("rateName"), "currentMon", current, "lastMon", previous,
					"chainRate", rate, "direction", direction, "reportCode", indicator.get("reportCode")));
		}
		return ok(map("WorkOrderList", rows));
	}

	private Object orgOf(Long jobId) {
		return found("jobs", "jobId", jobId, "岗位不存在").get("orgId");
	}

	/** 机构的、监控项（或指标）的类型的、状态与告警状态在其所列之内的工单 */
	private List<Map<String, Object>> orders(Map<String, Object> rule, Object orgId) {
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> order : store.findAll("monitorOrders", "orgId", orgId)) {
			if (Store.same(order.get("QueryType"), rule.get("QueryType"))
					&& listed(rule.get("states"), order.get("WorkOrderState"))
					&& listed(rule.get("alertStates"), order.get("AlertState"))) {
				kept.add(order);
			}
		}
		return kept;
	}

	private static boolean listed(Object values, Object value) {
		if (values == null) {
			return true;
		}
		for (Object v : (List<?>) values) {
			if (Store.same(v, value)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contains(Map<String, Object> order, String[] fields, String text) {
		for (String field : fields) {
			if (order.get(field) != null && String.valueOf(order.get(field)).contains(text)) {
				return true;
			}
		}
		return false;
	}
}
