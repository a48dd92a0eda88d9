/*
 * Asks whether to stop an automatic sync, reporting Stop and Cancel taps through SyncExitListener.
 * All setup happens in the constructor, so the views and texts exist before show(), and
 * setListener can be called at any time before a tap. Every label is looked up by key name through
 * ResourceUtils.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.resources3.ResourceUtils;
import com.galsaza.AudioPro.R;

public class SyncExitDialog extends Dialog {


    public SyncExitDialog(Context context) {
        super(context, R.style.CustomDialog);
        Window window = getWindow();
        // requestFeature must come before setContentView, or the framework throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // A ColorDrawable created with no colour is fully transparent, so only the inflated
        // layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        // The back key and outside touches cannot close the dialog; only the two buttons can.
        setCancelable(false);
        // Inflated with no parent, so the root view's own layout params from the XML are not
        // applied.
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_sync_audio_exit, null);
        setContentView(rootView);
        initViews(rootView);
        bindClicks();
        initDefaults();
    }

    private void bindClicks() {
        stopButton.setOnClickListener(this::onStopClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);
    }

    private void applyTexts() {
        cancelButton.setText(ResourceUtils.getString("adddevice_Cancel"));
        syncTitleView.setText(ResourceUtils.getString("devicelist_Stop_Auto_Sync_"));
        syncContentView.setText(ResourceUtils.getString("devicelist_You_ll_need_to_start_the_process_over_again_"));
        stopButton.setText(ResourceUtils.getString("devicelist_Stop"));
    }

    View rootView;
    private TextView syncTitleView;
    private TextView syncContentView;
    private TextView cancelButton;
    private TextView stopButton;

    private void initViews(View rootView) {
        syncTitleView = (TextView) rootView.findViewById(R.id.dlg_sync_audio_title);
        syncContentView = (TextView) rootView.findViewById(R.id.dlg_sync_audio_content);
        cancelButton = (TextView) rootView.findViewById(R.id.btn_cancel);
        stopButton = (TextView) rootView.findViewById(R.id.btn_stop);
        applyTexts();
    }

    /**
     * The listener runs before dismiss. With no listener set, the tap does nothing and the dialog
     * stays open.
     */
    private void onStopClicked(View view) {
        if (listener != null) {
            listener.onStop();
            dismiss();
        }
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel();
            dismiss();
        }
    }

    /**
     * Package-private, and null until setListener is called.
     */
    SyncExitListener listener;

    private void initDefaults() {
    }

    public interface SyncExitListener {
        void onStop();

        void onCancel();
    }

    public void setListener(SyncExitListener listener) {
        this.listener = listener;
    }
}
