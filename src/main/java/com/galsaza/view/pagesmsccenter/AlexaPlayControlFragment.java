/*
 * Drives the full-screen play controls for Alexa-style playback on the current speaker. It shows
 * title, artist, cover, progress, volume and source logos, and sends transport, seek, volume and
 * mute commands to the device service. Updates reach it by three routes: a broadcast receiver that
 * lives between onResume and onPause, Observer callbacks from AlarmContextManager that are posted
 * onto uiHandler, and EventBus events registered from onCreate to onDestroy. Every route ends in
 * narrow refreshers or in updateUIAll, which redraws everything from the current DeviceInfoExt.
 * User actions write their expected result into DeviceInfoExt straight away. The
 * autoProgressUpdate flag and the playStatusPending flag then stop incoming device reports from
 * overwriting that result for a short time.
 */
package com.galsaza.view.pagesmsccenter;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import android.app.Activity;
import androidx.palette.graphics.Palette;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.wiimu.common.utils.StringUtils;
import com.zentalia.wiimu.common.widget.tablet.TabletUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.DeviceGroupActions;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.alexa.AlexaAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.CountdownTimeUtils;
import com.galsaza.utils.ImageUtils;
import com.galsaza.utils.AndroidVersion;
import com.galsaza.utils.ScreenUtils;
import com.galsaza.utils.TouchUtils;
import com.galsaza.view.dlg.OptionPopupWindow;
import com.galsaza.view.dlg.AbstractDialogStub;
import com.galsaza.view.dlg.PlayMoreDialog;
import com.galsaza.view.dlg.SleepTimerDialog;
import com.galsaza.view.pagesdevcenter.audioOutput.data.model.AudioOutputModeAsActive;
import com.galsaza.view.pagesdevcenter.audioOutput.ui.dialog.AudioOutputDialog;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.globalactivity.FragGlobalActivity;

import app.resources2.AppDatabase;
import blur.BitmapBlur;
import config.AppConfig;
import config.ThemeColors;
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader;
import logging.Logger2;
import alarm.AlarmContextManager;
import events.PlayStatusMessage;
import seekbar.SeekBarChangeAdapter;
import seekbar.SeekListener;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import app.playmore.PlayQueueManager;
import app.playmore.SourceInfoProvider;
import v4.AppContext;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Observer so AlarmContextManager can push PlayStatusMessage updates through update().
 * It is added as an observer in onCreate and removed in onDestroy.
 */
public class AlexaPlayControlFragment extends BasePlayView implements Observer {
	private TextView    songNameText;
	private TextView    singerNameText;
	private TextView    tickTimeText;
	private TextView    totalTimeText;
	private TextView    qualityText;
	private SeekBar     progressBar;
	private TextView    fixedText;
	private ImageView   modeIcon;
	private ImageView   prevIcon, nextIcon;
	private ImageView   playButton;
	private ImageView   moreIcon;
	private ImageView   favoriteIcon, songListIcon,operateMoreIcon;
	private Button      collapseButton;
	private Button      backButton;
	private TextView    titleView;
	private LinearLayout controlsContainer;

	private RelativeLayout songTimeBox;
	private RelativeLayout   fixedVolumeLayout;
	private View        volumeBox;
	private ImageView   volumeIcon;
	private SeekBar     volumeBar;
	private ImageView   shadowView;
	private ImageView   shadowPercentView;
	private RelativeLayout coverLayout = null;
	private CircleImageView rotateCoverView = null;
	private CircleImageView circleCoverView = null;
	private ImageView ihrImageView=null;
	private RelativeLayout imagesLayout = null;

	private ImageView   subSourceIcon;
	private RelativeLayout deviceSelectVolBox;

	private TextView radioNameText = null;

	private TextView qualityNewText = null;
	private TextView remainingTotalText;
	PlayMoreDialog playMoreDialog;
	private View rootView;
	private boolean isEvnonex;
	public TextView lightItemView;

	private boolean isTvs;

	public ImageView outputQueueButton;
	public RelativeLayout stopAudioLayout;

	Resources resources = null;

	/**
	 * A Handler made without a Looper binds to the looper of the thread that builds the fragment.
	 * In practice that is the main thread, so the Runnables posted here (hiding the volume box,
	 * drawing covers, the delayed play-status redraw, Observer refreshes) touch views on that
	 * thread.
	 */
	Handler uiHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	private final int modeOne = 1;

	private final int modeTwo = 2;

	int updateCount = 0;

