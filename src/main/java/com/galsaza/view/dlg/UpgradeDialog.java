/*
 * Stores the version, notes and product name given to setContent and writes them into the layout
 * in onCreate, so setContent must run before the dialog is first shown. The back key cannot
 * dismiss it. Update, cancel and the close icon each dismiss it before calling the callback.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.AudioPro.R;

import app.resources3.ResourceUtils;

/** Offers a device's new firmware: the product and version as title, the release notes, update or cancel. */
public class UpgradeDialog extends Dialog {
    public interface UpgradeDialogCallback {
        void onConfirm();

        void onCancel();
    }

    private UpgradeDialogCallback callback;
    private String version = "";
    private String remark = "";
    private String project = "";

    public UpgradeDialog(Context context) {
        super(context);
    }

    public void setCallback(UpgradeDialogCallback callback) {
        this.callback = callback;
    }

    public void setContent(String version, String remark, String project) {
        // Nulls become empty strings so neither the joined title nor the notes ever show "null".
        this.version = version == null ? "" : version;
        this.remark = remark == null ? "" : remark;
        this.project = project == null ? "" : project;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_upgrade);
        setCancelable(false);
        TextView titleView = findViewById(R.id.tv_title);
        TextView tipView = findViewById(R.id.tv_tip);
        Button updateButton = findViewById(R.id.btn_update);
        TextView cancelView = findViewById(R.id.tv_cancel);
        // Product and version are joined by a space; trim drops that space when either is empty,
        // for example "" and "2.1" give "2.1".
        titleView.setText((project + " " + version).trim());
        tipView.setText(remark);
        updateButton.setText(ResourceUtils.getString("devicelist_Upgrade"));
        cancelView.setText(ResourceUtils.getString("devicelist_Cancel"));
        updateButton.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                callback.onConfirm();
            }
        });
        // One handler serves both the cancel text and the close icon, so both report onCancel.
        android.view.View.OnClickListener cancel = v -> {
            dismiss();
            if (callback != null) {
                callback.onCancel();
            }
        };
        cancelView.setOnClickListener(cancel);
        findViewById(R.id.iv_close).setOnClickListener(cancel);
    }
}
