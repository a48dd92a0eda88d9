/*
 * Wraps an Android Dialog that shows an inflated layout pinned to the bottom of the screen at full
 * width, and offers fluent setters. setLayout builds the dialog, so it must run first: the other
 * setters and show skip their dialog work while it is null. show hands the root view to the
 * listener, displays the dialog and hooks dismiss and key handling. Dismissal calls the listener
 * and then release, which undoes the constructor's EventBus registration, clears pending handler
 * work, drops the dialog and context, and removes the TabletUtils entry.
 */
package com.galsaza.view.dlg.extenddlg;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.setup.ViewAdapter;

import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.galsaza.AudioPro.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ExtendDlg implements ViewAdapter {
    private Context context = null;
    private Dialog dialog = null;
    private Display display = null;
    private View rootView = null;
    private ExtendDialogListener listener = null;
    private Handler handler = new Handler();
    /**
     * Read in onKey. When false, the back key is still consumed but is not forwarded to the
     * listener.
     */
    private boolean backKeyEnabled = true;

    public ExtendDlg(Context context) {
        this.context = context;
        this.listener = listener;

        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The guard skips a second registration of the same object. release undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    /**
     * Gives the class a subscriber method, which EventBus requires of any object passed to
     * register. The event itself is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CustomEventItem itemS) {
    }

    /**
     * Runs from the dismiss listener set in show, so the listener hears of the dismissal before
     * release drops the dialog and context.
     */
    private void onDismiss(DialogInterface dialog) {
        if (listener != null)
            listener.onDismiss();

        release();
    }

    // Every key except delete is consumed; back is forwarded to the listener when enabled.
    private boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyEnabled) {
            if (listener != null) {
                listener.onKey(keyCode, 1, event);
            }
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            return false;
        }

        return true;
    }

    /**
     * Each call inflates a fresh root view and builds a new dialog. Any setCancelable or
     * setCanceledOnTouchOutside applied before this call is lost.
     */
    public ExtendDlg setLayout(int res) {
        rootView = LayoutInflater.from(context).inflate(res, null);
        // This minimum width, together with MATCH_PARENT and the zero decor padding below, makes
        // the content span edge to edge.
        rootView.setMinimumWidth(display.getWidth());
        dialog = new Dialog(context, R.style.ActionOperateGroupDialogStyle);
        dialog.setContentView(rootView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return this;
    }

    /**
     * Also reached from onDismiss. The EventBus, handler and dialog steps each check their state
     * first.
     */
    public void release() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        context = null;

        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;

        TabletUtils.removeAdaptive(this);
    }

    public boolean isShowing() {
        if (dialog == null)
            return false;

        return dialog.isShowing();
    }

    @Override
    public View getAdaptRootView() {
        return rootView;
    }

    /**
     * Like setCanceledOnTouchOutside, this has no effect until setLayout has created the dialog.
     */
    public ExtendDlg setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }

        return this;
    }

    public ExtendDlg setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }

        return this;
    }

    public ExtendDlg setListener(ExtendDialogListener listener) {
        this.listener = listener;
        return this;
    }

    public ExtendDlg setBackKeyEnabled(boolean enabled) {
        backKeyEnabled = enabled;
        return this;
    }

    /**
     * The listener's onViewCreated runs even when no dialog exists or the dialog is already
     * showing.
     */
    public void show() {
        if (listener != null) {
            listener.onViewCreated(rootView);
        }
        if (dialog == null)
            return;

        if (dialog.isShowing())
            return;

        // The dismiss and key listeners are attached after the dialog is displayed, and again on
        // every show that gets this far.
        dialog.show();

        dialog.setOnDismissListener((DialogInterface dialog) -> {
            onDismiss(dialog);
        });

        dialog.setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) -> {
            return onKey(dialog, keyCode, event);
        });

        // Paired with removeAdaptive in release. TabletUtils gets this object as a ViewAdapter
        // whose root view is rootView.
        TabletUtils.addAdaptive(this);


    }


}
