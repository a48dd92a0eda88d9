/*
 * Turns UPnP registry events into the app's device lists. A media renderer whose UDN starts with
 * "uuid:FF" gets a DeviceInfoTask thread. The task queries the device's control info, parses its
 * status and files it as a master or slave in UpnpDeviceManager or WASlaveListDeviceManager, then
 * registers a DeviceService and starts the per-device fetches below. Non-renderer root devices and
 * embedded media servers go to DeviceManager, NasServerRepository and the IP cache. Every removal
 * path ends in onDeviceRemovedByUuid, which clears the item, registry entry, DLNA helper and SSDP
 * record. The infoTasks map holds the latest task per UDN; registry callbacks and several entry
 * points share the locks declared below.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.g00fy2.versioncompare.Version;
import com.zentalia.lpmdpkit.bean.StreamServicesCapability;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.wiimu.common.utils.JsonMap;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.LocalSharedPreferenceUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoParam;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.HwErrorInfo;
import com.galsaza.model.IPCacheItem;
import com.galsaza.model.StaticIPConfig;
import com.galsaza.model.UpdateDeviceOtaInfo;
import com.galsaza.model.event_bus.DeviceAddMessage;
import com.galsaza.model.event_bus.DeviceStatusEventMessage;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.presenter.mcu.UartPresenter;
import com.galsaza.service.errordevice.ErrorDeviceManager;
import com.galsaza.service.offlinedevice.OfflineDeviceManager;
import com.galsaza.utils.FirmwareUpdateHelper;
import com.galsaza.utils.JsonUtils;
import com.galsaza.utils.NetworkUtils3;
import com.galsaza.utils.Util;
import com.galsaza.utils.device.DeviceStateCache;
import com.galsaza.utils.device.IPCacheUtil;
import com.galsaza.utils.device.LanguageUtils;
import com.galsaza.utils.device.SpotifyConnectManager;
import com.galsaza.utils.rxjava.RxBusEventType;
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.audioOutput.data.api.AudioOutputApi;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.capbility.FeatureListFromCapbility;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventDevOnlineMessage;
import com.galsaza.view.pagesdevcenter.device_unity_test.EventRebootMessage;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.UsbMediaHelper;
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository;
import com.galsaza.view.pagesmsccontent.newgroup.NameGroupManager;

import firmware.FirmwareUpgrader;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;
import rxbus.RxBus;
import rxbus.RxBusEvent;
import app.socket.SocketThread;
import app.analytics.TrackReporter;
import device.audioinput.AudioInputHelper;
import callback.RequestCallback;
import callback.ResultCallback;
import l1.OnlineAssist;
import app.device.command.DeviceCommands;
import net.melnonor.IpScanHelper;
import logging.Logger2;
import tr.RegistryListenerBase;
import config.AppConfig;
import app.device.DeviceHelper;
import audiooutput2.AudioOutputClient;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.teleal.cling.model.UpnpDeviceUtils;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.protocol.SsdpDeviceInfo;
import org.teleal.cling.registry.Registry;

/**
 * Add, update and discovery-failure callbacks from the registry enter under registryLock. Plain
 * removal callbacks do not take it; they rely on the ReentrantLock inside onDeviceRemovedByUuid.
 */
public class DeviceRegistryListener extends RegistryListenerBase {
	/**
	 * Maps a device UDN string to its DeviceInfoTask. onDeviceAdded stops and replaces any older
	 * task for the same UDN, and onDeviceUpdated reruns the stored one. stopAllTasks stops every
	 * entry but leaves the entries in the map.
	 */
	private Map infoTasks;
	/**
	 * Held for the whole of onDeviceRemovedByUuid, so two removals never interleave their list,
	 * registry and cache steps.
	 */
	private ReentrantLock lock;
	/**
	 * Time in milliseconds of the last getStatusEx failure, used to throttle failure reports in
	 * fetchStatusEx. It starts at 0, so the first failure is always more than 10 seconds after it
	 * and is reported.
	 */
	private Long lastErrorTime;
	/**
	 * Monitor shared by remoteDeviceAdded, remoteDeviceUpdated and remoteDeviceDiscoveryFailed, so
	 * these three callbacks run one at a time.
	 */
	private final Object registryLock;
	/**
	 * Marker searched for in DeviceIdentity.toString(). The text after it, skipping the marker's
	 * length plus one separator character, is parsed as the descriptor URL, and that URL's host is
	 * used as the device IP.
	 */
	final String descriptorKey;
	
	public DeviceRegistryListener(Application app) {
		descriptorKey = "Descriptor";
		infoTasks = new HashMap();
		lock = new ReentrantLock();
		lastErrorTime = 0L;
		registryLock = new Object();
	}

	/**
	 * Devices passing UpnpDeviceUtils.isMediaRenderer whose UDN starts with "uuid:FF" get a DeviceItem and a
	 * DeviceInfoTask. Other devices passing that check are ignored. Root devices otherwise go to
	 * DeviceManager and the media server cache, and non-root devices contribute only their
	 * embedded devices that pass UpnpDeviceUtils.isMediaServer.
	 */
	public synchronized void onDeviceAdded(Device device, boolean renewCache) {
		Device embeddedDevice = null;
        String deviceTypeInfo = null;
        String deviceStringIP = null;
        if (device == null) {
            return;
        } else {
            deviceTypeInfo = device.getType().toString();
            String deviceUDN = null;
            // A failure in this block is only logged. Classification below still runs with
            // whatever UDN and IP were reached before the exception.
            try {
                DeviceIdentity deviceIdentity = device.getIdentity();
                deviceUDN = deviceIdentity.getUdn().toString();
                // on a parse failure the IP keeps the last intermediate value
                deviceStringIP = deviceIdentity.toString();
                deviceStringIP = deviceStringIP.substring(deviceStringIP
                        .indexOf(this.descriptorKey) + this.descriptorKey.length() + 1);
                URL deviceURL = new URL(deviceStringIP);
                deviceStringIP = deviceURL.getHost();
                deviceURL.getPort();
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info("UPnP", "UpnpRegistryListener:deviceAdded: Exception : " + e);
            }
			if (UpnpDeviceUtils.isMediaRenderer(deviceTypeInfo)){
				// Both sides are upper-cased with Locale.ENGLISH, so the prefix test is
				// case-insensitive and does not change under locales with special casing rules,
				// such as Turkish dotless i.
				if(deviceUDN.toUpperCase(Locale.ENGLISH).startsWith("UUID:FF".toUpperCase(Locale.ENGLISH))){
					// The raw Device is registered with DeviceManager before the IP check. A
					// device whose IP could not be parsed is therefore still known to
					// DeviceManager, but it gets no DeviceItem and no task.
					DeviceManager.getInstance().addDevice(device);
					Logger2.info("UPnP", "UpnpRegistryListener:deviceAdded: IP="+deviceStringIP+",devtypeInfo:"+deviceTypeInfo+": device online");
					if(deviceStringIP == null){
						return;
					}
					// A fresh item carries only IP, uuid and the SSDP-online flag. The name is
					// seeded from the IP cache's service name, and a blank name or the literal
					// text "null" becomes an empty name.
					DeviceItem deviceItem = new DeviceItem();
					deviceItem.IP = deviceStringIP;
					deviceItem.uuid = deviceUDN;
					deviceItem.bSSDPOnline = true;
					
					IPCacheItem ipCacheItem = IPCacheUtil.INSTANCE.getItem(deviceUDN);
					if(ipCacheItem != null) {
                        String serviceName = ipCacheItem.getServiceName();
                        if (TextUtils.isEmpty(serviceName) || serviceName.equals("null")) {
                            deviceItem.Name = "";
                        } else {
                            deviceItem.Name = serviceName;
                        }
                    }
					
					Logger2.info("UPnP","UpnpRegistryListener:deviceAdded: source="+SsdpDeviceInfo.getInstance().getSource(deviceUDN));
					
					// When a group operation is running and this UDN is the slave UUID it names,
					// groupSearchInProgress is raised for FragMenuContentRT.
					if(FragMenuContentRT.groupOperationInProgress && deviceUDN.equals(FragMenuContentRT.slaveGroupUUID)){
						FragMenuContentRT.groupSearchInProgress = true;
					}
					// The item is recorded in UpnpDeviceManager.offlineDevices under its UDN
					// before any status query has run.
					UpnpDeviceManager.offlineDevices.put(deviceUDN, deviceItem);
					
					if(AppConfig.onlineAssistEnabled) {
						OnlineAssist.bindDevice(deviceStringIP, deviceUDN);
					}
					
					// False marks this as a first add. The task later reads this flag as
					// inDeviceUpdate and calls startCheckUpdate only when it is false.
					// onDeviceUpdated sets it true before rerunning a task, so the update check is
					// skipped on that path.
					DeviceStateCache.setConnected(deviceUDN, false);
					// The old task for the same UDN is stopped before it is replaced, so its late
					// callbacks see stopped and return instead of filing the item twice.
					DeviceInfoTask infoTask = (DeviceInfoTask) infoTasks.remove(deviceUDN);
                    if (infoTask != null) {
                        infoTask.stop();
                    }
					infoTask = new DeviceInfoTask(device, deviceItem);
					// Each task runs on its own new thread. run() first sleeps a random 20 to 299
					// ms before querying.
					new Thread(infoTask).start();
				    infoTasks.put(deviceUDN, infoTask);
				}
			} else if(device.isRoot()) {
				DeviceManager.getInstance().updateDevice(device);
				cacheMediaServer(device);
			} else {
				// For non-root devices only the embedded devices that are media servers are taken.
				// Null entries in the array are skipped.
				Device[] deviceArray = device.getEmbeddedDevices();
				if(deviceArray != null) {
                    int i;
                    for(i = 0; i < deviceArray.length; ++i) {
                        embeddedDevice = deviceArray[i];
                        if(embeddedDevice == null) {
                            continue;
                        }
                        if(UpnpDeviceUtils.isMediaServer(embeddedDevice.getType().toString())) {
                            DeviceManager.getInstance().updateDevice(embeddedDevice);
                            this.cacheMediaServer(embeddedDevice);
                        }
                    }
                }
			}
        }
	}

