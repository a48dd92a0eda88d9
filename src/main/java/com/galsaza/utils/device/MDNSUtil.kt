/*
 * Discovers devices on the local network over mDNS/DNS-SD and hands the results to device
 * managers, an online device repository and a Plex callback. On Android R, as reported by
 * AndroidVersion, each search goes through Nsd manager singletons; on other versions it uses
 * ServiceBrowser instances whose listener classes receive the events. The serviceList,
 * spotifyServices and callback fields are shared state that searches fill and that deviceList and
 * the listeners read. The Spotify search runs until stopSpotifySearch disposes it, Plex runs until
 * stopPlexSearch, and the other-type and AirPlay searches stop themselves on timers of 10 and 30
 * seconds.
 */
package com.galsaza.utils.device

import android.text.TextUtils
import bonjour.BonjourServiceInfo
import app.discovery2.ServiceBrowser
import com.blankj.utilcode.util.Utils
import com.github.druk.rx2dnssd.BonjourService
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.adapter.AbstractEventListener
import com.galsaza.presenter.autotrack.SpotifyInfoTrackItem
import com.galsaza.service.online_service.modle.MDNSAutoTrackInfo
import com.galsaza.service.online_service.modle.OnlineResolvedServiceInfoItem
import com.galsaza.utils.AndroidVersion
import app.device.DeviceHelper
import app.discovery.NsdMultiServiceTypeNotResolvedManager
import app.discovery.NsdPlexDeviceManager
import app.discovery.NsdRecordDeviceManager
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import logging.Logger2
import online.OnlineDeviceRepository
import org.teleal.cling.protocol.SsdpDeviceInfo
import app.plex.DeviceSearchCallback
import app.plex.PlexDeviceCache

object MDNSUtil {
    private var spotifySubscription: Disposable? = null
    /**
     * Filled only by OtherDeviceListener on the non-R path, cleared at the start of each AirPlay
     * record search, and read by deviceList.
     */
    private val serviceList = ArrayList<BonjourServiceInfo>()
    private val debugListener = ServiceAddLogger()
    private var otherDeviceBrowser: ServiceBrowser? = null
    /**
     * Browsers that stopOtherDeviceSearch must stop; emptied together with otherDeviceBrowser when
     * that runs.
     */
    private var otherDeviceList: ArrayList<ServiceBrowser>? = null
    private val otherDeviceListener = OtherDeviceListener()
    /**
     * Set only by searchPlex on the non-R path and read by PlexServiceListener; the private setter
     * keeps outside code from replacing it.
     */
    var callback: DeviceSearchCallback? = null
        private set
    private var plexBrowser: ServiceBrowser? = null
    private var plexServiceList: ArrayList<ServiceBrowser>? = null
    private val plexListener = PlexServiceListener()
    /**
     * Services accepted by onSpotifyServiceAdd, used to drop repeat announcements of the same
     * serviceName.
     */
    private val spotifyServices: MutableList<BonjourService> = ArrayList()
    /**
     * Nulling the field after dispose lets a later searchSpotify store a fresh subscription.
     */
    fun stopSpotifySearch() {
        spotifySubscription?.dispose()
        spotifySubscription = null
    }

