/*
 * Shows a fixed list of seven equalizer presets as radio-button rows in a RecyclerView and reports
 * taps to a registered listener. Each preset pairs a display name with a three-digit command
 * string. setMode stores the active command and redraws every row, and onBindViewHolder checks the
 * row whose command equals that stored value. The checked mark, check icon, divider colour and
 * text colour are recomputed from mode and ThemeColors on each bind.
 */
package com.galsaza.adapter.eq

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.equalizersettings.model.PlaceMentEQInfo
import app.resources3.ResourceUtils

class EQPlacementAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: PlacementListener? = null
    /**
     * Built on first use. The row position is the index into this list, so index 0 (User EQ) is
     * the row that shows the more icon.
     */
    private val placementEQs: ArrayList<PlaceMentEQInfo> by lazy {
        arrayListOf(
            PlaceMentEQInfo("User EQ", "000"),
            PlaceMentEQInfo("Normal", "001"),
            PlaceMentEQInfo("Jazz", "002"),
            PlaceMentEQInfo("Hip Hop", "003"),
            PlaceMentEQInfo("Voice", "004"),
            PlaceMentEQInfo("Rock", "005"),
            PlaceMentEQInfo("Classical", "006")
        )
    }
    /**
     * Command of the active preset. While it is empty, no row is checked.
     */
    private var mode = ""

    override fun getItemCount(): Int {
        return placementEQs.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val placementEQInfo = placementEQs[position]
        val pholder = holder as PlacementViewHolder
        val radioButton = pholder.radioButton
        // Example: after setMode("002") only the Jazz row is checked. A mode matching no command,
        // or an empty one, leaves every row unchecked.
        val checked =
            !TextUtils.isEmpty(mode) && mode == placementEQInfo.eqcommand
        radioButton.isChecked = checked
        radioButton.setTextColor(config.ThemeColors.titleTextColor)
        radioButton.text = placementEQInfo.name
        radioButton.setOnClickListener { onPlacementClicked(placementEQInfo, it) }

        // A new StateListDrawable is built on each bind, so the accent tint follows the current
        // theme. The checked state shows the tinted check icon; the negated state_checked entry
        // shows the plain icon when unchecked.
        val stateListDrawable = StateListDrawable()
        val unCheckedDrawable: Drawable = ResourceUtils.getDrawable("nocheck")
        val checkedDrawable: Drawable = ResourceUtils.getDrawable("setting_line_out_level_check")
        checkedDrawable.setTint(config.ThemeColors.accentColor)
        stateListDrawable.addState(intArrayOf(android.R.attr.state_checked), checkedDrawable)
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_checked), unCheckedDrawable)
        radioButton.setCompoundDrawablesWithIntrinsicBounds(stateListDrawable, null, null, null)
        radioButton.compoundDrawablePadding = WAApplication.appResources
            .getDimensionPixelSize(R.dimen.width_10)

        // Only the first row shows moreView; every other row hides it without keeping its space.
        pholder.moreView.visibility = if (position == 0) View.VISIBLE else View.GONE
        // The divider uses the title text colour at 0.08 alpha, so it tracks the theme.
        pholder.splitView.setBackgroundColor(
            ResourceUtils.getColorWithAlpha(
                0.08f,
                config.ThemeColors.titleTextColor
            )
        )
    }

    private fun onPlacementClicked(placementEQInfo: PlaceMentEQInfo, view: View) {
        // Reports checked as true on every tap. The stored mode is not changed here.
        listener?.onPlacementSelected(placementEQInfo, true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_eq_placement, null)
        return PlacementViewHolder(view)
    }

    class PlacementViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton
        val splitView: View
        val moreView: ImageView

        init {
            radioButton = view.findViewById(R.id.rb_eq)
            splitView = view.findViewById(R.id.v_spilt)
            moreView = view.findViewById(R.id.vmore)
        }
    }

    /**
     * Calls a full rebind because changing the mode can uncheck one row and check another.
     */
    fun setMode(mode: String) {
        this.mode = mode
        notifyDataSetChanged()
    }

    interface PlacementListener {
        fun onPlacementSelected(placementEQInfo: PlaceMentEQInfo, checked: Boolean)
    }

    /**
     * Replaces any earlier listener. Until one is set, taps are ignored.
     */
    fun setListener(listener: PlacementListener) {
        this.listener = listener
    }
}
