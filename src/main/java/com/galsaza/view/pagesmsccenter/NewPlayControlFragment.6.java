package com.galsaza.view.pagesmsccenter;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.palette.graphics.Palette;
import app.resources3.ResourceIds;
import app.resources3.ResourceUtils;
import app.telretia.BralaVioPlayListCallback;
import app.telretia.BralaVioService;
import audio.SourceConstants;
import audio.SourceTypeUtils;
import com.zentalia.lpmdpkit.bean.LPPlayItem;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;
import com.galsaza.AudioPro.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.DoubanAlbumInfo;
import com.galsaza.model.GuiBehavior;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.service.DeviceService;
import com.galsaza.view.dlg.AbstractDialogStub;
import config.AppConfig;
import config.ThemeColors;
import java.util.Observer;
import logging.Logger2;
import v4.AppContext;

/**
 * Play control screen. It picks source and play-mode icons, tints controls for the Muzo icon set,
 * and routes like and next actions according to the track source.
 */
public class NewPlayControlFragment extends BasePlayView implements Observer {
    private ImageView backBtn;
    private ImageView favoriteBtn;
    private ImageView repeatButton;
    private ImageView nextButton;
    private ImageView sourceIcon;
    private ImageView playModeIcon;
    private ImageView moreButton;
    private ImageView albumArtView;
    private ImageView albumDetailView;
    private TextView sourceNameText;
    private View rootView;
    /**
     * This must be set before any icon is set, since setTintedIcon and setPlayControlIcons read
     * drawables from it.
     */
    Resources resources = null;
    private ImageView backButton2;

