/*
 * 后台服务替身（back-end stand-in）：拒绝请求，带结果码与提示信息。
 */
package standin;

public class Refusal extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int code;

	public Refusal(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
