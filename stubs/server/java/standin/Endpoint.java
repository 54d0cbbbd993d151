/*
 * 后台服务替身（back-end stand-in）：一个接口的处理者。
 */
package standin;

/**
 * 处理一个接口的请求，返回写给客户端的应答（一般是 AreaEndpoints.ok(...) 的信封）。
 * 拒绝请求时抛出 Refusal。
 */
public interface Endpoint {

	Object handle(Request req);
}
