/*
 * Holds one view and inserts it at child index 0 of a given container, then calls an overridable
 * hook that receives the callback.
 */
package app.loading3;

import android.view.View;
import android.view.ViewGroup;

import com.zentalia.view.loadingview.LoadingView;

public class LoadingViewAttacher {
    private View view;

    public LoadingViewAttacher(View view) {
        this.view = view;
    }

    public void attach(ViewGroup viewGroup, LoadingView.Callback callback) {
        viewGroup.addView(view, 0);
        onAttached(callback);
    }

    protected void onAttached(LoadingView.Callback callback) {
    }
}
