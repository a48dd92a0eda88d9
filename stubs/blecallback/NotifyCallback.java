// Stand-in for the FastBle library, which no registry serves, under the names this app imports: a characteristic's notifications.
package blecallback;

import com.clj.fastble.exception.BleException;

public abstract class NotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
