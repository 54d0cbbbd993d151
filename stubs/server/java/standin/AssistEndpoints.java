/*
 * 后台服务替身（back-end stand-in）：装维助手查询的接口。
 */
package standin;

import java.util.Map;

public class AssistEndpoints extends AreaEndpoints {

	public AssistEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
