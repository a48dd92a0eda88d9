/*
 * Wraps the alarm-queue actions of a device's rendering control service (delete, get and set)
 * behind ResultCallback, plus getTotalAlarmQueue, which runs getAlarmQueue and parses its answer.
 * Each action method looks up the service, reports an error through ActionCallbacks.notifyError
 * when there is none, and otherwise marks the device host busy in DeviceLoadingManager before
 * running the action. Its success and failure handlers first end that loading state with true or
 * false, then pass on the output map or the failure details. An exception thrown while setting up
 * is sent to notifyError.
 */
package app.upnp;

import alarm.DeleteAlarmQueueCallback;
import alarm.GetAlarmQueueCallback;
import alarm.SetAlarmQueueCallback;

import com.galsaza.service.DeviceHostUtils;
import com.galsaza.service.DeviceService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loading.DeviceLoadingManager;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmContextParser;

import upnpaction.ActionCallbacks;
import callback.ResultCallback;

public abstract class AlarmQueueService extends ActionCallbacks {
    public static void deleteAlarmQueue(final Device device, String alarmID, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            // A device without a rendering control service fails at once with a named exception;
            // no loading start is recorded, so no end is needed.
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("DeleteAlarmQueue Error"), callback);
            } else {
                // Each onActionStart here is paired with exactly one onActionEnd in failure or
                // success, keyed by the same host string.
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                ActionCallbacks.execute(new DeleteAlarmQueueCallback(service, alarmID) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        // The loading state is closed before the caller is told, and the action
                        // name goes along so the failure can be told apart from the other actions.
                        ActionCallbacks.notifyFailure(invocation, "DeleteAlarmQueue", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        System.out.println(invocation.getOutputMap());
                        // The raw output map is passed on unchanged; any parsing is left to the
                        // caller or to getTotalAlarmQueue.
                        Map respMap = invocation.getOutputMap();
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(respMap, callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    public static void getAlarmQueue(final Device device, String QueueType, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("GetAlarmQueue Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // QueueType is passed straight into the action; getTotalAlarmQueue uses
                // "TotalAlarmQueue".
                ActionCallbacks.execute(new GetAlarmQueueCallback(service, QueueType) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "GetAlarmQueue", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        System.out.println(invocation.getOutputMap());
                        Map respMap = invocation.getOutputMap();
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(respMap, callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    /**
     * Fetches the "TotalAlarmQueue" and swaps the raw "AlarmContext" string for the list that
     * AlarmContextParser.parse returns. The map handed on holds only that one key; any other
     * response fields are dropped.
     */
    public static void getTotalAlarmQueue(Device device, final ResultCallback callback) {
        getAlarmQueue(device, "TotalAlarmQueue", new ResultCallback<Map>() {
            @Override
            public void onFailure(Throwable error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }

            @Override
            public void onSuccess(Map resultMap) {
                try {
                    // A response without "AlarmContext" throws a NullPointerException here, which
                    // the catch below turns into a failure.
                    List alarmInfos = AlarmContextParser.parse(resultMap.get("AlarmContext").toString());
                    Map respMap = new HashMap<>();
                    respMap.put("AlarmContext", alarmInfos);
                    if (callback != null) {
                        callback.onSuccess(respMap);
                    }
                    System.out.println(respMap);
                } catch (Exception e) {
                    // Routes the error through this wrapper's onFailure, so a null callback is
                    // still skipped.
                    onFailure(e);
                }
            }
        });
    }

    public static void setAlarmQueue(final Device device, AlarmInfo alarm, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetAlarmQueue Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // The AlarmInfo goes to SetAlarmQueueCallback as given; nothing here checks it.
                ActionCallbacks.execute(new SetAlarmQueueCallback(service, alarm) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "SetAlarmQueue", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        System.out.println(invocation.getOutputMap());
                        Map respMap = invocation.getOutputMap();
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(respMap, callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }
}
