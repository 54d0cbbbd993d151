/*
 * 后台服务替身（back-end stand-in）：装移机（安装回单、端口变更、FTTH流程）的接口。
 */
package standin;

import java.util.Map;

public class SaEndpoints extends AreaEndpoints {

	public SaEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
