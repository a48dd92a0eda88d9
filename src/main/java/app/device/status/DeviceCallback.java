/*
 * Adds nothing to HttpApiBase.ResultCallback; DevicePropertyFetcher subclasses it anonymously.
 */
package app.device.status;

import app.net.retry.HttpApiBase;

public abstract class DeviceCallback extends HttpApiBase.ResultCallback {
}
