/*
 * Sends three device-setting commands: reading the key mapping, writing the key mapping and
 * setting a Spotify preset. Each method follows the same steps: find the device's queue service,
 * mark the device host as loading, then run a UPnP action. The action's success or failure
 * callback ends the loading for that same host and reports through the ResultCallback. Any
 * exception thrown while these steps start is caught, the loading is ended if it had begun, and
 * the exception goes to the callback as an error.
 */
package app.queue;

import com.galsaza.service.DeviceHostUtils;
import com.galsaza.service.DeviceService;

import upnpactions.GetKeyMappingAction;
import upnpactions.SetKeyMappingAction;
import upnpactions.SetSpotifyPresetAction;

import upnpaction.ActionCallbacks;
import callback.ResultCallback;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;

import loading.DeviceLoadingManager;

public abstract class DeviceSettingActions extends ActionCallbacks {
	public static void getKeyMapping(final Device dev, final ResultCallback callback) {
		// Records whether beginLoading has run, so the catch block ends loading only when it was
		// begun and not for a failure before that point.
		boolean loadingStarted = false;
		try {

			Service service = DeviceService.queueServiceFinder.findService(dev);

			// A device without the queue service is reported as an error before any loading
			// starts, so there is nothing to end here.
			if (service == null) {
				notifyError(new Exception("GetKeyMapping Error"), callback);
				return;
			}

			DeviceLoadingManager.instance.beginLoading(DeviceHostUtils.getHostFromDevice(dev));
			loadingStarted = true;

			// Each callback ends the loading for the host it began with, passing true on success
			// and false on failure, before the caller is told.
			ActionCallbacks.executeAction(new GetKeyMappingAction(service) {

				@Override
				public void failure(final ActionInvocation invocation, final UpnpResponse resp, String defaultMsg) {

					DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));

					notifyFailure(invocation, "GetKeyMapping", resp, defaultMsg, callback);
				}

				@Override
				public void success(final ActionInvocation invocation) {

					DeviceLoadingManager.instance.endLoading(true, DeviceHostUtils.getHostFromDevice(dev));

					// The caller receives the action's whole output map; the keys it holds depend
					// on the action.
					notifySuccess(invocation.getOutputMap(), callback);

				}
			});

		} catch (Exception e) {
			if (loadingStarted) {
				DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));
			}
			notifyError(e, callback);
		}
	}

	/**
	 * Same flow as getKeyMapping; the mapping string is passed unchanged to the action.
	 */
	public static void setKeyMapping(String keyMapping, final Device dev, final ResultCallback callback) {
		boolean loadingStarted = false;
		try {

			Service service = DeviceService.queueServiceFinder.findService(dev);

			if (service == null) {
				notifyError(new Exception("SetKeyMapping Error"), callback);
				return;
			}

			DeviceLoadingManager.instance.beginLoading(DeviceHostUtils.getHostFromDevice(dev));
			loadingStarted = true;

			// On failure the caller receives the "SetKeyMapping" label together with the UPnP
			// response and default message.
			ActionCallbacks.executeAction(new SetKeyMappingAction(service, keyMapping) {

				@Override
				public void failure(final ActionInvocation invocation, final UpnpResponse resp, String defaultMsg) {

					DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));

					notifyFailure(invocation, "SetKeyMapping", resp, defaultMsg, callback);
				}

				@Override
				public void success(final ActionInvocation invocation) {

					DeviceLoadingManager.instance.endLoading(true, DeviceHostUtils.getHostFromDevice(dev));

					notifySuccess(invocation.getOutputMap(), callback);
				}
			});
		} catch (Exception e) {
			if (loadingStarted) {
				DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));
			}
			notifyError(e, callback);
		}
	}

	/**
	 * Same flow again; the preset number goes to the action as given.
	 */
	public static void setSpotifyPreset(final Device dev, int preset, final ResultCallback callback) {
		boolean loadingStarted = false;
		try {

			Service service = DeviceService.queueServiceFinder.findService(dev);

			if (service == null) {
				notifyError(new Exception("SetSpotifyPreset Error"), callback);
				return;
			}

			DeviceLoadingManager.instance.beginLoading(DeviceHostUtils.getHostFromDevice(dev));
			loadingStarted = true;

			ActionCallbacks.executeAction(new SetSpotifyPresetAction(service, preset) {

				@Override
				public void failure(final ActionInvocation invocation, final UpnpResponse resp, String defaultMsg) {

					DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));

					// The failure label passed on here is "SetSpotifyPreset Error".
					notifyFailure(invocation, "SetSpotifyPreset Error", resp, defaultMsg, callback);
				}

				@Override
				public void success(final ActionInvocation invocation) {

					DeviceLoadingManager.instance.endLoading(true, DeviceHostUtils.getHostFromDevice(dev));

					notifySuccess(invocation.getOutputMap(), callback);
				}
			});
		} catch (Exception e) {
			if (loadingStarted) {
				DeviceLoadingManager.instance.endLoading(false, DeviceHostUtils.getHostFromDevice(dev));
			}
			notifyError(e, callback);
		}
	}

}
