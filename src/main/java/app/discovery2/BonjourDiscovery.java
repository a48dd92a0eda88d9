/*
 * Discovers devices that advertise a DNS-SD service over mDNS and reports their arrival, change
 * and loss to a BonjourListener. The browse callback hands each found service to resolveService,
 * which reads the TXT record, host name and port. queryDevice then looks up the host's A record,
 * registers the result in ServiceRegistry and picks the online, updated or ready callback.
 * Browsing runs only while both wifiAvailable and appRunning are 1, set through enable/disable and
 * start4/stop. A lost service, or every registered device when discovery starts, gets a check
 * delayed 15 s on the main-looper handler; when it fires, a background thread probes TCP port 443
 * and reports the device found or lost.
 */
package app.discovery2;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.github.druk.dnssd.BrowseListener;
import com.github.druk.dnssd.DNSSD;
import com.github.druk.dnssd.DNSSDBindable;
import com.github.druk.dnssd.DNSSDEmbedded;
import com.github.druk.dnssd.DNSSDException;
import com.github.druk.dnssd.DNSSDService;
import com.github.druk.dnssd.QueryListener;
import com.github.druk.dnssd.ResolveListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Log2;
import service.registry.ServiceRegistry;
import config.DiscoveryConfig;
import bonjour.BonjourListener;
import bonjour.BonjourServiceInfo;

/*
 * mDNS 设备发现:
 * 1。browse 发现服务后，先用 resolve 获取 txt 记录、主机名和端口，再用 queryRecord 解析出 IP 地址。
 *
 * 2。设备 serviceLost 后延时做端口连接检测，连接失败才认为设备离线。
 *
 * */
public class BonjourDiscovery {

    // Bonjour
    private DNSSD dnssd;
    /**
     * Handle of the running browse; null means not browsing. startBrowse and stopBrowse toggle it,
     * and resolveService and queryDevice skip their work while it is null.
     */
    private DNSSDService browseService;
    private BonjourListener listener;
    private Application appContext;
    /**
     * Maps service name to the uuid taken from the TXT record. It is filled on resolve and removed
     * on serviceLost, which is the only way a lost service can be tied back to its registry entry.
     */
    private Map deviceUuids = new HashMap<String, String>();
    /**
     * Offline checks are queued with what = uuid.hashCode(). A newer check for the same uuid
     * replaces a pending one, and a fresh resolve of that uuid cancels it.
     */
    private Handler messageHandler;
    private String serviceType = "_zentalia._tcp";
    /**
     * elapsedRealtime of the last browse start; it stays 0 until the first start, and serviceLost
     * uses it to limit restarts.
     */
    private long lastStartTime = 0;

    /**
     * Both flags hold 0 or 1, and browsing and offline checks need both to be 1.
     */
    private int wifiAvailable = 0;
    private int appRunning = 0;