	/**
	 * Handles a device leaving. Optional test events are posted first, then the full cleanup by
	 * UDN runs, then media-server-specific removal. A null device is ignored.
	 */
	public void onDeviceRemoved(Device device) {
		if (device == null) {
            return;
        }
        String deviceUDN = device.getIdentity().getUdn().toString();
        // In reboot-test mode, an EventRebootMessage with status 5 carrying the identity text and
        // the UDN is posted to EventBus subscribers.
        if (AppConfig.rebootTestEnabled) {
            Logger2.info("UPnP", "UpnpRegistryListener:deviceRemoved: RebootUnitTest Device Removed");
            String deviceIdentity = device.getIdentity().toString();
            EventRebootMessage eventRebootMsg = new EventRebootMessage(deviceIdentity, 5);
            eventRebootMsg.setUpnp_uuid(deviceUDN);
            EventBus.getDefault().post(eventRebootMsg);
        }

        // In on/off-line test mode, an EventDevOnlineMessage with status 5, the identity text and
        // the UDN is posted the same way.
        if (AppConfig.onOffTestEnabled) {
            Logger2.info("UPnP", "UpnpRegistryListener:deviceRemoved: OnOffLineUnitTest Device Removed");
            EventDevOnlineMessage devOnlineMsg = new EventDevOnlineMessage();
            devOnlineMsg.setDevIP(device.getIdentity().toString());
            devOnlineMsg.setStatus(5);
            devOnlineMsg.setUuid(deviceUDN);
            EventBus.getDefault().post(devOnlineMsg);
        }
        // Cleanup by UDN runs for every device type, renderer or not. Only the steps after it
        // depend on the type.
        if (deviceUDN != null) {
            this.onDeviceRemovedByUuid(deviceUDN);
        }
        DeviceType deviceType = device.getType();
        if (deviceType == null) {
            return;
        }
        String deviceTypeString = deviceType.toString();
        if (deviceTypeString == null) {
            return;
        }
        // Media servers are also removed from DeviceManager by object and from
        // NasServerRepository. A missing type or type string skips this step.
        if (UpnpDeviceUtils.isMediaServer(deviceTypeString)) {
            DeviceManager.getInstance().removeDevice(device);
            NasServerRepository.getInstance().removeByDevice(device);
        }
	}

    /**
     * Called from remoteDeviceUpdated only for renderers whose UDN has the "uuid:FF" prefix. A UDN
     * without a task is ignored. It is synchronized on the listener, like onDeviceAdded.
     */
    public synchronized void onDeviceUpdated(String uuid, String ip, RemoteDevice device) {
        DeviceInfoTask deviceInfoTask = (DeviceInfoTask) infoTasks.get(uuid);
        if (deviceInfoTask == null) {
            return;
        }
        boolean inRetry = deviceInfoTask.inRetry;
        Logger2.debug("UPnP", "UpnpRegistryListener:deviceUpdate: IP=" + deviceInfoTask.deviceItem.IP + " infoTask inRetry:" + inRetry);
        // inRetry is true while a control-info query is outstanding or a retry is pending.
        // Returning here keeps an SSDP update from starting a second query for the same device
        // alongside the first.
        if (inRetry) {
            return;
        }
        // The task's own item takes the new IP only when one was parsed, so its next query goes to
        // the current address.
        if (!TextUtils.isEmpty(ip)) {
            deviceInfoTask.deviceItem.IP = ip;
        }
        // A device already in the master list is refreshed in place: its property is reread to
        // check stream capability, and it is put back into the list. A device that is not listed
        // yet has its task rerun, flagged as an update.
        DeviceItem deviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
        if (deviceItem != null) {
            //update deviceItem's new ip
            deviceItem.IP = ip;
            //update music service states
            DeviceSettingAction.getDeviceProperty(deviceItem, new DeviceSettingAction.PropertyCallback() {
                @Override
                public void onFailure(Throwable e) {

                }

                @Override
                public void onSuccess(String hexValueStr, DeviceProperty deviceProperty) {
                    // Capability is fetched only for devices that report version control. The item
                    // is changed and music sources refreshed only when the new capability's text
                    // differs from the stored one, so repeated SSDP updates do not rebuild the
                    // source menu.
                    if (deviceProperty.hasVersionControl()) {
                        //得到StreamServicesCapability
                        DeviceService.fetchStreamCapability(device, new ResultCallback<Map>() {
                            @Override
                            public void onFailure(Throwable error) {
                                error.printStackTrace();
                            }

                            @Override
                            public void onSuccess(Map data) {
                                if (data != null) {
                                    if (data.containsKey("StreamCapability")) {
                                        Object object = data.get("StreamCapability");
                                        if (object != null) {
                                            Logger2.debug("UPnP", "deviceName = " + deviceItem.Name + " StreamCapability : " + object);
                                            StreamServicesCapability capability = com.zentalia.lpmdpkit.utils.JsonUtils.fromJson(object.toString(), StreamServicesCapability.class);// JSON 解析
                                            if (capability != null && !TextUtils.isEmpty(capability.getVersion())) {
                                                //得到有效的StreamServicesCapability
                                                if (!TextUtils.equals(capability.toString(), deviceItem.getServicesCapability().toString())) {
                                                    deviceItem.setServicesCapability(capability);
                                                    Logger2.debug("UPnP", "UpnpRegistryListenerupdate music service:" + deviceInfoTask.deviceItem.IP);
                                                    //当StreamServicesCapability 更新时更新sourceItems
                                                    MenuSlideModel.getInstance().refreshMusicSources(false);
                                                }
                                                return;
                                            }
                                        }

                                    }
                                }
                                // Reached when data, the StreamCapability key, its value or the
                                // parsed version is missing. It routes to onFailure, which only
                                // prints the stack trace.
                                this.onFailure(new Exception("getStreamServicesCapability error"));
                            }
                        });
                    }
                }
            });

            // putDeviceItem is called right after the property request is issued, without waiting
            // for its callback, so the list sees the new IP at once.
            UpnpDeviceManager.getInstance().putDeviceItem(deviceItem);
            Logger2.debug("UPnP", "UpnpRegistryListener:deviceUpdate: IP=" + deviceInfoTask.deviceItem.IP + " exist in devices.");
        } else {
            // Marking the device connected makes the rerun task skip startCheckUpdate, because
            // this path is an update rather than a first add.
            DeviceStateCache.setConnected(uuid, true);
            new Thread(deviceInfoTask).start();
        }
    }

