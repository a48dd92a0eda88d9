/*
 * Binds a list of speaker groups to rows of the AirPlay cast screen and turns a tap on a row's
 * selection icon into enable or disable requests sent through AirplayHelper. Each tap builds one
 * ConnectTask per speaker involved. The task shows the shared loading view, picks enable or
 * disable from the speaker's current selected flag, and answers through ToggleCallback. On success
 * the adapter flips the local flag, calls AirplayHelper.forgetSpeaker and rebuilds its rows from
 * AirplayHelper.searchSpeakers. When the device asks for a password, the task shows an input
 * dialog once and, after the password is set, runs the same request again.
 */
package com.galsaza.view.pagesdevcenter.airplay.adpater;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.dialog.extend.InputDialog;
import com.zentalia.wiimu.common.widget.loadingview.LoadingView2;
import com.galsaza.AudioPro.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesdevcenter.airplay.AirplayHelper;
import com.galsaza.view.pagesdevcenter.airplay.model.info.CodeResponse;
import com.galsaza.view.pagesdevcenter.airplay.model.info.SpeakerListResponse;

import java.util.List;

import utils.AppUtils2;

import speaker.group.SpeakerGroup;

/**
 * The type string is passed to every search, and the context, device and loading view are handed
 * to each ConnectTask this adapter starts.
 */
public class SpeakerAdapter extends BaseQuickAdapter<SpeakerGroup, BaseViewHolder> {
    private String type;
    private Context context;
    private DeviceItem device;
    private LoadingView2 loadingView;

    public SpeakerAdapter(String type, Context context, List<SpeakerGroup> list, DeviceItem device, LoadingView2 loadingView) {
        super(R.layout.item_airplay_cast, list);
        this.type = type;
        this.context = context;
        this.device = device;
        this.loadingView = loadingView;
    }

    @Override
    protected void convert(BaseViewHolder helper, SpeakerGroup group) {
        // Row content is bound before listeners. convert runs again each time a row view is
        // reused, so the listeners are set again each time to capture the current group.
        bindItem(helper, group);
        bindClickListeners(helper, group);
    }

    private void bindItem(BaseViewHolder helper, SpeakerGroup group) {
        helper.setText(com.youth.banner.R.id.title, group.getDisplayName());
        // Hides the divider under the last row. With three items, positions 0 and 1 show it and
        // position 2 does not.
        helper.setVisible(R.id.divider, getItemPosition(group) < getItemCount() - 1);
        helper.setImageResource(R.id.selected, group.getMainSpeaker().isSelected() ? R.drawable.ic_airplay_cast_item_selected : R.drawable.ic_airplay_cast_item_unselected);
        // When the group title is empty the subtitle is gone, not just invisible, so the row
        // shrinks. When it is shown it is drawn at 55% opacity.
        boolean hasSubTitle = AppUtils2.isNotEmpty(group.getTitle());
        helper.setGone(R.id.subTitle, !hasSubTitle);
        if (hasSubTitle) {
            helper.setText(R.id.subTitle, group.getTitle());
            helper.getView(R.id.subTitle).setAlpha(0.55F);
        }
        helper.setVisible(R.id.extension, group.isGroup());
    }

    private void bindClickListeners(BaseViewHolder helper, SpeakerGroup group) {
        helper.getView(R.id.extension).setOnClickListener(this::onExtensionClick);
        helper.getView(R.id.selected).setOnClickListener(v -> onSelectedClick(group, v));
    }

    private void onExtensionClick(View v) {
        // Reloads the rows from AirplayHelper.searchSpeakers with false as the second argument. A
        // completed toggle reloads with true instead.
        setList(AirplayHelper.searchSpeakers(type, false));
    }

    private void onSelectedClick(SpeakerGroup group, View v) {
        // The main speaker is toggled first and then, for a group, each speaker returned by
        // getSpeakers. Each call starts its own ConnectTask with its own retry counter and
        // callback, and all of them use the one loading view.
        toggleSpeaker(context, device, group.getMainSpeaker());
        if (group.isGroup()) group.getSpeakers().forEach(this::toggleSpeakerInfo);
    }

    private void toggleSpeakerInfo(SpeakerListResponse.SpeakerInfo speakerInfo) {
        toggleSpeaker(context, device, speakerInfo);
    }

