/*
 * 后台服务替身（back-end stand-in）：资源查询与改线改端口的接口。
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ResEndpoints extends AreaEndpoints {

	public ResEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("res/query/lineDetail", this::lineDetail);
		registry.put("res/query/line/map", this::lineMap);
		registry.put("res/query/line/lightPoint", req -> list(req, "resLightPoints", "lightDevice", "lightDevice",
				"请输入光设备编码", "lightPointList", "Code", "Serial", "Address"));
		registry.put("res/query/line/linkDevice", this::linkDevice);
		registry.put("res/query/line/terminal", this::terminals);
		registry.put("res/query/line/relNum", req -> ok(found("resRelNums", "relNum",
				req.require("busiNbr_relNum", "请输入关联号码"), "关联号码不存在")));
		registry.put("res/query/light", req -> list(req, "resLights", "lightCode", "lightCode",
				"请输入光路编码", "lightList", "DeviceCode", "DeviceName", "DevicePort", "Addr"));
		registry.put("res/query/splitLight", req -> list(req, "resSplitLights", "splitLightCode", "splitLightCode",
				"请输入分光器编码", "splitLightList", "SplitLightAddr", "TerminalName", "TerminalStatus", "LightCode",
				"CustCode", "CustName", "CustAddr"));
		registry.put("res/query/link", req -> list(req, "resLinks", "busiNbr_link", "busiNbr", "请输入业务号码",
				"linkList", "DeviceCode", "DeviceName", "DevicePort", "Addr", "CustCode", "CustName"));
		registry.put("res/query/SNQuery", req -> list(req, "resSNs", "deviceCode", "deviceCode", "请输入设备编码",
				"SNList", "SNNbr"));
		registry.put("res/query/broadbandMess", req -> list(req, "resBroadbands", "AdslNbr", "AdslNbr",
				"请输入宽带账号", "broadbandMessList", "ResultCode", "ResultMsg", "AreaName", "UserState", "UpSpeed",
				"DownSpeed", "Comments", "isXvcBind", "Nas", "Xpi", "Xci"));
		registry.put("res/query/userMessage", req -> userRecord(req, "resUsers"));
		registry.put("res/query/eponMessage", req -> userRecord(req, "resEpons"));
		registry.put("res/query/lightpath", this::lightPath);
		registry.put("res/query/lightpathresult", this::lightPathResult);
		registry.put("res/query/onLineChangeAddrQuery", this::stdAddrQuery);
		registry.put("res/query/onLineChangeAddrSubmit", this::stdAddrSubmit);
		registry.put("res/change/query/copperChangeLineOrPort", req -> list(req, "resCopperLines", "BusiNbr",
				"BusiNbr", "请输入业务号码", "List", "DeviceCode", "DevicePort", "DeviceType"));
		registry.put("res/change/query/fttbChangePort", req -> list(req, "resFttbPorts", "BusiNbr", "BusiNbr",
				"请输入业务号码", "List", "OnuCode", "OnuPort", "ProductType", "BusiNbr"));
		registry.put("res/change/query/device", req -> changeQuery(req,
				req.require("device_type", "请选择设备类型"), false));
		registry.put("res/change/query/devicePort", req -> changeQuery(req,
				req.require("device_type", "请选择设备类型"), true));
		registry.put("res/change/query/fttbChangePort_Onu", req -> changeQuery(req, "ONU", false));
		registry.put("res/change/query/fttbChangePort_OnuPort", req -> changeQuery(req, "ONU", true));
		registry.put("res/change/submit/copperChangeLineOrPort", req -> change(req, "resCopperLines",
				"DeviceCode", "DevicePort"));
		registry.put("res/change/submit/fttbChangePort", req -> change(req, "resFttbPorts", "OnuCode", "OnuPort"));
	}

	/** 按请求中的一个键查出的记录列表，放在 listName 中 */
	private Object list(Request req, String collection, String param, String field, String msg, String listName,
			String... fields) {
		String value = req.require(param, msg);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : store.findAll(collection, field, value)) {
			rows.add(pick(record, fields));
		}
		return ok(map(listName, rows));
	}

	/** 线路详情：searchType 为 number、account、lightCode、lightDevice、elecDevice 或 terminal */
	private Object lineDetail(Request req) {
		String type = req.require("searchType", "请选择查询方式");
		Map<String, Object> line = found("resLines", type, req.require("searchValue", "请输入查询内容"), "未查询到线路资源");
		return ok(pick(line, "relNumList", "linkNodeList", "lightDevice", "code", "onuAttr", "ponAttr", "address",
				"gridCode", "name", "branch"));
	}

	/** 线路经过的资源点坐标 */
	private Object lineMap(Request req) {
		Map<String, Object> line = found("resLines", req.require("searchType", "请选择查询方式"),
				req.require("searchValue", "请输入号码"), "未查询到线路资源");
		return ok(map("PointList", line.get("points")));
	}

	/** 设备详情：端子总数、占用、空闲由设备的端子算出 */
	@SuppressWarnings("unchecked")
	private Object linkDevice(Request req) {
		Map<String, Object> device = found("resDevices", "DeviceCode", req.require("linkNode", "请输入设备编码"),
				"设备不存在");
		List<Map<String, Object>> terminals = (List<Map<String, Object>>) device.get("terminals");
		int use = 0;
		for (Map<String, Object> terminal : terminals) {
			if ("use".equals(terminal.get("state"))) {
				use++;
			}
		}
		Map<String, Object> data = pick(device, "DeviceCode", "DeviceName", "DeviceAddr", "ODBList");
		data.put("Total", String.valueOf(terminals.size()));
		data.put("Use", String.valueOf(use));
		data.put("Free", String.valueOf(terminals.size() - use));
		return ok(data);
	}

	/** 设备的占用（use）或空闲（free）端子 */
	@SuppressWarnings("unchecked")
	private Object terminals(Request req) {
		Map<String, Object> device = found("resDevices", "DeviceCode", req.require("deviceCode", "请输入设备编码"),
				"设备不存在");
		List<String> names = new ArrayList<String>();
		for (Map<String, Object> terminal : (List<Map<String, Object>>) device.get("terminals")) {
			if (!req.has("type") || Store.same(terminal.get("state"), req.get("type"))) {
				names.add(String.valueOf(terminal.get("terminal")));
			}
		}
		return ok(map("terminalList", names));
	}

	/** 用户或EPON信息：searchType 为 adslNbr、accNbr 或 itvNbr，值在 search_val 中 */
	private Object userRecord(Request req, String collection) {
		String type = req.require("searchType", "请选择查询方式");
		Map<String, Object> record = found(collection, type, req.require("search_val", "请输入查询号码"), "未查询到用户信息");
		Map<String, Object> data = new LinkedHashMap<String, Object>(record);
		data.remove("adslNbr");
		data.remove("accNbr");
		data.remove("itvNbr");
		return ok(data);
	}

	/** 光路编码的首设备（start）或末设备（end） */
	private Object lightPath(Request req) {
		String code = req.require("lightCode", "请输入光路编码");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> device : filter(store.findAll("resLightPathDevices", "lightCode", code), req,
				"lightType")) {
			rows.add(pick(device, "DeviceCode", "DeviceName"));
		}
		return ok(map("lightPathList", rows));
	}

	/** 验证首末光路编码是否属于同一条光路 */
	private Object lightPathResult(Request req) {
		Map<String, Object> start = found("resLightPathDevices", "lightCode",
				req.require("startCode", "请输入首设备光路编码"), "首设备光路编码不存在");
		Map<String, Object> end = found("resLightPathDevices", "lightCode", req.require("endCode", "请输入末设备光路编码"),
				"末设备光路编码不存在");
		boolean same = Store.same(start.get("routeId"), end.get("routeId"));
		return ok(map("lightPathResult", map("lightPathReusltCode", same ? "1" : "0", "lightPathReusltName",
				same ? "首末设备在同一光路上，验证通过" : "首末设备不在同一光路上，验证不通过")));
	}

	/** 含所填地址文字的标准地址，每项的键为 userAddrInfo 加序号 */
	private Object stdAddrQuery(Request req) {
		String text = req.require("userAddr", "地址不能为空");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> addr : store.list("resStdAddrs")) {
			String name = String.valueOf(addr.get("userAddrInfo"));
			if (name.contains(text)) {
				rows.add(map("userAddrInfo" + rows.size(), name));
			}
		}
		return ok(map("userAddrInfoList", rows));
	}

	/** 把用户的标准地址改为所选地址 */
	private Object stdAddrSubmit(Request req) {
		Map<String, Object> user = found("resUsers", "accNbr", req.require("accNbr", "请输入接入号码"), "用户不存在");
		String addr = req.require("userAddr", "请选择标准地址");
		found("resStdAddrs", "userAddrInfo", addr, "标准地址不存在");
		user.put("Addr", addr);
		return ok(map("onLineChangeAddrResult", map("onLineChangeAddrResultCode", "0",
				"onLineChangeAddrResultInfo", "改址成功：" + addr)));
	}

	/** 变更编辑界面的查询：该类型设备中编码（ports 时为端口）含所填内容的，每个值一行 */
	@SuppressWarnings("unchecked")
	private Object changeQuery(Request req, String deviceType, boolean ports) {
		String text = req.require("Keyword", "请输入查询内容");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> device : store.findAll("resChangeDevices", "DeviceType", deviceType)) {
			List<Object> values = ports ? (List<Object>) device.get("Ports") : List.of(device.get("DeviceCode"));
			for (Object value : values) {
				Map<String, Object> row = map("value", value, "valueName", value);
				if (String.valueOf(value).contains(text) && !rows.contains(row)) {
					rows.add(row);
				}
			}
		}
		return ok(map("List", rows));
	}

	/** 改线改端口：按业务号码和旧值找到记录，写入新值 */
	private Object change(Request req, String collection, String codeField, String portField) {
		String busiNbr = req.require("BusiNbr", "请输入业务号码");
		List<Map<String, Object>> lines = store.findAll(collection, "BusiNbr", busiNbr);
		if (lines.isEmpty()) {
			throw new Refusal(CODE_NOT_FOUND, "业务号码不存在");
		}
		if (!req.has("New" + codeField) && !req.has("New" + portField)) {
			throw new Refusal(CODE_FIELD, "请填写变更后的内容");
		}
		Map<String, Object> line = lines.get(0);
		for (Map<String, Object> candidate : lines) {
			if (Store.same(candidate.get(codeField), req.get("Old" + codeField))
					&& Store.same(candidate.get(portField), req.get("Old" + portField))) {
				line = candidate;
				break;
			}
		}
		if (req.has("New" + codeField)) {
			line.put(codeField, req.get("New" + codeField));
		}
		if (req.has("New" + portField)) {
			line.put(portField, req.get("New" + portField));
		}
		line.put("changedBy", req.get("UserName"));
		line.put("changeReason", req.get("ChangeReason"));
		line.put("changeTime", now());
		return ok(map());
	}
}
