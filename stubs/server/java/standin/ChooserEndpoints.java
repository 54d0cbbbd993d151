/*
 * 后台服务替身（back-end stand-in）：组织、人员、岗位选择及原因树的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChooserEndpoints extends AreaEndpoints {

	public ChooserEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("xj/org/query", req -> orgs(req, false));
		registry.put("xj/org/auth/query", req -> orgs(req, true));
		registry.put("xj/job/query", this::jobs);
		registry.put("xj/staff/query", req -> staff(req, false));
		registry.put("xj/staff/auth/query", req -> staff(req, true));
		registry.put("xj/tree/org/query", req -> orgStaffTree(req, false));
		registry.put("xj/tree/auth_org/query", req -> orgStaffTree(req, true));
		registry.put("xj/treeview/reason/query", req -> reasonTree(req, "treeview", "TreeType", "expanded"));
		registry.put("xj/tree/fault/reason/query", req -> reasonTree(req, "fault", "FaultKind", "fold"));
		registry.put("xj/tree/largefault/reason/query", req -> reasonTree(req, "largefault", "OrgId", "expanded"));
		registry.put("sx/todo/detail/choosestaff", this::leaders);
	}

	/** 下级组织：isRoot 为真或 orgId 为0时是地市下的顶层组织；授权查询只列授权组织 */
	private Object orgs(Request req, boolean auth) {
		Long orgId = req.requireLong("orgId", "缺少组织编号");
		Long areaId = req.requireLong("areaId", "缺少地市编号");
		boolean root = "true".equals(req.str("isRoot")) || orgId.longValue() == 0;
		if (!root) {
			found("chooserOrgs", "orgId", orgId, "组织不存在");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> org : store.list("chooserOrgs")) {
			boolean level = root ? Store.same(org.get("parentOrgId"), 0) && Store.same(org.get("areaId"), areaId)
					: Store.same(org.get("parentOrgId"), orgId);
			if (level && (!auth || "Y".equals(org.get("authorized")))) {
				list.add(pick(org, "orgId", "orgName", "isLeaf"));
			}
		}
		return ok(map("ORG_LIST", list));
	}

	/** 组织下的岗位；orgId 为0时是地市下各组织的岗位 */
	private Object jobs(Request req) {
		Long orgId = req.requireLong("orgId", "缺少组织编号");
		Long areaId = req.requireLong("areaId", "缺少地市编号");
		if (orgId.longValue() != 0) {
			found("chooserOrgs", "orgId", orgId, "组织不存在");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> job : store.list("chooserJobs")) {
			Map<String, Object> org = store.find("chooserOrgs", "orgId", job.get("orgId"));
			if (orgId.longValue() == 0 ? Store.same(org.get("areaId"), areaId) : Store.same(job.get("orgId"), orgId)) {
				list.add(pick(job, "jobId", "jobName"));
			}
		}
		return ok(map("JOB_LIST", list));
	}

	/**
	 * staffQueryType 为0时查组织下的人员（未选组织即 orgId 为-1 而给出 type 时，查该 type 下用户可选的人员），
	 * 否则查岗位下的人员；授权查询只列授权人员
	 */
	private Object staff(Request req, boolean auth) {
		String type = req.require("staffQueryType", "缺少查询类型");
		List<Map<String, Object>> members;
		if ("0".equals(type) && Store.same(req.get("orgId"), -1) && req.has("type")) {
			members = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> typed : store.findAll("typeStaff", "type", req.get("type"))) {
				members.add(store.find("chooserStaff", "staffId", typed.get("staffId")));
			}
		} else if ("0".equals(type)) {
			Long orgId = req.requireLong("orgId", "缺少组织编号");
			found("chooserOrgs", "orgId", orgId, "组织不存在");
			members = store.findAll("chooserStaff", "orgId", orgId);
		} else {
			Long jobId = req.requireLong("jobId", "缺少岗位编号");
			found("chooserJobs", "jobId", jobId, "岗位不存在");
			members = store.findAll("chooserStaff", "jobId", jobId);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> staff : members) {
			if (!auth || "Y".equals(staff.get("authorized"))) {
				list.add(pick(staff, "staffId", "staffName"));
			}
		}
		return ok(map("STAFF_LIST", list));
	}

	/**
	 * 人员组织树：OrgId 为"0"时是顶层组织；首次加载给出的组织即根；展开时是该组织的下级组织和人员。
	 * 授权树的 allowed 为"0"时不可转派到该节点。
	 */
	private Object orgStaffTree(Request req, boolean auth) {
		String orgId = req.require("OrgId", "缺少组织编号");
		if (auth) {
			req.require("ParentOrgId", "缺少上级组织编号");
		}
		List<Map<String, Object>> all = store.list("orgStaffTree");
		List<Map<String, Object>> nodes;
		if (!"0".equals(orgId) && "true".equals(req.str("IsFirst"))) {
			nodes = new ArrayList<Map<String, Object>>();
			nodes.add(found("orgStaffTree", "id", orgId, "组织不存在"));
		} else {
			if (!"0".equals(orgId)) {
				found("orgStaffTree", "id", orgId, "组织不存在");
			}
			nodes = store.findAll("orgStaffTree", "parent", orgId);
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> node : nodes) {
			Map<String, Object> item = treeItem(all, node, "parent", "expanded", 1);
			item.put("partyType", node.get("partyType"));
			item.put("allowed", auth ? node.get("allowed") : "1");
			item.put("isMs", node.get("isMs"));
			list.add(item);
		}
		return ok(map("Listdata", list));
	}

	/** 原因树：树类别及请求中给出的取值（keyField）下的全部节点 */
	private Object reasonTree(Request req, String tree, String keyField, String expandedField) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> node : store.findAll("reasonTreeNodes", "tree", tree)) {
			if (!req.has(keyField) || Store.same(node.get("key"), req.get(keyField))) {
				all.add(node);
			}
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> node : all) {
			Map<String, Object> item = treeItem(all, node, "parent", expandedField, 0);
			item.put("partyType", "0".equals(node.get("parent")) ? "ORG" : "STA");
			list.add(item);
		}
		return ok(map("Listdata", list));
	}

	/** 树节点的应答字段：层级由父节点链算出，有无子节点由集合算出 */
	private static Map<String, Object> treeItem(List<Map<String, Object>> all, Map<String, Object> node,
			String parentField, String expandedField, int rootLevel) {
		int level = rootLevel;
		Map<String, Object> parent = node;
		while ((parent = parentOf(all, parent, parentField)) != null) {
			level++;
		}
		boolean hasChild = false;
		for (Map<String, Object> other : all) {
			hasChild |= Store.same(other.get(parentField), node.get("id"));
		}
		Map<String, Object> item = new LinkedHashMap<String, Object>();
		item.put("id", node.get("id"));
		item.put("name", node.get("name"));
		item.put("level", level);
		item.put(expandedField, false);
		item.put("mhasChild", hasChild);
		item.put("mhasParent", !"0".equals(node.get(parentField)));
		item.put("parent", node.get(parentField));
		return item;
	}

	private static Map<String, Object> parentOf(List<Map<String, Object>> all, Map<String, Object> node, String parentField) {
		for (Map<String, Object> other : all) {
			if (Store.same(other.get("id"), node.get(parentField))) {
				return other;
			}
		}
		return null;
	}

	/** 可选的领导（组织与人员）树，按请求中给出的节点类型过滤 */
	private Object leaders(Request req) {
		return ok(map("LEADER_LIST", filter(store.list("leaderTree"), req, "type", "pid")));
	}
}
