/*
 * 后台服务替身（back-end stand-in）：故障单（查询、详情、轨迹及处理）的接口。
 */
package standin;

import java.util.Map;

public class BzEndpoints extends AreaEndpoints {

	public BzEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
