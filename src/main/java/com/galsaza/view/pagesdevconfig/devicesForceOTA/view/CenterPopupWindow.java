/*
 * Abstract popup that a subclass fills through createContentView, shown full-width in the middle
 * of an activity over a half-black dim layer. The constructor sets the sub-panel type, size,
 * transparent background and dialog animation. Unlike the bottom variant, it is not focusable and
 * its dim view has no key handling. showAtCenter uses the shown flag to ignore repeat calls and
 * shows the popup at once on the decor view. Each show path adds the dim view first, and dismiss
 * removes it and resets the flag.
 */
package com.galsaza.view.pagesdevconfig.devicesForceOTA.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow居中显示
 */
public abstract class CenterPopupWindow extends PopupWindow {

    protected Context context;
    private WindowManager windowManager;
    private View dimView;
    /**
     * True from showAtCenter until dismiss.
     */
    private boolean shown = false;

    public CenterPopupWindow(Context context) {
        super(context);
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        initLayoutType();

        // createContentView runs during the superclass constructor, before any subclass field
        // initializers.
        setContentView(createContentView());
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(false);
        // Not focusable, so key events such as Back stay with the activity window rather than the
        // popup.
        setFocusable(false);
        // 设置透明背景
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        // 设置进入和退出动画
        setAnimationStyle(android.R.style.Animation_Dialog);
    }


    protected abstract View createContentView();

    // Adds a translucent full-screen dim layer behind the popup
    private void showOverlay(IBinder windowToken) {
        // There is no config check here, so each show call adds a dim view.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.format = PixelFormat.TRANSLUCENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = windowToken;
        params.windowAnimations = android.R.style.Animation_Toast;
        dimView = new View(context);
        // 0x7F000000 is about half-opaque black.
        dimView.setBackgroundColor(0x7F000000);
        dimView.setFitsSystemWindows(false);
        windowManager.addView(dimView, params);
    }

    private void initLayoutType() {
        setWindowLayoutType(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private void removeOverlay() {
        if (dimView != null) {
            // Removed synchronously, then nulled so a repeated dismiss skips it.
            windowManager.removeViewImmediate(dimView);
            dimView = null;
        }
    }

    @Override
    public void dismiss() {
        removeOverlay();
        super.dismiss();
        shown = false;
    }

    public void showAtCenter(Activity host) {
        if (shown) {
            return;
        }
        // Set before showing, so a second call before dismiss returns early.
        shown = true;
        View anchor = host.getWindow().getDecorView();
        // Shown immediately rather than posted, so the activity window must already be attached
        // when this is called.
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * 锚点，[显示]位置
     */
    @Override
    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        showOverlay(anchor.getWindowToken());
        super.showAsDropDown(anchor, offsetX, offsetY);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        showOverlay(parent.getWindowToken());
        super.showAtLocation(parent, gravity, x, y);
    }
}
