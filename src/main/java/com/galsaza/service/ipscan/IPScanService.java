/*
 * Android service that looks for devices on the local subnet by testing TCP reachability on one
 * port, and reports each hit with an app-private "IPSCAN_NOTIFY_DEVICE" broadcast picked up by its
 * own IPScanReceiver. There are two paths. A long-running PingScanTask walks the 40 addresses
 * around the phone's IP. A Timer runs CacheSyncTask every 5 seconds to re-probe addresses from a
 * per-SSID cache file and from ServiceRegistry.entries, and then rewrites that cache. Each path
 * has its own bounded thread pool. Work pauses while the app is in the background, and stops when
 * the phone joins a device access point or when EventBus reports Wi-Fi loss; a reconnect starts a
 * fresh timer and a fresh scan task that replaces the old one.
 */
package com.galsaza.service.ipscan;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.WiFiCheckStatus;
import com.galsaza.service.ServiceRegistry;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.ipscan.entity.IPScanEntity;
import com.galsaza.service.ipscan.receiver.IPScanReceiver;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.NetworkUtils2;
import com.galsaza.utils.NetworkUtils3;
import logging.Logger2;
import net.melnonor.IpScanHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IPScanService extends Service {
    /**
     * Runs CacheSyncTask and the probes it issues.
     */
    private Executor cacheExecutor;
    /**
     * Runs PingScanTask itself, which keeps one thread busy, and each probe it issues.
     */
    private Executor scanExecutor;
    private Timer scanTimer = null;
    private IPScanReceiver receiver = null;
    /**
     * Reused on every timer tick; setParams refreshes its file, SSID and IP before each submit.
     */
    CacheSyncTask cacheTask = null;
    /**
     * Replaced by the list read on each sync and pruned in place while the new cache is written.
     */
    private List<IPScanEntity> cachedEntities = new ArrayList<>();
    private boolean scanning = true;
    /**
     * Identifies the live scan task; an older task leaves its loop once this points elsewhere, and
     * volatile makes the change visible to that thread.
     */
    private volatile PingScanTask currentScanTask = null;

    private final int port = 8819;

    private class PingScanTask implements Runnable {
        /**
         * Ping ip，如果IP已在UpnpDeviceManager中，忽略；否则能连通时把IP放入到ServiceRegistry.entries中并发送广播
         * @param ip
         */
        private void probeAndNotify(String ip) {
            // Addresses already mapped to a UPnP device are not probed again.
            if (UpnpDeviceManager.ipByUuid.containsValue(ip))
                return;
            scanExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Reachable addresses are also stored in ServiceRegistry.entries, so later
                    // cache syncs probe them again.
                    if (IpScanHelper.isReachable2(ip, port)) {
                        ServiceRegistry.entries.put(ip, ip);

                        // 发送 Intent
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        // Setting the package keeps the broadcast inside this app.
                        intent.setPackage(getPackageName());
                        intent.putExtra("ip", ip);
                        sendBroadcast(intent);
                    }
                }
            });
        }

        /**
         * 构建扫描列表
         *  根据本级IP+-20算出需要扫描的连续IP
         */
        private List<String> buildScanList() {
            // Returns an empty list when there is no Wi-Fi or Ethernet, no local IP, or the phone
            // is on a device access point; the run loop treats that as a wait-and-retry case.
            List<String> keyList = new ArrayList<String>();
            if (!NetworkUtils3.isWifiOrEthernetConnected())
                return keyList;
            String IP = NetworkUtils2.getDeviceIpAddress(WAApplication.instance.getApplicationContext());
            if (StringUtils.isBlank(IP))
                return keyList;

            if (NetworkUtils3.isConnectedToDeviceAp())
                return keyList;

            int ipNo = Integer.parseInt(IP.substring(IP.lastIndexOf(".") + 1));
            String ipXX = IP.substring(0, IP.lastIndexOf("."));

            /**
             * 把IP按照+和-的形式排列好
             */
            for (int index = 1; index < 21; index++) {
                int ipNoUp = ipNo + index;
                int ipNoDown = ipNo - index;
                if (ipNoUp < 254)
                    keyList.add(ipXX + "." + ipNoUp);
                if (ipNoDown > 0)
                    keyList.add(ipXX + "." + ipNoDown);
            }
            return keyList;
        }

        /**
         * 开始不断的ping（目前采用轮询），对能连通的IP发送广播。
         */
        @Override
        public void run() {
            List<String> keyList = buildScanList();
            int sleep = 3000;
            // Runs until stopScanning clears the flag or startScanTask installs a newer task.
            while (scanning && currentScanTask == this) {
                WAApplication app =  (WAApplication)getApplication();
                // In the background the loop only sleeps 5 s and rechecks; the list is not
                // rebuilt.
                if(!app.isAppInForeground()) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }


                Logger2.e("IPSCAN", "SCAN THREAD RUNNING...");
                // On a device access point this stops the sync timer and the scan, and only a
                // later Wi-Fi "Connected" event restarts them.
                if (NetworkUtils3.isConnectedToDeviceAp()) {
                    cancelTimer();
                    stopScanning();
                    break;
                }

                // An empty list, for example before the network is up, is rebuilt every 3 s.
                if (keyList == null || keyList.isEmpty()) {
                    try {
                        Thread.sleep(sleep);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    keyList = buildScanList();
                    continue;
                }

                for (int i = 0; i < keyList.size(); i++) {
                    String ip = keyList.get(i);
                    if (NetworkUtils3.isConnectedToDeviceAp()) {
                        cancelTimer();
                        stopScanning();
                        // This break only leaves the for loop; the while condition ends the task
                        // after the following sleep and rebuild.
                        break;
                    }
                    // If the phone's address has left the subnet during a pass, the rest of the
                    // pass is dropped and the list is rebuilt.
                    if (!IpScanHelper.isSameSubnet(ip, NetworkUtils2.getDeviceIpAddress(WAApplication.instance.getApplicationContext()))) {
                        break;
                    }
                    probeAndNotify(ip);
                    // Pauses 3.3 s after probes 0, 5, 10 and so on; a full 40-address pass has 8
                    // pauses, about 26 s, plus the 3 s sleep after it.
                    if (i % 5 == 0) {
                        try {
                            Thread.sleep(3300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                keyList = buildScanList();
            }
        }

    }

    /**
     * Keeps its reader fields so onDestroy can close a read that is still running.
     */
    private class CacheSyncTask implements Runnable {
        private File cacheFile;
        private String wifiSsid;
        private String localIp;
        FileInputStream fileStream = null;
        InputStreamReader streamReader = null;
        BufferedReader bufferedReader = null;

        public CacheSyncTask(File file, String ssid, String ip) {
            cacheFile = file;
            wifiSsid = ssid;
            localIp = ip;
        }

        private void closeStreams() {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (streamReader != null)
                    streamReader.close();
                if (fileStream != null)
                    fileStream.close();


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * 根据当前指定的缓存文件，产生IpScanEntity集合
         * @return
         */
        private List<IPScanEntity> readEntries() {
            List<IPScanEntity> ips = new ArrayList<IPScanEntity>();
            try {
                if (fileStream == null) {
                    fileStream = new FileInputStream(cacheFile);
                }
                if (fileStream == null) {
                    return ips;
                }

                if (streamReader == null) {
                    streamReader = new InputStreamReader(fileStream);
                }

                if (streamReader == null) {
                    fileStream.close();
                    return ips;
                }

                if (bufferedReader == null) {
                    bufferedReader = new BufferedReader(streamReader);
                }

                if (bufferedReader == null) {
                    streamReader.close();
                    return ips;
                }

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    if (line.contains("@")) {
                        String[] items = line.split("@");
                        if (items != null && items.length > 2) {
                            try {
                                IPScanEntity ipScanItem = new IPScanEntity(items[0], items[1], items[2]);
                                ips.add(ipScanItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A read that failed after the file was opened gives no list, so the cache is
                // not rewritten from partial content.
                if (fileStream != null)
                    ips = null;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                        bufferedReader = null;
                    }
                    if (streamReader != null) {
                        streamReader.close();
                        streamReader = null;
                    }
                    if (fileStream != null) {
                        fileStream.close();
                        fileStream = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return ips;
        }

        /**
         * 发现在cache文件中的一些设备IP并检查，"端口可行通"再次发消息尝试上报设备。
         * @param entity
         */
        private void notifyReachable(IPScanEntity entity) {
            cacheExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (IpScanHelper.isReachable2(entity.getIp(), port)) {
                        // 发送 Intent
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.setPackage(getPackageName());
                        intent.putExtra("ip", entity.getIp());
                        intent.putExtra("uuid", entity.getUuid());
                        intent.putExtra("statUUID", entity.getStatUUID());
                        sendBroadcast(intent);
                    }
                }
            });
        }

        /**
         * 发现在ServiceRegistry.entries中的一些设备IP并检查，"端口可行通"再次发消息尝试上报设备。
         * @param ip
         */
        private void notifyIp(String ip) {
            // The subnet test runs on the caller's thread, but the UPnP check runs in the pool, so
            // it sees the device list as it is when the probe starts.
            if (!IpScanHelper.isSameSubnet(ip, localIp))
                return;
            cacheExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (UpnpDeviceManager.ipByUuid.containsValue(ip))
                        return;
                    if (IpScanHelper.isReachable2(ip, port)) {
                        // 发送 Intent
                        Intent intent = new Intent("IPSCAN_NOTIFY_DEVICE");
                        intent.setPackage(getPackageName());
                        intent.putExtra("ip", ip);
                        sendBroadcast(intent);
                    }
                }
            });
        }

        public void setParams(File file, String ssid, String ip) {
            cacheFile = file;
            wifiSsid = ssid;
            localIp = ip;
        }

        /**
         * 1.如果缓存中的IP和当前IP段不符合，删除旧的缓存
         * 2.缓存中的设备如果不在UpnpDeviceManager发现过的设备列表中，尝试连通并通知发现设备
         * 3.对ServiceRegistry.entries集合中设备的IP尝试连通，如果可以连通，上报发现设备
         * 4.把UpnpDeviceManager中的设备和缓存中未重复的设备写入新的缓存
         */
        @Override
        public void run() {
            List<IPScanEntity> ips = readEntries();
            // Null means the read failed, so the cache file is left as it was.
            if (ips == null)
                return;

            // Assigned before the loop, so the IP updates below and the pruning later act on this
            // same list.
            cachedEntities = ips;

            for (int i = 0; i < ips.size(); i++) {
                IPScanEntity entity = ips.get(i);
                // One off-subnet entry deletes the whole cache file and ends the run with no
                // rewrite; probes already queued for earlier entries still run.
                if (!IpScanHelper.isSameSubnet(entity.getIp(), localIp)) {
                    IpScanHelper.deleteCacheFile(wifiSsid);
                    return;
                }
                if (TextUtils.isEmpty(entity.getIp()))
                    continue;

                DeviceItem tempDevice = UpnpDeviceManager.getInstance().getDeviceItemByUuid(entity.getUuid());
                if (tempDevice == null) {
                    notifyReachable(entity);
                } else {
                    // The cached IP is updated to the one UPnP currently reports, so the rewritten
                    // cache follows address changes.
                    if (!entity.getIp().equals(tempDevice.IP)) {
                        entity.setIp(tempDevice.IP);
                    }
                }
            }

            if (!ServiceRegistry.entries.isEmpty()) {
                Iterator<Map.Entry<String, String>> iterator = ServiceRegistry.entries.entrySet().iterator();
                while (iterator.hasNext()) {
                    notifyIp(iterator.next().getKey());
                }
            }

            StringBuffer cacheBuffer = new StringBuffer();
            // Counts uuids already written, so each uuid appears in the new cache at most once and
            // UPnP devices take priority.
            HashMap<String, Integer> allHosts = new HashMap<String, Integer>();
            StringBuffer upnpCache = new StringBuffer();
            List<DeviceItem> tempUpnp = UpnpDeviceManager.getInstance().getDeviceItems();
            if(!tempUpnp.isEmpty()) {
                for(int i = 0; i < tempUpnp.size(); i++) {
                    IPScanEntity scanEntity = new IPScanEntity(tempUpnp.get(i).IP, tempUpnp.get(i).uuid, tempUpnp.get(i).devStatus.uuid);
                    upnpCache.append(scanEntity.toString() + "\r\n");
                    allHosts.put(scanEntity.getUuid(), 1);
                }
            }
            if (!cachedEntities.isEmpty()) {
                // Walks backwards so remove(i) does not shift entries not yet visited. A later
                // line wins over an earlier one with the same uuid: for lines A then B sharing
                // uuid u, B is kept first and A is removed. Entries whose uuid is in
                // IpScanHelper.cache are also removed here.
                for(int i = cachedEntities.size() - 1; i >= 0 && i < cachedEntities.size(); i--) {
                    IPScanEntity entity = cachedEntities.get(i);
                    Integer cacheCount = allHosts.get(entity.getUuid());
                    if (cacheCount == null)
                        cacheCount = 0;
                    if (IpScanHelper.cache.containsKey(entity.getUuid()) || cacheCount > 0) {
                        cachedEntities.remove(i);
                    } else {
                        allHosts.put(entity.getUuid(), cacheCount + 1);

                        // Written only when ip, uuid and statUUID are all non-empty.
                        if (!TextUtils.isEmpty(entity.getIp()) && !TextUtils.isEmpty(entity.getUuid()) && !TextUtils.isEmpty(entity.getStatUUID()))
                            cacheBuffer.append(entity.toString() + "\r\n");
                    }
                }
            }

            // IpScanHelper.cache entries are added unless their uuid is already among the UPnP
            // devices or the kept cached entries.
            if (!IpScanHelper.cache.isEmpty()) {
                Set entries = IpScanHelper.cache.entrySet();
                Iterator<Map.Entry<String, IPScanEntity>> iterator = entries.iterator();
                while(iterator.hasNext()) {
                    IPScanEntity entity = iterator.next().getValue();
                    Integer cacheCount = allHosts.get(entity.getUuid());
                    if (cacheCount == null)
                        cacheCount = 0;
                    if (cacheCount > 0)
                        continue;
                    if (!TextUtils.isEmpty(entity.getIp()) && !TextUtils.isEmpty(entity.getUuid()) && !TextUtils.isEmpty(entity.getStatUUID()))
                        cacheBuffer.append(entity.toString() + "\r\n");
                }

            }

            // Final order is kept cache lines, then IpScanHelper.cache lines, then UPnP devices,
            // each ending in CRLF.
            String buff = cacheBuffer.append(upnpCache.toString()).toString();
            IpScanHelper.writeToCache(buff, wifiSsid);
        }
    }

    /**
     * Pool of 8 core and up to 16 threads with a 512-slot queue. When it is full, every queued
     * task except the oldest is cleared and the new task is dropped, so a burst of probes is cut
     * back to one pending task. Threads are renamed with their id and the active count.
     */
    private Executor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(8, 16, 5, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(512)) {
            @Override
            protected void beforeExecute(Thread t, Runnable r) {
                super.beforeExecute(t, r);
                t.setName("Thread " + t.getId() + " (Active: " + getActiveCount() + ")");
            }
        };
        executor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardPolicy() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
                Runnable runnable = e.getQueue().peek();
                BlockingQueue<Runnable> queue = e.getQueue();
                if (queue != null) {
                    queue.clear();
                    if (runnable != null)
                        queue.add(runnable);
                }

                Logger2.i("IPSCAN", "Thread pool saturated, discarding execution of '" + r.getClass() + "', consider raising the maximum pool or queue size");

                super.rejectedExecution(r, e);
            }
        });
        return executor;
    }

    /**
     * Returns without work when there is no network, no WifiManager, no cache file for the SSID,
     * or the phone is on a device access point.
     */
    private void startCacheSync() {
        boolean connected = NetworkUtils3.isWifiOrEthernetConnected();

        if (!connected)
            return;

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return;

        String ssid = wifiManager.getConnectionInfo().getSSID();
        String localIp = android.text.format.Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        File cache = IpScanHelper.getCacheFile(ssid);
        if (cache == null)
            return;

        if (NetworkUtils3.isConnectedToDeviceAp())
            return;

        if (cacheExecutor != null) {
            if (cacheTask == null)
                cacheTask = new CacheSyncTask(cache, ssid, localIp);
            cacheTask.setParams(cache, ssid, localIp);
            cacheExecutor.execute(cacheTask);
        }
    }

    /**
     * The new task is assigned before it is submitted, so any older loop sees the mismatch and
     * exits.
     */
    private void startScanTask() {
        scanning = true;
        currentScanTask = new PingScanTask();
        scanExecutor.execute(currentScanTask);
    }

    private void startPeriodicSync() {
        // First run after 1 s, then every 5 s, skipping ticks while in the background; callers
        // cancel the previous Timer before calling this.
        scanTimer = new Timer();
        scanTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                WAApplication app =  (WAApplication)getApplication();
                if(!app.isAppInForeground()) {
                    return;
                }


                startCacheSync();
            }
        }, 1000, 5000);
    }

    private void stopScanning() {
        // The scan loop sees this only at its next condition check, which can be after a sleep or
        // a whole pass.
        scanning = false;
    }

    private void cancelTimer() {
        // The cancelled Timer stays referenced until startPeriodicSync replaces it.
        if (scanTimer != null) {
            scanTimer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Registered first so Wi-Fi events can restart the work that is started at the end of this
        // method.
        EventBus.getDefault().register(this);
        cacheExecutor = createExecutor();
        scanExecutor = createExecutor();
        receiver = new IPScanReceiver();
        IntentFilter filter = new IntentFilter("IPSCAN_NOTIFY_DEVICE");
        // On Android 14 and later the receiver is registered as not exported, matching the
        // package-scoped broadcasts.
        if(AndroidVersion.instance.isAndroid14OrLater()) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }

        startPeriodicSync();
        startScanTask();
    }

    /**
     * shutdown stops new submits but lets queued probes finish; the scan task ends through the
     * cleared flag.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        EventBus.getDefault().unregister(this);

        if (cacheTask != null) {
            cacheTask.closeStreams();
            cacheTask = null;
        }

        cancelTimer();
        stopScanning();

        ((ThreadPoolExecutor) cacheExecutor).shutdown();
        ((ThreadPoolExecutor) scanExecutor).shutdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWiFiStatus(WiFiCheckStatus status) {
        if (status == null)
            return;

        // Setting scanning to false does not stop the old task here, because startScanTask sets it
        // back to true at once; the old loop exits because currentScanTask now names the new task.
        if (status.getWifiStatus().equals("Connected")) {
            NetworkUtils2.getDeviceIpAddress(WAApplication.instance.getApplicationContext());

            /**
             * WIFI重新连接上后，开启新的线程
             */
            cancelTimer();
            stopScanning();

            startPeriodicSync();
            startScanTask();
        } else if (status.getWifiStatus().equals("Disconnnected")) {
            cancelTimer();
            stopScanning();

        }
    }

}
