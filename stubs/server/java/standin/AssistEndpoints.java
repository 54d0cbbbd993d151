/*
 * 后台服务替身（back-end stand-in）：装维助手查询的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AssistEndpoints extends AreaEndpoints {

	public AssistEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("sx/assist/operations", this::assist);
		registry.put("terminalInfo/operations", this::terminalInfo);
		registry.put("terminalVersion/operations", this::terminalVersion);
		registry.put("modemSuperPwd/operations", this::modemSuperPwd);
		registry.put("modemSN/operations", this::modemSN);
		registry.put("setTopBoxMac/operations", this::setTopBoxMac);
		registry.put("networkmain/list", this::networkCheck);
		registry.put("hainan/operations", this::hainan);
		registry.put("xj/zy/itms/loidWriteIn/submit", this::loidWriteIn);
		registry.put("xj/kt/workorder/track/query", this::orderTrack);
	}

	/** 用户查询：按查询类型（账号、端口……）找到用户，执行输入类型所指的查询或操作 */
	private Object assist(Request req) {
		String searchType = req.require("SearchType", "请选择查询类型");
		String inputType = req.require("InputType", "请选择输入类型");
		String value = req.require("InputValue", "请输入查询内容");
		Map<String, Object> user = null;
		for (Map<String, Object> record : store.list("assistUsers")) {
			if (Store.same(record.get(searchType), value)) {
				user = record;
			}
		}
		if (user == null) {
			throw new Refusal(CODE_NOT_FOUND, "未查到该用户");
		}
		String info;
		if ("UnBind".equals(inputType) || "Line".equals(inputType)) {
			user.put("BindState", "未绑定");
			info = "清除绑定成功";
		} else if ("Count0".equals(inputType)) {
			user.put("OnlineCount", 0);
			info = "实际用户数已清零";
		} else if ("ReSet".equals(inputType)) {
			user.put("AccountState", "正常");
			info = "账号已激活";
		} else if ("AccountInfo".equals(inputType) || "UserInfo".equals(inputType)) {
			info = "账号：" + user.get("AccNbr") + "\\n状态：" + user.get("AccountState") + "\\n绑定：" + user.get("BindState")
					+ "\\n在线用户数：" + user.get("OnlineCount");
		} else {
			Map<?, ?> infos = (Map<?, ?>) user.get("infos");
			Object text = infos == null ? null : infos.get(inputType);
			info = text == null ? "无查询结果" : String.valueOf(text);
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		result.add(map("ResultInfo", info));
		return ok(map("Result", result));
	}

	/** 按输入类型（用户帐号、用户电话）找到宽带用户 */
	private Map<String, Object> user(Request req) {
		String inputType = req.require("InputType", "请选择输入类型");
		String value = req.require("InputValue", "请输入查询内容");
		return found("assistUsers", inputType, value, "未查到该用户");
	}

	/** 终端信息：账号状态、限速模板、绑定、在线状态…… */
	private Object terminalInfo(Request req) {
		return ok(pick(user(req), "AccountState", "LimitTemplate", "BindState", "OnlineState", "OnlineTime",
				"InOutFlow", "OutlineReason"));
	}

	/** 终端版本：返回提示、LOID、是否需要升级 */
	private Object terminalVersion(Request req) {
		return ok(pick(user(req), "ReturnTips", "LOID", "IsUpgrade"));
	}

	/** 光猫超级密码 */
	private Object modemSuperPwd(Request req) {
		return ok(pick(user(req), "LOID", "Password"));
	}

	/** 光猫序列号：归属与状态 */
	private Object modemSN(Request req) {
		String sn = req.require("SN", "请输入光猫序列号");
		return ok(pick(found("modems", "SN", sn, "未查到该光猫"), "Attribution", "Status"));
	}

	/** 机顶盒MAC：归属与状态 */
	private Object setTopBoxMac(Request req) {
		String mac = req.require("Mac", "请输入机顶盒MAC");
		return ok(pick(found("setTopBoxes", "Mac", mac, "未查到该机顶盒"), "Attribution", "Status"));
	}

	/**
	 * 网络检测：menuId 为1001宽带信息、1002 IPv6检测、1003 PON检测、1004 PON账号测试、1005 PON IP测试；
	 * 按账号或IP（和端口）找到检测对象，cheType 为检测项（“全部”或不给时为全部检测项）。
	 */
	private Object networkCheck(Request req) {
		String menuId = req.require("menuId", "缺少菜单编号");
		if (!req.has("accId") && !req.has("ip")) {
			throw new Refusal(CODE_FIELD, "请输入账号或IP");
		}
		List<Map<String, Object>> found = filter(store.findAll("networkChecks", "menuId", menuId), req, "accId", "ip", "port");
		if (found.isEmpty()) {
			throw new Refusal(CODE_NOT_FOUND, "未查到检测对象");
		}
		Map<?, ?> items = (Map<?, ?>) found.get(0).get("items");
		String cheType = req.str("cheType");
		StringBuilder result = new StringBuilder();
		for (Map.Entry<?, ?> item : items.entrySet()) {
			if (cheType == null || "全部".equals(cheType) || cheType.equals(item.getKey())) {
				result.append(result.length() == 0 ? "" : "\n").append(item.getKey()).append("：").append(item.getValue());
			}
		}
		return ok(map("Result", result.length() == 0 ? "无该项检测数据" : result.toString()));
	}

	/** 海南接口：OBS上网日志查询（QryOBSNetInfo），通话记录（CallRecord） */
	private Object hainan(Request req) {
		String operType = req.require("OperType", "缺少操作类型");
		if ("QryOBSNetInfo".equals(operType)) {
			String accNbr = req.require("AccNbr", "请输入账号");
			List<Map<String, Object>> logs = store.findAll("obsLogs", "AccNbr", accNbr);
			if (logs.isEmpty()) {
				throw new Refusal(CODE_NOT_FOUND, "未查到该账号的上网记录");
			}
			return ok(map("RETURN_LIST", logs));
		}
		if ("CallRecord".equals(operType)) {
			return record(req, "assistCallRecords", "callRecordId", "callTime");
		}
		throw new Refusal(CODE_FIELD, "不支持的操作类型：" + operType);
	}

	/** LOID写入：记录写入请求 */
	private Object loidWriteIn(Request req) {
		req.require("LOID", "请输入LOID");
		req.require("IpAddr", "请输入IP地址");
		return record(req, "loidWrites", "loidWriteId", "writeTime");
	}

	/** 工单轨迹：按订单编号的环节列表 */
	private Object orderTrack(Request req) {
		String orderId = req.require("OrderID", "缺少订单编号");
		List<Map<String, Object>> links = store.findAll("assistOrderTracks", "OrderID", orderId);
		if (links.isEmpty()) {
			throw new Refusal(CODE_NOT_FOUND, "订单不存在");
		}
		return ok(map("WorkOrderList", links));
	}
}
