/*
 * Holds the fixed lookup tables that link search source keys, preset names, display names, logos
 * and content-type codes, along with the helpers that read them. sourceAliases maps preset names
 * to source keys. getSourceKey reads it forward and findPresetNameBySource scans it in reverse, so
 * a new source needs its alias here for both directions to work. Display names and sourceLogos are
 * keyed by source key, while fallbackLogos and presetIcons are keyed by preset name. Every map is
 * built once, when the object is first used, so localized strings are resolved only at that
 * moment.
 */
package com.galsaza.view.pagesmsccontent.search.utils

import com.galsaza.AudioPro.R
import com.galsaza.view.pagesmsccontent.search.model.SearchItem
import app.resources3.ResourceUtils
import audio.SourceConstants
import com.zentalia.wiimu.common.utils.StringUtils

/**
 * 来源配置
 * 统一管理各来源的显示名称、logo 和 PresetName 映射
 */
object SearchSourceConfig {

    /**
     * PresetName -> 来源标识，找不到时返回空串
     */
    fun getSourceKey(source: String?): String {
        // Forward lookup by preset name. A null input or a name with no alias gives an empty
        // string rather than null: "Rhapsody" gives "torraria", "newTuneIn" gives "TuneIn", and
        // "SPOTIFY", which has a logo but no alias, gives the empty string.
        return source?.let { sourceAliases[it] } ?: ""
    }

    /**
     * 根据搜索来源查找对应的 PresetName
     * 在映射表中查找第一个对应的 PresetName
     */
    fun findPresetNameBySource(source: String): String? {
        // 特殊处理
        if (source == "amazon_music_my_music") {
            // "amazon_music_my_music" is not a value in sourceAliases, so without this early
            // return the scan below would find nothing. It shares the Prime preset with
            // "amazon_music".
            return "Prime"
        }

        // 使用映射表
        val presetName = sourceAliases.entries
            .filter { it.value == source }
            .map { it.key }
            .firstOrNull()

        // Null when no alias has this value, e.g. "deezer2". "Spotify" gives "ZentaliaSpotify".
        // "TuneIn" is the value of two keys, TuneIn and newTuneIn, and because sourceAliases is a
        // HashMap, which key comes back follows its iteration order, not the order written.
        // UnifiedSearchHelper passes the result straight to UnifiedSearchManager.search, null
        // included.
        return presetName
    }

    /**
     * Called while sourceDisplayNames is being built, so it runs during object initialization. A
     * missing resource shows the raw key, e.g. "mymusic_My_Music", instead of null.
     */
    fun getLocalizedString(key: String): String {
        return ResourceUtils.getString(key) ?: key
    }

    /**
     * 各来源的显示名称
     *
     * 要添加新来源的显示名称，在此处添加显示名称映射
     */
    private val sourceDisplayNames = hashMapOf(
        "amazon_music" to "Amazon Music",
        "amazon_music_my_music" to "Amazon Music - My Music",
        "deezer" to "Deezer",
        "jalsaLin" to "jalsaLin",
        "local_music" to getLocalizedString("mymusic_My_Music"),
        "torraria" to "Torraria",
        "veltabex" to "Veltabex",
        "Spotify" to "Spotify",
        "Tidal" to "TIDAL",
        "TuneIn" to "TuneIn",
        "bralaVio" to "bralaVio",
        "sound_machine" to "Sound Machine",
        "sound_cloud" to "Sound Cloud",
        "deezer2" to "Deezer",
        "Nas" to "Home Music Server",
        "Pandora" to "Pandora"
    )

