/*
 * 后台服务替身（back-end stand-in）：任务单元与作业计划的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskEndpoints extends AreaEndpoints {

	public TaskEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/task/operations", this::task);
		registry.put("xj/workplan/workorder/query", this::planList);
		registry.put("xj/workplan/workorder/detail/query", this::planDetail);
		registry.put("xj/workplan/feedback/submit", this::planFeedback);
		registry.put("xj/workplan/finish/submit", this::planFinish);
		registry.put("upload/workplan/photo", this::planPhoto);
	}

	/** 任务单：OperName 为查询待办、详情，或签收、调度、审核、归档 */
	@SuppressWarnings("unchecked")
	private Object task(Request req) {
		String operName = req.require("OperName", "缺少操作名称");
		if ("queryTaskPageForEBiz".equals(operName)) {
			return taskList(req);
		}
		Map<String, Object> task = found("tasks", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "任务单不存在");
		if ("queryTaskDetailForEBiz".equals(operName)) {
			List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
			detail.add(pick(task, "DetailXml"));
			return ok(map("workorderDetail", detail));
		}
		String remark;
		String next;
		if ("signTaskOrderForEBiz".equals(operName)) {
			remark = req.require("Remark", "签收意见不能为空");
			if ("1".equals(req.str("IsDispatch"))) {
				next = "调度";
				task.put("DealStaff", req.require("DispatchStaffId", "请选择转派人"));
				task.put("DealStaffOrg", req.require("DispatchOrgId", "缺少转派人的组织"));
			} else {
				next = "归档";
				task.put("DealStaff", req.require("MakerStaffId", "请选择制作人"));
				task.put("DealStaffOrg", req.require("MakerOrgId", "缺少制作人的组织"));
			}
		} else if ("dispatchTaskOrderForEBiz".equals(operName)) {
			remark = req.require("Remark", "调度内容不能为空");
			String isDispatch = req.require("IsDispatch", "请选择调度方式");
			if ("1".equals(isDispatch)) {
				next = "签收";
				task.put("DealStaff", req.require("SignStaffId", "请选择签收人"));
				task.put("DealStaffOrg", req.require("SignOrgId", "缺少签收人的组织"));
				task.put("FeedbackTime", req.require("FeedbackTime", "反馈执行时限不能为空"));
			} else {
				next = "2".equals(isDispatch) ? "审核" : "签收";
			}
		} else if ("verifyTaskOrderForEBiz".equals(operName)) {
			remark = req.require("handleResult", "审核意见不能为空");
			next = "1".equals(req.str("IsPass")) ? "归档" : "签收";
		} else if ("replyTaskOrderForEBiz".equals(operName)) {
			remark = req.require("handleResult", "归档意见不能为空");
			next = "";
		} else {
			throw new Refusal(CODE_FIELD, "不支持的操作：" + operName);
		}
		Map<String, Object> step = map("TacheName", task.get("TacheName"), "OperName", operName, "Remark", remark,
				"builderName", req.get("builderName"), "builderOrgId", req.get("builderOrgId"), "operTime", now());
		List<Object> history = task.containsKey("history") ? (List<Object>) task.get("history") : new ArrayList<Object>();
		history.add(step);
		task.put("history", history);
		task.put("TacheName", next);
		if ("replyTaskOrderForEBiz".equals(operName)) {
			task.put("OrderState", "已归档");
		}
		return ok(map("WorkOrderID", task.get("WorkOrderID"), "TacheName", next));
	}

	/** 待办任务单：岗位的未归档任务，按 KeyWord 字段、Direction 方向排序后分页 */
	private Object taskList(Request req) {
		Long jobId = req.requireLong("JobId", "缺少岗位编号");
		List<Map<String, Object>> tasks = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> task : store.findAll("tasks", "JobId", jobId)) {
			if (!"已归档".equals(task.get("OrderState"))) {
				tasks.add(task);
			}
		}
		final String keyWord = req.str("KeyWord");
		if (keyWord != null) {
			Comparator<Map<String, Object>> order = Comparator.comparing(t -> String.valueOf(t.get(keyWord)));
			Collections.sort(tasks, "DESC".equals(req.str("Direction")) ? order.reversed() : order);
		}
		return ok(map("WorkOrderList", page(tasks, req.lng("pageIndex"), req.lng("pageSize")), "totalCount", tasks.size()));
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> all, Long index, Long size) {
		int from = (int) ((index == null ? 1 : index) - 1) * (int) (size == null ? 10 : size);
		int to = Math.min(all.size(), from + (int) (size == null ? 10 : size));
		return from >= to ? new ArrayList<Map<String, Object>>() : all.subList(from, to);
	}

	/** 作业计划待办：员工的未完成计划，分页 */
	private Object planList(Request req) {
		String staffId = req.require("StaffId", "缺少员工编号");
		List<Map<String, Object>> plans = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> plan : store.findAll("workPlans", "StaffId", staffId)) {
			if (!"已完成".equals(plan.get("WorkOrderState"))) {
				plans.add(pick(plan, "OrderID", "WorkOrderID", "WorkOrderCode", "OrderTitle", "BeginTime", "EndTime",
						"WorkOrderState", "PlanEndDate", "WoSourceId", "WoSourceType", "OperTypeId", "CreateDate"));
			}
		}
		return ok(map("WorkOrderList", page(plans, req.lng("PageIndex"), req.lng("PageNum")), "totalCount", plans.size()));
	}

	/** 作业计划详情，含维护对象 */
	private Object planDetail(Request req) {
		Map<String, Object> plan = found("workPlans", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "作业计划不存在");
		List<Map<String, Object>> detail = new ArrayList<Map<String, Object>>();
		detail.add(plan);
		return ok(map("workorderDetail", detail));
	}

	/** 作业计划反馈：记入计划的反馈列表 */
	@SuppressWarnings("unchecked")
	private Object planFeedback(Request req) {
		Map<String, Object> plan = found("workPlans", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "作业计划不存在");
		String content = req.require("FeebackContent", "反馈内容不能为空");
		Map<String, Object> feedback = map("FeebackStaffName", req.get("FeebackStaffName"), "FeebackContent", content,
				"FeedbackTime", now());
		List<Object> feedbacks = plan.containsKey("Feedbacks") ? (List<Object>) plan.get("Feedbacks") : new ArrayList<Object>();
		feedbacks.add(feedback);
		plan.put("Feedbacks", feedbacks);
		return ok(feedback);
	}

	/** 作业计划回单：各维护对象的照片须已上传，计划置为已完成 */
	@SuppressWarnings("unchecked")
	private Object planFinish(Request req) {
		Map<String, Object> plan = found("workPlans", "WorkOrderID", req.require("WorkOrderID", "缺少工单编号"), "作业计划不存在");
		Object items = req.get("unitjobWoMainObjList");
		for (Object item : items instanceof List ? (List<Object>) items : new ArrayList<Object>()) {
			Object objectId = ((Map<String, Object>) item).get("MaintainObjectId");
			if (store.find("workPlanPhotos", "MaintainObjectId", objectId) == null) {
				throw new Refusal(CODE_FIELD, "维护对象未上传照片：" + objectId);
			}
		}
		plan.put("Workcomments", req.get("Workcomments"));
		plan.put("ReplyItems", items);
		plan.put("FinishTime", now());
		plan.put("WorkOrderState", "已完成");
		return ok(pick(plan, "WorkOrderID", "WorkOrderState"));
	}

	/** 作业计划照片上传（多部分表单，照片在 photoFile2） */
	private Object planPhoto(Request req) {
		req.require("WorkOrderID", "缺少工单编号");
		req.require("MaintainObjectId", "缺少维护对象编号");
		Object photo = req.get("photoFile2");
		if (!(photo instanceof byte[]) || ((byte[]) photo).length == 0) {
			throw new Refusal(CODE_FIELD, "照片不能为空");
		}
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.put("photoFile2", ((byte[]) photo).length);
		record.put("photoId", store.nextId("workPlanPhotos", "photoId"));
		record.put("uploadTime", now());
		store.add("workPlanPhotos", record);
		return ok(pick(record, "photoId", "uploadTime"));
	}
}
