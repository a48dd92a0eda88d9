package com.galsaza.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.zentalia.mrm.MrmUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.model.JalsaLinAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.utils.MrmGroupHelper;
import com.galsaza.view.pagesmsccontent.FragMenuContentRT;
import app.device.DeviceHelper;
import app.resources3.ResourceUtils;
import config.AppConfig;
import config.ThemeColors;
import explicitcontent.ExplicitContentSetting;
import java.util.List;

public class DeviceListAdapter extends BaseImageAdapter{

	public FragMenuContentRT fragment;
	public Context context;
	private TextView headerText;
	String[] labels;
	private String filterText = "";
	private int lastPosition = 0;
	private Drawable fallbackIcon = null;

    Drawable normalBackground;
    Drawable activeThumb;
    public static long startTime = System.currentTimeMillis();

	/**
	 * Both drawables are tinted once and cached in fields. For a given altVolumeIcons value they
	 * use the same resource and differ only in tint. Later theme or flag changes do not reach them
	 * while the fields are set.
	 */
	private void initDefaultDrawables() {
		if (normalBackground == null) {
			normalBackground = ResourceUtils.getTintedDrawable(
					AppConfig.altVolumeIcons ? "devicemanage_devicelist_008_default_an_muzo2"
							: "devicemanage_devicelist_008_default_an",
					ThemeColors.userCancelled);
		}
		if (activeThumb == null) {
			activeThumb = ResourceUtils.getTintedDrawable(
					!AppConfig.altVolumeIcons ? "devicemanage_devicelist_008_default_an"
							: "devicemanage_devicelist_008_default_an_muzo2",
					ThemeColors.titleTextColor);
		}
	}
	
	/**
	 * startTime is static, so all adapters share one timer. It starts when the class loads. The
	 * reload broadcast goes out at most once per 8000 ms, however often this is called.
	 */
	private void reloadIfStale() {
		if (System.currentTimeMillis() - startTime > 8000) {
			Intent i_reload = new Intent("right reload data");
			WAApplication.instance.sendBroadcast(i_reload);
			startTime = System.currentTimeMillis();
		}
	}
	
