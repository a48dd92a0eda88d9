package com.galsaza.view.pagesmsccenter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import audio.SourceTypeUtils;
import com.zentalia.wiimu.common.utils.StringUtils;
import com.views.view.CircleImageView;
import com.galsaza.AudioPro.R;
import com.galsaza.action.AlbumInfoDao;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.service.WASlaveListDeviceManager;
import config.AppConfig;
import config.ThemeColors;
import douban.ui.DoubanActionInvoker;
import app.resources3.ResourceUtils;
import app.telretia.BralaVioCallback;
import app.telretia.BralaVioService;

import java.util.List;
import java.util.Observer;

public class NewPlayControlFragment extends BasePlayView implements Observer {

    private final int layoutMode;

    private ImageView badgeImageView;
    private boolean blurEnabled = true;

    Resources resources = null;
    private LinearLayout contentLayout;
    private ImageView backBtn;
    private Button backButton;
    private TextView artistTextView;

    private View rootView;
    private ImageView favoriteBtn;
    private SeekBar progressBar;
    private SeekBar volumeSeekBar;
    private ImageView nextButton;
    private Button rightButton;

    private final int loadingDelay;
    private ImageView previousButton;
    private boolean seekEnabled;
    private ImageView repeatButton;
    private ImageView repeatIconView;
    private ImageView atmosIcon;
    private AlbumInfoDao actionHandler;

    private TextView artistView;
    private TextView appDisplayName;

    private CircleImageView circleCover = null;
    private ImageView albumArtView2;

    int sourceIconRes;

    ImageView thumbDownView;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView deviceNameView;

    /**
     * Chooses how to show the favorite state from the track source. The checks run in order, so a
     * source containing "Prime" stops at the first branch and never reaches the isPrimeSource
     * check below.
     */
    private void refreshFavoriteState(DeviceInfoExt deviceInfoExt) {
        String trackSource = deviceInfoExt.getDlnaTrackSource();
        if (trackSource.contains("Prime")) {
            this.setBadgeVisibility(0);
        } else if (SourceTypeUtils.isDoubanSource(trackSource)) {
            AlbumInfo album = deviceInfoExt.albumInfo;
            if (album instanceof DoubanAlbumInfo) {
                DoubanAlbumInfo doubanAlbum = (DoubanAlbumInfo)album;
                if (this.favoriteBtn.isEnabled()) {
                    // Only a trimmed "1" or "0" changes the icon; any other Songlike value leaves
                    // the current icon as it is.
                    String like = doubanAlbum.Songlike.trim();
                    if (like.equals("1")) {
                        this.updateFavoriteIcon(1);
                    } else if (like.equals("0")) {
                        this.updateFavoriteIcon(0);
                    }
                } else {
                    // A disabled favorite button always gets status -1, whatever the song's like
                    // state.
                    this.updateFavoriteIcon(-1);
                }
            }
        } else if (SourceTypeUtils.isPrimeSource(trackSource)) {
            // Only sources without the substring "Prime" get here, so this remote like check never
            // runs for a source the first branch caught.
            this.checkTrackLiked(trackSource, deviceInfoExt.albumInfo.song_id);
        } else {
            String trackUri = deviceInfoExt.getDlnaTrackURI();
            AlbumInfo albumInfo = deviceInfoExt.albumInfo;
            // Writes the current track URI onto the device's album object so the local lookup
            // below matches the track now playing.
            albumInfo.playUri = trackUri;
            boolean exists;
            if (SourceTypeUtils.isTuneInSource(trackSource)) {
                exists = this.actionHandler.existsTuneInStation(albumInfo);
            } else {
                exists = this.actionHandler.existsFavorite(albumInfo);
            }

            if (this.favoriteBtn.isEnabled()) {
                if (exists) {
                    this.updateFavoriteIcon(1);
                } else {
                    this.updateFavoriteIcon(0);
                }
            } else {
                this.updateFavoriteIcon(-1);
            }
        }
    }

