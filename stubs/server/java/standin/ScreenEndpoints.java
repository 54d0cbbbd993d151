/*
 * 后台服务替身（back-end stand-in）：基础界面：通知公告、签到记录、意见反馈、流量与版本等的接口。
 */
package standin;

import java.util.Map;

public class ScreenEndpoints extends AreaEndpoints {

	public ScreenEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
