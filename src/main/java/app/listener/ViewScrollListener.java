/*
 * Lets callers decide for each view whether it can still scroll up or down.
 */
package app.listener;

import android.view.View;

public interface ViewScrollListener {
    boolean canScrollUp(View view);

    boolean canScrollDown(View view);
}
