/*
 * 后台服务替身（back-end stand-in）：用JDK的HttpServer在127.0.0.1上应答 /MOBILE/api/client/<接口>，
 * 数据来自 stubs/server/data/*.json。测试在进程内启动它；也可单独运行：
 * java -cp <jackson>:<classes> standin.StandInServer [端口，默认8080]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

public class StandInServer {

	public static final String CONTEXT = "/MOBILE/api/client/";

	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>() {
		@Override
		public Endpoint put(String key, Endpoint value) {
			// 几个领域共用的接口：先登记的领域不认识该编号（1003）时，交给后登记的领域
			final Endpoint first = get(key);
			if (first == null) {
				return super.put(key, value);
			}
			return super.put(key, req -> {
				Object reply;
				try {
					reply = first.handle(req);
				} catch (Refusal r) {
					if (r.getCode() != AreaEndpoints.CODE_NOT_FOUND) {
						throw r;
					}
					return value.handle(req);
				}
				if (reply instanceof Map && Integer.valueOf(AreaEndpoints.CODE_NOT_FOUND).equals(((Map<?, ?>) reply).get("resultCode"))) {
					return value.handle(req);
				}
				return reply;
			});
		}
	};
	private final Store store;
	private HttpServer server;
	private ExecutorService executor;

	private StandInServer(Store store) {
		this.store = store;
		// 各领域登记自己的接口
		new BaseEndpoints(store).register(endpoints);
		new ScreenEndpoints(store).register(endpoints);
		new DownloadEndpoints(store).register(endpoints);
		new WebEndpoints(store).register(endpoints);
		new BzEndpoints(store).register(endpoints);
		new ChooserEndpoints(store).register(endpoints);
		new KtEndpoints(store).register(endpoints);
		new PubEndpoints(store).register(endpoints);
		new ControlEndpoints(store).register(endpoints);
		new ResEndpoints(store).register(endpoints);
		new SaEndpoints(store).register(endpoints);
		new MonitorEndpoints(store).register(endpoints);
		new AssistEndpoints(store).register(endpoints);
		new TaskEndpoints(store).register(endpoints);
		new DynamicEndpoints(store).register(endpoints);
	}

	/** 在127.0.0.1上启动，port 为0时取一个空闲端口；每个实例读入一份新的数据 */
	public static StandInServer start(int port) throws IOException {
		StandInServer instance = new StandInServer(Store.load(dataDir()));
		instance.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		new ScreenEndpoints(instance.store).servePages(instance.server);
		instance.server.createContext(CONTEXT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				instance.dispatch(exchange);
			}
		});
		new DownloadEndpoints(instance.store).serveFiles(instance.server);
		// 像真的服务器一样并行应答（分段下载的各段同时进行）；接口的处理仍一个一个地访问数据
		instance.executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			return thread;
		});
		instance.server.setExecutor(instance.executor);
		instance.server.start();
		return instance;
	}

	/** 系统属性 standin.data，否则工作目录下的 stubs/server/data */
	private static File dataDir() {
		String dir = System.getProperty("standin.data");
		return new File(dir != null ? dir : "stubs/server/data");
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private Endpoint endpointFor(String name) {
		Endpoint endpoint = endpoints.get(name);
		if (endpoint != null) {
			return endpoint;
		}
		for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
			if (entry.getKey().endsWith("/") && name.startsWith(entry.getKey())) {
				return entry.getValue();
			}
		}
		return null;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		synchronized (store) {
			answer(exchange);
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		try {
			String name = exchange.getRequestURI().getPath().substring(CONTEXT.length());
			Endpoint endpoint = endpointFor(name);
			if (endpoint == null) {
				send(exchange, 404, AreaEndpoints.fail(404, "接口不存在: " + name));
				return;
			}
			Request req;
			try {
				req = Request.read(name, exchange);
			} catch (IOException e) {
				send(exchange, 400, AreaEndpoints.fail(400, "请求格式错误: " + e.getMessage()));
				return;
			}
			Object reply;
			try {
				reply = endpoint.handle(req);
			} catch (Refusal r) {
				reply = AreaEndpoints.fail(r.getCode(), r.getMessage());
			}
			send(exchange, 200, reply);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, AreaEndpoints.fail(500, String.valueOf(e)));
		} finally {
			exchange.close();
		}
	}

	private void send(HttpExchange exchange, int status, Object reply) throws IOException {
		byte[] body = mapper.writeValueAsBytes(reply);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		StandInServer instance = start(port);
		System.out.println("后台服务替身已启动: " + instance.baseUrl() + CONTEXT);
	}
}
