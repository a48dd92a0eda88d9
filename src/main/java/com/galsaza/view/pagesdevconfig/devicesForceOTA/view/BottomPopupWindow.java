/*
 * Abstract popup that a subclass fills with its own content view, shown full-width at the bottom
 * of an activity over a half-black dim layer. The constructor sets the sub-panel window type,
 * size, transparent background and dialog animation once. showWhenReady uses the shown flag to
 * ignore repeat calls, then posts the real show to the activity's decor view. Both show overrides
 * first add the dim view to the window manager with the anchor's window token. dismiss removes
 * that view before closing the popup and clearing the flag.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import config.AppConfig;

public abstract class BottomPopupWindow extends PopupWindow {

    protected Context context;
    private WindowManager windowManager;
    private View dimView;
    /**
     * Set when showWhenReady queues a show and cleared in dismiss, so repeated calls before
     * dismissal do nothing.
     */
    private boolean shown = false;

    /**
     * Read by onOverlayKey; while false, a Back key reaching the dim view is not consumed there.
     */
    private boolean dismissOnBack = false;

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public BottomPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // The sub-panel type sits above the panel-type dim view that shares the same parent token,
        // so the popup is drawn over the dim layer.
        initLayoutType();

        // createContentView runs inside the superclass constructor, so a subclass's own field
        // initializers have not yet run when it is called.
        setContentView(createContentView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置透明背景
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        setOutsideTouchable(false);
        // Focusable, so key events go to the popup window while it is shown.
        setFocusable(true);
        // 设置进入和退出动画
        setAnimationStyle(android.R.style.Animation_Dialog);
    }


    protected abstract View createContentView();

    // Adds a translucent full-screen dim layer behind the popup
    private void showOverlay(IBinder windowToken) {
        // When the global flag is set, no dim view is created, dimView stays null and
        // removeOverlay has nothing to remove.
        if (AppConfig.hidePopupDim) return;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        // The anchor window's token attaches the dim view as a panel of that activity window;
        // addView fails without a valid token.
        params.token = windowToken;
        params.windowAnimations = android.R.style.Animation_Toast;
        dimView = new View(context);
        // 0x7F000000 is alpha 0x7F, about half opacity, over black.
        dimView.setBackgroundColor(0x7F000000);
        dimView.setFitsSystemWindows(false);
        dimView.setOnKeyListener((v, keyCode, event) -> onOverlayKey(v, keyCode, event));
        windowManager.addView(dimView, params);
    }

    private void initLayoutType() {
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private boolean onOverlayKey(View v, int keyCode, KeyEvent event) {
        // Only Back is consumed, and only with dismissOnBack set; every other key returns false so
        // normal handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK && dismissOnBack) {
            dismiss();
            return true;
        }
        return false;
    }

    private void showAtBottom(View anchorView) {
        // Goes through the overridden showAtLocation below, so the dim layer is added before the
        // popup appears.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
    }

    private void removeOverlay() {
        if (dimView != null) {
            // removeViewImmediate detaches the view at once, before the popup itself closes;
            // nulling the field stops a second dismiss from removing it again.
            windowManager.removeViewImmediate(dimView);
            dimView = null;
        }
    }

    @Override
    public void dismiss() {
        removeOverlay();
        super.dismiss();
        // Cleared last, so showWhenReady can show the popup again after it has been dismissed.
        shown = false;
    }

    public void showWhenReady(Activity host) {
        if (shown) {
            return;
        }
        // Set before the posted show runs, so a second call in the meantime returns early instead
        // of queueing another show.
        shown = true;
        View anchor = host.getWindow().getDecorView();
        // View.post defers the show until the decor view is attached and its queue runs the task,
        // so showAtLocation gets a usable window token.
        anchor.post(() -> showAtBottom(anchor));
    }

    /**
     * 锚点，[显示]位置
     */
    @Override
    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        // The dim view goes in before the popup so it lies underneath; this path leaves the shown
        // flag untouched.
        showOverlay(anchor.getWindowToken());
        super.showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Same order as the drop-down path: dim layer first, then the popup.
        showOverlay(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }
}