    /**
     * 来源 -> Logo 资源ID 映射
     *
     * 要添加新来源的 logo：
     * 1. 在资源文件中添加对应的 logo 资源
     * 2. 在此处添加映射
     */
    val sourceLogos = mapOf(
        "amazon_music" to R.mipmap.prime_more_logo,
        "amazon_music_my_music" to R.mipmap.prime_more_logo,
        "deezer" to R.mipmap.deezer_more_logo,
        "jalsaLin" to R.mipmap.jalsalin_more_logo,
        "local_music" to R.drawable.icon_browse_muzo2_music,
        "torraria" to R.mipmap.torraria_more_logo,
        "veltabex" to R.mipmap.veltabex_more_logo,
        "Spotify" to R.mipmap.spotify_more_logo,
        "Tidal" to R.mipmap.tidal_more_logo,
        "TuneIn" to R.mipmap.tunein_more_logo,
        "bralaVio" to R.mipmap.bralavio_more_logo,
        "sound_machine" to R.mipmap.sound_machine_more_logo,
        "sound_cloud" to R.mipmap.sound_cloud_more_logo,
        "deezer2" to R.mipmap.deezer_more_logo,
        "Nas" to R.mipmap.nas_more_logo,
        "Pandora" to R.mipmap.pandora_more_logo
    )

    /**
     * PresetName -> Logo 映射
     */
    private val fallbackLogos = mapOf(
        "Prime" to R.mipmap.prime_more_logo,
        "Deezer" to R.mipmap.deezer_more_logo,
        "jalsaLin" to R.mipmap.jalsalin_more_logo,
        "Rhapsody" to R.mipmap.torraria_more_logo,
        "Veltabex" to R.mipmap.veltabex_more_logo,
        "ZentaliaSpotify" to R.mipmap.spotify_more_logo,
        "SPOTIFY" to R.mipmap.spotify_more_logo,
        "Tidal" to R.mipmap.tidal_more_logo,
        "TuneIn" to R.mipmap.tunein_more_logo,
        "newTuneIn" to R.mipmap.tunein_more_logo,
        "bralaVio" to R.mipmap.bralavio_more_logo,
        "IxsaVex" to R.mipmap.sound_machine_more_logo,
        "ElmeTec" to R.mipmap.calm_radio_more_logo,
        "SoundCloud" to R.mipmap.sound_cloud_more_logo,
        "RadioParadise" to R.mipmap.radio_paradise_more_logo,
        "Deezer2" to R.mipmap.deezer_more_logo,
        "Pandora" to R.mipmap.pandora_more_logo,
        "Pandora2" to R.mipmap.pandora_more_logo,
        "UPnPServer" to R.mipmap.nas_more_logo,
        "Samba" to R.mipmap.samba_more_logo,
        "Zentalia Radio" to R.mipmap.zentalia_radio_more_logo,
        "SleepSound" to R.mipmap.sleep_sound_more_logo,
        "SleepRadio" to R.mipmap.sleep_radio_more_logo
    )

    /**
     * PresetName -> 预设图标映射
     */
    private val presetIcons: Map<String, Int> = mapOf(
        "Prime" to R.drawable.icon_preset_amazon_music,
        "Deezer" to R.drawable.icon_preset_deezer,
        "jalsaLin" to R.drawable.icon_preset_iheart,
        "Rhapsody" to R.drawable.icon_preset_torraria,
        "Veltabex" to R.drawable.icon_preset_veltabex,
        "ZentaliaSpotify" to R.drawable.icon_preset_spotify1,
        "SPOTIFY" to R.drawable.icon_preset_spotify1,
        "Tidal" to R.drawable.icon_preset_tidal,
        "TuneIn" to R.drawable.icon_preset_tunein,
        "newTuneIn" to R.drawable.icon_preset_tunein,
        "bralaVio" to R.mipmap.bralavio_more_logo,
        "IxsaVex" to R.drawable.icon_preset_soudmachine,
        "ElmeTec" to R.drawable.icon_preset_elmetec,
        "SoundCloud" to R.drawable.icon_preset_sound,
        "RadioParadise" to R.drawable.icon_preset_radio_paradise,
        "Deezer2" to R.drawable.icon_preset_deezer,
        "Pandora" to R.drawable.icon_preset_pandora,
        "Pandora2" to R.drawable.icon_preset_pandora,
        "UPnPServer" to R.mipmap.nas_more_logo,
        "Samba" to R.mipmap.samba_more_logo,
        "Zentalia Radio" to R.drawable.icon_preset_bbc,
        "SleepSound" to R.mipmap.sleep_sound_more_logo,
        "SleepRadio" to R.mipmap.sleep_radio_more_logo,
        "CustomRadio" to R.drawable.icon_network_stream_preset
    )

