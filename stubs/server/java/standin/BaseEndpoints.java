/*
 * 后台服务替身（back-end stand-in）：基础接口——应用初始化、登录、菜单、签到与位置上报。
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class BaseEndpoints extends AreaEndpoints {

	/** 与客户端 DesCipher 相同的密钥 */
	private static final String DES_KEY = "nottherealpasscode";

	public BaseEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("common/app/init/android", this::appInit);
		registry.put("staff/login", this::login);
		registry.put("menu/all", this::menus);
		// 签到、位置上报：保存记录，返回编号与时间
		registry.put("staff/signin", req -> staffRecord(req, "staffId", "signins", "staffSigninId", "signinTime"));
		registry.put("staff/location", req -> staffRecord(req, "StaffId", "locations", "locationId", "locationTime"));
	}

	/** 应用初始化：框架版本、一体化应用、业务应用列表 */
	private Object appInit(Request req) {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("versionInfo", store.object("versionInfo"));
		data.put("integrAppList", store.list("integrApps"));
		data.put("AppList", store.list("mobileApps"));
		return ok(data);
	}

	/** 登录：ssoType 为1时是单点登录，不校验密码；否则密码为 DesCipher 加密后的十六进制串 */
	private Object login(Request req) {
		String username = req.require("username", "请输入用户名");
		Map<String, Object> staff = store.find("staff", "username", username);
		if ("1".equals(req.str("ssoType"))) {
			if (staff == null) {
				throw new Refusal(CODE_LOGIN, "用户不存在");
			}
		} else {
			String password = req.require("password", "请输入密码");
			if (staff == null || !String.valueOf(staff.get("password")).equals(decrypt(password))) {
				throw new Refusal(CODE_LOGIN, "用户名或密码错误");
			}
		}

		List<Map<String, Object>> normalJobs = new ArrayList<Map<String, Object>>();
		List<?> normalJobIds = (List<?>) staff.get("normalJobIds");
		if (normalJobIds != null) {
			for (Object jobId : normalJobIds) {
				normalJobs.add(found("jobs", "jobId", jobId, "岗位不存在"));
			}
		}

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("staffInfo", pick(staff, "staffId", "username", "staffName", "mobile"));
		data.put("defaultJob", found("jobs", "jobId", staff.get("defaultJobId"), "岗位不存在"));
		data.put("normalJobList", normalJobs);
		data.put("staffMappingList", store.findAll("staffMappings", "staffId", staff.get("staffId")));
		return ok(data);
	}

	/** 十六进制串（大小写均可）按 DES 解密；不是有效密文时返回 null */
	private static String decrypt(String hex) {
		if (hex.length() % 2 != 0) {
			return null;
		}
		try {
			byte[] bytes = new byte[hex.length() / 2];
			for (int i = 0; i < bytes.length; i++) {
				bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			SecretKey key = SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(DES_KEY.getBytes(StandardCharsets.UTF_8)));
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(bytes), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** 员工在指定岗位下有权限的菜单目录、菜单和菜单配置 */
	private Object menus(Request req) {
		Long staffId = req.requireLong("staffId", "缺少员工编号");
		Long jobId = req.requireLong("jobId", "缺少岗位编号");
		found("staff", "staffId", staffId, "员工不存在");
		found("jobs", "jobId", jobId, "岗位不存在");

		Set<String> catalogIds = new HashSet<String>();
		Map<String, Object> grant = store.find("jobMenus", "jobId", jobId);
		if (grant != null) {
			for (Object catalogId : (List<?>) grant.get("menuCatalogIds")) {
				catalogIds.add(String.valueOf(catalogId));
			}
		}

		List<Map<String, Object>> catalogs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> catalog : store.list("menuCatalogs")) {
			if (catalogIds.contains(String.valueOf(catalog.get("menuCatalogId")))) {
				catalogs.add(catalog);
			}
		}
		Set<String> menuIds = new HashSet<String>();
		List<Map<String, Object>> menus = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> menu : store.list("menus")) {
			if (catalogIds.contains(String.valueOf(menu.get("menuCatalogId")))) {
				menus.add(menu);
				menuIds.add(String.valueOf(menu.get("menuId")));
			}
		}
		List<Map<String, Object>> configs = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> config : store.list("menuConfigs")) {
			if (menuIds.contains(String.valueOf(config.get("menuId")))) {
				configs.add(config);
			}
		}

		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("menuCatalog", catalogs);
		data.put("menu", menus);
		data.put("menuConfig", configs);
		return ok(data);
	}

	/** 员工的一条记录：请求的各字段，加上编号与时间 */
	private Object staffRecord(Request req, String staffField, String collection, String idField, String timeField) {
		Long staffId = req.requireLong(staffField, "缺少员工编号");
		found("staff", "staffId", staffId, "员工不存在");
		return record(req, collection, idField, timeField);
	}
}
