/*
 * 后台服务替身（back-end stand-in）：政企/公共管控工单处理的接口。
 */
package standin;

import java.util.Map;

public class ControlEndpoints extends AreaEndpoints {

	public ControlEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
