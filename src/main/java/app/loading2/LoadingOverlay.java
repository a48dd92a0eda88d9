/*
 * Shows a loading view stretched over a container and hides it again when dismissed or when a
 * timeout passes. attach must run first to hand over the view and place it in the container. show
 * then makes the view visible and schedules message 69 on a main-looper handler, whose handling
 * calls dismiss. show and dismiss post their work to that same handler, so it runs on the main
 * thread in posting order, and the visible flag keeps a second show from restarting the timer.
 */
package app.loading2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.zentalia.view.loadingview.LoadingView;
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2;

/**
 * 自定义loading遮罩，超时后自动关闭。
 */

public class LoadingOverlay extends LoadingView.Client {
    private ViewGroup container;
    private View loadingView;
    private Handler handler;
    private boolean visible = false;

    /**
     * The container must be a ViewGroup, since it is cast to one below.
     */
    public LoadingOverlay(View container) {

        super(container.getContext());

        // Bound to the main looper so view changes and the timeout both run on the UI thread.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Every message reaching this handler, in practice only the timeout message 69,
                // closes the overlay.
                LoadingOverlay.this.dismiss();
            }
        };

        this.container = (ViewGroup) container;
    }

    @Override
    public void show(final long timeout) {
        // A non-positive timeout falls back to 15000 ms, so show(0) shows the overlay for 15 s.
        final long defaultTimeout = timeout > 0 ? timeout : 15000;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Does nothing until attach has given a view. A second call while visible does not
                // restart the timer.
                if (loadingView == null) return;

                if (visible) return;

                visible = true;
                loadingView.setVisibility(View.VISIBLE);

                // Clearing any pending timeout first leaves at most one scheduled; with timeout
                // 3000 the overlay hides 3 s after this runs.
                if (handler.hasMessages(69)) {
                    handler.removeMessages(69);
                }

                handler.sendEmptyMessageDelayed(69, defaultTimeout);
            }
        });
    }

    @Override
    public void attach(View view) {
        // Runs on the calling thread, unlike show and dismiss, and the view starts hidden.
        this.loadingView = view;

        view.setVisibility(View.GONE);

        // Removing first lets the same view be attached again to this container, since addView
        // rejects a child that still has a parent.
        container.removeView(loadingView);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        container.addView(loadingView, layoutParams);

        // Drawn above the container's other children so it covers them.
        loadingView.bringToFront();

        // Taking focus in touch mode lets the overlay hold input focus while it is present.
        loadingView.setFocusableInTouchMode(true);
        loadingView.requestFocus();
    }

    @Override
    public void dismiss() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingView == null) return;

                visible = false;

                // A manual dismiss cancels the pending timeout so it does not fire afterwards.
                if (handler.hasMessages(69)) {
                    handler.removeMessages(69);
                }

                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * visible changes only inside posted runnables, so this lags right after show(timeout) or dismiss().
     */
    @Override
    public boolean isShowing() {
        return visible;
    }

    @Override
    public LoadingView2 indicator() {
        return this;
    }

    @Override
    public void show() {
        // Same 15 s as the fallback used for non-positive timeouts.
        show(15 * 1000);
    }
}