    /**
     * Anything other than an Application instance, including null, is rejected with
     * IllegalArgumentException.
     */
    public BonjourDiscovery(Context context, BonjourListener listener) {
        if ((context == null) || !(context instanceof Application)) {
            throw new IllegalArgumentException("Context must be your ApplicationContext");
        }

        appContext = (Application) context;
        this.listener = listener;

        // init messageHandler
        messageHandler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // obj is always a BonjourServiceInfo queued by serviceLost or
                // scheduleOfflineChecks.
                BonjourServiceInfo deviceInfo = (BonjourServiceInfo) msg.obj;
                final String uuid = deviceInfo.getUuid();
                final BonjourServiceInfo info = deviceInfo;
                // The probe can block for up to 5 s, so it runs on a new thread rather than on the
                // main looper.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // isReachable turns connect failures into false. Only an IOException
                            // from closing the socket reaches the catch below, and that case also
                            // falls through to the offline path.
                            Boolean connected = isReachable(info.getIp());
                            Log2.info("BonjourSDK", logPrefix() + "deviceName=" + deviceInfo.getServiceName() + " tcp connected status=" + connected);
                            // When the device is reachable it is reported as found and its
                            // registry entry is kept.
                            if (connected){
                                if (BonjourDiscovery.this.listener != null) {
                                    BonjourDiscovery.this.listener.onServiceFound(deviceInfo);
                                }
                                return;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log2.info("BonjourSDK", logPrefix() + "deviceName=" + deviceInfo.getServiceName() + ":device offline");
                        // An unreachable device is treated as offline: its registry entry is
                        // dropped by uuid, with the probed IP passed along, and then onServiceLost
                        // is sent.
                        ServiceRegistry.removeIfIpMatches(uuid, deviceInfo.getIp());
                        if (BonjourDiscovery.this.listener != null) {
                            BonjourDiscovery.this.listener.onServiceLost(deviceInfo);
                        }
                    }
                }).start();
            }
        };

        //init dnssd
        if (Build.BRAND.equals("samsung") && Build.MODEL.equals("SM-C7100")) {
            // One specific brand/model pair, and every device on SDK S or later, uses
            // DNSSDEmbedded; all other devices use DNSSDBindable.
            dnssd = new DNSSDEmbedded(context, 0L);
        } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dnssd = new DNSSDEmbedded(context, 0L);
        } else {
            dnssd = new DNSSDBindable(context);
        }
    }

    // 日志前缀，方便打印日志
    private String logPrefix() {
        return "";
    }

    //<editor-fold desc="配置接口(DiscoveryConfig)">
    // 用于接收 appName, appVersion
    public void setConfig(DiscoveryConfig config){
        if (config == null){
            return;
        }
        DiscoveryConfig.appName = config.getAppName();
        DiscoveryConfig.appVersion = config.getAppVersion();
    }

    // 用于设置日志的配置
    public void setLogConfig(Log2.LogConfig logConfig){
        Log2.configure(logConfig);
    }

    // 设置要搜索的服务类型
    public void setServiceType(String serviceType){
        // A running browse keeps the type it was started with, but its callbacks filter regType
        // against the current value of this field.
        this.serviceType = serviceType;
    }

    /**
     * 释放所有资源
     */
    public void clearAll() {
        stopBrowse(); // 停止寻找过程
        ServiceRegistry.clear(); // 清空ServiceRegistry
        deviceUuids.clear(); // 清除deviceUuids
    }
    //</editor-fold>

    //<editor-fold desc="Bonjour: startBrowse、stopBrowse">
    private synchronized void startBrowse() {
        // A browse that is already active is kept, so no second browse is ever started.
        if (browseService != null) {
            return;
        }

        // 网络不可用或者APP未运行，暂时不执行mDNS搜索操作
        if (wifiAvailable != 1) {
            return;
        }

        if (appRunning != 1) {
            return;
        }

        try {
            Log2.info("BonjourSDK", logPrefix() + "mDNS start");
            // The start time is recorded before browsing so serviceLost can measure the interval
            // since this start.
            lastStartTime = SystemClock.elapsedRealtime();
            browseService = dnssd.browse(serviceType, new BrowseListener() {
                @Override
                public void serviceFound(DNSSDService browser, int flags, int ifIndex,
                                         final String serviceName, String regType, String domain) {

                    // The reported regType can carry extra text such as the trailing domain dot,
                    // so containment is checked instead of equality.
                    if (!regType.contains(serviceType)) {
                        return;
                    }

                    // resolve 设备地址
                    BonjourServiceInfo serviceInfo = new BonjourServiceInfo.Builder(
                            flags, ifIndex, serviceName, regType, domain)
                            .build();
                    Log2.info("BonjourSDK", logPrefix() + "deviceName=" + serviceName + serviceInfo + ":device find");
                    // A found service reaches the listener only after resolveService and
                    // queryDevice have finished.
                    resolveService(serviceInfo);
                }

                @Override
                public void serviceLost(DNSSDService browser, int flags, int ifIndex,
                                        final String serviceName, String regType, String domain) {

                    if (!regType.contains(serviceType)) {
                        return;
                    }

                    // Removing the entry means a second loss for the same name is ignored until a
                    // new resolve. A service whose TXT record had no uuid was stored as "" and is
                    // ignored here too.
                    String uuid = (String) deviceUuids.remove(serviceName);
                    if (TextUtils.isEmpty(uuid)) {
                        return;
                    }

                    Log2.info("BonjourSDK", logPrefix() + "deviceName=" + serviceName + ",flags=" + flags + ": device serviceLost ");

                    // 如果mDNS的两个start相隔时间有5s以上，执行重新搜索操作
                    if ((lastStartTime > 0) && ((SystemClock.elapsedRealtime() - lastStartTime) >= 5000)) {
                        // Example: browse started at 10,000 ms and a loss arrives at 16,000 ms, so
                        // 6,000 ≥ 5000 and browsing restarts, which also resets lastStartTime. A
                        // loss at 13,000 ms restarts nothing.
                        Log2.info("BonjourSDK", logPrefix() + "restart mdns: the interval between both `start` is more than 5s");
                        stopBrowse();
                        startBrowse();
                    }

                    // 添加设备离线检测任务
                    BonjourServiceInfo deviceInfo = new BonjourServiceInfo.Builder(
                            flags, ifIndex, serviceName, regType, domain)
                            .setUuid(uuid)
                            .setHostAddress(registeredIp(uuid))
                            .build();

                    // The 15 s delay gives the device time to reappear; if it is resolved again
                    // before then, serviceResolved removes this message.
                    messageHandler.removeMessages(uuid.hashCode());
                    Message msg = messageHandler.obtainMessage(uuid.hashCode());
                    msg.obj = deviceInfo;
                    messageHandler.sendMessageDelayed(msg, 15000L);
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {
                    // Browse failures are only logged, and browseService keeps its handle.
                    Log2.error("BonjourSDK", logPrefix() + "browse operationFailed errorCode:" + errorCode + "  " + service.toString());
                }
            });
        } catch (Exception e) {
            // When browse throws, browseService stays null.
            e.printStackTrace();
            Log2.error("BonjourSDK", logPrefix() + "mDNS start DNSSDException: " + e.getLocalizedMessage());
        }
    }

    private synchronized void stopBrowse() {
        // Calling stop while not browsing does nothing.
        if (browseService == null) {
            return;
        }

        try {
            Log2.info("BonjourSDK", logPrefix() + "mDNS stop");
            browseService.stop();
            // The handle is cleared only after stop succeeds; if stop throws, it is kept and the
            // next stopBrowse tries again.
            browseService = null;
        } catch (Exception e) {
            e.printStackTrace();
            Log2.error("BonjourSDK", logPrefix() + "mDNS stop Exception:" + e.getLocalizedMessage());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Bonjour: 离线检测与记录复核">

    /**
     * 针对所有已发现设备添加离线超时检测
     */
    private void scheduleOfflineChecks() {
        // 网络不可用或者APP未运行，暂时不执行离线检测
        if (! (wifiAvailable == 1)) {
            return;
        }

        if (! (appRunning == 1)) {
            return;
        }

        // Every device registered before this start gets a 15 s check. Those resolved again in
        // that window have their check cancelled in serviceResolved.
        List<BonjourServiceInfo> devices = ServiceRegistry.getAll();
        if ((devices != null) && (devices.size() > 0)) {
            for (int i = 0; i < devices.size(); i++) {
                BonjourServiceInfo deviceInfo = devices.get(i);
                // Every registered device must have a non-null uuid, or the hashCode call throws.
                messageHandler.removeMessages(deviceInfo.getUuid().hashCode());
                Message msg = messageHandler.obtainMessage(deviceInfo.getUuid().hashCode());
                msg.obj = deviceInfo;
                messageHandler.sendMessageDelayed(msg, 15000L);
            }
        }
    }

    // 返回已登记设备的 IP，未登记时返回空串
    private String registeredIp(String uuid) {
        // A linear scan returns the IP of the first entry whose uuid matches.
        List<BonjourServiceInfo> devices = ServiceRegistry.getAll();
        if (devices != null) {
            for (BonjourServiceInfo d : devices) {
                if (uuid.equals(d.getUuid())) {
                    return d.getIp();
                }
            }
        }
        return "";
    }

    // socket检测，确定设备的443端口是否可以连接
    private Boolean isReachable(String addr) throws IOException {
        // The read timeout and the connect timeout are both 5 s. The close in finally is what can
        // throw the declared IOException.
        Socket socket = new Socket();
        try {
            socket.setSoTimeout(5000);
            socket.connect(new InetSocketAddress(addr, 443), 5000);
            // After connect returns without an exception, isConnected is true.
            return socket.isConnected();
        } catch (Exception e) {
            return false;
        } finally {
            socket.close();
        }
    }

    // 对已登记的设备执行记录复核
    public void reconfirmDeviceByName(String deviceName) {
        // Unknown device names are ignored.
        BonjourServiceInfo deviceInfo = ServiceRegistry.find(deviceName);
        if (deviceInfo != null) {
            reconfirmDevice(deviceInfo);
        }
    }

    // 将所有已登记的设备通知为在线
    public void notifyAllDevices() {
        // Each registered device is reported as online without being probed, and the registry is
        // not changed.
        List<BonjourServiceInfo> allServices = ServiceRegistry.getAll();

        if (allServices != null) {
            for (BonjourServiceInfo serviceInfo : allServices) {
                if (listener != null) {
                    listener.onServiceOnline(serviceInfo);
                }
            }
        }
    }

    // 复核设备记录
    private synchronized int reconfirmDevice(BonjourServiceInfo info) {
        // Asks DNS-SD to re-verify the A-record fields (fullName, rrtype, rrclass, rdata) that
        // queryDevice stored for the device.
        if (dnssd != null) {
            dnssd.reconfirmRecord(info.getFlags(), info.getIfIndex(),
                    info.getFullName(), info.getRrType(), info.getRrClass(), info.getRdata());
        }

        return 0xFFFFFFFF;
    }
    //</editor-fold>

    //<editor-fold desc="Bonjour: 查询(使用queryRecord去获取)">
    private synchronized void queryDevice(final BonjourServiceInfo info) {
        // If browsing stopped between resolve and query, the query is skipped and the device is
        // never registered.
        if (browseService == null) {
            return;
        }

        try {
            // 查询主机名的 A 记录 (rrtype 1, rrclass 1)
            dnssd.queryRecord(0, info.getIfIndex(), info.getHostName(), 1, 1, new QueryListener() {
                // Makes sure each query handles only its first callback.
                private AtomicBoolean answered = new AtomicBoolean(false);

                @Override
                public void queryAnswered(DNSSDService browser, int flags, int ifIndex,
                                          final String fullName, int rrtype, int rrclass, byte[] rdata, int ttl) {

                    // Only the first answer is used; the query is stopped so later answers are
                    // dropped.
                    if (answered.compareAndSet(false, true)) {
                        browser.stop();
                        BonjourServiceInfo.Builder builder;
                        // 此处rdata就是ip地址
                        String ip = "";
                        try {
                            // The raw rdata bytes become a textual address. If conversion fails,
                            // ip stays "" and the device is still registered with an empty IP.
                            ip = InetAddress.getByAddress(rdata).getHostAddress();
                        } catch (UnknownHostException e) {
                            e.printStackTrace();
                            Log2.error("BonjourSDK", logPrefix() + "queryAnswered getByAddress Exception: " + e.getLocalizedMessage());
                        }
                        // Copies the resolved fields and adds the A-record data plus a lastSeen
                        // timestamp.
                        builder = new BonjourServiceInfo.Builder(info);
                        builder.setFullName(fullName)
                                .setRrType(rrtype)
                                .setRrClass(rrclass)
                                .setRdata(rdata)
                                .setTtl(ttl)
                                .setHostAddress(ip)
                                .setLastSeen(new Date());
                        BonjourServiceInfo bonjourServiceInfo = builder.build();
                        Log2.info("BonjourSDK", logPrefix() + "deviceName=" + bonjourServiceInfo.getServiceName() + bonjourServiceInfo + ":device resolved");
                        // register returns the entry previously held under this uuid, or null when
                        // the uuid is new.
                        BonjourServiceInfo old = ServiceRegistry.register(bonjourServiceInfo.getUuid(), bonjourServiceInfo);
                        if (old != null) {
                            // ip、端口、model 或 bootid 发生变化时视为设备更新
                            if ((!TextUtils.isEmpty(old.getIp()) && !old.getIp().equals(bonjourServiceInfo.getIp()))
                                || old.getPort() != bonjourServiceInfo.getPort()
                                || (!TextUtils.isEmpty(old.getModel()) && !old.getModel().equals(bonjourServiceInfo.getModel()))
                                || (!TextUtils.isEmpty(old.getBootId()) && !old.getBootId().equals(bonjourServiceInfo.getBootId()))){
                                Log2.info("BonjourSDK", logPrefix() + "deviceName=" + bonjourServiceInfo.getServiceName() + bonjourServiceInfo + ":device update");
                                if (listener != null) {
                                    listener.onServiceUpdated(bonjourServiceInfo);
                                }
                            } else {
                                // Nothing tracked has changed, so the device is announced as ready
                                // rather than updated.
                                Log2.info("BonjourSDK", logPrefix() + "deviceName=" + bonjourServiceInfo.getServiceName() + bonjourServiceInfo + ":device ready");
                                if (listener != null) {
                                    listener.onServiceReady(bonjourServiceInfo);
                                }
                            }
                        } else {
                            Log2.info("BonjourSDK", logPrefix() + "deviceName=" + bonjourServiceInfo.getServiceName() + bonjourServiceInfo + ":device online");
                            if (listener != null) {
                                listener.onServiceOnline(bonjourServiceInfo);
                            }
                        }
                    }
                }

                @Override
                public void operationFailed(DNSSDService service, int errorCode) {
                    // After a failure the flag is set, so later answers for this query are
                    // ignored.
                    if (answered.compareAndSet(false, true)) {
                        Log2.info("BonjourSDK", logPrefix() + "queryRecord operationFailed errorCode: " + errorCode + "  " + service.toString());
                    }
                }
            });
        } catch (DNSSDException e) {
            e.printStackTrace();
            Log2.info("BonjourSDK", logPrefix() + "queryRecord DNSSDException: " + e.getLocalizedMessage());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Bonjour: 解析(在扫描服务后，用resolve获取txt记录、主机名和端口)">
    private synchronized void resolveService(final BonjourServiceInfo info) {
        // Resolving is skipped while not browsing.
        if (browseService == null) {
            return;
        }

        try {
            dnssd.resolve(info.getFlags(), info.getIfIndex(),
                    info.getServiceName(), info.getRegType(), info.getDomain(),
                    new ResolveListener() {

                        // Makes sure each resolve handles only its first callback.
                        private AtomicBoolean resolved = new AtomicBoolean(false);

                        @Override
                        public void serviceResolved(DNSSDService resolver, int flags, int ifIndex,
                                                    String fullName, String hostName, int port, Map<String, String> txtRecord) {
                            // bonjour回调接口可能重复调用，每个设备只有第一次回调可响应
                            if (resolved.compareAndSet(false, true)) {
                                // Stopping the resolver after its first answer keeps it from
                                // sending more callbacks.
                                resolver.stop();
                                // A missing TXT record or key yields "".
                                String uuid = (txtRecord != null && txtRecord.containsKey("uuid")) ? txtRecord.get("uuid") : "";
                                // Stores the uuid under the service name so serviceLost can map a
                                // lost name back to the device.
                                deviceUuids.put(info.getServiceName(), uuid);
                                // 移除该设备之前的离线任务
                                messageHandler.removeMessages(uuid.hashCode());
                                String security = (txtRecord != null && txtRecord.containsKey("security")) ? txtRecord.get("security") : "";
                                String bootId = (txtRecord != null && txtRecord.containsKey("bootid")) ? txtRecord.get("bootid") : "";
                                // 设备解析完成
                                BonjourServiceInfo device = new BonjourServiceInfo.Builder(info)
                                        .setFullName(fullName)
                                        .setHostName(hostName)
                                        .setPort(port)
                                        .setTxtRecord(txtRecord)
                                        .setUuid(uuid)
                                        .setSecurity(security)
                                        .setBootId(bootId)
                                        .build();
                                // 通过queryRecord获取IP地址
                                queryDevice(device);
                            }
                        }

                        @Override
                        public void operationFailed(DNSSDService service, int errorCode) {
                            // A resolve failure is logged once, and any later callbacks are
                            // ignored.
                            if (resolved.compareAndSet(false, true)) {
                                Log2.error("BonjourSDK", logPrefix() + "resolve operationFailed errorCode:" + errorCode + "  " + service.toString());
                            }
                        }
                    });
        } catch (Exception e) {
            // Resolve errors are only logged; the service is not retried until browse reports it
            // again.
            e.printStackTrace();
            Log2.error("BonjourSDK", logPrefix() + "resolve DNSSDException:" + e.getLocalizedMessage());
        }
    }
    //</editor-fold>

    //<editor-fold desc="Bonjour: 对start、stop mDns 接口的封装">
    private void startDiscovery() {
        // 针对之前已发现设备，添加离线超时检测
        scheduleOfflineChecks();
        // 搜索设备
        startBrowse();
    }

    /**
     * Only browsing stops; offline checks already queued on messageHandler still fire.
     */
    private void stopDiscovery() {
        // 停止搜索
        stopBrowse();
    }
    //</editor-fold>

    //<editor-fold desc="状态回调接口">
    public void disable() {
        // Both flags are cleared, so after enable() a start4() call is also needed before browsing
        // resumes.
        if (wifiAvailable == 0) {
            return;
        }

        wifiAvailable = 0;
        appRunning = 0;
        stopDiscovery();
    }

    public void enable() {
        // Calls made while Wi-Fi is already marked available are ignored. Browsing starts only if
        // appRunning is already 1.
        if (wifiAvailable == 1) {
            return;
        }

        wifiAvailable = 1;
        startDiscovery();
    }
    //</editor-fold>

    //<editor-fold desc="状态回调接口">
    public void start4(String ssid, String gw) {
    // ssid and gw are not used, and a repeated start is ignored.
    if (appRunning == 1) {
        return;
    }

        appRunning = 1;
        startDiscovery();
    }

    public void stop() {
        // Only appRunning is cleared; wifiAvailable keeps its value.
        if (appRunning == 0) {
            return;
        }

        appRunning = 0;
        stopDiscovery();
    }
    //</editor-fold>
}
