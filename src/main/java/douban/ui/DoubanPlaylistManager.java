/*
 * Creates a Douban playlist on a device and waits for the device to report it ready.
 * createPlaylist sends a PlayList XML built from the login and options. Once the device accepts
 * it, a background poller queries the total every two seconds until one of three things happens: a
 * non-zero MarkSearch appears, a query fails, or 60 seconds pass. The poller guards each report
 * with finish, which flips a shared running flag under a lock and lets only the first caller
 * through. fetchTotal does a single query with no polling or filtering.
 */
package douban.ui;

import callback.ResultCallback;

import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DeviceService.BrowseTotalCallback;
import com.galsaza.service.DlnaServiceProviderPool;

import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * 豆瓣电台列表
 */
public class DoubanPlaylistManager {
    final String providerName = "Douban";

    /**
     * With autoGenerate 1 and stationLimit 20, ListInfo carries
     * <AutoGenerate>1</AutoGenerate><StationLimit>20</StationLimit>. Track number, quality and
     * update time are fixed at 0, and the credentials are escaped before insertion.
     */
    private String buildPlaylistXml(String username, String password, int autoGenerate, int stationLimit) {
        return "<?xml version=\"1.0\"?>" + "<PlayList>" + "<ListName>" + providerName +
                "</ListName>" + "<ListInfo>" + "<SearchUrl>http://www.douban.com</SearchUrl>" +
                "<TrackNumber>0</TrackNumber>" + "<Quality>0</Quality>" + "<UpdateTime>0</UpdateTime>" +
                "<AutoGenerate>" + autoGenerate + "</AutoGenerate>" + "<StationLimit>" + stationLimit +
                "</StationLimit>" + "<Login_username>" + escapeXml(username) + "</Login_username>" +
                "<Login_password>" + escapeXml(password) + "</Login_password>" + "</ListInfo>" + "</PlayList>";
    }

    // 转义用户输入，避免破坏请求 XML
    private static String escapeXml(String text) {
        // The ampersand is replaced first so the entities added afterwards are not escaped twice;
        // a<b becomes a&lt;b. Null passes through, and string concatenation then writes it as the
        // text null.
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    public DoubanPlaylistManager() {

    }

    public void createPlaylist(DeviceItem device, String username, String password, int autoGenerate, int stationLimit, BrowseTotalCallback cb) {
        // The service is looked up by device uuid; a missing one fails at once, without sending
        // anything.
        final DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        if (service == null) {
            if (cb != null) {
                cb.onFailure(new Exception("dlna service is null"));
            }
            return;
        }

        String xml = buildPlaylistXml(username, password, autoGenerate, stationLimit);
        service.sendRequest(xml, new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map res) {
                // The response map is not inspected: any success starts a new poller thread bound
                // to the same service and caller callback.
                BrowseTotalPoller poller = new BrowseTotalPoller(service, cb);
                poller.start();
            }

            @Override
            public void onFailure(Throwable e) {
                if (cb != null) {
                    cb.onFailure(e);
                }
            }
        });
    }

    private class BrowseTotalPoller extends Thread {
        private volatile boolean running = true;
        private BrowseTotalCallback callback;
        private long startTime = 0;
        private long timeoutMs = 60000;
        private DeviceService service;
        /**
         * Holds the latest clock reading, not a duration; the loop subtracts startTime itself.
         */
        private long elapsedTime = 0;

        public BrowseTotalPoller(DeviceService service, BrowseTotalCallback callback) {
            this.callback = callback;
            this.service = service;
        }

        private void pollService(DeviceService service) {
            if (service == null) {
                if (callback != null) {
                    callback.onFailure(new Exception("dlna service is null"));
                }
                stopPolling();
                return;
            }

            service.queryTotal(new BrowseTotalCallback() {
                @Override
                public void onTotal(SourceItemDouban source) {
                    String searchUrl = source.MarkSearch;

                    // A blank or "0" MarkSearch means not ready yet, and the next poll retries.
                    // Only a real value is reported, and only if no other outcome was reported
                    // first.
                    if (!searchUrl.trim().equals("0") && searchUrl.trim().length() > 0) {
                        if (!finish()) {
                            return;
                        }

                        if (callback != null) {
                            callback.onTotal(source);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    // Any query failure ends polling and is reported as browseTotalExpired instead
                    // of the original throwable.
                    if (!finish()) {
                        return;
                    }

                    if (callback != null) {
                        callback.onFailure(new Exception("browseTotalExpired"));
                    }
                }
            });
        }

        public void stopPolling() {
            running = false;
        }

        /**
         * Synchronized test-and-clear: the first caller gets true and owns the single report, and
         * every later caller gets false. stopPolling clears the flag without this check.
         */
        private synchronized boolean finish() {
            if (!running) {
                return false;
            }
            running = false;
            return true;
        }

        @Override
        public void run() {
            super.run();

            startTime = System.currentTimeMillis();
            // Roughly 30 polls fit in the 60 seconds. The flag is checked after each sleep, so a
            // result that arrives mid-sleep stops the loop when the thread wakes. An interrupt
            // only cuts the current sleep short.
            while ((elapsedTime = System.currentTimeMillis()) - startTime <= timeoutMs) {
                pollService(service);

                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (running == false) {
                    return;
                }
            }

            // Timeout is reported only if no query result or failure has already claimed the
            // outcome.
            if (!this.finish()) {
                return;
            }
            if (callback != null) {
                callback.onFailure(new Exception("time out"));
            }
        }
    }

    /**
     * A missing service yields IllegalArgumentException here. The callback goes straight to the
     * device, with no MarkSearch filtering and no timeout.
     */
    public void fetchTotal(DeviceItem device, BrowseTotalCallback cb) {
        DeviceService service = DlnaServiceProviderPool.getInstance().getDlnaHelper(device.uuid);
        if (service == null) {
            if (cb != null) {
                cb.onFailure(new IllegalArgumentException(" dlna service provider is null"));
            }
            return;
        }

        service.queryTotal(cb);
    }
}
