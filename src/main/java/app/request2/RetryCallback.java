/*
 * Base callback for messages and failures, where canRetry counts each call and returns true for
 * the first three only.
 */
package app.request2;

public  abstract class RetryCallback {

    private int attempts;

    public  abstract void onMessage(String message);

    public  abstract void onFailure(Exception e);

    public final synchronized boolean canRetry(){
        attempts ++;
        boolean canTry = attempts <= 3;
        return canTry;
    }
}
