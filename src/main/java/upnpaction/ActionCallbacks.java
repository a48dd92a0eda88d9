package upnpaction;

import java.util.LinkedHashMap;
import java.util.Map;

import callback.ResultCallback;
import logging.Logger2;

import org.teleal.cling.android.UpnpManager;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

/**
 * The shared part of the static UPnP action wrappers: runs an action on the control point of the
 * running UPnP stack, and hands the outcome to a ResultCallback (the output map on success, an
 * Exception naming the action on failure). A null callback is told nothing.
 */
public abstract class ActionCallbacks {

    private static final String TAG = "UPnPAction";

    /** Runs the action; with no UPnP stack running it fails at once, as an unreachable device would. */
    public static void execute(ActionCallback action) {
        ControlPoint controlPoint = UpnpManager.getInstance().getControlPoint();
        if (controlPoint == null) {
            action.failure(action.getActionInvocation(), null, "No UPnP control point");
            return;
        }
        controlPoint.execute(action);
    }

    public static void submit(ActionCallback action) {
        execute(action);
    }

    public static void executeAction(ActionCallback action) {
        execute(action);
    }

    public static void executeControlAction(ActionCallback action) {
        execute(action);
    }

    public static void notifySuccess(Map result, ResultCallback callback) {
        if (callback != null) callback.onSuccess(result == null ? new LinkedHashMap<>() : result);
    }

    public static void notifyFailure(ActionInvocation invocation, String name, UpnpResponse response, String message,
                                     ResultCallback callback) {
        String detail = name + " failed: " + message + (response == null ? "" : " (" + response.getStatusCode() + ")");
        Logger2.e(TAG, detail);
        if (callback != null) callback.onFailure(new Exception(detail));
    }

    public static void notifyNamedFailure(String name, ActionInvocation invocation, UpnpResponse response, String message,
                                          ResultCallback callback) {
        notifyFailure(invocation, name, response, message, callback);
    }

    public static void notifyError(Exception error, ResultCallback callback) {
        Logger2.e(TAG, String.valueOf(error));
        if (callback != null) callback.onFailure(error);
    }

    public static void onException(Exception error, ResultCallback callback) {
        notifyError(error, callback);
    }
}
