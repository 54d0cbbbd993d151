/*
 * 后台服务替身（back-end stand-in）：应用下载与升级的接口——框架版本检查，及下载文件（/MOBILE/Uploads/ 与
 * /MOBILE/api/client/downloads/ 下的文件，内容按数据中登记的大小生成，支持 Range 分段下载）。
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public class DownloadEndpoints extends AreaEndpoints {

	public DownloadEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
		registry.put("common/version/check/android", this::versionCheck);
	}

	/** 框架的最新版本（版本号最大的一条），客户端读 frameApp */
	private Object versionCheck(Request req) {
		Map<String, Object> latest = null;
		for (Map<String, Object> app : filter(store.list("frameApps"), req, "appId")) {
			if (latest == null || Store.toLong(app.get("versionCode")) > Store.toLong(latest.get("versionCode"))) {
				latest = app;
			}
		}
		if (latest == null) {
			throw new Refusal(CODE_NOT_FOUND, "没有可用的版本");
		}
		return ok(map("frameApp", latest));
	}

	/** 在服务上登记下载文件的路径 */
	public void serveFiles(HttpServer server) {
		server.createContext("/MOBILE/Uploads/", this::sendFile);
		server.createContext(StandInServer.CONTEXT + "downloads/", this::sendFile);
	}

	/** 第 i 个字节为 i % 251 */
	public static byte byteAt(long i) {
		return (byte) (i % 251);
	}

	private void sendFile(HttpExchange exchange) throws IOException {
		try {
			Map<String, Object> file = store.find("downloadFiles", "path", exchange.getRequestURI().getPath());
			if (file == null) {
				byte[] body = "文件不存在".getBytes("UTF-8");
				exchange.sendResponseHeaders(404, body.length);
				exchange.getResponseBody().write(body);
				return;
			}
			long size = Store.toLong(file.get("size"));
			long from = 0;
			long to = size - 1;
			List<String> range = exchange.getRequestHeaders().get("Range");
			boolean partial = range != null && range.get(0).startsWith("bytes=");
			if (partial) {
				String[] bounds = range.get(0).substring(6).split("-", -1);
				from = Long.parseLong(bounds[0].trim());
				if (bounds.length > 1 && bounds[1].trim().length() > 0) {
					to = Math.min(to, Long.parseLong(bounds[1].trim()));
				}
				exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + size);
			}
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(partial ? 206 : 200, to - from + 1);
			OutputStream out = exchange.getResponseBody();
			byte[] buf = new byte[1024];
			for (long i = from; i <= to;) {
				int n = (int) Math.min(buf.length, to - i + 1);
				for (int k = 0; k < n; k++) {
					buf[k] = byteAt(i + k);
				}
				out.write(buf, 0, n);
				i += n;
			}
		} catch (IOException e) {
			// 客户端只取文件大小时提前断开
		} finally {
			exchange.close();
		}
	}
}
