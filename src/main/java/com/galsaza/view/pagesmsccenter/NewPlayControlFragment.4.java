package com.galsaza.view.pagesmsccenter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.GuiBehavior;
import com.galsaza.model.menubar.MenuBarUtils;
import com.galsaza.model.playviewmore.PlayMoreCurrentQueue;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.utils.HtmlTips;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.pagesdevcenter.audioinput.devicesource.data.model.RenameModel;

import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;
import source.SourceTypeUtils;
import veltefen.DeviceSourceLabels;
import veltefen.StringResources;
import config.AppConfig;
import config.ThemeColors;
import douban.ui.DoubanActionInvoker;
import java.util.List;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView implements Observer {
    private View rootView;
    private TextView deviceNameView;
    private TextView titleView, subtitleView, audioQualityView = null;
    private ImageView extraImageView;
    private ImageView leftIconView, repeatIconView, nextButton, repeatButton;
    private ImageView prevButton;
    ImageView playPauseButton;
    private AlbumInfoDao actionHandler;
    private SeekBar progressBar;
    private ImageView albumArtView2;
    private TextView qualityTextView;
    private TextView totalTimeView;

    private void refreshVolumeIcon() {
        // A mute value of "1" selects the mute icon. The resource lookup returns -1 when that
        // drawable is absent, and the plain volume icon is used instead.
        if (getDeviceInfoExt() != null && "1".equals(getDeviceInfoExt().getDlnaDesireMute())) {
            int mute = ResourceIds.getDrawableId("icon_mute_channel_vol2");
            if (mute == -1) {
                this.setVolumeIcon(R.drawable.icon_channel_vol2);
            } else {
                this.setVolumeIcon(mute);
            }
        } else {
            this.setVolumeIcon(R.drawable.icon_channel_vol2);
        }
    }

    Resources resources = null;
    /**
     * This handler runs the loading timeout and the success update for the Douban like. Clearing
     * it with a null token drops every pending task, not just the timeout.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private void updateDeviceName() {
        if (deviceNameView == null) {
            return;
        }
        View titleLayout = rootView.findViewById(R.id.play_view_header);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
        // The extra top margin is written into the header's params, but those params are only
        // reapplied in the custom-icon path below.
        if (AppConfig.extraHeaderMargin) {
            params.topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
        }
        // With a custom header icon, the name text is replaced by a drawable background and both
        // views wrap their content. The device name is never shown in that case.
        if (AppConfig.customHeaderIcon && hasCustomHeader()) {
            deviceNameView.setText("");
            Drawable icon = ResourceUtils.loadDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
            if (icon != null) {
                deviceNameView.setBackground(icon);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) deviceNameView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            deviceNameView.setLayoutParams(lp);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleLayout.setLayoutParams(params);
            return;
        }
        DeviceItem deviceItem = getDeviceItem();
        if (deviceItem == null) {
            deviceNameView.setText("");
            return;
        }
        String deviceName = deviceItem.Name;
        // The name falls back to the SSID, and then to an empty string, so the text is never null.
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = deviceItem.ssidName;
            if (StringUtils.isBlank(deviceName))
                deviceName = "";
        }
        if (AppConfig.useAltPlayerTheme) {
            Drawable icon;
            String groupedSlaveNums;
            icon = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new_single");
            List relateds = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceItem.uuid);
            // With related devices the count is appended, for example two related devices gives
            // "Speaker  +2".
            if (null != relateds && relateds.size() > 0) {
                icon = ResourceUtils.getDrawable("icon_plyctrl_device_muzo2_new");
                //slave number
                groupedSlaveNums = "  +" + relateds.size();
            } else {
                groupedSlaveNums = "";
            }
            // setCompoundDrawablesRelative draws using the drawable's own bounds. Without
            // setBounds the icon would have zero size.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            deviceNameView.setText(deviceName + groupedSlaveNums);
            deviceNameView.setCompoundDrawablesRelative(icon, null, null, null);
        } else {
            deviceNameView.setText(deviceName);
        }
    }

    private void disableSeekBar() {
        progressBar.setEnabled(false);
        progressBar.setProgress(0);
        // Removing the thumb hides the drag handle, so the bar reads as an inactive line.
        progressBar.setThumb(null);
    }

    private void toggleFavorite(final String source, AlbumInfo albumInfo) {
        // An existing favorite goes to the removal confirmation. Otherwise it is added, and a
        // failed add shows the cannot-add tip without changing the icon.
        if (!actionHandler.existsFavorite(albumInfo)) {
            if (actionHandler.addFavorite(albumInfo)) {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                updateFavoriteIcon(1);
            } else {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        } else {
            this.confirmRemoveFavorite(source, albumInfo, 0L);
        }
    }

    private void updateSeekControls(DeviceInfoExt deviceInfoExt) {
        if (deviceInfoExt == null) {
            return;
        }
        String ctype = deviceInfoExt.getDlnaPlayMedium();
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (ctype.equals("LINE-IN") || ctype.equals("BLUETOOTH")
                || ctype.equals("OPTICAL") || ctype.equals("SECOND_OPTICAL")
                || ctype.equals("CO_AXIAL") || ctype.equals("SECOND_CO_AXIAL")
                || ctype.equals("ARC") || ctype.equals("HDMI") || ctype.equals("PHONO")
                || ctype.equals("CAST") || (!TextUtils.isEmpty(((AlbumInfo) deviceInfoExt.albumInfo).title))) {

            progressBar.setEnabled(true);
            // The alternate theme keeps its own thumb, so the drawable is only set for the default
            // theme.
            if (!AppConfig.useAltPlayerTheme) {
                progressBar.setThumb(WAApplication.appResources
                        .getDrawable(R.drawable.selector_plyctrl_seektime_seekbar_thum));
            }
            // AIRPLAY, Samba and the other branches not named in the outer test are reached only
            // when the track title is non-empty.
            if (ctype.equals("AIRPLAY")) {
                setControlStates(new boolean[]{false, false, false,
                        true, true, true});
            } else if (ctype.equals("Samba")) {
                setControlStates(new boolean[]{true, true, true,
                        true, true, true});
            } else if ("SQUEEZELITE".equals(ctype)) {

                setControlStates(new boolean[]{false,
                        false,
                        true,

                        true,
                        true,
                        true
                });
            } else if (ctype.equalsIgnoreCase("ROON")) {

                boolean bFav = false;
                boolean bRepeat = false;
                boolean bPre = true;
                boolean bPlay = true;
                boolean bNext = true;
                boolean bSeek = true;
                AlbumInfo albumInfo = deviceInfoExt.albumInfo;
                if ((albumInfo != null) && (albumInfo.behavior != null)) {
                    GuiBehavior guiBehavior = albumInfo.behavior;

                    // Previous defaults to enabled when the device sends no rule for it.
                    if (guiBehavior.getPrev() != null) {
                        bPre = guiBehavior.getPrev().getEnabled();
                    } else {
                        bPre = true;
                    }
                    if (guiBehavior.getNext() != null) {
                        // A next rule that carries a message keeps next enabled, even if its
                        // enabled flag is false.
                        if (!TextUtils.isEmpty(guiBehavior.getNext().getMessage())) {
                            bNext = true;
                        } else {
                            bNext = guiBehavior.getNext().getEnabled();
                        }
                    }
                    if (guiBehavior.getSeek() != null) {
                        bSeek = guiBehavior.getSeek().getEnabled();
                    }
                }
                progressBar.setEnabled(bSeek);
                // A disabled seek bar is also reset to zero so it shows no stale position.
                if (!bSeek) {
                    progressBar.setProgress(0);
                }
                setControlStates(new boolean[]{bFav, bRepeat, bRepeat, bPre, bPlay, bNext});
            } else if (ctype.equals("SONGLIST-LOCAL")) {

                if (SourceTypeUtils.isRestrictedLocalSource(trackSource)) {
                    setControlStates(new boolean[]{false, true, true, true,
                            true, true});
                } else {
                    setControlStates(new boolean[]{true, true, true, true,
                            true, true});
                }
            } else if ((ctype.equals("SONGLIST-LOCAL_TF"))) {
                if (SourceTypeUtils.isRestrictedLocalSource(trackSource)) {
                    setControlStates(new boolean[]{false, true, true, true,
                            true, true});
                } else {
                    setControlStates(new boolean[]{true, true, true, true,
                            true, true});
                }
            } else if (ctype.equals("THIRD-DLNA")) {
                setControlStates(new boolean[]{false, true, false,
                        false, true, false});
            } else if (ctype.equals("LINE-IN") || ctype.equals("BLUETOOTH")
                    || ctype.equals("OPTICAL")
                    || ctype.equals("SECOND_OPTICAL")
                    || ctype.equals("CO_AXIAL")
                    || ctype.equals("SECOND_CO_AXIAL") || ctype.equals("ARC")
                    || ctype.equals("HDMI") || ctype.equals("PHONO")) {

                String playStatus = deviceInfoExt.getDlnaPlayStatus();

                // The play status must not be null. With no media present on the input, every
                // control is disabled.
                if (playStatus.equals("NO_MEDIA_PRESENT")) {

                    setControlStates(new boolean[]{false, false, false,
                            false, false, false});
                } else {

                    setControlStates(new boolean[]{false, false, false,
                            false, true, false});

                    DeviceProperty deviceProperty = getDeviceProperty();
                    if (deviceProperty != null) {
                        // The hardware value must not be null. On hardware other than A28 and A31,
                        // Bluetooth also gets previous and next. This call replaces the flags set
                        // just above, so the order matters.
                        if (!deviceProperty.hardware.equals("A28")
                                && !deviceProperty.hardware.equals("A31")) {
                            if (ctype.equals("BLUETOOTH")) {
                                setControlStates(new boolean[]{false, false, false,
                                        true, true, true});
                            }
                        }
                    }
                }

                boolean isBT = ctype.equals("BLUETOOTH");


                {
                    // Physical inputs never seek. This clears the thumb and progress that the
                    // enabling step at the top of the branch had set.
                    this.disableSeekBar();
                }
            } else if (ctype.trim().toUpperCase().equals("SPOTIFY")) {
                // The medium is trimmed and upper-cased first, so case or padding variants of
                // SPOTIFY still match.
                setControlStates(new boolean[]{false, true, true,
                        true, true, true});
            } else if (SourceTypeUtils.isPremiumStreamingSource(ctype)) {

                setControlStates(new boolean[]{false, true, false, true, true, true});
            } else if (SourceTypeUtils.isPartnerStreamingSource(ctype)) {

                setControlStates(new boolean[]{false, true, false, true, true, true});
            } else if (ctype.equals("ALEXA")) {
                setControlStates(new boolean[]{false, false, false, false, true, true});
            } else if (ctype.equals("ALEXA_PANDORA")) {
                setControlStates(new boolean[]{false, true, false, false, true, true});
            } else if (ctype.equals("SONGLIST-NETWORK") || "TIDAL_CONNECT".equalsIgnoreCase(ctype)) {
                updatePlaylistControls(deviceInfoExt);
            } else if (ctype.equals("RADIO-NETWORK")) {
                updateRadioControls(deviceInfoExt);
            } else if (ctype.equals("STATION-NETWORK")) {
                updateStationControls(deviceInfoExt);
            } else if (TextUtils.equals(ctype, "CAST") || TextUtils.equals(trackSource, "CAST")) {
                // Cast disables the seek bar but keeps its thumb. A live cast also drops previous
                // and next.
                progressBar.setEnabled(false);
                boolean isLive = deviceInfoExt.isLive();
                if (isLive) {
                    setControlStates(new boolean[]{false, false, false, false, true, false});
                } else {
                    setControlStates(new boolean[]{false, false, false, true, true, true});
                }
            } else if (TextUtils.equals(ctype, "EXTERNAL_USB")) {
                // show next and prev  icon
                setControlStates(new boolean[]{false, false, false, true, true, true});
            } else {
                // Unrecognised media keep the seek bar enabled but disable all six controls.
                setControlStates(new boolean[]{false, false, false,
                        false, false, false});
            }

        } else {

            setControlStates(new boolean[]{false, false, false, false, false,
                    false});
        }

    }

    private void likeDoubanSong(DoubanAlbumInfo mAlbum) {

        DoubanActionInvoker invoker = new DoubanActionInvoker();
        showLoadingView();
        // If the request never answers, this dismisses the loading view after 30 seconds.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissLoadingView();
            }
        }, 30000L);

        invoker.submitRequest(mAlbum.SongID, "like_song", new DoubanActionInvoker.ResultCallback() {
            @Override
            public void onFailure(Throwable e) {
                // A null activity means the fragment is detached, so no UI is touched.
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();
                Handler handler = uiHandler;
                if (handler != null) {
                    // Cancels the 30-second timeout, since the loading view is already dismissed.
                    handler.removeCallbacksAndMessages(null);
                }
                updateFavoriteIcon(0);
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }

            @Override
            public void onSuccess() {
                if (getActivity() == null) {
                    return;
                }
                dismissLoadingView();

                Handler handler = uiHandler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                Handler postHandler = uiHandler;
                if (postHandler != null) {
                    // The icon update and tip are posted through the handler rather than run
                    // inside the callback.
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateFavoriteIcon(1);
                            WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                        }
                    });
                }
            }
        });
    }

    private void updateNowPlayingInfo(DeviceInfoExt info, String source) {
        boolean isAc3Codec = false;
        // Media counts as present when the track source is non-blank, or when the medium is
        // non-blank and is neither UNKNOWN nor NONE.
        if ((!StringUtils.isBlank(info.getDlnaTrackSource())) || ((!StringUtils.isBlank(info
                .getDlnaPlayMedium())) && (!info.getDlnaPlayMedium().equals("UNKNOWN")) &&
                (!info.getDlnaPlayMedium().equals("NONE")))) {
            // Cover art stays hidden while the device is a slave, offline, in standby, preparing
            // or in transition.
            if ((this.isSlaveDevice()) || (this.isOfflineState()) || (this.isStandbyState()) || (this.isPreparingState()) || (this
                    .isTransitionState())) {
                this.albumArtView2.setVisibility(View.INVISIBLE);
            } else {
                this.albumArtView2.setVisibility(View.VISIBLE);
            }
            this.setBadgeVisibility(1);
            if (extraImageView != null) {
                // The queue button is disabled here only when every listed configuration and
                // support condition holds together.
                if (AppConfig.checkQueueSupport && !SourceInfoProvider.forSource(info.getDlnaTrackSource(), false).isQueueSupported() && ((!AppConfig.queueFeatureFlag
                ) || (!AppConfig.queueForAllDevices && !PlayQueueManager.supportsQueue(WAApplication.instance.currentDevice))) && AppConfig
                        .restrictQueueButton && !AppConfig.allowQueueButton) {
                    extraImageView.setEnabled(false);
                } else {
                    PlayMoreCurrentQueue currentQueue = null;
                    if (getDeviceItem() != null) {
                        currentQueue = PlayQueueManager.getInstance().getCurrentQueue();
                    }
                    // A queue whose name contains "SPDIF Test Audio" keeps the queue button
                    // disabled.
                    if (currentQueue != null && currentQueue.getListname() != null && currentQueue
                            .getListname().contains("SPDIF Test Audio")) {
                        extraImageView.setEnabled(false);
                    } else {
                        extraImageView.setEnabled(true);
                    }
                }

            }
        } else {
            this.albumArtView2.setVisibility(View.INVISIBLE);
            this.setBadgeVisibility(0);
            if (extraImageView != null) {
                extraImageView.setEnabled(false);
            }
            if (AppConfig.newPlayerLayout) {
                repeatIconView.setEnabled(false);
            } else {
                this.setRepeatVisibility(0);
            }
        }
        String ctype = info.getDlnaPlayMedium();
        String trackSource = info.getDlnaTrackSource();
        // Both branches give the same result: the badge shows only for TuneIn or radio-service
        // track sources. This replaces the visibility set above.
        if (!ctype.equals("RADIO-NETWORK") && !ctype.equals("STATION-NETWORK")) {
            if (!SourceTypeUtils.isTuneInSource(trackSource) && !SourceTypeUtils.isRadioServiceSource(trackSource)) {
                this.setBadgeVisibility(0);
            } else {
                this.setBadgeVisibility(1);
            }
        } else if (!SourceTypeUtils.isTuneInSource(trackSource) && !SourceTypeUtils.isRadioServiceSource(trackSource)) {
            this.setBadgeVisibility(0);
        } else {
            this.setBadgeVisibility(1);
        }
        // Deezer always hides the badge. This must stay after the rules above to override them.
        if (info.getDlnaTrackSource().contains("Deezer")) {
            this.setBadgeVisibility(0);
        }
        if (AppConfig.newPlayerLayout) {
            updatePlayerVisibility(info);
            if (this.titleView != null) {
                String s = ((AlbumInfo) info.albumInfo).title;
                titleView.setGravity(Gravity.CENTER);
                // An empty title shows the no-music placeholder, at 0.4 alpha instead of 0.8 for
                // the default theme.
                if (TextUtils.isEmpty(s)) {
                    if (!AppConfig.useAltPlayerTheme) {
                        this.titleView.setAlpha(0.4f);
                    }
                    String medium = info.getDlnaPlayMedium();
                    titleView.setText(ResourceUtils.getString("NewDeviceList_No_Music_Select"));
                    if (StringUtils.isBlank(info.getDlnaTrackSource()) && ((StringUtils.isBlank(info
                            .getDlnaPlayMedium())) || (info.getDlnaPlayMedium()
                            .equals("UNKNOWN")) || (info.getDlnaPlayMedium().equals(
                            "NONE")))) {
                        extraImageView.setEnabled(false);

                    } else {
                        extraImageView.setEnabled(true);
                    }
                } else {
                    if (!AppConfig.useAltPlayerTheme) {
                        this.titleView.setAlpha(0.8f);
                    }
                    // The text is set only when it differs, so repeated status refreshes don't
                    // reset an unchanged view.
                    if (!s.equals(String.valueOf(titleView.getText()))) {
                        titleView.setText(s);
                    }
                }
            }
            if (this.subtitleView != null) {
                String album = info.albumInfo.album;
                String trackSourceTxt = info.getDlnaTrackSource();
                String subtile = info.albumInfo.artist;
                // For TuneIn with a Chinese UI language, the artist is replaced by the TuneIn
                // label.
                if (SourceTypeUtils.isTuneInSource(trackSourceTxt) && UserPhoneInfo
                        .isLanguageZH()) {
                    subtile = ResourceUtils.getString("playview_tunein");
                }
                // Album and artist must not be null here. For example, album "Blue" and artist
                // "Ann" give "Ann, Blue" in the alternate theme and "Blue / Ann" otherwise. An
                // empty album shows the artist alone.
                if (!TextUtils.isEmpty(album.trim())) {
                    if (!TextUtils.isEmpty(subtile.trim())) {
                        if (AppConfig.useAltPlayerTheme) {
                            album = subtile + ", " + album;
                        } else {
                            album = album + " / " + subtile;
                        }
                    }
                } else {
                    album = subtile;
                }
                if (TextUtils.isEmpty(album)) {
                    album = "";
                }
                if (!album.equals(String.valueOf(subtitleView.getText()))) {
                    subtitleView.setText(album);
                }
            }
        } else {
            if (this.titleView != null) {
                String s = ((AlbumInfo) info.albumInfo).title;
                if (TextUtils.isEmpty(s)) {
                    s = "";
                }
                titleView.setText(s);
            }
            if (this.subtitleView != null) {
                String trackSourceTxt = info.getDlnaTrackSource();
                String subtile = info.albumInfo.artist;
                if (SourceTypeUtils.isTuneInSource(trackSourceTxt) && UserPhoneInfo.isLanguageZH()) {
                    subtile = ResourceUtils.getString("playview_tunein");
                }
                this.subtitleView.setText(subtile);
            }
        }
        this.refreshTrackInfo(info);
        if (AppConfig.newPlayerLayout) {
            String subTitle = ((AlbumInfo) info.albumInfo).title;
            String devicePlayMedium = info.getDlnaPlayMedium();

            // With no track title, the title is replaced by a name for the input medium.
            if (TextUtils.isEmpty(subTitle)) {

                if (TextUtils.equals(devicePlayMedium, "OPTICAL") || TextUtils.equals(devicePlayMedium, "HDMI")) {

                    if (!TextUtils.isEmpty(info.albumInfo.coding_f)) {
                        // The codec is shown only when it is under 20 characters and the device
                        // reports a support value other than -1.
                        if (!(info.albumInfo.coding_f.length() >= 20) &&
                                (this.getDeviceItem() != null) && (this.getDeviceItem().devStatus.audio_type_support !=
                                -1) && (this.getDeviceItem().devStatus != null)) {
                            String newStr = info.albumInfo.coding_f;
                            if (MenuBarUtils.isCodecSupported(info.albumInfo.coding_f, this
                                    .getDeviceItem().devStatus.audio_type_support)) {
                            } else {
                                // An unsupported codec gets a note plus an inline icon. For
                                // example, "DTS" becomes "DTS (Not supported <img src='…'/> )",
                                // and the image getter below resolves the drawable id.
                                newStr += " (" + ResourceUtils.getString("NewPlayView_Not_supported")
                                        + String.format("%s)", " <img src='"
                                        + ResourceIds.getDrawableId("icon_no_support_info") + "'/> ");
                            }

                            // AC3 and EAC3 are flagged so the audio-format state can treat them
                            // separately.
                            if (MenuBarUtils.codecMatches(info.albumInfo.coding_f, "AC3") || MenuBarUtils
                                    .codecMatches(info.albumInfo.coding_f, "EAC3")) {
                                isAc3Codec = true;
                            }

                            updateAudioFormatState(getDeviceInfoExt(), isAc3Codec);
                            if (AppConfig.useAltPlayerTheme && AppConfig.showCodecInQualityView) {
                                if (this.qualityTextView != null) {
                                    this.qualityTextView.setVisibility(View.VISIBLE);
                                    this.qualityTextView.setBackground(null);
                                    int alphaColor = ThemeColors.titleTextColor;
                                    // The codec text uses the title color at 45% alpha.
                                    alphaColor = ResourceUtils.applyAlpha(0.45f, alphaColor);
                                    this.qualityTextView.setTextColor(alphaColor);
                                    this.qualityTextView.setText(Html.fromHtml(newStr, HtmlTips.getImageGetter
                                            (getActivity(), false), null));
                                    this.qualityTextView.setAllCaps(false);
                                }
                            } else {
                                if (this.audioQualityView != null) {
                                    this.audioQualityView.setVisibility(View.VISIBLE);
                                    this.audioQualityView.setText(Html.fromHtml(newStr, HtmlTips
                                            .getImageGetter(getActivity(), false), null));
                                }
                            }

                        }
                    }
                    // HDMI is titled "TV". Optical uses the user's SPDIF rename, or the default
                    // SPDIF name when that is empty.
                    if (TextUtils.equals(devicePlayMedium, "HDMI")) {
                        titleView.setText(ResourceUtils.getString("TV"));
                    } else {
                        titleView.setText(StringUtils.defaultIfEmpty
                                (RenameModel.ofRenameSPDIFIn(getDeviceItem()), StringResources.spdifName));
                    }
                } else if (TextUtils.equals(devicePlayMedium, "TV")) {

                    if (!TextUtils.isEmpty(info.albumInfo.coding_f)) {
                        if (!(info.albumInfo.coding_f.length() >= 20) &&
                                (this.getDeviceItem() != null) && (this.getDeviceItem().devStatus.audio_type_support !=
                                -1) && (this.getDeviceItem().devStatus != null)) {
                            String newStr = info.albumInfo.coding_f;
                            if (MenuBarUtils.isCodecSupported(info.albumInfo.coding_f, this
                                    .getDeviceItem().devStatus.audio_type_support)) {
                            } else {
                                // This text is set as plain text, not HTML, so the note has no
                                // image tag.
                                newStr += " (" + ResourceUtils.getString("NewPlayView_Not_supported") + ")";
                            }
                            if (AppConfig.useAltPlayerTheme && AppConfig.showCodecInQualityView) {
                                if (this.qualityTextView != null) {
                                    this.qualityTextView.setVisibility(View.VISIBLE);
                                    this.qualityTextView.setBackground(null);
                                    // Here the whole view is faded to 0.45, unlike the optical
                                    // path, which fades only the text color.
                                    this.qualityTextView.setAlpha(0.45f);
                                    this.qualityTextView.setText(newStr);
                                    this.qualityTextView.setAllCaps(false);

                                }
                            } else {
                                if (this.audioQualityView != null) {
                                    this.audioQualityView.setVisibility(View.VISIBLE);
                                    this.audioQualityView.setText(newStr);
                                }
                            }

                        }
                    }
                    titleView.setText(ResourceUtils.getString("TV"));
                } else if (TextUtils.equals(devicePlayMedium, "LINE-IN")) {
                    titleView.setText(StringUtils.defaultIfEmpty
                            (RenameModel.ofRenameLineIn(getDeviceItem()), DeviceSourceLabels.getLineInSourceName(WAApplication.instance.currentDevice)));
                } else if (TextUtils.equals(devicePlayMedium, "BLUETOOTH")) {
                    titleView.setText(StringResources.bluetoothName);
                } else if (TextUtils.equals(devicePlayMedium, "PHONO")) {
                    titleView.setText("Phono In");
                } else if (TextUtils.equals(devicePlayMedium, "NONE") || TextUtils
                        .equals(devicePlayMedium, "UNKNOWN")) {

                } else {
                    // Other media show the raw medium string as the title.
                    titleView.setText(devicePlayMedium);
                }
            }
        }
    }

    private void toggleRadioFavorite(String source, AlbumInfo albumInfo) {
        // Same toggle as the song favorite, but against TuneIn stations. A successful add shows
        // the My Stations tip.
        if (!actionHandler.existsTuneInStation(albumInfo)) {
            if (actionHandler.addTuneInStation(albumInfo)) {
                String tip = ResourceUtils.getString("playview_The_selected_radio_station_is_added_to_My_Stations_in_TuneIn_");
                WAApplication.instance.showDialogTip(getActivity(), true, tip);
                this.updateFavoriteIcon(1);
            } else {
                String failTip = ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_");
                WAApplication.instance.showDialogTip(getActivity(), true, failTip);
            }
        } else {
            this.confirmRemoveFavorite(source, albumInfo, 0L);
        }
    }

    /**
     * The icon is cleared whatever the delete call returns.
     */
    private void removeFavorite(AlbumInfo albumInfo) {
        actionHandler.deleteFavorite(albumInfo);
        this.updateFavoriteIcon(0);
    }

    PlayMoreDialog loadingDialog;
}
