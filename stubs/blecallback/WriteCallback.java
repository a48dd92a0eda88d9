// Stand-in for the FastBle library, which no registry serves, under the names this app imports: the progress of a characteristic write, packet by packet (current of total), then its end.
package blecallback;

import com.clj.fastble.exception.BleException;

public abstract class WriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);

    /** All size bytes are written. */
    public void onWriteFinished(int size) {
    }
}
