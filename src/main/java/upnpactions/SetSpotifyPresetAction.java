/*
 * Passes the preset number as the KeyIndex input of SetSpotifyPreset, boxed as an Integer; a
 * subclass handles success and failure.
 */
package upnpactions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "SetSpotifyPreset". */
public abstract class SetSpotifyPresetAction extends ActionCallback {

    public SetSpotifyPresetAction(Service service, int preset) {
        super(new ActionInvocation(service.getAction("SetSpotifyPreset")));
        getActionInvocation().setInput("KeyIndex", preset);
    }
}
