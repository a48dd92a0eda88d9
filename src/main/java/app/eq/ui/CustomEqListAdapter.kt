/*
 * Binds rows for custom equalizer entries, each a name with a check mark, a divider and a "more"
 * button, by overriding EqPresetAdapter's hooks. The check shows on the row whose name equals
 * currentName, but only while isSwitchOn() is true. Row taps go to the listener's onCustomSelected
 * and "more" taps go to onPresetOrder. Both are ignored while isLocked() is true.
 */
package app.eq.ui

import android.content.Context
import android.view.View
import app.eq.ui.EqPresetAdapter.PresetViewHolder as PresetHolder
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import config.ThemeColors

class CustomEqListAdapter(context: Context) : EqPresetAdapter(context) {
    public override fun getLayoutForViewType(viewType: Int): Int {
        return R.layout.item_neweq_custom_item_v2_view
    }

    protected override fun onApplyExtra(holder: PresetHolder) {
        holder.customRow?.setBackground(null)
    }

    public override fun onBindExtra(context: Context, holder: PresetHolder, position: Int) {
        val name = getItemAt(position)
        val customRow = holder.customRow
        val customText = holder.customText
        var customCheck = holder.customCheck
        val customMoreRow = holder.customMoreRow
        val split = holder.split
        var isSelected = isSwitchOn() && (currentName == name)
        if(customCheck!=null) {
            customCheck.setVisibility(if (isSelected) View.VISIBLE else View.GONE)
        }
        if(split!=null) {
            // The divider is hidden only on the last row.
            split.setVisibility(if (position != itemCount - 1) View.VISIBLE else View.GONE)
        }
        if(customText!=null) {
            customText.setText(name)
        }

        if(customRow !=null) {
            customRow.setOnClickListener(View.OnClickListener { v: View? ->
                onNameClick(name, v)
            })
        }

        if(split!=null) {
            split.setBackgroundColor(ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor))
        }

        if(customMoreRow!=null) {
            // The position is captured at bind time, so the listener gets the row's index as of
            // its last bind.
            customMoreRow.setOnClickListener(View.OnClickListener { v: View? ->
                onNameClickAt(name, position, v)
            })
        }
    }

    /**
     * Replaces the contents of the inherited items list in place when that list is non-null. Null
     * input is ignored, and nothing is notified or reselected.
     */
    fun setCustomItems(items:ArrayList<String>?) {
        if(items==null) {
            return
        }
        var localItems = this.items
        if(localItems!=null) {
            localItems!!.clear()
            localItems!!.addAll(items)
        }

    }

    private fun onNameClick(name: String, v: View?) {
        if (isLocked()) {
            return
        }
        var listener = getListener()
        if (listener != null) {
            listener!!.onCustomSelected(name)
        }
    }
    private fun onNameClickAt(name: String?,position: Int, v: View?) {
        if (isLocked()) {
            return
        }
        var listener = getListener()
        if (listener != null) {
            listener!!.onPresetOrder(name,position)
        }
    }
    override fun selectName(name:String) {
        currentName = name
    }
    /**
     * Works like setCustomItems and also sets currentName. A null list returns before either
     * change.
     */
    override fun replaceItems(items:ArrayList<String>?,selectedName:String) {
        if(items==null) {
            return
        }
        val pitem = this.items
        if(pitem!=null) {
            pitem.clear()
            pitem.addAll(items)
        }
        currentName = selectedName
    }
}
