/*
 * Binds one preset slot of a favorites grid and handles taps on it. bind reads the PresetPlayItem
 * at the given position. It then sets spacing, title, highlight colour, source badge, artwork and
 * opacity, and installs a click listener that calls onPresetClick with the same item and position.
 * onPresetClick runs the empty, Pandora and supported-source checks in the same order as bind, so
 * a dimmed slot shows a toast instead of playing. Device state is read from
 * WAApplication.instance.currentDevice, and shared UI state from AppContext, which the click path
 * also writes through setSelectedPresetName.
 */
package favorites.holder

import base.BaseViewHolder2
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import v4.AppContext
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmdpkit.utils.ToastUtils2
import com.zentalia.lpmsrecyclerview.util.glide.ImageLoader
import com.galsaza.AudioPro.R
import com.galsaza.action.DeviceSettingAction
import com.galsaza.app.WAApplication
import com.galsaza.view.dlg.PresetKeyDialog
import com.galsaza.view.pagesmsccontent.SourceTypeChecker
import com.galsaza.view.pagesmsccontent.menu_favorites.bean.PresetPlayItem
import com.galsaza.view.pagesmsccontent.menu_favorites.page.FragMenuContentFavorites
import com.galsaza.view.pagesmsccontent.search.utils.SearchSourceConfig
import app.navigation.PlaybackNavigator
import app.playlist3.PlayMusicListFactory
import app.resources3.ResourceUtils