	/**
	 * Asks the device for its audio-output feature list and stores the result on the item, keyed
	 * by FeatureListFromCapbility.class. Failures are only logged. The info task calls this only
	 * when AudioOutputApi.isSupported returns true.
	 */
	public void fetchFeatureCapability(DeviceItem item){

		AudioOutputApi.getFeatureCapability(item,new RequestCallback(){

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object object) {

				FeatureListFromCapbility capbility = (FeatureListFromCapbility) object;
				Logger2.info("UI","getFeatureCapbility success:"+capbility);
				handleFeature(capbility);
			}

			private void handleFeature(FeatureListFromCapbility capbility){
				item.addInfo(FeatureListFromCapbility.class,capbility);
			}

			@Override
			public void onFailure(Throwable e) {
				Logger2.info("UI","getFeatureCapbility error:"+e);
			}

			@Override
			public void onCompleted() {

			}
		});
	}

    /**
     * Uses the same descriptor parsing as onDeviceAdded: the text after descriptorKey and one
     * separator character is read as a URL, and its host is returned. Any exception yields null,
     * including a null device or identity, because those throw inside the try.
     */
    public String getIpFromDevice(RemoteDevice device) {
        String str = null;// 结果字符串

        try {
            DeviceIdentity identity = device.getIdentity();
            String identStr = identity.toString();
            int startIndex = identStr.indexOf(descriptorKey);
            str = identStr.substring(startIndex + descriptorKey.length() + 1);
            URL url = new URL(str);
            str = url.getHost();
        } catch (Exception e) {
            Logger2.debug("UPnP","UpnpRegistryListener:getIPFromDevice: Exception : " + e);
        }
        return str;
    }
	
    /**
     * Copies networkHealth.disconnectedCount from the JSON reply into devStatus.disconnectedCount.
     * For example, a body of {"networkHealth":{"disconnectedCount":3}} stores 3. A missing object
     * or field leaves the old value. A null reply or a parse error goes to onError, which only
     * logs.
     */
    public void fetchNetworkHealth(DeviceItem item) {
        DeviceSettingAction.getNetworkHealth(item, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) {
                    this.onError(new Exception("response is null"));
                } else {
                    String resultStr = ((ApiResponse) object).body;
                    Logger2.info("UI", "getNetworkHealth success:" + resultStr);
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        if (jsonObject.has("networkHealth")) {
                            JSONObject networkHealthObject = jsonObject.getJSONObject("networkHealth");
                            if (networkHealthObject.has("disconnectedCount")) {
                                item.devStatus.disconnectedCount = networkHealthObject.getInt("disconnectedCount");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        this.onError(new Exception(e));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Logger2.info("UI", "getNetworkHealth e:" + e);
            }
        });
    }

    /**
     * Derives devStatus.audio_output_type from the reply. Source "1" forces "3"; any other source
     * copies the hardware value. For example, {"source":"1","hardware":"2"} gives "3", while
     * {"source":"0","hardware":"2"} gives "2". A missing key makes getString throw, so the stored
     * value is left unchanged.
     */
    private void fetchAudioOutputMode(final DeviceItem item) {
        if (item == null) return;

        DeviceSettingAction.getAudioOutputHardwareMode(item, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                if (object == null) {
                    onError(new Exception("err"));
                } else {
                    String jsonContent = ((ApiResponse) object).body;
                    Logger2.info("UI", "getNewAudioOutputHardwareMode success:" + jsonContent);
                    try {
                        JSONObject json = new JSONObject(jsonContent);
                        String source = json.getString("source");
                        String hardware = json.getString("hardware");
                        String outputType = "";
                        if (source.equals("1")) {
                            outputType = "3";
                        } else {
                            outputType = hardware;
                        }
                        item.devStatus.audio_output_type = outputType;
                    } catch (JSONException e) {
                        onError(e);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Logger2.info("UI", "getNewAudioOutputHardwareMode e:" + e);
            }
        });
    }

    /**
     * Asks NameGroupManager for the device's named group list. The info task calls this only when
     * notifyGroupEnabled is set.
     */
    private void notifyGroupChanged(final DeviceItem item) {
        if (item == null) return;
        NameGroupManager.INSTANCE.getNameGroupList(item);
    }

    /**
     * Reads the device's digital-input audio type support. Only a reply starting with "0x", in any
     * case, is parsed with MenuBarUtils.parseHexValue and narrowed to int into
     * devStatus.audio_type_support. An empty reply, any other reply or a parse error leaves the
     * field unchanged.
     */
    private void fetchDigitalInputSupport(final DeviceItem item) {
        if (item == null) return;

        DeviceSettingAction.sendCommand(item, "getDigitalInputAudioTypeSupport", new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onFailure(Throwable t) {
                Logger2.info("UI", item.IP + " getDigitalInputAudioTypeSupport failed:" + t.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String response) {
                Logger2.info("UI", item.IP + " getDigitalInputAudioTypeSupport success:" + response);
                if (TextUtils.isEmpty(response)) return;

                if (!response.toLowerCase().startsWith("0x")) return;
                try {
                    long type = MenuBarUtils.parseHexValue(response);
                    item.devStatus.audio_type_support = (int) type;
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Parses the reply into HwErrorInfo on the item, then sets the sound-card flag. It is true if
     * any value collected under soundCardHwError equals "1", and false if the key is present but
     * no value does. For example, values ["0","1"] give true. If the key is absent, the flag keeps
     * what the parsed object holds. An "unknown command" reply only logs.
     */
    private void fetchHwErrorInfo(final DeviceItem item){
        if(item==null){
            return;
        }
        DeviceSettingAction.sendCommand(item, "getHwErrorInfo", new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onFailure(Throwable t) {
                Logger2.info("UI", item.IP + " getHwErrorInfo failed:" + t.getLocalizedMessage());
            }

            @Override
            public void onSuccess(String response) {
                Logger2.info("UI", item.IP + " getHwErrorInfo success:" + response);

                if(response.equalsIgnoreCase("unknown command")){
                    this.onFailure(new Throwable("content is error"));
                }else{
                    HwErrorInfo hwErrorInfo = (HwErrorInfo) JsonUtils.Companion.getInstance().fromJson(response,HwErrorInfo.class);
                    if (hwErrorInfo != null) {
                        item.hwErrorInfo = hwErrorInfo;
                        String key = "soundCardHwError";
                        //sound card hw error
                        if (!TextUtils.isEmpty(response) && response.contains(key)) {
                            //1代表sound card hw error
                            List<String> list = JsonUtils.Companion.getInstance().collectListByKey(response, key);
                            if (list != null) {
                                for (String code : list) {
                                    if (TextUtils.equals(code, "1")) {
                                        item.hwErrorInfo.setBSoundCardHwError(true);
                                        return;
                                    }
                                }
                            }
                            item.hwErrorInfo.setBSoundCardHwError(false);
                        }
                    }
                }

            }

        });


    }

    /**
     * Updates the device's IP cache entry from its static-IP settings, and only when
     * staticIpConfigEnabled is set. The reply is ignored if it is null, not an ApiResponse,
     * "unknown command" or unparsable, or if the device has no cache entry.
     */
    private void fetchStaticIpConfig(final DeviceItem deviceItem) {
        if (!AppConfig.staticIpConfigEnabled) return;
        if (deviceItem == null) return;

        DeviceSettingAction.getStaticIpInfo(deviceItem, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) return;

                if (object instanceof  ApiResponse) {
                    String resultStr = ((ApiResponse) object).body;
                    Logger2.info("UI", deviceItem.IP + " getStaticConfig:success:" + resultStr);

                    if(resultStr.equalsIgnoreCase("unknown command")){
                        return;
                    }

                    StaticIPConfig staticConfig = (StaticIPConfig) JsonUtils.Companion.getInstance().fromJson(resultStr,StaticIPConfig.class);
                    if(staticConfig == null) return;

                    IPCacheUtil ipCacheUtil = IPCacheUtil.INSTANCE;
                    IPCacheItem ipCacheItem = ipCacheUtil.getItem(deviceItem.uuid);
                    if (ipCacheItem == null) return;
                    String apcli0 = deviceItem.devStatus.apcli0;
                    if (TextUtils.equals(apcli0, "0.0.0.0") || TextUtils.isEmpty(apcli0)) {//静态ip可能是以太网连接
                        if (staticConfig.getEthStaticIpEnable() == 1) {
                            ipCacheItem.setBDeviceStaticIP(true);
                            String cacheIp = ipCacheItem.getIp();
                            String ethStaticIp = staticConfig.getEthStaticIp();
                            // Any prefix-length suffix is cut at the last slash, so "a.b.c.d/24"
                            // becomes "a.b.c.d". With no slash, or a slash at index 0, the string
                            // is kept whole.
                            int index = ethStaticIp.lastIndexOf("/");
                            if (index > 0) {
                                ethStaticIp = ethStaticIp.substring(0, index);
                            }
                            // The cached IP changes only for a non-empty value that differs from
                            // the cached one. The static flag is set in either case.
                            if (!TextUtils.isEmpty(ethStaticIp) && !TextUtils.equals(cacheIp, ethStaticIp)) {
                                ipCacheItem.setIp(ethStaticIp);
                            }
                        } else {
                            ipCacheItem.setBDeviceStaticIP(false);
                        }
                    } else {
                        // With a non-empty, non-zero apcli0, the WLAN settings are used in the
                        // same way as the Ethernet ones above.
                        if (staticConfig.getWlanStaticIpEnable() == 1) {
                            ipCacheItem.setBDeviceStaticIP(true);
                            String cacheIp = ipCacheItem.getIp();
                            String wlanStaticIp = staticConfig.getWlanStaticIp();
                            int index = wlanStaticIp.lastIndexOf("/");
                            if (index > 0) {
                                wlanStaticIp = wlanStaticIp.substring(0, index);
                            }
                            if (!TextUtils.isEmpty(wlanStaticIp) && !TextUtils.equals(cacheIp, wlanStaticIp)) {
                                ipCacheItem.setIp(wlanStaticIp);
                            }
                        } else {
                            ipCacheItem.setBDeviceStaticIP(false);
                        }
                    }
                    // The entry is saved whenever a config was parsed, even when only the static
                    // flag changed.
                    ipCacheUtil.save(ipCacheItem);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Logger2.info("UI", deviceItem.IP + " getStaticConfig:failed:" + e.getLocalizedMessage());
                IPCacheItem ipCacheItem = IPCacheUtil.INSTANCE.getItem(deviceItem.uuid);
                if (ipCacheItem == null) {
                    return;
                }
            }
        });

    }

    /**
     * Sends a getStatusEx request to the given IP, using the HTTP client that
     * HttpApiBase.forScheme picks for the security value. Success only logs the body. A failure
     * marks the uuid disconnected in DeviceStateCache and may report to TrackReporter.
     */
    private void fetchStatusEx(final String ip, final String security, final String uuid) {
        HttpApiBase api = HttpApiBase.forScheme(security);
        DeviceInfoParam deviceInfoParam = new DeviceInfoParam();
        deviceInfoParam.IP = ip;
        deviceInfoParam.security = security;
        String url = DeviceCommands.getStatusEx(deviceInfoParam);
        Logger2.info("UPnP", "UpnpRegistryListener:getStatusEx: getStatusEx url:" + url);
        api.getAsync(url, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if (object == null) {
                    this.onError(new Exception("error"));
                } else {
                    String resultStr = ((ApiResponse) object).body;
                    Logger2.info("UPnP", "UpnpRegistryListener:getStatusEx: onSuccess result:" + resultStr);
                }
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                Logger2.info("UPnP", "UpnpRegistryListener:getStatusEx: onFailure--->" + e);
                DeviceStateCache.INSTANCE.markDeviceDisconnected(uuid);
                long currentTime = System.currentTimeMillis();
                long errorTimeDelta = currentTime - lastErrorTime;
                // A failure within 10 seconds of the previous one only moves the time stamp. For
                // example, failures at 0, 4, 8 and 20 seconds: 0 reports, 4 and 8 do not, and 20
                // reports because it is 12 seconds after 8. A steady stream of failures less than
                // 10 seconds apart therefore reports only its first.
                if (errorTimeDelta < 10000) {
                    lastErrorTime = currentTime;
                } else {
                    lastErrorTime = currentTime;
                    if (e != null) {
                        String msg = e.getMessage();
                        // Error type 0 when the message contains "refused", otherwise 1. The same
                        // rule is used for the third-failure report in DeviceInfoTask.
                        int errorType = !msg.contains("refused") ? 1 : 0;
                        TrackReporter.getInstance().reportHttpCommand(uuid, errorType, "GetStatusEx", e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * Runs only for devices whose ota_api_ver is at least "3.0" by the Version library's
     * comparison; for example "2.9" returns early and "3.1" proceeds. The parsed reply replaces
     * updateDeviceOtaInfo. An empty reply is ignored, and "unknown command" only logs.
     */
    private void fetchMvOtaInfo(final DeviceItem item) {
        if (item == null) return;

        Version version = new Version(item.devStatus.ota_api_ver);
        if (!version.isAtLeast("3.0")) return;
        Logger2.info("UI", item.IP + " getMvRemoteUpdateDeviceOtaInfo++");
        DeviceSettingAction.sendCommand(item, "getMvRemoteUpdateDeviceOtaInfo", new DeviceSettingAction.StringResultCallback() {
            @Override
            public void onFailure(Throwable t) {
                Logger2.info("UI", item.IP + " getMvRemoteUpdateDeviceOtaInfo:failed:" + (t != null ? t.getLocalizedMessage() : ""));
            }

            @Override
            public void onSuccess(String response) {
                //response json
                if (TextUtils.isEmpty(response)) return;
                if (response.equalsIgnoreCase("unknown command")) {
                    this.onFailure(new Exception("unknown command"));
                } else {
                    Logger2.info("UI", item.IP + " getMvRemoteUpdateDeviceOtaInfo:success:" + response);
                    item.updateDeviceOtaInfo = (UpdateDeviceOtaInfo) JsonUtils.Companion.getInstance().fromJson(response, UpdateDeviceOtaInfo.class);
                }
            }

        });
    }

    /**
     * 判断设备是否应该被接受,不接受的设备会被移除
     */
    private boolean shouldAcceptDevice(DeviceProperty deviceProperty, Device device) {
        // A project for which IpScanHelper.isSupportedModel returns true is rejected here.
        // Rejection calls onDeviceRemoved, so the device is cleared from the lists and the
        // registry rather than just skipped.
        if (IpScanHelper.isSupportedModel(deviceProperty.project)) {
            onDeviceRemoved(device);
            return false;
        }
        // allowKnownUuid skips the uuid-prefix test, so every device that passed the model test is
        // accepted.
        if (AppConfig.allowKnownUuid) {
            return true;
        }
        // Otherwise a devStatus uuid whose prefix Util.hasKnownUuidPrefix recognises is removed
        // and rejected.
        if (Util.hasKnownUuidPrefix(deviceProperty.uuid)) {
            onDeviceRemoved(device);
            return false;
        }
        return true;
    }

    /**
     * Starts a silent firmware upgrade only when devStatus.hardware equals one of the two strings
     * tested below, passing the fixed arguments "2:0" and "5:0". Any other hardware does nothing.
     * SilenceUpgradeCallback only logs the result.
     */
    private void setSilenceUpgrade(final DeviceItem deviceItem) {
        if (deviceItem == null) return;
        DeviceProperty deviceProperty = deviceItem.devStatus;
        if (deviceProperty != null) {
            String hardVersion = deviceProperty.hardware;
            if (hardVersion.equals("AmlogicA113") || hardVersion.equals("ALLWINNER-R328")) {
                String sn = "2:0";
                String value = "5:0";
                HttpApiBase.ResultCallback silenceUpgradeCallback = new SilenceUpgradeCallback(this);
                FirmwareUpgrader.startSilentUpgrade(deviceItem, sn, value, silenceUpgradeCallback);
            }
        }
    }

    /**
     * Removes the device from the UPnP registry using the overload that matches its concrete type.
     * Any other Device subclass is left alone, and exceptions are only logged.
     */
    private void removeDeviceFromRegistry(Device device) {
        Registry registry = WAApplication.instance.upnpManager.getRegistry();
        if (registry == null) return;
        try {
            if (device instanceof LocalDevice) {
                Logger2.info("UPnP", "UpnpRegistryListener:removeDeviceByRegister: Remove LocalDevice" + device.getIdentity().getUdn().toString());
                registry.removeDevice((LocalDevice) device);
            } else if (device instanceof RemoteDevice) {
                RemoteDevice remoteDevice = (RemoteDevice) device;
                Logger2.debug("UPnP", "UpnpRegistryListener:removeDeviceByRegister: Remove RemoteDevice: " + remoteDevice.getIdentity().getUdn().toString());
                registry.removeDevice(remoteDevice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.warn("UPnP", "UpnpRegistryListener:removeDeviceByRegister: remove device error: " + e);
        }
    }

    /**
     * Walks the master list and stops at the first entry that matches the new item. The same UPnP
     * uuid removes that list entry and its DLNA helper, so registerDlnaDevice adds it afresh. The
     * same devStatus uuid under a different UPnP uuid runs full offline handling for the old
     * entry.
     */
    private void removeDuplicateDevice(DeviceItem newItem) {
        List<DeviceItem> masterDeviceItems = UpnpDeviceManager.getInstance().getMasterDeviceItems();
        if (masterDeviceItems == null || masterDeviceItems.isEmpty()) return;

        for (int i = 0; i < masterDeviceItems.size(); i++) {
            if (newItem.uuid.equals(masterDeviceItems.get(i).uuid)) {
                UpnpDeviceManager.getInstance().removeDeviceItemExact(newItem.uuid);
                DlnaServiceProviderPool.getInstance().removeDlnaHelper(newItem.uuid);
                return;
            } else if (newItem.devStatus.uuid.equals(masterDeviceItems.get(i).devStatus.uuid)) {
                onDeviceRemovedByUuid(masterDeviceItems.get(i).uuid);
                return;
            }
        }

    }

    /**
     * 刷新设备
     *
     * @param deviceItem
     */
    private void refreshDevice(final DeviceItem deviceItem) {
        // The only work here is setTimezone with syncTimezone false. Both callback branches just
        // defer to ResponseCallback.
        loadDeviceStatus(deviceItem, false, new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
        });
        //设置静默升级
        if (AppConfig.silenceUpgradeEnabled) scheduleSilenceUpgrade(deviceItem);
        // checkAccessPin runs right after, independent of the timezone call's result.
        if (AppConfig.checkAccessPinEnabled) checkAccessPin(deviceItem);
    }

    /**
     * Calls DeviceSettingAction.setTimezone when the item and its devStatus both exist. Otherwise
     * it reports "device item null" to the callback, if one is given.
     */
    private void loadDeviceStatus(DeviceItem deviceItem, boolean syncTimezone, ResponseCallback callback) {
        if (deviceItem != null && deviceItem.devStatus != null) {
            DeviceSettingAction.setTimezone(deviceItem, syncTimezone, callback);
        } else {
            if (callback != null) {
                callback.onError(new Exception("device item null"));
            }
        }
    }

    /**
     * 延迟进行静默升级
     *
     * @param deviceItem
     */
    private void scheduleSilenceUpgrade(final DeviceItem deviceItem) {
        // The flag is checked again, so the method also works when called without the caller's
        // check.
        if (!AppConfig.silenceUpgradeEnabled) return;
        // Delayed by 2000 ms on the main looper, so setSilenceUpgrade runs on the main thread
        // rather than on the info task's thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> setSilenceUpgrade(deviceItem), 2000);
    }

    /**
     * Records a media server. It always goes into NasServerRepository. Then UDN, host and port are
     * parsed from the descriptor as in onDeviceAdded, with port 0 on failure. A new IP cache item
     * is built from SSDP fields and saved; an existing item only gets its location filled in when
     * that is empty.
     */
    private void cacheMediaServer(Device device) {
        if (device == null) {
            return;
        }
        NasServerRepository.getInstance().put(device);
        String udn = null;
        String descriptor = null;
        int port = 0;

        try {
            DeviceIdentity identity = device.getIdentity();
            udn = identity.getUdn().toString();
            descriptor = identity.toString();
            descriptor = descriptor.substring(descriptor.indexOf(descriptorKey) + descriptorKey.length() + 1);
            URL descriptorUrl = new URL(descriptor);
            descriptor = descriptorUrl.getHost();
            port = descriptorUrl.getPort();
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.info("UPnP", "UpnpRegistryListener:deviceAdded: Exception : " + e);
            port = 0;
        }

        DeviceDetails details = device.getDetails();
        // With saveModelNameEnabled, the model name is stored per UDN in shared preferences. It is
        // reported to TrackReporter only while no name is stored yet, which normally means once
        // per server.
        if (AppConfig.saveModelNameEnabled) {
            DeviceIdentity identity = device.getIdentity();
            if (identity != null) {
                String udnStr = identity.getUdn().toString();
                String modelName = LocalSharedPreferenceUtil.MediaServerInfo.getModelName(udnStr);
                if (TextUtils.isEmpty(modelName)) {
                    modelName = details.getModelDetails().getModelName();
                    LocalSharedPreferenceUtil.MediaServerInfo.saveModelName(udnStr, modelName);
                    TrackReporter.getInstance().reportNasModel(modelName);
                }
            }
        }

        if (details != null) {
            String friendName = details.getFriendlyName();
            Logger2.info("UPnP", "UpnpRegistryListener:deviceAdded:friendlyName=" + friendName + ": add MediaServer ");
        }

        IPCacheUtil ipCacheUtil = IPCacheUtil.INSTANCE;
        IPCacheItem ipCacheItem = ipCacheUtil.getItem(udn);
        String location = SsdpDeviceInfo.getInstance().getLocation(udn);
        if (ipCacheItem == null) {
            String desc = SsdpDeviceInfo.getInstance().getServer(udn);
            String security = SsdpDeviceInfo.getInstance().getSecurity(udn);
            String usn = SsdpDeviceInfo.getInstance().getUsn(udn);
            String st = SsdpDeviceInfo.getInstance().getSearchTarget(udn);
            String friendName = details.getFriendlyName();
            // The argument order matches registerDlnaDevice's cache item: IP, uuid, UPnP uuid,
            // security, server description and name. A media server uses its UDN for both uuid
            // arguments and is flagged with media-server value "1".
            ipCacheItem = new IPCacheItem(descriptor, udn, udn, security, desc, friendName);
            ipCacheItem.setLocation(location);
            ipCacheItem.setMediaServer("1");
            ipCacheItem.setPort(port);
            ipCacheItem.setUsn(usn);
            ipCacheItem.setSt(st);

            ipCacheUtil.save(ipCacheItem);

            Logger2.info("UPnP", "UpnpRegistryListener:mediaServerAdded: serverItem=" + ipCacheItem + ": server online");
        } else {
            if (TextUtils.isEmpty(ipCacheItem.getLocation())) {
                ipCacheItem.setLocation(location);
                ipCacheUtil.save(ipCacheItem);
            }
        }
    }

    /**
     * Sets checkAccessPin to true only when the status reply body is exactly "OK". An error sets
     * it to false, and a null response leaves it unchanged.
     */
    private void checkAccessPin(final DeviceItem deviceItem) {
        DeviceSettingAction.getDeviceStatus(deviceItem, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                Logger2.debug("UPnP", "checkAccessPin:onFailure:e= " + e);
                deviceItem.checkAccessPin = false;
            }

            @Override
            public void onSuccess(Object object) {
                ApiResponse response = (ApiResponse) object;
                if (response == null) return;
                Logger2.debug("UPnP", "checkAccessPin: onSuccess " + response.body);
                deviceItem.checkAccessPin = TextUtils.equals(response.body, "OK");
            }
        });
    }

	/**
	 * Clears all SSDP device info, then stops every stored task. The SSDP info is cleared even
	 * when there are no tasks. Map entries stay, so a later onDeviceUpdated can rerun a stopped
	 * task, because queryControlDeviceInfo clears stopped again.
	 */
	public synchronized void stopAllTasks() {
		SsdpDeviceInfo.getInstance().clear();
        if (infoTasks == null || infoTasks.size() <= 0) return;
        Set<Map.Entry> infoTasksSet = infoTasks.entrySet();
        if (infoTasksSet == null) return;
        Iterator<Map.Entry> taskIterator = infoTasksSet.iterator();
        if (taskIterator == null) return;
        while (taskIterator.hasNext()) {
            Map.Entry next = taskIterator.next();
            if (next == null) continue;
            DeviceInfoTask deviceInfoTask = (DeviceInfoTask) next.getValue();
            if (deviceInfoTask != null) {
                deviceInfoTask.stop();
            }
        }
    }
	/**
	 * Files a device whose role changed where it now belongs: a slave goes to the slave list and leaves the list of
	 * masters, anything else (a slave made a master) goes to the list of masters. The device list is told.
	 */
	public void updateDevice(DeviceItem item) {
		// Only the exact string "slave" moves the item to the slave list. Null or any other value
		// takes the master path.
		if ("slave".equals(item.pendSlave)) {
			UpnpDeviceManager.getInstance().removeDeviceItemExact(item.uuid);
			WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(item.uuid, item);
		} else {
			UpnpDeviceManager.getInstance().putDeviceItem(item);
		}
		RightFragObservable.getInstance().notifyDeviceUpdated(item.uuid);
	}

	/** Reads the status of a listed device (master or slave) again and tells the device list. */
	public void refreshDevice(final String uuid) {
		// The master list is searched first, then the slave list. An unknown uuid does nothing.
		DeviceItem item = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuid);
		if (item == null) {
			item = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuid);
		}
		if (item == null) {
			return;
		}
		final DeviceItem device = item;
		DeviceSettingAction.getDeviceProperty(device, new DeviceSettingAction.PropertyCallback() {
			@Override
			public void onFailure(Throwable e) {
				Logger2.debug("UPnP", "refreshDevice " + uuid + " failed: " + e);
			}

			@Override
			public void onSuccess(String hexValueStr, DeviceProperty deviceProperty) {
				// The new property replaces devStatus as a whole. Other item fields derived from
				// it, such as Name or ssidName, are not reset here.
				device.devStatus = deviceProperty;
				RightFragObservable.getInstance().notifyDeviceUpdated(uuid);
			}
		});
	}

	/**
	 * Full offline handling for a uuid, serialized by lock. The item-level steps run for any uuid.
	 * Registry, DLNA, list, event and cache cleanup run only when
	 * SsdpDeviceInfo.getInstance().contains(uuId) returns true.
	 */
	public void onDeviceRemovedByUuid(String uuId) {
        this.lock.lock();
        DeviceItem removedItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(uuId);

        if (removedItem != null) {
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            // A null current device also counts as a match, so the selection is reset and the
            // broadcast sent in that case too. Otherwise the uuids are compared with
            // DeviceHelper.isSameDeviceName.
            boolean isCurrent = (currentDevice == null)|| (DeviceHelper.getInstance().isSameDeviceName(currentDevice.uuid, uuId));

            if (isCurrent) {
                WAApplication.instance.currentDevice = null;
                WAApplication.instance.currentName = "";
                // The broadcast action "device losed" tells receivers that the selected device is
                // gone.
                WAApplication.instance.sendBroadcast(new Intent("device losed"));
            }

            UpnpDeviceManager.getInstance().removeDeviceItemByUuid(uuId);
            Logger2.info("UPnP","UpnpRegistryListener:deviceRemoved:deviceName=" + removedItem.ssidName + ":device offline ++++");
        }
        DeviceStateCache.INSTANCE.removeDevice(uuId);
        boolean existUDN = SsdpDeviceInfo.getInstance().contains(uuId);

        // This early return must release the lock itself, as the end of the method does. Any new
        // return path added here has to unlock first.
        if (!existUDN) {
            this.lock.unlock();
            return;
        }

        Logger2.debug("UPnP","UpnpRegistryListener:deviceRemoved:existUDN=" + existUDN + ": exist in UDN");

        Device device = DeviceManager.getInstance().getDevice(uuId);

        if (device != null && WAApplication.instance.upnpManager != null) {//移除此设备
            this.removeDeviceFromRegistry(device);
        }

        DlnaServiceProviderPool.getInstance().removeDlnaHelper(uuId);
        DeviceManager.getInstance().removeByUuid(uuId);
        SsdpDeviceInfo.getInstance().remove(uuId);

        if (AppConfig.onlineListEnabled) {
            WAOnlineDeviceListManager.getInstance().removeDeviceItem(uuId);
            WAOnlineDeviceListManager.getInstance().refreshDeviceList();
        }

        UpnpDeviceManager.getInstance().removeDeviceItemByUuid(uuId);
        DeviceItem slaveItem = WASlaveListDeviceManager.getInstance().getDeviceByUuid(uuId);

        // A slave entry is dropped only when its devStatus reports isA98. Other slaves stay in the
        // slave list.
        if (slaveItem != null && slaveItem.devStatus.isA98()) {
            WASlaveListDeviceManager.getInstance().removeDeviceItemByUuid(uuId);
        }

        RightFragObservable.getInstance().notifyObservers();

        // A DeviceStatusEventMessage with event_dev_status 1 is posted on EventBus for this uuid.
        DeviceStatusEventMessage deviceStatusEventMessage = new DeviceStatusEventMessage();
        deviceStatusEventMessage.setUuid(uuId);
        deviceStatusEventMessage.setEvent_dev_status(1);
        EventBus.getDefault().post(deviceStatusEventMessage);

        if (AppConfig.onlineAssistEnabled) {
            OnlineAssist.releaseDevice(uuId);
        }
        if (removedItem != null) {
            // The offline mark is keyed by devStatus.uuid, not by the UPnP uuid used as the key
            // elsewhere in this method.
            IPCacheUtil.INSTANCE.markOffline(removedItem.devStatus.uuid);//保存offLine的缓存
            Logger2.info("UPnP","UpnpRegistryListener:deviceRemoved:deviceName=" + removedItem.ssidName + ":device offline ----");
        }

        if (AppConfig.offlineDeviceEnabled) {
            if(removedItem!=null) {
                OfflineDeviceManager.INSTANCE.recordDevice(removedItem);
            }
        }
        this.lock.unlock();
    }
	@Override
	public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {

	}

	/**
	 * A failed discovery is handled like a removal, under registryLock.
	 */
	@Override
	public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
		synchronized (registryLock) {
			this.onDeviceRemoved(device);
		}
	}
	
	/**
	 * Unlike the add and update callbacks, local removal does not take registryLock.
	 */
	@Override
	public void localDeviceRemoved(Registry registry, LocalDevice device) {
		super.localDeviceRemoved(registry, device);
		this.onDeviceRemoved(device);
		Logger2.info("UPnP","UpnpRegistryListener:localDeviceRemoved");
	}

	/**
	 * super runs before registryLock is taken. onDeviceAdded is also synchronized on the listener,
	 * so the call holds both monitors. The renewCache argument true is passed along.
	 */
	@Override
	public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
		super.remoteDeviceAdded(registry, device);
		synchronized (registryLock) {
			this.onDeviceAdded(device, true);
		}
	}

	@Override
	public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
		super.remoteDeviceRemoved(registry, device);
		this.onDeviceRemoved(device);
	}
	
	/**
	 * Uses the same classification as onDeviceAdded. A qualifying renderer goes to
	 * onDeviceUpdated, other renderers are ignored, and other root devices refresh DeviceManager
	 * and the server cache. Embedded devices are not walked here.
	 */
	@Override
	public void remoteDeviceUpdated(Registry registry, RemoteDevice device) {
		synchronized (registryLock) {
            if (device == null) return;
            if (device.getIdentity() == null) return;
            String  udn = device.getIdentity().getUdn().toString();
            String ip = getIpFromDevice(device);
            String devtypeInfo = device.getType().toString();
            Logger2.info("UPnP","UpnpRegistryListener:remoteDeviceUpdated:uuid="+udn+",IP="+ip+", devtypeInfo="+devtypeInfo);
            if (UpnpDeviceUtils.isMediaRenderer(devtypeInfo)){
                if (!udn.toUpperCase(Locale.ENGLISH).startsWith("UUID:FF".toUpperCase(Locale.ENGLISH)))
                    return;
                Logger2.info("UPnP","UpnpRegistryListener:remoteDeviceUpdated:MediaRenderer");
                this.onDeviceUpdated(udn,ip,device);
            }
            else if (device.isRoot()) {
                DeviceManager.getInstance().updateDevice(device);
                this.cacheMediaServer(device);
            }
		}
	}
	
	/**
	 * One task per renderer UDN. After a random delay it queries the control info. On success it
	 * builds the full DeviceItem and files it; on failure it backs off and retries itself while
	 * the SSDP entry still matches the IP. The stopped flag makes callbacks that arrive after
	 * stop() return early.
	 */
	private class DeviceInfoTask implements Runnable {
		Device device;
		DeviceItem deviceItem;
		private boolean stopped = false;
		
		//重连时能用到
		int retryCount = 0;
		/**
		 * The retry delay is 1000·2^backoffLevel ms, and the level stops rising at 3. Successive
		 * failures therefore sleep 1 s, 2 s, 4 s, then 8 s each time.
		 */
		int backoffLevel = 0;
		long startTime = 0;
        boolean firstAttempt = true;
        /**
         * True while a query is outstanding or a retry is pending. onDeviceUpdated ignores the UDN
         * while this is set.
         */
        boolean inRetry = false;

		public DeviceInfoTask(Device device, DeviceItem deviceItem) {
			this.device = device;
			this.deviceItem = deviceItem;
			startTime = System.currentTimeMillis();
		}

		public void run() {
			try {
		         // nextInt(280) gives 0 to 279, so the sleep is 20 to 299 ms, spreading tasks
		         // started together. An interrupt or any exception during run just ends it
		         // silently.
		         int sleepTime = 20 + new Random().nextInt(280);
		         Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: IP=" + deviceItem.IP + " :sleepTime=" + sleepTime);
		         Thread.sleep(sleepTime);
		         this.queryControlDeviceInfo();
		   } catch(Exception e) {
		   }
		}

		private void queryControlDeviceInfo() {
            Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: IP=" + deviceItem.IP + ": getControlDeviceInfo ++++");
            // stopped is cleared on every query, so rerunning a stopped task, as onDeviceUpdated
            // does, revives it.
            stopped = false;
            inRetry = true;
			DeviceService.fetchControlDeviceInfo(device, new ResultCallback<Map>() {
                @Override
                public void onFailure(Throwable error) {
                    if (stopped) {
                        Logger2.debug("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure but task is stop");
                        return;
                    }

                    Logger2.warn("UPnP","UpnpRegistryListener:getControlDeviceInfo: IP=" + deviceItem.IP + ": getControlDeviceInfo Fail ---- " + error);
                    // Each failure asks the app to start an mDNS search for the uuid.
                    WAApplication.instance.startMdnsSearch(deviceItem.uuid);
                    ++retryCount;
                    // With errorDeviceEnabled, the first failure of a device that is still in the
                    // SSDP info and not in the slave list puts it into ErrorDeviceManager, along
                    // with its multicast source.
                    if (AppConfig.errorDeviceEnabled) {
                        if (deviceItem != null && SsdpDeviceInfo.getInstance().get(deviceItem.uuid) != null) {
                            if (retryCount == 1 && !WASlaveListDeviceManager.getInstance().containsDevice(deviceItem.uuid)) {
                                deviceItem.multicastFindSource = SsdpDeviceInfo.getInstance().getSource(deviceItem.uuid);
                                ErrorDeviceManager.getInstance().addDevice(deviceItem.uuid, deviceItem);
                            }
                        }
                    }
                    // A device found only through the IP cache gets no retries. After one failure
                    // its SSDP entry is removed and the task stopped.
                    if (TextUtils.equals(SsdpDeviceInfo.getInstance().getSource(deviceItem.uuid), "IP-Cache")) {
                        Logger2.debug("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure ip cache get failed.");
                        SsdpDeviceInfo.getInstance().remove(deviceItem.uuid);
                        DeviceInfoTask.this.stop();
                        return;
                    }

                    // A LanguageUtils instance is started against the item's IP on every failure
                    // that gets past the IP-cache check.
                    LanguageUtils languageUtils = new LanguageUtils(deviceItem.IP, 8822, "zentalia");
                    languageUtils.start();
                    if (AppConfig.onlineAssistEnabled) {//刷新
                        SsdpDeviceInfo.Entry entry = SsdpDeviceInfo.getInstance().get(deviceItem.uuid);
                        if (entry != null){
                            if(retryCount == 1){
                                Logger2.info("UPnP", "UpnpRegistryListener OnlineAssist getStatusEx UND : " + entry);
                                // getStatusEx is sent on the first failure only, with the entry's
                                // security value as the security argument.
                                outer().fetchStatusEx(deviceItem.IP, entry.getSecurity(), deviceItem.uuid);
                            }
                        }
                    }
                    // When the app is in the background, the entry is removed and the task stopped
                    // instead of retrying.
                    boolean appForeground = AppUtils.isAppForeground();
                    Logger2.debug("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure, appForeground:" + appForeground);
                    if (!appForeground) {//app退后台
                        SsdpDeviceInfo.getInstance().remove(deviceItem.uuid);
                        DeviceInfoTask.this.stop();
                        return;
                    }
                    //default poll sleep time backoff level:0
                    int sleepTimeMs = 0;
                    if (backoffLevel < 0) {
                        sleepTimeMs = 0;
                    } else {
                        // Worked trace: backoffLevel starts at 0, so the first failure sleeps 1000
                        // ms and raises the level to 1. Later failures sleep 2000, 4000, then 8000
                        // ms for good once the level reaches 3. The sleep blocks whichever thread
                        // runs this callback.
                        sleepTimeMs = 1000 * (int) Math.pow(2, backoffLevel);
                    }
                    if (backoffLevel < 3) {
                        backoffLevel += 1;
                    }
                    try {
                        Thread.sleep(sleepTimeMs);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    // A stop() during the sleep ends the chain here.
                    if (stopped) {
                        return;
                    }
                    SsdpDeviceInfo.Entry entry = SsdpDeviceInfo.getInstance().get(deviceItem.uuid);
                    // A retry is issued only while an entry still exists for the uuid and its
                    // location contains the item's IP. Otherwise inRetry is cleared, which lets
                    // onDeviceUpdated restart the task.
                    if (entry != null && !TextUtils.isEmpty(deviceItem.IP) && entry.getLocation().contains(deviceItem.IP)) {
                        inRetry = true;
                        queryControlDeviceInfo();
                    } else {
                        Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure, udn = null");
                        inRetry = false;
                    }
                    boolean networkCheckStatus = false;//网络检测是否通过
                    if (AppConfig.networkCheckCombined) {
                        networkCheckStatus = NetworkUtils.isWifiConnected() || NetworkUtils3.isEthernetConnected();
                    } else {
                        networkCheckStatus = NetworkUtils.isWifiConnected();
                    }
                    // When NetworkUtils.isWifiConnected() fails, and with networkCheckCombined Ethernet is down
                    // too, the ping runs only if mobilePingEnabled is set and mobile data is
                    // connected.
                    if (!networkCheckStatus) {//判断是否可以移动数据
                        if (!AppConfig.mobilePingEnabled) return;
                        boolean connected = NetworkUtils3.isAnyNetworkConnected();
                        boolean mobileDataState = NetworkUtils3.isMobileDataConnected();
                        //移动数据联网
                        if (!connected || !mobileDataState) return;
                    }

                    // The ping result is stored as the device flag in DeviceStateCache. A failed
                    // ping ends the handler before the third-failure report.
                    boolean pingSuccess = OnlineAssist.pingDevice(deviceItem.IP);
                    Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure, pingDevice: " + pingSuccess);
                    DeviceStateCache.INSTANCE.setDeviceFlag(deviceItem.uuid, pingSuccess);
                    if (!pingSuccess) return;

                    // Only the third failure, and only with a device that answered the ping, is
                    // reported to TrackReporter with the same refused/other error typing as
                    // fetchStatusEx.
                    if (retryCount == 3 && error != null) {//失败三次:
                        Logger2.warn("UPnP","UpnpRegistryListener:getControlDeviceInfo: onFailure 失败三次 ");
                        String msg = error.getMessage();
                        int errorType = !msg.contains("refused") ? 1 : 0;
                        TrackReporter.getInstance().reportHttpCommand(deviceItem.uuid, errorType, "getControlDeviceInfo", msg);
                    }
                }
                @Override
                public void onSuccess(Map multiMap) {
                    // inRetry is cleared first, even for a stopped task, so onDeviceUpdated can
                    // act again.
                    inRetry = false;
                    if (stopped) {
                        Logger2.debug("UPnP","UpnpRegistryListener:getControlDeviceInfo: onSuccess but task is stop");
                        return;
                    }
                    if (AppConfig.onlineAssistEnabled) {//刷新
                        // With onlineAssistEnabled, the binding made in onDeviceAdded is released
                        // once contact succeeds.
                        OnlineAssist.releaseDevice(deviceItem.uuid);
                    }
                    Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: IP="+deviceItem.IP+": getControlDeviceInfo Success ----");
                    Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: " + multiMap);
                    // A reply without MultiType is dropped, and the item is not listed.
                    if (multiMap == null || !multiMap.containsKey("MultiType")) {
                        Logger2.warn("UPnP","UpnpRegistryListener:getControlDeviceInfo: data == null || no MultiType ");
                        return;
                    }

                    String multiType = multiMap.get("MultiType").toString();
                    String slaveMask = multiMap.get("SlaveMask").toString();
                    // Without onlineListEnabled, the role comes from MultiType. "1" means master
                    // when there is no network or the item's IP equals the device AP IP, and slave
                    // otherwise. "0" means slave. Any other value aborts before the item is filed.
                    if (!AppConfig.onlineListEnabled) {
                        if (multiType.equals("1")) {
                            if (WAApplication.instance.isNoNetwork) {
                                deviceItem.pendSlave = "master";
                            } else {
                                if (deviceItem.IP.equals(NetworkUtils3.deviceApIp())) {
                                    deviceItem.pendSlave = "master";
                                } else {
                                    deviceItem.pendSlave = "slave";
                                }
                            }
                        } else if (multiType.equals("0")) {
                            deviceItem.pendSlave = "slave";
                        } else {
                            Logger2.warn("UPnP","UpnpRegistryListener:getControlDeviceInfo: multiType not 0 || 1");
                            return;
                        }
                    }
                    // The status parsing, checks and fetches run only when Status is present.
                    // Without it, the role-based filing below still happens.
                    if (multiMap.containsKey("Status")) {
                        String strStatus = multiMap.get("Status").toString();
                        // An empty Status removes the SSDP entry, reports error type 2 and leaves
                        // the device unfiled.
                        if(TextUtils.isEmpty(strStatus)) {
                            Logger2.info("UPnP","Status JSON Error, GetControlDeviceInfo:statusData=" + strStatus);
                            SsdpDeviceInfo.getInstance().remove(deviceItem.uuid);
                            TrackReporter.getInstance().reportHttpCommand(deviceItem.uuid, 2, "GetControlDeviceInfo", "Status is empty");
                            return;
                        }
                        // The status is converted with the current devStatus as input, and the raw
                        // status is also kept as a JsonMap in devStatusKv.
                        DeviceProperty devStatus = DeviceProperty.withJsonConvert(deviceItem.devStatus, strStatus);
                        deviceItem.devStatusKv = new JsonMap(strStatus);
                        // If the status's upnp_uuid does not match this UDN per isSameDeviceName,
                        // the device is not filed. Its cache, SSDP and error entries are dropped,
                        // and it is optionally recorded as offline.
                        if (!DeviceHelper.getInstance().isSameDeviceName(deviceItem.uuid, devStatus.upnp_uuid)) {
                            if (AppConfig.offlineDeviceEnabled) {
                                OfflineDeviceManager.INSTANCE.recordDevice(deviceItem);
                            }
                            IPCacheUtil.INSTANCE.remove(deviceItem.uuid);
                            SsdpDeviceInfo.getInstance().remove(deviceItem.uuid);
                            ErrorDeviceManager.getInstance().removeDevice(deviceItem.uuid);
                            return;
                        }
                        // Unlike onDeviceUpdated, a valid capability here always replaces the
                        // stored one and refreshes music sources.
                        if (devStatus.hasVersionControl()) {
                            DeviceService.fetchStreamCapability(device, new ResultCallback<Map>() {
                                @Override
                                public void onFailure(Throwable error) {
                                    Logger2.debug("UPnP","deviceName = " + deviceItem.Name + " StreamCapability : " + error.getLocalizedMessage());
                                    error.printStackTrace();
                                }

                                @Override
                                public void onSuccess(Map data) {
                                    if (data != null) {
                                        if (data.containsKey("StreamCapability")) {
                                            Object object = data.get("StreamCapability");
                                            if (object != null) {
                                                Logger2.debug("UPnP","deviceName = " + deviceItem.Name + " StreamCapability : " + object);
                                                StreamServicesCapability capability = com.zentalia.lpmdpkit.utils.JsonUtils.fromJson(object.toString(), StreamServicesCapability.class);// JSON 解析
                                                if (capability != null && !TextUtils.isEmpty(capability.getVersion())) {
                                                    deviceItem.setServicesCapability(capability);
                                                    //当StreamServicesCapability 更新时更新sourceItems
                                                    MenuSlideModel.getInstance().refreshMusicSources(false);
                                                    return;
                                                }
                                            }

                                        }
                                    }
                                    this.onFailure(new Exception("getStreamServicesCapability error"));
                                }
                            });
                        }
                        Logger2.info("UPnP","UpnpRegistryListener:getControlDeviceInfo: Device status: "+strStatus);
                        if(TextUtils.isEmpty(strStatus)) {
                            SsdpDeviceInfo.Entry entry = SsdpDeviceInfo.getInstance().get(deviceItem.uuid);
                            if(entry != null){
                                outer().fetchStatusEx(deviceItem.IP, entry.getSecurity(), deviceItem.uuid);
                            }
                        }
                        // A rejected device has already been removed by shouldAcceptDevice, so
                        // returning here only skips the filing steps.
                        if(!outer().shouldAcceptDevice(devStatus, device)) return;
                        DeviceStateCache.INSTANCE.markDeviceConnected(deviceItem.uuid);
                        deviceItem.devStatus = devStatus;
                        // Internet status 1 is forced on the new status.
                        deviceItem.devStatus.setInternet(1);
                        // the update flag follows the version update the speaker reports
                        deviceItem.devInfoExt.setVerUpdateFlag(devStatus.hasNewVersion() ? 1 : 0);
                        // SlaveMask "1" becomes "mask"; anything else becomes "unmask".
                        deviceItem.pendMask = slaveMask.equals("1") ? "mask" : "unmask";
                        deviceItem.ssidName = deviceItem.devStatus.ssid;
                        deviceItem.Name = deviceItem.devStatus.DeviceName;
                        deviceItem.groupName = deviceItem.devStatus.GroupName;
                        deviceItem.project = deviceItem.devStatus.project;
                        // upnp_version must be a decimal integer string, or Integer.parseInt
                        // throws here.
                        deviceItem.devInfoExt.upnp_version = Integer.parseInt(devStatus.upnp_version);
                        // The flag was set false by onDeviceAdded and true by onDeviceUpdated.
                        // startCheckUpdate therefore runs only on a first add, and never for isA98
                        // devices.
                        boolean inDeviceUpdate = DeviceStateCache.isConnected(deviceItem.uuid);
                        Logger2.debug("UPnP", "UpnpRegistryListener:getControlDeviceInfo: IP=" + deviceItem.IP + ": inDeviceUpdate= "+inDeviceUpdate);
                        if(!inDeviceUpdate && !deviceItem.devStatus.isA98()){//update online status
                            DeviceSettingAction.startCheckUpdate(deviceItem);
                        }
                        FirmwareUpdateHelper.checkFirmwareVersion(deviceItem);
                        outer().refreshDevice(deviceItem);
                        // With slave mode on and no online list, devStatus.group overrides the
                        // role from MultiType. Group 0 uses the same master test as above, 1 means
                        // slave, and other values keep the earlier role.
                        if (!AppConfig.onlineListEnabled && AppConfig.slaveModeEnabled) {
                            if (deviceItem.devStatus.group == 0) {
                                if (WAApplication.instance.isNoNetwork) {
                                    deviceItem.pendSlave = "master";
                                } else {
                                    if (deviceItem.IP.equals(NetworkUtils3.deviceApIp())) {
                                        deviceItem.pendSlave = "master";
                                    } else {
                                        deviceItem.pendSlave = "slave";
                                    }
                                }
                            } else if (deviceItem.devStatus.group == 1) {
                                deviceItem.pendSlave = "slave";
                            }
                        }

                        if (AppConfig.fetchNetworkHealthEnabled) {
                            outer().fetchNetworkHealth(deviceItem);
                        }
                        if (AppConfig.fetchAudioOutputEnabled) {
                            outer().fetchAudioOutputMode(deviceItem);
                        }
                        //set ble open
                        if (TextUtils.equals(deviceItem.devStatus.bleActiveStatus, "0")) {
                            DeviceSettingAction.sendCommand(deviceItem, "setBleActiveStatus:1", null);
                        }

                        outer().fetchHwErrorInfo(deviceItem);
                        //数字输入源
                        outer().fetchDigitalInputSupport(deviceItem);
                        AudioInputHelper.getRenameModelOrFetch(deviceItem, true);//获取名称
                        // 获取usb 设备
                        UsbMediaHelper.findUsbEntity(deviceItem, true);
                        AirplayHelper.logDevice(deviceItem);

                        // refresh input
                        AudioInputHelper.refreshAudioInputFromDevice(deviceItem);
                        // refresh outputs
                        AudioOutputClient.refreshOutputModes(deviceItem);

                        //static ip config
                        outer().fetchStaticIpConfig(deviceItem);
                        outer().fetchMvOtaInfo(deviceItem);
                        Logger2.info("Device-Setting","AudioCapbilityApi.support(devItem)="+AudioOutputApi.isSupported(deviceItem));
                        if(AudioOutputApi.isSupported(deviceItem)){
                            outer().fetchFeatureCapability(deviceItem);
                        }
                        if (AppConfig.notifyGroupEnabled) {
                            outer().notifyGroupChanged(deviceItem);
                        }
                        // A previously listed item with the same uuid gets the new status too,
                        // because the new item replaces it in the list only at the end of this
                        // method.
                        DeviceItem oldItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.uuid);
                        if (oldItem != null) {
                            oldItem.devStatus = devStatus;
                        }
                        // If this is the selected device, music sources are refreshed right away.
                        DeviceItem mainDeviceItem = WAApplication.instance.currentDevice;
                        if (mainDeviceItem != null) {
                            if (mainDeviceItem.uuid.equals(deviceItem.uuid)) {
                                MenuSlideModel.getInstance().refreshMusicSources(false);
                            }
                        }
                    }
                    // Master path: any slave entry and duplicate master are removed first, then
                    // the device is registered.
                    if (multiType.equals("1")) {
                        WASlaveListDeviceManager.getInstance().removeDeviceItemByUuid(deviceItem.uuid);
                        outer().removeDuplicateDevice(deviceItem);
                        outer().registerDlnaDevice(deviceItem);

                        // The slave list in the reply is expanded only when useSlaveList ends
                        // false. It starts from slaveModeEnabled and, with wmrmVersionEnabled, is
                        // replaced by the MrmUtils check. It is forced true when onlineListEnabled
                        // keeps the raw list in slaveListJson.
                        boolean useSlaveList = AppConfig.slaveModeEnabled;
                        if (AppConfig.wmrmVersionEnabled) {
                            useSlaveList = MrmUtils.INSTANCE.hasWmrmVersion(deviceItem);
                        }
                        if(multiMap.containsKey("SlaveList")){
                            String slaveListString = multiMap.get("SlaveList").toString();
                            if(AppConfig.onlineListEnabled){
                                deviceItem.slaveListJson = slaveListString;
                                useSlaveList = true;
                            }
                            if(!useSlaveList){
                                try {
                                    JSONObject obj = new JSONObject(slaveListString);
                                    int nSlave = 0;
                                    if(obj.has("slaves")){
                                        nSlave = obj.getInt("slaves");
                                    }
                                    // Each slave_list entry becomes a slave item routed to this
                                    // master. Its status uuid fields come from the entry's uuid,
                                    // firmware from its Version, mcu_ver is "0" and build is
                                    // empty. A count of 0 or a missing "slaves" key adds nothing.
                                    if(nSlave>0){
                                        JSONArray slaveList = obj.getJSONArray("slave_list");
                                        for (int i = 0; i < slaveList.length(); i++) {
                                            JSONObject jsonObject = slaveList.getJSONObject(i);
                                            DeviceItem slaveDevice = DeviceItem.withJsonConvert(jsonObject);
                                            slaveDevice.Router = deviceItem.uuid;
                                            slaveDevice.devStatus.essid = deviceItem.ssidName;
                                            slaveDevice.devStatus.upnp_uuid = slaveDevice.uuid;
                                            slaveDevice.devStatus.firmware = slaveDevice.Version;
                                            slaveDevice.devStatus.mcu_ver = "0";
                                            slaveDevice.devStatus.uuid = slaveDevice.devStatus.upnp_uuid;
                                            slaveDevice.devStatus.build = "";
                                            slaveDevice.RouterAlias = deviceItem.Name;
                                            outer().addSlaveDevice(slaveDevice);
                                            // On a network, any master-list item with the slave's
                                            // uuid is also pointed at this master.
                                            if (!WAApplication.instance.isNoNetwork) {
                                                DeviceItem slaveItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(slaveDevice.uuid);
                                                if (slaveItem != null) {
                                                    slaveItem.Router = deviceItem.uuid;
                                                    slaveItem.RouterAlias = deviceItem.Name;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else if (multiType.equals("0")) {
                        // Slave path: on a network the item is routed to the first master in the
                        // list, if there is one, before being registered.
                        if (WAApplication.instance.isNoNetwork) {
                            outer().registerDlnaDevice(deviceItem);
                        } else {
                            List<DeviceItem> slist = UpnpDeviceManager.getInstance().getMasterDeviceItems();
                            if (slist.size() > 0) {
                                DeviceItem master = slist.get(0);
                                deviceItem.Router = master.uuid;
                                deviceItem.RouterAlias = master.Name;
                                outer().registerDlnaDevice(deviceItem);
                            } else {
                                outer().registerDlnaDevice(deviceItem);
                            }
                        }
                    }
                    if (AppConfig.onlineListEnabled) WAOnlineDeviceListManager.getInstance().refreshDeviceList();
                    DeviceItem currentDeviceItem = WAApplication.instance.currentDevice;
                    if (currentDeviceItem != null) {
                        // If this uuid matches the selected device, the selection is replaced by
                        // this fresh item.
                        if (DeviceHelper.getInstance().isSameDeviceName(currentDeviceItem.uuid, deviceItem.uuid)) {
                            WAApplication.instance.currentDevice = deviceItem;
                        }
                    }
                    // A one-shot Timer posts DeviceAddMessage 10 seconds later, then cancels
                    // itself so its thread ends.
                    final Timer addTimer = new Timer();
                    addTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new DeviceAddMessage(deviceItem.uuid));
                            addTimer.cancel();
                        }
                    }, 10000);
                    // The item is removed from pendingDevices, UpnpDeviceManager.enabled is
                    // cleared, and the item is put into the list and posted on RxBus as
                    // DEVICE_ADD.
                    UpnpDeviceManager.pendingDevices.remove(deviceItem.uuid);
                    UpnpDeviceManager.enabled = false;
                    UpnpDeviceManager.getInstance().putDeviceItem(deviceItem);

                    // 设备添加
                    RxBus.Companion.getInstance().post(new RxBusEvent(RxBusEventType.DEVICE_ADD, deviceItem));
                    // The connected flag is reset to false after filing. onDeviceUpdated sets it
                    // true again before any rerun it starts.
                    DeviceStateCache.setConnected(deviceItem.uuid, false);
                }
			});
		}

	    /**
	     * Clears inRetry and retryCount and sets stopped, so a pending callback or backoff sleep
	     * returns early. A later queryControlDeviceInfo clears stopped again.
	     */
	    public void stop() {
	    	Logger2.info("UPnP","UpnpRegistryListenergetControlDeviceInfo:stop");
            inRetry = false;
	        stopped = true;
	        retryCount = 0;
	    }

        final DeviceRegistryListener outer() {
            return DeviceRegistryListener.this;
        }
	}

	/**
	 * Files the item and creates its DeviceService again. With onlineListEnabled the item goes to
	 * the online list. Otherwise a new uuid goes to the slave list (slave mode on and group 1,
	 * routed to master_uuid) or to the master list, and a known uuid is replaced.
	 */
	public void registerDlnaDevice(DeviceItem deviceItem) {
        DeviceService service;
        if (deviceItem == null) return;

        Logger2.debug("UPnP", "UpnpRegistryListener:updateDlna: " + deviceItem.ssidName + " updateDlna");
        deviceItem.devInfoExt.setDeviceUUID(deviceItem.uuid);
        if (AppConfig.onlineListEnabled) {
            WAOnlineDeviceListManager.getInstance().addDeviceItemByUuid(deviceItem.uuid, deviceItem);
        } else {
            DeviceItem existDeviceItem = UpnpDeviceManager.getInstance().getDeviceItemByUuid(deviceItem.uuid);
            if (existDeviceItem == null) {
                if (AppConfig.slaveModeEnabled) {
                    if (deviceItem.devStatus.group == 1) {
                        Logger2.info("UPnP", "UpnpRegistryListener:updateDlna: slave device master uuid = " + deviceItem.devStatus.master_uuid);
                        deviceItem.Router = deviceItem.devStatus.master_uuid;
                        addSlaveDevice(deviceItem);
                    } else {
                        UpnpDeviceManager.getInstance().addDeviceItemByUuid(deviceItem.uuid, deviceItem);
                    }
                } else {
                    UpnpDeviceManager.getInstance().addDeviceItemByUuid(deviceItem.uuid, deviceItem);
                }
            } else {
                UpnpDeviceManager.getInstance().putDeviceItem(deviceItem);
            }
            FirmwareUpdateHelper.updateOldDevices();
        }
        // Any existing DLNA helper is removed before the new service is added, so the pool holds
        // one service per uuid. initialize then precedes startRefresh.
        boolean hasService = DlnaServiceProviderPool.getInstance().getDlnaHelper(deviceItem.uuid) != null;
        if (hasService) {
            DlnaServiceProviderPool.getInstance().removeDlnaHelper(deviceItem.uuid);
        }
        service = new DeviceService(deviceItem);
        DlnaServiceProviderPool.getInstance().addDlnaHelper(deviceItem.uuid, service);

        service.initialize();
        service.startRefresh();

        DeviceProperty devStatus = deviceItem.devStatus;
        String desc = SsdpDeviceInfo.getInstance().getServer(deviceItem.uuid);
        String deviceName  = deviceItem.Name;

        // In every branch the name chosen here equals deviceItem.Name. The service name is used
        // only when it already equals that name.
        IPCacheUtil ipCacheUtil = IPCacheUtil.INSTANCE;
        IPCacheItem ipCacheItem = ipCacheUtil.getItem(deviceItem.uuid);
        if (ipCacheItem != null) {
            String serviceName = ipCacheItem.getServiceName();
            if (TextUtils.isEmpty(serviceName) || TextUtils.equals(serviceName, "null")) {
                deviceName = deviceItem.Name;
            } else {
                if (!TextUtils.equals(serviceName,deviceItem.Name)) {
                    deviceName = deviceItem.Name;
                } else {
                    deviceName = serviceName;
                }

           }
        }

        // The IP cache entry is rebuilt from the current IP and the devStatus uuid, UPnP uuid and
        // security, plus the SSDP server description, then saved.
        IPCacheItem cache = new IPCacheItem(deviceItem.IP,devStatus.uuid,devStatus.upnp_uuid,devStatus.security, desc,deviceName);
        cache.setHasGc4aVer(devStatus.bHasgc4aVer);
        ipCacheUtil.save(cache);

        if (AppConfig.offlineDeviceEnabled) {
            OfflineDeviceManager.INSTANCE.recordDevice(deviceItem);
        }
        // If the device reports a positive uart_pass_port, a SocketThread to that port feeds
        // UartPresenter and is attached to the service.
        if (devStatus != null && devStatus.uart_pass_port != null && devStatus.uart_pass_port > 0) {
            SocketThread uartPass8819Thread = new SocketThread(deviceItem.Name, deviceItem.IP, deviceItem.devStatus.uart_pass_port, new UartPresenter(deviceItem.uuid));
            uartPass8819Thread.start();
            service.attachSocket(uartPass8819Thread);
            Logger2.info("Device", "UpnpBrowseRegistryListener:updateDlna:deviceName=" + deviceItem.ssidName + ": 8819 TCP connect");
        }
        SpotifyConnectManager.INSTANCE.getSpotifyAppInfo(deviceItem.uuid);
    }

	/**
	 * Sets the ext UUID and files the item in the slave list under its uuid. The item is not
	 * removed from the master list here; callers such as updateDevice do that.
	 */
	public void addSlaveDevice(DeviceItem deviceItem) {
		if(deviceItem == null){
			return;
		}
		deviceItem.devInfoExt.setDeviceUUID(deviceItem.uuid );
		WASlaveListDeviceManager.getInstance().addDeviceItemByUuid(deviceItem.uuid , deviceItem );
	}
}
