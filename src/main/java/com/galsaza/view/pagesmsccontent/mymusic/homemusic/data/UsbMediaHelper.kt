/*
 * Gates USB media-library features on whether a device is supported, then hands the work to
 * UsbApi, the USB status and progress requests, and the navigation code. isSupportedDevice decides
 * support: the device must be in NasServerRepository, or be an amplifier project while
 * isAmpEnabled is true, which it never is as written. The click binders fetch the device's
 * USBEntity, and dispatchUsbAction then opens NasHomeFragment at once, passes the listener to
 * ClickDispatcher, or shows a "No USB" toast. The object keeps no mutable state, and its UI
 * strings are constants returned through getters.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data

import al.ClickDispatcher
import android.view.View
import androidx.fragment.app.Fragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.RootFragment
import com.galsaza.model.CommonDlnaEvent
import com.galsaza.model.DeviceItem
import com.galsaza.model.DeviceProperty
import com.galsaza.view.pagesmsccontent.ContainerActivity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.USBEntity
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.USBCheckStatusRequest
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.USBProgressRequest
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb.UsbApi
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.NasHomeFragment
import callback.ResultCallback
import utils.AppUtils2
import yk.ProgressListener

/**
 * Helpers for the USB media library of supported devices.
 */
object UsbMediaHelper {
    private const val usbLabel: String = "USB"

    private const val libraryTitle: String = "USB Media Library"

    private const val scanNote: String =
        "*Note: Start the scan, you don't need to keep the app open; just check back later to see the progress."

    private const val scanCompleteMessage: String = "Scan Complete."

    private const val indexingMessage: String = "Indexing you music..."

    /**
     * 获取当前设备的USB信息，设备不支持时返回null
     * returns the USB entity of a supported device, or null
     */
    @JvmStatic
    fun findUsbEntity(item: DeviceItem?, refreshDb: Boolean = false): USBEntity? {
        // Unsupported devices get null before UsbApi is queried, so callers never receive an
        // entity for them.
        if (!isSupportedDevice(item)) return null
        val usbEntity = UsbApi.getUsbEntity(item!!)
        usbEntity?.let {
            // A files-db refresh is requested only when the caller asks for one and the entity
            // already reports a files DB; refreshFilesDb then returns at once while isAmpEnabled
            // is false.
            if (refreshDb && it.hasFilesDB()) {
                refreshFilesDb(item)
            }
        }
        return usbEntity
    }

    @JvmStatic
    fun getRootDescUrl(item: DeviceItem?): String = item?.let {
        // Puts the device IP into a fixed-port rootDesc.xml URL; a null item gives an empty string
        // instead of a URL.
        String.format("http://%s:8200/rootDesc.xml", it.IP)
    } ?: ""

    @JvmStatic
    fun getUsbLabel(): String = usbLabel

    @JvmStatic
    fun getLibraryTitle(): String = libraryTitle

    @JvmStatic
    fun bindFragmentClick(fragment: Fragment?, item: DeviceItem?) {
        if (!isSupportedDevice(item)) return
        if (fragment == null || item == null) return
        // findUsbEntity repeats the support check; a null entity ends the binding silently, just
        // as a null fragment or item does.
        val usb = findUsbEntity(item) ?: return
        dispatchUsbAction(item, usb) {
            fragment.openHomeFragment(item)
        }
    }

    /**
     * Shows NasHomeFragment for the device by going through FragmentNavigator from the given
     * fragment.
     */
    private fun Fragment.openHomeFragment(item: DeviceItem) {
        FragmentNavigator.replaceFragment(this, NasHomeFragment.createFragment(item), true)
    }

    @JvmStatic
    fun bindContainerClick(container: ContainerActivity, item: DeviceItem?) {
        if (!isSupportedDevice(item)) return
        if (item == null) return
        val usb = findUsbEntity(item) ?: return
        dispatchUsbAction(item, usb) {
            container.navigateToHome(item)
        }
    }

    /**
     * Wraps the home page as the child of a new RootFragment before navigating, so the container
     * navigates to a root rather than to NasHomeFragment directly.
     */
    private fun ContainerActivity.navigateToHome(item: DeviceItem) {
        val rootF = RootFragment()
        rootF.setChildFragment(NasHomeFragment.createFragment(item))
        navigate(rootF, true)
    }

    /**
     * 处理设备事件
     * usb / media_server
     */
    @JvmStatic
    fun handleDlnaEvent(event: CommonDlnaEvent) {
        if (!isSupportedDevice(event.deviceItem)) return
        UsbApi.handleDlnaEvent(event)
    }