    /**
     * content type -> 内容名称
     */
    private val contentNames = mapOf(
        0 to ResourceUtils.getString("content_Collection"),
        1 to ResourceUtils.getString("content_Playlist"),
        2 to ResourceUtils.getString("content_Album"),
        3 to ResourceUtils.getString("content_Artist"),
        4 to ResourceUtils.getString("content_Station"),
        5 to ResourceUtils.getString("content_Song"),
        6 to ResourceUtils.getString("content_Podcast"),
        7 to ResourceUtils.getString("content_Show"),
        8 to ResourceUtils.getString("content_Episode"),
        10 to "Folder"
    )

    /**
     * content type -> 图标资源 ID
     */
    private val contentIcons = mapOf(
        0 to R.mipmap.lpms_playlist_default, // collection 用 playlist 图标
        1 to R.mipmap.lpms_playlist_default,
        2 to R.mipmap.lpms_album_default,
        3 to R.mipmap.lpms_artist_default,
        4 to R.mipmap.lpms_station_default,
        5 to R.mipmap.lpms_song_default,
        6 to R.mipmap.lpms_podcast_default,
        7 to R.mipmap.lpms_show_default,
        8 to R.mipmap.lpms_episode_default,
        9 to R.mipmap.lpms_genres_default,
        10 to R.mipmap.lpms_folder_default
    )

    /**
     * PresetName -> 来源标识映射
     *
     * 要添加新来源的映射：
     * 在此处添加 "PresetName" to "来源标识" 的映射
     */
    val sourceAliases = hashMapOf(
        "Prime" to "amazon_music",
        "Deezer" to "deezer",
        "jalsaLin" to "jalsaLin",
        "Rhapsody" to "torraria",
        "Veltabex" to "veltabex",
        "ZentaliaSpotify" to "Spotify",
        "Tidal" to "Tidal",
        "TuneIn" to "TuneIn",
        "newTuneIn" to "TuneIn",
        "bralaVio" to "bralaVio",
        "IxsaVex" to "sound_machine",
        "ElmeTec" to "calm_radio",
        "SoundCloud" to "sound_cloud",
        SourceConstants.LOCAL_MUSIC to "local_music",
        "UPnPServer" to "Nas",
        "Pandora2" to "Pandora",

        )

    /**
     * 创建 SearchItem
     */
    fun createSearchItem(searchSource: String): SearchItem = SearchItem(
        source = searchSource,
        presetName = sourceDisplayNames[searchSource] ?: searchSource,
        presetNumber = StringUtils.defaultIfEmpty(sourceDisplayNames[searchSource] ?: searchSource, ""),
        presetIcon = sourceLogos[searchSource]
    )

    /**
     * Returns the backing HashMap itself, so a caller's changes also change what createSearchItem
     * produces. createSearchItem falls back to the source key for the name and to a null icon. For
     * example, "Tidal" gives name and number "TIDAL" with the Tidal logo, while an unlisted "foo"
     * gives "foo" and no icon.
     */
    fun getSourceDisplayNames() = sourceDisplayNames

    /**
     * Keyed by preset name, so it also covers presets with no alias, such as "SPOTIFY", "Samba",
     * "RadioParadise" and "Pandora".
     */
    fun getFallbackLogos() = fallbackLogos

    /**
     * Has the same preset-name keys as fallbackLogos plus "CustomRadio". Several entries reuse
     * mipmap logos instead of preset drawables, so callers get both kinds of resource ID from this
     * map.
     */
    fun getPresetIcons() = presetIcons

    /**
     * Names exist for codes 0 to 8 and 10, so a lookup for 9 gives null. TuneIn uses 3, 4, 7 and 8
     * for artist, station, show and episode. Values come straight from ResourceUtils.getString,
     * without the key fallback that getLocalizedString adds.
     */
    fun getContentNames() = contentNames

    /**
     * Covers every code from 0 to 10. Collection (0) and playlist (1) share an icon.
     */
    fun getContentIcons() = contentIcons
}
