package app.util;

/** Thread.sleep for loops that poll: an interrupt only ends the sleep early, the loop decides when to stop. */
public class ThreadSleeper {

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // the caller's loop checks its own running flag
        }
    }
}
