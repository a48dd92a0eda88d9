/*
 * Handles the socket traffic of one device's MCU, identified by the UUID given at construction.
 * onConnected sends start-up queries, and onData cuts the text payload out of each frame and hands
 * it to receiveMessage. receiveMessage updates the matching DeviceItem in UpnpDeviceManager and
 * posts results on the default EventBus. Replies are told apart by substring markers: the TF and
 * USB mode flags are handled first, then either the legacy per-model path or the newer path, as
 * AppConfig.legacyMcuReply chooses. Numeric replies go out as MCUCmdCallbackStatus or McuResult
 * events, and two kinds of McuResult are also saved through DevMCUSharedPreferenceUtil.
 */
package com.galsaza.presenter.mcu;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menuslide.MenuSlideModel;
import com.galsaza.service.UpnpDeviceManager;
import com.galsaza.utils.AioModelChecks;
import com.galsaza.utils.ModelNames;
import com.galsaza.utils.SpeakerModelChecks;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.iotlightsetting.homenetwerks.HomeNetworksResponse;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightCommand;
import com.galsaza.view.pagesdevcenter.iotlightsetting.iot4normal.model.IotLightResponse;

import app.util.ByteReader;
import app.config.DeviceCommandBuilder;
import config.AppConfig;
import logging.Logger2;
import app.network2.KeyValue;
import app.socket.SocketListener;
import app.socket.SocketThread;

import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;

public class UartPresenter implements SocketListener
{

