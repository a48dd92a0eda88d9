/*
 * Holds discovery settings that fall back lazily to the shared DiscoveryConfig singleton. Each
 * getter copies the singleton's value into its field the first time the field is unset, meaning
 * null, empty or not positive, and keeps that value afterwards. The with* setters return the same
 * object so calls can be chained.
 */
package discovery;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.FinderInfo;

import utils.AppUtils2;

import java.util.Set;

public abstract class BaseDiscoveryConfig {
   private Set items;
   private String userAgent;
   private FinderInfo finderInfo;
   private int port, timeout;

   private BaseDiscoveryConfig self() {
      return this;
   }

   public FinderInfo getFinderInfo() {
      if (this.finderInfo == null) {
         this.finderInfo = DiscoveryConfig.getInstance().getFinderInfo();
      }

      return this.finderInfo;
   }

   public int getPort() {
      // Zero or a negative port counts as unset, so withPort(0) or withPort(-1) still ends up as
      // 10000, the port of the shared instance.
      if (this.port <= 0) {
         this.port = DiscoveryConfig.getInstance().getPort();
      }

      return this.port;
   }

   public int getTimeout() {
      if (this.timeout <= 0) {
         this.timeout = DiscoveryConfig.getInstance().getTimeout();
      }

      return this.timeout;
   }

   public BaseDiscoveryConfig withFinderInfo(FinderInfo finderInfo) {
      this.finderInfo = finderInfo;
      return this.self();
   }

   public BaseDiscoveryConfig withPort(int port) {
      this.port = port;
      return this.self();
   }

   public BaseDiscoveryConfig withTimeout(int timeout) {
      this.timeout = timeout;
      return this.self();
   }

   public BaseDiscoveryConfig withUserAgent(String agent) {
      this.userAgent = agent;
      return this.self();
   }

   public Set getItems() {
      return this.items;
   }

   public String getUserAgent() {
      if (AppUtils2.isEmpty(this.userAgent)) {
         this.userAgent = DiscoveryConfig.getInstance().getUserAgent();
      }

      return this.userAgent;
   }
}
