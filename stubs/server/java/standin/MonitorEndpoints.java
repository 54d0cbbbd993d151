/*
 * 后台服务替身（back-end stand-in）：工单监控与指标的接口。
 */
package standin;

import java.util.Map;

public class MonitorEndpoints extends AreaEndpoints {

	public MonitorEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
