package callback;

import com.zentalia.wiimu.common.widget.loadingview.LoadingView2;

/**
 * A ResultCallback that shows a page's loading view while its request runs: shown on onStart,
 * hidden on onCompleted.
 */
public abstract class LoadingCallback<T> implements ResultCallback<T> {

    private final LoadingView2 loadingView;

    protected LoadingCallback(LoadingView2 loadingView) {
        this.loadingView = loadingView;
    }

    @Override
    public void onStart() {
        if (loadingView != null) loadingView.show();
    }

    @Override
    public void onCompleted() {
        if (loadingView != null) loadingView.dismiss();
    }
}
