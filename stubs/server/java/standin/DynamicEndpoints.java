/*
 * 后台服务替身（back-end stand-in）：动态表单与报表的接口。
 */
package standin;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DynamicEndpoints extends AreaEndpoints {

	public DynamicEndpoints(Store store) {
		super(store);
		// 报表工单的 month 在数据里是距本月的月数（0 本月，-1 上月），这里换成 yyyy-MM
		for (Map<String, Object> order : store.list("reportOrders")) {
			order.put("month", YearMonth.now().plusMonths(((Number) order.get("month")).longValue()).toString());
		}
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("sx/mobile/dynamic/form", this::form);
		registry.put("sx/mobile/dynamic/submit", this::submit);
		registry.put("xj/bz/faultorder/reportEntrance", this::reportEntrance);
		registry.put("xj/bz/faultorder/reportDetailEntrance", this::reportDetail);
		registry.put("xj/bz/faultorder/commonReport", this::commonReport);
	}

	/** 表单定义：按按钮编码取表单；不带按钮编码（由菜单打开）时取菜单表单 */
	private Object form(Request req) {
		req.require("staffId", "缺少员工编号");
		String buttonCode = req.str("buttonCode");
		Map<String, Object> form = buttonCode == null ? store.find("dynamicForms", "menu", Boolean.TRUE)
				: found("dynamicForms", "buttonCode", buttonCode, "表单不存在");
		return ok(pick(form, "EleList", "ButtonList"));
	}

	/** 表单提交：按表单定义检查必填字段后保存 */
	@SuppressWarnings("unchecked")
	private Object submit(Request req) {
		Map<String, Object> form = found("dynamicForms", "formCode", req.require("formCode", "缺少表单编码"), "表单不存在");
		for (Map<String, Object> element : (List<Map<String, Object>>) form.get("EleList")) {
			if ("N".equals(element.get("allowBlank")) && !req.has(String.valueOf(element.get("code")))) {
				throw new Refusal(CODE_FIELD, element.get("title") + "不能为空");
			}
		}
		return record(req, "dynamicSubmits", "submitId", "submitTime");
	}

	/** 报表入口：岗位的各项及时率，本月与上月比较 */
	private Object reportEntrance(Request req) {
		Long jobId = req.requireLong("JobId", "缺少岗位编号");
		List<Map<String, Object>> orders = store.findAll("reportOrders", "JobId", jobId);
		String month = YearMonth.now().toString();
		List<Map<String, Object>> rates = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> report : store.list("reports")) {
			Map<String, Object> rate = rate(orders, "kind", report.get("kind"), String.valueOf(report.get("rateName")), month);
			rate.put("reportCode", report.get("reportCode"));
			rates.add(rate);
		}
		return ok(map("WorkOrderList", rates));
	}

	/** 报表详情：报表所指工单在各区域的及时率，所查月份与上月比较 */
	private Object reportDetail(Request req) {
		Long jobId = req.requireLong("JobId", "缺少岗位编号");
		Map<String, Object> report = found("reports", "reportCode", req.require("reportCode", "缺少报表编码"), "报表不存在");
		String year = req.require("qryYear", "缺少查询年份");
		String month = String.format("%s-%02d", year, Integer.parseInt(req.require("qryMonth", "缺少查询月份")));
		List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
		List<String> areas = new ArrayList<String>();
		for (Map<String, Object> order : store.findAll("reportOrders", "kind", report.get("kind"))) {
			if (Store.same(order.get("JobId"), jobId)) {
				orders.add(order);
				if (!areas.contains(String.valueOf(order.get("area")))) {
					areas.add(String.valueOf(order.get("area")));
				}
			}
		}
		List<Map<String, Object>> rates = new ArrayList<Map<String, Object>>();
		for (String area : areas) {
			rates.add(rate(orders, "area", area, area, month));
		}
		rates.removeIf(rate -> "".equals(rate.get("currentMon")) && "".equals(rate.get("lastMon")));
		return ok(map("WorkOrderList", rates));
	}

	/** 通用报表（菜单给出地址）：员工缺省岗位的各项及时率逐月的图表数据——标题、纵轴名称、分类（月份）与数据系列 */
	private Object commonReport(Request req) {
		Map<String, Object> staff = found("staff", "staffId", req.requireLong("staffId", "缺少员工编号"), "员工不存在");
		List<Map<String, Object>> orders = store.findAll("reportOrders", "JobId", staff.get("defaultJobId"));
		List<String> months = new ArrayList<String>();
		for (Map<String, Object> order : orders) {
			if (!months.contains(String.valueOf(order.get("month")))) {
				months.add(String.valueOf(order.get("month")));
			}
		}
		Collections.sort(months);
		List<Map<String, Object>> series = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> report : store.list("reports")) {
			List<Double> data = new ArrayList<Double>();
			for (String month : months) {
				Double rate = inTimeRate(orders, "kind", report.get("kind"), month);
				data.add(rate == null ? null : Double.valueOf(Math.round(rate * 100) / 100.0));
			}
			series.add(map("name", report.get("rateName"), "data", data));
		}
		return ok(map("title", "岗位及时率", "legend", "百分比(%)", "categories", months, "series", series));
	}

	/** field 为 value 的工单在 month 与上月的及时率（百分数）、环比和方向 */
	private static Map<String, Object> rate(List<Map<String, Object>> orders, String field, Object value, String name,
			String month) {
		String last = lastMonth(month);
		Double current = inTimeRate(orders, field, value, month);
		Double previous = inTimeRate(orders, field, value, last);
		Map<String, Object> rate = map("rateName", name, "currentMon", percent(current), "lastMon", percent(previous),
				"chainRate", "", "direction", "");
		if (current != null && previous != null) {
			rate.put("chainRate", String.format("%.2f", current - previous));
			rate.put("direction", current >= previous ? "up" : "down");
		}
		return rate;
	}

	private static Double inTimeRate(List<Map<String, Object>> orders, String field, Object value, String month) {
		int total = 0;
		int inTime = 0;
		for (Map<String, Object> order : orders) {
			if (Store.same(order.get(field), value) && month.equals(order.get("month"))) {
				total++;
				inTime += Boolean.TRUE.equals(order.get("inTime")) ? 1 : 0;
			}
		}
		return total == 0 ? null : Double.valueOf(inTime * 100.0 / total);
	}

	private static String percent(Double rate) {
		return rate == null ? "" : String.format("%.2f%%", rate);
	}

	private static String lastMonth(String month) {
		if (month.length() < 7) {
			return "";
		}
		int year = Integer.parseInt(month.substring(0, 4));
		int mon = Integer.parseInt(month.substring(5, 7));
		return mon == 1 ? String.format("%d-12", year - 1) : String.format("%d-%02d", year, mon - 1);
	}
}
