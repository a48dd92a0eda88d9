/*
 * Gathers data for log reporting: it resolves the app's external log and RC folders into static
 * paths, chooses recipient address lists for feedback mail, and turns known devices into
 * DeviceInfoParam records. getDeviceInfoParams flattens each master device from UpnpDeviceManager,
 * followed by its slaves from WASlaveListDeviceManager. getUpnpDeviceParams then narrows or
 * extends that list using the latest SSDP discovery results. The path constants depend on static
 * initialization order: appTitle must be set before getLogDirectory and getRcDirectory run, and
 * WAApplication.instance must already exist when the class is first loaded.
 */
package app.logging;

import android.text.TextUtils;

import com.galsaza.action.log.LogInfoItem;
import com.galsaza.action.log.firmware.DeviceInfoParam;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.service.WASlaveListDeviceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources3.ResourceUtils;
import config.AppConfig;
import org.teleal.cling.model.UpnpDeviceUtils;
import org.teleal.cling.protocol.SsdpDeviceInfo;

public abstract class LogHelper {
    /**
     * Must stay above logDirectory and rcDirectory, because their initializers call methods that
     * read appTitle; declared later, it would still be null at that point and the folder name
     * would become "nullLog".
     */
    public static final String appTitle = ResourceUtils.getString("app_title");

    /**
     * Empty when getExternalFilesDir gives no folder, in which case every path built from it below
     * starts at the filesystem root; for example, logsDirectory becomes "/Logs/" when
     * File.separator is "/".
     */
    public static final String logDirectory = getLogDirectory();

    /**
     * Ends with a separator, so the folders below append their names directly, giving for example
     * ".../Logs/App".
     */
    public static final String logsDirectory = logDirectory + File.separator + "Logs" + File.separator;
    public static final String rcDirectory = getRcDirectory();

    public static final String appLogDirectory = logsDirectory + "App";

    public static final String crashLogDirectory = logsDirectory + "Crash";
    public static final String firmwareLogDirectory = logsDirectory + "Firmware";
    public static final String pictureLogDirectory = logsDirectory + "Picture";
    /**
     * The zip sits beside the Logs folder inside the log folder, not within Logs.
     */
    public static final String logZipPath = logDirectory + File.separator + "log.zip";

    /**
     * If SsdpDeviceInfo.getInstance().getAll() is null or empty, the full list from
     * getDeviceInfoParams is returned unchanged. Otherwise only entries passing UpnpDeviceUtils.isMediaRenderer are kept. Each one reuses the
     * existing param with the same master IP, or gets a new master entry marked SSDP online.
     * Existing params with no matching IP are dropped.
     */
    public static List<DeviceInfoParam> getUpnpDeviceParams() {
        // Built first because it is both the fallback result and the source of entries reused
        // below.
        List<DeviceInfoParam> deviceInfoParams = getDeviceInfoParams();
        List<DeviceInfoParam> questionInfoParams = new ArrayList<>();

        //最终获取到的IP
        List<SsdpDeviceInfo.Entry> upnpDevices = SsdpDeviceInfo.getInstance().getAll();
        if (upnpDevices == null || upnpDevices.size() == 0) {
            return deviceInfoParams;
        }

        // Each SSDP entry adds at most one param. getDeviceInfoParams puts each master before its
        // slaves, and slaves carry their master's IP, so the first IP match is the master entry
        // and slave params never reach this result. Duplicate SSDP entries with the same IP add
        // the same param object twice.
        for (SsdpDeviceInfo.Entry upnpDevice : upnpDevices) {
            // Entries whose type fails isMediaRenderer are skipped entirely, even when their IP
            // matches a known device.
            if (UpnpDeviceUtils.isMediaRenderer(upnpDevice.getType())) {
                boolean existIP = false;

                for (DeviceInfoParam deviceInfoParam : deviceInfoParams) {
                    if (TextUtils.equals(upnpDevice.getIp(), deviceInfoParam.getMasterDevIP())) {
                        existIP = true;
                        questionInfoParams.add(deviceInfoParam);
                        break;
                    }
                }

                if (!existIP) {
                    // Filled only from SSDP data; slave name and router are not set here.
                    DeviceInfoParam questionInfoParam = new DeviceInfoParam();
                    questionInfoParam.setbMasterDev(true);
                    questionInfoParam.setMasterName(upnpDevice.getName());
                    questionInfoParam.setSecurity(upnpDevice.getSecurity());
                    questionInfoParam.setMasterDevIP(upnpDevice.getIp());
                    questionInfoParam.setUuid(upnpDevice.getUuid());
                    questionInfoParam.setbSSDPOnlie(true);
                    questionInfoParams.add(questionInfoParam);
                }
            }
        }
        return questionInfoParams;
    }

