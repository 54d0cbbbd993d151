/*
 * 后台服务替身（back-end stand-in）：数据存储，启动时从 data/*.json 读入一份新的副本。
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * 每个数据文件是一个JSON对象，其每个键是一个集合（记录列表）或一个单独的记录；
 * 所有文件的键合在一起。记录是 Map，字段名即客户端 bean 的属性名。
 */
public class Store {

	private final Map<String, Object> data = new LinkedHashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public static Store load(File dir) throws IOException {
		File[] files = dir.listFiles();
		if (files == null) {
			throw new IOException("找不到数据目录: " + dir.getAbsolutePath());
		}
		Arrays.sort(files);
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		Store store = new Store();
		for (File file : files) {
			if (file.getName().endsWith(".json")) {
				store.data.putAll(mapper.readValue(file, Map.class));
			}
		}
		return store;
	}

	/** 集合（活的列表，不存在时新建） */
	@SuppressWarnings("unchecked")
	public synchronized List<Map<String, Object>> list(String name) {
		Object value = data.get(name);
		if (value == null) {
			value = new ArrayList<Map<String, Object>>();
			data.put(name, value);
		}
		return (List<Map<String, Object>>) value;
	}

	/** 单独的记录 */
	@SuppressWarnings("unchecked")
	public synchronized Map<String, Object> object(String name) {
		return (Map<String, Object>) data.get(name);
	}

	public synchronized Map<String, Object> find(String name, String field, Object value) {
		for (Map<String, Object> record : list(name)) {
			if (same(record.get(field), value)) {
				return record;
			}
		}
		return null;
	}

	public synchronized List<Map<String, Object>> findAll(String name, String field, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : list(name)) {
			if (same(record.get(field), value)) {
				found.add(record);
			}
		}
		return found;
	}

	public synchronized Map<String, Object> add(String name, Map<String, Object> record) {
		list(name).add(record);
		return record;
	}

	/** 集合中 idField 的最大值加一 */
	public synchronized long nextId(String name, String idField) {
		long max = 0;
		for (Map<String, Object> record : list(name)) {
			Long id = toLong(record.get(idField));
			if (id != null && id.longValue() > max) {
				max = id.longValue();
			}
		}
		return max + 1;
	}

	/** 按字符串形式比较，数字与数字串视为相同 */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		return String.valueOf(a).equals(String.valueOf(b));
	}

	public static Long toLong(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		try {
			return Long.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