	/**
	 * Runs a local one-second clock for the progress bar. Each message with what 1 carries a
	 * Bundle whose "key" holds the last tick. The handler adds one, draws it, and stores it as
	 * both the local and the auto tick in DeviceInfoExt. It reposts the same Bundle one second
	 * later until updateCount reaches 5. At that point it hands progress back to device reports
	 * through setAutoProgressUpdate(true). For example, key 30 draws 31 and schedules 31 for the
	 * next second.
	 */
	Handler progressHandler = new Handler(Looper.getMainLooper()){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Bundle bundle = (Bundle) msg.obj;
				int localTickTime = bundle.getInt("key", 0);
				Logger2.d("AlexaPlayControlFragment update local time: " + localTickTime);
				localTickTime++;
				// When the device is no longer PLAYING, the chain stops here without reposting.
				// autoProgressUpdate is left as it was.
				if (!getDeviceInfoExt().getDlnaPlayStatus().equals("PLAYING")){
					return;
				}
				progressBar.setProgress(localTickTime);
				getDeviceInfoExt().setDlnaTickTimeByLocal(localTickTime);
				getDeviceInfoExt().setDlnaTickTimeByAuto(localTickTime);
				long l_time = localTickTime;
				updateTickTime(l_time);
				updateCount++;
				// updateCount is a field, not a local, so it keeps counting across chains. The
				// Bundle is reused to carry the new tick into the next message.
				if (updateCount < 5) {
					Message msgNew = new Message();
					bundle.putInt("key", localTickTime);
					msgNew.obj = bundle;
					msgNew.what = 1;
					sendMessageDelayed(msgNew, 1000);
				} else {
					Logger2.e("MUZO-UI", "AlexaPlayControlFragment update onStopTrackingTouch refresh UI.");
					setAutoProgressUpdate(true);
				}
			}
		}
	};

	/**
	 * Tracks registration so onPause only unregisters a receiver that is registered. Unregistering
	 * an unknown receiver throws IllegalArgumentException.
	 */
	boolean receiverRegistered = false;
	/**
	 * Routes the broadcasts registered in onResume. Action strings are compared with equals, so
	 * trailing spaces such as in "tick time update " must match the registered strings exactly.
	 * The skip-limit, volume-bar-hide, volume-open and mute actions are handled first, and all but
	 * skip-limit return at once. Tick and volume actions refresh only their own part. Every other
	 * registered action, for example "play status update" or "album info update ", falls through
	 * to a full updateUIAll.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// While the content panel has an open request pending, every broadcast is dropped,
			// including the refresh actions.
			if(FragMenuContentCT.panelOpenPending)
				return;
			// The skip-limit hint is shown only when the broadcast's uuid matches the current
			// device and the payload is not empty. If the payload is not JSON, the JSONException
			// leaves type as "". The raw payload text is then shown in the dialog.
			if (action.equals("alexa pandora skip limit")) {
				DeviceItem dev = WAApplication.instance.currentDevice;
				String alexa_skip_limit_result = intent.getStringExtra("skip_limit_hint");
				String devUUID = intent.getStringExtra("uuid");
				if (devUUID != null && dev != null && devUUID.equals(dev.uuid)
						&& !TextUtils.isEmpty(alexa_skip_limit_result)) {
					String type = "";
					try{
						JSONObject result = new JSONObject(alexa_skip_limit_result);
						type = "";
						if (result.has("type")){
							type = result.getString("type");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// The type is upper-cased before the comparison, so a payload whose type is
					// "webvtt" is suppressed just like "WEBVTT".
					if (!TextUtils.equals("WEBVTT", type.toUpperCase())){
						WAApplication.instance.showDialogTip(getActivity(),true,alexa_skip_limit_result);
					}
				}
			}
			else if (action.equals("play controller volume bar hide")) {
				hideVolumeBox();
				return;
			}
			else if (action.equals("volume button open and update infos")) {
				return;
			}
			else if (action.equals("mute update ")) {
				updateMuteIcon();
				return;
			}
			// The remaining actions all need device data. Without a DeviceInfoExt, nothing is
			// redrawn.
			DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
			if (deviceInfoExt == null)
				return;
			if (action.equals("tick time update ")) {
				updateSeekTime(deviceInfoExt);
			} else if (action.equals("volume update ")) {
				updateVolume(deviceInfoExt);
			} else {
				Logger2.e("MUZO-UI", "AlexaPlayControl BroadcastReceiver updateUIAll");
				updateUIAll("BroadcastReceiver");
			}
		}
	};

	/**
	 * Registers this fragment with AlarmContextManager and EventBus once per fragment instance.
	 * onDestroy undoes both. playMoreDialog is built here with the hosting activity, so it exists
	 * before bindSlots attaches its dismiss listener.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlarmContextManager.getInstance().addObserver(this);
		resources = AppContext.resources;
		playMoreDialog = new PlayMoreDialog(getActivity());
		EventBus.getDefault().register(this);
	}

	/**
	 * Inflates the layout only the first time and keeps rootView for later calls. The layout is
	 * chosen by theme: the muzo2 new theme picks a tablet or phone variant, the older muzo2 theme
	 * and the default theme each have one layout. initView, bindSlots and initUtils run again on
	 * every call, so listeners and theming are reapplied to the reused views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(AppConfig.isMuzo2Theme?(AppConfig.isMuzo2NewTheme?(TabletUtils.isSupported()?R.layout.frag_alexa_play_view_muzo2_new_tablet:R.layout.frag_alexa_play_view_muzo2_new):R.layout.frag_alexa_play_view_muzo2): R.layout.frag_alexa_play_view, null);
		} else {
			// A reused rootView may still be attached to the container of the previous view
			// creation. Returning it while it has a parent would make the framework's addView
			// throw IllegalStateException, so it is detached first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// The order matters: bindSlots attaches listeners to the views initView just looked up,
		// and initUtils themes those same views.
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	/**
	 * Looks up every control once. Some views exist only in some theme layouts, which is why
	 * backButton, fixedText, audioOutputView and operateMoreIcon are null-checked here or later.
	 * Views that other methods use without a check, such as collapseButton or volumeBox, must
	 * exist in every layout.
	 */
	public void initView() {
		collapseButton = (Button) rootView.findViewById(R.id.vcollapse);
		circleCoverView = rootView.findViewById(R.id.vcircle_img);
		rotateCoverView = rootView.findViewById(R.id.vrotate_cover);
		ihrImageView = rootView.findViewById(R.id.vihr_img);
		coverLayout = rootView.findViewById(R.id.rl_cover);
		subSourceIcon = (ImageView) rootView.findViewById(R.id.vsubsource);
		qualityText = (TextView) rootView.findViewById(R.id.music_quality);
		radioNameText = (TextView) rootView.findViewById(R.id.vradio_name);
		qualityNewText = (TextView) rootView.findViewById(R.id.vquality_new);
		songTimeBox = (RelativeLayout) rootView.findViewById(R.id.vsong_timebox);
		shadowView = (ImageView) rootView.findViewById(R.id.vshadow);
		shadowPercentView = (ImageView) rootView.findViewById(R.id.vshadow_percent);
		backButton = (Button) rootView.findViewById(R.id.vbtn_back);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		imagesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_images);
		if (backButton != null) {
			backButton.setText(ResourceUtils.getString("app_title"));
			if(AppConfig.isMuzo2Theme)
			{
				backButton.setVisibility(View.GONE);
			}
		}
		tickTimeText = (TextView) rootView.findViewById(R.id.vsong_timetick);
		totalTimeText = (TextView) rootView.findViewById(R.id.vsong_timetotal);
		progressBar = (SeekBar) rootView.findViewById(R.id.vseek_time);
		modeIcon = (ImageView) rootView.findViewById(R.id.vsong_mode);
		// The play-mode icon is always hidden on this screen.
		modeIcon.setVisibility(View.INVISIBLE);
		prevIcon = (ImageView) rootView.findViewById(R.id.vsong_prev);
		playButton = (ImageView) rootView.findViewById(R.id.vsong_play);
		nextIcon = (ImageView) rootView.findViewById(R.id.vsong_next);
		moreIcon = (ImageView) rootView.findViewById(R.id.vsong_more);
		controlsContainer = (LinearLayout) rootView.findViewById(R.id.vcontent);
		fixedVolumeLayout = (RelativeLayout) rootView.findViewById(R.id.vfixed_volume);
		fixedText = (TextView) rootView.findViewById(R.id.tv_fixed);
		if (fixedText != null) {
			fixedText.setText(ResourceUtils.getString("devicelist_Fixed"));
		}
		// The muzo2 themes hide the volume-box toggle icon. In those themes hideVolumeBox is a
		// no-op as well.
		if(AppConfig.isMuzo2Theme)
		{
			moreIcon.setVisibility(View.INVISIBLE);
		}
		singerNameText = (TextView) rootView.findViewById(R.id.vsinger_name);
		songNameText = (TextView) rootView.findViewById(R.id.vsong_name);
		volumeBox = rootView.findViewById(R.id.vvolbox);
		volumeIcon = (ImageView) rootView.findViewById(R.id.vvolume_bar);
		volumeBar = (SeekBar) rootView.findViewById(R.id.vseek_vol);
		favoriteIcon = (ImageView) rootView.findViewById(R.id.vfavorite);
		songListIcon = (ImageView) rootView.findViewById(R.id.vsong_list);
		operateMoreIcon = (ImageView) rootView.findViewById(R.id.vsong_operate_more);
		remainingTotalText = (TextView) rootView.findViewById(R.id.vsong_remaining_timetotal);
		deviceSelectVolBox = (RelativeLayout)rootView.findViewById(R.id.vdevice_select_volbox);

		initSeekBarStyles();
		// audioOutputView is a TextView field declared outside this file. It gets its label here
		// and is hidden below whenever it exists and an activity is attached.
		audioOutputView = rootView.findViewById(R.id.vaudio_output);
		if (audioOutputView != null){
			audioOutputView.setText(ResourceUtils.getString("devicelist_Aux_Out"));
		}

		refreshAudioOutput();

		// The getDeviceProperty() result is not used here. The title may grow up to the full
		// screen width.
		if(audioOutputView != null && getActivity() != null)
		{
			getDeviceProperty();
			audioOutputView.setVisibility(View.GONE);
			titleView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()));
		}
	}

	/**
	 * One click listener serves every button and tells them apart by view identity. The seek bar,
	 * the volume bar and the touch handlers get their own listeners.
	 */
	public void bindSlots() {
		collapseButton.setOnClickListener(controlClickListener);
		moreIcon.setOnClickListener(controlClickListener);
		nextIcon.setOnClickListener(controlClickListener);
		playButton.setOnClickListener(controlClickListener);
		prevIcon.setOnClickListener(controlClickListener);
		backButton.setOnClickListener(controlClickListener);
		controlsContainer.setOnClickListener(controlClickListener);
		songListIcon.setOnClickListener(controlClickListener);
		favoriteIcon.setOnClickListener(controlClickListener);
		titleView.setOnClickListener(controlClickListener);
		volumeIcon.setOnClickListener(controlClickListener);
		if(operateMoreIcon != null){
			operateMoreIcon.setOnClickListener(controlClickListener);
		}
		if(audioOutputView != null){
			audioOutputView.setOnClickListener(controlClickListener);
		}

		progressBar.setOnSeekBarChangeListener(progressSeekListener);
		// In the muzo2 theme the volume SeekBarChangeAdapter also gets the current device's uuid
		// when a DeviceProperty is available. The other theme always uses the adapter without a
		// uuid.
		if(AppConfig.isMuzo2Theme) {
			if (volumeBar != null) {
				DeviceProperty dp = getDeviceProperty();
				if(dp != null){
					volumeBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(true, dp.uuid, volumeChangeListener));
				}else{
					volumeBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeChangeListener));
				}
			}
		}
		else {
			if (volumeBar != null) {
				volumeBar.setOnSeekBarChangeListener(new SeekBarChangeAdapter(volumeChangeListener));
			}
		}

		// Touch handling for the blurred background and its overlay is delegated to
		// setupTouchListeners.
		setupTouchListeners(Arrays.asList(new View[]{shadowView, shadowPercentView}));
		// Returning true consumes every touch that reaches the root. Touches that no child handles
		// therefore stop here and do not reach whatever lies behind the fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// keep the parent from intercepting touches on the volume box
		volumeBox.setOnTouchListener(touchInterceptListener);

		// Runs once, on the first layout that reaches this listener. Only then do child views have
		// real heights, which calcCoverSize needs. The listener then removes itself. A first pass
		// that reads a height of 0 still counts as done.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			int lastHeight = -1;
			@Override
			public void onGlobalLayout() {
				if (lastHeight == -1) {
					lastHeight = songTimeBox.getHeight();
					rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					resizeCover(lastHeight);
				}
			}
		});
		// In the muzo2 new theme, closing the play-more dialog also cancels the shared countdown
		// timer instance.
		if(AppConfig.isMuzo2NewTheme)
		{
			if(playMoreDialog != null){
				playMoreDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						CountdownTimeUtils.Companion.getInstance().cancel();
					}
				});
			}

		}
		// stopAudioLayout is a public field. Its sleep-timer dialog listener is bound only if the
		// field is already set when bindSlots runs. The dialog opens with timer state 0 at the
		// bottom centre of rootView.
		if (stopAudioLayout != null) {
			stopAudioLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SleepTimerDialog stopAudioDialog = new SleepTimerDialog(getActivity(), rootView);
					stopAudioDialog.setTimerState(0);
					String s = ResourceUtils.getString("Light_Stop_audio_in");
					stopAudioDialog.showDurationText(s);
					stopAudioDialog.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			});

		}

		// outputQueueButton is handled the same way. Its option popup is bound only when the field
		// is set and an activity is attached at bind time.
		if (outputQueueButton != null && getActivity() != null) {
			outputQueueButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OptionPopupWindow optionPopupWindow = new OptionPopupWindow(getActivity());
					optionPopupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
				}
			});
		}
	}

	/**
	 * Gives the base view the controls container as the root to adapt.
	 */
	@Override
	public View getAdaptRootView() {
		return controlsContainer;
	}

	/**
	 * Replaces the progress drawables of both bars with a three-layer LayerDrawable. The layers
	 * carry the ids background, secondaryProgress and progress so that SeekBar can find them. The
	 * progress layer is a ScaleDrawable anchored left, so the level that ProgressBar sets grows it
	 * from the left edge. The old drawable's bounds are copied because a new drawable has empty
	 * bounds until the next layout.
	 */
	private void initSeekBarStyles() {
		if (progressBar != null) {
			Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
			Drawable secondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
			// The progress fill is white when useAltColors is on and the theme progress colour
			// otherwise. The muzo2 theme overrides all three layers to white over translucent
			// white.
			Drawable progressDrawable = AppConfig.useAltColors ?
					new ScaleDrawable(new ColorDrawable(resources.getColor(R.color.white)), Gravity.LEFT, 1.0F, -1)
					: new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0F, -1);
			if(AppConfig.isMuzo2Theme){
				progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0F, -1);
				backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
				secondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
			}
			Drawable[] layerList = new Drawable[] { backgroundDrawable, secondaryProgressDrawable, progressDrawable };
			LayerDrawable layerDrawable = new LayerDrawable(layerList);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect rect = progressBar.getProgressDrawable().getBounds();
			progressBar.setProgressDrawable(layerDrawable);
			progressBar.getProgressDrawable().setBounds(rect);
		}

		if (volumeBar != null) {
			Drawable backgroundDrawable = new ColorDrawable(resources.getColor(R.color.gray));
			Drawable secondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.gray));
			Drawable progressDrawable = new ScaleDrawable(new ColorDrawable(ThemeColors.progressColor), Gravity.LEFT, 1.0F, -1);
			if(AppConfig.isMuzo2Theme){
				progressDrawable = new ScaleDrawable(new ColorDrawable(Color.WHITE), Gravity.LEFT, 1.0F, -1);
				backgroundDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
				secondaryProgressDrawable = new ColorDrawable(resources.getColor(R.color.color_transwhite));
				// The disabled fill is chosen only when the styles are built. Enabling or
				// disabling the volume bar later does not change its colour.
				if(!volumeBar.isEnabled()){
					progressDrawable = new ScaleDrawable(new ColorDrawable(ThemeColors.disabledColor), Gravity.LEFT, 1.0F, -1);
				}
			}
			Drawable[] layerList = new Drawable[] { backgroundDrawable, secondaryProgressDrawable, progressDrawable };
			LayerDrawable layerDrawable = new LayerDrawable(layerList);
			layerDrawable.setId(0, android.R.id.background);
			layerDrawable.setId(1, android.R.id.secondaryProgress);
			layerDrawable.setId(2, android.R.id.progress);

			Rect rect = volumeBar.getProgressDrawable().getBounds();
			volumeBar.setProgressDrawable(layerDrawable);
			volumeBar.getProgressDrawable().setBounds(rect);
		}

		// expand touch areas
		TouchUtils.expandSeekBarTouchArea(progressBar);
		TouchUtils.expandTouchArea(collapseButton);
	}

	/**
	 * Asking the parent not to intercept keeps an enclosing scrolling or paging container from
	 * taking over a drag that starts on the volume box. Returning false lets the box and its
	 * children still handle the event.
	 */
	View.OnTouchListener touchInterceptListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
			return false;
		}
	};

	/**
	 * Closes the volume box and restores the "more" icon to its volume state. It is scheduled 5
	 * seconds after the box opens, or after a volume drag ends outside the muzo2 theme. It is
	 * cancelled whenever the box is toggled, hidden or touched.
	 */
	Runnable hideVolumeRunnable = new Runnable() {
		@Override
		public void run() {
			volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
		}
	};

	/**
	 * Set on touch-down in the muzo2 theme when the device has related grouped devices. While it
	 * is set, start, stop and progress events from the volume bar are ignored, because the group
	 * dialog handles volume instead. The next touch-down clears it.
	 */
	boolean volumeDialogShown = false;
	SeekListener volumeChangeListener = new SeekListener() {

		// At both ends of a drag, the device's volume timer is marked with the refresh flag and
		// its start time is restarted. The flag is true while dragging and false on release.
		@Override
		public void onTrackStart() {
			if(AppConfig.isMuzo2Theme && volumeDialogShown){
				return;
			}
			DeviceItem deviceItem = getCurrentDevice();
			if (null != deviceItem) {
				deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
				deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			}
		}

		@Override
		public void onTrackStop() {
			if(AppConfig.isMuzo2Theme && volumeDialogShown){
				return;
			}

			DeviceItem deviceItem = getCurrentDevice();
			if (null != deviceItem) {
				deviceItem.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
				deviceItem.devInfoExt.mVolumeDelayedTimer.updateStartTime();
			}

			// After a volume drag ends, other drag-aware screens are told to redraw.
			WAApplication.instance.sendBroadcast(new Intent("Action_Update_DragUI_All"));

			if (!AppConfig.isMuzo2Theme) {
				uiHandler.postDelayed(hideVolumeRunnable, 5000);
			}
		}

		// Every step of the bar calls setVolume, so a drag sends one volume command per progress
		// change.
		@Override
		public void onProgressChanged(int progress) {
			if(AppConfig.isMuzo2Theme && volumeDialogShown){
				return;
			}
				setVolume(progress);
		}

		// Without a DeviceProperty, touch-down does nothing. In the muzo2 theme a grouped device
		// opens the group volume dialog. Otherwise the pending auto-hide is cancelled so the box
		// stays open while it is touched.
		@Override
		public void onTouchDown() {
			DeviceProperty deviceProperty = getDeviceProperty();
			if (deviceProperty == null){
				return;
			}
			if(AppConfig.isMuzo2Theme){
				volumeDialogShown = false;
				List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceProperty.uuid);
				if(list != null && list.size() > 0){
					volumeDialogShown = true;
					openVolumeGroupDialog();
				}
			}else{
				uiHandler.removeCallbacks(hideVolumeRunnable);
			}
		}

	};


	long lastClickTime = 0;
	private boolean autoProgressUpdate = true;  // 为了调整Dragging时玩家发来的数据

	/**
	 * Handles seeking on the progress bar. Start of a drag turns off auto progress. Release sends
	 * the seek, or skips to the next track, and turns auto progress back on.
	 */
	SeekBar.OnSeekBarChangeListener progressSeekListener = new SeekBar.OnSeekBarChangeListener() {

		// The released position uses the same units as the maximum that updateSeekTime sets from
		// getDlnaTotalTime.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			long nPosition = progressBar.getProgress();
			Logger2.e("MUZO-UI", "AlexaPlayControlFragment update onStopTrackingTouch: " + nPosition);
			try {
				DeviceService provider = WAApplication.instance.getCurrentDeviceProvider();
				if (provider != null) {
					// Releasing at the very end skips to the next track instead of seeking to the
					// end. With max 240, a release at 240 calls playNext and a release at 239
					// calls seekTo(239). The nonzero check stops an empty track, whose max and
					// progress are both 0, from counting as the end.
					if (nPosition == progressBar.getMax() && nPosition != 0) {
						provider.playNext();
					} else {
						provider.seekTo((int) nPosition);
					}
					provider.resetTickTimer();
					provider.resetStatusTimer();
				}
			}catch(Exception ex){
			}finally {
				// Exceptions from the provider are swallowed, but this finally block still runs.
				// The tick text, the local tick and the timers are always reset, and auto progress
				// is always turned back on.
				tickTimeText.setText(DlnaPlayerStatus.getTimeTick(nPosition));

				DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
				setAutoProgressUpdate(true);
				if(deviceInfoExt != null) {
					deviceInfoExt.setDlnaTickTimeByLocal(nPosition);
					deviceInfoExt.mProgressAutoDelayedTimer.updateStartTime();
					deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(false);
					deviceInfoExt.mProgressDelayedTimer.setRefreshTime(false);
				}
			}

		}

		// Turning off auto progress stops updateSeekTime from moving the thumb under the user's
		// finger. The progress timers are flagged only when a provider exists.
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			setAutoProgressUpdate(false);
			DeviceService provider = WAApplication.instance.getCurrentDeviceProvider();
			if(provider != null) {
				provider.resetTickTimer();
				provider.resetStatusTimer();
				DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
				if(null != deviceInfoExt) {
					deviceInfoExt.mProgressDelayedTimer.setRefreshTime(true);
					deviceInfoExt.mProgressAutoDelayedTimer.setRefreshTime(true);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
		}

	};
	long lastOpenListClickTime = 0;
	View.OnClickListener controlClickListener = new View.OnClickListener() {

		// Nothing happens without a current device. Previous and next go through the server
		// provider, while seek and mute elsewhere use the current-device provider.
		@Override
		public void onClick(View v) {

			DeviceItem deviceItem = getCurrentDevice();
			if (null == deviceItem || null == v) {
				return;
			}
			DeviceService provider = null;
            DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
			// Previous is rate-limited by its own delayed timer. Next has no such guard.
			if (v == prevIcon) {
				if (!deviceItem.devInfoExt.mPreviousDelayedTimer.isValidate())
					return;
				deviceItem.devInfoExt.mPreviousDelayedTimer.updateStartTime();
				provider = WAApplication.instance.getServerProvider();
				if (null == provider) {
					return;
				}
				provider.playPrevious();
			} else if (v == nextIcon) {
                provider = WAApplication.instance.getServerProvider();
                if (null == provider) {
                    return;
                }
                provider.playNext();
			} else if (v == moreIcon) {
				toggleVolumeBox();
			}else if (v == volumeIcon){
				toggleMute();
			} else if (v == controlsContainer){
				hideVolumeBox();
			} else if (v == playButton) {

                // Maps the current status to one command and to the expected new status. STOPPED
                // and PAUSED_PLAYBACK both send play and expect PLAYING. PLAYING sends pause and
                // expects PAUSED_PLAYBACK. Any other status, such as TRANSITIONING, sends nothing
                // and writes the same status back.
                deviceItem.devInfoExt.mPausePlayDelayedTimer.updateStartTime();
                String status = deviceInfoExt.getDlnaPlayStatus();
                String statusTmp = status;
                if (status.equals("STOPPED")) {
                    provider = WAApplication.instance.getServerProvider();
                    if (null == provider) {
                        return;
                    }
                    provider.play();
                    statusTmp = "PLAYING";
                }else if(status.equals("PLAYING")) {
                    provider = WAApplication.instance.getServerProvider();
                    if (null == provider) {
                        return;
                    }
                    provider.pause();
                    statusTmp = "PAUSED_PLAYBACK";
                }else if (status.equals("PAUSED_PLAYBACK")) {
                    provider = WAApplication.instance.getServerProvider();
                    if (null == provider) {
                        return;
                    }
                    provider.play();
                    statusTmp = "PLAYING";
                }

                // The expected status is drawn at once and then held for about 2 seconds.
                // Resetting lastPlayStatusRefresh to 0 lets the next updatePlayStatus through, and
                // that call records the current time. Device-driven redraws that follow within 2
                // seconds return early. The delayed Runnable clears the flag and redraws from
                // whatever status the device has reported by then. For example, a tap at time t
                // draws at t, a report at t plus 0.5 s is skipped, and the Runnable redraws at t
                // plus 2 s.
                deviceInfoExt.setDlnaPlayStatusByLocal(statusTmp);
				lastPlayStatusRefresh = 0;
				playStatusPending = true;
                updatePlayStatus(deviceInfoExt);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						playStatusPending = false;
                        updatePlayStatus(deviceInfoExt);
                    }
                },2000);
			} else if (v == backButton) {
				if (getActivity() instanceof MusicContentPagersActivity) {
					((MusicContentPagersActivity) getActivity()).refreshLeftPage(true);
				}

			} else if (v == songListIcon) {
                // Taps on the play-list icon less than 1000 ms after the last accepted one are
                // ignored. This stops the list activity from being started twice.
                long clickAt = System.currentTimeMillis();
                if (clickAt - lastOpenListClickTime > 1000) {
                    lastOpenListClickTime = clickAt;
                    Intent intent = new Intent(getActivity(), CurrPlayListActivity.class);
                    startActivity(intent);
                }
			}else if (v == favoriteIcon) {
			}
			else if (v == collapseButton) {
				// The muzo2 theme shows this screen as its own activity, which the button closes.
				// Other themes collapse the sliding panel instead.
				if(AppConfig.isMuzo2Theme)
				{
					if(getActivity() != null)
						getActivity().finish();
				}else{
					FragMenuContentCT.setPanelExpanded(getActivity(), false);
				}
			}
			else if(v == titleView){

				// With device selection enabled and a menu bar supported, the title opens the
				// global device page (fragment type 1) with a slide-in. Otherwise it asks a
				// MusicContentPagersActivity host to show its no-device page.
				if (AppConfig.showDeviceSelect && supportsMenuBar()) {

					if(getActivity() == null)
						return;

					Intent intent = new Intent(getActivity(), FragGlobalActivity.class);
					intent.putExtra(FragGlobalActivity.KEY_FRAGMENT_TYPE, 1);
					startActivityForResult(intent, 0);
					getActivity().overridePendingTransition(R.anim.push_left_in, 0);
				}else{
					if(getActivity() instanceof MusicContentPagersActivity)
					{
						((MusicContentPagersActivity)getActivity()).showNoDevicePage(true);
					}
				}
			}
			else if (v == operateMoreIcon) {
				playMoreDialog.showFromActivity(getActivity(),rootView);
			} else if (v == audioOutputView) {
				AudioOutputDialog.createAndShow(requireContext());
			}
		}
	};

	/**
	 * A pending auto-hide is cancelled first, so an old timer cannot close a box that was just
	 * reopened. Opening the box starts a new 5-second auto-hide. A box in the INVISIBLE state is
	 * left unchanged.
	 */
	private void toggleVolumeBox() {
		uiHandler.removeCallbacks(hideVolumeRunnable);
		if (volumeBox.getVisibility() == View.VISIBLE) {
			volumeBox.setVisibility(View.GONE);
			setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
		} else if (volumeBox.getVisibility() == View.GONE) {
			volumeBox.setVisibility(View.VISIBLE);
			setMoreIcon(R.drawable.audioplay_playhome_016_highlighted_an);
			uiHandler.postDelayed(hideVolumeRunnable, 5000);
		}
	}

	/**
	 * In the muzo2 theme the volume box is never hidden here.
	 */
	private void hideVolumeBox(){
		if(AppConfig.isMuzo2Theme){
			return;
		}
		uiHandler.removeCallbacks(hideVolumeRunnable);
		volumeBox.setVisibility(View.GONE);
		setMoreIcon(R.drawable.select_icon_playtrl_cvtmore_vol);
	}

	private long lastPlayStatusRefresh = 0;
	private boolean playStatusPending = false;
	/**
	 * Chooses the play-button icon and the cover rotation from the device status. While
	 * playStatusPending is set, at most one redraw gets through per 2 seconds. A null
	 * DeviceInfoExt or a missing play button shows the paused icon. So does an empty status, after
	 * the icon block.
	 */
	private void updatePlayStatus(DeviceInfoExt deviceInfoExt) {
		if (playStatusPending){
			if(System.currentTimeMillis() - lastPlayStatusRefresh <= 2000){
				return;
			}else{
				lastPlayStatusRefresh = System.currentTimeMillis();
			}
		}
		// The TRANSITIONING state adds padding in the muzo2 theme. Clearing it first stops a
		// spinner's padding from shrinking the normal icon.
		if(AppConfig.isMuzo2Theme){
			playButton.setPadding(0,0,0,0);
		}
		if (deviceInfoExt == null || playButton == null) {
			if(AppConfig.isMuzo2Theme) {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
			}else {
				setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
			}
			return;
		}
		String status = deviceInfoExt.getDlnaPlayStatus();
		setViewText(coverLayout,status);

		if (status != null && status.length() > 0) {
			// Rotation codes for updateCoverRotation: 3 stops for STOPPED, 1 spins for PLAYING, 2
			// pauses for PAUSED_PLAYBACK, and 4 resets for any other non-empty status except
			// TRANSITIONING.
			if (status.equals("STOPPED")) {
				if(AppConfig.isMuzo2Theme) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				}else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}

				if(AppConfig.rotateCover)updateCoverRotation(3);
			} else if (status.equals("PLAYING")) {
				if(AppConfig.isMuzo2Theme) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtplay_muzo2);
				}else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtplay);
				}
				if(AppConfig.rotateCover)updateCoverRotation(1);
			} else if (status.equals("PAUSED_PLAYBACK")) {
				if(AppConfig.isMuzo2Theme) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				}else {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
				if(AppConfig.rotateCover)updateCoverRotation(2);
			} else if (status.equals("TRANSITIONING")) {
				// TRANSITIONING shows an animated GIF with its own background instead of a tinted
				// icon. The next setPlayIcon clears that background again.
				if(AppConfig.isMuzo2Theme) {
					int dimen=AppContext.resources.getDimensionPixelSize(R.dimen.width_12);
					playButton.setPadding(dimen,dimen,dimen,dimen);
					playButton.setBackgroundResource(R.drawable.icon_play_transitioning_muzo2);
					ImageUtils.loadGif(R.drawable.play_transitioning_muzo2, playButton);
					}
					else {
					ImageUtils.loadGif(R.drawable.play_transitioning, playButton);

					playButton.setBackgroundResource(R.drawable.shape_play_transitioning_bg);
				}
			} else {
				if(AppConfig.isMuzo2Theme) {
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
				}
				else
				{
					setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
				}
				if(AppConfig.rotateCover)updateCoverRotation(4);
			}

			// The previous and next icons are refreshed only when there is a status. Outside
			// muzo2, only the previous icon is reset here.
			if(AppConfig.isMuzo2Theme){
				setPrevIcon(R.drawable.select_icon_playtrl_cvtprev_muzo2);
				setNextIcon(R.drawable.select_icon_playtrl_cvtnext_main_muzo2);
			}else {
				setPrevIcon(R.drawable.select_icon_playtrl_cvtprev);
			}
			return;
		}

		if(AppConfig.isMuzo2Theme) {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused_muzo2);
		}else {
			setPlayIcon(R.drawable.select_icon_playtrl_cvtpaused);
		}
	}

	private void setVolumeIcon(int resid)
	{
		setTintedImage(resid, volumeIcon);
	}

	private void setMoreIcon(int resid)
	{
		setTintedImage(resid, moreIcon);
	}


	/**
	 * A desired mute of "1" shows the mute icon, looked up by name. The lookup returns -1 when the
	 * drawable does not exist, and the normal icon is used instead.
	 */
	private void updateMuteIcon() {
		DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
		if (deviceInfoExt != null && "1".equals(deviceInfoExt.getDlnaDesireMute())) {
			int muteIconRes = ResourceIds.getDrawableId("icon_mute_channel_vol2");
			if (muteIconRes == -1) {
				setVolumeIcon(R.drawable.icon_channel_vol2);
			} else {
				setVolumeIcon(muteIconRes);
			}
		} else {
			setVolumeIcon(R.drawable.icon_channel_vol2);
		}
	}

	/**
	 * Flips the desired mute. A stored "1" sends setMute(false) and stores "0". Any other value,
	 * including null, sends setMute(true) and stores "1". The local value is written even when no
	 * provider is available. Nothing changes when muting is not supported.
	 */
	private void toggleMute() { // set mute && notify mute
		DeviceItem deviceItem = getCurrentDevice();
		if(deviceItem == null)
			return;

		DeviceInfoExt deviceInfoExt = deviceItem.devInfoExt;
		if(!AppConfig.supportMute){
			return;
		}
		String desireMuteStr = deviceInfoExt.getDlnaDesireMute();
		boolean isMute = false;
		isMute = "1".equals(desireMuteStr);
		isMute = !isMute;
		DeviceService proxy = WAApplication.instance.getCurrentDeviceProvider();
		if(proxy != null) {
			proxy.setMute(isMute);
		}
		deviceInfoExt.setDlnaDesireMute(isMute?"1":"0");
	}

	private void setSongListIcon(int resid){	setTintedImage(resid, songListIcon);}

	private void setNextIcon(int resid){	setTintedImage(resid, nextIcon);}

	private void setPrevIcon(int resid){ setTintedImage(resid, prevIcon);}

	/**
	 * Clears the background that the TRANSITIONING state may have set before the icon is drawn.
	 */
	private void setPlayIcon(int resid){
		if(playButton != null) {
			playButton.setBackground(null);
		}
		setTintedImage(resid, playButton);
	}

	/**
	 * updateDrawableBitmap runs at once on the calling thread. The ImageView itself is updated
	 * inside a post to uiHandler. A null cover loads the default artwork from getDefaultCoverRes.
	 */
	private void showCover(final Bitmap cover, final ImageView img) {
		if (img == null)
			return;
		if (getActivity() == null) {
			return;
		}
		updateDrawableBitmap(cover);
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				int default_bg = getDefaultCoverRes();
				if (cover == null) {
					ImageLoader.loadDefault(img, getActivity(),default_bg);
				} else {

					img.setImageBitmap(cover);
				}
			}
		});
	}

	/**
	 * May be called from CoverSaveThread, so all view work is posted. unknownImage records the URL
	 * whose blurred background is now shown, or "unkown_image" when the default background was
	 * used. requestCover reads it to skip redrawing the same cover.
	 */
	private void showBlurCover(final Bitmap blurCover, final String url) {
		if (getActivity() == null) {
			return;
		}

		if (uiHandler == null || null == shadowView) {
			return;
		}
		uiHandler.post(new Runnable() {
			@Override
			public void run() {

				int default_bg = getDefaultShadowRes();
				if (blurCover == null) {

					ImageLoader.loadDefault(shadowView, getActivity(), default_bg);
					unknownImage = "unkown_image";
				} else {

					shadowView.setImageBitmap(blurCover);
					unknownImage = url;
				}

			}
		});
		// The cached bitmap is updated right away, before the posted Runnable draws the same blur,
		// and it may be null.
		updateCachedBitmap(blurCover);
	}

	/**
	 * Loads the cover through Glide as a square bitmap with rounded corners, sized by the
	 * width_300 dimension. It uses source disk caching and the default cover as its error image.
	 * The target view follows coverMode: 0 uses the circular cover, 1 or 2 the large image view,
	 * and any other value leaves the target null, so showCover returns.
	 */
	private void requestCover(final DeviceInfoExt deviceInfoExt) {

		String coverUrl = deviceInfoExt.albumInfo.albumArtURI;
		// A placeholder URL on the current device is not requested at all, except for Audible
		// playback.
		if (coverUrl.equals("un_known") && isCurrentDevice(deviceInfoExt) && !deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
			return;
		}else {
			Logger2.e("MUZO-UI", "AlexaPlayControlFragment request Cover url: " + coverUrl);
		}

		ImageView currCoverView = null;
		if (coverMode == 0)
			currCoverView = circleCoverView;
		else if (coverMode == 1 || coverMode == 2)
			currCoverView = ihrImageView;

		final String url = coverUrl;
		final ImageView finalView = currCoverView;
		int width = AppContext.resources.getDimensionPixelSize(R.dimen.width_300);
		int height = width;
		ImageLoadConfig imgCfg = GlideMgtUtil.defConfig;
		imgCfg = ImageLoadConfig.parseBuilder(imgCfg)
				.setSkipMemoryCache(false)
				.setAsBitmap(true)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.setSize(new ImageLoadConfig.OverrideSize(width,height))
				.setRoundedCorners(true).setRadius(10)
				.setErrorResId(getDefaultCoverRes())
				.build();

		GlideMgtUtil.loadBitmap(getActivity().getApplicationContext(), url, imgCfg , new BitmapLoadingListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				Logger2.e("BasePlayView", "下载封面 成功 " + url + ", curr " + unknownImage);
				// A bitmap for the URL already on screen is not drawn again. unknownImage is
				// set only once the blurred background is shown, or on error.
				if (url != null && url.equals(unknownImage)) {
					// already showing this cover
					return;
				}
				Logger2.e("BasePlayView", "刷新封面 ");
				showCover(bitmap, finalView);

                // With a palette background, the new theme colours the backdrop from the cover.
                // Otherwise a CoverSaveThread blurs the cover for the backdrop. In the palette
                // case unknownImage is not updated, so the same URL is drawn again on the next
                // load.
                if (AppConfig.isMuzo2NewTheme && AppConfig.usePaletteBackground) {
					updateBackgroundFromPalette(bitmap);
				} else {
					new CoverSaveThread(bitmap, coverUrl).start();
				}
            }

            @Override
            public void onError() {
				Logger2.e("BasePlayView", "下载封面 失败");
				// On failure the sentinel is stored and the default cover is shown. The blurred
				// default backdrop is drawn only when the palette background is off.
				unknownImage = "unkown_image";
                showCover(null, finalView);
                if (!AppConfig.usePaletteBackground) {
					showBlurCover(null, "unkown_image");
				}
            }
        });
	}

	/**
	 * Blurs a downloaded cover on its own thread and hands the result to showBlurCover, which
	 * posts the view work back to uiHandler. A null bitmap or a detached fragment ends the thread
	 * without drawing.
	 */
	class CoverSaveThread extends Thread {

		private Bitmap bitmap;
		private String coverUrl;

		CoverSaveThread(Bitmap bitmap, String coverUrl){
			this.bitmap = bitmap;
			this.coverUrl = coverUrl;
		}

		@Override
		public void run() {
			super.run();
			if (bitmap == null)
				return;
			if (getActivity() == null)
				return;
			Bitmap bitmap = BitmapBlur.blur(this.bitmap, getActivity());
			showBlurCover(bitmap, this.coverUrl);
		}
	}

	/**
	 * Tests one bit of the Alexa controls mask. Bits 6 and above always read as unset. For
	 * example, value 21 (binary 10101) has bits 0, 2 and 4 set, so play, previous and next are all
	 * enabled in updateControlsEnabled, while bit 1 reads false.
	 */
	private boolean isBitSet(int value, int bit) {
		if (bit >= 6)
			return false;

		int flag = (1 << bit);
		return (value & flag) == flag;
	}

	/**
	 * In the muzo2 theme, a device with related grouped devices shows the group volume. Every
	 * other case shows the device's own current volume.
	 */
	private void updateVolume(DeviceInfoExt deviceInfoExt) {
		if(getActivity() == null)
			return;
		if (volumeBar != null) {
			if(AppConfig.isMuzo2Theme){
				DeviceProperty dp = getDeviceProperty();
				if(dp == null){
					return;
				}
				List<DeviceItem> relatedDevices= WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(dp.uuid);
				if(relatedDevices != null && relatedDevices.size() > 0){
					volumeBar.setProgress(getCurrentGroupVolume());
					return;
				}
			}
			volumeBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
		}
	}

    private void setAutoProgressUpdate(boolean autoRefresh) {
        autoProgressUpdate = autoRefresh;
    }

	/**
	 * A master device pushes the same value to each related slave. Each slave's local volume is
	 * set at once, and its command is posted to uiHandler. Slaves whose uuid contains the given
	 * marker string are skipped. The master's own volume goes through the server provider. A
	 * device that is not a master is left untouched while the app reports no network.
	 */
	private void setVolume(int value) {
		DeviceItem master = getCurrentDevice();
		if(master == null)
			return;

		DeviceService provider = WAApplication.instance.getServerProvider();
		DeviceInfoExt deviceInfoExt = master.devInfoExt;
		int current_volume = deviceInfoExt.getDlnaCurrentVolume();
		if(master.pendSlave.equals("master")) {
			List<DeviceItem> listSlave = WASlaveListDeviceManager.getInstance().getRelatedDevices(master.uuid);
			for (final DeviceItem slave : listSlave) {
				if(slave != null && slave.uuid != null) {
					if (slave.uuid.contains("FF28F010")) {
						continue;
					}
				}
                int slaveVolume = slave.devInfoExt.getDlnaCurrentVolume();
				slave.devInfoExt.setDlnaCurrentVolumeByLocal(value);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {

						DeviceGroupActions.setSlaveVolume(master, slave, value);
					}
				});
			}
			deviceInfoExt.setDlnaCurrentVolumeByLocal(value);
			if(provider != null)
				provider.setVolume(value);
		} else {

			if(WAApplication.instance.isNoNetwork){
				return;
			}
			deviceInfoExt.setDlnaCurrentVolumeByLocal(value);
			if(provider != null)
			  provider.setVolume(value);
		}
	}

	/**
	 * Picks the small source logo. Pandora wins over Audible, and either one matches by medium or
	 * by track source. Only the plain "ALEXA" medium then tests the source text for each service.
	 * The "jalsaLin" test is case-sensitive and the rest ignore case. The TuneIn logo is looked up
	 * by name and may be -1, which setSubSourceIcon ignores, leaving the previous logo. With no
	 * match the transparent drawable is used.
	 */
	private int getSourceLogoRes(DeviceInfoExt deviceInfoExt) {

		String playMedium = deviceInfoExt.getDlnaPlayMedium();
		String trackSource = deviceInfoExt.getDlnaTrackSource();
		int resID = R.drawable.transparent;
		if (playMedium.toUpperCase().equals("ALEXA_PANDORA") || "PANDORA".equalsIgnoreCase(trackSource)) {
			resID = R.drawable.sourcemanage_sourcehome_pandora_026;
		}
		else if(playMedium.toUpperCase().equals("ALEXA_AUDIBLE")||"AUDIBLE".equalsIgnoreCase(trackSource)) {
			resID = R.drawable.sourcemanage_sourcehome_audible;
		}
		else if (playMedium.toString().equals("ALEXA")) {
			String source = deviceInfoExt.getDlnaTrackSource();
			if (source.contains("jalsaLin")) {
				resID = R.drawable.logo_playview_jalsalin;
			} else if (source.toUpperCase().contains("SIRIUSXM")) {
				resID = R.drawable.sourcemanage_sourcehome_siriusxm;
			} else if (source.toUpperCase().contains("TuneIn".toUpperCase())) {
				resID = ResourceIds.getDrawableId("tunein_alexa_logo");
			}else if (source.toUpperCase().contains("Amazon Music".toUpperCase())) {
				resID = R.drawable.prime_music_icon_muzo2;
			}else if (source.toUpperCase().contains("Kindle Books".toUpperCase())) {
				resID = R.drawable.sourcemanage_sourcehome_032;
			}else if (source.toUpperCase().contains("SAAVN".toUpperCase())) {
				resID = R.drawable.sourcemanage_sourcehome_033;
			}else if (source.toUpperCase().contains("Deezer".toUpperCase())) {
				resID = R.drawable.logo_playview_deezer;
			}else if (source.toUpperCase().contains("Tidal".toUpperCase())) {
				resID = R.drawable.sourcemanage_sourcehome_013_selected;
			}
		}
		return resID;
	}

	/**
	 * Works out the largest square cover that fits. It starts from the screen height and subtracts
	 * the header, source row, option row, time box, control row, volume icon height, a fixed title
	 * allowance and the status bar. A result wider than the screen is replaced by the screen width
	 * minus the width_40 dimension. For example, height 2000 minus 700 of rows gives 1300, which
	 * exceeds a width of 1080, so 1080 minus that margin is used. Views not yet laid out count as
	 * 0.
	 */
	private int calcCoverSize() {
		DisplayMetrics dm = AppContext.resources.getDisplayMetrics();
		int shortWidth = dm.heightPixels;
		int longWidth = dm.widthPixels;
		int statusHeight;
		int titleHeight;
		int volHeight;
		View header =  rootView.findViewById(R.id.play_view_header);
		if(header != null){
			int headHeight = header.getHeight();
			shortWidth = shortWidth - headHeight;
		}

		View slider =  rootView.findViewById(R.id.rl_source);
		if(slider != null){
			int sliderHeight = slider.getHeight();
			shortWidth = shortWidth - sliderHeight;
		}

		View more =  rootView.findViewById(R.id.rl_option);
		if(more != null){
			int moreHeight = more.getHeight();
			shortWidth = shortWidth - moreHeight;
		}

		if(songTimeBox != null){
			int  sTHeight = songTimeBox.getHeight();
			shortWidth = shortWidth - sTHeight;
		}

		View control =  rootView.findViewById(R.id.rl_play_control);
		if(control != null){
			int controlHeight = control.getHeight();
			shortWidth = shortWidth - controlHeight;
		}
		if(volumeIcon != null){
			// Measuring with spec 0 (UNSPECIFIED) gives the icon's natural height even before it
			// has been laid out.
			volumeIcon.measure(0,0);
			volHeight = volumeIcon.getMeasuredHeight();
			shortWidth -= volHeight;
		}

		titleHeight = resources.getDimensionPixelSize(R.dimen.width_80);
		shortWidth = shortWidth - titleHeight;

		// Only the status bar height is used. The action bar height is read and discarded.
		SystemBarTintManager.SystemBarConfig barConfig = new SystemBarTintManager((Activity) rootView.getContext()).getConfig();
		if(barConfig != null)
		{
			statusHeight = barConfig.getStatusBarHeight();
			barConfig.getActionBarHeight();
			shortWidth = shortWidth - statusHeight;
		}


		if(shortWidth > longWidth ){
			shortWidth = longWidth - resources.getDimensionPixelSize(R.dimen.width_40);
		}
		return shortWidth;
	}

	/**
	 * Tablets keep the layout's own sizes. On phones the rotating cover and its container, or the
	 * large image when there is no container, are set to the computed square. The circular cover
	 * gets 65 percent of it, for example 650 for a 1000-pixel cover. The height argument is not
	 * used.
	 */
	private void resizeCover(int height) {
		if (getActivity() == null) {
			return;
		}
		if (TabletUtils.isSupported()) {
			return;
		}
		calcCoverSize();
		int coverSize = calcCoverSize();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rotateCoverView.getLayoutParams();
		params.height = coverSize;
		params.width = coverSize;
		rotateCoverView.setLayoutParams(params);
		if (coverLayout != null) {
			RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverLayout.getLayoutParams();
			coverParams.height = coverSize;
			coverParams.width = coverSize;
			coverLayout.setLayoutParams(coverParams);
		} else {
			RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) ihrImageView.getLayoutParams();
			coverParams.height = coverSize;
			coverParams.width = coverSize;
			ihrImageView.setLayoutParams(coverParams);
		}
		int circleSize = (int) (coverSize * 0.65F);
		RelativeLayout.LayoutParams circleParams = (RelativeLayout.LayoutParams) circleCoverView.getLayoutParams();
		circleParams.height = circleSize;
		circleParams.width = circleSize;
		circleCoverView.setLayoutParams(circleParams);
	}

	/**
	 * A tick of 0 is shown as "00:00". The new theme also redraws the remaining time from the same
	 * tick.
	 */
	private void updateTickTime(long tickTime) {

		if (tickTimeText == null) {
			return;
		}
		if (tickTime == 0) {
			tickTimeText.setText("00:00");
		} else {
			tickTimeText.setText(DlnaPlayerStatus.getTimeTick(tickTime));
		}
		if(AppConfig.isMuzo2NewTheme){
			updateRemainingTime(tickTime);
		}
	}

	/**
	 * Uses the generic album art. The muzo2 theme uses another default only for plain ALEXA
	 * playback whose source contains "jalsaLin".
	 */
	public int getDefaultCoverRes() {
		DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
		if (deviceInfoExt == null)
			return R.drawable.audioplay_playhome_001;
		int resId = R.drawable.audioplay_playhome_001;
		if (AppConfig.isMuzo2Theme) {
			String dlnaMedium = deviceInfoExt.getDlnaPlayMedium();
			if (TextUtils.equals(dlnaMedium, "ALEXA")) {
				if (deviceInfoExt.getDlnaTrackSource().contains("jalsaLin")) {
					resId = R.drawable.global_album_default;
				}
			}
		}
		return resId;
	}

	public int getDefaultShadowRes() {
		return R.drawable.launchflow_launchimage_001_an;
	}

	private void updateTitle() {
		if (titleView == null)
			return;
		if (getActivity() == null) {
			return;
		}
		View head = rootView.findViewById(R.id.play_view_header);
		// There are three header layouts. With device selection, the title becomes a wrap-content
		// icon button with no text, and the method returns. Without it, older themes get a
		// fixed-width title and header. The new theme only adds a top margin when configured. The
		// last two fall through to set the device name.
		boolean hideDeviceList = AppConfig.showDeviceSelect;
		if(hideDeviceList && supportsMenuBar())
		{
			titleView.setText("");
			Drawable select = ResourceUtils.getThemeDrawable(WAApplication.instance, 0, "select_audioplay_playhome_005");
			if (select != null)
				titleView.setBackground(select);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			titleView.setLayoutParams(params);

			LinearLayout.LayoutParams headLP = (LinearLayout.LayoutParams)head.getLayoutParams();
			headLP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			head.setLayoutParams(headLP);
			return;
		}else if(!AppConfig.isMuzo2NewTheme){
			titleView.setBackground(null);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
			params.width = resources.getDimensionPixelSize(R.dimen.width_150);
			titleView.setLayoutParams(params);

			LinearLayout.LayoutParams headLP = (LinearLayout.LayoutParams)head.getLayoutParams();
			headLP.height = resources.getDimensionPixelSize(R.dimen.width_40);
			head.setLayoutParams(headLP);
		}else if(AppConfig.isMuzo2NewTheme){
			LinearLayout.LayoutParams headLP = (LinearLayout.LayoutParams)head.getLayoutParams();
			if(AppConfig.addHeaderTopMargin) {
				headLP.topMargin = resources.getDimensionPixelSize(R.dimen.width_24);
			}
		}

		DeviceItem device = getCurrentDevice();
		if (device == null) {
			titleView.setText("");
			return;
		}

		// The title falls back from the device name to its SSID name when the name is blank. In
		// the new theme, a device with related grouped devices gets a group icon and a count.
		// "Kitchen" with two related devices shows "Kitchen  +2".
		String text = device.Name;
		if (text.trim().length() == 0) {
			text = device.ssidName;
			if (text.trim().length() == 0)
				text = "";
		}
		String relatedDeviceNumberStr = "";
		if(AppConfig.isMuzo2NewTheme){
			Drawable groupDrawable = null;
			groupDrawable = ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new_single");
			List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(device.uuid);

			if(list != null && list.size() > 0){
				groupDrawable = ResourceUtils.getDrawableByName("icon_plyctrl_device_muzo2_new");
				relatedDeviceNumberStr = "  +" + list.size();
			}
			groupDrawable.setBounds(0,0,groupDrawable.getMinimumWidth(),groupDrawable.getMinimumHeight());
			titleView.setText(text + relatedDeviceNumberStr);
			titleView.setCompoundDrawablesRelative(groupDrawable,null,null,null);
		}else{
			titleView.setText(text);
		}

		return;
	}

	/**
	 * The quality badge is hidden first and shown only for Amazon Music sources when HD is enabled
	 * in the app database. It then shows only for actual qualities HD or UHD. For example, "UHD"
	 * shows "ULTRA HD" and any other value leaves the badge hidden.
	 */
	private void updateMusicQuality(DeviceInfoExt deviceInfoExt) {
		if (qualityText != null) {
			qualityText.setVisibility(View.GONE);
		}
		String trackSource = deviceInfoExt.getDlnaTrackSource();
		if (TextUtils.isEmpty(trackSource) || !trackSource.toUpperCase().contains("Amazon Music".toUpperCase()) || !AppDatabase.getInstance().isHdEnabled()){
			return;
		}

		String strQuality = "";
		String quality = deviceInfoExt.albumInfo.actualQuality;
		switch (quality) {
			case "HD":
				strQuality = "HD";
				break;
			case "UHD":
				strQuality = "ULTRA HD";
				break;
			default:
				break;
		}

		if (qualityText == null || TextUtils.isEmpty(strQuality)) {
			return;
		}
		qualityText.setVisibility(View.VISIBLE);
		qualityText.setBackgroundResource(R.drawable.shape_play_view_hd_bg);
		qualityText.setTextColor(AppContext.context.getColor(R.color.color_prime_play_view_hd));
		qualityText.setTextSize(12);
		qualityText.getPaint().setFakeBoldText(true);
		qualityText.setText(strQuality);
	}

	/**
	 * Builds a line such as "320 kbps, 16 bit, 44.1 kHz" from bitrate "320", bit depth "16" and
	 * rate "44100". A value of "0" counts as empty. A depth containing "32" is shown as 24. A rate
	 * above 1000 is shown in kHz, so "96000" becomes "96.0 kHz". A non-numeric rate, or one of
	 * 1000 or below, is shown as given without a unit. An empty result hides the view.
	 */
	private void updateQualityInfo(DeviceInfoExt deviceInfoExt) {
		AlbumInfo info = deviceInfoExt.albumInfo;

		String br = info.bitrate_s;
		String format = info.format_s;
		String sr = info.rate_hz;

		if("0".equals(br)) br = "";
		if("0".equals(format)) format = "";
		if("0".equals(sr)) sr = "";

		if(!TextUtils.isEmpty(format)){
			if(format.contains("32")){
				format = "24";
			}
			format += " bit, ";
		}

		if(!TextUtils.isEmpty(sr)){
			long r = 0;
			try{
				r = Long.parseLong(sr);
			}catch (NumberFormatException e) {
				e.printStackTrace();

			}

			if(r > 1000){
				sr = r/1000.0 + " kHz";
			}
		}

		String content = "";
		if(!TextUtils.isEmpty(br)){
			content = br + " kbps, ";
		}
		content += format + sr;

		if(qualityNewText != null){
			if(!TextUtils.isEmpty(content)) {
				qualityNewText.setText(content);
				qualityNewText.setVisibility(View.VISIBLE);
			}else{
				qualityNewText.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Sets the play-list icon for the current theme and colours the quality text.
	 */
	private void updateNormalTheme() {
		int resid = AppConfig.isMuzo2Theme ? R.drawable.select_icon_playctrl_songs_more_muzo2
				: R.drawable.select_icon_playctrl_songs_more;
		if (qualityText != null) {
			qualityText.setTextColor(AppConfig.useAltQualityColor ? ThemeColors.primaryTextColor : ThemeColors.primaryTextColor);
		}
		setSongListIcon(resid);
	}

	/**
	 * Runs once from initUtils on each view creation. It themes the back button, the collapse
	 * button, the mute icon and the light item. The new theme also swaps the more icon, shows
	 * remaining time instead of total time, and styles the operate-more button.
	 */
	private void updateTheme() {
		updateNormalTheme();
		backButton.setText("");
		Drawable drawable = ResourceUtils.getThemeDrawable(WAApplication.instance, 0, "audioplay_playhome_024_default");
		backButton.setBackgroundDrawable(drawable);
		if (AppConfig.isMuzo2NewTheme) {
			setTintedImage(R.drawable.select_icon_playtrl_cvtlooplist_main, moreIcon);
			if (totalTimeText != null) {
				totalTimeText.setVisibility(View.GONE);
			}
			if (remainingTotalText != null) {
				remainingTotalText.setVisibility(View.VISIBLE);
			}
			updateOperateMoreIcon();
		}
		updateBackButtonTheme();
		updateCollapseButtonTheme();
		updateMuteIcon();
		if (lightItemView != null) {
			lightItemView.setBackground(ResourceUtils.getTintedDrawable("bg_light_item", ThemeColors.primaryTextColor));
			lightItemView.setTextColor(Color.BLACK);
		}
	}

	private void setBackButtonBackground(Drawable drawable) {
		if (drawable == null) {
			return;
		}
		View view = backButton;
		if (view == null) {
			return;
		}
		view.setBackground(drawable);
	}

	/**
	 * The back button gets a colour state list that runs from the primary text colour to the
	 * highlight colour. If the state list cannot be created, the untinted drawable is used.
	 */
	private void updateBackButtonTheme() {
		if( backButton != null ) {
			backButton.setText("");
			Drawable temp = ResourceUtils.wrap(resources.getDrawable(R.drawable.play_home_back_select));
			int startColor = ThemeColors.primaryTextColor;
			int endColor = ThemeColors.highlightColor;
			if(AppConfig.useAltColors){
				startColor = ThemeColors.primaryTextColor;
				endColor = ThemeColors.highlightColor;
			}
			ColorStateList colors = ResourceUtils.createColorStateList(startColor, endColor);
			if(colors != null){
				temp = ResourceUtils.tint(temp ,colors);
			}
			setBackButtonBackground(temp);
		}
	}

	/**
	 * EventBus is unregistered before the base class tears down, and the Observer is removed. The
	 * dialog reference is dropped, so later clicks on the operate-more icon find it null.
	 */
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		AlarmContextManager.getInstance().deleteObserver(this);
		playMoreDialog=null;
	}

	/**
	 * Switches to the large single-image cover with the blurred backdrop. Setting coverMode to 1
	 * makes requestCover draw into ihrImageView. It also makes updateCoverRotation return at once,
	 * since only mode 0 rotates.
	 */
	private void showIhrCover() {
		coverMode = 1;
		shadowView.setVisibility(View.VISIBLE);
		shadowPercentView.setVisibility(View.VISIBLE);
		rotateCoverView.setVisibility(View.GONE);
		circleCoverView.setVisibility(View.GONE);
		ihrImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Stays -1 until updateCoverMode first runs in updateUIAll.
	 */
	private int coverMode = -1;//0:common 1:ihr


	/**
	 * The seek bar, favourite and list buttons start disabled on every call and are enabled again
	 * only by the rules below. For Alexa media with Alexa album info, devices on the two
	 * alternative voice stacks enable play, previous and next outright. Otherwise those three
	 * follow the controls mask. For other media, those three keep the enabled state they already
	 * had.
	 */
	private void updateControlsEnabled(DeviceInfoExt deviceInfoExt) {

		if (deviceInfoExt == null)
			return;

		progressBar.setEnabled(false);
		favoriteIcon.setEnabled(false);
		songListIcon.setEnabled(false);

		String medium = deviceInfoExt.getDlnaPlayMedium();

		if (medium.equals("ALEXA") || medium.equals("ALEXA_AUDIBLE")|| medium.equals("ALEXA_PANDORA")) {
			if (deviceInfoExt.albumInfo instanceof AlexaAlbumInfo) {
				if(isEvnonex || isTvs){
					playButton.setEnabled(true);
					prevIcon.setEnabled(true);
					nextIcon.setEnabled(true);
				} else {

				AlexaAlbumInfo alexaAlbumInfo = (AlexaAlbumInfo) deviceInfoExt.albumInfo;
				int ctrlType = alexaAlbumInfo.controls;
				Logger2.e("BasePlayView", "controls: " + ctrlType);
				// A negative mask disables all three transport buttons.
				if (ctrlType >= 0) {
					playButton.setEnabled(isBitSet(ctrlType, 0));
					prevIcon.setEnabled(isBitSet(ctrlType, 2));
					nextIcon.setEnabled(isBitSet(ctrlType, 4));
				} else {
					playButton.setEnabled(false);
					prevIcon.setEnabled(false);
					nextIcon.setEnabled(false);
				}

				// Seeking is enabled for Kindle Books, Amazon Music and Audible. The play button
				// is forced on for Audible, for Kindle Books and for any plain ALEXA medium,
				// whatever the mask says.
				if ( medium.equals("ALEXA_AUDIBLE") || deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()) || medium.equals("ALEXA")) {//alexa audible or KindleBooks
					String trackSource = deviceInfoExt.getDlnaTrackSource();
					if (trackSource.toUpperCase().contains("Kindle Books".toUpperCase()) ||  trackSource.toUpperCase().contains("Amazon Music".toUpperCase()) || medium.equals("ALEXA_AUDIBLE")) {
						progressBar.setEnabled(true);
					}
					playButton.setEnabled(true);
				}
				}
			}
		}
		// Play type "4" is checked last and disables every transport control, overriding all of
		// the rules above.
		if(TextUtils.equals(deviceInfoExt.playType, "4")) {
			playButton.setEnabled(false);
			nextIcon.setEnabled(false);
			prevIcon.setEnabled(false);
			modeIcon.setEnabled(false);
		}
	}

	/**
	 * Redraws the texts and source icons only for Alexa album info. Favourite and list icons are
	 * hidden in both branches. The source icon and the operate-more button depend on whether any
	 * track source or meaningful medium is known.
	 */
	private void updateAlbumInfo(final DeviceInfoExt deviceInfoExt, String from) {
		if (getActivity() == null) {
			return;
		}
		if (!(deviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
			return;
		}
		if (StringUtils.isBlank(deviceInfoExt.getDlnaTrackSource()) && (StringUtils.isBlank(deviceInfoExt.getDlnaPlayMedium()) || deviceInfoExt.getDlnaPlayMedium().equals("UNKNOWN") || deviceInfoExt.getDlnaPlayMedium().equals("NONE"))) {
			subSourceIcon.setVisibility(View.INVISIBLE);
			favoriteIcon.setVisibility(View.INVISIBLE);
			songListIcon.setVisibility(View.INVISIBLE);
			if(operateMoreIcon != null){
				operateMoreIcon.setEnabled(false);
			}
		} else {
			subSourceIcon.setVisibility(View.VISIBLE);
			favoriteIcon.setVisibility(View.INVISIBLE);
			songListIcon.setVisibility(View.INVISIBLE);
			if(operateMoreIcon != null){
				// && binds tighter than ||, so the queue part reads as no play-queue support at
				// all, or no all-device queue together with no queue support on the device. The
				// button is disabled only when all four parts hold.
				if(AppConfig.checkSourceForMoreMenu && !SourceInfoProvider.from(deviceInfoExt.getDlnaTrackSource(),true).supportsMoreMenu()
						&& (!AppConfig.supportPlayQueue || !AppConfig.playQueueForAllDevices && !PlayQueueManager.isSupported(WAApplication.instance.currentDevice))
						&& AppConfig.restrictMoreMenu && !AppConfig.moreMenuAlwaysEnabled){
					operateMoreIcon.setEnabled(false);
				}else {
					operateMoreIcon.setEnabled(true);
				}
			}
		}

		// An empty title on the current device, outside Audible, leaves the previous texts on
		// screen.
		if (deviceInfoExt.albumInfo.title.isEmpty() && isCurrentDevice(deviceInfoExt) && !deviceInfoExt.getDlnaPlayMedium().trim().toUpperCase().equals("ALEXA_AUDIBLE")) {
			return;
		}

		if (songNameText != null) {
            String tempName = deviceInfoExt.albumInfo.title;
            if (tempName.equalsIgnoreCase("unknown") || tempName.equalsIgnoreCase("un_known")) {
                tempName = "";
            }
			songNameText.setText(tempName);
		}

		// The artist line uses the radio name, or the album when that is empty. "unknown" and
		// "un_known" count as empty, and SiriusXM drops the artist. With artist "A" and album "B",
		// the new theme shows "A, B" and others show "B / A". With no artist, only "B" is shown.
		if (singerNameText != null) {
			String trackSrc = deviceInfoExt.getDlnaTrackSource();
			String artist = deviceInfoExt.albumInfo.artist;
			if (trackSrc.toUpperCase().contains("SIRIUSXM")) {
				artist = "";
			}

			String name = ((AlexaAlbumInfo) deviceInfoExt.albumInfo).radioname;
			if (name.equalsIgnoreCase("unknown") || name.equalsIgnoreCase("un_known")) {
				name = "";
			}
			if (name.isEmpty()) {
				name = deviceInfoExt.albumInfo.album;
				if (name.equalsIgnoreCase("unknown") || name.equalsIgnoreCase("un_known")) {
					name = "";
				}
			}

			if (!TextUtils.isEmpty(name.trim())) {
				if (!TextUtils.isEmpty(artist.trim())) {
					if (AppConfig.isMuzo2NewTheme) {
						artist = artist + ", " + name;
					} else {
						artist = name + " / " + artist;
					}
				} else {
					artist = name;
				}
			}
			if (TextUtils.isEmpty(artist)) {
				artist = "";
			}
			singerNameText.setText(artist);
		}

		if (radioNameText != null) {
			radioNameText.setVisibility(View.GONE);
		}

		updateMusicQuality(deviceInfoExt);

		if(AppConfig.showAudioQuality) {
			updateQualityInfo(deviceInfoExt);
		}
	}

	/**
	 * Pairs with onResume, so broadcasts are received only while the fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (receiverRegistered) {
			getActivity().unregisterReceiver(statusReceiver);
			receiverRegistered = false;
		}
	}

	/**
	 * Registers the receiver for every action that statusReceiver routes. Android 14 and later
	 * need an explicit export flag for receivers registered at runtime, and NOT_EXPORTED keeps
	 * other apps' broadcasts out. The play-status gate is reset so the first redraw after resuming
	 * shows the device's real status.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!receiverRegistered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("play medium update ");
			intentFilter.addAction("volume update ");
			intentFilter.addAction("album info update ");
			intentFilter.addAction("album cover update ");
			intentFilter.addAction("tracksource update ");
			intentFilter.addAction("total time update ");
			intentFilter.addAction("tick time update ");
			intentFilter.addAction("play status update");
			intentFilter.addAction("play mode update ");
			intentFilter.addAction("alias   update");
			intentFilter.addAction("all status   update");
			intentFilter.addAction("mute update ");
			intentFilter.addAction(
					"play controller volume bar hide");
			intentFilter.addAction("volume button open and update infos");
			intentFilter.addAction("alexa pandora skip limit");
			if (AndroidVersion.instance.isAndroid14OrLater()){
				getActivity().registerReceiver(statusReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
			}else {
				getActivity().registerReceiver(statusReceiver, intentFilter);
			}
			receiverRegistered = true;
		}

		playStatusPending = false;
		lastPlayStatusRefresh = 0;
		updateUIAll("OnReume");
	}

	/**
	 * Same tinting as the back button, on the theme's collapse drawable.
	 */
	private void updateCollapseButtonTheme()
	{
		if(collapseButton != null){
			int resid = AppConfig.isMuzo2Theme ? R.drawable.select_playcontroll_view_collapse_muzo2 : R.drawable.select_playcontroll_view_collapse;
			Drawable temp = ResourceUtils.wrap(resources.getDrawable(resid));
			int startColor = ThemeColors.primaryTextColor;
			int endColor = ThemeColors.highlightColor;
			if(AppConfig.useAltColors){
				startColor = ThemeColors.primaryTextColor;
				endColor = ThemeColors.highlightColor;
			}
			ColorStateList colors = ResourceUtils.createColorStateList(startColor, endColor);
			if(colors != null){
				temp = ResourceUtils.tint(temp ,colors);
			}
			setCollapseButtonBackground(temp);
		}
	}

	private void setCollapseButtonBackground(Drawable drawable)
	{
		if (drawable == null){
			return;
		}
		View myView = collapseButton;
		if(myView == null){
			return;
		}
		myView.setBackground(drawable);
	}

	/**
	 * Ignores ids of 0 or less, such as a -1 from a failed name lookup, and null views. Only the
	 * volume icon in the muzo2 theme is tinted. When disabled, both of its states use the disabled
	 * colour. Every other icon is drawn untinted.
	 */
	private void setTintedImage(int resid, ImageView view)
	{
		if (resid <= 0)
			return;

		if (view == null)
			return;

		Drawable d = resources.getDrawable(resid);
		if(d == null)
			return;

		Drawable temp = ResourceUtils.wrap(d);
		if (temp == null)
			return;

		if(AppConfig.isMuzo2Theme && view == volumeIcon) {
			int startColor = ThemeColors.primaryTextColor;
			int endColor = ThemeColors.highlightColor;
			if(!view.isEnabled()){
				startColor = ThemeColors.disabledColor;
				endColor = startColor;
			}
			ColorStateList colors = ResourceUtils.createColorStateList(startColor, endColor);
			if(colors != null){
				temp = ResourceUtils.tint(temp ,colors);
			}
		}
		if(temp != null) {
			view.setImageDrawable(temp);
		}
	}

	/**
	 * In the new theme, a disabled button changes only the normal colour to the disabled colour.
	 * The pressed colour stays the highlight colour.
	 */
	private void updateOperateMoreIcon()
	{
		if(AppConfig.isMuzo2NewTheme){
			if(operateMoreIcon != null){
				Drawable temp = AppContext.resources.getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
				int startColor = ThemeColors.primaryTextColor;
				int endColor = ThemeColors.highlightColor;
				if(!operateMoreIcon.isEnabled()){
					startColor = ThemeColors.disabledColor;
				}
				ColorStateList colors = ResourceUtils.createColorStateList(startColor, endColor);
				if(colors != null){
					temp = ResourceUtils.tint(temp ,colors);
				}
				operateMoreIcon.setImageDrawable(temp);
			}
		}
	}

	/**
	 * The source icon defaults to the Alexa logo. The two alternative voice-stack flags set in
	 * updateUIAll each pick their own logo.
	 */
	private void updateSourceIcon(DeviceInfoExt deviceInfoExt)
	{
		ImageView view = rootView.findViewById(R.id.vsource);
		String trackSource = deviceInfoExt.getDlnaTrackSource();
		if(view != null){

			String key = "sourcemanage_sourcehome_alexa_icon";
			if(isEvnonex){
				key = "sourcemanage_sourcehome_034";
			}else if(isTvs){
				key = "sourcemanage_sourcehome_030_selected";
			}else if(trackSource != null){
				if(trackSource.toUpperCase().contains("Deezer".toUpperCase())){
				}
			}
			Drawable temp = ResourceUtils.getThemeDrawable(WAApplication.instance, 0, key);
			if(temp != null){
				view.setImageDrawable(temp);
			}
		}
	}

	/**
	 * Shows the logo only for a positive id that resolves to a drawable. Otherwise the previous
	 * logo stays.
	 */
	private void setSubSourceIcon(int resid, DeviceInfoExt deviceInfoExt)
	{
		if (resid <= 0)
			return;

		if (subSourceIcon == null)
			return;

		Drawable d = resources.getDrawable(resid);
		if(d == null)
			return;

		Drawable temp = ResourceUtils.wrap(d);
		if (temp == null)
			return;

		subSourceIcon.setImageDrawable(temp);
	}

	private void updateSourceIcons(DeviceInfoExt deviceInfoExt)
	{
		if (subSourceIcon != null && deviceInfoExt != null) {
			setSubSourceIcon(getSourceLogoRes(deviceInfoExt), deviceInfoExt);
			updateSourceIcon(deviceInfoExt);
		}
	}

	/**
	 * Alexa and Pandora playback always requests the cover. Otherwise the cached drawable is
	 * cleared only when title, artist and album are all empty.
	 */
	private void updateSongCover(DeviceInfoExt deviceInfoExt)
	{
		Logger2.e("BasePlayView", "updateSongCover");
		if (deviceInfoExt.isAlexaOrPandora()) {
			Logger2.e("BasePlayView", "updateSongCover --- isAlexaOrPandora : [" + deviceInfoExt.albumInfo.albumArtURI + "]");
			requestCover(deviceInfoExt);
			return;
		}
		if (TextUtils.isEmpty(deviceInfoExt.albumInfo.title) && TextUtils.isEmpty(deviceInfoExt.albumInfo.artist)
				&& TextUtils.isEmpty(deviceInfoExt.albumInfo.album)) {
			updateDrawableBitmap(null);
		}
	}

	/**
	 * Redraws the whole screen from the current device. Non-Alexa playback is handed to the other
	 * play control when only the Alexa view is allowed. Anything without Alexa album info is left
	 * unchanged. The voice-stack flags are set before updateControlsEnabled and updateSourceIcons
	 * read them. If there is no DeviceProperty, they keep their previous values.
	 */
	private void updateUIAll(String from)
	{
		if (getActivity() == null) {
			return;
		}
		Logger2.e("BasePlayView", currentClassName + " updateUIAll " + from);
		DeviceInfoExt currDeviceInfoExt = getDeviceInfoExt();
		if (currDeviceInfoExt == null) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt == null");
			return;
		}

		if (!currDeviceInfoExt.isAlexaOrPandora() && AppConfig.onlyAlexaPlayView) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- is not AlexaOrPandora");
			FragMenuContentCT.showPlayControl(getActivity(),currDeviceInfoExt);
			return;
		}
		if (!(currDeviceInfoExt.albumInfo instanceof AlexaAlbumInfo)) {
			Logger2.e("BasePlayView", currentClassName + " updateUIAll --- deviceInfoExt.albumInfo is not AlexaAlbumInfo");
			return;
		}
		if(getActivity() != null)
		{
			getActivity().sendBroadcast(new Intent("ct header alias"));
			getActivity().sendBroadcast(new Intent("bottom alias"));
		}

		DeviceProperty property = getDeviceProperty();
		if(property != null) {
			if(!TextUtils.isEmpty(property.evnonex_ver) && AppConfig.supportEvnonex) {
				isEvnonex = true;
			}else{
				isEvnonex = false;
			}

			if(!TextUtils.isEmpty(property.tvs_ver) && AppConfig.supportTvs) {
				isTvs = true;
			}else{
				isTvs = false;
			}
		}

		// updateCoverMode must run before updateSongCover, because requestCover chooses its target
		// view from coverMode.
		updateTitle();
		updateAlbumInfo(currDeviceInfoExt, "onResume");
		updateSeekTime(currDeviceInfoExt);
		updateVolume(currDeviceInfoExt);
		updateControlsEnabled(currDeviceInfoExt);
		updateSourceIcons(currDeviceInfoExt);
		updatePlayStatus(currDeviceInfoExt);
		updateCoverMode();
		updateSongCover(currDeviceInfoExt);
		if(WAApplication.instance.currentDevice != null && AppConfig.showSlaveVolume)
		{
			updateVolumeControls(volumeBar, volumeIcon);
		}
		// update slave icon
		setSelectedTag(currDeviceInfoExt.getDeviceUUID());

		updateOperateMoreIcon();
	}

	/**
	 * After this call coverMode is always 1, in either theme.
	 */
	private void updateCoverMode()
	{
		showIhrCover();

		if(AppConfig.isMuzo2Theme)
		{
			showIhrCover();
		}
	}

	/**
	 * Sets the smoothness of both cover views and then applies the theme. It runs after bindSlots
	 * on each view creation.
	 */
	public void initUtils() {
		rotateCoverView.setSmoothness(20);
		circleCoverView.setSmoothness(20);
		updateTheme();
	}

	/**
	 * Takes the first swatch found in this order: vibrant, dark vibrant, light vibrant, dark
	 * muted. It colours the backdrop with it, or with the highlight colour when none is found. -1
	 * marks "no swatch found", and the percentage overlay is always set.
	 */
	private void applyPaletteColor(Palette palette)
	{
		Palette.Swatch vibrant = palette.getVibrantSwatch();
		Palette.Swatch vibrantLight = palette.getDarkVibrantSwatch();
		Palette.Swatch vibrantDark = palette.getLightVibrantSwatch();
		Palette.Swatch muted = palette.getDarkMutedSwatch();

		int c = -1;
		if(vibrant!= null){
			c = vibrant.getRgb();
		}else if(vibrantLight != null){
			c = vibrantLight.getRgb();
		}else if(vibrantDark != null){
			c = vibrantDark.getRgb();
		}else if(muted != null){
			c = muted.getRgb();
		}

		if(c != -1){
			if(shadowView != null) {
				shadowView.setBackgroundColor(c);
			}
		}else{
			if(shadowView != null) {
				shadowView.setBackgroundColor(ThemeColors.highlightColor);
			}
		}

		if(shadowPercentView != null) {
			shadowPercentView.setImageResource(R.drawable.play_vew_shadow_percent);
		}
	}

	/**
	 * Palette builds the swatches off the calling thread and then calls back with the result,
	 * which applyPaletteColor turns into the backdrop colour.
	 */
	public void updateBackgroundFromPalette(Bitmap bitmap)
	{
		AlexaPlayControlFragment  f = this;
		Palette.from(bitmap).generate(palette -> {
			f.applyPaletteColor(palette);
		});

	}

	/**
	 * A device uuid event refreshes the slave volume controls when slave volume is shown and a
	 * current device exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMessage(DeviceService.DeviceUuidEvent event) {
		if (WAApplication.instance.currentDevice != null && AppConfig.showSlaveVolume) {
			updateVolumeControls(volumeBar, volumeIcon);
		}
	}

	/**
	 * Becoming visible schedules a full redraw 200 ms later. The volume box is closed on every
	 * visibility change, shown or hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					Logger2.i("MUZO-UI", "AlexaPlayControlFragment setUserVisibleHint updateUIAll");
					updateUIAll("setUserVisibleHint");
				}
			};
			uiHandler.postDelayed(r, 200);

		}

		if (volumeBox != null) {
			hideVolumeBox();
		}
	}

	/**
	 * Observer callbacks can arrive on any thread, so every branch posts its work to uiHandler.
	 * The DeviceInfoExt read here is the one later redrawn. Cover and sleep-timer messages are
	 * ignored. Any type not listed causes a full updateUIAll.
	 */
	@Override
	public void update(final Observable observable, Object data) {
		if (getActivity() == null)
			return;
		if (uiHandler == null)
			return;

		final DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
		if (deviceInfoExt == null)
			return;

		if (!(data instanceof PlayStatusMessage)) {
			return;
		}
		MessageAlbumType status = ((PlayStatusMessage) data).getType();
		if (status.equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
			uiHandler.post(new Runnable() {
				public void run() {
					updateAlbumInfo(deviceInfoExt, "from onUpdate");

				}
			});
		}
		else if (status
				.equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {

					updateSeekTime(deviceInfoExt);

				}
			});
		}
		else if (status
				.equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
						updatePlayStatus(deviceInfoExt);
				}
			});
			}
		else if (status.equals(MessageAlbumType.TYPE_UPDATE_VOLUME)) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateVolume(deviceInfoExt);

				}
			});
		}
		else if (status.equals(MessageAlbumType.TYPE_UPDATE_ALIAS)) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					updateTitle();
					if(getActivity() != null) {
						getActivity().sendBroadcast(new Intent("ct header alias"));
						getActivity().sendBroadcast(new Intent("bottom alias"));
					}
				}
			});
		} else if (status.equals(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG)
				|| status.equals(MessageAlbumType.TYPE_UPDATE_COVER)) {
		} else if(status.equals(MessageAlbumType.TYPE_SLEEPTIMER_CHANGE)){
		} else if (status.equals(MessageAlbumType.TYPE_CURRENT_QUEUE_SAVED)) {
			// Shows the output queue button only while the current queue counts as saved.
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					if(outputQueueButton != null) {
						if (isCurrentQueueSaved())
							outputQueueButton.setVisibility(View.VISIBLE);
						else
							outputQueueButton.setVisibility(View.GONE);
					}
				}
			});
		} else{
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					Logger2.e("MUZO-UI", "AlexaPlayControlFragment update updateUIAll");
					updateUIAll("update");
				}
			});
		}
	}

	/**
	 * Shows the time left with a leading minus, for example "-" plus the tick text of 180 for a
	 * total of 240 at tick 60. A total of 0 shows "00:00".
	 */
	private void updateRemainingTime(long val)
	{
		DeviceInfoExt deviceInfoExt = getDeviceInfoExt();
		if(deviceInfoExt == null)
			return;
		long totalTime = deviceInfoExt.getDlnaTotalTime();
		if(remainingTotalText == null)
			return;

		if (totalTime == 0) {
			remainingTotalText.setText("00:00");
		} else {
			remainingTotalText.setText("-"+DlnaPlayerStatus.getTimeTick(totalTime - val));
		}
	}

	/**
	 * Kindle Books hides the time row. A tick equal to or past the total resets both values to 0,
	 * which also covers a total of 0. Texts and the maximum are always updated, but the thumb
	 * moves only while auto progress is on.
	 */
	private void updateSeekTime(DeviceInfoExt deviceInfoExt) {
		if (deviceInfoExt == null || totalTimeText == null || tickTimeText == null || progressBar == null || getActivity() == null)
			return;

		if(deviceInfoExt.getDlnaTrackSource().toUpperCase().contains("Kindle Books".toUpperCase()))
		{
			songTimeBox.setVisibility(View.INVISIBLE);
		}else{
			songTimeBox.setVisibility(View.VISIBLE);
		}

		long tickTime = deviceInfoExt.getDlnaTickTime();
		long totalTime = deviceInfoExt.getDlnaTotalTime();
		String _SEEK_ = tickTimeText.getText().toString();
		String _TIME_ = totalTimeText.getText().toString();
		if (tickTime == totalTime) {
			tickTime = 0;
			totalTime = 0;
		}
		if (tickTime > totalTime) {
			tickTime = 0;
			totalTime = 0;
		}

		totalTimeText.setText(DlnaPlayerStatus.getTimeTotal(totalTime));

		progressBar.setMax((int) totalTime);
		tickTimeText.setText(DlnaPlayerStatus.getTimeTick(tickTime));
		// offset is the bar's position minus the reported tick. Only a bar 1 or 2 ahead is left
		// alone, which keeps local ticking from jumping back. A bar at 58 with a report of 60
		// gives -2 and moves to 60. A bar at 62 gives 2 and stays.
		if(autoProgressUpdate) {
			int OffsetTime = (int) (progressBar.getProgress() - tickTime);
			if (OffsetTime <= 0 || OffsetTime > 2)     // 精度在2秒以内比较合理吧
			{
				progressBar.setProgress((int) tickTime);
				updateTickTime(tickTime);
			}
		}
	}