    /**
     * Strips the marker, '&' and NUL characters from the whole message, then parses what is left.
     * A null message gives defaultValue, a non-numeric remainder gives defaultValue, and an
     * emptied string gives 0.
     */
    private int parseIntOrDefault(String mvalue, int defaultValue) {
        if (mvalue == null) {
            return defaultValue;
        }
        // replaceAll takes a regex, but '&' and "\0" have no regex meaning, so both are removed
        // literally; NULs appear because zero bytes in the frame payload decode to them.
        mvalue = mvalue.replace("", "").replaceAll("&", "").replaceAll("\0", "");
        try {
            // An emptied string returns 0 rather than defaultValue, so callers that pass 1 or 2
            // still get 0 when only the marker arrives.
            if (mvalue.length() == 0) {
                return 0;
            }
            return Integer.parseInt(mvalue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Same as parseIntOrDefault but removes every occurrence of the given prefix. A message made
     * of the prefix followed by 12, '&' and a NUL yields 12.
     */
    private int parseIntAfterPrefix(String prefix, String mvalue, int defaultValue) {
        if (mvalue == null) {
            return defaultValue;
        }
        mvalue = mvalue.replace(prefix, "").replaceAll("&", "").replaceAll("\0", "");
        try {
            if (mvalue.length() == 0) {
                return 0;
            }
            return Integer.parseInt(mvalue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * These three helpers only rename parseIntOrDefault for each reply kind and behave
     * identically.
     */
    private int parseIntValue(String value, int defaultValue) {
        return parseIntOrDefault(value, defaultValue);
    }

    private int parseIntLevel(String value, int defaultValue) {
        return parseIntOrDefault(value, defaultValue);
    }

    private int parseIntStatus(String value, int defaultValue) {
        return parseIntOrDefault(value, defaultValue);
    }

    /**
     * Legacy reply path. It does nothing unless the project matches one of the fifteen model
     * checks. It then sorts the message by nested markers and posts an MCUCmdCallbackStatus tagged
     * with this presenter's UUID for each recognised reply. Some branches also record
     * indicator_light or eq_sync on devStatus.
     */
    private void handleLegacyReply(DeviceItem deviceItem, String mesg) {
        boolean supported = ModelNames.isI50SeriesModel(deviceItem.project)
                || ModelNames.isAcSeriesModel(deviceItem.project)
                || ModelNames.isMSeriesModel(deviceItem.project)
                || ModelNames.isUTrunkSpeaker(deviceItem.project)
                || ModelNames.isAudioCastModel(deviceItem.project)
                || SpeakerModelChecks.isFirstModel(deviceItem.project)
                || SpeakerModelChecks.isSecondModel(deviceItem.project)
                || SpeakerModelChecks.isThirdModel(deviceItem.project)
                || SpeakerModelChecks.isFourthModel(deviceItem.project)
                || SpeakerModelChecks.isFifthModel(deviceItem.project)
                || AioModelChecks.isFirstModel(deviceItem.project)
                || AioModelChecks.isSecondModel(deviceItem.project)
                || AioModelChecks.isThirdModel(deviceItem.project)
                || AioModelChecks.isFourthModel(deviceItem.project)
                || AioModelChecks.isFifthModel(deviceItem.project);
        if (!supported) {
            return;
        }
        // This model has its own two-way split and returns early, so none of the shared branches
        // below run for it.
        if (SpeakerModelChecks.isThirdModel(deviceItem.project)) {
            if (mesg.contains("")) {
                int status = DeviceCommandBuilder.parseIntField(mesg, "");
                MCUCmdCallbackStatus mcuStatus = new MCUCmdCallbackStatus("", status);
                mcuStatus.setUuid(this.uuid);
                EventBus.getDefault().post(mcuStatus);
            } else {
                int status = DeviceCommandBuilder.parseIntField(mesg, "");
                MCUCmdCallbackStatus mcuStatus = new MCUCmdCallbackStatus("", status);
                mcuStatus.setUuid(this.uuid);
                EventBus.getDefault().post(mcuStatus);
            }
            return;
        }

        // The outer marker gates the whole shared path; a message without it posts nothing.
        if (mesg.contains("")) {
            if (mesg.contains("")) {
                if (mesg.contains("")) {
                    String t = DeviceCommandBuilder.parseStringField(mesg, "");
                    // status is 1 only when t equals the first compared text, which also sets
                    // indicator_light to 1. Matching the second text sets indicator_light to 0.
                    // Any other value leaves the light unchanged but still reports 0.
                    int status = 1;
                    if (TextUtils.equals(t, "")) {
                        deviceItem.devStatus.indicator_light = 1;
                    } else {
                        if (TextUtils.equals(t, "")) {
                            deviceItem.devStatus.indicator_light = 0;
                        }
                        status = 0;
                    }
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                } else {
                    // Without the text field, the status is read from the whole message by
                    // parseLightStatus.
                    int status = DeviceCommandBuilder.parseLightStatus(mesg);
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                }
            } else {
                if (mesg.contains(""))
                {
                    String t = DeviceCommandBuilder.parseStringField(mesg, "");
                    // The chained ternary gives 1 for the first text and 0 otherwise, since both
                    // remaining arms yield 0.
                    int status = TextUtils.equals(t, "") ? 1 : TextUtils.equals(t, "") ? 0 : 0;
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                } else if (mesg.contains("")) {
                    // EQ Sync
                    String t = DeviceCommandBuilder.parseStringField(mesg, "");
                    // Same rule as the indicator light: 1 only for the first text, eq_sync
                    // untouched for unrecognised values.
                    int status = 1;
                    if (TextUtils.equals(t, "")) {
                        deviceItem.devStatus.eq_sync = 1;
                    } else {
                        if (TextUtils.equals(t, "")) {
                            deviceItem.devStatus.eq_sync = 0;
                        }
                        status = 0;
                    }
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                } else if (mesg.contains("")) {
                    String t = DeviceCommandBuilder.parseStringField(mesg, "");
                    int status = TextUtils.equals(t, "") ? 1 : TextUtils.equals(t, "") ? 0 : 0;
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                } else {
                    // Any reply under this marker that no branch above matched falls back to
                    // parseStatus on the whole message.
                    int status = DeviceCommandBuilder.parseStatus(mesg);
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", status);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                }
            }
        }
    }

    /**
     * Records TF mode on the device this presenter serves. If that device is also the app's
     * current device and the flag actually changes, the current object is updated and the slide
     * menu refreshes its playlist and local-music entries. The registry entry is written every
     * time, and nothing happens when the UUID is not registered.
     */
    private void applyTfMode(boolean bTf) {
        DeviceItem dev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.uuid);
        DeviceItem currDev = WAApplication.instance.currentDevice;
        if (dev != null && currDev != null) {
            // The devices are compared by uuid, not by reference, because the current device and
            // the registry entry can be separate objects; both are written.
            if (dev.uuid.equals(currDev.uuid)) {
                if (currDev.tfMode != bTf) {
                    currDev.tfMode = bTf;
                    MenuSlideModel.getInstance().notifyPlmChanged();
                    MenuSlideModel.getInstance().notifyLocMusicBars();
                }
            }
            dev.tfMode = bTf;
        } else if (dev != null) {
            dev.tfMode = bTf;
        }
    }

    /**
     * Same steps as applyTfMode, applied to the USB flag.
     */
    private void applyUsbMode(boolean bUsb) {
        DeviceItem dev = UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.uuid);
        DeviceItem currDev = WAApplication.instance.currentDevice;
        if (dev != null && currDev != null) {
            if (dev.uuid.equals(currDev.uuid)) {
                if (currDev.usbMode != bUsb) {
                    currDev.usbMode = bUsb;
                    MenuSlideModel.getInstance().notifyPlmChanged();
                    MenuSlideModel.getInstance().notifyLocMusicBars();
                }
            }
            dev.usbMode = bUsb;
        } else if (dev != null) {
            dev.usbMode = bUsb;
        }
    }

    /**
     * Sends two start-up queries as soon as the socket connects, plus the IoT light query when
     * AppConfig.iotLightEnabled is set. A null thread sends nothing.
     */
    @Override
    public void onConnected(SocketThread thread) {
        if (thread == null) return;
        thread.send("");

        thread.send("");

        if (AppConfig.iotLightEnabled) {
            thread.send(IotLightCommand.buildQuery());
        }
    }

    @Override
    public void onData(byte[] buf) {
        // The payload length is read at offset 4; the payload itself starts at offset 20.
        int lenghtFromBUF = ByteReader
                .readInt(buf, 4);
        // A negative length or one above 256 drops the whole frame before any array is allocated.
        if (lenghtFromBUF > 256 || lenghtFromBUF < 0) {
            return;
        }

        byte[] realBuf = new byte[lenghtFromBUF];
        for (int i = 0; i < realBuf.length; i++) {
            if (i + 20 >= 256) break;
            realBuf[i] = buf[20 + i];
        }

        String json = null;
        try {
            // Decoded as UTF-8 text, which receiveMessage then matches by substring; zero bytes
            // stay in the text as NUL characters.
            json = new String(realBuf, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        receiveMessage(json);
    }

    /**
     * Socket errors are ignored: no device state changes and no event is posted.
     */
    @Override
    public void onError(Exception e, int errCode) {

    }


    /**
     * UUID of the served device, set only by the constructor. Every device lookup and every posted
     * event uses it.
     */
    private String uuid;

    public UartPresenter(String asUuid) {
        this.uuid = asUuid;
    }


    /**
     * Dispatches one decoded reply. A device that is not registered drops the message before it is
     * logged. The TF/USB check runs first and independently, then the reply goes to the legacy or
     * the newer handling.
     */
    public void receiveMessage(String message) {

        DeviceItem device = UpnpDeviceManager.getInstance().getDeviceItemByUuid(this.uuid);
        if (device == null) return;

        // Newlines are stripped only for the log line; matching below uses the original message.
        String logMessage = message.replaceAll("\n", "");
        Logger2.log("", "IUartPresenterIplm:receivedMessage: IP=" + device.IP + ",message=" + logMessage + ":" + "messageCome");

        // Only the first matching marker applies. USB changes are skipped for projects matched by
        // either DeviceProperty check, while TF changes apply to every project.
        if (message.contains("") || message.contains("")) {
            if (!DeviceProperty.isWiiMNotMiniDevice(device.project)
                    && !DeviceProperty.isMuzoMiniProject(device.project)) {
                // The raw message is kept on the device as its latest USB result.
                device.usbResult = message;
                applyUsbMode(true);
            }
        } else if (message.contains("") || message.contains("")) {
            device.tfResult = message;
            applyTfMode(true);
        } else if (message.contains("")) {

            if (!DeviceProperty.isWiiMNotMiniDevice(device.project)
                    && !DeviceProperty.isMuzoMiniProject(device.project)) {
                device.usbResult = message;
                applyUsbMode(false);
            }

        } else if (message.contains("")) {
            device.tfResult = message;
            applyTfMode(false);
        }


        // The block above does not return, so a TF or USB reply still passes through the reply
        // handling here.
        if (AppConfig.legacyMcuReply) {
            handleLegacyReply(device, message);
        }
        else {
            // A message carrying none of the seven excluded markers goes to the event branches;
            // one carrying any of them is parsed as a numeric McuResult in the else part.
            if (!message.contains("") && !message.contains("")
                    && !message.contains("")
                    && !message.contains("")
                    && !message.contains("")
                    && !message.contains("")
                    && !message.contains("")) {
                // Posts a KeyValue carrying only the UUID for the first sub-marker that matches;
                // no device field changes.
                if (message.contains("")) {
                    if (message.contains("")) {
                        KeyValue kv = new KeyValue("", this.uuid);
                        EventBus.getDefault().post(kv);
                    } else if (message.contains("")) {
                        KeyValue kv = new KeyValue("", this.uuid);
                        EventBus.getDefault().post(kv);
                    } else if (message.contains("")) {
                        KeyValue kv = new KeyValue("", this.uuid);
                        EventBus.getDefault().post(kv);
                    } else if (message.contains("")) {
                        KeyValue kv = new KeyValue("", this.uuid);
                        EventBus.getDefault().post(kv);
                    }
                }
                else if (message.contains("")) {
                    // Tone values are stored on the device before the event is posted, so a
                    // listener that reads the device sees the new value.
                    if (message.contains("")) {
                        device.bassValue = DeviceCommandBuilder.parseBassValue(message);
                        MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", device.bassValue);
                        bean.setUuid(this.uuid);
                        EventBus.getDefault().post(bean);
                    } else if (message.contains("")) {
                        device.trebleVlue = DeviceCommandBuilder.parseTrebleValue(message);
                        MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", device.trebleVlue);
                        bean.setUuid(this.uuid);
                        EventBus.getDefault().post(bean);
                    }
                    else if (message.contains("")) {
                        // This branch and the next both write enableVlue, through parseEnableValue
                        // and parseEnableFlag respectively, so the field holds whichever of those
                        // replies arrived last.
                        device.enableVlue = DeviceCommandBuilder.parseEnableValue(message);
                        MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus(
                                "", device.enableVlue);
                        bean.setUuid(this.uuid);
                        EventBus.getDefault().post(bean);
                    }
                    else if (message.contains("")) {
                        device.enableVlue = DeviceCommandBuilder.parseEnableFlag(message);
                        MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", device.enableVlue);
                        bean.setUuid(this.uuid);
                        EventBus.getDefault().post(bean);
                    }
                } else if (message.contains(""
                        + IotLightCommand.responseTag)) {
                    // This branch posts nothing itself; the response object only receives the UUID
                    // and the message.
                    IotLightResponse bean = new IotLightResponse();
                    bean.setUuid(uuid);
                    bean.parseMessage(message);
                } else if (AppConfig.iotLightEnabled) {
                    if (message.contains("")) {
                        Logger2.log("MUZO-UI", "HOMEWERKS " + device.Name + " mcu message ---------" + message);
                        HomeNetworksResponse bean = new HomeNetworksResponse(this.uuid);
                        bean.setUuid(this.uuid);
                        // updateResponse fills the type and power fields that the next line logs
                        // before the object is posted.
                        bean.updateResponse(message);
                        Logger2.log("MUZO-UI", "HOMEWERKS current type: " + bean.type + "" + bean.fan_power
                            + " light=" + bean.light_power);
                        EventBus.getDefault().post(bean);
                    }
                } else if (message.contains("")) {
                    device.enableVlue = DeviceCommandBuilder.parseEnableState(message);
                    MCUCmdCallbackStatus bean = new MCUCmdCallbackStatus("", device.enableVlue);
                    bean.setUuid(this.uuid);
                    EventBus.getDefault().post(bean);
                }
            }
            else {
                // Each marker here posts an McuResult whose value is the integer parsed from the
                // whole message; the key string tells listeners which setting it is.
                if (message.contains("")) {
                    McuResult result = new McuResult("", parseIntLevel(message, 0));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                } else if (message.contains("")) {
                    McuResult result = new McuResult("", parseIntValue(message, 0));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                } else if (message.contains("")) {
                    McuResult result = new McuResult("", parseIntStatus(message, 0));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                } else if (message.contains("")) {
                    // This value is also cached on the device as mValue before it is posted.
                    device.mValue = parseIntAfterPrefix("", message, 0);
                    McuResult result = new McuResult("", device.mValue);
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                } else if (message.contains("")) {
                    McuResult result = new McuResult("", parseIntOrDefault(message, 0));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                } else if (message.contains("")) {
                    // Default 2 applies only when the remainder is non-numeric, and an empty
                    // remainder gives 0. The result is posted and then persisted, so its key and
                    // the number as text are stored under this device's UUID.
                    McuResult result = new McuResult("", parseIntAfterPrefix("", message, 2));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                    DevMCUSharedPreferenceUtil.saveMCUInfo2(result);

                } else if (message.contains("")) {
                    // Same as the branch above, except that the default is 1.
                    McuResult result = new McuResult("", parseIntAfterPrefix("", message, 1));
                    result.setUuid(uuid);
                    EventBus.getDefault().post(result);
                    DevMCUSharedPreferenceUtil.saveMCUInfo2(result);
                }
            }
        }
    }

}
