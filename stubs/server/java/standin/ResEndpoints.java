/*
 * 后台服务替身（back-end stand-in）：资源查询与改线改端口的接口。
 */
package standin;

import java.util.Map;

public class ResEndpoints extends AreaEndpoints {

	public ResEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
