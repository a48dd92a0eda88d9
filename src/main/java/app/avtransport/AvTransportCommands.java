/*
 * Sends AVTransport commands to a device and reports each outcome through a ResultCallback. The
 * commands are play, pause, stop, seek, next/previous, seek forward/backward, and reading or
 * writing device info. Every method first resolves the device's service through
 * DeviceService.serviceFinder, and a missing service is reported at once through notifyError. Most
 * methods mark the device's host busy with DeviceLoadingManager.running.onActionStart before
 * dispatch. They clear it with onActionEnd in whichever callback fires. A successful reply is
 * forwarded as the invocation's raw output map. Exceptions thrown while building or dispatching a
 * request are caught and sent to notifyError.
 */
package app.avtransport;

import com.galsaza.service.DeviceHostUtils;
import com.galsaza.service.DeviceService;

import upnpaction.ActionCallbacks;
import callback.ResultCallback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Next;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Previous;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SeekBackward;
import org.teleal.cling.support.avtransport.callback.SeekForward;
import org.teleal.cling.support.avtransport.callback.SetPDADeviceInfo;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;

import loading.DeviceLoadingManager;

/**
 * Abstract and made only of static methods, so it is never instantiated here. Extending
 * ActionCallbacks lets these static methods call executeAction, executeControlAction and the
 * notify helpers without qualifying them.
 */
public abstract class AvTransportCommands extends ActionCallbacks {

    /**
     * Sends a SeekBackward request through executeControlAction. resultCallback is not declared
     * final but is captured by the anonymous callback, so it must stay effectively final. The same
     * holds in next, previous and seekForward.
     */
    public static void seekBackward(final Device device, ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            // When no service is found, the caller hears about it through notifyError. The method
            // returns before onActionStart, so no onActionEnd is owed on this path.
            if (serviceAVT == null) {
                notifyError(new Exception("BackForward Error"), resultCallback);
                return;
            } else {
                // Marks the host busy. Each path after this point relies on the failure or success
                // callback below to call onActionEnd and balance it.
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new SeekBackward(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // The host is looked up again from the device when the callback fires
                        // rather than kept from the start call. The busy state is closed with
                        // false before the failure is reported.
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Next", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        // The base callback's own success handling runs first. Then the busy state
                        // is closed with true, and the invocation's output map is handed to the
                        // caller unchanged.
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * A query that skips the busy-state pair completely, so the host's loading state is left
     * untouched while it runs. Dispatch goes through executeAction, and only notifyFailure or
     * notifySuccess reaches the caller.
     */
    public static void getInfoEx(final Device device, final ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("getInfoEx Error"), resultCallback);
                return;
            } else {
                executeAction(new GetInfoEx(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // Failure is passed on with the label "GetInfoEx" together with the
                        // response and default message. Nothing else needs cleaning up, because no
                        // onActionStart was made.
                        notifyFailure(invocation, "GetInfoEx", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Like getInfoEx, a query with no busy-state bracketing, dispatched through executeAction.
     */
    public static void getMediaInfo(final Device device, final ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("GetMediaInfo Error"), resultCallback);
                return;
            } else {
                executeAction(new GetMediaInfo(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure(invocation, "GetMediaInfo", operation, defaultMsg, resultCallback);
                    }

                    // received is overridden with an empty body, so the parsed MediaInfo object
                    // goes nowhere. The caller gets only the raw output map from success.
                    @Override
                    public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Reads device info through executeAction. Unlike getInfoEx and getMediaInfo, it marks the
     * host busy until the reply or failure arrives.
     */
    public static void getPdaDeviceInfo(final Device device, final ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("GetPDADeviceInfo Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeAction(new GetPDADeviceInfo(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "GetPDADeviceInfo", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Asks the device to move to the next track through executeControlAction. It uses the same
     * busy-state bracketing as seekBackward.
     */
    public static void next(final Device device, ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Next Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new Next(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Next", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Pauses playback through executeControlAction. Failure closes the busy state with false
     * before notifyFailure is called with the label "Pause".
     */
    public static void pause(final Device device, final ResultCallback resultCallback) {
        try {

            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Pause Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new Pause(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Pause", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Starts playback through executeControlAction. Both callbacks close the busy state before
     * reporting, so the caller's callback runs only after the host is marked idle.
     */
    public static void play(final Device device, final ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Play Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new Play(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Play", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Moves to the previous track through executeControlAction, following the pattern of next.
     */
    public static void previous(final Device device, ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Previous Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new Previous(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Previous", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * target goes straight into the Seek request without any check here. A value the device
     * rejects comes back only through failure, after the busy state has been closed with false.
     */
    public static void seek(final String target, final Device device, final ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Seek Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new Seek(serviceAVT, target) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Seek", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * The mirror of seekBackward: it sends SeekForward through executeControlAction with the same
     * start and end handling.
     */
    public static void seekForward(final Device device, ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("SeekForward Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                executeControlAction(new SeekForward(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Next", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Sends keyword, title, album art, list art and album to the device in one SetPDADeviceInfo
     * request. None of the strings is checked for null or emptiness before dispatch. device and
     * resultCallback are captured by the anonymous callback, so neither may be reassigned in this
     * method.
     */
    public static void setPdaDeviceInfo(Device device, String keyword, String title, String albumart, String listart, String album,
                                        ResultCallback resultCallback) {
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                // This method returns early without an else branch, but the outcome matches the
                // other methods: an error is reported and no busy state is started.
                notifyError(new Exception("SetPDAClientCfg Error"), resultCallback);
                return;
            }

            DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
            // The callback is built into a local variable first and then passed to executeAction.
            // If construction throws, the catch reports it after onActionStart has already run.
            SetPDADeviceInfo dr = new SetPDADeviceInfo(serviceAVT, keyword, title, albumart, listart, album) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "SetPDAClientCfg", operation, defaultMsg, resultCallback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), resultCallback);
                }

            };
            executeAction(dr);

        } catch (Exception e) {
            notifyError(e, resultCallback);
        }
    }

    /**
     * Control command.
     */
    public static void stop(final Device device, ResultCallback resultCallback) {
        // Stops playback. It still brackets the request with the busy state on the device's host.
        try {
            Service serviceAVT = DeviceService.serviceFinder.findService(device);
            if (serviceAVT == null) {
                notifyError(new Exception("Stop Error"), resultCallback);
                return;
            } else {
                DeviceLoadingManager.running.onActionStart(DeviceHostUtils.getHostFromDevice(device));
                // Dispatched through executeAction, whereas play, pause and the seek and skip
                // commands go through executeControlAction.
                executeAction(new Stop(serviceAVT) {

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        DeviceLoadingManager.running.onActionEnd(false, DeviceHostUtils.getHostFromDevice(device));
                        notifyFailure(invocation, "Stop", operation, defaultMsg, resultCallback);
                    }

                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        DeviceLoadingManager.running.onActionEnd(true, DeviceHostUtils.getHostFromDevice(device));
                        notifySuccess(invocation.getOutputMap(), resultCallback);
                    }

                });
            }
        } catch (Exception e) {
            notifyError(e, resultCallback);
        }

    }

}
