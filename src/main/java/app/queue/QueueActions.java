/*
 * Gives the app one call per device queue or account operation and turns each UPnP reply into a
 * ResultCallback outcome instead of a return value. Every call shares the DeviceLoadingManager
 * singleton. A loading entry keyed by the device's host opens just before the action is executed
 * and closes with true or false in whichever of success or failure the action reports. On top of
 * that common path, the two login calls inspect the Result output for an embedded login error.
 * Three calls time the round trip and write it to Logger2. The login calls and the
 * SetQueueInfoAction-based calls report an outcome code and the elapsed time to TrackReporter.
 */
package app.queue;

import com.zentalia.lpmdpkit.bean.LPDeviceLoginData;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.observer.LPMSNotification;
import com.zentalia.observer.NotificationCenter;
import com.galsaza.action.lpmslib.bean.LPMSLoginException;
import com.galsaza.service.DeviceHostUtils;
import com.galsaza.service.DeviceService;

import upnpaction.ActionCallbacks;
import callback.ResultCallback;
import loading.DeviceLoadingManager;
import app.analytics.TrackReporter;
import logging.Logger2;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

import actions.AppendTracksInQueueAction;
import actions.AppendTracksInQueueExAction;
import actions.BackUpQueueAction;
import actions.BrowseQueueUsbDiskAction;
import actions.BrowseSpotifyListAction;
import actions.CreateQueueAction;
import actions.DeleteQueueAction;
import actions.GetQueueAction;
import actions.GetQueueIndexAction;
import actions.SetQueueInfoAction;
import actions.UserLoginAction;
import actions.UserLogoutAction;
import actions.PlayQueueWithIndexAction;
import actions.RemoveTracksInQueueAction;
import actions.ReplaceQueueAction;
import actions.SetQueueLoopModeAction;
import actions.SetQueuePolicyAction;
import browse.BrowseQueueAction;

/**
 * Static wrappers that each send one UPnP queue or login action to a device and report the outcome
 * to a ResultCallback. Every method follows the same order. It looks up the device's service and
 * returns early through onException if there is none, before any loading state is started.
 * Otherwise it marks the device's host as loading and executes the action. The success and failure
 * overrides close that loading entry and then forward the invocation's output map getOutputMap() or the error
 * to the callback. Any exception thrown while finding the service or building and submitting the
 * action lands in the method's catch and goes to onException.
 */
public abstract class QueueActions extends ActionCallbacks {

