/*
 * 后台服务替身（back-end stand-in）：故障单（查询、详情、轨迹及处理）的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BzEndpoints extends AreaEndpoints {

	/** 故障单列表一键操作的接口（装机单列表也调用） */
	private static final String[] ONE_KEY_OPERATIONS = { "xj/zy/account/bindAccount/submit",
			"xj/zy/account/reset/submit", "xj/zy/account/delete/submit", "xj/zy/config/reboot/submit",
			"xj/zy/config/reset/submit", "xj/zy/itms/adslPortSynch/submit", "xj/zy/itms/adslReset/submit",
			"xj/zy/itms/broadbandUnwrap/submit", "xj/zy/itms/changeMac/submit", "xj/zy/itms/rebootMac/submit",
			"xj/zy/itms/resetItvPassword/submit", "xj/zy/itms/resetMacPassword/submit", "xj/zy/itms/unbind/submit",
			"xj/zy/itv/itvRecovery/submit", "xj/zy/ponPort/cancle", "xj/zy/ponPort/register", "xj/zy/port/redo/submit" };

	/** 列表的查询类型与工单字段的对应 */
	private static final Map<String, String> SEARCH_FIELDS = new LinkedHashMap<String, String>();
	static {
		SEARCH_FIELDS.put("accnbr", "AccNbr");
		SEARCH_FIELDS.put("workordercode", "WorkOrderCode");
		SEARCH_FIELDS.put("custname", "CustLinkPerson");
		SEARCH_FIELDS.put("address", "Address");
		SEARCH_FIELDS.put("contacttel", "CustLinkPhone");
	}

	public BzEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/bz/faultorder/private/page", req -> page(req, "private", "pageIndex"));
		registry.put("xj/bz/faultorder/public/page", req -> page(req, "public", "pageIndex"));
		registry.put("xj/bz/workorder/pnet/page", req -> page(req, "pnet", "PageNum"));
		registry.put("xj/bz/workorder/barrier/detail", this::detail);
		registry.put("xj/bz/workorder/detail", this::detail);
		registry.put("xj/ltgz/faultworkorder/opertion", this::operation);
		registry.put("xj/bz/faultorder/my2014", this::yearFigures);
		registry.put("xj/ucloud/kuandai/install/opertion", this::selfHelp);
		registry.put("xj/bz/faultorder/accept", this::accept);
		registry.put("xj/bz/cancelorder/reason/query", req -> {
			order(req);
			return ok(map("CANCEL_REASON_LIST", store.list("bzCancelReasons")));
		});
		registry.put("xj/bz/cancelorder/submit", this::cancel);
		registry.put("xj/workorder/hangup/reason/query", req -> ok(map("ReasonList", store.list("bzHangUpReasons"))));
		registry.put("xj/bz/faultorder/reply", this::reply);
		registry.put("xj/zy/linenumber/query", this::lineNumbers);
		registry.put("xj/bz/workorder/pnet/sign", this::pnetSign);
		registry.put("xj/bz/pause/pnet/apply", this::pnetPause);
		registry.put("xj/bz/workorder/pnet/report", this::pnetReport);
		registry.put("xj/bz/pnet/reply", this::pnetReply);
		// 以下接口装机单的界面也调用，合并时只能由一个领域登记
		registry.put("xj/workorder/barrier/hangup", this::hangUp);
		registry.put("upload/dynamic/photo", this::uploadPhoto);
		for (String path : ONE_KEY_OPERATIONS) {
			registry.put(path, req -> oneKey(req, path));
		}
	}

	private Map<String, Object> order(Request req) {
		String id = req.has("WorkOrderID") ? req.str("WorkOrderID") : req.str("workOrderId");
		if (id == null) {
			throw new Refusal(CODE_FIELD, "缺少工单编号");
		}
		return found("bzOrders", "WorkOrderID", id, "工单不存在：" + id);
	}

	/** 未回单、未撤单的工单，否则拒绝 */
	private Map<String, Object> openOrder(Request req) {
		Map<String, Object> order = order(req);
		if (!"10N".equals(order.get("OrderState"))) {
			throw new Refusal(CODE_FIELD, "工单已结束，不能再处理");
		}
		return order;
	}

	/** 回单或报竣：工单转为已完成（10F），记下轨迹 */
	private void finish(Map<String, Object> order, String action, String staff, String comments) {
		order.put("OrderState", "10F");
		order.put("WorkOrderState", "F");
		track(order, action, staff, comments);
	}

	private void track(Map<String, Object> order, String action, String staff, String comments) {
		Map<String, Object> track = map("WorkOrderID", order.get("WorkOrderID"), "OperAction", action, "OperTime", now(),
				"OperStaffName", staff, "OperOrgName", "", "PartyName", staff, "OperState", order.get("WorkOrderState"),
				"Comments", comments);
		store.add("bzTracks", track);
	}

	/** 工单列表：在途的工单，私有与公网单按用户名，再按查询类型与内容过滤，排序后分页 */
	private Object page(Request req, String pool, String pageField) {
		String username = req.require("username", "缺少用户名");
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		String searchField = req.has("SearchType") ? SEARCH_FIELDS.get(req.str("SearchType").toLowerCase()) : null;
		for (Map<String, Object> order : store.findAll("bzOrders", "Pool", pool)) {
			if (!"10N".equals(order.get("OrderState"))) {
				continue;
			}
			if (!"public".equals(pool) && !username.equals(order.get("username"))) {
				continue;
			}
			if (req.has("SearchValue") && searchField != null
					&& !String.valueOf(order.get(searchField)).contains(req.str("SearchValue"))) {
				continue;
			}
			kept.add(order);
		}
		if (req.has("KeyWord")) {
			final String key = req.str("KeyWord");
			Comparator<Map<String, Object>> byKey = Comparator.comparing(o -> String.valueOf(o.get(key)));
			kept.sort("DESC".equals(req.str("Direction")) ? byKey.reversed() : byKey);
		}
		long pageIndex = req.has(pageField) ? req.lng(pageField) : 1;
		long pageSize = req.has("pageSize") ? req.lng("pageSize") : 10;
		int from = (int) Math.min(kept.size(), (pageIndex - 1) * pageSize);
		int to = (int) Math.min(kept.size(), from + pageSize);
		return ok(map("WorkOrderList", new ArrayList<Map<String, Object>>(kept.subList(from, to)), "totalCount", kept.size()));
	}

	/** 工单详情：字段与 WorkOrderDetailBz 的属性同名 */
	private Object detail(Request req) {
		Map<String, Object> o = order(req);
		Map<String, Object> detail = map("workOrderId", o.get("WorkOrderID"), "workOrderCode", o.get("WorkOrderCode"),
				"workOrderType", o.get("OrderType"), "workOrderCustGrade", o.get("CustGrade"), "workOrderServGrade",
				o.get("ServGrade"), "workOrderTitle", o.get("OrderTitle"), "workOrderPhenomenon",
				o.get("FaultPhenomenaComment"), "workOrderDesc", o.get("Desc"), "workOrderLimitTime", o.get("LimitTime"),
				"workOrderServiceName", o.get("ServiceName"), "workOrderServiceNbr", o.get("AccNbr"), "workOrderCustName",
				o.get("CustLinkPerson"), "workOrderCustLinkPhone", o.get("CustLinkPhone"), "workOrderAddress",
				o.get("Address"), "workOrderSubscribeTime", o.get("BokTime"), "workOrderAccount", o.get("Account"),
				"workOrderAcceptTime", o.get("FirstDealTime"), "workOrderState", o.get("WorkOrderState"));
		return ok(map("workorderDetail", detail));
	}

	/** 故障单的多种操作，由 ServiceType 区分 */
	private Object operation(Request req) {
		String serviceType = req.require("ServiceType", "缺少业务类型");
		if ("SVC0007".equals(serviceType)) {
			// 资源回填：记下回填的资源
			req.require("MainLineSreialNum", "请选择主用数据通道");
			Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
			record.put("FillTime", now());
			store.add("bzResourceFills", record);
			return ok(map("WorkOrderID", req.get("WorkOrderID")));
		}
		if ("SVC0009".equals(serviceType)) {
			Map<String, Object> order = order(req);
			return ok(map("WorkOrderList", store.findAll("bzTracks", "WorkOrderID", order.get("WorkOrderID"))));
		}
		Map<String, Object> order = openOrder(req);
		String staff = req.has("UserName") ? req.str("UserName") : req.str("userName");
		if ("SVC0001".equals(serviceType)) {
			req.require("recoverReasonId", "请选择恢复原因");
			update(order, req, "recoverTime", "recoverReasonId", "arriveTime", "desc", "remark", "MaterialList");
			finish(order, "回单", staff, req.str("desc"));
		} else if ("SVC0006".equals(serviceType)) {
			req.require("AppointBeginDate", "预约日期不能空");
			req.require("HandleStaffId", "处理人员不能空");
			order.put("BokTime", req.get("AppointBeginDate"));
			order.put("BookState", "1");
			update(order, req, "AppointEndDate", "AssignReason", "HandleStaffId", "TimeSeqId");
			track(order, "预约", staff, req.str("Desc"));
		} else if ("SVC0008".equals(serviceType)) {
			req.require("MaterialList", "请添加材料");
			order.put("MaterialList", req.get("MaterialList"));
			track(order, "材料回填", staff, "");
		} else {
			throw new Refusal(CODE_FIELD, "不支持的业务类型：" + serviceType);
		}
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object yearFigures(Request req) {
		Long staffId = req.requireLong("staffId", "缺少员工编号");
		return ok(map("WorkOrderList", found("bzYearFigures", "staffId", staffId, "没有该员工的年度数据")));
	}

	/** 自助功能：须有业务号码（密码重置为 userNbr，其余为 AdslNbr），记下操作；端口检测返回端口状态 */
	private Object selfHelp(Request req) {
		String serviceType = req.require("ServiceType", "缺少业务类型");
		req.require("UserName", "缺少用户名");
		req.require("SVC1021".equals(serviceType) ? "userNbr" : "AdslNbr", "缺少业务号码");
		if (req.has("WorkOrderID")) {
			order(req);
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.put("OperTime", now());
		store.add("bzSelfHelps", record);
		if ("SVC1022".equals(serviceType)) {
			Map<String, Object> port = req.has("AdslNbr") ? store.find("bzPortStatus", "AccNbr", req.get("AdslNbr")) : null;
			return ok(map("PortStatus", port == null ? "未查到端口信息" : port.get("PortStatus")));
		}
		return ok(map("ServiceType", serviceType));
	}

	private Object accept(Request req) {
		Map<String, Object> order = openOrder(req);
		String username = req.require("Username", "缺少用户名");
		if (!"N".equals(order.get("WorkOrderState"))) {
			throw new Refusal(CODE_FIELD, "工单已受理");
		}
		order.put("WorkOrderState", "2");
		order.put("Pool", "pnet".equals(order.get("Pool")) ? "pnet" : "private");
		order.put("username", username);
		update(order, req, "AcceptTime", "AcceptComment");
		track(order, "接单", username, req.str("AcceptComment"));
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object cancel(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("CancelReasonId", "请选择撤单原因");
		order.put("OrderState", "10C");
		update(order, req, "CancelReasonId", "CancelReason");
		track(order, "撤单", req.str("userName"), req.str("CancelReason"));
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object hangUp(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("PauseReasonId", "请选择挂起原因");
		if ("1".equals(order.get("WorkOrderHang"))) {
			throw new Refusal(CODE_FIELD, "工单已挂起");
		}
		order.put("WorkOrderHang", "1");
		order.put("ControlState", "挂起");
		update(order, req, "PauseReasonId", "PauseComments", "IfLock", "PauseTime");
		track(order, "挂起", req.str("UseName"), req.str("PauseComments"));
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object reply(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("recoverReasonId", "请选择恢复原因");
		update(order, req, "recoverTime", "recoverReasonId", "arriveTime", "desc", "remark", "PhotoRecordId",
				"MaterialList", "MaterialTime");
		finish(order, "回单", req.str("userName"), req.str("desc"));
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 线路资源：四个下拉框的选项 */
	private Object lineNumbers(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		for (String list : new String[] { "ContentList1", "ContentList2", "ContentList3", "ContentList4" }) {
			List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> res : store.findAll("bzLineResources", "List", list)) {
				items.add(pick(res, "MaterialId", "MaterialName"));
			}
			data.put(list, items);
		}
		return ok(data);
	}

	/** 签收：optMethod 1为签收，2为拒签（退回公共池） */
	private Object pnetSign(Request req) {
		Map<String, Object> order = openOrder(req);
		String content = req.require("signContent", "请填写签收意见");
		if (!"N".equals(order.get("WorkOrderState"))) {
			throw new Refusal(CODE_FIELD, "工单已签收");
		}
		order.put("WorkOrderState", "1".equals(req.str("optMethod")) ? "2" : "N");
		order.put("AcceptStaff", req.get("staffName"));
		order.put("SignContent", content);
		track(order, "1".equals(req.str("optMethod")) ? "签收" : "拒签", req.str("staffName"), content);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object pnetPause(Request req) {
		Map<String, Object> order = openOrder(req);
		String comments = req.require("PauseComments", "请填写停单原因");
		order.put("IsPause", "1");
		update(order, req, "PauseTime", "UnPauseTime", "PauseComments");
		track(order, "申请停单", req.str("UseName"), comments);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object pnetReport(Request req) {
		Map<String, Object> order = openOrder(req);
		String content = req.require("reportContent", "请填写报竣内容");
		order.put("ReportContent", content);
		finish(order, "报竣", req.str("staffName"), content);
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	private Object pnetReply(Request req) {
		Map<String, Object> order = openOrder(req);
		req.require("recover_date", "修复时间不能空");
		req.require("deal_staff", "维护人不能空");
		Map<String, Object> reply = new LinkedHashMap<String, Object>(req.params());
		reply.put("ReplyTime", now());
		store.add("bzPnetReplies", reply);
		finish(order, "回单", req.str("UseName"), req.str("fault_desc"));
		return ok(map("WorkOrderID", order.get("WorkOrderID")));
	}

	/** 照片上传：保存后返回照片记录编号 */
	private Object uploadPhoto(Request req) {
		Map<String, Object> photo = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> field : req.params().entrySet()) {
			photo.put(field.getKey(), String.valueOf(field.getValue()).length() > 64 ? "(图片)" : field.getValue());
		}
		photo.put("PhotoRecordId", store.nextId("bzPhotos", "PhotoRecordId"));
		store.add("bzPhotos", photo);
		return ok(map("PhotoRecordId", photo.get("PhotoRecordId")));
	}

	/** 一键操作：记下操作 */
	private Object oneKey(Request req, String path) {
		Map<String, Object> order = req.has("WorkOrderID") ? order(req) : null;
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.put("path", path);
		record.put("OperTime", now());
		store.add("bzOneKeyOperations", record);
		if (order != null) {
			track(order, "一键操作", req.str("UserName"), path);
		}
		return ok(map("ServiceType", req.get("ServiceType")));
	}
}
