/*
 * Sends Bluetooth transmitter commands to a device over HTTP and turns each reply into a
 * BTCallback result. Every method follows one path: build an anonymous ResponseCallback, get the
 * command URL from BTCommandUrls for the given DeviceItem, and hand both to
 * HttpApiBase.forItem(deviceItem).getAsync. Action commands report a BTCallbackStatus marked OK or
 * FAILED; query commands parse the ApiResponse body with BTResponseParser and pass the parsed
 * object on success. No state is kept between calls, and a null BTCallback is allowed, in which
 * case results are dropped.
 */
package app.bluetooth;

import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTCallbackStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDiscoveryResultItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTPairStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTStatus;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BTDeviceModel;
import com.galsaza.view.pagesdevconfig.bt_transmitter.util.BTResponseParser;

import app.device.command.BTCommandUrls;
import app.net.retry.ApiResponse;
import app.net.retry.HttpApiBase;
import app.net.retry.ResponseCallback;

import java.util.List;

/**
 * Holds no fields, so one instance can serve any number of devices; the target device comes from
 * each call's DeviceItem.
 */
public class BTTransmitterModelImpl implements BTDeviceModel {

    @Override
    public void clear_bt_discovery_result(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        // Success ignores the response body: any reply the HTTP layer reports as a success counts
        // as OK.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                // A null callback is allowed; the result is then discarded.
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=clearbtdiscoveryresult";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String clearDiscoveryResultUrl = BTCommandUrls.clearDiscoveryResultUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(clearDiscoveryResultUrl, responseCallback);
    }

    @Override
    public void connect_bt_a2dpsynk(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=connectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        // The address is read from item.ad at call time, so later changes to item do not alter
        // this request.
        String connectA2dpSynkUrl = BTCommandUrls.connectA2dpSynkUrl(deviceItem, item.ad);
        HttpApiBase.forItem(deviceItem).getAsync(connectA2dpSynkUrl, responseCallback);
    }

    @Override
    public void del_bt_history(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=delbthistory:%s";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String delBtHistoryUrl = BTCommandUrls.delBtHistoryUrl(deviceItem, item.ad);
        HttpApiBase.forItem(deviceItem).getAsync(delBtHistoryUrl, responseCallback);
    }

    @Override
    public void disconnect_bt_a2dpsynk(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=disconnectbta2dpsynk:%s";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String disconnectA2dpSynkUrl = BTCommandUrls.disconnectA2dpSynkUrl(deviceItem, item.ad);
        HttpApiBase.forItem(deviceItem).getAsync(disconnectA2dpSynkUrl, responseCallback);
    }

    @Override
    public void get_bt_discovery_result(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                // A null payload is treated as a failure: it is routed into this callback's own
                // onError with a generic Exception whose message is "error", so the caller sees a
                // FAILED status rather than a null result.
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    // The cast requires the HTTP layer to deliver an ApiResponse; any other
                    // non-null type throws ClassCastException inside this success handler.
                    BTDiscoveryResultItem discInfo = BTResponseParser.parseDiscoveryResult(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(discInfo);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbtdiscoveryresult";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String discoveryResultUrl = BTCommandUrls.getDiscoveryResultUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(discoveryResultUrl, responseCallback);
    }

    @Override
    public void get_bt_history(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    List<BTDeviceItem> listHis = BTResponseParser.parseHistory(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(listHis);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbthistory";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String getBtHistoryUrl = BTCommandUrls.getBtHistoryUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(getBtHistoryUrl, responseCallback);
    }

    @Override
    public void get_bt_pairdev_stat(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    BTPairStatus pairInfo = BTResponseParser.parsePairStatus(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(pairInfo);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbtPairDevStat";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String pairDevStatUrl = BTCommandUrls.getPairDevStatUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(pairDevStatUrl, responseCallback);
    }

    @Override
    public void get_bt_pairstatus(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback pairResponseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    BTPairStatus pairInfo = BTResponseParser.parsePairStatus(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(pairInfo);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbtpairstatus";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String pairStatusUrl = BTCommandUrls.getPairStatusUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(pairStatusUrl, pairResponseCallback);
    }

    @Override
    public void get_bt_status(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    BTStatus btInfo = BTResponseParser.parseStatus(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(btInfo);
                    }
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=getbtstatus";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String statusUrl = BTCommandUrls.getStatusUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(statusUrl, responseCallback);
    }

    @Override
    public void start_bt_discovery(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                // The template has a %d slot, matching the integer that startDiscoveryUrl
                // receives.
                status.mRequestUrl = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=startbtdiscovery:%d";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        // Fixed argument for startDiscoveryUrl; changing it changes the command sent to every
        // device.
        int value = 3;
        String startDiscoveryUrl = BTCommandUrls.startDiscoveryUrl(deviceItem, value);
        HttpApiBase.forItem(deviceItem).getAsync(startDiscoveryUrl, responseCallback);
    }

    @Override
    public void start_bt_server(DeviceItem deviceItem, BTStatus item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=startbtserver:%d";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String startServerUrl = BTCommandUrls.startServerUrl(deviceItem, item.mServer);
        HttpApiBase.forItem(deviceItem).getAsync(startServerUrl, responseCallback);
    }

    @Override
    public void start_get_bt_pairdev_stat(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null) {
                    onError(new Exception("error"));
                } else {
                    BTPairStatus btinfo = BTResponseParser.parsePairStatus(((ApiResponse) data).body);
                    if (callback != null) {
                        callback.onSuccess(btinfo);
                    }
                }

            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=startgetbtPairDevStat";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String startGetPairDevStatUrl = BTCommandUrls.startGetPairDevStatUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(startGetPairDevStatUrl, responseCallback);
    }

    @Override
    public void stop_bt_discovery(DeviceItem deviceItem, BTDeviceItem item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=stopbtdiscovery";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=stopbtdiscovery";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String stopDiscoveryUrl = BTCommandUrls.stopDiscoveryUrl(deviceItem);
        HttpApiBase.forItem(deviceItem).getAsync(stopDiscoveryUrl, responseCallback);
    }

    @Override
    public void stop_bt_server(DeviceItem deviceItem, BTStatus item, BTCallback callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object data) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "OK";
                status.mRequestUrl = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onSuccess(status);
                }
            }

            @Override
            public void onError(Exception error) {
                BTCallbackStatus status = new BTCallbackStatus();
                status.mStatus = "FAILED";
                status.mRequestUrl = "http://%s/httpapi.asp?command=stopbtserver:%d";
                if (callback != null) {
                    callback.onFailure(status, error);
                }
            }
        };
        String stopServerUrl = BTCommandUrls.stopServerUrl(deviceItem, item.mServer);
        HttpApiBase.forItem(deviceItem).getAsync(stopServerUrl, responseCallback);
    }
}
