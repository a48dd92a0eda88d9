/*
 * Asks whether an AmazonPlayItem may be selected and reports selected items.
 */
package amazon.callback;

import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;

public interface PlayItemCallback {
    boolean isSelectable(AmazonPlayItem item);
    void onItemSelected(AmazonPlayItem item);
}
