/*
 * Shows one row per equalizer band, each with a frequency label, a gain readout and a vertical
 * seek bar, and writes seek bar moves back into the band objects. onBindViewHolder turns a band's
 * gain into a seek bar position and formatted text. The seek bar callback reverses that
 * conversion, stores the gain in the same band object and hands it to the listener set through
 * setListener. styleSeekBar recolors every row from ThemeColors on each bind.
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
import com.galsaza.view.pagesdevcenter.equalizersettings.model.BandEQInfo
import config.ThemeColors
import java.text.DecimalFormat

class BandEqAdapter(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var bands: ArrayList<BandEQInfo>? = null
    private var listener: OnBandChangeListener? = null
    class BandViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_bass_name)
        val valueView: TextView = itemView.findViewById(R.id.tv_bass_value)
        val seekBar: VerticalSeekBar = itemView.findViewById(R.id.bass_seekbar)
    }
    init {
        bands = ArrayList()
    }
    /**
     * Rounds to one decimal, then drops a trailing ".0": 3.0 gives "3dB" and 3.46 gives "3.5dB".
     * Throws if num does not parse as a number.
     */
    fun formatGain(num: String): String {
        // Format number to 1 decimal place
        var formatted = DecimalFormat("#0.0").format(num.toDouble())

        // Trim unnecessary trailing zeros and the decimal point
        formatted = trimZeros(formatted)

        // Append "dB"
        formatted += "dB"

        return formatted
    }
    /**
     * Copies the items into the adapter's own list, and null just empties it. The RecyclerView is
     * not notified here, so the caller must trigger a refresh for rows to change.
     */
    fun setBands(items: ArrayList<BandEQInfo>?) {
        bands?.clear()
        if (items != null) {
            bands?.addAll(items)
        }
    }
    /**
     * The label depends only on the row position, and positions past 9 get an empty label.
     */
    fun setBandLabel(tvname: TextView, index: Int){
        var name = ""
        when (index) {
            0 -> { name = "31Hz" }
            1 -> { name = "63Hz" }
            2 -> { name = "125Hz" }
            3 -> { name = "250Hz" }
            4 -> { name = "500Hz" }
            5 -> { name = "1kHz" }
            6 -> { name = "2kHz" }
            7 -> { name = "4kHz" }
            8 -> { name = "8kHz" }
            9 -> { name = "16kHz" }
        }
        tvname.text = name
    }
    fun setListener(listener: OnBandChangeListener) {
        this.listener = listener
    }
    /**
     * Trims only when a '.' appears after the first character, so "100" keeps its zeros. For
     * example, "10.0" loses the last zero to give "10.", then loses the dot to give "10".
     */
    fun trimZeros(value: String): String {
        var trimmed = value
        if (trimmed.indexOf(".") > 0) {
            // Remove trailing zeroes
            trimmed = trimmed.replace("0+?$".toRegex(), "")
            // Remove trailing decimal point
            trimmed = trimmed.replace("[.]$".toRegex(), "")
        }
        return trimmed
    }
    fun styleSeekBar(holder: BandViewHolder){
        holder.nameView.setTextColor(ResourceUtils.applyAlpha(0.4f,ThemeColors.titleTextColor))
        holder.valueView.setTextColor(ThemeColors.titleTextColor)
        holder.seekBar.apply {
            val progressBg = Color.parseColor("#121212")
            val thumbColor = intArrayOf(ThemeColors.accentColor, ThemeColors.accentColor)
            val background = ColorDrawable(progressBg)
            val secondaryProgress = ColorDrawable(progressBg)
            // Scales only horizontally from the start edge, because -1 leaves the height unscaled,
            // so the accent fill grows with the bar's level.
            val progress = ScaleDrawable(ColorDrawable(ThemeColors.accentColor), Gravity.START, 1f, -1f)
            val progressDrawable = LayerDrawable(arrayOf(background, secondaryProgress, progress))
            progressDrawable.setId(0, android.R.id.background)
            progressDrawable.setId(1, android.R.id.secondaryProgress)
            progressDrawable.setId(2, android.R.id.progress)
            // The old bounds are copied over so the new drawable draws at the right size before
            // the next layout.
            val bounds = holder.seekBar.progressDrawable.bounds
            holder.seekBar.progressDrawable = progressDrawable
            holder.seekBar.progressDrawable.bounds = bounds
            val states = arrayOf(
                intArrayOf(android.R.attr.state_pressed),  // Pressed
                intArrayOf()                               // Default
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
        val bandHolder = holder as BandViewHolder
        setBandLabel(bandHolder.nameView, position)
        // Detached first so that setting progress below does not fire the previous listener, which
        // would write a gain into the band and notify the listener during binding.
        bandHolder.seekBar.setOnSeekBarChangeListener(null)
        // Update UI; progress is the gain in tenths of a dB, offset by 120
        if (band != null) {
            val value = band.value
            if (value != null) {
                val value_double = value.toDouble()
                // For example, gain 3.5 gives 35 + 120 = 155.
                bandHolder.seekBar.progress = (value_double*10).toInt() + 120
                val value_format = formatGain(value_double.toString())
                bandHolder.valueView.setText(value_format )
            }
        }
        // Handle changes
        bandHolder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // Runs on every progress change, whatever fromUser is. For example, progress 155
            // stores (155 - 120) / 10 = 3.5 and shows "3.5dB". The band is changed in place before
            // the listener sees it.
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                band?.setValue(((progress.toDouble() - 120) / 10))
                listener?.onBandChanged(seekBar, band)
                val value_format = formatGain(((progress-120)/10.0).toString())
                bandHolder.valueView.setText(value_format )
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        styleSeekBar(bandHolder)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.item_band_eq
        // With a null parent, the layout_ attributes on the item root are ignored.
        var view = LayoutInflater.from(context).inflate(layout, null)
        return BandViewHolder(view)
    }
    interface OnBandChangeListener {
        fun onBandChanged(seekBar: SeekBar, band: BandEQInfo?)
    }
}
