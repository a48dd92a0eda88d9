/*
 * Binds one device event, the device and its From value, so it can be applied to each listener in
 * turn. accept hands the listener to EventDispatcher.dispatchEvent, which delivers only if the
 * listener accepts the device.
 */
package discovery;

import com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener;
import com.zentalia.wiimu.common.support.dlna.discovery.device.info.DeviceInfo;

import java.util.function.Consumer;

 public final class DeviceEventConsumer implements Consumer {
       public final DeviceInfo info;
       public final EventListener.From from;

       public DeviceEventConsumer(DeviceInfo info, EventListener.From from) {
         this.info = info;
         this.from = from;
       }

     @Override
     public final void accept(Object listener) {
        DeviceInfo info = this.info;
        EventListener.From from = this.from;
        DiscoveryManager.EventDispatcher.dispatchEvent(info, from, (EventListener) listener);
    }
 }