    /**
     * Builds a new list on every read, so callers get a snapshot; entries whose manufacturer
     * equals the fixed manufacturer string, ignoring case, are left out.
     */
    val deviceList: List<MDNSAutoTrackInfo>
        get() {
            val deviceList: MutableList<MDNSAutoTrackInfo> = ArrayList()
            if (AndroidVersion.instance.isAndroidR()) {
                val sevices = NsdRecordDeviceManager.getInstance().resolvedDevices
                if (sevices != null) {
                    for (info in sevices) {
                        //过滤掉自家设备
                        val manufacturer = info.nsdTxtRecordItem.manufacturer ?: ""
                        if (StringUtils.equalsIgnoreCaseNullSafe("Zentalia Technology Inc.", manufacturer)) {
                            continue
                        }
                        val nsdInfo = MDNSAutoTrackInfo()
                        nsdInfo.setName(info.ServiceName ?: "")
                        nsdInfo.setManufacturer(manufacturer)
                        nsdInfo.setModel(info.nsdTxtRecordItem.model ?: "")
                        deviceList.add(nsdInfo)
                    }
                }
            } else {
                for (info in serviceList) {
                    // A missing manufacturer key becomes "", which never matches the filter, so
                    // such services are kept; a missing model key leaves the model unset, whereas
                    // the R path sets it to "".
                    val manufacturer = if (info.txtRecords.containsKey("manufacturer")) info.txtRecords["manufacturer"] else null
                    var mf = manufacturer ?: ""
                    if (StringUtils.equalsIgnoreCaseNullSafe("Zentalia Technology Inc.", mf)) {
                        continue
                    }
                    val nsdInfo = MDNSAutoTrackInfo()
                    nsdInfo.setName(info.serviceName)
                    nsdInfo.setManufacturer(mf)
                    if (info.txtRecords.containsKey("model")) {
                        var model = info.txtRecords["model"]
                        model = model ?: ""
                        nsdInfo.setModel(model)
                    }
                    deviceList.add(nsdInfo)
                }
            }
            return deviceList
        }

    /**
     * On R the manager reports straight to the given callback; otherwise the callback is stored
     * for PlexServiceListener, and the browser is created once and reused on later calls.
     */
    fun searchPlex(callback: DeviceSearchCallback) {
        val types: MutableList<String> = ArrayList()
        types.add("_plexmediasvr._tcp")
        if (AndroidVersion.instance.isAndroidR()) {
            NsdPlexDeviceManager.getInstance().setServiceTypes(types).setListener(callback).resume()
        } else {
            this.callback = callback
            if (plexServiceList == null) {
                plexServiceList = ArrayList()
            }
            if (plexBrowser == null) {
                plexBrowser = ServiceBrowser(Utils.getApp(), plexListener)
            }
            plexBrowser?.startBrowse("_plexmediasvr._tcp")
            plexBrowser?.let { plexServiceList?.add(it) }
        }
    }

    /**
     * Only services whose name starts with "FF", compared after uppercasing, reach the subscriber;
     * a browse error is logged before it reaches the stream's subscriber.
     */
    fun searchSpotify() {
        val observable = BonjourDebug.browseServices("_spotify-connect._tcp")
                .doOnError { throwable: Throwable ->
                    Logger2.log("ExtraBonjour","MDNSUtil:searchSpotify:error=$throwable")
                }
                .filter { bonjourService: BonjourService ->bonjourService.serviceName.uppercase().startsWith("FF") }
                .debounce(0, TimeUnit.SECONDS, Schedulers.io())
        // Each event is routed by isLost, so one stream carries both arrivals and departures.
        spotifySubscription = observable.subscribe { service: BonjourService? ->
            if (service!!.isLost) {
                onSpotifyServiceRemove(service)
            } else {
                onSpotifyServiceAdd(service)
            }
        }
    }

    /**
     * Records a new Spotify Connect service, registers it with SpotifyConnectManager, then turns
     * it into an online device through OnlineDeviceRepository.
     */
    fun onSpotifyServiceAdd(service: BonjourService) {
        val sameService = spotifyServices.firstOrNull {
            TextUtils.equals(it.serviceName, service.serviceName)
        }

        // An earlier service with the same serviceName ends the call, so neither the manager nor
        // the repository sees a repeat.
        if (sameService != null) {
            return
        }

        spotifyServices.add(service)

        //提取有效的_spotify-connect._tcp服务，放入manager
        val serviceType = service.regType
        if (serviceType.contains("_spotify-connect._tcp")) {
            try {
                val manager = SpotifyConnectManager
                val uudi = service.serviceName
                // A manager item is created only for a uuid it does not hold yet; when no IPv4
                // address is known the IP is set to the text "null", and any exception here is
                // swallowed so the rest of the add still runs.
                if (manager.isExist(uudi) == false) {
                    val spotifyinfo = SpotifyInfoTrackItem()
                    spotifyinfo.setIp(service.inet4Address?.hostAddress.toString())
                    spotifyinfo.setPort(service.port)
                    spotifyinfo.setUuid(service.serviceName)
                    manager.addSpotifyItem(spotifyinfo)
                }
            } catch (e: Exception) {
            }
        }

        Logger2.log("ExtraBonjour","MDNSUtil:SpotifyServiceAdd:type=${service.regType},IP=${service.inet4Address?.hostAddress},service=$service")
        // Without an IPv4 address the method stops here, after the service has already been stored
        // in spotifyServices and the manager.
        val ip = service.inet4Address?.hostAddress ?: return
        SsdpDeviceInfo.getInstance().searchHost(ip)

        val securityInformation = SsdpDeviceInfo.getInstance().getSecurity(service.serviceName)
        val uuid = DeviceHelper.getInstance().toUuidUrn(service.serviceName)
        val tmpItem = OnlineResolvedServiceInfoItem()
        tmpItem.host = ip
        tmpItem.uuid = uuid
        // The security value is copied only when it is non-empty; otherwise the item keeps its
        // default.
        if(!TextUtils.isEmpty(securityInformation)) {
            tmpItem.security = securityInformation
        }
        tmpItem.bootid = ""
        tmpItem.source = service.regType
        tmpItem.ServiceName = service.serviceName

        //建立onlineDevice
        val device = OnlineDeviceRepository.getInstance().resolveServiceInfo(tmpItem)
        OnlineDeviceRepository.getInstance().addOnlineDevice(device)
    }

