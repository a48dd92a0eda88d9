package com.galsaza.view.pagesmsccenter

import android.os.Handler
import android.text.TextUtils
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import audio.SourceConstants
import audio.SourceTypeUtils
import com.zentalia.baseui.LoadingBaseFragment
import com.zentalia.wiimu.common.utils.StringUtils
import com.galsaza.AudioPro.R
import com.galsaza.model.DeviceInfoExt
import com.galsaza.model.DeviceProperty
import config.AppConfig
import app.resources3.ResourceIds
import java.util.Locale
import java.util.Observer

class AllPlayViewFragment : LoadingBaseFragment(), Observer {
    private var state = 0
    private var rightMainText: TextView? = null
    private var controlPanel: RelativeLayout? = null
    private var leftIcon: ImageView? = null
    private var uiHandler2: Handler? = null

    // Picks the source icon from the track source; a blank source falls back to the play medium.
    private fun resolveSourceIcon(dev: DeviceInfoExt): Int {
        val source = dev.dlnaTrackSource
        val playMedium = dev.dlnaPlayMedium
        // Branches are tested in order and the first match wins, so a source containing several
        // keys gets the icon of the earliest one; move a branch only with that in mind.
        if (source == null) {
            return R.drawable.icon_source_type_dlna
        } else if (source.contains("_RemoteLocal")) {
            return R.drawable.icon_source_type_phone
        } else if (source.contains("Samba")) {
            return R.drawable.icon_source_type_samba
        } else if (source.contains("USBDiskQueue")) {
            return R.drawable.icon_source_type_usb
        } else if (source.contains("MyFavouriteQueue")) {
            return R.drawable.icon_source_type_dlna
        } else if (source.equals("RadioNet", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_025_selected
        } else if (source.contains(SourceConstants.ExtTianTianMusic)) {
            return R.drawable.sourcemanage_sourcehome_004_selected
        } else if (source.contains(SourceConstants.ExtTTPodSearch)) {
            return R.drawable.sourcemanage_sourcehome_004_selected
        } else if (source.contains("TuneIn")) {
            return R.drawable.tunein_logo
        } else if (source.contains("bralaVio")) {
            return R.drawable.sourcemanage_sourcehome_018_selected
        } else if (source.contains("Douban")) {
            return ResourceIds.getDrawableId("douban_logo")
        } else if (source.contains("Pandora")) {
            // Pandora played through Alexa gets its own icon, decided by the play medium rather
            // than the source.
            if (playMedium?.uppercase(Locale.getDefault()) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            }
            return R.drawable.sourcemanage_sourcehome_005_selected
        } else if (source.contains("Ximalaya")) {
            return ResourceIds.getDrawableId("ximalaya_logo")
        } else if (source.uppercase(Locale.getDefault()).contains("SPOTIFY")) {
            return R.drawable.spotify_logo
        } else if (source.contains("jalsaLin")) {
            return R.drawable.sourcemanage_sourcehome_008_selected
        } else if (SourceTypeUtils.isQQMusic(source)) {
            return ResourceIds.getDrawableId("qqmusic_logo")
        } else if (source.contains("Qingtingfm")) {
            return ResourceIds.getDrawableId("qingting_logo")
        } else if (source.contains("QPLAY")) {
            return R.drawable.sourcemanage_sourcehome_012_selected
        } else if (source.contains("QQFM")) {
            return R.drawable.sourcemanage_sourcehome_015_selected
        } else if (source.contains("Tidal")) {
            return ResourceIds.getDrawableId("tidal_logo")
        } else if ("TIDAL_CONNECT".equals(playMedium, ignoreCase = true)) {
            return ResourceIds.getDrawableId("tidal_connect")
        } else if (source.contains("Rhapsody")) {
            return ResourceIds.getDrawableId("torraria_logo")
        } else if (source.contains("AldiLife")) {
            return R.drawable.sourcemanage_sourcehome_aldi_selected
        } else if (source.contains("Veltabex")) {
            return ResourceIds.getDrawableId("veltabex_logo")
        } else if (source.contains("Deezer")) {
            return if (AppConfig.useNewSourceIcons) R.drawable.playview_source_deezer_new else R.drawable.playview_source_deezer
        } else if (source.contains("Roon")) {
            return R.drawable.sourcemanage_sourcehome_053_default
        } else if (source.contains("IxsaVex")) {
            return R.drawable.sourcemanage_sourcehome_049
        } else if (source.contains("ElmeTec")) {
            return R.drawable.sourcemanage_sourcehome_050_default
        } else if (source.contains("SoundCloud")) {
            return R.drawable.sourcemanage_sourcehome_051_default
        } else if (source.contains("Plex")) {
            return R.mipmap.play_view_logo_plex
        } else if (dev.isRadioParadise) {
            return R.drawable.sourcemanage_sourcehome_052_default
        } else if (dev.isSoundtrack) {
            return R.drawable.sourcemanage_sourcehome_056_default
        } else if (source.contains("Prime")) {
            return if (AppConfig.useNewSourceIcons) R.drawable.prime_music_icon_muzo2 else R.drawable.prime_music_icon_image
        } else if (source.uppercase(Locale.US).contains("Amazon Music".uppercase(Locale.US))) {
            return if (AppConfig.useNewSourceIcons) R.drawable.prime_music_icon_muzo2 else R.drawable.prime_music_icon_image
        } else if (source.equals("Zentalia Radio", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_048_default_muzo2
        } else if (source.equals("NEWTUNEIN", ignoreCase = true)) {
            return R.drawable.tunein_logo
        } else if (source.equals("SleepRadio", ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_054_default
        } else if ("AUDIBLE".equals(source, ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_audible
        } else if (source.uppercase(Locale.getDefault()).contains("Kindle Books".uppercase(Locale.getDefault()))) {
            return R.drawable.sourcemanage_sourcehome_032_muzo2
        } else if (source.uppercase(Locale.getDefault()).contains("SIRIUSXM")) {
            return R.drawable.sourcemanage_sourcehome_siriusxm
        } else if (source.uppercase(Locale.getDefault()).contains("SAAVN".uppercase(Locale.getDefault()))) {
            return R.drawable.sourcemanage_sourcehome_033_muzo2
        } else if ("CAST".equals(playMedium, ignoreCase = true)) {
            return R.drawable.icon_source_type_chromecast
        } else if ("SQUEEZELITE".equals(playMedium, ignoreCase = true)) {
            return R.drawable.sourcemanage_sourcehome_055_default
        } else if (source.trim { it <= ' ' }.isEmpty()) {
            // A null play medium fails every comparison in this block, because == and the nullable
            // equals() both return false for null. It falls through to the DLNA default.
            if (playMedium == "AIRPLAY" || playMedium.equals("ROON", ignoreCase = true)) {
                return R.drawable.icon_source_type_airplay
            } else if (playMedium == "BLUETOOTH") {
                return R.drawable.icon_source_type_bt
            } else if (playMedium == "LINE-IN") {
                return R.drawable.icon_menu_interf_bp
            } else if (playMedium == "SECORD_LINEIN") {
                return if (AppConfig.useMuzo2LineInIcon) R.drawable.sourcemanage_sourcehome_linein2_selected_muzo2 else R.drawable.sourcemanage_sourcehome_linein2_selected
            } else if (playMedium?.uppercase(Locale.US) == "FM") {
                return R.drawable.sourcemanage_sourcehome_radio_selected
            } else if (playMedium == "SONGLIST-LOCAL_TF") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium == "OPTICAL") {
                return R.drawable.icon_optical_in
            } else if (playMedium == "SECOND_OPTICAL") {
                return R.drawable.icon_optical_in
            } else if (playMedium?.uppercase(Locale.US) == "UDISK") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium?.uppercase(Locale.US) == "EXTERNAL_TFCARD") {
                return R.drawable.icon_menu_tf_pressed
            } else if (playMedium?.uppercase(Locale.US) == "EXTERNAL_USB") {
                return R.drawable.icon_source_type_usb
            } else if (playMedium?.uppercase(Locale.US) == "SPOTIFY") {
                return R.drawable.spotify_logo
            } else if (SourceTypeUtils.isAliRpc(playMedium)) {
                return R.drawable.icon_source_type_alirpc
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            } else if (playMedium.equals("RCA", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_rca
            } else if (playMedium?.uppercase(Locale.US) == "CO_AXIAL") {
                return R.drawable.sourcemanage_sourcehome_037_selected
            } else if (playMedium?.uppercase(Locale.US) == "SECOND_CO_AXIAL") {
                return R.drawable.sourcemanage_sourcehome_037_selected
            } else if (playMedium.equals("XLR", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_035_selected
            } else if (playMedium.equals("HDMI", ignoreCase = true)) {
                // Muzo2 projects use their own HDMI icon. Other projects, and the case with no
                // current device, get the standard one.
                if (getCurrentDevice() != null && DeviceProperty.ProjectChecker.isMuzo2Project(getCurrentDevice()?.project)) {
                    return R.drawable.sourcemanage_sourcehome_043_selected_muzo2
                }
                return R.drawable.sourcemanage_sourcehome_043_selected
            } else if (playMedium.equals("CD", ignoreCase = true)) {
                return R.drawable.sourcemanage_sourcehome_047_selected
            } else if (playMedium?.uppercase(Locale.US) == "PHONO") {
                return R.drawable.sourcemanage_sourcehome_049_selected
            } else if (playMedium?.uppercase(Locale.US) == "TV") {
                return R.drawable.sourcemanage_sourcehome_tv
            } else if (playMedium?.uppercase(Locale.US) == "ARC") {
                return R.drawable.selector_icon_menu_arc
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_PANDORA") {
                return R.drawable.sourcemanage_sourcehome_pandora_026
            } else if (playMedium?.uppercase(Locale.US) == "ALEXA_AUDIBLE") {
                return R.drawable.sourcemanage_sourcehome_audible
            } else {
                return R.drawable.icon_source_type_dlna
            }
        } else {
            // A non-blank source that matched no key is shown with the DLNA icon.
            return R.drawable.icon_source_type_dlna
        }
    }

    // Enables the player controls that the current track source supports.
    private fun applyChannelFlags(dev: DeviceInfoExt?) {
        // A missing device, or a blank source below, returns without calling setControlsEnabled,
        // so the controls keep their previous state.
        if (dev == null) {
            return
        }
        val source = dev.dlnaTrackSource
        if (StringUtils.isBlank(source)) {
            return
        }
        val flags: BooleanArray
        if (source!!.contains("Douban")) {
            // Each array holds six positional flags for setControlsEnabled, and every branch must
            // supply all six in the same order.
            flags = booleanArrayOf(true, true, false, false, true, true)
        } else if (source.contains("Pandora")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("jalsaLin")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("TuneIn")) {
            flags = booleanArrayOf(true, true, false, false, true, false)
        } else if (source.contains("Qingtingfm")) {
            flags = booleanArrayOf(false, true, false, false, true, false)
        } else if (source.contains("Rhapsody") || source.contains("AldiLife")) {
            flags = booleanArrayOf(false, true, false, false, true, true)
        } else if (source.contains("Veltabex")) {
            flags = booleanArrayOf(false, true, true, true, true, true)
        } else if (source.contains("Deezer")) {
            // Only the exact source "Deezer2" reads per-track behavior. Other Deezer sources get a
            // fixed set.
            if ("Deezer2" == source) {
                val ai = dev.albumInfo
                val beh = ai?.behavior
                val prevBtn: Boolean
                val nextBtn: Boolean
                // Without album info or behavior, both the slot at index 3 and the slot at index 5
                // stay enabled.
                if (ai != null && beh != null) {
                    prevBtn = if (beh.prev != null) beh.prev.enabled else true
                    // The slot at index 5 follows behavior.next.enabled only when next carries no
                    // message. A non-empty message leaves it enabled.
                    nextBtn = if (beh.next != null && TextUtils.isEmpty(beh.next.message)) beh.next.enabled else true
                } else {
                    prevBtn = true
                    nextBtn = true
                }
                flags = booleanArrayOf(false, false, false, prevBtn, true, nextBtn)
            } else {
                flags = booleanArrayOf(false, false, false, false, true, true)
            }
        } else if (source.contains("IxsaVex")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (dev.isSoundtrack) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else if (source.contains("Prime")) {
            // Prime applies the full set first, so any failure in the metadata parsing below
            // leaves that set in place.
            setControlsEnabled(booleanArrayOf(false, true, true, true, true, true))
            val meta = dev.dlnaTrackMetaData
            try {
                // A valid rating URL in the track metadata switches to the reduced control set.
                val ratingUrl = meta!!.substring(meta.indexOf("<upnp:ratingURI>") + 16, meta.lastIndexOf("</upnp:ratingURI>"))
                // The URL passes if either the Android web-URL pattern or URLUtil accepts it.
                if (Patterns.WEB_URL.matcher(ratingUrl).matches() || URLUtil.isValidUrl(ratingUrl)) {
                    setControlsEnabled(booleanArrayOf(false, false, false, true, true, true))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The controls were already applied above, so the shared call at the end is skipped.
            return
        } else if (source.contains("jalsaLin")) {
            flags = booleanArrayOf(false, false, false, false, true, true)
        } else {
            return
        }

        setControlsEnabled(flags)
    }
}
