/*
 * 后台服务替身（back-end stand-in）：组织、人员、岗位选择及原因树的接口。
 */
package standin;

import java.util.Map;

public class ChooserEndpoints extends AreaEndpoints {

	public ChooserEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