class PresetViewHolder(
    private val fragment: FragMenuContentFavorites?,
    itemView: View
) : BaseViewHolder2(itemView) {

    /**
     * Views are looked up once per holder and reused across every bind, so each bind has to reset
     * any view state it may change.
     */
    private var icon: ImageView? = itemView.findViewById(R.id.item_favorites_preset_icon)
    private var title: TextView? = itemView.findViewById(R.id.item_favorites_preset_title)
    private var sourceIcon: ImageView? = itemView.findViewById(R.id.item_favorites_preset_source_icon)

    override fun bind(list: LPPlayMusicList?, position: Int) {
        PlaybackNavigator.onClick(itemView)
        val item = list?.list?.get(position) ?: return
        // A row holding any other item type is left as it was, and its click listener is not
        // replaced.
        if (item !is PresetPlayItem) return

        // Margins change only under a grid layout manager. Position 0 gets a width_18 left margin
        // and every later slot gets width_12, so the first slot sits further from the edge.
        itemView.layoutParams?.apply {
            if (this is GridLayoutManager.LayoutParams) {
                title?.maxWidth = AppContext.resources.getDimensionPixelSize(R.dimen.width_140)
                if (position == 0) {
                    setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.width_18), 0, 0, 0)
                } else {
                    setMargins(AppContext.resources.getDimensionPixelSize(R.dimen.width_12), 0, 0, 0)
                }
            }
        }
        // The normal title colour is set first on every bind so that a highlight from a recycled
        // row does not carry over. The checked colour below may override it.
        title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_main_title))
        if (item.trackName.isNullOrEmpty()) {
            title?.text = ResourceUtils.getString("NewPreset_Empty")
        } else {
            // When toDisplayName returns null, this bind does not set the title text.
            PresetKeyDialog.toDisplayName(item.trackName)?.let { displayName ->
                title?.text = displayName
                val keyword = AppContext.highlightKeyword
                if (keyword != null) {
                    var currentSource: String = AppContext.sourceKey ?: ""
                    var matchText: CharSequence = keyword
                    // while Spotify plays, the album's sub id is matched instead of the keyword
                    if (WAApplication.instance.currentDevice?.devInfoExt?.isSpotifyPlay() == true) {
                        matchText = WAApplication.instance.currentDevice?.devInfoExt?.albumInfo?.subid ?: ""
                        currentSource = "SPOTIFY"
                    }
                    // A highlight needs all three conditions: the same source, a non-empty match
                    // text, and a display name that contains it. Example: sourceKey "X",
                    // item.source "X", keyword "Jazz" and display name "Jazz FM" give the checked
                    // colour. An empty Spotify sub id never highlights.
                    if (currentSource == item.source && matchText.isNotEmpty() && displayName.contains(matchText)) {
                        title?.setTextColor(AppContext.resources.getColor(R.color.color_lpms_checked))
                    }
                }
            }
        }
        // The badge is hidden first and shown only when the source has an entry in the preset icon
        // map, so a slot with an unmapped source carries no badge.
        sourceIcon?.setVisibility(View.GONE)
        SearchSourceConfig.getPresetIcons().get(item.source)?.let {
            sourceIcon?.setVisibility(View.VISIBLE)
            sourceIcon?.setImageResource(it)
        }

        // Empty slots and supported slots load artwork with the preset placeholder at full
        // opacity. The two middle branches show the unauthorized picture at 40% opacity. The
        // Pandora check runs before the supported-source check.
        if (item.isEmpty) {
            ImageLoader.load(
                AppContext.context,
                icon,
                item.trackImage,
                R.drawable.icon_browse_preset,
                null
            )
            itemView.alpha = 1f
        }
        else if (SourceTypeChecker
            .isPandoraSupported(WAApplication.instance.currentDevice, item.source ?: "")
        ) {
            icon?.setImageResource(R.mipmap.pic_unauthorized)
            itemView.alpha = 0.4f
        } else if (!SourceTypeChecker.isSupportedSource(item.source)) {
            icon?.setImageResource(R.mipmap.pic_unauthorized)
            itemView.alpha = 0.4f
        } else {
            ImageLoader.load(
                AppContext.context,
                icon,
                item.trackImage,
                R.drawable.icon_browse_preset,
                null
            )
            itemView.alpha = 1f
        }

        // The listener is replaced on each bind so that a recycled view acts on its current item
        // and position.
        itemView.setOnClickListener { view: View ->  onPresetClick(item, position, this, view) }
    }

    /**
     * Mirrors the branches of bind. Only a non-empty, supported and non-Pandora preset starts
     * playback.
     */
    private fun onPresetClick(
        playItem: LPPlayItem,
        position: Int,
        holder: PresetViewHolder,
        view: View
    ) {
        // The cast holds because bind installs this listener only after checking that the item is
        // a PresetPlayItem.
        val item = playItem as PresetPlayItem
        // Tapping an empty slot does nothing.
        if (item.isEmpty) return
        if (SourceTypeChecker
            .isPandoraSupported(WAApplication.instance.currentDevice, item.source ?: "")
        ) {
            val tips = ResourceUtils.getString("NewPreset_Your____preset_is_expired_after_the____upgrade__Please_preset_it_again__")
            // The source's display name fills both format arguments of the message.
            ToastUtils2.showToast(
                AppContext.context,
                String.format(
                    tips,
                    PlayMusicListFactory.getDisplaySourceName(item.source),
                    PlayMusicListFactory.getDisplaySourceName(item.source)
                )
            )
        } else if (!SourceTypeChecker.isSupportedSource(item.source)) {
            val tips = ResourceUtils.getString("NewPreset_Your____account_has_been_logged_out_on_your_device_")
            ToastUtils2.showToast(
                AppContext.context,
                String.format(
                    tips,
                    PlayMusicListFactory.getDisplaySourceName(item.source)
                )
            )
        } else {
            // Preset numbers are one-based: the slot at position 0 starts preset 1, and position 4
            // starts preset 5.
            DeviceSettingAction.startPlayPreset(
                WAApplication.instance.currentDevice,
                position + 1,
                item.source
            )
            // The stored name is the title as displayed, which is the output of toDisplayName
            // rather than the raw track name.
            AppContext.setSelectedPresetName(holder.title?.text?.toString())
        }
    }
}
