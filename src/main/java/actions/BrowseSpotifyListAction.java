/*
 * Builds the input-less "BrowseSpotifyList" invocation. Callers subclass it to read the result
 * from the invocation.
 */
package actions;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

/** Play-queue action "BrowseSpotifyList". */
public abstract class BrowseSpotifyListAction extends ActionCallback {

    /**
     * The service must offer "BrowseSpotifyList".
     */
    public BrowseSpotifyListAction(Service service) {
        super(new ActionInvocation(service.getAction("BrowseSpotifyList")));
    }
}
