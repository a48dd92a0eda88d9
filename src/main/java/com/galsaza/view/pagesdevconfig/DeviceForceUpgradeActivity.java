/*
 * Runs a forced firmware update for the one device stored as
 * WAApplication.instance.selectedDevice. onCreate builds the screen and picks its background from
 * the "from" intent extra, and onResume builds the result dialog. Tapping update starts a
 * FirmwareUpdateManager whose progress listener moves the progress bar. Success or a connection
 * failure stops the manager and shows the dialog through showResultDialog. The back key is
 * swallowed, so confirming that dialog is how the screen finishes; in the "easylink" flow it also
 * sets two static flags on FragFabriqEasyLinkStartedStep4. onDestroy stops any running update and
 * clears the static update flags.
 */
package com.galsaza.view.pagesdevconfig;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import firmware.FirmwareUpgrader;

import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareConfig;
import com.galsaza.utils.FirmwareUpdateWithApp.NanoHTTPD;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.LoadingDialog4;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragFabriqEasyLinkStartedStep4;

import app.deviceupdate.OnUpdateProgressListener;
import app.deviceupdate.FirmwareUpdateManager;

import logging.Logger2;

import app.resources3.ResourceUtils;

/**
 * force the device firmware upgrade
 */
public class DeviceForceUpgradeActivity extends Activity {

    TextView tipText1;
    TextView tipText2;
    TextView tipText3;
    /**
     * Created fresh on each update tap. onDestroy calls stopUpdate on it only if a tap has created
     * one.
     */
    FirmwareUpdateManager upgrader;
    LinearLayout stateLayout;
    LinearLayout backgroundLayout;
    private Button updateButton;
    String from;
    private TextView upgradingText = null;
    private ProgressBar progressBar = null;
    private TextView hintText = null;
    private TextView titleText = null;
    private TextView subtitleText = null;
    private TextView messageText = null;
    private TextView detailText = null;
    private TextView statusText = null;

    String ipAddress = "";
    String deviceUuid = "";

    private LoadingDialog4 dialogHolder = null;
    /**
     * Set in onConfirm just before finish(). showResultDialog checks it, so no result dialog is
     * shown on a closing screen.
     */
    boolean dismissed = false;
    boolean cancelled = false;
    String lastVersion = "";
    String lastStatus = "";
    String lastMessage = "";
    String lastTitle = "";
    long startTime = 0;
    float progressRatio = 0;

    Handler handler = new Handler();

    NanoHTTPD httpServer = null;

    String firmwareUrl = "";
    String firmwarePath = "";
    int retryCount = 0;

    /**
     * Rebuilt in every onResume. It is null until the first resume, and showResultDialog does
     * nothing while it is null.
     */
    private EnterNameDialog loadingDialog = null;

    /**
     * Hands the dialog work to runOnUiThread, so the progress callback can call this whichever
     * thread it runs on.
     */
    private void showResultDialog(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is shown only if it exists, is not already showing and has not been
                // confirmed. A second result that arrives while the dialog is up is dropped, and
                // the first message stays.
                if (loadingDialog != null && !loadingDialog.isShowing() && !DeviceForceUpgradeActivity.this.dismissed) {
                    loadingDialog.setAliasText(message);

                    loadingDialog.show();
                }
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_device_force_upgrade);

        /// Initialize the inside of the view, button size, etc.
        this.backgroundLayout = (LinearLayout) super.findViewById(R.id.background);

        // Only the value "easylink" changes behaviour: it sets the background here and sets the
        // step-4 flags on confirm. Because equals is called on the literal, a missing extra (null)
        // takes the other branch.
        this.from = getIntent().getStringExtra("from");
        if ("easylink".equals(from))
            backgroundLayout.setBackgroundColor(0xFFe6e6e6);
        else {
            // Both branches set the background color from a packed ARGB constant.
            backgroundLayout.setBackgroundColor(0xcc000000);
        }

        this.tipText1 = (TextView) super.findViewById(R.id.force_tip1);
        this.tipText2 = (TextView) super.findViewById(R.id.force_tip2);

        this.upgradingText = (TextView) super.findViewById(R.id.tip_upgrading);
        upgradingText.setVisibility(View.INVISIBLE);


        // Each text is set only when its view was found in the layout.
        if (tipText1 != null)
            tipText1.setText(ResourceUtils.getString("force_tip1"));
        if (tipText2 != null)
            tipText2.setText(ResourceUtils.getString("force_tip2"));
        if (upgradingText != null)
            upgradingText.setText(ResourceUtils.getString("force_upgrading"));