    /**
     * 判断设备是否包含USB
     * determine whether the device content have USB
     */
    @JvmStatic
    fun hasUsb(item: DeviceItem?): Boolean {
        if (!isSupportedDevice(item)) return false
        // Devices in NasServerRepository count as having USB without UsbApi being asked; only
        // other supported devices fall back to the entity's hasUSB flag, and a null entity gives
        // false.
        return if (NasServerRepository.getInstance().containsDevice(item)) {
            true
        } else {
            findUsbEntity(item!!)?.hasUSB() == true
        }
    }

    /**
     * Chooses how to run the navigation listener. Example: for a device outside
     * NasServerRepository, an entity with USB but no files DB goes to ClickDispatcher, while USB
     * with a files DB calls onClick(null) directly. With isAmpEnabled false, isSupportedDevice
     * already requires repository membership, so the shown callers reach the first branch.
     */
    private fun dispatchUsbAction(item: DeviceItem, entity: USBEntity, listener: View.OnClickListener) {
        if (NasServerRepository.getInstance().containsDevice(item)) {
            listener.onClick(null)
        } else if (entity.hasUSB() && entity.hasFilesDB()) {
            listener.onClick(null)
        } else if (entity.hasUSB() && !entity.hasFilesDB()) {
            ClickDispatcher.dispatch(listener)
        } else {
            AppUtils2.showToast("No USB")
        }
    }

    /**
     * 判断是否时USB设备状态改变事件
     */
    @JvmStatic
    fun isUsbEvent(event: CommonDlnaEvent): Boolean {
        // Either the udisk or the media_server key marks the event as USB-related; handleDlnaEvent
        // does not use this check.
        return event.hit("udisk") || event.hit("media_server")
    }

    @JvmStatic
    fun logMessage(message: String) {
        AppUtils2.log("USBClient.$message")
    }

    /**
     * 更新USB设备
     */
    @JvmStatic
    fun startScan(item: DeviceItem?) {
        if (!isSupportedDevice(item)) return
        UsbApi.updateUsbEntity(item!!)
    }

    /**
     * USB support for AMP projects is currently switched off.
     */
    @JvmStatic
    fun isAmpEnabled(): Boolean {
        return false
    }

    /**
     * 判断项目是否支持USB
     * return false if the device does not support USB
     */
    private fun isSupportedDevice(item: DeviceItem?): Boolean {
        // Example: a device outside NasServerRepository whose project passes isAmpProject is still
        // rejected, because isAmpEnabled returns false and cuts off the second clause.
        return NasServerRepository.getInstance().containsDevice(item) || (isAmpEnabled() && item != null && isAmpProject(
            item.project
        ))
    }

    /**
     * True when any one of the DeviceProperty project checks accepts the project string.
     */
    private fun isAmpProject(project: String?): Boolean {
        return DeviceProperty.isMuzoAMPProject(project) || DeviceProperty.isWiiM_AMP_PRO(project) ||
                DeviceProperty.isWiiMAMPCastlite(project) || DeviceProperty.isWiiMUltra(project) ||
                DeviceProperty.isWiiMCIMODA80(project)
    }

    /**
     * 检查设备USB状态
     * check usb status of device
     */
    fun checkUsbStatus(device: DeviceItem?, callback: ResultCallback<USBEntity>) {
        // A null device is reported through onFailure instead of being thrown, so on this path the
        // callback always hears back.
        if (device == null) {
            callback.onFailure(Throwable("device is null"))
            return
        }
        USBCheckStatusRequest(device, callback).startCheck()
    }

    /**
     *  "*Note: Start the scan, you don't need to keep the app open; just check back later to see the progress."
     */
    fun getScanNote(): String {
        return scanNote
    }

    /**
     * "Indexing you music..."
     */
    fun getIndexingMessage(): String {
        return indexingMessage
    }

    /**
     * 更新设备的files.db文件
     * update file db of device
     */
    fun refreshFilesDb(device: DeviceItem?) {
        // Returns at once while isAmpEnabled is false, so no online server is started.
        if (!isAmpEnabled()) return
        UsbApi.startOnlineServer(device!!)
    }

    /**
     * 获取USB Scanning进度
     * get usb scanning progress
     */
    fun fetchUsbProgress(deviceItem: DeviceItem?, callback: ProgressListener) {
        // Unsupported devices return without calling the listener, so callers cannot count on a
        // progress callback in that case.
        if (!isSupportedDevice(deviceItem)) return
        deviceItem?.let {
            USBProgressRequest.startRequest(deviceItem, callback)
        }
    }

    fun startMediaServerScan(deviceItem: DeviceItem?, callback: ResultCallback<Boolean>) {
        // Like fetchUsbProgress, an unsupported device returns without invoking the callback;
        // otherwise the mediaserver:scan command goes out through UsbApi.sendCommand.
        if (!isSupportedDevice(deviceItem)) return
        UsbApi.sendCommand(deviceItem, "mediaserver:scan", callback)
    }
}
