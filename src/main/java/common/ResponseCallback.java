package common;

public interface ResponseCallback {

	/**
	 * @param result 响应内容，失败时为null
	 * @param error  失败原因
	 */
	void onResponse(String result, String error);
}
