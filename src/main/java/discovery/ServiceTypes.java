/*
 * Decides whether a UPnP type string is handled here: one of the two version 1 URNs listed below,
 * or any type that ServiceInfo.Types accepts.
 */
package discovery;

import com.zentalia.wiimu.common.support.dlna.discovery.device.info.ServiceInfo;

import java.util.Arrays;
import java.util.List;

import utils.AppUtils2;

public abstract class ServiceTypes {
   public static boolean isSupportedService(String type) {
      return MediaServerTypes.isSupportedType(type) || ServiceInfo.Types.isSupportedType(type);
   }

   public abstract static class MediaServerTypes {
      public static final List SUPPORTED_TYPES = Arrays.asList(
              "urn:schemas-upnp-org:service:ContentDirectory:1",
              "urn:schemas-upnp-org:device:MediaServer:1"
      );

      public static boolean isSupportedType(String type) {
         // Matching is exact, so ContentDirectory:2 is rejected. Null or empty input returns
         // false.
         return AppUtils2.isEmpty(type) ? false : SUPPORTED_TYPES.contains(type);
      }
   }
}