/**
 * An audio output mode event updates the output label, posted to uiHandler, and only when the
 * label view exists.
 */
@Subscribe(threadMode = ThreadMode.MAIN)
public void onAudiooutput(AudioOutputModeAsActive info) {
	if(audioOutputView != null){
		AlexaPlayControlFragment f = this;
		uiHandler.post(() -> f.updateAudioOutputTitle(info));
	}

}


	/**
	 * Does nothing unless coverMode is 0. The code values are 1 start, 2 pause, 3 cancel and 4
	 * reset. Each is applied to both cover views on uiHandler.
	 */
	private void updateCoverRotation(final int state) {
		if (coverMode != 0)
			return;
		if(uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					switch (state) {
						case 1://play
							if(circleCoverView != null) {
								circleCoverView.roatateStart();
							}
							if(rotateCoverView != null) {
								rotateCoverView.roatateStart();
							}
							break;
						case 2://pause
							if(circleCoverView != null) {
								circleCoverView.roatatePause();
							}
							if(rotateCoverView != null) {
								rotateCoverView.roatatePause();
							}
							break;
						case 3://stop
							if(circleCoverView != null) {
								circleCoverView.roatateCancel();
							}
							if(rotateCoverView != null) {
								rotateCoverView.roatateCancel();
							}
							break;
						case 4://default
							if(circleCoverView != null) {
								circleCoverView.resetRoatate();
							}
							if(rotateCoverView != null) {
								rotateCoverView.resetRoatate();
							}
							break;
						default://default
							break;
					}
				}
			});
		}
	}

	private void updateAudioOutputTitle(AudioOutputModeAsActive info){
		audioOutputView.setText(info.title() );
	}

	/**
	 * Reads "state" from a dialog event while stopAudioLayout is set. "on" shows the output queue
	 * button, and anything else, including a state that cannot be read as a string, hides it.
	 */
	private void handleDialogEvent(AbstractDialogStub info){
		JSONObject event = info.getEvent();
		if(event == null)
			return;

		if(event.has("state")){
			if(stopAudioLayout != null) {
				String powerStatus = "";
				try {
					powerStatus = event.getString("state");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (powerStatus.equals("on")) {
					outputQueueButton.setVisibility(View.VISIBLE);
				} else {
					outputQueueButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Dialog events are passed to handleDialogEvent on uiHandler, but only when the audio output
	 * view exists.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onAudiooutput(AbstractDialogStub info) {
		if(audioOutputView != null){
			AlexaPlayControlFragment f = this;
			uiHandler.post(() -> f.handleDialogEvent(info));
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onBtDeviceItemChange(BTDeviceItem item) {

	}

}
