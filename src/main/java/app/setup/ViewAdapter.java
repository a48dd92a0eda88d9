/*
 * Defaults: getAdaptRootView returns null and needAdaptChildren returns true unless overridden.
 */
package app.setup;

import android.view.View;

public interface ViewAdapter {

    default View getAdaptRootView() {
        return null;
    }

    default boolean needAdaptChildren() {
        return true;
    }

}