    /**
     * Both outcomes leave the icon in the not-favorite state and close the loading view.
     */
    private void removeRemoteFavorite(long songId) {
        BralaVioService.removeFavorite(songId, false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
            }

            @Override
            public void onError(Throwable throwable) {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * setFavoriteState posts to uiHandler, so the icon change runs on the handler's thread
     * whichever thread calls back.
     */
    private void addRemoteFavorite(long songId) {
        BralaVioService.addFavorite(songId, false, new BralaVioCallback() {
            @Override
            public void onSuccess() {
                NewPlayControlFragment.this.dismissLoadingView();
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_collect_success"));
                NewPlayControlFragment.this.setFavoriteState(true);
            }

            @Override
            public void onError(Throwable throwable) {
                NewPlayControlFragment.this.dismissLoadingView();
                NewPlayControlFragment.this.setFavoriteState(false);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * Clears the button text so only the tinted background shows. The dark theme replaces both the
     * normal and the selected colour. If no ColorStateList is built, the drawable is applied
     * untinted.
     */
    private void applyBackTint() {
        if (this.backButton != null) {
            this.backButton.setText("");
            Drawable originBack = resources.getDrawable(R.drawable.play_home_back_select);
            Drawable mutableBackDrawable = ResourceUtils.mutateDrawable(originBack);
            int normalColor = this.pickIconColor();
            int selectedColor = ThemeColors.hintTextColor;
            if (AppConfig.isDarkTheme) {
                normalColor = ThemeColors.searchBarColor;
                selectedColor = ThemeColors.switchOffColor;
            }
            ColorStateList colorStateList = ResourceUtils.createColorStateList(normalColor, selectedColor);
            if (colorStateList != null) {
                mutableBackDrawable = ResourceUtils.tintDrawable(mutableBackDrawable, colorStateList);
            }

            this.applyBackground(mutableBackDrawable);
        }
    }

    /**
     * Same tinting rules as applyBackTint. The Muzo skin uses its own collapse drawable.
     */
    private void applyRightTint() {
        if (this.rightButton != null) {
            int drawableId = 0;
            if (AppConfig.isMuzoSkin) {
                drawableId = R.drawable.select_playcontroll_view_collapse_muzo2;
            } else {
                drawableId = R.drawable.select_playcontroll_view_collapse;
            }
            Drawable originRightCollapse = resources.getDrawable(drawableId);
            Drawable mutableRightCollapseDrawable = ResourceUtils.mutateDrawable(originRightCollapse);
            int normalColor = this.pickIconColor();
            int selectedColor = ThemeColors.hintTextColor;
            if (AppConfig.isDarkTheme) {
                normalColor = ThemeColors.searchBarColor;
                selectedColor = ThemeColors.switchOffColor;
            }
            ColorStateList colorStateList = ResourceUtils.createColorStateList(normalColor, selectedColor);
            if (colorStateList != null) {
                mutableRightCollapseDrawable = ResourceUtils.tintDrawable(mutableRightCollapseDrawable, colorStateList);
            }

            this.applyRightBackground(mutableRightCollapseDrawable);
        }

    }

    private void applyBackground(final Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (this.backButton == null) {
            return;
        }

        this.backButton.setBackground(drawable);
    }

    private void applyRightBackground(final Drawable drawable) {
        if (drawable == null) {
            return;
        }

        if (this.rightButton == null) {
            return;
        }

        this.rightButton.setBackground(drawable);
    }

    /**
     * A resource id of 0 or less means there is no icon, and the call does nothing.
     */
    private void showFavoriteIcon(int id, int status) {
        if (id <= 0) {
            return;
        }

        this.applyIconTint(id, status);
    }

    private int pickSecondaryColor() {
        return AppConfig.isAltAccent ? ThemeColors.altSubTextColor : ThemeColors.subTextColor;
    }

    private int pickIconColor() {
        int color = AppConfig.isAltAccent ? ThemeColors.searchTextColor : ThemeColors.titleTextColor;
        return color;
    }

    // Status -1 tints with the hint colour, 0 with the icon colour, anything else keeps the drawable's own colours.
    private void applyIconTint(int id, int highlighted) {
        if (id <= 0) {
            return;
        }

        Drawable contentDrawable = this.resources.getDrawable(id);
        if (contentDrawable == null) {
            return;
        }

        contentDrawable = ResourceUtils.mutateDrawable(contentDrawable);
        if (contentDrawable == null) {
            return;
        }

        int color;
        if (highlighted == -1) {
            color = ThemeColors.hintTextColor;
        } else if (highlighted == 0) {
            color = this.pickIconColor();
        } else {
            // -1 is the no-tint marker. An icon colour that equals -1 (opaque white) therefore
            // also leaves the drawable untinted.
            color = -1;
        }

        if (color != -1) {
            contentDrawable = ResourceUtils.applyTint(WAApplication.instance, contentDrawable, color);
            if (contentDrawable == null) {
                return;
            }
        }

        this.favoriteBtn.setImageDrawable(contentDrawable);
    }

    private String getPrimeConfigValue(String key) {
        // Mode 0 is Context.MODE_PRIVATE. Returns "" when the fragment has no activity or the key
        // is absent.
        return this.getActivity() != null ? this.getActivity().getSharedPreferences("PrimeMusicConfig", 0).getString(key, "") : "";
    }

    // The badge is shown only for Deezer tracks of lossless quality.
    private void updateSourceBadge(DeviceInfoExt deviceInfoExt) {
        if (this.badgeImageView == null) {
            return;
        }

        if (deviceInfoExt == null) {
            return;
        }

        String trackSource = deviceInfoExt.getDlnaTrackSource();
        // Visibility 8 is View.GONE and 0 is View.VISIBLE.
        if (StringUtils.isBlank(trackSource)) {
            this.badgeImageView.setVisibility(8);
        } else {
            if (trackSource.contains("Deezer") && deviceInfoExt.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo album = (DeezerAlbumInfo)deviceInfoExt.albumInfo;
                // Either test is enough to show the badge. For example, quality 4 shows it even
                // when actualQuality is not "lossless".
                if (album.quality != 4 && !"lossless".equalsIgnoreCase(album.actualQuality)) {
                    this.badgeImageView.setVisibility(8);
                } else {
                    this.rootView.findViewById(R.id.rl_source);
                    this.badgeImageView.setVisibility(0);
                }
            } else {
                this.badgeImageView.setVisibility(8);
            }

        }
    }

    /**
     * deviceInfoExt must be non-null; only the label view is null-checked.
     */
    private void updateCastingLabel(DeviceInfoExt deviceInfoExt) {
        if (this.appDisplayName == null) {
            return;
        }

        String playMedium = deviceInfoExt.getDlnaPlayMedium();
        if ("CAST".equalsIgnoreCase(playMedium)) {
            String appName = deviceInfoExt.albumInfo.appDisplayName;
            // With an empty app name the label is still made visible, keeping whatever text it had
            // before.
            if (!TextUtils.isEmpty(appName)) {
                this.appDisplayName.setText(String.format(ResourceUtils.getString("Casting__"), appName));
            }

            this.appDisplayName.setTextColor(ThemeColors.hintTextColor);
            this.appDisplayName.setVisibility(0);
        } else {
            this.appDisplayName.setVisibility(8);
        }
    }

    /**
     * Posting lets this be called from any thread. The null checks run later, when the Runnable
     * executes.
     */
    private void updateAtmosIcon(final DeviceInfoExt deviceInfoExt, final boolean enabled) {
        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (NewPlayControlFragment.this.atmosIcon != null && deviceInfoExt != null) {
                    Drawable dolbyDrawable = ResourceUtils.getDrawableByName("dolby_logo_player", ThemeColors.titleTextColor);
                    NewPlayControlFragment.this.atmosIcon.setImageDrawable(dolbyDrawable);
                    if (enabled) {
                        NewPlayControlFragment.this.atmosIcon.setVisibility(View.VISIBLE);
                    } else {
                        NewPlayControlFragment.this.atmosIcon.setVisibility(View.GONE);
                    }

                }
            }
        });
    }

    /**
     * Outside the Muzo skin this always shows the device's own volume.
     */
    private void syncVolumeProgress(DeviceInfoExt deviceInfoExt) {
        if (this.volumeSeekBar == null) {
            return;
        }

        if (AppConfig.isMuzoSkin) {
            DeviceProperty deviceProperty = this.getCurrentDeviceProperty();
            if (deviceProperty == null) {
                // With no current device property, the seek bar is left unchanged, not even set to
                // the device volume.
                return;
            }

            // A device with grouped slaves shows the group volume instead of its own.
            List slaveList = WASlaveListDeviceManager.getInstance().getRelatedDevicesSorted(deviceProperty.uuid);
            if (slaveList != null && slaveList.size() > 0) {
                this.volumeSeekBar.setProgress(this.getGroupVolume());
                return;
            }
        }

        this.volumeSeekBar.setProgress(deviceInfoExt.getDlnaCurrentVolume());
    }

    /**
     * If uiHandler is null, the update is dropped. The liked icon uses status 1 and keeps its own
     * colours; the unliked icon uses status 0 and is tinted with the icon colour.
     */
    private void setFavoriteState(boolean isFavorite) {
        if (this.uiHandler == null) {
            return;
        }

        this.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                int likeID = 0;
                int unlikeID = 0;
                if (AppConfig.isMuzoSkin) {
                    likeID = R.drawable.icon_favorite_p_muzo2;
                    unlikeID = R.drawable.icon_favorite_f_muzo2;
                } else {
                    likeID = R.drawable.icon_favorite_p;
                    unlikeID = R.drawable.icon_favorite_f;
                }

                if (isFavorite) {
                    NewPlayControlFragment.this.showFavoriteIcon(likeID, 1);
                } else {
                    NewPlayControlFragment.this.showFavoriteIcon(unlikeID, 0);
                }

            }
        });
    }