    private void toggleSpeaker(Context context, DeviceItem device, SpeakerListResponse.SpeakerInfo speakerInfo) {
        new ConnectTask(context, device, speakerInfo, loadingView, new ConnectTask.ToggleCallback() {
            @Override
            public void onError(String message) {
                Toast.makeText(SpeakerAdapter.this.context, message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                // The flag is flipped only after the device reports code 0, so the task's start()
                // reads the state from before the change. The rows are then rebuilt with true as
                // the second search argument.
                speakerInfo.setSelected(!speakerInfo.isSelected());
                AirplayHelper.forgetSpeaker(speakerInfo);
                setList(AirplayHelper.searchSpeakers(type, true));
            }
        }).start();
    }

    /**
     * Runs one enable or disable request for one speaker and reports the final outcome to
     * ToggleCallback. With a null listener, outcomes are not reported.
     */
    static class ConnectTask {
        private Context context;
        private DeviceItem device;
        private SpeakerListResponse.SpeakerInfo speakerInfo;
        private LoadingView2 loadingView;
        private ToggleCallback listener;
        private RetryCounter retryCounter;

        public ConnectTask(Context context, DeviceItem device, SpeakerListResponse.SpeakerInfo speakerInfo, LoadingView2 loadingView, ToggleCallback listener) {
            this.context = context;
            this.device = device;
            this.speakerInfo = speakerInfo;
            this.loadingView = loadingView;
            this.listener = listener;
            // A limit of 1 allows the password dialog once per task. The first tryConsume sees 0 <
            // 1 and returns true; the second sees 1 < 1 and returns false.
            this.retryCounter = new RetryCounter(1);
        }

        public void start() {
            loadingView.show();
            // A selected speaker is disabled and an unselected one is enabled. start() runs again
            // after a password is accepted and makes the same choice, because the flag has not
            // changed yet.
            if (speakerInfo.isSelected()) {
                AirplayHelper.disableSpeaker(device, speakerInfo, responseCallback);
            } else {
                AirplayHelper.enableSpeaker(device, speakerInfo, responseCallback);
            }
        }

        private AirplayHelper.ResultCallback responseCallback = new AirplayHelper.ResultCallback() {
            @Override
            public void onError(String message) {
                loadingView.dismiss();
                notifyError(message);
            }

            @Override
            public void onSuccess(Object resp) {
                loadingView.dismiss();
                // Results are read as a CodeResponse and dispatched by code; only code 0 reaches
                // the listener's onSuccess.
                CodeResponse response = (CodeResponse) resp;
                switch (response.getCode()) {
                    case 0:
                        if (listener != null) listener.onSuccess();
                        break;
                    case -2:
                        // the speaker asks for a password; offer the dialog a limited number of times
                        if (retryCounter.tryConsume()) showPasswordDialog();
                        else notifyError(response.message());
                        break;
                    default:
                        notifyError(response.message());
                        break;
                }
            }
        };

        private void notifyError(String message) {
            if (listener != null) listener.onError(message);
        }

        private void showPasswordDialog() {
            // The dialog text comes from AirplayHelper.AirplayStrings, with the speaker's name put
            // into the enterPasswordFor format. The entered text goes to submitPassword.
            InputDialog.create(context)
                    .setTitle(AirplayHelper.AirplayStrings.airplayPasswordTitle)
                    .setMessage(String.format(AirplayHelper.AirplayStrings.enterPasswordFor, speakerInfo.getName()))
                    .setConfirmText(AirplayHelper.AirplayStrings.confirm)
                    .setCancelText(AirplayHelper.AirplayStrings.cancel)
                    .setOnInputListener(this::submitPassword)
                    .show();
        }

        private void submitPassword(String password) {
            if (isPasswordValid(password)) {
                connectWithPassword(password);
            } else {
                // A blank password only shows a toast. No request is sent and the listener is not
                // told, so the toggle ends here.
                Toast.makeText(context, "password can't be empty", Toast.LENGTH_SHORT).show();
            }
        }

        private boolean isPasswordValid(String password) {
            return !StringUtils.isBlank(password);
        }

        private void connectWithPassword(String password) {
            loadingView.show();
            // Sends the password for this speaker's id. On a successful reply, start() repeats the
            // original enable or disable; a second -2 then ends in notifyError because the counter
            // is used up.
            AirplayHelper.setSpeakerPassword(device, speakerInfo.getId(), password, new AirplayHelper.ResultCallback() {
                @Override
                public void onError(String message) {
                    loadingView.dismiss();
                    notifyError(message);
                }

                @Override
                public void onSuccess(Object data) {
                    CodeResponse response = (CodeResponse) data;
                    loadingView.dismiss();
                    if (response.success()) start();
                    else notifyError(response.message());
                }
            });
        }

        public interface ToggleCallback {
            void onError(String message);

            void onSuccess();
        }

        /**
         * Counts attempts against a fixed limit. count keeps rising past the limit, so every later
         * call keeps returning false.
         */
        static class RetryCounter {
            private int limit;
            private int count;

            public RetryCounter(int limit) {
                this.limit = limit;
                this.count = 0;
            }

            public boolean tryConsume() {
                boolean allowed = count < limit;
                count++;
                return allowed;
            }
        }
    }
}
