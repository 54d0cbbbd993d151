/*
 * 后台服务替身（back-end stand-in）：一次请求的业务参数。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 客户端的请求体为 {"params":"<业务参数JSON字符串>","timestamp":..,"method":"<url>",
 * "signMethod":"DES","appToken":"<员工ID或-1>"}；也接受 GET 查询参数和普通表单 POST。
 * 地址中的查询参数（如 ?device_type=1）并入业务参数。
 */
public class Request {

	private static final ObjectMapper mapper = new ObjectMapper();

	/** 接口名：/MOBILE/api/client/ 之后的路径 */
	private final String endpoint;
	/** 业务参数（data 为对象时即 data） */
	private final Map<String, Object> params;
	/** 业务参数原样：对象、数组或表单字段 */
	private final Object data;
	private final String appToken;

	public Request(String endpoint, Map<String, Object> params, Object data, String appToken) {
		this.endpoint = endpoint;
		this.params = params;
		this.data = data;
		this.appToken = appToken;
	}

	@SuppressWarnings("unchecked")
	static Request read(String endpoint, HttpExchange exchange) throws IOException {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			fields.putAll(parseForm(query));
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			fields.putAll(parseMultipart(exchange.getRequestBody(), type.substring(type.indexOf("boundary=") + 9)));
			return new Request(endpoint, fields, fields, null);
		}
		String body = readBody(exchange.getRequestBody()).trim();
		if (body.startsWith("{")) {
			fields.putAll(mapper.readValue(body, Map.class));
		} else if (body.length() > 0) {
			fields.putAll(parseForm(body));
		}

		if (!fields.containsKey("params")) {
			return new Request(endpoint, fields, fields, null);
		}

		// 签名信封：业务参数在 params 中，为JSON字符串
		Object data = fields.get("params");
		if (data instanceof String) {
			String json = ((String) data).trim();
			data = json.length() == 0 ? new LinkedHashMap<String, Object>() : mapper.readValue(json, Object.class);
		}
		Map<String, Object> params = data instanceof Map ? (Map<String, Object>) data
				: new LinkedHashMap<String, Object>();
		if (query != null) {
			params.putAll(parseForm(query));
		}
		Object token = fields.get("appToken");
		return new Request(endpoint, params, data, token == null ? null : String.valueOf(token));
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** 多部分表单：文本部分为字符串，文件部分（有 filename）为字节数组 */
	private static Map<String, Object> parseMultipart(InputStream in, String boundary) throws IOException {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		byte[] body = out.toByteArray();
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int start = text.indexOf(delimiter);
		while (start >= 0) {
			int headerStart = start + delimiter.length() + 2;
			int headerEnd = text.indexOf("\r\n\r\n", headerStart);
			int next = text.indexOf("\r\n" + delimiter, headerStart);
			if (headerEnd < 0 || next < 0) {
				break;
			}
			String headers = text.substring(headerStart, headerEnd);
			int nameAt = headers.indexOf("name=\"") + 6;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			byte[] value = java.util.Arrays.copyOfRange(body, headerEnd + 4, next);
			fields.put(name, headers.contains("filename=") ? value : new String(value, StandardCharsets.UTF_8));
			start = next + 2;
		}
		return fields;
	}

	private static Map<String, Object> parseForm(String form) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (String pair : form.split("&")) {
			if (pair.length() == 0) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	public String endpoint() {
		return endpoint;
	}

	public Map<String, Object> params() {
		return params;
	}

	public Object data() {
		return data;
	}

	public String appToken() {
		return appToken;
	}

	public Object get(String name) {
		return params.get(name);
	}

	/** 参数存在且不为空串 */
	public boolean has(String name) {
		Object value = params.get(name);
		return value != null && String.valueOf(value).length() > 0;
	}

	public String str(String name) {
		return has(name) ? String.valueOf(params.get(name)) : null;
	}

	public Long lng(String name) {
		if (!has(name)) {
			return null;
		}
		Object value = params.get(name);
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		try {
			return Long.valueOf(String.valueOf(value).trim());
		} catch (NumberFormatException e) {
			throw new Refusal(AreaEndpoints.CODE_FIELD, "参数格式不正确：" + name);
		}
	}

	/** 必填参数：缺少时以 msg 拒绝 */
	public String require(String name, String msg) {
		if (!has(name)) {
			throw new Refusal(AreaEndpoints.CODE_FIELD, msg);
		}
		return str(name);
	}

	/** 必填的数字参数：缺少时以 msg 拒绝 */
	public Long requireLong(String name, String msg) {
		require(name, msg);
		return lng(name);
	}
}
