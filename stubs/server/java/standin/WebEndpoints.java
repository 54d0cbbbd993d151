/*
 * 后台服务替身（back-end stand-in）：内置网页与Web应用的接口。
 */
package standin;

import java.util.Map;

public class WebEndpoints extends AreaEndpoints {

	public WebEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
