/*
 * Callback that receives a request's result text and an error text.
 */
package common;

public interface ResponseCallback {

	void onResponse(String result, String error);
}