	/**
	 * The current device matches either the item's uuid or its Router name. With no current name
	 * set, this is always false.
	 */
	private boolean isDeviceJoined(DeviceItem item) {
		return WAApplication.instance.currentName != null
				&& (DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, item.uuid)
				|| DeviceHelper.getInstance().isSameDeviceName(WAApplication.instance.currentName, item.Router));
	}
	
	/**
	 * With altVolumeIcons in displayMode 1, the bar is left untouched. When the device has related
	 * devices, it shows the group volume, not the device's own.
	 */
	private void bindVolume(ViewHolder viewholder, DeviceItem item) {
		if (item == null) return;
		if (viewholder == null) return;
		if (viewholder.volumeSeekBar == null) return;
		
		if (AppConfig.altVolumeIcons) {
			if (FragMenuContentRT.displayMode == 1) {
				return;
			}
		}

		int currentVolume = item.devInfoExt.getDlnaCurrentVolume();
		if (AppConfig.multiroomEnabled) {
			List<DeviceItem> relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
			if ((relatedDevices != null) && (relatedDevices.size()>0)) {
				currentVolume = MrmGroupHelper.getGroupVolume(item);
			}
		}
		viewholder.volumeSeekBar.setProgress(currentVolume);
		updateVolumeProgress(viewholder, item);

		if (currentVolume > 0) {
			if (AppConfig.newListStyle) {
				Drawable thumbDrawable = ResourceUtils.getTintedDrawable("devlist_seek_thum_new",
						AppConfig.volumeControlAware && item.devStatus.volum_control == 1
								? ThemeColors.volumeTrackColor
								: ThemeColors.titleTextColor);
				if (thumbDrawable != null) {
					viewholder.volumeSeekBar.setThumb(thumbDrawable);
				}
			} else {
				// The later assignment wins. A controlled volume (volum_control 1) overrides the
				// joined-state tint, which overrides the pressed list.
				ColorStateList colorList = this.fragment.createPressedColorList(false);
				if (AppConfig.joinedThumbTint) {
					colorList = this.fragment.createThumbColorList(false, isDeviceJoined(item));
				}
				if (AppConfig.volumeControlAware && item.devStatus.volum_control == 1) {
					colorList = createActiveTintList();
				}
				if (colorList != null) {
					viewholder.volumeSeekBar.setThumbTintList(colorList);
				}
			}
			Drawable activeSeek = this.activeThumb;
			if(activeSeek !=null) {
				if(viewholder.volumeIcon !=null) {
					viewholder.volumeIcon.setImageDrawable(activeSeek);
				}
			}	
		}else {
			ColorStateList colorList = this.fragment.createPressedColorList(true);
			if (AppConfig.joinedThumbTint) {
				colorList = this.fragment.createThumbColorList(false, isDeviceJoined(item));
			}
			if (AppConfig.volumeControlAware && item.devStatus.volum_control == 1) {
				colorList = createActiveTintList();
			}
			if (colorList != null) {
				viewholder.volumeSeekBar.setThumbTintList(colorList);
			}
			Drawable defSeek = this.normalBackground;
			if(defSeek !=null) {
				if(viewholder.volumeIcon !=null) {
					viewholder.volumeIcon.setImageDrawable(defSeek);
				}
			}
		}
	}

	/**
	 * The member source is chosen by precedence: MRM groups, then sorted slaves, then the plain
	 * list. The sorted lookup keys on devStatus.uuid, not item.uuid. Children are refreshed only
	 * for a non-empty group with expansion enabled.
	 */
	private void syncGroupMembers(DeviceItem item, ViewHolder holder, View convertView) {
		if (!AppConfig.multiroomEnabled) {
			return;
		}
		List<DeviceItem> relatedDevices;
		if (AppConfig.useMrmGroups) {
			relatedDevices = MrmUtils.INSTANCE.getGroupMembers(item);
		} else if (AppConfig.useSortedSlaves) {
			relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(item.devStatus.uuid);
		} else {
			relatedDevices = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
		}
		if ((relatedDevices != null) && (relatedDevices.size() > 0) && AppConfig.groupExpandEnabled) {
			refreshGroupSlaves(item, holder);
		}
	}

	/**
	 * Used when the row has the new-style selection background. Without that view it falls back to
	 * updateItemBackground.
	 */
	final void updateSelectionBackground(ViewHolder holder, DeviceItem item, DeviceItem selectedItem) {
		if (item == null) return;
		if(holder.selectionMark==null) return;
		
		View sortview_selectbackground = null;
		sortview_selectbackground = (RelativeLayout) holder.itemLayout.findViewById(R.id.sortview_selectbackground_new);
		if(sortview_selectbackground != null) {
			String currentName = WAApplication.instance.currentName;
			if(currentName != null && DeviceHelper.getInstance().isSameDeviceName(currentName, item.uuid)) {
				if (AppConfig.multiroomEnabled) {
					loadSelectedBackground();
					if(fallbackIcon !=null) {
						sortview_selectbackground.setBackground(fallbackIcon);
					}
				} else {
					sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_014_pro"));
				}
				holder.selectionMark.setVisibility(View.GONE);
				if(AppConfig.newListStyle) {
					holder.itemLayout.setAlpha(1.0f);
				}
			}else {
				if (AppConfig.multiroomEnabled) {
					sortview_selectbackground.setBackgroundResource(0);
				}else {
					// Without multiroom, the row background depends on whether the device lists
					// any slaves.
					if(getSlaveCount(item.devInfoExt.getDlnaSlaveList()) == 0) {
						sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_021_pro"));
					}else {
						sortview_selectbackground.setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_015_pro"));
					}
				}
				
				holder.selectionMark.setVisibility(View.GONE);
				if(holder.selectionLine != null) {
					holder.selectionLine.setVisibility(View.GONE);
				}
				if(holder.selectedIcon !=null) {
					holder.selectedIcon.setVisibility(View.GONE);
				}
				if(AppConfig.whiteIconTint){
					updateSlaveState(holder,item);
				}
				if(AppConfig.newListStyle) {
					// In the new list style, unselected rows are dimmed to 70% and the selected
					// row stays opaque.
					holder.itemLayout.setAlpha(0.7f);
				}
			}
		}else {
			updateItemBackground(holder, item, selectedItem);
		}
	}
	
	/**
	 * Returns the status the row should show after the command, without waiting for the device to
	 * report. A blank status or no DLNA helper sends nothing and reports "PAUSED_PLAYBACK". Any
	 * other unrecognised status is returned unchanged.
	 */
	private String togglePlayback(DeviceItem item) {
		if(item == null) return "PAUSED_PLAYBACK";
		
		String playStatus = null;
		
		DeviceInfoExt playInfoExt  = item.devInfoExt;
		playStatus = playInfoExt.getDlnaPlayStatus();
		
		if (StringUtils.isBlank(playStatus))
			return "PAUSED_PLAYBACK";

		DeviceService dlnaHelper = DlnaServiceProviderPool.getInstance().getDlnaHelper(item.uuid);
		if (dlnaHelper == null)
			return "PAUSED_PLAYBACK";

		// jalsaLin live stations are stopped, not paused, and restarted by replaying the
		// current queue from index 0. Until the device reports again, the row shows
		// "TRANSITIONING".
		if (playInfoExt.getDlnaTrackSource().equals("jalsaLin") && (playInfoExt.albumInfo instanceof JalsaLinAlbumInfo)) {
			if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){

				if (playStatus.equals("PLAYING")) {
					dlnaHelper.stop();
					playStatus = "STOPPED";
				} else {
					dlnaHelper.playQueue("CurrentQueue", 0);
					playStatus = "TRANSITIONING";
				}
				
			}else{

				if (playStatus.equals("STOPPED")) {
					if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){
					}else{
						// Resuming requires explicit status 1. A status of 0 shows a toast and
						// leaves the status as it was. Any other value does nothing.
						int explStatus = ExplicitContentSetting.getExplicitStatus();
						if(explStatus==0){
							Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
						}else if(explStatus==1){
							dlnaHelper.playQueue("CurrentQueue", 0);
							playStatus = "PLAYING";
						}
					}
					
				}else if (playStatus.equals("PLAYING")) {
					dlnaHelper.pause();
					playStatus = "PAUSED_PLAYBACK";
				}else if (playStatus.equals("PAUSED_PLAYBACK")) {
					if(((JalsaLinAlbumInfo) playInfoExt.albumInfo).stationType.toUpperCase().equals("LIVE")){
					}else{
						int explStatus = ExplicitContentSetting.getExplicitStatus();
						if(explStatus==0){
							Toast.makeText(context, "Explicit Content Restricted", Toast.LENGTH_SHORT).show();
						}else if(explStatus==1){
							dlnaHelper.play();
							playStatus = "PLAYING";
						}
						
					}
				}	
			}
		}else {
			if (playStatus.equals("STOPPED")) {
				dlnaHelper.play();
				playStatus = "PLAYING";
			} else if (playStatus.equals("PLAYING")) {
				dlnaHelper.pause();
				playStatus = "PAUSED_PLAYBACK";
			} else if (playStatus.equals("PAUSED_PLAYBACK")) {
				dlnaHelper.play();
				playStatus = "PLAYING";
			}
		}
		return playStatus;
	}
	
	/**
	 * Grouped volume works by offset. The bar's movement since the last call (progress minus
	 * lastPosition) goes through computeGroupVolume once. The result is added to the master's
	 * current volume and then to each member's own current volume. Example: lastPosition 40,
	 * progress 50, delta 10, master at 30, member at 95. The master goes to 40 and the member is
	 * clamped to 100.
	 */
	private void changeVolume(int progress, DeviceItem item, ViewHolder holder) {
		// The volume change is computed once from the master and applied to every member
		int delta = computeGroupVolume( item, progress - lastPosition);
		int volume = delta + item.devInfoExt.getDlnaCurrentVolume();

		if(volume<=0){
			volume = 0;
		}else if(volume >=100){
			volume = 100;
		}

		// Either end of the bar forces exactly 0 or 100, whatever the current volume plus delta
		// comes to. Dragging fully down therefore mutes every member, not just the master.
		if (progress <= 0) {
			setDeviceVolume(item, 0);
		} else if (progress >= 100) {
			setDeviceVolume(item, 100);
		} else {
			setDeviceVolume(item, volume);
		}

		List<DeviceItem> salveList = WASlaveListDeviceManager.getInstance()
				.getRelatedDevices(item.uuid);
		
		if ((salveList != null) && (salveList.size() > 0)) {

			int salveSize = salveList.size();

			for (int i = 0; i < salveSize; ++i) {

				DeviceItem salveDeviceItem = salveList.get(i);
				if (salveDeviceItem == null) {
					continue;
				}

				// Members whose uuid contains this fixed marker are skipped, so their volume is
				// never changed from here.
				if ((salveDeviceItem.uuid != null)
						&& (salveDeviceItem.uuid.contains("FF28F010"))) {
					continue;
				}

				// Each member is clamped on its own. The spread between devices is kept until one
				// of them reaches 0 or 100.
				volume = salveDeviceItem.devInfoExt.getDlnaCurrentVolume() + delta;

				if(volume<=0){
					volume = 0;
				}else if(volume >=100){
					volume = 100;
				}

				if (progress <= 0) {
					setDeviceVolume(salveDeviceItem, 0);
				} else if (progress >= 100) {
					setDeviceVolume(salveDeviceItem, 100);
				} else {
					setDeviceVolume(salveDeviceItem, volume);
				}

			}

			// lastPosition is stored only here, after the members are set. The next delta is
			// measured from this progress only when the device has related devices.
			lastPosition = progress;
			if (holder.volumeIcon != null) {
				if (progress <= 0) {
					if (normalBackground != null) {
						holder.volumeIcon.setImageDrawable(normalBackground);
					}
				} else {
					if (activeThumb != null) {
						holder.volumeIcon.setImageDrawable(activeThumb);
					}
				}
			}
			bindGroupChildren(holder.groupChildrenLayout, item);
		}
	}
	
	/**
	 * getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand icon.
	 * The beat animation is attached and started only when that slot is empty. Rebinding a playing
	 * row therefore does not restart it.
	 */
	private void updatePlayingIcon(ViewHolder holder, DeviceItem item) {
		if (holder.trackTitleText == null) {
			return;
		}

		String playStatus = item.devInfoExt.getDlnaPlayStatus();
		item.devInfoExt.getDlnaPlayMedium();
		
		boolean enabled = false;
		if(playStatus.equals("PLAYING")) {
			enabled = true;
		}

		Drawable[] panelCps = holder.trackTitleText.getCompoundDrawables();
		if (enabled) {
			if ((panelCps == null) || (panelCps.length < 4) || (panelCps[2] == null)) {
				Drawable cps;
				if(!AppConfig.whiteIconTint){
					cps = WAApplication.appResources.getDrawable(R.drawable.anim_play_beat_note_switch);
				}else{
					cps = WAApplication.appResources.getDrawable(R.drawable.anim_play_beat_note_switch);
					cps = ResourceUtils.tintAnimation((AnimationDrawable)cps,ThemeColors.titleTextColor);
				}
				cps.setBounds(0, 0,
						cps.getMinimumWidth(), cps.getMinimumHeight());

				holder.trackTitleText
						.setCompoundDrawablePadding(context.getResources().getDimensionPixelSize(R.dimen.width_3));

				holder.trackTitleText.setCompoundDrawables(null, null, cps, null);

				// The drawable is read back from the view before starting, so only an
				// AnimationDrawable actually in place is started.
				panelCps = holder.trackTitleText.getCompoundDrawables();
				if ((panelCps != null) && (panelCps.length >= 4)
						&& (panelCps[2] != null)) {
					AnimationDrawable frameAnim = (AnimationDrawable) panelCps[2];
					frameAnim.start();
				}
			} else {
				return;
			}
		} else {
			// Nothing is cleared when no right-hand icon is present.
			if ((panelCps != null) && (panelCps.length >= 4) && (panelCps[2] == null)) {
				return;
			}

			holder.trackTitleText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Synchronized on the adapter. The two reserved uuids and rows without an image view load
	 * nothing.
	 */
	private synchronized void loadAlbumArt(ViewHolder holder, DeviceItem item, DeviceInfoExt deviceInfoExt, int position, boolean bLoad) {
		if(!bLoad) return;
		if (item == null)
			return;
		
		if(item.uuid !=null) {
			if(item.uuid.equals("end release remain uuid") || item.uuid.equals("end release first uuid")) {
				return;
			}
		}
		
		if(holder.albumArtImage == null ) {
			return;
		}
		
		boolean running = AppConfig.running;
		
		// Covers are decoded square at width_60. The new list style adds rounded corners of
		// width_4.
		int thumbSize = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
		ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(thumbSize, thumbSize);
		ImageLoadConfig iamgeLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setSkipMemoryCache(false).setAsBitmap(true)
				.setPlaceHolderResId(R.drawable.global_images)
				.setErrorResId(R.drawable.global_images).setSize(overrideSize).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
				.build();

		if(AppConfig.newListStyle) {
			iamgeLoadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
					.setSkipMemoryCache(false).setAsBitmap(true)
					.setPlaceHolderResId(R.drawable.global_images)
					.setErrorResId(R.drawable.global_images).setSize(overrideSize).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
					.setRoundedCorners(true)
					.setRadius(context.getResources().getDimensionPixelOffset(R.dimen.width_4))
					.build();
		}

		String url = deviceInfoExt.albumInfo.albumArtURI;
		// An empty or unknown URL shows the placeholder at once. The load below still runs with
		// the same URL, and Glide's error image covers it.
		if (url == null || url.length() <= 0 || deviceInfoExt.albumInfo.albumArtURI.equals("un_known") || deviceInfoExt.albumInfo.albumArtURI.equals("unknown")) {
			holder.albumArtImage.setImageResource(R.drawable.global_images);
		}

		url = deviceInfoExt.albumInfo.albumArtURI;
		// AirPlay covers go through loadCoverArt and skip the Glide path and the host rewrite.
		if(deviceInfoExt.getDlnaPlayMedium().equals("AIRPLAY")) {
			loadCoverArt(context, item, deviceInfoExt.albumInfo.albumArtURI, holder.albumArtImage, R.drawable.global_images);
			return;
		}
		
		// Rhapsody and Torraria "direct" hosts are rewritten to api.torraria.com before loading.
		if(url != null && (url.contains("direct.rhapsody.com") || url.contains("direct.torraria.com") || url.contains("direct-ns.rhapsody.com"))) {
			url = url.replace("direct.rhapsody.com", "api.torraria.com").replace("direct.torraria.com", "api.torraria.com").replace("direct-ns.rhapsody.com", "api.torraria.com");
		}
		GlideMgtUtil.loadBitmap(context.getApplicationContext(), url,iamgeLoadConfig, new BitmapLoadCallback(this, item, holder, R.drawable.global_images));
	}
	 
	/**
	 * A device counts as master when it has related devices. Masters hide the group icon and show
	 * the expand toggle. Other devices do the reverse.
	 */
	private void updateGroupViews(ViewHolder holder, DeviceItem item) {
		if (holder == null) return;
		if(item == null) return;
		
		if (AppConfig.multiroomEnabled) {
			boolean isMaster = false;
			List<DeviceItem> salveList = WASlaveListDeviceManager.getInstance().getRelatedDevices(item.uuid);
			if ((salveList != null) && (salveList.size()>0)) {
				isMaster = true;
			}

			if (holder.groupIcon != null) {
				if (isMaster) {
					holder.groupIcon.setVisibility(View.GONE);
				} else {
					holder.groupIcon.setVisibility(View.VISIBLE);
				}
			}
			if(AppConfig.groupExpandEnabled){
				if (isMaster) {
					if (holder.expandGroupIcon != null) {
						holder.expandGroupIcon.setVisibility(View.VISIBLE);
					}
					if (holder.groupActionText != null) {
						holder.groupActionText.setVisibility(View.GONE);
					}
					// A mBtnOpenGroupStatus of -1 means unset and defaults to 1, which is
					// collapsed with the "open" icon. A status of 0 means expanded.
					if(item.mBtnOpenGroupStatus == -1){
						item.mBtnOpenGroupStatus = 1;
					}
					int color = ThemeColors.titleTextColor;
					if(AppConfig.whiteIconTint){
						color = WAApplication.appResources.getColor(R.color.white);
					}

					Drawable drawable = null;
					if(item.mBtnOpenGroupStatus == 0){
						if(holder.groupChildrenLayout != null){
							holder.groupChildrenLayout.setVisibility(View.VISIBLE);
						}
						drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_close",color);
					}else if(item.mBtnOpenGroupStatus == 1){
						if(holder.groupChildrenLayout != null){
							holder.groupChildrenLayout.setVisibility(View.GONE);
						}
						drawable = ResourceUtils.getTintedDrawable("devicemanage_devicehome_open",color);
					}
					if(drawable !=null){
						drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片大小，否则不显示
						if(holder.expandGroupIcon!=null){
							holder.expandGroupIcon.setImageDrawable(drawable);
						}
					}
				}else{
					if (holder.expandGroupIcon != null) {
						holder.expandGroupIcon.setVisibility(View.GONE);
					}
					if(holder.groupActionText != null){
						holder.groupActionText.setVisibility(View.VISIBLE);
					}
				}

				if(holder.groupNameText != null){
					if(isMaster){
						holder.groupNameText.setVisibility(View.VISIBLE);
					}else{
						holder.groupNameText.setVisibility(View.GONE);
					}
				}
				
				if(holder.groupChildrenLayout != null){
					if(isMaster){
						if(item.mBtnOpenGroupStatus == 0){
							holder.groupChildrenLayout.setVisibility(View.VISIBLE);
						}else if(item.mBtnOpenGroupStatus == 1){
							holder.groupChildrenLayout.setVisibility(View.GONE);
						}
					}else{
						holder.groupChildrenLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		// Runs even when multiroom is off.
		updatePlayIcon(holder);
	}

	/**
	 * Art loads when offline, for masters, and for slaves marked "mask". Any other row keeps
	 * whatever image it showed before. pendSlave and pendMask must not be null.
	 */
	private void loadArtIfVisible(ViewHolder holder, DeviceItem item, int position) {
		if (WAApplication.instance.isNoNetwork) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		} else if (item.pendSlave.equals("master")) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		} else if (item.pendSlave.equals("slave") && item.pendMask.equals("mask")) {
			loadAlbumArt(holder, item, item.devInfoExt, position, true);
		}
	}

	/**
	 * The background goes on child 1 of itemLayout, so this depends on the row layout's child
	 * order.
	 */
	private void updateItemBackground(ViewHolder holder, DeviceItem item, DeviceItem selectedItem) {
		if (item == null) return;
		if(holder.selectionMark==null) return;
		
		
		String currentName = WAApplication.instance.currentName;
		if(currentName != null && DeviceHelper.getInstance().isSameDeviceName(currentName, item.uuid)) {
			if (AppConfig.multiroomEnabled) {
				loadSelectedBackground();
				if(fallbackIcon !=null) {
					holder.itemLayout.getChildAt(1).setBackground(fallbackIcon);
				}
			} else {
				holder.itemLayout.getChildAt(1).setBackgroundDrawable(ResourceUtils.getDrawableByName(WAApplication.instance, 0,"devicemanage_devicelist_014_pro"));
				holder.selectionMark.setVisibility(View.GONE);
			}
			if(holder.selectedIcon !=null) {
				holder.selectedIcon.setVisibility(View.VISIBLE);
			}	
		}else {
			if (AppConfig.multiroomEnabled) {
				holder.itemLayout.getChildAt(1).setBackgroundResource(0);
			}else {
				if(getSlaveCount(item.devInfoExt.getDlnaSlaveList()) == 0) {
					Drawable bgd = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_021_pro");
					if (bgd != null) {
						holder.itemLayout.getChildAt(1).setBackgroundDrawable(bgd);
					}
				} else {
					Drawable bgd = ResourceUtils.getDrawableByName(WAApplication.instance, 0, "devicemanage_devicelist_015_pro");
					if (bgd != null) {
						holder.itemLayout.getChildAt(1).setBackgroundDrawable(bgd);
					}
				}
			}
			
			// With keepSelectionMark set, the mark's visibility is left as it was.
			if(!AppConfig.keepSelectionMark) {
				holder.selectionMark.setVisibility(View.GONE);
			}
			if(holder.selectedIcon !=null) {
				holder.selectedIcon.setVisibility(View.GONE);
			}	
		}	
	}

	public final class ViewHolder {
		public String itemTag;
		public RelativeLayout itemLayout;
		public RelativeLayout contentLayout;
		public ImageView albumArtImage;
		public TextView deviceNameText;
		public Button actionButton;
		public TextView artistText;
		public TextView albumText;
		public TextView trackTitleText;
		public RelativeLayout volumeLayout;
		public ImageView groupIcon;
		public ImageView volumeIcon;
		public SeekBar volumeSeekBar;
		public SwipeLayout swipeLayout;
		
		public TextView statusText;
		public TextView groupActionText;
		public ImageView playButton;
		public ImageView nextButton;
		public ImageView selectedIcon;
		public View selectionMark;
		public View selectionLine;
		public ImageView sourceIcon;
		public TextView sourceText;
		public ImageView settingIcon;
		public TextView settingText;
		public ImageView prevButton;
		public TextView infoText;
		public ImageView infoIcon;
		public RelativeLayout headerLayout;
		public LinearLayout controlLayout;
		public TextView hintText;
		public View dividerView;
		public TextView groupNameText;
		public ImageView expandGroupIcon;
		public LinearLayout groupChildrenLayout;
		public TextView extraText;
		public TextView detailText;
		public ImageView moreIcon;
		public RelativeLayout bottomLayout;
		public ImageView badgeIcon;
		
		public RelativeLayout footerLayout;
		public ImageView footerIcon;
	}
}
