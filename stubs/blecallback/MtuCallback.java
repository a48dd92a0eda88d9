// Stand-in for the FastBle library, which no registry serves, under the names this app imports: the outcome of an MTU request.
package blecallback;

import com.clj.fastble.exception.BleException;

public abstract class MtuCallback {

    public abstract void onSetMtuFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
