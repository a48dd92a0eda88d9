/*
 * Builds a SOAP request from a resolved ActionTarget, addressing its control URL, service type and
 * action name, and adds the action's input arguments.
 */
package dlna.action;

import upnp.soap.SoapRequest;

public class DlnaActionRequest extends SoapRequest {

    protected DlnaActionRequest(ActionTarget target) {
        super(target.getControlUrl(), target.getServiceType(), target.getAction().getName());
        this.addArguments(target.getAction().getArgumentListOfIn());
    }

    public static DlnaActionRequest of(ActionTarget target) {
        return new DlnaActionRequest(target);
    }

}