    /**
     * The array maps by index: 0 favorite, 1 repeat icon, 2 device name (and repeat button on
     * Muzo), 3 previous, 4 back, 5 next. A shorter array leaves the later controls untouched, and
     * entries past index 5 are ignored. A null or empty array changes nothing, including the lock
     * visibility below.
     */
    private void updateControlVisibility(boolean[] array) {
        if (array != null && array.length != 0) {
            int i = 0;

            for(int size = array.length; i < size; ++i) {
                if (i == 0) {
                    this.favoriteBtn.setEnabled(array[0]);
                } else if (i == 1) {
                    this.repeatIconView.setEnabled(array[1]);
                } else if (i == 2) {
                    this.deviceNameView.setEnabled(array[2]);
                    if (AppConfig.isMuzoSkin) {
                       this.repeatButton.setEnabled(array[2]);
                    }
                } else if (i == 3) {
                    this.previousButton.setEnabled(array[3]);
                } else if (i == 4) {
                    this.backBtn.setEnabled(array[4]);
                } else if (i == 5) {
                    this.nextButton.setEnabled(array[5]);
                }
            }

            // Visibility follows isEnabled, so a control missing from a short array keeps its
            // earlier enabled state here.
            this.deviceNameView.setVisibility(this.deviceNameView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
            if (AppConfig.isMuzoSkin) {
                this.favoriteBtn.setVisibility(this.favoriteBtn.isEnabled() ? View.VISIBLE : View.GONE);
                this.repeatIconView.setVisibility(this.repeatIconView.isEnabled() ? View.VISIBLE : View.INVISIBLE);
                // This has to come after the lines above: in the compact layout it overrides them,
                // and the favorite button is always hidden.
                if (AppConfig.isCompactLayout) {
                    this.favoriteBtn.setVisibility(View.GONE);
                    this.deviceNameView.setVisibility(this.deviceNameView.isEnabled() ? View.VISIBLE : View.GONE);
                    this.repeatButton.setVisibility(this.repeatButton.isEnabled() ? View.VISIBLE : View.GONE);
                }
            }
            // The lock state decides transport and progress visibility regardless of the enabled
            // flags. When unlocked, previous and next are shown even if they are disabled.
            if (this.isPlaybackLocked()) {
                this.previousButton.setVisibility(View.INVISIBLE);
                this.nextButton.setVisibility(View.INVISIBLE);
                this.progressBar.setVisibility(View.INVISIBLE);
                if (this.currentTimeView != null) {
                    this.currentTimeView.setVisibility(View.INVISIBLE);
                }

                if (this.artistTextView != null) {
                    this.artistTextView.setVisibility(View.INVISIBLE);
                }
            } else {
                this.previousButton.setVisibility(View.VISIBLE);
                this.nextButton.setVisibility(View.VISIBLE);
                this.progressBar.setVisibility(View.VISIBLE);
                if (this.currentTimeView != null) {
                    this.currentTimeView.setVisibility(View.VISIBLE);
                }

                if (this.artistTextView != null) {
                    this.artistTextView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    private void setSeekEnabled(boolean enabled) {
        this.seekEnabled = enabled;
    }

    /**
     * Local is tested first, and any unmatched source falls back to the same removeFavorite path.
     */
    private void dispatchFavoriteRemoval(String trackSource, AlbumInfo albumInfo, long songId) {
        if (SourceTypeUtils.isLocalSource(trackSource)) {
            this.removeFavorite(albumInfo);
        } else if (SourceTypeUtils.isDoubanSource(trackSource)) {
            // Requires a DoubanAlbumInfo here; any other AlbumInfo throws ClassCastException.
            this.unlikeDoubanSong((DoubanAlbumInfo)albumInfo);
        } else if (SourceTypeUtils.isTuneInSource(trackSource)) {
            this.removeTuneInStation(albumInfo);
        } else if (SourceTypeUtils.isPrimeSource(trackSource)) {
            this.removeRemoteFavorite(songId);
        } else {
            this.removeFavorite(albumInfo);
        }
    }

    /**
     * The icon is cleared straight away, without a loading view or waiting for a result.
     */
    private void removeTuneInStation(AlbumInfo albumInfo) {
        this.actionHandler.removeTuneInStation(albumInfo);
        this.updateFavoriteIcon(0);
    }

    /**
     * Shows the loading view before the request. Once the fragment has no activity, each callback
     * returns without touching the UI.
     */
    private void unlikeDoubanSong(DoubanAlbumInfo album) {
        DoubanActionInvoker invoker = new DoubanActionInvoker();
        this.showLoadingView();
        invoker.submitRequest(album.SongID, "unlike_song", new DoubanActionInvoker.ResultCallback() {
            @Override
            public void onSuccess() {
                if (NewPlayControlFragment.this.getActivity() == null) {
                    return;
                }

                NewPlayControlFragment.this.dismissLoadingView();
                if (NewPlayControlFragment.this.uiHandler != null) {
                    // Drops every pending post on uiHandler, including earlier favorite or Atmos
                    // updates, so stale icon changes cannot land after this result.
                    NewPlayControlFragment.this.uiHandler.removeCallbacksAndMessages(null);
                }

                if (NewPlayControlFragment.this.uiHandler != null) {
                    NewPlayControlFragment.this.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            NewPlayControlFragment.this.updateFavoriteIcon(0);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (NewPlayControlFragment.this.getActivity() == null) {
                    return;
                }

                NewPlayControlFragment.this.dismissLoadingView();
                if (NewPlayControlFragment.this.uiHandler != null) {
                    NewPlayControlFragment.this.uiHandler.removeCallbacksAndMessages(null);
                }

                // The unlike failed, so the icon goes back to liked.
                NewPlayControlFragment.this.updateFavoriteIcon(1);
                WAApplication.instance.showDialogTip(NewPlayControlFragment.this.getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_"));
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Messages get only the default handling, so only posted Runnables have an effect.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

}
