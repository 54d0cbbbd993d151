/*
 * 后台服务替身（back-end stand-in）：动态表单与报表的接口。
 */
package standin;

import java.util.Map;

public class DynamicEndpoints extends AreaEndpoints {

	public DynamicEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
