/*
 * 后台服务替身（back-end stand-in）：一个业务领域的接口集合的基类，及应答、查找、过滤、更新的帮助方法。
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 每个领域（基础、故障单、装机单……）一个子类，在 register 中登记自己的接口，
 * 键为 /MOBILE/api/client/ 之后的路径；以 "/" 结尾的键匹配以它开头的所有路径。
 */
public abstract class AreaEndpoints {

	/** 成功，与 BaseConstants.RequestCodes.startCode 相同 */
	public static final int CODE_OK = 1000;
	/** 登录失败：用户不存在或密码错误 */
	public static final int CODE_LOGIN = 1001;
	/** 缺少必填参数或参数格式不正确 */
	public static final int CODE_FIELD = 1002;
	/** 编号对应的记录不存在 */
	public static final int CODE_NOT_FOUND = 1003;

	protected final Store store;

	protected AreaEndpoints(Store store) {
		this.store = store;
	}

	public abstract void register(Map<String, Endpoint> registry);

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("resultCode", CODE_OK);
		reply.put("resultMsg", "");
		reply.put("resultData", data);
		return reply;
	}

	public static Map<String, Object> fail(int code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("resultCode", code);
		reply.put("resultMsg", msg);
		return reply;
	}

	/** 由键值对组成的记录：map("a", 1, "b", 2) */
	public static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> record = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			record.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return record;
	}

	/** 记录中指定字段的副本 */
	public static Map<String, Object> pick(Map<String, Object> record, String... fields) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>();
		for (String field : fields) {
			copy.put(field, record.get(field));
		}
		return copy;
	}

	/** 找到集合中 field 为 value 的记录，找不到时以 msg 拒绝 */
	protected Map<String, Object> found(String collection, String field, Object value, String msg) {
		Map<String, Object> record = store.find(collection, field, value);
		if (record == null) {
			throw new Refusal(CODE_NOT_FOUND, msg);
		}
		return record;
	}

	/** 保留与请求中给出的各字段值相同的记录（请求没有给出的字段不参与过滤） */
	public static List<Map<String, Object>> filter(List<Map<String, Object>> records, Request req, String... fields) {
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			boolean match = true;
			for (String field : fields) {
				if (req.has(field) && !Store.same(record.get(field), req.get(field))) {
					match = false;
					break;
				}
			}
			if (match) {
				kept.add(record);
			}
		}
		return kept;
	}

	/** 把请求中给出的各字段值写入记录 */
	public static Map<String, Object> update(Map<String, Object> record, Request req, String... fields) {
		for (String field : fields) {
			if (req.has(field)) {
				record.put(field, req.get(field));
			}
		}
		return record;
	}

	/** 新记录：请求的各字段，加上编号与时间；回答编号与时间 */
	protected Map<String, Object> record(Request req, String collection, String idField, String timeField) {
		Map<String, Object> record = new LinkedHashMap<String, Object>(req.params());
		record.put(idField, store.nextId(collection, idField));
		record.put(timeField, now());
		store.add(collection, record);
		return ok(pick(record, idField, timeField));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
