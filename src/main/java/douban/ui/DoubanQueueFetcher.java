/*
 * Fetches a device's online Douban queue by uuid and hands the resulting SourceGroup to a
 * QueueCallback.
 */
package douban.ui;

import app.source.SourceGroup;

import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;

/**
 * 豆瓣列表获取
 *
 */
public class DoubanQueueFetcher {
    public interface QueueCallback {
        public void onFailure(Throwable throwable);
        public void onQueueLoaded(String total, SourceGroup source);
    }

    public void fetchQueue(String deviceUUID, final QueueCallback callback) {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceUUID);
        if (service == null) {
            if (callback != null) {
                callback.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        service.queryQueue(new DeviceService.OnlineQueueCallback() {
            @Override
            public void onQueue(SourceGroup source) {
                if (callback != null) {
                    // The total argument is always an empty string here; only the group carries
                    // data.
                    callback.onQueueLoaded("", source);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (callback != null) {
                    // The original cause is replaced by a fixed getQueueOnlineExpired exception. A
                    // missing service fails synchronously with a different message.
                    callback.onFailure(new Exception("getQueueOnlineExpired"));
                }
            }
        });
    }
}
