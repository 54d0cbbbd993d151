/*
 * 后台服务替身（back-end stand-in）：公客工单、透明化查询、抄电表的接口。
 */
package standin;

import java.util.Map;

public class PubEndpoints extends AreaEndpoints {

	public PubEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
