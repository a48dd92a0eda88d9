/*
 * Builds a ContentDirectory Browse invocation for a container's direct children, with every
 * property requested and no sort order. On success, DidlReader parses the DIDL Result, and
 * TotalMatches is kept for getTotalCount before onItemsLoaded runs. A parse error is sent to
 * failure() instead. The two comparators order ContentItems by title, ignoring case, and treat a
 * null item or title as empty.
 */
package upnp;

import java.util.ArrayList;
import java.util.Comparator;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionArgumentValue;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.model.container.Container;

import com.galsaza.model.ContentItem;

/**
 * ContentDirectory "Browse" of a container's direct children: onItemsLoaded gets one page of
 * ContentItems, totalCount the server's TotalMatches. A request whose supportRetry() is true is
 * sent once more before failure() is told.
 */
public class BrowseAction extends ActionCallback {

    /** RequestedCount when no page is given. */
    private static final int DEFAULT_COUNT = 999;

    private final Service service;
    private int totalCount;
    /**
     * Limits retry() to one resend for each instance.
     */
    private boolean retried;

    public BrowseAction(Service service, Container container) {
        // Starts at index 0 and asks for up to DEFAULT_COUNT children.
        this(service, 0, DEFAULT_COUNT, container);
    }

    public BrowseAction(Service service, int startIndex, int count, Container container) {
        super(new ActionInvocation(service.getAction("Browse")));
        this.service = service;
        getActionInvocation().setInput("ObjectID", container.getId());
        getActionInvocation().setInput("BrowseFlag", "BrowseDirectChildren");
        getActionInvocation().setInput("Filter", "*");
        getActionInvocation().setInput("StartingIndex", (long) startIndex);
        getActionInvocation().setInput("RequestedCount", (long) count);
        getActionInvocation().setInput("SortCriteria", "");
    }

    public static Comparator<ContentItem> ascendingComparator() {
        // Empty titles sort first. For example, "abc" and "ABD" order as abc, ABD here, and the
        // other way round in descendingComparator.
        return (a, b) -> title(a).compareToIgnoreCase(title(b));
    }

    public static Comparator<ContentItem> descendingComparator() {
        return (a, b) -> title(b).compareToIgnoreCase(title(a));
    }

    private static String title(ContentItem item) {
        return item == null || item.getTitle() == null ? "" : item.getTitle();
    }

    /** The TotalMatches of the last answer. */
    public int getTotalCount() {
        return totalCount;
    }

    public boolean supportRetry() {
        return false;
    }

    @Override
    protected boolean retry() {
        // Returning false leaves the failure to be reported, which happens when retries are off or
        // one resend has already gone out.
        if (!supportRetry() || retried) {
            return false;
        }
        // Marked before run(), so a failure inside the resend sees it and stops.
        retried = true;
        run();
        return true;
    }

    @Override
    public void success(ActionInvocation invocation) {
        ArrayList<ContentItem> items;
        try {
            // A missing Result reads as "", which gives an empty list.
            items = DidlReader.read(output(invocation, "Result"), service);
        } catch (Exception e) {
            failure(invocation, null, "Can't parse DIDL XML response: " + e);
            return;
        }
        try {
            // A missing or non-numeric TotalMatches sets totalCount to -1, and the parsed items
            // are still delivered; the value only changes on success.
            totalCount = Integer.parseInt(output(invocation, "TotalMatches").trim());
        } catch (NumberFormatException e) {
            totalCount = -1;
        }
        onItemsLoaded(items);
    }

    static String output(ActionInvocation invocation, String name) {
        ActionArgumentValue value = invocation.getOutput(name);
        // Missing outputs become "" instead of null; SearchCallback reads its Result through this
        // too.
        return value == null ? "" : value.toString();
    }

    /**
     * Does nothing here. A subclass overrides it to hear of failures, including the parse errors
     * that success() sends here with a null response.
     */
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
    }

    /** One page of the container's children. */
    public void onItemsLoaded(ArrayList items) {
    }
}
