/*
 * No-payload completion callback used by token and favorite requests.
 */
package app.telretia;

public interface BralaVioCallback {

	void onSuccess();

	void onError(Throwable e);
}
