package com.galsaza.view.pagesmsccenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import app.telretia.BralaVioPlayListCallback;
import app.telretia.BralaVioService;
import app.resources3.ResourceUtils;
import audio.SourceConstants;
import audio.SourceTypeUtils;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.zentalia.lpmscalmradio.utils.ElmeTecVideoManager;
import com.zentalia.lpmscalmradioui.view.CustomVideoView;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.GuiBehavior;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger2;
import v4.AppContext;
import java.util.List;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView implements Observer {

	public static boolean isPrimeTrack = false;
	private com.views.view.CircleImageView albumCircleView = null,circleCover = null;
	private TextView audioQualityView = null;
	private final int loadingDelay;
	Resources resources = null;
	private TextView currentTimeView;
	private TextView totalTimeView;
	private SeekBar progressBar;
	private RelativeLayout controlsLayout;
	private ImageView repeatIconView,sourceIconView;
	private TextView subtitleView;
	private Button rightButton;
	private ImageView repeatButton,nextButton;
	private ImageView favoriteBtn;
	private SeekBar volumeSeekBar;
	private View touchOverlay;
	ImageView thumbUpView, thumbDownView;
	private ImageView backButton2;
	private Button backButton;
	private ImageView albumArtView2;
	private TextView qualityTextView,artistTextView;
	int viewState;

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * Picks a six-flag enable row from the track source. A null device, or an empty source, leaves
	 * the current state unchanged.
	 */
	private void updateControlButtons(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null) {
			return;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (StringUtils.isEmpty(dlnaTrackSource)) {
			return;
		}
		// Matching uses contains() and the first branch that matches wins, so the order matters. A
		// source containing both "Prime" and "Deezer" takes the Deezer row.
		if (dlnaTrackSource.contains("Douban")) {
			setControlButtonsEnabled(new boolean[]{true, true, false, false, true, true});
		} else if (dlnaTrackSource.contains("Pandora")) {
			setControlButtonsEnabled(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("jalsaLin")) {
			setControlButtonsEnabled(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("TuneIn")) {
			setControlButtonsEnabled(new boolean[]{true, true, false, false, true, false});
		} else if (dlnaTrackSource.contains("Qingtingfm")) {
			setControlButtonsEnabled(new boolean[]{false, true, false, false, true, false});
		} else if (dlnaTrackSource.contains("Rhapsody") || dlnaTrackSource.contains("AldiLife")) {
			setControlButtonsEnabled(new boolean[]{false, true, false, false, true, true});
		} else if (dlnaTrackSource.contains("Veltabex")) {
			setControlButtonsEnabled(new boolean[]{false, true, true, true, true, true});
		} else if (dlnaTrackSource.contains("Deezer")) {
			// Only the exact value "Deezer2" reads the GUI behavior; other Deezer variants get the
			// fixed row below.
			if ("Deezer2".equals(dlnaTrackSource)) {
				boolean prevEnabled = true;
				boolean nextEnabled = true;
				AlbumInfo albumInfo = deviceInfoExt.albumInfo;
				if (albumInfo != null && albumInfo.behavior != null) {
					GuiBehavior behavior = albumInfo.behavior;
					if (behavior.getPrev() != null) {
						prevEnabled = behavior.getPrev().getEnabled();
					}
					// Next follows the behavior flag only when no message is attached; otherwise
					// it stays enabled.
					if (behavior.getNext() != null && TextUtils.isEmpty(behavior.getNext().getMessage())) {
						nextEnabled = behavior.getNext().getEnabled();
					}
				}
				setControlButtonsEnabled(new boolean[]{false, false, false, prevEnabled, true, nextEnabled});
			} else {
				setControlButtonsEnabled(new boolean[]{false, false, false, false, true, true});
			}
		} else if (dlnaTrackSource.contains("IxsaVex")) {
			setControlButtonsEnabled(new boolean[]{false, false, false, false, true, true});
		} else if (deviceInfoExt.isSoundtrack()) {
			setControlButtonsEnabled(new boolean[]{false, false, false, false, true, true});
		} else if (dlnaTrackSource.contains("Prime")) {
			setControlButtonsEnabled(new boolean[]{false, true, true, true, true, true});
			String dlnaTrackMetaData = deviceInfoExt.getDlnaTrackMetaData();
			try {
				// 16 is the length of "<upnp:ratingURI>"
				String ratingUri = dlnaTrackMetaData.substring(dlnaTrackMetaData.indexOf("<upnp:ratingURI>") + 16,
						dlnaTrackMetaData.lastIndexOf("</upnp:ratingURI>"));
				// A rating URI that parses as a URL replaces the Prime row above with this one;
				// otherwise the earlier row is kept.
				if (Patterns.WEB_URL.matcher(ratingUri).matches() || URLUtil.isValidUrl(ratingUri)) {
					setControlButtonsEnabled(new boolean[]{false, false, false, true, true, true});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void refreshAllViews() {
		if (getActivity() == null) {
			return;
		}
		DeviceInfoExt newDeviceInfoExt = getDeviceInfoExt();
		if (newDeviceInfoExt == null) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- deviceInfoExt == null");
			return;
		}
		// Each of these checks hands the screen to FragMenuContentCT and returns. The first match
		// wins, so reordering them changes which play view a source opens.
		if ( newDeviceInfoExt.isAlexaOrPandora() && AppConfig.alexaPandoraPlayView ) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isAlexaOrPandora");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}
		if ( newDeviceInfoExt.isZentaliaRadioPlay() ) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isZentaliaRadio");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}


		if ( newDeviceInfoExt.isTuneInPlay() &&  AppConfig.newTuneInPlayView) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isnewTunein");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		//ihr
		if ( newDeviceInfoExt.isNewJalsaLin() &&  AppConfig.newJalsaLinPlayView ) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isNewJalsaLin");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		// spotify
		if ( newDeviceInfoExt.isSpotifyPlay() && AppConfig.spotifyPlayView ) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isSpotifyPlay");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		DeviceProperty devicePro = getDeviceProperty();
		// Any non-empty evnonex_ver sends the device to the alternate view, whatever the track
		// source is.
		if( AppConfig.xiaoDuPlayView && devicePro != null) {
			if(!com.zentalia.wiimu.common.utils.StringUtils.isEmpty(devicePro.evnonex_ver)){
				Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isXiaoDuPlay");
				FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
				return;
			}
		}


		if ( newDeviceInfoExt.isSleepSound() || newDeviceInfoExt.isDeviceSound()) {
			Logger2.e("BasePlayView", playViewTag + " updateUIAll --- isSleepSound");
			FragMenuContentCT.showPlayControl(getActivity(), newDeviceInfoExt );
			return;
		}

		// The header and bottom refresh broadcasts go out before the local views are updated.
		if (getActivity() != null) {
			Intent intent = new Intent("ct header alias");
			getActivity().sendBroadcast(intent);

			Intent intent2 = new Intent("bottom alias");
			getActivity().sendBroadcast(intent2);
		}

		updateDeviceName();

		updateNowPlayingInfo(newDeviceInfoExt, "onResume");

		updateProgress(newDeviceInfoExt);

		updateChannelState(newDeviceInfoExt);
		updateSeekControls(newDeviceInfoExt);

		updateSourceIcon(newDeviceInfoExt);
		updateSourceIconState(newDeviceInfoExt);
		updatePlayStatus(newDeviceInfoExt);

		updateButtonVisibility(newDeviceInfoExt);
		updateSongCover(newDeviceInfoExt);
		updateExtraControls(newDeviceInfoExt);
		updateSecondaryState(newDeviceInfoExt);

		// isPrimeTrack is static, so it is shared by every instance. It is only updated when Prime
		// support is on, and it needs an exact "Prime" match, unlike the contains() test used for
		// the button row.
		if (AppConfig.primeMusicEnabled) {
			updateThumbRating(newDeviceInfoExt);
			if(newDeviceInfoExt.getDlnaTrackSource().equals("Prime")){
				isPrimeTrack = true;
			}else {
				isPrimeTrack = false;
			}

		}

		// 根据不同需求，隐藏或开启seekbar
		if (newDeviceInfoExt.isAlexaOrPandora()) {
			progressBar.setEnabled(false);
		}

		if (isSkipDisabled(newDeviceInfoExt)) {
			disableSeekBar();
		}

		if (newDeviceInfoExt.isAirPlay()) {

			progressBar.setEnabled(false);
			if(!AppConfig.isMuzoStyle) {
				progressBar.setThumb(ResourceUtils.getDrawableByName("devicemanage_devicelist_009_default_an"));
			}
		}

		if (newDeviceInfoExt.isSoundtrack()) {

			progressBar.setEnabled(false);

		}
		if (getPages() != null &&  AppConfig.volumeBarEnabled) {
			bindVolumeBar(volumeSeekBar,backButton2);
		}
		String CurrentCPlayURl = null;

		if(AppConfig.isMuzoStyle){
			CurrentCPlayURl = newDeviceInfoExt.getDlnaTrackSource();
			if (SourceTypeUtils.isPodcast(CurrentCPlayURl)) {
				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				setShuffleIcon2(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
				setTintedIcon(R.drawable.selector_podcast_right_btn_bg_muzo2_new, nextButton);
				currentTimeView.setText("Live");
				totalTimeView.setText("");
				artistTextView.setText("");
				progressBar.setThumb(null);
				progressBar.setEnabled(false);
				if (favoriteBtn != null)
					favoriteBtn.setVisibility(View.VISIBLE);
				if (repeatButton != null)
					repeatButton.setVisibility(View.GONE);
			}
			else if(SourceTypeUtils.isElmeTec(CurrentCPlayURl)){

				final String path = ElmeTecVideoManager.getInstance().getSelectedPath();
				// The visibility check keeps repeated refreshes from restarting a video that is
				// already playing.
				if(videoView != null && !TextUtils.isEmpty(path) && videoView.getVisibility()!=View.VISIBLE) {
					videoView.setVisibility(View.VISIBLE);
					videoView.setVideoPath(path);
					videoView.setOnPreparedListener(mp -> startLooping(mp));
					videoView.start();
				}

				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				progressBar.setThumb(null);
				currentTimeView.setText("Live");
				progressBar.setEnabled(false);
				totalTimeView.setText("");
				artistTextView.setText("");
			}
			else if(newDeviceInfoExt.isRadioParadise()){
				setPlayModeIcon(R.drawable.selector_podcast_stop_bg_muzo2_new);
				setShuffleIcon2(R.drawable.selector_podcast_left_btn_bg_muzo2_new);
				setTintedIcon(R.drawable.selector_podcast_right_btn_bg_muzo2_new, nextButton);
				currentTimeView.setText("Live");
				totalTimeView.setText("");
				artistTextView.setText("");
				progressBar.setThumb(null);
				progressBar.setEnabled(false);
				if(favoriteBtn !=null)
					favoriteBtn.setVisibility(View.GONE);
				if(repeatButton !=null)
					repeatButton.setVisibility(View.GONE);
			}

			// The video view is hidden for every Muzo-style source except Calm Radio, so it never
			// stays up after a source change.
			if(!SourceTypeUtils.isElmeTec(CurrentCPlayURl) && videoView!= null){
				videoView.setVisibility(View.GONE);
			}
		}
		refreshMoreButton();
		updateTrackFooter(newDeviceInfoExt);
	}

	/**
	 * State codes: 1 starts, 2 pauses, 3 cancels and 4 resets the rotation of both cover views.
	 * Other values do nothing. The whole call is skipped unless coverMode is 0.
	 */
	private void updateRotateState(int state) {
		if (coverMode != 0) {
			return;
		}

		if (null != uiHandler) {

			// Posted so the rotation change runs on the handler's looper, not inside the caller.
			uiHandler.post(new Runnable() {
				public void run() {
					switch (state) {
						case 1:
							if (null != circleCover) {
								circleCover.roatateStart();
							}

							if (null != albumCircleView) {
								albumCircleView.roatateStart();
							}

							break;
						case 2:
							if (null != circleCover) {
								circleCover.roatatePause();
							}

							if (null != albumCircleView) {
								albumCircleView.roatatePause();
							}

							break;
						case 3:
							if (null != circleCover) {
								circleCover.roatateCancel();
							}

							if (null != albumCircleView) {
								albumCircleView.roatateCancel();
							}

							break;
						case 4:
							if (null != circleCover) {
								circleCover.resetRoatate();
							}

							if (null != albumCircleView) {
								albumCircleView.resetRoatate();
							}

							break;
					}

				}
			});
		}
	}

	/**
	 * A non-positive id, a missing drawable or a failed tint leaves the image unchanged.
	 */
	final void setTintedDrawable(int drawableResId, ImageView imageView) {
		if (drawableResId <= 0) {
			return;
		}
		Drawable source = resources.getDrawable(drawableResId);
		if (source == null) {
			return;
		}
		Drawable target = ResourceUtils.tintDrawable(source);
		if (target == null) {
			return;
		}
		imageView.setImageDrawable(target);
	}

	private void updateSourceIcon(DeviceInfoExt deviceInfoExt) {

		if (sourceIconView == null) {
			return;
		}

		if (deviceInfoExt == null) {
			return;
		}

		int resId = getSourceIcon(deviceInfoExt);

		if (isLineInMode() || isBluetoothMode() || isOpticalMode()
				|| isCoaxialMode() || isUsbMode()) {
			sourceIconView.setVisibility(View.INVISIBLE);
		}

		if (resId == R.drawable.icon_source_type_dlna) {
			showIconResource(resId);
		} else {
			showIconResource(resId);

		}

	}
	/**
	 * 1 means visible, 0 invisible, and -1 gone (invisible on the alt theme, so the space is
	 * kept). Any other value changes nothing.
	 */
	private void setRepeatVisibility(int visibility) {
		if (visibility == 1) {
			repeatIconView.setVisibility(View.VISIBLE);
		} else if (visibility == 0) {
			repeatIconView.setVisibility(View.INVISIBLE);
		} else if (visibility == -1) {
			if (AppConfig.isAltTheme) {
				repeatIconView.setVisibility(View.INVISIBLE);
			} else {
				repeatIconView.setVisibility(View.GONE);
			}
		}
	}

	private void setBadgeVisibility(int visibility) {
		// In Muzo style the badge is always gone, whatever value is passed.
		if (AppConfig.isMuzoStyle) {
			favoriteBtn.setVisibility(View.GONE);
		} else {
			if (visibility == 1) {
				favoriteBtn.setVisibility(View.VISIBLE);
			} else if (visibility == 0) {
				favoriteBtn.setVisibility(View.INVISIBLE);
			} else if (visibility == -1) {
				favoriteBtn.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Toggles the favorite state: if the bralaVio favorites already hold this mediaId as a decimal
	 * string, the user is asked to remove it; a null or empty list, or no match, falls through to
	 * adding.
	 */
	private void addToFavorites(final String currentTrackSource, final long mediaId) {
		BralaVioService.getFavorites(new BralaVioPlayListCallback() {
			@Override
			public void onError(Exception e) {
				// Clears both loading indicators before the failure tip is shown.
				dismissLoadingView();
				setLoadingState(false);
				WAApplication.instance.showDialogTip(com.galsaza.view.pagesmsccenter.NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
			}

			@Override
			public void onSuccess(LPPlayMusicList list) {
				dismissLoadingView();
				if (list != null && list.getList() != null && !list.getList().isEmpty()) {
					List<LPPlayItem> items = list.getList();
					for (LPPlayItem lpPlayItem : items) {
						if (lpPlayItem != null && !TextUtils.isEmpty(lpPlayItem.getTrackId())
								&& lpPlayItem.getTrackId().equals(String.valueOf(mediaId))) {
							// This is a favorite entry
							confirmRemoveFavorite(currentTrackSource, null, mediaId);
							return;
						}
					}
				}

				addFavoriteFallback(mediaId);
			}
		});

	}

	private void resetButtonStyles() {
		backButton.setText("");
		Drawable leftBg = ResourceUtils.loadDrawable(WAApplication.instance, 0,
				"audioplay_playhome_024_default");
		backButton.setBackgroundDrawable(leftBg);

		Drawable rightBg = ResourceUtils.loadDrawable(WAApplication.instance, 0,
				"audioplay_playhome_025_default");
		rightButton.setBackgroundDrawable(rightBg);
		if(AppConfig.isAltTheme){
			if(subtitleView != null){
				subtitleView.setTextColor(ThemeColors.titleTextColor);
			}
			subtitleView.setAlpha(0.5f);
		}else {
			subtitleView.setTextColor(resources.getColor(R.color.percent_40_white));
		}
	}

	private void hideVolumePanel() {
		// On the alt theme this returns without cancelling a pending hideVolumeTask.
		if (AppConfig.isAltTheme) {
			return;
		}
		uiHandler.removeCallbacks(hideVolumeTask);
		touchOverlay.setVisibility(View.GONE);
		setNextIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
	}

	Runnable hideVolumeTask;

	/**
	 * 用于切换音量条隐藏和显示，同时调整切换音量背景
	 */
	private void toggleVolumePanel() {
		// Cancelling first means at most one auto-hide is pending at a time.
		uiHandler.removeCallbacks(hideVolumeTask);
		if (touchOverlay.getVisibility() == View.VISIBLE) {
			touchOverlay.setVisibility(View.GONE);
			setNextIcon(R.drawable.select_icon_playtrl_cvtmore_vol_main);
		} else if (touchOverlay.getVisibility() == View.GONE) {
			touchOverlay.setVisibility(View.VISIBLE);

			setNextIcon(R.drawable.select_icon_playtrl_cvtmore_vol_highlighted);
			// The panel hides itself 5000 ms after it is opened, unless it is toggled again first.
			uiHandler.postDelayed(hideVolumeTask, 5000);
		}
	}


	private void updateQualityBadge(DeviceInfoExt deviceInfoExt) {
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();


		// This needs an exact "Veltabex" match, while updateHiResQuality accepts any source
		// containing it.
		if (!TextUtils.equals(dlnaTrackSource, "Veltabex")) {
			return;
		}

		AlbumInfo albumInfo = deviceInfoExt.albumInfo;
		int quality = albumInfo.quality;
		String streamquality = albumInfo.actualQuality;

		// A known stream code overrides the album quality, e.g. "27" gives 4, which shows
		// "Hi-RES". An unknown code keeps albumInfo.quality.
		if (!TextUtils.isEmpty(streamquality)) {
			if ("5".equals(streamquality)) {
				//mp3
				quality = 1;
			} else if ("6".equals(streamquality)) {
				//CD
				quality = 2;
			} else if ("7".equals(streamquality)) {
				//HiRes
				quality = 3;
			} else if ("27".equals(streamquality)) {
				quality = 4;
			}
		}


		String qualityStr = "";

		// A quality outside 1 to 4 leaves the string empty, and the badge is hidden.
		switch (quality) {
			case 3:
			case 4:
				qualityStr = "Hi-RES";
				break;
			case 1:
				qualityStr = "MP3";
				break;
			case 2:
				qualityStr = "CD";
				break;
		}

		if (qualityTextView != null) {
			if (!TextUtils.isEmpty(qualityStr)) {
				qualityTextView.setVisibility(View.VISIBLE);
				qualityTextView.setBackgroundResource(R.drawable.shape_quality_bg);
				qualityTextView.setTextSize(10);
				qualityTextView.setTextColor(AppContext.instance.getColor(R.color.white));
				qualityTextView.getPaint().setFakeBoldText(false);
				qualityTextView.setText(qualityStr);
				qualityTextView.setAllCaps(true);


			} else {
				qualityTextView.setVisibility(View.GONE);
			}
		}
	}

	private void updateHiResQuality(DeviceInfoExt deviceInfoExt) {
		if (audioQualityView == null) {
			return;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (!dlnaTrackSource.contains("Veltabex")) {
			audioQualityView.setVisibility(View.GONE);
			return;
		}

		AlbumInfo albumInfo = deviceInfoExt.albumInfo;
		int quality = albumInfo.quality;

		// A quality of 0 is shown as the MP3 tier. Any other value outside 1 to 4 leaves
		// qualityStr empty.
		if (quality==0 ) {
			quality = 1;
		}

		String qualityStr = "";

		switch (quality) {
			case 3:
				qualityStr = AppConfig.isMuzoStyle?"Hi-RES / 96.0 kHz":"HiRes - 24 bits / up to 96 kHz";
				break;
			case 4:
				qualityStr =  AppConfig.isMuzoStyle?"Hi-RES / 192.0 kHz":"HiRes - 24 bits / up to 192 kHz";
				break;
			case 1:
				qualityStr = AppConfig.isMuzoStyle?"MP3 QUALITY":"MP3 - 320kbps";
				break;
			case 2:
				qualityStr = AppConfig.isMuzoStyle?"CD QUALITY":"CD - 16 bits / 44,1 kHz";
				break;
		}

		audioQualityView.setText(ResourceUtils.getString(qualityStr));
		audioQualityView.setVisibility(View.VISIBLE);
	}
	private int coverMode;
	private CustomVideoView videoView;
	private ImageView albumArtView;

	private void updatePlayerVisibility(DeviceInfoExt deviceInfoExt) {
		if(deviceInfoExt == null){
			return;
		}

		// INVISIBLE rather than GONE keeps the layout space while there is no media.
		if(AppConfig.isMuzoStyle && deviceInfoExt.getDlnaPlayStatus().equals("NO_MEDIA_PRESENT")){
			controlsLayout.setVisibility(View.INVISIBLE);
		}else {
			controlsLayout.setVisibility(View.VISIBLE);
		}
	}
	private boolean isLocalRadioSource(DeviceInfoExt deviceInfoExt) {
		if(deviceInfoExt == null) {
			return false;
		}
		String dlnaTrackSource = deviceInfoExt.getDlnaTrackSource();
		if (TextUtils.isEmpty(dlnaTrackSource)) {
			return false;
		}
		if (supportsRadioSources()) {
			// "UPnPServer" must match exactly; the other sources match by substring. Always false
			// unless radio sources are supported.
			return (dlnaTrackSource.contains(SourceConstants.LOCAL_MEDIA)
					|| dlnaTrackSource.equals("UPnPServer")
					|| dlnaTrackSource.contains("bralaVio")
					|| dlnaTrackSource.contains("RadioParadise"));
		}
		return false;
	}

	private void refreshTrackInfo(DeviceInfoExt deviceInfoExt) {
		// The Tidal badge is set before the device property check, so it applies even when the
		// method returns early.
		if(!TextUtils.isEmpty(deviceInfoExt.getDlnaTrackSource()) && deviceInfoExt.getDlnaTrackSource().contains("Tidal")){
			setBadgeVisibility(0);
		}
		if(getDeviceProperty() == null){
			return;
		}
		// The quality text is hidden first, so it stays hidden when an empty title ends the method
		// early.
		if(qualityTextView != null){
			qualityTextView.setVisibility(View.GONE);
		}

		if(AppConfig.prepareTrackInfoEnabled) {
			prepareTrackInfo(deviceInfoExt);
		}

		if(TextUtils.isEmpty(deviceInfoExt.albumInfo.title)){
			return;
		}

		updateQualityBadge2(deviceInfoExt);

		updateTrackTitle(deviceInfoExt);

		updateSourceIconState(deviceInfoExt);

		// Only one of the two quality displays is updated per call.
		if (AppConfig.isMuzoStyle && AppConfig.qualityBadgeEnabled){
			updateQualityBadge(deviceInfoExt);
		} else {
			updateHiResQuality(deviceInfoExt);
		}
	}

	private void updateCurrentTime(long currentTime) {
		// The time text is left untouched while seeking is restricted.
		if (isSeekRestricted()) {
			return;
		}

		if (currentTimeView == null) {
			return;
		}

		// Zero is shown as "00:00" rather than being formatted.
		if (currentTime == 0) {
			currentTimeView.setText("00:00");
		} else {
			currentTimeView.setText(DlnaPlayerStatus.getTimeTick(currentTime));
		}

		// The remaining time is only kept up to date in Muzo style.
		if (AppConfig.isMuzoStyle){
			updateRemainingTime(currentTime);
		}
	}

	private void updateTotalTime(long currentTotalTime) {
		if (totalTimeView == null) {
			return;
		}

		if (currentTotalTime == 0) {
			totalTimeView.setText("00:00");
		} else {
			totalTimeView.setText(DlnaPlayerStatus.getTimeTotal(currentTotalTime));
		}
	}

	private void prepareTrackInfo(DeviceInfoExt deviceInfoExt) {
	}

	/**
	 * Does nothing when detached from an activity. apply() writes to disk in the background,
	 * without blocking the caller.
	 */
	final void savePrimePref(String key, String value) {
		if (getActivity() != null) {
			SharedPreferences internal_prime_config = getActivity().getSharedPreferences("PrimeMusicConfig",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = internal_prime_config.edit();
			edit.putString(key, value);
			edit.apply();
		}
	}
	private void updateSecondaryState(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null) return;

		updateVolumeState(deviceInfoExt);
	}
}
