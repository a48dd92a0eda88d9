/*
 * Gives the top row of the preset list its own layout and fills it with a nested list of saved
 * custom 10-band presets. onBindExtra builds that nested list from this adapter's switch,
 * listener, lock and currentName state. onApplyExtra gives the nested list a tinted rounded
 * background and stretches every row to the parent's width.
 */
package app.equalizer

import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import app.eq.ui.CustomEqListAdapter
import app.eq.ui.EqPresetAdapter
import app.eq.ui.EqPresetAdapter.PresetViewHolder as PresetHolder
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQType

class EqualizerHeaderAdapter(context: Context) : EqPresetAdapter(context) {
    override fun getLayoutForViewType(viewType: Int): Int {
        return if (viewType == topViewType) {
            R.layout.item_neweq_top_v2_view
        } else super.getLayoutForViewType(viewType)
    }

    override fun onBindExtra(context: Context, presetHolder: PresetHolder, position: Int) {
        // Holders whose layout has no customEqList are left unbound.
        if (presetHolder.customEqList == null) return
        presetHolder.customEqList!!.setLayoutManager(LinearLayoutManager(context))
        // A fresh nested adapter is created on every bind, so each rebind picks up the current
        // switch, lock, listener and currentName values rather than keeping older ones.
        val adapter = CustomEqListAdapter(context)
        adapter.replaceItems(
            EqUtils.getCustoms(EQType._10band) as ArrayList<String>?,
            currentName
        )
        adapter.setSwitchOn(isSwitchOn())
        adapter.setListener(getListener())
        adapter.setLocked(isLocked())
        presetHolder.customEqList!!.setAdapter(adapter)
    }

    override fun onApplyExtra(presetHolder: PresetHolder) {
        if (presetHolder.customEqList != null) {
            presetHolder.customEqList!!.setBackground(
                ResourceUtils.getDrawable(
                    "bg_ticket_item",
                    ResourceUtils.getColorWithAlpha(
                        0.16f,
                        Color.parseColor("#747480")
                    )
                )
            )
        }
        // The row is forced to MATCH_PARENT width and its params are set back on the view so the
        // change takes effect. A view with no layout params yet is left as it is.
        val layoutParams: ViewGroup.LayoutParams? = presetHolder.itemView.getLayoutParams()
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        if (layoutParams != null) {
            presetHolder.itemView.setLayoutParams(layoutParams)
        }
    }
}