        this.updateButton = (Button) super.findViewById(R.id.update);
        this.progressBar = (ProgressBar) super.findViewById(R.id.vprogressbar);
        this.tipText3 = (TextView) super.findViewById(R.id.force_tip3);
        this.stateLayout = (LinearLayout) super.findViewById(R.id.statelayout);
        this.stateLayout.setVisibility(View.INVISIBLE);

        updateButton.setText(ResourceUtils.getString("devicelist_Update").toUpperCase());
        // The force_tip3 resource is used as a format string, and the app title string fills its
        // placeholder.
        tipText3.setText(String.format(ResourceUtils.getString("force_tip3"), ResourceUtils.getString("app_title")));
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger2.e("FIRMWARE-UPDATE", "here DeviceForceUpgradeActivity button_update click ");
                // The state layout stays hidden until a tap, so the progress area appears only
                // once an update has started.
                upgradingText.setVisibility(View.VISIBLE);

                // Clears the static FirmwareUpgrader.running flag before this update starts.
                FirmwareUpgrader.running = false;
                stateLayout.setVisibility(View.VISIBLE);
                upgrader = new FirmwareUpdateManager(getApplication());
                // Disabling the button keeps a second tap from starting another update on top of
                // the first.
                updateButton.setEnabled(false);

                updateButton.setBackgroundResource(R.drawable.deviceaddflow_addfail_fabriq_002_highlighted);
                // The listener is called with a status code and a percent. Only 0, 2 and -3 are
                // handled here, and any other status is ignored.
                upgrader.startUpdate(WAApplication.instance.selectedDevice, new OnUpdateProgressListener() {
                    @Override
                    public void onProgress(final int status, final int progress) {
                        Logger2.e("FIRMWARE-UPDATE", "status=" + status + "||progress=" + progress);

                        /// the update is not completed
                        if (status == 0) {
                            // Status 0 means the update is still running, and progress is the bar
                            // value.
                            progressBar.setProgress(progress);
                        }
                        /// update success
                        if (status == 2) {
                            progressBar.setProgress(100);
                            // The manager is stopped before the dialog is shown, so no later
                            // callbacks from it are expected.
                            upgrader.stopUpdate();

                            String lastMessage = ResourceUtils.getString("devicelist_Update_successful");

                            showResultDialog(lastMessage);
                        }
                        /// connection failed
                        if (status == -3) {
                            // A connection failure also stops the manager. The dialog then shows
                            // the failure text, and the button stays disabled.
                            upgrader.stopUpdate();
                            String lastMessage = ResourceUtils.getString("devicelist_connect_fail");
                            showResultDialog(lastMessage);
                        }

                    }
                });
            }
        });

    }


    @Override
    protected void onDestroy() {
        // upgrader is null when update was never tapped.
        if (upgrader != null)
            upgrader.stopUpdate();
        super.onDestroy();
        // These static flags are cleared after super.onDestroy(), so they are reset however the
        // screen is closed.
        FirmwareConfig.enabled = false;
        MusicContentPagersActivity.sUpdateDialogShown = false;
    }

    /**
     * consumes the back key
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the update cannot be left with the back key while it
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new dialog replaces the old one on every resume. It has an empty title and text and
        // only the confirm button, and showResultDialog fills in the text.
        loadingDialog = new EnterNameDialog(this);
        loadingDialog.setTitleText("");
        loadingDialog.setAliasText("");
        loadingDialog.setCancelVisible(false);
        loadingDialog.setConfirmVisible(true);
        loadingDialog.setOnButtonClickListener(new EnterNameDialog.EnterNameListener() {
            @Override
            public void onCancel(Dialog dialog) {
                // Cancel closes the dialog without finishing the screen or setting dismissed.
                loadingDialog.cancel();
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onConfirm(Dialog dialog) {
                // Both static flags on FragFabriqEasyLinkStartedStep4 are set only when the screen
                // was opened from the easylink flow.
                if ("easylink".equals(from)) {
                    FragFabriqEasyLinkStartedStep4.forceUpgradeDone = true;
                    FragFabriqEasyLinkStartedStep4.forceUpgradeClosed = true;
                }
                dialog.dismiss();
                // dismissed is set so that a result arriving during finish() does not reopen the
                // dialog.
                dismissed = true;
                finish();
            }
        });
    }

}