    /**
     * Determines the source icon from the device's track source and play medium.
     * @param mDevInfoExt The player's extended device information
     * @return The source icon resource matching the track source or play medium
     */
    private int getSourceIcon(DeviceInfoExt mDevInfoExt) {
        int imgId = R.drawable.icon_source_type_dlna;

        String trackSource = mDevInfoExt.getDlnaTrackSource();
        String playMedium = mDevInfoExt.getDlnaPlayMedium();

        // A null track source gets the DLNA icon without reading the play medium.
        if (trackSource == null) {
            return R.drawable.icon_source_type_dlna;
        }

        // Branches are tried in order and the first match wins, so a broader substring placed
        // earlier hides later ones. For example "Deezer2" contains "Deezer" and gets the Deezer
        // icon.
        if (trackSource.contains("_RemoteLocal")) {
            return R.drawable.icon_source_type_phone;
        } else if (trackSource.contains("Samba")) {
            return R.drawable.icon_source_type_samba;
        } else if (trackSource.contains("USBDiskQueue")) {
            return R.drawable.icon_source_type_usb;

        } else if (trackSource.contains("MyFavouriteQueue")) {
            return imgId;

        } else if (trackSource.equalsIgnoreCase("RadioNet")) {
            return R.drawable.sourcemanage_sourcehome_025_selected;

        } else if (trackSource.contains(SourceConstants.DLNA_LOCAL_MEDIASOURCE) || trackSource.contains(SourceConstants.DLNA_LOCAL_MEDIASOURCE_SHORT)) {
            return R.drawable.sourcemanage_sourcehome_004_selected;

        } else if (trackSource.contains("TuneIn")) {
            return R.drawable.tunein_logo;

        } else if (trackSource.contains("bralaVio")) {
            return R.drawable.sourcemanage_sourcehome_018_selected;

        } else if (trackSource.contains("Douban")) {
            return ResourceIds.getIdByName("douban_logo");

        } else if (trackSource.contains("Pandora")) {

            if (playMedium != null && playMedium.toUpperCase().equals("ALEXA_PANDORA"))
                //Alexa - Pandora
                return R.drawable.sourcemanage_sourcehome_pandora_026;
            else
                return R.drawable.sourcemanage_sourcehome_005_selected;

        } else if (trackSource.contains("Ximalaya")) {
            return ResourceIds.getIdByName("ximalaya_logo");

        } else if (trackSource.toUpperCase().contains("SPOTIFY")) {
            return R.drawable.spotify_logo;

        } else if (trackSource.contains("jalsaLin")) {
            return R.drawable.sourcemanage_sourcehome_008_selected;

        } else if (SourceTypeUtils.isQQMusicSource(trackSource)) {
            return ResourceIds.getIdByName("qqmusic_logo");

        } else if (trackSource.contains("Qingtingfm")) {
            return ResourceIds.getIdByName("qingting_logo");

        } else if (trackSource.contains("QPLAY")) {
            return R.drawable.sourcemanage_sourcehome_012_selected;

        } else if (trackSource.contains("QQFM")) {
            return R.drawable.sourcemanage_sourcehome_015_selected;

        } else if (trackSource.contains("Tidal")) {
            return ResourceIds.getIdByName("tidal_logo");
        }else if("TIDAL_CONNECT".equalsIgnoreCase(playMedium)){
            return ResourceIds.getIdByName("tidal_connect");
        }
        else if (trackSource.contains("Rhapsody")) {
            return ResourceIds.getIdByName("torraria_logo");

        } else if (trackSource.contains("AldiLife")) {
            return R.drawable.sourcemanage_sourcehome_aldi_selected;

        } else if (trackSource.contains("Veltabex")) {
            return ResourceIds.getIdByName("veltabex_logo");

        } else if (trackSource.contains("Deezer")) {
            return AppConfig.isMuzoTheme ? R.drawable.playview_source_deezer_new : R.drawable.playview_source_deezer;
        } else if (trackSource.contains("Roon")) {
            return R.drawable.sourcemanage_sourcehome_053_default;
        } else if (trackSource.contains("IxsaVex")) {
            return R.drawable.sourcemanage_sourcehome_049;
        } else if(trackSource.contains("ElmeTec")) {
            return R.drawable.sourcemanage_sourcehome_050_default;
        } else if(trackSource.contains("SoundCloud")) {
            return R.drawable.sourcemanage_sourcehome_051_default;
        } else if(mDevInfoExt.isRadioParadise()) {
            return R.drawable.sourcemanage_sourcehome_052_default;
        } else if(mDevInfoExt.isSoundtrack()) {
            return R.drawable.sourcemanage_sourcehome_056_default;
        } else if(trackSource.contains("Prime")) {
            return AppConfig.isMuzoTheme ? R.drawable.prime_music_icon_muzo2 : R.drawable.prime_music_icon_image;
        } else if ("CAST".equalsIgnoreCase(playMedium)) {
            return R.drawable.icon_source_type_chromecast;
        } else if ("SQUEEZELITE".equalsIgnoreCase(playMedium)) {
            return R.drawable.sourcemanage_sourcehome_055_default;
        }

        //If we have not figured out the play source thus far, use PlayMedium
        else if (trackSource.trim().length() == 0) {
            if (playMedium.equals("AIRPLAY") || playMedium.equalsIgnoreCase("ROON")) {
                return R.drawable.icon_source_type_airplay;
            } else if (playMedium.equals("BLUETOOTH")) {
                return R.drawable.icon_source_type_bt;
            } else if (playMedium.equals("LINE-IN")) {
                // LINE-IN
                return R.drawable.icon_menu_interf_bp;
            } else if (playMedium.equals("SECORD_LINEIN")) {
                // SECORD_LINEIN
                return AppConfig.isMuzoIconSet ? R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 : R.drawable.sourcemanage_sourcehome_linein2_selected;
            } else if (playMedium.toUpperCase().equals("FM")) {
                // FM Radio
                return R.drawable.sourcemanage_sourcehome_radio_selected;
            } else if (playMedium.equals("SONGLIST-LOCAL_TF")) {
                // device player tf card
                return R.drawable.icon_source_type_usb;
            } else if (playMedium.equals("OPTICAL") || playMedium.equals("SECOND_OPTICAL")) {
                return R.drawable.icon_optical_in;
            } else if (playMedium.toUpperCase().equals("UDISK")) {
                return R.drawable.icon_source_type_usb;

            } else if (playMedium.toUpperCase().equals("EXTERNAL_TFCARD")) {
                return R.drawable.icon_menu_tf_pressed;
            } else if (playMedium.toUpperCase().equals("EXTERNAL_USB")) {
                return R.drawable.icon_source_type_usb;

            } else if (playMedium.toUpperCase().equals("SPOTIFY")) {
                return R.drawable.spotify_logo;

            } else if (SourceTypeUtils.isAliRpcSource(playMedium)) {
                return R.drawable.icon_source_type_alirpc;

            } else if (playMedium.toUpperCase().equals("ALEXA_PANDORA")) {
                return R.drawable.sourcemanage_sourcehome_pandora_026;
            } else if (playMedium.toUpperCase().equals("RCA")) {
                return R.drawable.sourcemanage_sourcehome_rca;

            } else if (playMedium.toUpperCase().equals("CO_AXIAL") || playMedium.toUpperCase().equals("SECOND_CO_AXIAL")) {
                return R.drawable.sourcemanage_sourcehome_037_selected;

            } else if (playMedium.toUpperCase().equals("XLR")) {
                return R.drawable.sourcemanage_sourcehome_035_selected;

            } else if (playMedium.toUpperCase().equals("HDMI")) {
                // HDMI has its own icon when the current device belongs to a Muzo2 project; with
                // no current device the standard icon is used.
                return (getCurrentDeviceItem() != null && DeviceProperty.DevicePropertyChecks.isMuzo2Project(getCurrentDeviceItem().project))
                        ? R.drawable.sourcemanage_sourcehome_043_selected_muzo2
                        : R.drawable.sourcemanage_sourcehome_043_selected;

            } else if (playMedium.toUpperCase().equals("CD")) {
                return R.drawable.sourcemanage_sourcehome_047_selected;

            } else if (playMedium.toUpperCase().equals("PHONO")) {
                return R.drawable.sourcemanage_sourcehome_049_selected;

            } else if (playMedium.toUpperCase().equals("TV")) {
                return  R.drawable.sourcemanage_sourcehome_tv;

            } else if (playMedium.toUpperCase().equals("ARC")) {
                return R.drawable.selector_icon_menu_arc;
            }
        }

        // Any source or medium not matched above gets the DLNA icon.
        return imgId;
    }


