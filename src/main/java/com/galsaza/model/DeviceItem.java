package com.galsaza.model;

import com.galsaza.model.newiheartradio.JalsaLinUserInfo;
import com.galsaza.view.pagesdevconfig.UpdateInfo;

import com.zentalia.wiimu.common.utils.JsonMap;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One speaker the app knows: its identity and address, its group role (pendSlave "master",
 * "slave" or "outdoor"; Router is the master's uuid), its status (devStatus, from the HTTP API)
 * and what it plays (devInfoExt), plus the per-device state the screens keep.
 */
public class DeviceItem implements Serializable, Cloneable, com.zentalia.lpmdpkit.bean.LPBaseDevice {
    public String uuid = "";
    public String IP = "";
    public String Name = "";
    public String ssidName = "";
    public String project = "";
    public String Version = "";
    public String serialNum = "";
    public String pendSlave = "";
    public String pendMask = "";
    public String Router = "";
    public String RouterAlias = "";
    public String groupName = "";
    public String slaveListJson = "";
    public String tfResult = "";
    public String usbResult = "";
    public String multicastFindSource = "";
    /** The repair case the device was last handled under; the repair tracking reports it. */
    public String casecode = "";
    public DeviceProperty devStatus = new DeviceProperty();
    public DeviceInfoExt devInfoExt = new DeviceInfoExt();
    public HwErrorInfo hwErrorInfo = new HwErrorInfo();
    public UpdateDeviceOtaInfo updateDeviceOtaInfo;
    public UpdateInfo updateInfo = new UpdateInfo();
    public JalsaLinUserInfo jalsaLinUserInfo;
    public boolean needLoading;
    public boolean usbMode = false;
    public boolean tfMode = false;
    public boolean checkAccessPin = true;
    public boolean isOutdoorDevice = false;
    public com.galsaza.view.pagesmsccontent.remote.RemoteBleHIDStatus remoteBleHIDStatus;
    public boolean bSSDPOnline = false;
    public boolean bOnlineDevice = true;
    public boolean bOfflineDevice = false;
    public int mValue = 0;
    public int enableVlue = 0;
    public int bassValue = 0;
    public int trebleVlue = 0;
    public int reconnect = 0;
    /** Group rows of the device list: 0 members shown, 1 folded, -1 not set yet (shown folded). */
    public int mBtnOpenGroupStatus = -1;
    /** Off this phone's network (ErrorDeviceManager): -1 not set, 1 the first such device, 2 any later one. */
    public int otherNetwork = -1;
    /** The cloud's last report of the speaker's network state (ErrorDeviceManager, repair pages). */
    public transient com.galsaza.utils.cloudRequest.model.CloudDeviceStates cloudDeviceStates;
    /** The stream services the firmware carries (DeviceRegistryListener reads them from the speaker). */
    private com.zentalia.lpmdpkit.bean.StreamServicesCapability servicesCapability =
            new com.zentalia.lpmdpkit.bean.StreamServicesCapability();
    /** The speaker's status reply as key-values (DeviceRegistryListener). */
    public transient JsonMap devStatusKv;
    public String streamid = "";
    public String streamTitle = "";
    public String streamPlayUri = "";
    public String radiodePlayingInfo = "";
    public boolean radiodeStartToPlay_PlaylogSent = false;
    public boolean Radiode_Played = false;
    public long Radiode_Latest_Stream_PushTime = 0;
    private final Map<Class<?>, Object> infos = new HashMap<>();

    /** A device from one entry of a master's slave_list (multiroom:getSlaveList). */
    public static DeviceItem withJsonConvert(JSONObject obj) {
        DeviceItem item = new DeviceItem();
        item.Name = obj.optString("name");
        item.uuid = obj.optString("uuid");
        item.IP = obj.optString("ip");
        item.Version = obj.optString("version");
        item.ssidName = obj.optString("ssid", item.Name);
        item.pendSlave = "slave";
        item.devStatus.DeviceName = item.Name;
        item.devInfoExt.setDeviceUUID(item.uuid);
        item.devInfoExt.setDlnaCurrentVolume(obj.optInt("volume"));
        item.devInfoExt.setDlnaChannel(obj.optInt("channel"));
        item.devInfoExt.setDlnaDesireMute(obj.optString("mute", "0"));
        return item;
    }

    /** Forgets the device's status and what it plays. */
    public void clear() {
        devStatus = new DeviceProperty();
        devInfoExt = new DeviceInfoExt();
    }

    /** A copy whose own fields (role, router, names) can change without touching this item; status and play info are shared. */
    public DeviceItem cloneVal() {
        try {
            return (DeviceItem) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** An int field of the speaker's status reply, or def when absent. */
    public int getStatus(String key, int def) {
        return devStatusKv == null ? def : devStatusKv.get(key, def);
    }

    /** A field of the speaker's status reply as text, or "" when absent. */
    public String getStatusAsString(String key) {
        return devStatusKv == null ? "" : devStatusKv.getAsString(key);
    }

    /** The name to show: the device name, else its SSID. */
    public String getSpeakerName() {
        if (Name != null && Name.length() > 0) return Name;
        return ssidName == null ? "" : ssidName;
    }

    public String firmwareVersion() {
        return devStatus == null || devStatus.firmware == null ? "" : devStatus.firmware;
    }

    /** The uuid without its "uuid:" prefix. */
    public String shortUuid() {
        return uuid == null ? "" : uuid.replaceFirst("^uuid:", "");
    }

    @SuppressWarnings("unchecked")
    public <T> T getInfo(Class<T> cls) {
        return (T) infos.get(cls);
    }

    public <T> void addInfo(Class<T> cls, T info) {
        infos.put(cls, info);
    }

    public com.zentalia.lpmdpkit.bean.StreamServicesCapability getServicesCapability() {
        return servicesCapability;
    }

    public void setServicesCapability(com.zentalia.lpmdpkit.bean.StreamServicesCapability servicesCapability) {
        this.servicesCapability = servicesCapability;
    }
}
