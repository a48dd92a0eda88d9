/*
 * Static helpers that build SOAP requests. createSimple is createWithArgs with an empty endpoint
 * and a null key name, and both delegate to SoapRequest.create.
 */
package app.request;

import app.requestbase.BaseRequestFactory;

import upnp.soap.SoapRequest;

public abstract class RequestFactory extends BaseRequestFactory {

    public static SoapRequest createSimple(String serviceType) {
        return createWithArgs(serviceType, "", null);
    }

    public static SoapRequest createWithArgs(String serviceType, String endpoint, String keyName) {
        return SoapRequest.create(serviceType, endpoint, keyName);
    }

}
