package com.galsaza.view.pagesmsccenter;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zentalia.linkplayamazonmusicsdk.model.AmazonPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceService;
import com.galsaza.utils.ImageUtils;
import com.galsaza.view.dlg.EnterNameDialog;
import com.galsaza.view.dlg.ExtendDialog;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.extenddlg.ExtendDialogBase;
import com.galsaza.view.dlg.extenddlg.ExtendDialogListener;
import amazon.callback.MusicListCallback;
import app.resources2.AppDatabase;
import app.resources3.ResourceUtils;
import audio.SourceTypeUtils;
import blur.ImageLoader;
import config.AppConfig;
import config.ThemeColors;
import logging.Logger;
import p9.ThreadUtils;
import tidal.TidalHelper;
import v4.AppContext;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView implements Observer {

	private SeekBar progressBar;
	private SeekBar volumeSeekBar;
	private RelativeLayout controlsLayout;
	private ImageView deviceNameView;
	private ImageView albumArtView;
	private LinearLayout contentLayout;
	private ImageView albumDetailView;
	private RelativeLayout coverContainer = null;
	private View rootView;
	private RelativeLayout albumContainer = null;
	private CircleImageView albumCircleView = null;
	private CircleImageView circleCover = null;
	private ImageView coverImageView = null;

	private ImageView repeatButton;
	private ImageView repeatIconView;
	private ImageView leftIconView;
	private ImageView favoriteBtn;

	private TextView qualityTextView;

	private ImageView badgeImageView;
	private TextView artistView;

	private TextView artistTextView;

	private String ratingDeviceUuid;
	private String ratingBaseUri;

	ImageView thumbUpView;
	ImageView thumbDownView;

	ExtendDialog codingDialog;

	private ImageView extraImageView;
	private ImageView backBtn;
	private boolean blurEnabled = true;
	private ImageView backButton2;
	private Button backButton;
	private Button rightButton;
	private ImageView mask;
	Resources resources = null;
	private long lastResumeTime;
	private boolean isUpdating;
	private int coverMode;

	PlayMoreDialog loadingDialog;
	String ratingUri;

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	String thumbRatingState;

	/**
	 * Only acts for the "Tidal" source. Atmos "1" hides the badge whatever the quality. On other
	 * devices the badge is left as it was.
	 */
	private void updateQualityBadge(final DeviceInfoExt devExt)
	{
		if (!TextUtils.equals(devExt.getDlnaTrackSource(), "Tidal")) {
			return;
		}
		if (TextUtils.equals(devExt.albumInfo.atmos, "1")) {
			if (qualityTextView != null) {
                qualityTextView.setVisibility(View.GONE);
            }
            return;
        }
		if (TidalHelper.isTidal2Device(WAApplication.instance.currentDevice, false))
		{
			String label = "";
			AlbumInfo albumInfo = devExt.albumInfo;
			String targetQuality = albumInfo.actualQuality;
			boolean isSupportTd2 = TidalHelper.supportsTidal2(WAApplication.instance.currentDevice);
			// Supporting devices map the actualQuality string to fixed labels; others map the
			// numeric quality 0 to 3 to localized labels. Any unmapped value leaves the label
			// empty, which hides the badge.
			if (isSupportTd2) {
				switch (targetQuality) {
					case "LOSSLESS":
						label = "HIGH";
						break;
					case "HI_RES_LOSSLESS":
						label = "FLAC";
						break;
					case "HI_RES":
						label = "MQA";
						break;
					default:
						label = "";
						break;
				}
			}
			else {
				switch (albumInfo.quality)
				{
					case 0:
						label = AppContext.getString(R.string.new_tidal_NORMAL);
						break;
					case 1:
						label = AppContext.getString(R.string.new_tidal_HIGH);
						break;
					case 2:
						label = AppContext.getString(R.string.new_tidal_HIFI);
						break;
					case 3:
						label = AppContext.getString(R.string.new_tidal_MASTER);
						break;
					default:
						break;
				}
			}
			if (qualityTextView != null)
			{
				if (TextUtils.isEmpty(label))
				{
					qualityTextView.setVisibility(View.GONE);
				}
				else
				{
					qualityTextView.setVisibility(View.VISIBLE);
					qualityTextView.setBackgroundResource(R.drawable.shape_quality_bg);
					qualityTextView.setTextSize(10);
					qualityTextView.setTextColor(AppContext.context.getColor(R.color.white));
					qualityTextView.getPaint().setFakeBoldText(false);
					qualityTextView.setText(label);
				}
			}
		}
	}

	private void refreshControlLayout(DeviceInfoExt devExt) {
		if (devExt == null) return;

		// The alt style always uses the group icon layout, whatever the group mode.
		if (AppConfig.useAltPlayerStyle)
		{
			updatePlayModeIcons(devExt);
			return;
		}
		if (isGroupPlayMode())
		{
			updatePlayModeIcons(devExt);
		}
		else
		{
			updatePlayModeIcon(devExt);

		}
	}

	private void setSkipEnabled(boolean isEnabled, DeviceInfoExt devExt)
	{
		// Only the alt style with a radio source touches this view; for other sources it is left
		// unchanged.
		if (AppConfig.useAltPlayerStyle && devExt != null)
		{
			boolean canSkip = SourceTypeUtils.isRadioSource(devExt.getDlnaTrackSource()) || devExt.isRadioParadise();
			if (canSkip)
			{
				deviceNameView.setAlpha(isEnabled ? 1 : 0.4f);
				deviceNameView.setEnabled(isEnabled);
			}
		}
	}

	private void updatePlayStatus(DeviceInfoExt da)
	{
		// While a local stop is pending, refresh at most once every two seconds
		if (isUpdating)
		{
			// This is elapsed time since the last allowed refresh, not a timestamp. With a stamp
			// of 10000 and a clock of 11500, 1500 ≤ 2000 so the call is skipped.
			long now = System.currentTimeMillis() - lastResumeTime;
			if (now <= 2000) return;
			lastResumeTime = System.currentTimeMillis();
		}

		// Padding is cleared first because only TRANSITIONING adds padding; every other state must
		// drop it again.
		if (AppConfig.useAltPlayerStyle)
		{
			backBtn.setPadding(0, 0, 0, 0);
		}

		if (da != null && backBtn != null)
		{
			String ps = da.getDlnaPlayStatus();

			// The cover state is updated even when the status string is empty.
			updateCoverState(coverContainer, ps);

			if (ps != null && ps.length() > 0)
			{
				if (AppConfig.useAltPlayerStyle)
				{
					backBtn.setPadding(0, 0, 0, 0);
				}
				// Skip is enabled for every known status; STOPPED turns it off again below.
				setSkipEnabled(true, da);

				if (da.isAmazonMusic())
				{
					// The progress bar stays disabled for this source except while PLAYING.
					progressBar.setEnabled(false);
				}
				if (ps.equals("STOPPED"))
				{
					if (AppConfig.useAltPlayerStyle)
					{
						setSkipEnabled(false, da);
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						// Rotation states used here: 1 playing, 2 paused, 3 stopped, 4 any other
						// status.
						updateRotateState(3);
					}
				}
				else if (ps.equals("PLAYING"))
				{
					if (da.isAmazonMusic())
					{
						progressBar.setEnabled(true);
					}
					if (isLocalRadioSource(da))
					{
						artistView.setEnabled(true);
						artistView.setAlpha(1);
						applyHighlight(artistView);
					}
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtplay_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtplay_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(1);
					}
				}
				else if (ps.equals("PAUSED_PLAYBACK"))
				{
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(2);
					}
				}
				else if (ps.equals("TRANSITIONING"))
				{
					// Transitioning draws a spinner image with its own background instead of going
					// through setBackIcon.
					if (AppConfig.useAltPlayerStyle)
					{
						int padding = AppContext.resources.getDimensionPixelSize(R.dimen.width_12);
						backBtn.setPadding(padding, padding, padding, padding);
						ImageUtils.loadImage(R.drawable.play_transitioning_muzo2, backBtn);
						backBtn.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
					}
					else
					{
						ImageUtils.loadImage(R.drawable.play_transitioning, backBtn);
						backBtn.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
					}
				}
				else
				{
					if (AppConfig.useAltPlayerStyle)
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
					}
					else
					{
						setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
					}
					if (AppConfig.rotateCoverEnabled)
					{
						updateRotateState(4);
					}
				}

				// In the alt style, radio sources keep their current prev/next icons.
				if (AppConfig.useAltPlayerStyle)
				{
					if (!SourceTypeUtils.isRadioSource(da.getDlnaTrackSource()) && !da.isRadioParadise()) {
						setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main_muzo2);
						setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2);
					}
				}
				else
				{
					setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_main);
					setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main);
				}
				return;
			}
		}
		// Reached when there is no device info, no back button or an empty status; the paused icon
		// is shown.
		if (AppConfig.useAltPlayerStyle)
		{
			setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main_muzo2);
		}
		else
		{
			setBackIcon(R.drawable.select_icon_playtrl_cvtpaused_main);
		}
	}

	private void showAlbumArtMode() {
		// coverMode 1 is read by showDefaultCover to pick the target view.
		coverMode = 1;
		albumArtView.setVisibility(View.VISIBLE);
		albumDetailView.setVisibility(View.VISIBLE);
		albumCircleView.setVisibility(View.GONE);
		circleCover.setVisibility(View.GONE);
		coverImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Thumb buttons show only for the "Prime" source whose metadata carries a rating URI that
	 * parses as a URL; in all other cases both are hidden.
	 */
	private void updateThumbRating(DeviceInfoExt devExt) {
		if (devExt == null) {
			return;
		}

		if (devExt.getDlnaTrackSource().equals("Prime")) {
			String metaData = devExt.getDlnaTrackMetaData();

			if (metaData.contains("ratingURI")) {
				String value = null;
				try {
					// 16 is the length of "<upnp:ratingURI>", so the value starts right after the
					// opening tag. If a tag is missing the exception leaves value null and the
					// buttons are hidden.
					value = metaData.substring(metaData.indexOf("<upnp:ratingURI>") + 16, metaData.lastIndexOf("</upnp:ratingURI>"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(value)) {
					if (thumbUpView != null) {
						thumbUpView.setVisibility(View.GONE);
					}
					if (thumbDownView != null) {
						thumbDownView.setVisibility(View.GONE);
					}
				} else {
					// The list is reloaded only when the URI or the device changes; otherwise the
					// buttons keep their current state.
					if (!TextUtils.equals(value, ratingBaseUri) || !TextUtils.equals(ratingDeviceUuid, devExt.getDeviceUUID())) {
						// The key is stored before the URL check, so an invalid URI is not checked
						// again until it changes.
						ratingDeviceUuid = devExt.getDeviceUUID();
						ratingBaseUri = value;
						if (Patterns.WEB_URL.matcher(value).matches() || URLUtil.isValidUrl(ratingBaseUri)) {
							if (thumbUpView != null) {
								thumbUpView.setVisibility(View.VISIBLE);
							}
							if (thumbDownView != null) {
								thumbDownView.setVisibility(View.VISIBLE);
							}

							MusicListCallback musicListCallback = new MusicListCallback() {
								@Override
								public void onMusicList(LPPlayMusicList list) {
									// The callback's view updates are moved onto the UI thread.
									ThreadUtils.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												View prime_thumb_content = rootView.findViewById(R.id.rl_prime_thumb);
												int index = 0;

												if (prime_thumb_content != null) {
													prime_thumb_content.setVisibility(View.VISIBLE);
												}
												// Only the first list item is used; an empty list
												// throws and is swallowed below, leaving the icons
												// as they were.
												ratingUri = ratingBaseUri + ((AmazonPlayItem) list.getList().get(index)).getRatingURI();
												String state = getCachedThumbRating(ratingUri);
												// A cached rating wins over the one in the item; an
												// unknown state changes nothing.
												if (state.equals("")) {
													state = ((AmazonPlayItem) list.getList().get(index)).getThumbRating();
												}

												switch (state) {
													case "thumbs_down":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_pressed_muzo2_new, thumbDownView);
														}
														thumbRatingState = "thumbs_down";
														break;
													case "thumbs_up":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_pressed_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, thumbDownView);
														}
														thumbRatingState = "thumbs_up";
														break;
													case "neutral":
														if (thumbUpView != null) {
															setTintedDrawable(R.drawable.icon_thumb_up_normal_muzo2_new, thumbUpView);
														}
														if (thumbDownView != null) {
															setTintedDrawable(R.drawable.icon_thumb_down_normal_muzo2_new, thumbDownView);
														}
														thumbRatingState = "neutral";
														break;
												}


											} catch (Exception ex) {
												ex.printStackTrace();
											}
										}
									});
								}

								@Override
								public void onFailure(Exception e) {

								}

								@Override
								public void onToken(String s) {

								}

								@Override
								public void onIndex(int i) {

								}
							};
							AppDatabase.getInstance().loadMusicList(ratingBaseUri, false, musicListCallback);
						} else {
							if (thumbUpView != null) {
								thumbUpView.setVisibility(View.GONE);
							}
							if (thumbDownView != null) {
								thumbDownView.setVisibility(View.GONE);
							}

						}
					}
				}
			} else {
				if (thumbUpView != null) {
					thumbUpView.setVisibility(View.GONE);
				}
				if (thumbDownView != null) {
					thumbDownView.setVisibility(View.GONE);
				}
			}
		} else {
			if (thumbUpView != null) {
				thumbUpView.setVisibility(View.GONE);
			}
			if (thumbDownView != null) {
				thumbDownView.setVisibility(View.GONE);
			}
		}
	}


	private void showDefaultMode() {
		// coverMode 2 also targets coverImageView in showDefaultCover.
		coverMode = 2;
		albumArtView.setVisibility(View.GONE);
		albumDetailView.setVisibility(View.GONE);
		albumCircleView.setVisibility(View.GONE);
		circleCover.setVisibility(View.GONE);
		coverImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the volume track. Layer order must match the ids: background, secondary progress,
	 * progress.
	 */
	private void updateSeekBarStyle()
	{
		if (volumeSeekBar == null) return;
		ColorDrawable bgDrawable = new ColorDrawable(resources.getColor(R.color.gray));
		ColorDrawable progressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
		// Scale width 1 with height -1 makes the fill grow from the left with the level while
		// keeping full height.
		ScaleDrawable volumeScale = new ScaleDrawable(new ColorDrawable(getThemeColor()), Gravity.LEFT, 1, -1);
		if (AppConfig.useAltPlayerStyle)
		{
			// -1 is opaque white as ARGB; a disabled bar uses the theme track color instead.
			volumeScale = new ScaleDrawable(new ColorDrawable(-1), Gravity.LEFT, 1, -1);
			if (!volumeSeekBar.isEnabled())
			{
				volumeScale = new ScaleDrawable(new ColorDrawable(ThemeColors.volumeTrackColor), Gravity.LEFT, 1, -1);
			}
			bgDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
			progressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
		}
		LayerDrawable drawable = new LayerDrawable(
				new Drawable[] { bgDrawable, progressDrawable, volumeScale });
		drawable.setId(0, android.R.id.background);
		drawable.setId(1, android.R.id.secondaryProgress); // 次进度条的颜色
		drawable.setId(2, android.R.id.progress); // 进度条的颜色

		// The new drawable has no bounds of its own, so the old bounds are copied onto it.
		Rect rectSeek = volumeSeekBar.getProgressDrawable().getBounds();
		volumeSeekBar.setProgressDrawable(drawable);
		volumeSeekBar.getProgressDrawable().setBounds(rectSeek);
	}

	/**
	 * updateAlbumInfo(null) runs on every call; the rest runs only once until isDefaultCoverShown
	 * is reset.
	 */
	private void showDefaultCover()
	{
		updateAlbumInfo(null);
		if (isDefaultCoverShown) return;
		isDefaultCoverShown = true;
		currentCoverUrl = "";
		if (AppConfig.useAltPlayerStyle)
		{
			if (isPaletteEnabled())
			{
				albumDetailView.setVisibility(View.VISIBLE);
			}
			else
			{
				albumDetailView.setVisibility(View.GONE);
			}
		}
		else
		{
			albumDetailView.setVisibility(View.VISIBLE);
		}
		Logger.e("BasePlayView", "showDefCover");
		int cm = coverMode;
		// coverMode 0 draws into the circle cover, 1 and 2 into coverImageView, any other value
		// into neither.
		final ImageView finalCoverImageView = cm == 0 ? circleCover : ((cm == 1 || cm == 2) ? coverImageView : null);
		// The image and background work is posted, so it runs after this method returns.
		uiHandler.post(new Runnable() {
			public void run() {
				if (finalCoverImageView != null)
				{
					finalCoverImageView.setImageResource(getPlayIconRes());
				}
				if (isPaletteEnabled())
				{
					applyCoverPalette(BitmapFactory.decodeResource(AppContext.resources, getPlayIconRes()));
					albumDetailView.setVisibility(View.VISIBLE);
				}
				else
				{
					int bgRes = getBackgroundRes();
					ImageLoader.loadBlurredBackground(albumArtView, getActivity(), bgRes);
				}
			}
		});
		updateBackground(null);
	}

	private void setCoverIcon(int id) {
		setTintedIcon(id, backButton2);
	}

	/**
	 * Stops the device unless it already reports STOPPED, shows the stopped state at once, then
	 * holds updatePlayStatus to one refresh per 2000 ms until the delayed task below clears
	 * isUpdating. If there is no service, it returns before marking anything locally.
	 */
	private void stopPlayback()
	{
		currentCoverUrl = "";

		final DeviceInfoExt da = getDeviceInfoExt();

		if (da == null)
		{
			return;
		}

		String statusString = da.getDlnaPlayStatus();
		if (!statusString.equals("STOPPED"))
		{
			DeviceService uPnPService = WAApplication.instance.getServerProvider();
			if (uPnPService == null) return;
			uPnPService.stop();
			statusString = "STOPPED";
		}

		// The local status must be set before updatePlayStatus so the stopped icon shows without
		// waiting for the device.
		da.setDlnaPlayStatusByLocal(statusString);
		// Zeroing the stamp lets the next call pass the throttle, since its elapsed time is the
		// whole clock value, far above 2000.
		lastResumeTime = 0;
		isUpdating = true;
		updatePlayStatus(da);

		// After 2000 ms the throttle is lifted and the screen is redrawn from whatever status the
		// device reports then.
		uiHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isUpdating = false;
				updatePlayStatus(da);
			}
		}, 2000);
	}
	
	private void setRepeatIcon(int id) {
		setTintedIcon(id, repeatButton);
	}

	private void confirmRemoveFavorite(final String source, final AlbumInfo albumInfo, final long id) {
		if (getActivity() == null) return;

		final EnterNameDialog nameDialog = new EnterNameDialog(getActivity());
		// Station sources name the title in the prompt; other sources get a generic message.
		if (SourceTypeUtils.isStationSource(source)) {
			nameDialog.setMessage(ResourceUtils.getString("playview_Confirm_to_cancel_collection_of_stations") + ": " + albumInfo.title);
		}
		else {
			nameDialog.setMessage(ResourceUtils.getString("playview_Remove_from_the_list_"));
		}
		nameDialog.setMessageColor(AppContext.resources.getColor(R.color.black));
		nameDialog.setButtonTexts(ResourceUtils.getString("playview_Cancel"), ResourceUtils.getString("devicelist_Confirm"));
		nameDialog.setListener(new EnterNameDialog.EnterNameListener() {

			@Override
			public void onConfirm(Dialog dlg) {
				nameDialog.dismiss();
				removeFavorite(source, albumInfo, id);
			}

			@Override
			public void onCancel(Dialog dlg) {
				// Cancel also dismisses the loading view, which confirm leaves to removeFavorite.
				nameDialog.dismiss();
				dismissLoadingView();
			}
		});
		nameDialog.show();

	}

	private void showPremiumDialog(String message) {
		if (getActivity() == null) return;
		// An empty message falls back to the default skip-limit text.
		if (TextUtils.isEmpty(message)) {
			message = ResourceUtils.getAppString(WAApplication.instance, 0, "deezer_Subscribe_to_Premium__to_get_unlimited_skip");
		}

		final MessageDialog messageDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
		messageDialog.show();
		messageDialog.titleView.setSingleLine(false);
		messageDialog.setTitleText("");
		messageDialog.setMessageText(message);
		messageDialog.setCancelButtonText(ResourceUtils.getString("playview_Cancel"));
		messageDialog.setOptionText(ResourceUtils.getAppString(WAApplication.instance, 0, "deezer_Subscribe"));
		messageDialog.setTwoButtonMode(true);
		messageDialog.setCanceledOnTouchOutside(false);
		messageDialog.setCallback(new MessageDialog.MessageDialogCallback() {
			@Override
			public void onOptionClick() {
				messageDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://dzr.fm/airable");
				intent.setData(content_url);
				startActivity(intent);
			}

			@Override
			public void onCancelClick() {
				messageDialog.dismiss();
			}
		});
	}

	/**
	 * Shown only when the track has a coding_f value, and never while a coding dialog is already
	 * showing.
	 */
	private void showCodingDialog() {
		DeviceItem deviceItem = getDeviceItem();

		if (deviceItem == null || deviceItem.devStatus == null
				|| deviceItem.devInfoExt == null
				|| deviceItem.devInfoExt.albumInfo == null) {
			return;
		}

		AlbumInfo info = deviceItem.devInfoExt.albumInfo;

		if (TextUtils.isEmpty(info.coding_f)) return;

		ExtendDialogBase currentDialog = codingDialog;
		if (currentDialog != null) {
			// A null showing state is also treated as "leave it".
			if (currentDialog.isDialogShowing() == null) return;
			if (codingDialog.isDialogShowing()) return;
			codingDialog.dismissDialog();
			codingDialog = null;
		}

		codingDialog = null;
		codingDialog = new ExtendDialog(getActivity());
		// Both outcomes clear the field so the next call builds a fresh dialog.
		codingDialog.setListener(new ExtendDialogListener() {
			@Override
			public void onResult(Object dlg) {
				codingDialog = null;
			}

			@Override
			public void onCancel() {
				codingDialog = null;
			}
		});
		codingDialog.showDialog();
	}
}