    fun onSpotifyServiceRemove(service: BonjourService) {
        // Removal from the local list matches on the full name, while adds are deduplicated by serviceName
        // and the manager entry is removed by serviceName.
        spotifyServices.removeAll {
            it.fullName == service.fullName
        }

        SpotifyConnectManager.removeSpotifyItem(service.serviceName)
    }

    /**
     * Runs a fixed 10-second browse; on R four types are searched, on other versions three
     * browsers whose events only reach the logging listener.
     */
    fun startSearchOtherType() {
        if (AndroidVersion.instance.isAndroidR()) {
            val types: MutableList<String> = ArrayList()
            types.add("_printer._tcp")
            types.add("_alexa._tcp")
            types.add("_airplay._tcp")
            types.add("_tidalconnect._tcp")
            NsdMultiServiceTypeNotResolvedManager.getInstance().setServiceTypes(types).startDiscovery()
            Flowable.timer(10, TimeUnit.SECONDS).subscribe {
                NsdMultiServiceTypeNotResolvedManager.getInstance().stopDiscovery()
            }
        } else {
            var browsers = arrayListOf<ServiceBrowser>()
            // Index 0 browses printers, 1 Alexa and 2 AirPlay, giving one browser per type.
            for (i in 0 until 3) {
                var browser = ServiceBrowser(Utils.getApp(), debugListener).apply {
                    if (i == 0) {
                        this.startBrowse("_printer._tcp")
                    } else if (i == 1) {
                        this.startBrowse("_alexa._tcp")
                    } else {
                        this.startBrowse("_airplay._tcp")
                    }
                }
                browsers.add(browser)
            }
            // The timer holds the local browser list, so these browsers are stopped without being
            // kept in a field.
            Flowable.timer(10, TimeUnit.SECONDS).subscribe {
                browsers.forEach {
                    it.stopBrowse()
                }
            }
        }
    }

    /**
     * Nothing in this object sets the flag back to false, so only the first call to
     * startSearchRecordOtherDevice starts a search.
     */
    private var otherSearchStarted = false
    fun startSearchRecordOtherDevice() {
        if (otherSearchStarted) return
        otherSearchStarted = true
        // Stops any browser still held from before, so a new browse does not overlap an old one.
        stopOtherDeviceSearch()

        if (AndroidVersion.instance.isAndroidR()) {
            val types: MutableList<String> = ArrayList()
            types.add("_airplay._tcp")
            NsdRecordDeviceManager.getInstance().setServiceTypes(types).start3()
            //30s后停止搜索
            Flowable.timer(30, TimeUnit.SECONDS).subscribe {
                stopOtherDeviceSearch()
            }
        } else {
            // Clearing here makes deviceList report only services found during this run.
            serviceList.clear()
            if (otherDeviceList == null) {
                otherDeviceList = ArrayList()
            }
            otherDeviceList!!.clear()
            if (otherDeviceBrowser == null) {
                otherDeviceBrowser = ServiceBrowser(Utils.getApp(), otherDeviceListener)
            }

            val handler = otherDeviceBrowser
            // The browser must exist before it is added to otherDeviceList, so the timer's
            // stopOtherDeviceSearch can reach it after 30 seconds.
            handler!!.startBrowse("_airplay._tcp")
            otherDeviceList!!.add(otherDeviceBrowser!!)
            //计时器延迟关闭监听
            Flowable.timer(30, TimeUnit.SECONDS).subscribe {
                stopOtherDeviceSearch()
            }
        }
    }