    /**
     * Returns a flat list in which each non-null master is followed immediately by its non-null
     * slaves. A null or empty device list gives an empty list, never null.
     */
    public static List<DeviceInfoParam> getDeviceInfoParams() {
        // 生成upnpDeviceParams
        List<DeviceInfoParam> upnpDeviceParams = new ArrayList<>();

        List<DeviceItem> devs = UpnpDeviceManager.getInstance().getDeviceItems();
        if (devs != null && devs.size() > 0) {
            for (int i = 0; i < devs.size(); i++) {
                DeviceItem dev = devs.get(i);
                if (dev != null) {
                    DeviceInfoParam questionInfoParam = new DeviceInfoParam();
                    questionInfoParam.setbMasterDev(true);
                    questionInfoParam.setMasterName(dev.devStatus.DeviceName);
                    questionInfoParam.setSecurity(dev.devStatus.security);
                    questionInfoParam.setMasterDevIP(dev.IP);
                    questionInfoParam.setUuid(dev.uuid);
                    questionInfoParam.setSlaveName("");
                    questionInfoParam.setbSSDPOnlie(dev.bSSDPOnline);
                    upnpDeviceParams.add(questionInfoParam);

                    // Slaves are looked up by the master's uuid.
                    List<DeviceItem> slaveDevs = WASlaveListDeviceManager.getInstance().getRelatedDevices(dev.uuid);

                    if (slaveDevs != null && slaveDevs.size() != 0) {
                        for (int j = 0; j < slaveDevs.size(); j++) {
                            DeviceItem slave = slaveDevs.get(j);
                            if (slave != null) {
                                // A slave entry takes security, master name and master IP from its
                                // master and stores the master's uuid as router. The slave's own
                                // uuid is not set; only its IP, name and SSDP online flag come
                                // from the slave.
                                DeviceInfoParam questionInfoParam2 = new DeviceInfoParam();
                                questionInfoParam2.setbMasterDev(false);
                                questionInfoParam2.setSecurity(dev.devStatus.security);
                                questionInfoParam2.setRouter(dev.uuid);

                                questionInfoParam2.setMasterDevIP(dev.IP);
                                questionInfoParam2.setSlaveDevIP(slave.IP);
                                questionInfoParam2.setMasterName(dev.devStatus.DeviceName);
                                questionInfoParam2.setSlaveName(slave.devStatus.DeviceName);

                                questionInfoParam2.setbSSDPOnlie(slave.bSSDPOnline);
                                upnpDeviceParams.add(questionInfoParam2);
                            }
                        }
                    }
                }
            }
        }
        return upnpDeviceParams;
    }

    /**
     * The checks run in order: the crash type first, then the two network failure types, then
     * AppConfig.sendLogsToProduct, then the default single address. A null logInfoItem skips the
     * first two checks; with sendLogsToProduct true it then yields the comma-joined two-address
     * list. When logInfoItem is non-null, feedback_type must also be non-null, since equals is
     * called on it. Every branch overwrites the starting value.
     */
    public static String getFeedbackEmail(LogInfoItem logInfoItem) {
        String reuslt = "logs@vendor.example";
        if (logInfoItem != null && logInfoItem.feedback_type.equals("App Crash"))
            reuslt = "android_dev@vendor.example";
        else if (logInfoItem != null && (logInfoItem.feedback_type.equals("Direct NetworkFail") || logInfoItem.feedback_type.equals("Upnp TcpFail"))) {
            reuslt = "android_team@vendor.example";
        } else if (AppConfig.sendLogsToProduct) {
            reuslt = "product@partner.example,logs@vendor.example";
        } else {
            reuslt = "logs@vendor.example";
        }

        return reuslt;
    }

    /**
     * Returns a comma-separated list that always begins with the default log address: three
     * addresses in total when brand is "fan", and five for any other value. brand must be
     * non-null, because equals is called on it.
     */
    public static String getEmailsForBrand(String brand) {
        String reuslt = "logs@vendor.example";

        if (brand.equals("fan")) {
            reuslt = reuslt + ","
                    + "contact1@brand-a.example" + ","
                    + "contact2@brand-b.example";
        } else {
            reuslt = reuslt + ","
                    + "contact3@brand-c.example" + ","
                    + "contact2@brand-b.example" + ","
                    + "customerservice@brand-b.example" + ","
                    + "contact4@brand-b.example";
        }
        return reuslt;
    }

    /**
     * Uses the app-specific external files folder named appTitle plus "Log". Returns an empty
     * string when getExternalFilesDir yields null, for example when shared storage is unavailable.
     */
    public static String getLogDirectory() {
        String result = "";

        if (WAApplication.instance.getExternalFilesDir(appTitle + "Log") != null) {
            String path = WAApplication.instance.getExternalFilesDir(appTitle + "Log").getAbsolutePath();

            result = path;
        }

        return result;
    }

    /**
     * Same lookup as getLogDirectory, but for the appTitle plus "RC" folder, with the same
     * empty-string result when no folder is given.
     */
    public static String getRcDirectory() {
        String result = "";

        if (WAApplication.instance.getExternalFilesDir(appTitle + "RC") != null) {

            result = WAApplication.instance.getExternalFilesDir(appTitle + "RC").getAbsolutePath();
        }

        return result;
    }
}
