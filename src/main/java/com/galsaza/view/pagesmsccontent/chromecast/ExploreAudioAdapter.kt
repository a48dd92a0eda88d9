/*
 * Shows a list of ExploreAudioItem rows in a RecyclerView, each with a title, an accent-tinted
 * icon and a divider line. setItems swaps the backing list reference without notifying the
 * adapter, so the caller decides when the view refreshes. setListener registers the callback that
 * bindItem attaches to each row's click.
 */
package com.galsaza.view.pagesmsccontent.chromecast

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import config.ThemeColors

class ExploreAudioAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * A null list counts as empty: getItemCount returns 0, so no rows are bound.
     */
    private var items: ArrayList<ExploreAudioItem>? = ArrayList()
    private var listener: ExploreAudioListener? = null

    override fun getItemCount(): Int {
        return items?.count() ?: 0
    }

    /**
     * Fills a holder from the item at position, skipping any view the holder lacks. With three
     * items, positions 0 and 1 keep the divider and position 2 hides it, since 2 >= 3 - 1.
     */
    fun bindItem(holder: ExploreAudioViewHolder, position: Int) {
        val item = items?.get(position)
        holder.getTitleView()?.let { tv ->
            tv.setText(item?.title)
            tv.setTextColor(ThemeColors.titleTextColor)
        }
        holder.getLinkIcon()?.let { iv ->
            val drw = ResourceUtils.getTintedDrawable(item?.icon_more, ThemeColors.accentColor)
            iv.setImageDrawable(drw)
        }

        // The listener is read when the row is tapped, while item and position are fixed when the
        // row is bound.
        holder.getRootView()?.setOnClickListener {
            listener?.onItemSelected(item, position)
        }

        // No divider below the last item
        holder.getDividerView()?.visibility = if (position >= itemCount - 1) View.GONE else View.VISIBLE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreAudioViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_chromecast_explore_audio, null)
        val h = ExploreAudioViewHolder(view)
        return h
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns ExploreAudioViewHolder.
        bindItem(holder as ExploreAudioViewHolder, position)
    }

    fun setItems(data: ArrayList<ExploreAudioItem>?) {
        items = data
    }

    fun setListener(l: ExploreAudioListener) {
        listener = l
    }

    interface ExploreAudioListener {
        fun onItemSelected(item: ExploreAudioItem?, position: Int)
    }

    class ExploreAudioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * findViewById yields null when the layout lacks the id, so these fields are nullable and
         * bindItem skips any missing view.
         */
        private val titleView: TextView? = itemView.findViewById(R.id.tv_title)
        private val linkIcon: ImageView? = itemView.findViewById(R.id.iv_link)
        private val rootView: View = itemView
        private val dividerView: View? = itemView.findViewById(R.id.vline)

        fun getTitleView(): TextView? {
            return titleView
        }

        fun getLinkIcon(): ImageView? {
            return linkIcon
        }

        fun getRootView(): View? {
            return rootView
        }

        fun getDividerView(): View? {
            return dividerView
        }
    }
}
