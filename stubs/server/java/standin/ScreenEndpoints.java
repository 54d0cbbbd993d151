/*
 * 后台服务替身（back-end stand-in）：基础界面：通知公告、签到记录、意见反馈、流量与版本等的接口，
 * 以及统计界面载入的 /MOBILE/demo/ 静态页面。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScreenEndpoints extends AreaEndpoints {

	public ScreenEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("common/notice/list", this::notices);
		registry.put("staff/signin/list", this::signins);
		registry.put("common/feedback/submit", this::feedback);
	}

	/** 统计界面的页面：数据 pages 中 path 与请求路径相同的记录 */
	public void servePages(HttpServer server) {
		server.createContext("/MOBILE/demo/", this::sendPage);
	}

	/** 公告：发布时间晚于 startNoticeTime、不晚于 endNoticeTime（-1 为不限），新的在前；endNoticeTime 返回所列最新的时间 */
	private Object notices(Request req) {
		String start = req.require("startNoticeTime", "缺少开始时间");
		String end = req.require("endNoticeTime", "缺少结束时间");
		List<Map<String, Object>> notices = new ArrayList<Map<String, Object>>();
		String latest = "-1".equals(start) ? "" : start;
		for (Map<String, Object> notice : store.list("notices")) {
			String time = String.valueOf(notice.get("noticeTime"));
			if (("-1".equals(start) || time.compareTo(start) > 0) && ("-1".equals(end) || time.compareTo(end) <= 0)) {
				notices.add(notice);
				if (time.compareTo(latest) > 0) {
					latest = time;
				}
			}
		}
		Collections.sort(notices, (a, b) -> String.valueOf(b.get("noticeTime")).compareTo(String.valueOf(a.get("noticeTime"))));
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("noticeList", notices);
		data.put("endNoticeTime", latest);
		return ok(data);
	}

	/** 员工的签到记录（staff/signin 保存的），新的在前 */
	private Object signins(Request req) {
		Long staffId = req.requireLong("staffId", "缺少员工编号");
		found("staff", "staffId", staffId, "员工不存在");
		List<Map<String, Object>> signins = new ArrayList<Map<String, Object>>(store.findAll("signins", "staffId", staffId));
		Collections.reverse(signins);
		return ok(map("sigininList", signins));
	}

	/** 意见反馈：反馈内容必填 */
	private Object feedback(Request req) {
		String content = req.require("content", "请输入反馈内容");
		Map<String, Object> feedback = map("feedbackId", store.nextId("feedbacks", "feedbackId"),
				"title", req.str("title"), "content", content, "contact", req.str("contact"),
				"contactType", req.get("contactType"), "submitTime", now());
		store.add("feedbacks", feedback);
		return ok(pick(feedback, "feedbackId", "submitTime"));
	}

	private void sendPage(HttpExchange exchange) throws IOException {
		try {
			Map<String, Object> page = store.find("pages", "path", exchange.getRequestURI().getPath());
			byte[] body = (page == null ? "页面不存在" : String.valueOf(page.get("html"))).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} finally {
			exchange.close();
		}
	}
}
