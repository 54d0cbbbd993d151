/*
 * 后台服务替身（back-end stand-in）：应用下载与升级的接口。
 */
package standin;

import java.util.Map;

public class DownloadEndpoints extends AreaEndpoints {

	public DownloadEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
