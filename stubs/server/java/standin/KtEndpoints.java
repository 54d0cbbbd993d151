/*
 * 后台服务替身（back-end stand-in）：装机单（查询、详情及处理）的接口。
 */
package standin;

import java.util.Map;

public class KtEndpoints extends AreaEndpoints {

	public KtEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
