// Stand-in for the FastBle library, which no registry serves, under the names this app imports: the outcome of a characteristic read.
package blecallback;

import com.clj.fastble.exception.BleException;

public abstract class ReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