    /**
     * Sends the credential set to the device and splits the reply three ways: a UPnP failure, a
     * reply whose Result text parses as a login error, and a plain success. Both the failure path
     * and the error-in-Result path end on the callback's error side, so a caller cannot treat a
     * successful UPnP round trip as a successful login. Each path also sends a report with the
     * elapsed time to TrackReporter.
     */
    public static void userLogin(final Device device, final String source, final String username,
                                 final String password, final String country, final String deviceId,
                                 final String accessToken, final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                    onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            // Taken only after the service check, so the reported durations cover the action
            // itself and not the service lookup. An early return for a missing service sends
            // nothing to TrackReporter.
            final long startTime = System.currentTimeMillis();
            // The host derived from the device keys the loading entry. Each override closes it
            // with the host derived again from the same device, so the two match as long as the
            // host lookup gives the same value both times.
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // the action takes the last two arguments in swapped order
            execute(new UserLoginAction(service, source, username, password, country, accessToken, deviceId) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    // A null response means there was no HTTP-level reply, so the code falls back
                    // to the string 500. Otherwise the status code is used as text; for example, a
                    // 404 reply reports "404".
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    // -1 marks a failed login in the report, and the success path sends 0 with an
                    // empty code. Elapsed time example: started at 1000 ms and failed at 1350 ms
                    // gives 350.
                    TrackReporter.getInstance().reportUserLoginExcept(source, -1, System.currentTimeMillis() - startTime,code,"Soundtrack");
                    // logLoginStub receives the same code and start time, plus the default message
                    // of the failed invocation.
                    TrackReporter.getInstance().logLoginStub(true, source, startTime, code, defaultMsg);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    // The loading entry is closed with true as soon as the UPnP call succeeds,
                    // even when the Result below turns out to carry a login error.
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    // Each guard lets a reply without a Result entry skip the check and fall
                    // through to notifySuccess.
                    if (invocation != null && invocation.getOutputMap() != null && invocation.getOutputMap().containsKey("Result")) {
                        Object result = invocation.getOutputMap().get("Result");
                        if (result != null) {
                            // The Result text is read as JSON. If parsing yields null or
                            // isLoginError is false, the reply counts as a success.
                            LPMSLoginException loginException = JsonUtils.parseObject(result.toString(), LPMSLoginException.class);
                            if (loginException != null && loginException.isLoginError()) {
                                // The raw Result text becomes the exception message, so the caller
                                // gets the device's error JSON through onException instead of an
                                // output map.
                                onException(new Exception(result.toString()), callback);
                                // The error-in-Result path reports -1 through reportUserLogin
                                // rather than reportUserLoginExcept, with the parsed sub error
                                // code and description. The getter chains have no null checks, so
                                // a body that claims a login error must carry an exception object
                                // with its info.
                                TrackReporter.getInstance().reportUserLogin(null, source, -1, System.currentTimeMillis() - startTime,
                                String.valueOf(loginException.getException().getExceptionInfo().getSubErrorCode()),
                                loginException.getException().getExceptionInfo().getErrorDescription(),"", "Soundtrack");
                                // Returning here keeps notifySuccess and the success reports below
                                // from also running, so the callback hears one outcome.
                                return;
                            }
                        }
                    }
                    // Reached when there is no Result, when the Result is null, or when it does
                    // not describe a login error.
                    notifySuccess(invocation.getOutputMap(), callback);
                    // Success is reported with status 0 and an empty code. logLoginStub gets an
                    // empty code and an empty message.
                    TrackReporter.getInstance().reportUserLoginExcept(source, 0, System.currentTimeMillis() - startTime,"","Soundtrack");
                    TrackReporter.getInstance().logLoginStub(true, source, startTime, "","");
                }
            });
        } catch (Exception e) {
            // Any exception from findService, the action constructor or execute is printed and
            // then passed to onException.
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Sends a UserLogoutAction built from id and forwards the output map or the failure unchanged.
     * No timing or reporting is done.
     */
    public static void userLogout(final Device device,final String id,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("getUserLogout Error"), callback);
                return;
            }
            // The entry opened here is closed in whichever override runs. An exception thrown
            // before this line leaves no entry to close.
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            execute(new UserLogoutAction(service, id) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "getUserLogout", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Sends a SetQueuePolicyAction built from id. The reply is forwarded to the callback as it is,
     * with no inspection of its outputs.
     */
    public static void setQueuePolicy(final Device device,final String id,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("setQueuePolicy Error"), callback);
                return;
            }
            // Opened only after the service check passes, so the early-return path never needs a
            // matching finishLoading.
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            execute(new SetQueuePolicyAction(service, id) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "setQueuePolicy", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(),callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Appends to the queue using the single id argument. Unlike most methods here, its overrides
     * call the action's own failure and success first. Whatever the action base class does with
     * the reply therefore runs before the loading entry is closed and the callback is told.
     */
    public static void appendTracksInQueue(final String id,final Device device,
                                           final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("AppendTracksInQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            ActionCallbacks.execute(new AppendTracksInQueueAction(service, id) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    // Runs the inherited failure handling before this class's bookkeeping; without
                    // it, whatever the action class does on failure would be skipped.
                    super.failure(invocation, operation, defaultMsg);
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "AppendTracksInQueue", operation, defaultMsg, callback);

                }

                @Override
                public void success(ActionInvocation invocation) {
                    // Same ordering on success: the inherited success runs first, then
                    // finishLoading, then the callback.
                    super.success(invocation);
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }

            });
        } catch (Exception e) {
            // This catch forwards the exception to onException without printing a stack trace.
            onException(e, callback);
        }

    }

    /**
     * Extended append that passes id, queueId, trackId and option to the action. On success it
     * also logs how long the call took.
     */
    public static void appendTracksInQueueEx(final String id,final int queueId,final int trackId,final int option, final Device device,
                                             final ResultCallback callback) {
        try {
            // Captured before the service lookup, so the logged cost includes findService as well
            // as the UPnP round trip. It is logged only on success.
            final long startTime = System.currentTimeMillis();
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("AppendTracksInQueueEx Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // option is forwarded as given; appendTracksInQueueExSimple always sends 0 here.
            ActionCallbacks.execute(new AppendTracksInQueueExAction(service, id, queueId, trackId, option) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    super.failure(invocation, operation, defaultMsg);
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "AppendTracksInQueueEx", operation, defaultMsg, callback);

                }

                @Override
                public void success(ActionInvocation invocation) {
                    super.success(invocation);
                    // The host is computed once and reused for both finishLoading and the log
                    // line, so both name the same address.
                    String host = DeviceHostUtils.getHostFromDevice(device);
                    DeviceLoadingManager.INSTANCE.finishLoading(true,host);
                    notifySuccess(invocation.getOutputMap(), callback);
                    // Example: started at 5000 ms and succeeded at 5120 ms gives cost 120. The log
                    // line is "command=PlayQueue/AppendTracksInQueueEx,ip=" followed by the host,
                    // then ",cost=120:statics".
                    long cost = System.currentTimeMillis() - startTime;
                    Logger2.log("UPnP","command=PlayQueue/AppendTracksInQueueEx,ip="+host+",cost="+cost+":statics");
                }

            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Shorthand for appendTracksInQueueEx with option fixed at 0. Every other argument and the
     * callback pass through unchanged, including that method's timing log.
     */
    public static void appendTracksInQueueExSimple(final String id, final int queueId, final int trackId, final Device device,
                                             final ResultCallback callback) {
       appendTracksInQueueEx(id,queueId,trackId,0,device,callback);
    }

    /**
     * Backs up the queue described by queueContext on the device.
     */
    public static void backUpQueue(final String queueContext, final Device device,
                                    final ResultCallback callback) {
        // The queue context string is handed to the action untouched, with no validation here
        // before it is sent.
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("BackUpQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            ActionCallbacks.execute(new BackUpQueueAction(service, queueContext) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    // On failure the entry is closed with false before notifyFailure is called, so
                    // the loading entry is already closed when the callback runs.
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "BackUpQueue", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }

            });
        } catch (Exception e) {

            onException(e, callback);
        }
    }

    /**
     * Browses the queue identified by id and returns the listing through the output map of the
     * success callback. Nothing is parsed here.
     */
    public static void browseQueue(final Device device,final String id,
                               final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("BrowseQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // This anonymous subclass also overrides onStateChanged, beside the usual failure and
            // success overrides.
            ActionCallbacks.execute(new BrowseQueueAction(service, id) {
                @Override
                public void onStateChanged(String state, Object value) {

                }

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "BrowseQueue", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Takes no identifier: the action is built from the service alone, and the callback receives
     * whatever output map the device returns.
     */
    public static void browseQueueUsbDisk(final Device device,
                               final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("BrowseQueueUSBDisk Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // No timing or reporting wraps this call. The catch below forwards any exception
            // without printing it.
            ActionCallbacks.execute(new BrowseQueueUsbDiskAction(service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "BrowseQueueUSBDisk", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Like browseQueueUsbDisk, the action needs only the service, and the output map is passed on
     * without parsing.
     */
    public static void browseSpotifyList(final Device device,
                               final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("BrowseSpotifyList Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // Closing the entry with true or false mirrors the outcome, so the loading state
            // records whether the browse succeeded.
            ActionCallbacks.execute(new BrowseSpotifyListAction(service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "BrowseSpotifyList", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Creates a queue from queueContext and logs the round-trip time on success.
     */
    public static void createQueue(final String queueContext, final Device device,
                                    final ResultCallback callback) {
        try {
            // As in appendTracksInQueueEx, the timer starts before findService, so the logged cost
            // also covers the lookup.
            final long startTime = System.currentTimeMillis();
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                // The message names the null service, which lets a caller tell this early return
                // apart from a failure reported by the device.
                onException(new Exception("CreateQueue Error service null"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            ActionCallbacks.execute(new CreateQueueAction(service, queueContext) {

                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "CreateQueue", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    String host = DeviceHostUtils.getHostFromDevice(device);
                    DeviceLoadingManager.INSTANCE.finishLoading(true,host);
                    notifySuccess(invocation.getOutputMap(), callback);
                    // Example: startTime 2000 ms and success at 2300 ms give cost 300 in the
                    // CreateQueue statics line.
                    long cost = System.currentTimeMillis() - startTime;
                    Logger2.log("UPnP","command=PlayQueue/CreateQueue,ip="+host+",cost="+cost+":statics");
                }

            });
            // Runs on the calling thread once execute has returned. It is skipped on the early
            // return for a missing service, and when findService, the action constructor or
            // execute throws, because those jump to the catch.
            TrackReporter.getInstance().scheduleHandle(queueContext);
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Deletes the queue named by queueName. On success it also broadcasts an LPMSNotification of
     * type 11.
     */
    public static void deleteQueue(final String queueName, final Device device,
                                   final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("DeleteQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // queueName is passed straight to the action. An unknown name comes back through
            // whichever override the action invokes.
            ActionCallbacks.execute(new DeleteQueueAction(service, queueName) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "DeleteQueue", operation, defaultMsg, callback);

                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true, DeviceHostUtils.getHostFromDevice(device));
                    // Posted before notifySuccess is called, and only on success. The failure
                    // override posts nothing.
                    NotificationCenter.getInstance().post(LPMSNotification.builder().type(11).build());
                    notifySuccess(invocation.getOutputMap(), callback);
                }

            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Asks the device for the index of queue queueName; the value is returned in the output map.
     */
    public static void getQueueIndex(final String queueName, final Device device,
                                   final ResultCallback callback) {
        // The index is carried only inside the output map. This method does not read or convert
        // it, so the caller must take it out of the map.
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("GetQueueIndex Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // No timing or reporting here. The result goes straight from the success override to
            // the callback.
            ActionCallbacks.execute(new GetQueueIndexAction(service, queueName) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "GetQueueIndex", operation, defaultMsg, callback);

                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true, DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }

            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Starts playback of queue queueName at index playIndex and logs the round-trip time on
     * success.
     */
    public static void playQueueWithIndex(final String queueName, final int playIndex, final Device device,
                                     final ResultCallback callback) {
        try {
            // Started before the service lookup, like the other timed methods, so the logged cost
            // includes findService.
            final long startTime = System.currentTimeMillis();
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("PlayQueueWithIndex Error"), callback);
                return;
            }
            // The index is wrapped as an unsigned four-byte UPnP value. A negative int fails that
            // type's range check while being built, so no loading entry is started, the action is
            // not sent and the exception goes to the catch below.
            final UnsignedIntegerFourBytes index = new UnsignedIntegerFourBytes(playIndex);
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            ActionCallbacks.execute(new PlayQueueWithIndexAction(service, queueName, index) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "PlayQueueWithIndex", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    // The host is computed once so that finishLoading and the statics log line
                    // name the same address.
                    String host = DeviceHostUtils.getHostFromDevice(device);
                    DeviceLoadingManager.INSTANCE.finishLoading(true, host);
                    notifySuccess(invocation.getOutputMap(), callback);
                    // Example: startTime 10000 ms and success at 10045 ms give cost=45 in the
                    // PlayQueueWithIndex line.
                    long cost = System.currentTimeMillis() - startTime;
                    Logger2.log("UPnP","command=PlayQueue/PlayQueueWithIndex,ip="+host+",cost="+cost+":statics");
                }

            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Removes tracks from queue queueName, passing both ints straight to the action without
     * checking them.
     */
    public static void removeTracksInQueue(final String queueName, final int start, final int end, final Device device,
                                          final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("RemoveTracksInQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // start and end go to the action in that order. This method does not compare them, so
            // how a reversed or out-of-range pair is treated is not settled here.
            ActionCallbacks.execute(new RemoveTracksInQueueAction(service, queueName, start, end) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "RemoveTracksInQueue", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true, DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Replaces the device queue with the content described by queueContext.
     */
    public static void replaceQueue(final String queueContext, final Device device,
                                           final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("ReplaceQueue Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // Unlike createQueue, this path neither times the call nor calls scheduleHandle, so
            // replacing a queue produces no statics log line and no TrackReporter scheduling.
            ActionCallbacks.execute(new ReplaceQueueAction(service, queueContext) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "ReplaceQueue", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true, DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Sets the loop mode to loopMode. The value is passed through unchecked, so the device decides
     * which modes it accepts.
     */
    public static void setQueueLoopMode(final int loopMode, final Device device,
                                   final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("SetQueueLoopMode Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // No timing or reporting wraps this call. The device's reply goes straight to the
            // callback through the shared overrides.
            ActionCallbacks.execute(new SetQueueLoopModeAction(service, loopMode) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false, DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "SetQueueLoopMode", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true, DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                }
            });
        } catch (Exception e) {
            onException(e, callback);
        }
    }

    /**
     * Fetches the queue through an action built from the service alone and hands the output map to
     * the callback untouched.
     */
    public static void getQueue(final Device device,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // The catch below prints the stack trace before forwarding, as the login-related
            // methods do.
            execute(new GetQueueAction(service) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Builds SetQueueInfoAction from id and val. It reports the outcome and the elapsed time
     * through reportGetUserInfo, keyed by id.
     */
    public static void updateQueueItem(final Device device,final String id,final String val,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            // Timed after the service check, so only the action's round trip is measured, and an
            // early return sends no report.
            final long startTime = System.currentTimeMillis();
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            execute(new SetQueueInfoAction(service, id,val) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    // Same status-code fallback as the login path: no response yields "500", and a
                    // response yields its status as text.
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    // Sends -1 with the code on failure. The success override sends 0 with an
                    // empty code.
                    TrackReporter.getInstance().reportGetUserInfo(id,-1,System.currentTimeMillis() - startTime,code);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                    // Reported after notifySuccess, so the callback has already been called when
                    // the report is sent.
                    TrackReporter.getInstance().reportGetUserInfo(id,0,System.currentTimeMillis() - startTime,"");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Uses the SetQueueInfoAction constructor that takes only val. Because there is no id, val is
     * also the key sent to reportGetUserInfo.
     */
    public static void updateQueueName(final Device device,final String val,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            final long startTime = System.currentTimeMillis();
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // Timing, loading and reporting follow updateQueueItem; only the constructor arguments
            // and the report key differ.
            execute(new SetQueueInfoAction(service, val) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    // Example: started at 700 ms, failed at 900 ms with status 500 gives a report
                    // of val, -1, 200 and "500".
                    TrackReporter.getInstance().reportGetUserInfo(val,-1,System.currentTimeMillis() - startTime,code);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                    TrackReporter.getInstance().reportGetUserInfo(val,0,System.currentTimeMillis() - startTime,"");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Builds SetQueueInfoAction from id, the enable flag and val. Reporting matches
     * updateQueueItem and is keyed by id.
     */
    public static void updateQueueFlags(final Device device,final String id,final boolean enable,final String val,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            final long startTime = System.currentTimeMillis();
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // Which of the SetQueueInfoAction constructors runs is chosen by argument types: here
            // String, boolean, String.
            execute(new SetQueueInfoAction(service, id, enable, val) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    TrackReporter.getInstance().reportGetUserInfo(id,-1,System.currentTimeMillis() - startTime,code);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                    TrackReporter.getInstance().reportGetUserInfo(id,0,System.currentTimeMillis() - startTime,"");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Variant taking only id and the enabled flag. It shares the same timing, loading and report
     * structure as the other SetQueueInfoAction calls above.
     */
    public static void updateQueueEnabled(final Device device,final String id,final boolean enabled,final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            final long startTime = System.currentTimeMillis();
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            // Resolves to the String, boolean constructor; the reports are keyed by id with 0 or
            // -1 as the status.
            execute(new SetQueueInfoAction(service, id, enabled) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    TrackReporter.getInstance().reportGetUserInfo(id,-1,System.currentTimeMillis() - startTime,code);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    notifySuccess(invocation.getOutputMap(), callback);
                    TrackReporter.getInstance().reportGetUserInfo(id,0,System.currentTimeMillis() - startTime,"");
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            onException(e, callback);
        }
    }

    /**
     * Same flow as userLogin, but the credentials arrive as one LPDeviceLoginData, and every
     * report reads its source from loginData.getSource().
     */
    public static void userLoginByDevice(final Device device,final LPDeviceLoginData loginData,
                                         final ResultCallback callback) {
        try {
            Service service = DeviceService.queueServiceFinder.findService(device);
            if (service == null) {
                onException(new Exception("UserLoginTask Error"), callback);
                return;
            }
            // Both overrides call loginData.getSource() for their reports, so loginData is needed
            // again when the reply arrives, not only to build the action.
            final long startTime = System.currentTimeMillis();
            DeviceLoadingManager.INSTANCE.startLoading(DeviceHostUtils.getHostFromDevice(device));
            execute(new UserLoginAction(service, loginData) {
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                    DeviceLoadingManager.INSTANCE.finishLoading(false,DeviceHostUtils.getHostFromDevice(device));
                    notifyFailure(invocation, "UserLoginTask", operation, defaultMsg, callback);
                    String code = operation != null ? String.valueOf(operation.getStatusCode()): "500";
                    // Failure reports use loginData.getSource() where userLogin uses its source
                    // parameter; the code fallback and the -1 status are the same.
                    TrackReporter.getInstance().reportUserLoginExcept(loginData.getSource(), -1, System.currentTimeMillis() - startTime,code,"Soundtrack");
                    TrackReporter.getInstance().logLoginStub(true, loginData.getSource(), startTime, code, defaultMsg);
                }

                @Override
                public void success(ActionInvocation invocation) {
                    DeviceLoadingManager.INSTANCE.finishLoading(true,DeviceHostUtils.getHostFromDevice(device));
                    // Same three-way split as in userLogin: no Result, a Result that is unparsable
                    // or not an error, and a login error that is redirected to onException.
                    if (invocation != null && invocation.getOutputMap() != null && invocation.getOutputMap().containsKey("Result")) {
                        Object result = invocation.getOutputMap().get("Result");
                        if (result != null) {
                            LPMSLoginException loginException = JsonUtils.parseObject(result.toString(), LPMSLoginException.class);
                            if (loginException != null && loginException.isLoginError()) {
                                // The device's raw Result text is the exception message the
                                // callback receives, and the return below stops notifySuccess from
                                // also running.
                                onException(new Exception(result.toString()), callback);
                                TrackReporter.getInstance().reportUserLogin(null, loginData.getSource(), -1, System.currentTimeMillis() - startTime,
                                    String.valueOf(loginException.getException().getExceptionInfo().getSubErrorCode()),
                                    loginException.getException().getExceptionInfo().getErrorDescription(),"", "Soundtrack");
                                return;
                            }
                        }
                    }
                    // Reached only when no login error was found in Result, and followed by the
                    // 0-status success reports.
                    notifySuccess(invocation.getOutputMap(), callback);
                    TrackReporter.getInstance().reportUserLoginExcept(loginData.getSource(), 0, System.currentTimeMillis() - startTime,"","Soundtrack");
                    TrackReporter.getInstance().logLoginStub(true, loginData.getSource(), startTime, "","");
                }
            });
        } catch (Exception e) {
            // Exceptions from findService, the action constructor or execute are printed and
            // passed to onException. If the throw happened before startLoading, no loading entry
            // was opened.
            e.printStackTrace();
            onException(e, callback);
        }
    }
}
