/*
 * Wraps business parameters into the single signed JSON entity the server expects.
 * createSignedParams turns the parameters into JSON with toJsonString and puts that text into a
 * RequestEntity with a timestamp, the method name, the sign method and a token from
 * SessionManager. It then serializes that envelope again and returns it as a UTF-8 StringEntity
 * under the "%entity" key, which AQuery posts as the body.
 */
package com.welvitor.app.common;

import com.welvitor.app.bean.Entity;
import com.welvitor.app.bean.RequestEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builder for request entity.
 * 
 * ClassName:RequestBuilder
 * 
 */
public final class RequestBuilder {

	/**
	 * One shared mapper serves every call; the static block below configures it before first use.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	
	static {
        /** ignore unknown properties when deserializing JSON */
        mapper.configure(
                DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
                false);
	}
	
	/**
	 * 构建原业务参数到下层服务要求的签名参数
	 * 
	 * @param params 原业务参数
	 * @return  签名参数，用于加密
	 * @throws JSONException 转换出错时，抛出异常
	 */
	public static Map<String, Object> createParams(Object params) throws JSONException {
		// The method name stays null in the envelope.
		return createSignedParams(null, params);
	}

	/**
	 * 构建原业务参数到下层服务要求的签名参数
	 * 
	 * @param method 	方法名称
	 * @param params 	原业务参数
	 * 
	 * @return 签名参数，用于加密
	 * 
	 * @throws JSONException 转换出错时，抛出异常
	 */
	public static Map<String, Object> createSignedParams(String method, Object params) 
			throws JSONException {
        /** Step 1. Convert input parameter to JSON format string. */
		String jsonStr = toJsonString(params);

		/** Step 2. Encapsulated in a signed parameters */
		Map<String, Object> signedParams = new HashMap<String, Object>();

		/** Step 2-1. Create request parameter entity */
		RequestEntity requestEntity = new RequestEntity(jsonStr);
        // The timestamp is in epoch milliseconds at the moment the envelope is built.
        requestEntity.setTimestamp(System.currentTimeMillis());
        requestEntity.setMethod(method);
        requestEntity.setSignMethod("DES");

        /** 生成票据，用于服务请求时检查 */
        Long staffId = SessionManager.getInstance().getStaffId();
        // The token is the staff ID as text, so 1024 becomes "1024"; with no logged-in staff it is
        // "-1".
        if (staffId != null) {
        	requestEntity.setAppToken(String.valueOf(staffId));
        } else {
        	requestEntity.setAppToken(String.valueOf(-1L));
        }

        /** Step 2-2. Convert request entity to JSON format string */
		String json = toJsonString(requestEntity);

		/** Step 2-3. Put encrypt entity to request parameters */
		HttpEntity openEntity;
		try {
			openEntity = new StringEntity(json, HTTP.UTF_8);
			// If the entity cannot be created, the catch leaves the map empty and the caller still
			// receives it.
			signedParams.put("%entity", openEntity);
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}

        return signedParams;
	}

	/**
	 * 将 Entity, Map, List, Set, String, JSONObject, JSONArray 转换为JSON格式的字符串
	 * 
	 * @param params 参数, 只支持Entity的子类, Map, List, Set, String, JSONObject, JSONArray 类型
	 * @return JSON格式的字符串
	 * 
	 * @throws JSONException 转换出错或参数类型不符合要求时抛出
	 */
	@SuppressWarnings("unchecked")
	private static String toJsonString(Object params) throws JSONException {
        try {
        	String jsonStr;
            // Order matters only where a value fits several branches: a Map is checked first, and
            // an Entity subclass that is also a List or Set takes the Entity branch. A String is
            // passed through unchanged and is not checked to be JSON.
            if (params instanceof Map) {
            	jsonStr = mapper.writeValueAsString((Map<String, Object>) params);
            } else if (params instanceof JSONObject) {
            	jsonStr = ((JSONObject) params).toString();
            } else if (params instanceof JSONArray) {
            	jsonStr = ((JSONArray) params).toString();
            } else if (params instanceof String) {
            	jsonStr = (String) params;
            } else	if (params instanceof Entity) {
            	jsonStr = mapper.writeValueAsString(params);
            } else	if (params instanceof List) {
            	jsonStr = mapper.writeValueAsString((List<?>) params);
            } else	if (params instanceof Set) {
            	jsonStr = mapper.writeValueAsString((Set<?>) params);
            } else {
            	// null and any other type end here; the catch below turns this and any mapper
            	// error into a JSONException with a fixed message, without the original cause.
            	throw new IllegalArgumentException("参数不正确，只支持：String、Map、List、"
            			+ "Set、JSONObject、JSONArray和Entity的子类");
            }
            return jsonStr;
        } catch (Exception e) {
        	throw new JSONException("JSON格式转换出错");
        }
	}
}
