/*
 * Sends rendering-control actions to a device (device info, channel, auto sync, mute, volume set
 * and volume get) and reports the results through ResultCallback. Every method follows one
 * pattern: look up the rendering control service, report a named error if it is missing, and
 * otherwise run the action and turn its success or failure into notifySuccess or a failure notice.
 * Most methods bracket the action with DeviceLoadingManager onActionStart and onActionEnd for the
 * device host and close it before the caller is notified; setVolume skips that bracket.
 * getWithRetry reports no failures and instead repeats GetVolume until its retry count runs out.
 */
package app.upnp;

import com.galsaza.service.DeviceHostUtils;
import com.galsaza.service.DeviceService;

import loading.DeviceLoadingManager;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.renderingcontrol.callback.GetControlDeviceInfo;
import org.teleal.cling.support.renderingcontrol.callback.SetAutoSync;
import org.teleal.cling.support.renderingcontrol.callback.SetAutoSyncSub;
import org.teleal.cling.support.renderingcontrol.callback.SetChannel;
import org.teleal.cling.support.renderingcontrol.callback.SetMute;
import org.teleal.cling.support.renderingcontrol.callback.SetVolume;
import org.teleal.cling.support.renderingcontrol.callback.GetVolume;

import upnpaction.ActionCallbacks;
import callback.ResultCallback;

public abstract class DeviceControlService extends ActionCallbacks {
    /**
     * This is the only action here that checks device for null before asking for the service. The
     * device's value from getIdentity().getUdn() is passed as the action argument.
     */
    public static void getControlDeviceInfo(final Device device, final ResultCallback callback) {
        try {
            if (device == null) {
                ActionCallbacks.notifyError(new Exception("GetControlDeviceInfo Error"), callback);
            } else {
                Service service = DeviceService.getRenderingControlService(device);
                if (service == null) {
                    ActionCallbacks.notifyError(new Exception("GetControlDeviceInfo Error"), callback);
                } else {
                    DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                    // The UDN is read when the call is made; failures go through
                    // notifyNamedFailure, which takes the action name first, unlike notifyFailure
                    // in the other methods.
                    ActionCallbacks.execute(new GetControlDeviceInfo(service, device.getIdentity().getUdn().toString()) {
                        @Override
                        public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                            DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                            ActionCallbacks.notifyNamedFailure("GetControlDeviceInfo", invocation, operation, errorMsg, callback);
                        }

                        @Override
                        public void success(ActionInvocation invocation) {
                            DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                            // The output map is passed on exactly as the action returned it.
                            ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                        }
                    });
                }
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    public static void setChannel(int current, final Device device, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetChannel Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // setChannel, setAutoSync, setAutoSyncSub and setVolume hand their action to
                // ActionCallbacks.submit, while getControlDeviceInfo, setMute and getWithRetry use
                // execute.
                ActionCallbacks.submit(new SetChannel(service, current) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "SetChannel", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    public static void setAutoSync(String value, final Device device, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetAutoSync Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // value is passed through as a string with no checks here.
                ActionCallbacks.submit(new SetAutoSync(service, value) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "SetAutoSync", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    /**
     * This has the same shape as setAutoSync but builds SetAutoSyncSub instead of SetAutoSync.
     */
    public static void setAutoSyncSub(String value, final Device device, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetAutoSyncSub Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                ActionCallbacks.submit(new SetAutoSyncSub(service, value) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "SetAutoSyncSub", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    public static void setMute(boolean mute, final Device device, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetMute Error"), callback);
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // mute goes straight to SetMute; the result map reaches the caller only after the
                // loading end is reported.
                ActionCallbacks.execute(new SetMute(service, mute) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifyFailure(invocation, "SetMute", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    /**
     * device need not be captured by the handlers because this method records no loading start or
     * end for volume changes.
     */
    public static void setVolume(long value, Device device, final ResultCallback callback) {
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                ActionCallbacks.notifyError(new Exception("SetVolume Error"), callback);
            } else {
                ActionCallbacks.submit(new SetVolume(service, value) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        // Failure is still reported with the action name through notifyFailure, as
                        // in the loading-tracked methods.
                        ActionCallbacks.notifyFailure(invocation, "SetVolume", operation, errorMsg, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            ActionCallbacks.notifyError(e, callback);
        }
    }

    public static void getWithRetry(final Device device, final int reTry, final ResultCallback callback) {
        // A count of zero or less ends the chain without calling callback, so after the last
        // failed try the caller hears nothing; for example reTry 3 allows three GetVolume
        // attempts, and a third failure leads to a call with 0 that returns here.
        if (reTry <= 0) {
            return;
        }
        // Computed once and captured by the handler, so each attempt lowers the count by exactly
        // one, whichever way it fails.
        final int nextRetries = reTry - 1;
        try {
            Service service = DeviceService.getRenderingControlService(device);
            if (service == null) {
                // A missing service uses up an attempt and retries at once with no delay, so a
                // device with no service runs through every try within one call stack.
                getWithRetry(device, nextRetries, callback);
            } else {
                // Each attempt opens its own loading period, closed in failure or success before
                // the next attempt or the notify.
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                ActionCallbacks.execute(new GetVolume(service) {
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String errorMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        // A failed GetVolume is not reported; the next attempt starts from inside
                        // this failure handler.
                        DeviceControlService.getWithRetry(device, nextRetries, callback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        // Only a success reaches callback, carrying GetVolume's output map.
                        ActionCallbacks.notifySuccess(invocation.getOutputMap(), callback);
                    }
                });
            }
        } catch (Exception e) {
            // A setup exception is printed rather than reported and counts as one attempt, like
            // any other failure.
            e.printStackTrace();
            getWithRetry(device, nextRetries, callback);
        }
    }
}
