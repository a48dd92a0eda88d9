package discovery;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.FinderInfo;

import java.util.HashSet;
import java.util.Set;

import com.zentalia.wiimu.common.support.dlna.discovery.device.callback.EventListener;

public class DiscoveryConfig extends BaseDiscoveryConfig {
   private Set entries;

   abstract static class ConfigHolder {
      /**
       * Shared defaults, such as port 10000 and timeout 3. BaseDiscoveryConfig getters fall back
       * to them. The cast is needed because the with methods return the base type.
       */
      static DiscoveryConfig INSTANCE = (DiscoveryConfig) new DiscoveryConfig()
              .withPort(10000)
              .withTimeout(3)
              .withUserAgent("Resourcepool SSDP Client")
              .withFinderInfo(FinderInfo.DEFAULT);
   }

   public static DiscoveryConfig getInstance() {
      return ConfigHolder.INSTANCE;
   }

   public DiscoveryConfig addListener(EventListener listener) {
      // Null is ignored. The set is created on first add, so getListeners returns null until then.
      // Duplicates collapse. The listener also joins the dispatcher that fans out device events.
      if (listener == null) {
         return this;
      }

      if (this.entries == null) {
         this.entries = new HashSet();
      }

      this.entries.add(listener);
      DiscoveryManager.EventDispatcher.getInstance().listeners.add(listener);
      return this;
   }

   public Set getListeners() {
      return this.entries;
   }
}