    /**
     * On R the manager is paused rather than stopped; otherwise every browser is stopped and
     * plexBrowser is dropped, so the next searchPlex builds a new one.
     */
    fun stopPlexSearch() {
        if (AndroidVersion.instance.isAndroidR()) {
            NsdPlexDeviceManager.getInstance().pause()
        } else {
            if (plexServiceList != null) {
                for (bds in plexServiceList!!) {
                    bds.stopBrowse()
                }
            }
            plexServiceList?.clear()
            plexBrowser = null
        }
    }

    /**
     * Mirrors stopPlexSearch for the AirPlay record search; called both before a start and by the
     * 30-second timer.
     */
    private fun stopOtherDeviceSearch() {
        if (AndroidVersion.instance.isAndroidR()) {
            NsdRecordDeviceManager.getInstance().stop()
        } else {
            if (otherDeviceList != null) {
                for (bds in otherDeviceList!!) {
                    bds.stopBrowse()
                }
            }
            otherDeviceList?.clear()
            otherDeviceBrowser = null
        }
    }

    /**
     * Collects each reported service into serviceList for deviceList; null reports are only
     * logged.
     */
    private class OtherDeviceListener : AbstractEventListener() {
        override fun onServiceAdd(serviceInfo: BonjourServiceInfo?) {
            serviceInfo?.let { serviceList.add(it) }
            Logger2.log("ExtraBonjour","MDNSUtil:otherDeviceService.onServiceAdd:type=${serviceInfo?.regType}, service=$serviceInfo")
        }
    }

    /**
     * PlexDeviceCache is keyed by hostName: a known host is reported to the callback as an update
     * and a new one as an add, and the cache is updated after the callback either way.
     */
    private class PlexServiceListener : AbstractEventListener() {
        override fun onServiceAdd(serviceInfo: BonjourServiceInfo?) {
            serviceInfo?.let {
                val entity = OnlineDeviceRepository.getInstance().toPlexDevice(it)
                if (PlexDeviceCache.hasDevice(entity.hostName)) {
                    callback?.plexServiceUpdate(entity)
                } else {
                    callback?.plexServiceAdd(entity)
                }
                PlexDeviceCache.addDevice(entity)
            }
        }

        /**
         * A stop event is reported like an add or update, but the cache entry is replaced instead
         * of added.
         */
        override fun onStop(serviceInfo: BonjourServiceInfo?) {
            super.onStop(serviceInfo)
            val entity = OnlineDeviceRepository.getInstance().toPlexDevice(serviceInfo)
            if (PlexDeviceCache.hasDevice(entity.hostName)) {
                callback?.plexServiceUpdate(entity)
            } else {
                callback?.plexServiceAdd(entity)
            }
            PlexDeviceCache.replaceDevice(entity)
        }

        /**
         * A pause event removes the device both from the callback's view and from the cache, by
         * hostName.
         */
        override fun onPause(serviceInfo: BonjourServiceInfo?) {
            super.onPause(serviceInfo)
            val entity = OnlineDeviceRepository.getInstance().toPlexDevice(serviceInfo)
            callback?.plexServiceRemove(entity)
            PlexDeviceCache.removeDevice(entity.hostName)
        }
    }

    /**
     * Used by startSearchOtherType on non-R versions; it only logs the type and service.
     */
    private class ServiceAddLogger : AbstractEventListener() {
        override fun onServiceAdd(serviceInfo: BonjourServiceInfo?) {
            Logger2.log("ExtraBonjour","MDNSUtil:onServiceAdd:type=${serviceInfo?.regType}, service=$serviceInfo")
        }
    }
}