    /**
     * Sets the icon on the target view, tinted by its enabled state when the Muzo icon set is used.
     */
    private void setTintedIcon(int resId, ImageView target) {
        // Non-positive ids and a missing view are ignored, so the view keeps its current image.
        if (resId<=0)
            return;

        if (target == null)
            return;

        Drawable d = resources.getDrawable(resId);
        if (d == null)
            return;
        d = ResourceUtils.wrapDrawable(d);
        if (d == null)
            return;

        // Outside the Muzo icon set the drawable is shown untinted. Inside it, only the repeat,
        // play-mode and second back button are tinted.
        if (AppConfig.isMuzoIconSet) {
            if (target == repeatButton) {
                int enabledColor = ThemeColors.searchBarColor;
                int disabledColor = ThemeColors.switchOffColor;

                // When the view is disabled, both states use the same color, so the icon looks the
                // same however its state changes.
                if (!target.isEnabled()) {
                    enabledColor = ThemeColors.volumeTrackColor;
                    disabledColor = enabledColor;
                }

                ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, disabledColor);
                if (cs != null)
                    d = ResourceUtils.tintDrawable(d, cs);
            } else if (target == playModeIcon) {
                // An enabled play-mode icon keeps its own colors; only the disabled one is
                // recolored.
                if (!target.isEnabled()) {
                    int enabledColor = ThemeColors.volumeTrackColor;
                    ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, enabledColor);
                    if (cs != null)
                        d = ResourceUtils.tintDrawable(d, cs);
                }
            } else if (target == backButton2) {
                int enabledColor = ThemeColors.searchBarColor;
                int disabledColor = ThemeColors.switchOffColor;

                if (!target.isEnabled()) {
                    enabledColor = ThemeColors.volumeTrackColor;
                    disabledColor = enabledColor;
                }

                ColorStateList cs = ResourceUtils.createColorStateList(enabledColor, disabledColor);
                if (cs != null)
                    d = ResourceUtils.tintDrawable(d, cs);
            }
        }

        if (d != null)
            target.setImageDrawable(d);
    }


    private void checkTrackLiked(String trackSource, long songId) {
        BralaVioService.getFavorites(new BralaVioPlayListCallback() {
            @Override
            public void onSuccess(LPPlayMusicList list) {
                dismissLoadingView();
                // An empty or missing list, no matching id, or an error all mark the track as not
                // liked. The loading view is dismissed on every path.
                if (list!= null && list.getList() != null && !list.getList().isEmpty()) {
                    for (LPPlayItem item : list.getList()) {
                        if (item == null) continue;
                        if (TextUtils.isEmpty(item.getTrackId())) continue;

                        // Ids are compared as decimal strings. Song id 42 matches a favorite whose
                        // track id is "42".
                        if (item.getTrackId().equals(String.valueOf(songId))) {
                            updateFavoriteState(true);
                            return;
                        }
                    }
                }
                updateFavoriteState(false);
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingView();
                updateFavoriteState(false);

            }
        });
    }


    private void refreshMoreButton() {
        if (AppConfig.isMuzoTheme &&  moreButton != null) {
            // This reads the drawable through AppContext, not the fragment's resources field.
            Drawable d = AppContext.resources.getDrawable(R.drawable.plyctrl_more_btn_muzo2_new);
            int enableColor = ThemeColors.searchBarColor;
            int disableColor = ThemeColors.switchOffColor;

            // Only the enabled color changes when the button is disabled; the disabled color stays
            // switchOffColor.
            if (!moreButton.isEnabled()) {
                enableColor = ThemeColors.volumeTrackColor;
            }

            ColorStateList cs = ResourceUtils.createColorStateList(enableColor, disableColor);
            if (cs != null)
                d = ResourceUtils.tintDrawable(d, cs);

            moreButton.setImageDrawable(d);
        }
    }

    private void setShuffleIcon(int iconId) {
        // The icon only changes under the Muzo theme.
        if(AppConfig.isMuzoTheme)
            setTintedIcon(iconId, nextButton);
    }

    private boolean isSkipDisabled(DeviceInfoExt deviceExt) {
        // Skipping is only restricted for station-network playback. Without album info it is
        // allowed.
        if (deviceExt != null &&
                ("STATION-NETWORK".equalsIgnoreCase(deviceExt.getDlnaPlayMedium()))) {

            if (deviceExt.albumInfo == null)
                return false;

            // The source name must be exactly "Deezer" or "Deezer2", ignoring case.
            if ("Deezer".equalsIgnoreCase(deviceExt.getDlnaTrackSource())) {
                if (deviceExt.albumInfo.isFreemium())
                    return true;
            } else if ("Deezer2".equalsIgnoreCase(deviceExt.getDlnaTrackSource())) {
                // For Deezer2 the answer follows the server's seek flag. If that behavior is
                // missing, skipping is allowed.
                if (deviceExt.albumInfo.behavior != null && deviceExt.albumInfo.behavior.getSeek() != null) {
                    return !deviceExt.albumInfo.behavior.getSeek().getEnabled();
                }
            }
        }

        return false;
    }

    private boolean isSeekRestricted() {
        DeviceInfoExt deviceExt = getDeviceInfoExt();
        // Missing device info counts as restricted.
        return deviceExt == null || deviceExt.isRadioParadise() || SourceTypeUtils.restrictsSeek(getDeviceInfoExt().getDlnaTrackSource()) || SourceTypeUtils.usesSongIdFavorites(getDeviceInfoExt().getDlnaTrackSource());
    }

    private void setBackIcon(int resId) {
        if (backBtn != null) {
            // The background is cleared so only the icon drawable shows.
            backBtn.setBackground(null);
        }

        setTintedIcon(resId, backBtn);
    }

    private void setPlayModeIcon(int resId) {
        setTintedIcon(resId, playModeIcon);
    }

    /**
     * Static entry point that forwards to the fragment's own dialog method.
     */
    public static void openDialog(NewPlayControlFragment fragment, AbstractDialogStub dialogStub) {
        fragment.showDialogInternal(dialogStub);
    }

    private boolean isPlaybackLocked() {
        return false;
    }

    private void updatePlayModeIcon( DeviceInfoExt playStatus ){
        if (playModeIcon == null)
            return;

        // The play status must not be null.
        switch( playStatus.getDlnaPlayMode()){
            case 0: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main );
                break;
            }
            case 1: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtloopsingle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtloopsingle_main );
                break;
            }
            case 2: {
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main );
                break;
            }
            case 3: {
                // Mode 3 is stored locally as 2 and shown with the shuffle icon.
                playStatus.setDlnaPlayModeByLocal(2);
                if(AppConfig.isMuzoIconSet)
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main_muzo2 );
                else
                    setPlayModeIcon( R.drawable.select_icon_playtrl_cvtshuffle_main );
                break;
            }
            case 4: {
                // Mode 4 has no Muzo variant.
                setPlayModeIcon( R.drawable.select_icon_playtrl_cvtdefault_main );
                break;
            }
            // Unknown modes are reset locally to 0 and get the non-Muzo list-loop icon even when
            // the Muzo icon set is on.
            default :
                playStatus.setDlnaPlayModeByLocal( 0 );
                setPlayModeIcon( R.drawable.select_icon_playtrl_cvtlooplist_main );
                break;
        }
    }

    private void applyPaletteBackground(Palette palette ) {
        Palette.Swatch vib = palette.k();
        Palette.Swatch lVib = palette.g();
        Palette.Swatch drkVib = palette.i();
        Palette.Swatch dMated = palette.f();

        // -1 marks "no swatch found". A swatch color of exactly -1 (opaque white, 0xFFFFFFFF) is
        // treated the same and falls back to the hint color.
        int bgColor = -1;

        // The first non-null swatch, in the order checked, gives the background.
        if( vib != null ){
            bgColor = vib.e();
        }else if ( lVib != null ){
            bgColor = lVib.e();
        } else if ( drkVib != null ){
            bgColor = drkVib.e();
        } else if ( dMated != null ){
            bgColor = dMated.e();
        }

        if( bgColor != -1 && albumArtView != null) {
            albumArtView.setBackgroundColor(bgColor );
        }else if ( albumArtView != null ){
            albumArtView.setBackgroundColor( ThemeColors.hintTextColor);
        }
        // The shadow overlay is set whether or not a swatch was found.
        if (albumDetailView != null)
            albumDetailView.setImageResource(R.drawable.play_vew_shadow_percent);
    }


    private void refreshPlayModeIcon(int resId) {
        setTintedIcon(resId, playModeIcon);
    }


    private void onLikeClicked(){
        DeviceInfoExt deviceInfo = getDeviceInfoExt();

        if(deviceInfo == null)
            return;

        String dlnaUri = deviceInfo.getDlnaTrackURI();

        final AlbumInfo albumInfo = (AlbumInfo)deviceInfo.albumInfo;

        // Nothing is liked when the track has neither a title nor a URI.
        if(TextUtils.isEmpty( albumInfo.title ) && TextUtils.isEmpty(dlnaUri))
            return;

        String source = deviceInfo.getDlnaTrackSource();

        // Every branch sets playUri to the current track URI before the favorite action.
        if(SourceTypeUtils.hasFavoriteRestrictions(source)) {
            albumInfo.playUri = dlnaUri;

        }else if (SourceTypeUtils.isDoubanSource(source)){
            albumInfo.playUri = dlnaUri;

        }else if (SourceTypeUtils.isTuneInSource(source)) {
            albumInfo.playUri = dlnaUri;

        }else{
            albumInfo.playUri = dlnaUri;
        }


        // Sources with favorite restrictions are tested first, so this rule wins even if the
        // source would also count as Douban or TuneIn.
        if(SourceTypeUtils.hasFavoriteRestrictions(source)){
            if(SourceTypeUtils.canAddToFavorites(source)) {
                toggleFavorite(source, albumInfo);
            } else {
                WAApplication.instance.showDialogTip(getActivity(), true, ResourceUtils.getString("playview_This_song_cannot_be_added_to_Favorites_") );
            }

        }else if(SourceTypeUtils.isDoubanSource(source)) {
            if (!(albumInfo instanceof DoubanAlbumInfo))
                return;

            DoubanAlbumInfo douAlbumInfo = (DoubanAlbumInfo) albumInfo;
            String songLike = douAlbumInfo.Songlike;

            if(favoriteBtn.isEnabled()) {
                // Songlike "1" asks before removing, "0" likes, and any other value does nothing.
                // Nothing happens while the favorite button is disabled.
                if (songLike.trim().equals("1")) {
                    this.confirmRemoveFavorite(source, douAlbumInfo, 0);
                } else if (songLike.trim().equals("0")) {
                    this.likeDoubanSong(douAlbumInfo);
                }
            }

        }else if (SourceTypeUtils.isTuneInSource(source)){
            // TuneIn favorites are sent with the source type set to "TuneIn".
            albumInfo.sourceType = "TuneIn";

            toggleRadioFavorite(source, albumInfo);

        }else if(SourceTypeUtils.usesSongIdFavorites(source)) {
            // Song-id sources add by song id and show the loading view while that runs.
            showLoadingView();
            addToFavorites(source, albumInfo.song_id);
        }else {
            toggleFavorite(source, albumInfo);
        }
    }


    private void showDialogInternal(AbstractDialogStub dialogStub) {
        throw null;
    }


    private void setPlayControlIcons(int playModeIconId, boolean playModeEnabled, int repeatModeIconId, boolean repeatModeEnabled) {
        //Update PlayMode icon
        if (playModeEnabled && playModeIcon.isEnabled()) {
            Drawable d = resources.getDrawable(playModeIconId);
            d = ResourceUtils.tintDrawableWithColor(d, ThemeColors.selectedTextColor );
            playModeIcon.setImageDrawable(d);
        } else {
            setTintedIcon(playModeIconId, playModeIcon);
        }

        //Update Repeat icon
        if (repeatModeEnabled && repeatButton.isEnabled()) {
            Drawable d = resources.getDrawable(repeatModeIconId);
            d = ResourceUtils.tintDrawableWithColor(d, ThemeColors.selectedTextColor );
            repeatButton.setImageDrawable(d);
        } else {
            setTintedIcon(repeatModeIconId, repeatButton);
        }
    }


    private void onNextClicked() {
        DeviceItem currentDevice = getCurrentDeviceItem();
        // With no current device or device info the tap is only logged; nothing is sent.
        if (null == currentDevice) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn currentDeviceItem is null.");
            return;
        }

        DeviceInfoExt deviceInfo = currentDevice.devInfoExt;
        if (null == deviceInfo) {
            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn devInfoExt is null.");
            return;
        }

        String dlnaTrackSource = deviceInfo.getDlnaTrackSource();

        // Deezer特殊处理
        if (dlnaTrackSource.contains("Deezer")  &&
                deviceInfo.getDlnaPlayMedium().equals("STATION-NETWORK")) {

            // Taps are ignored while a Deezer station is transitioning.
            if ("TRANSITIONING".equals(deviceInfo.getDlnaPlayStatus())) {
                return;
            }

            if ("Deezer2".equals(dlnaTrackSource)) {
                // If Deezer2 sends no "next" behavior, the tap does nothing.
                if (deviceInfo.albumInfo != null && deviceInfo.albumInfo.behavior != null && deviceInfo.albumInfo.behavior.getNext() != null) {
                    GuiBehavior.EnabledBean next = deviceInfo.albumInfo.behavior.getNext();

                    // Disabled with a message shows that message. Disabled with an empty message
                    // still skips, because both conditions must hold to block.
                    if (!next.getEnabled() && !TextUtils.isEmpty(next.getMessage())) {
                        showPremiumDialog(next.getMessage());
                    } else {
                        DeviceService provider = WAApplication.instance.getServerProvider();
                        // A missing service provider is only logged, so the tap has no effect.
                        if (provider == null) {
                            Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
                        } else {
                            provider.playNext();
                        }
                    }
                }

                return;
            }

            if (deviceInfo.albumInfo instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo albumInfo = (DeezerAlbumInfo) deviceInfo.albumInfo;
                Logger2.e("MUZO-UI", "Deezer skiplimit:" + albumInfo.skiplimit);
                // A positive skip limit blocks the skip and offers premium. Zero or less skips.
                // Album info of any other type does nothing.
                if (albumInfo.skiplimit > 0) {
                    showPremiumDialog("");
                    return;
                } else {
                    DeviceService provider = WAApplication.instance.getServerProvider();
                    if (provider == null) {
                        Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
                    } else {
                        provider.playNext();
                    }
                }
            }
        } else {
            DeviceService provider = WAApplication.instance.getServerProvider();
            if (provider == null) {
                Logger2.e("MUZO-UI", "NewPlayControlFragment ClickNextBtn provider is null.");
            } else {
                provider.playNext();
            }
        }
    }
}
