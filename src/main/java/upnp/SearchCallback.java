/*
 * Builds a ContentDirectory Search invocation from the caller's container id, criteria, filter,
 * paging and sort values, all passed through unchanged. On success, DidlReader parses the DIDL
 * Result and handleResult gets the list. A parse error goes to failure() with a null response
 * instead. Unlike BrowseAction, no match count is read and there is no retry.
 */
package upnp;

import java.util.ArrayList;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;

import com.galsaza.model.ContentItem;

/**
 * ContentDirectory "Search" below a container: handleResult gets one page of the matching
 * ContentItems, failure() the cause of a failed search.
 */
public abstract class SearchCallback extends ActionCallback {

    private final Service service;

    public SearchCallback(Service service, String containerId, String criteria, String filter,
                          int startIndex, int count, String sortCriteria) {
        super(new ActionInvocation(service.getAction("Search")));
        this.service = service;
        getActionInvocation().setInput("ContainerID", containerId);
        getActionInvocation().setInput("SearchCriteria", criteria);
        getActionInvocation().setInput("Filter", filter);
        getActionInvocation().setInput("StartingIndex", (long) startIndex);
        getActionInvocation().setInput("RequestedCount", (long) count);
        getActionInvocation().setInput("SortCriteria", sortCriteria);
    }

    @Override
    public void success(ActionInvocation invocation) {
        ArrayList<ContentItem> items;
        try {
            // A missing Result reads as "", which gives handleResult an empty list.
            items = DidlReader.read(BrowseAction.output(invocation, "Result"), service);
        } catch (Exception e) {
            failure(invocation, null, "Can't parse DIDL XML response: " + e);
            return;
        }
        handleResult(items);
    }

    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

    /**
     * Called only after the whole page has parsed.
     */
    public abstract void handleResult(ArrayList items);
}
