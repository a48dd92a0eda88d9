/*
 * Shows the same per-band equalizer rows as BandEqAdapter, but each EqBandValue holds the seek bar
 * progress itself rather than a gain. onBindViewHolder puts the stored value straight into the
 * seek bar and shows the matching gain. The seek bar callback writes the new progress back into
 * the same object and passes it to the listener set through setListener. Both the callback and
 * setListener log through Logger2.
 */
package app.eq.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ScaleDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.custom_view.VerticalSeekBar
import config.ThemeColors
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import logging.Logger2
import model.EqBandValue

class BandEqAdapterAlt(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created empty in init. setBands only fills or empties it and never replaces it.
     */
    private var bands: ArrayList<EqBandValue>? = null
    private var listener: OnBandChangeListenerAlt? = null

    class BandViewHolderAlt(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_bass_name)
        val valueView: TextView = itemView.findViewById(R.id.tv_bass_value)
        val seekBar: VerticalSeekBar = itemView.findViewById(R.id.bass_seekbar)
    }

    init {
        bands = ArrayList()
    }

    /**
     * Parses num and formats it again with "#0.0", then trims a trailing ".0", so "-6.0" gives
     * "-6dB". Throws if num does not parse as a number.
     */
    fun formatGain(num: String): String {
        var formatted = DecimalFormat("#0.0").format(num.toDouble())
        formatted = trimZeros(formatted)
        formatted += "dB"
        return formatted
    }

    /**
     * Copies the items, and null empties the list. The RecyclerView is not notified here, so the
     * caller must refresh it.
     */
    fun setBands(items: ArrayList<EqBandValue>?) {
        bands?.clear()
        if (items != null) {
            bands?.addAll(items)
        }
    }

    fun setBandLabel(tvname: TextView, index: Int) {
        // Labels come from the row position alone, and positions past 9 show nothing.
        val name = when (index) {
            0 -> "31Hz"
            1 -> "63Hz"
            2 -> "125Hz"
            3 -> "250Hz"
            4 -> "500Hz"
            5 -> "1kHz"
            6 -> "2kHz"
            7 -> "4kHz"
            8 -> "8kHz"
            9 -> "16kHz"
            else -> ""
        }
        tvname.text = name
    }

    fun setListener(listener: OnBandChangeListenerAlt) {
        this.listener = listener
        Logger2.e("ASDASD", " onProgressChanged mlistener=${this.listener}  listener=$listener ")
    }

    /**
     * Trims only when a '.' follows the first character: "2.50" gives "2.5", "10.0" gives "10",
     * and "100" stays as it is.
     */
    fun trimZeros(value: String): String {
        var trimmed = value
        if (trimmed.indexOf(".") > 0) {
            trimmed = trimmed.replace("0+?$".toRegex(), "")
            trimmed = trimmed.replace("[.]$".toRegex(), "")
        }
        return trimmed
    }

    fun styleSeekBar(holder: BandViewHolderAlt) {
        holder.nameView.setTextColor(ResourceUtils.applyAlpha(0.4f, ThemeColors.titleTextColor))
        holder.valueView.setTextColor(ThemeColors.titleTextColor)
        holder.seekBar.apply {
            val progressBg = Color.parseColor("#121212")
            val thumbColor = intArrayOf(ThemeColors.accentColor, ThemeColors.accentColor)
            val background = ColorDrawable(progressBg)
            val secondaryProgress = ColorDrawable(progressBg)
            val progress = ScaleDrawable(ColorDrawable(ThemeColors.accentColor), Gravity.START, 1f, -1f)
            val progressDrawable = LayerDrawable(arrayOf(background, secondaryProgress, progress))
            progressDrawable.setId(0, android.R.id.background)
            progressDrawable.setId(1, android.R.id.secondaryProgress)
            progressDrawable.setId(2, android.R.id.progress)
            // Keeps the old drawable's bounds so the replacement draws at the right size before
            // the next layout.
            val bounds = holder.seekBar.progressDrawable.bounds
            holder.seekBar.progressDrawable = progressDrawable
            holder.seekBar.progressDrawable.bounds = bounds
            val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),
                intArrayOf()
            )
            val colors = ColorStateList(states, thumbColor)
            holder.seekBar.thumbTintList = colors
        }
    }

    override fun getItemCount(): Int {
        return bands?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val band = bands?.get(position)
        val bandHolder = holder as BandViewHolderAlt
        setBandLabel(bandHolder.nameView, position)
        // Progress maps linearly onto the gain: 0 is -12 dB, 100 is +12 dB
        bandHolder.seekBar.setOnSeekBarChangeListener(null)
        if (band != null) {
            val value = band.value
            bandHolder.seekBar.progress = value
            // Formatting with Locale.US keeps a '.' separator, so formatGain can parse the text
            // back. For example, value 37 gives 37 * 24 / 100 - 12 = -3.12, formatted "-3.1" and
            // shown "-3.1dB". Value 50 shows "0dB".
            val value_format = formatGain(DecimalFormat("#0.0", DecimalFormatSymbols(Locale.US)).format(value.toDouble()*24/100-12))
            bandHolder.valueView.text = value_format
        }
        bandHolder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs for every progress change, whatever fromUser is. It stores the raw progress,
            // not the gain, so the listener receives the value in seek bar units.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Logger2.e("ASDASD", " onProgressChanged listener=$listener")
                band?.value = progress
                listener?.onBandChanged(seekBar, band)
                val value_format = formatGain(DecimalFormat("#0.0", DecimalFormatSymbols(Locale.US)).format(progress.toDouble()*24/100-12))
                bandHolder.valueView.text = value_format
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        styleSeekBar(bandHolder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.item_band_eq1
        // Inflating with no parent means the item root's layout_ attributes are ignored.
        val view = LayoutInflater.from(context).inflate(layout, null)
        return BandViewHolderAlt(view)
    }

    interface OnBandChangeListenerAlt {
        fun onBandChanged(seekBar: SeekBar, band: EqBandValue?)
    }
}
