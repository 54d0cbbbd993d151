/*
 * 后台服务替身（back-end stand-in）：任务单元与作业计划的接口。
 */
package standin;

import java.util.Map;

public class TaskEndpoints extends AreaEndpoints {

	public TaskEndpoints(Store store) {
		super(store);
	}

	@Override
	public void register(Map<String, Endpoint> registry) {
	}
}
