/*
 * Screen for choosing the selected device's line-out mode, where 0 is Variable and 1 is Fixed.
 * onCreate takes the device from WAApplication.selectedDevice, shows its cached
 * devStatus.volum_control as a checkmark, then wires the clicks and applies the colours. A tap
 * moves the checkmark at once and sends the mode to the device. On success the cache is updated
 * and a "lineOutLevel.change" broadcast is sent; on failure a tip is shown and the checkmark
 * returns to the cached value.
 */
package com.galsaza.view.pagesdevcenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.custom_view.TitleTextView;

import app.net.retry.ApiResponse;
import app.net.retry.ResponseCallback;

import app.resources3.ResourceUtils;

import config.ThemeColors;

public class LineOutLevelActivity extends FragmentActivity {
    private final String tag = "LineOutLevelActivity";

    private TitleTextView titleView;
    private TextView variableTextView;
    private TextView fixedTextView;
    private ImageView variableCheckView;
    private ImageView fixedCheckView;

    private View headerView;
    private Button backButton;

    private RelativeLayout variableLayout;
    private RelativeLayout fixedLayout;

    /**
     * Taken from WAApplication.selectedDevice in onCreate. Its devStatus.volum_control holds the
     * last mode the device confirmed.
     */
    private DeviceItem deviceItem;

    /**
     * Does nothing when no device is selected, so both checkmarks stay as the layout sets them.
     */
    private void refreshLevelFromDevice() {
        if (deviceItem != null) {
            updateCheckmarks(deviceItem.devStatus.volum_control);
        }
    }

    private void bindClicks() {
        backButton.setOnClickListener(v -> {
            finish();
        });

        // The checkmark moves before the request so the choice shows at once; setLineOutLevel
        // moves it back if the device refuses.
        variableLayout.setOnClickListener(v -> {
            updateCheckmarks(0);
            setLineOutLevel(0);
        });

        fixedLayout.setOnClickListener(v -> {
            updateCheckmarks(1);
            setLineOutLevel(1);
        });
    }

    private void initViews() {
        headerView = findViewById(R.id.vheader);
        backButton = headerView.findViewById(R.id.vback);
        titleView = headerView.findViewById(R.id.vtitle);

        variableTextView = findViewById(R.id.vtxt1);
        fixedTextView = findViewById(R.id.vtxt2);
        variableCheckView = findViewById(R.id.vcheck1);
        fixedCheckView = findViewById(R.id.vcheck2);
        variableLayout = findViewById(R.id.vlayout1);
        fixedLayout = findViewById(R.id.vlayout2);

        titleView.setText(ResourceUtils.getString("Line-Out Level"));
        variableTextView.setText(ResourceUtils.getString("Variable"));
        fixedTextView.setText(ResourceUtils.getString("Fixed"));
    }

    /**
     * Sends mode val to the device. The cache is written only on success, so the failure path can
     * restore the previous mode from it. A success reply that is not an ApiResponse is handled as
     * a failure. For example, with a cached 0, tapping Fixed and failing shows "failed" and moves
     * the checkmark back to Variable.
     */
    private void setLineOutLevel(int val) {
        DeviceSettingAction.setVolumeControl(deviceItem, val, new ResponseCallback() {
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);

                String failed = ResourceUtils.getString("failed");
                WAApplication.instance.showDialogTip(LineOutLevelActivity.this, true, failed);
                updateCheckmarks(deviceItem.devStatus.volum_control);
                Log.i(tag, "e=" + e);
            }

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                if (data != null && data instanceof ApiResponse) {
                    deviceItem.devStatus.volum_control = val;
                    Intent intent = new Intent();
                    intent.setAction("lineOutLevel.change");
                    // Broadcasts the change with the action "lineOutLevel.change" to any
                    // registered receiver.
                    LineOutLevelActivity.this.sendBroadcast(intent);
                    Log.i(tag, "suc");
                } else {
                    this.onFailure(new Exception("err"));
                }
            }
        });
    }

    /**
     * Only 0 shows Variable; any other value, such as 1 or 2, shows Fixed.
     */
    private void updateCheckmarks(int mode) {
        if (mode == 0) {
            variableCheckView.setVisibility(View.VISIBLE);
            fixedCheckView.setVisibility(View.GONE);
        } else {
            variableCheckView.setVisibility(View.GONE);
            fixedCheckView.setVisibility(View.VISIBLE);
        }
    }

    private void applyTheme() {
        if (headerView != null)
            headerView.setBackgroundColor(ThemeColors.dialogBackgroundColor);

        titleView.setTextColor(ThemeColors.titleTextColor);
        variableTextView.setTextColor(ThemeColors.titleTextColor);
        fixedTextView.setTextColor(ThemeColors.titleTextColor);
        // The check images are tinted through their backgrounds, so each one needs a background in
        // the layout or getBackground returns null.
        variableCheckView.getBackground().setTint(ThemeColors.selectedTextColor);
        fixedCheckView.getBackground().setTint(ThemeColors.selectedTextColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_line_out_level);

        // Read before initViews and refreshLevelFromDevice, and refreshLevelFromDevice needs it to
        // show the current mode.
        deviceItem = WAApplication.instance.selectedDevice;
        initViews();
        refreshLevelFromDevice();

        bindClicks();
        applyTheme();
    }
}
