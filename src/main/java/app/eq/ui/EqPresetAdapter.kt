/*
 * Lists EQ preset names below a header row, with an EQ on/off switch and a Custom row, and reports
 * taps to a PresetListener. replaceItems rebuilds the list from the caller's names, and
 * getItemViewType picks a layout by position, so each PresetViewHolder holds only the views its
 * layout has. The flags switchOn and locked, together with currentName, steer every bind: which
 * check mark shows, whether the switch is enabled and whether taps reach the listener. Setting
 * them doesn't refresh any row, and subclasses extend binding and theming through onBindExtra and
 * onApplyExtra.
 */
package app.eq.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources3.ResourceUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import config.ThemeColors

/**
 * EQ预设列表适配器
 */
open class EqPresetAdapter constructor(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var listener: PresetListener? = null
    /**
     * When false, bind hides both check marks and unchecks the switch.
     */
    private var switchOn: Boolean = false
    /**
     * While true, taps on the preset and Custom rows are ignored and the switch is disabled.
     */
    private var locked: Boolean = false
    val topViewType = 0
    private val presetTopViewType = 1
    private val bottomViewType = 2
    private val defaultViewType = 3
    /**
     * Preset title that gets the check mark; an empty name or "Custom" puts the mark on the Custom
     * row instead.
     */
    var currentName: String = ""
    /**
     * Assigned once in init, after which only its contents change.
     */
    val items: ArrayList<String>?

    interface PresetListener {
        fun onPresetSelected(name: String?)
        fun onCustomSelected(name: String)
        fun onSwitchToggled(on: Boolean)
        fun onPresetOrder(name: String?, position: Int)
    }

    init {
        this.items = ArrayList<String>()
    }

    fun setListener(listener: PresetListener?) {
        this.listener = listener
    }

    protected fun getListener(): PresetListener? {
        return listener
    }

    fun setSwitchOn(on: Boolean) {
        this.switchOn = on
    }

    protected fun isSwitchOn(): Boolean {
        return switchOn
    }

    open fun isLocked(): Boolean {
        return locked
    }

    open fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    open fun selectName(name: String) {
        this.currentName = name
    }

    /**
     * Example: ["Flat","Rock","Custom","Pop"] becomes ["header","Flat","Rock","Pop"], and only the
     * first "Custom" is dropped. This method doesn't notify the adapter, so the caller must
     * refresh it.
     */
    open fun replaceItems(list: ArrayList<String>?, name: String) {
        this.items?.clear()

        if (list != null) {
            this.items?.addAll(list)
        }
        run {
            val items = this.items
            if (items != null) {
                val iterator = items.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    if (item == "Custom") {
                        // Breaking right after remove keeps the iterator from advancing over the
                        // changed list, which would throw ConcurrentModificationException.
                        items.remove(item)
                        break
                    }
                }
            }
        }
        // Slot 0 holds a placeholder so that the presets start at position 1, matching
        // getItemViewType.
        this.items?.add(0, "header")
        this.currentName = name
    }

    open fun getLayoutForViewType(viewType: Int): Int {
        if (viewType == topViewType) {
            return R.layout.item_neweq_top_view
        } else if (viewType == presetTopViewType) {
            return R.layout.item_preseteq_top_view
        } else if (viewType == defaultViewType) {
            return R.layout.item_preseteq_default_view
        } else if (viewType == bottomViewType) {
            return R.layout.item_preseteq_bottom_view
        }
        return R.layout.item_preseteq_default_view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(getLayoutForViewType(viewType), null)
        return PresetViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (this.items == null) 0 else this.items!!.size
    }

    /**
     * With four items, 0 is top, 1 is preset top, 3 is bottom and 2 is default. The order of
     * checks matters: with two items, position 1 is preset top, not bottom.
     */
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return topViewType
        }
        if (position == 1) {
            return presetTopViewType
        }
        if (position == itemCount - 1) {
            return bottomViewType
        }
        return defaultViewType
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val audioInputViewHolder = holder as PresetViewHolder
        bind(audioInputViewHolder, position)
        // Theming runs after bind, so the state-list track set there replaces any track the
        // checked listener set during setChecked in bind.
        applyTheme(audioInputViewHolder)
    }

    private fun applyTheme(holder: PresetViewHolder) {
        holder.title?.setTextColor(ThemeColors.titleTextColor)
        // Both row backgrounds use the same gray tint at 16% alpha; the divider uses the title
        // color at 8%.
        holder.layout?.getBackground()?.setTint(ResourceUtils.applyAlpha(0.16f, Color.parseColor("#747480")))
        holder.split?.setBackgroundColor(ResourceUtils.applyAlpha(0.08f, ThemeColors.titleTextColor))
        holder.switchRow?.setBackground(ResourceUtils.getTintedDrawable("bg_ticket_item", ResourceUtils.applyAlpha(0.16f, Color.parseColor("#747480"))))
        holder.customRow?.setBackground(ResourceUtils.getTintedDrawable("bg_ticket_item", ResourceUtils.applyAlpha(0.16f, Color.parseColor("#747480"))))
        holder.switchText?.setTextColor(ThemeColors.titleTextColor)
        holder.switchToggle?.setBackground(null)
        val accent: Int = ThemeColors.accentColor
        holder.switchToggle?.setThumbResource(R.drawable.global_switch_thumb)
        // The track gets a color state list built from the hint and accent colors, and it is
        // applied only when the drawable loads.
        val inactiveTrack: Drawable? = ResourceUtils.tintDrawable(ResourceUtils.loadDrawable(WAApplication.instance, 0, "global_switch_track"), ResourceUtils.createColorStateList(ThemeColors.hintTextColor, accent))
        if (inactiveTrack != null) {
            holder.switchToggle?.setTrackDrawable(inactiveTrack)
        }
        holder.image?.setBackgroundDrawable(ResourceUtils.getTintedDrawable("setting_line_out_level_check", accent))
        holder.customCheck?.setBackgroundDrawable(ResourceUtils.getTintedDrawable("setting_line_out_level_check", accent))
        onApplyExtra(holder)
    }

    protected open fun onApplyExtra(holder: PresetViewHolder) {
    }

    protected fun getItemAt(position: Int): String {
        return if (this.items != null) this.items!!.get(position) else ""
    }

    private fun bind(holder: PresetViewHolder, position: Int) {
        val item = this.items?.get(position)
        holder.title?.setText(item)


        // Three cases: with the switch off, both marks are hidden; with it on and no current name
        // or "Custom", only the Custom mark shows; otherwise only the matching title shows the
        // image mark.
        if (this.switchOn) {
            if (TextUtils.isEmpty(this.currentName) || this.currentName == "Custom") {
                holder.customCheck?.visibility = View.VISIBLE
                holder.image?.visibility = View.GONE
            } else {
                holder.customCheck?.visibility = View.GONE
                if (!TextUtils.isEmpty(item)) {
                    // Uses equality, so only the title that matches currentName gets the mark.
                    if (item == this.currentName) {
                        holder.image?.visibility = View.VISIBLE
                    } else {
                        holder.image?.visibility = View.GONE
                    }
                } else {
                    holder.image?.visibility = View.GONE
                }
            }
        } else {
            holder.customCheck?.visibility = View.GONE
            holder.image?.visibility = View.GONE
        }
        // The click lambda captures this row's title, and the listener is not told while locked.
        holder.layout?.setOnClickListener(View.OnClickListener { view: View? ->
            if (!this.locked) {
                if (null != listener) {
                    listener!!.onPresetSelected(item)
                }
            }
        })
        if (this.switchOn) {
            holder.switchToggle?.setChecked(true)
        } else {
            holder.switchToggle?.setChecked(false)
        }
        holder.customText?.setText(ResourceUtils.getString("NewPlayView_Custom"))
        holder.switchText?.setText("EQ")
        // The Custom row always reports the literal "Custom", not the row's title.
        holder.customRow?.setOnClickListener(View.OnClickListener { view: View? ->
            if (!this.locked) {
                if (null != listener) {
                    listener!!.onCustomSelected("Custom")
                }
            }
        })
        // Locking disables the switch itself, not only its callback.
        holder.switchToggle?.setEnabled(!this.locked)
        // The track swaps between the open and close drawables on every change, but
        // onSwitchToggled fires only when the button is pressed, so setChecked calls made during
        // bind don't report a toggle.
        holder.switchToggle?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView: CompoundButton, isChecked: Boolean ->
            if (isChecked) {
                val activeTrack: Drawable = ResourceUtils.getTintedDrawable("global_open_001", ThemeColors.accentColor)!!
                holder.switchToggle?.setTrackDrawable(activeTrack)
            } else {
                val inactiveTrack: Drawable = ResourceUtils.getTintedDrawable("global_close_001", ThemeColors.hintTextColor)!!
                holder.switchToggle?.setTrackDrawable(inactiveTrack)
            }
            if (buttonView.isPressed()) {
                if (null != listener) {
                    listener!!.onSwitchToggled(isChecked)
                }
            }
        })
        // Subclass hook, called last so it can override anything bind set.
        onBindExtra(this.context, holder, position)
    }

    open fun onBindExtra(context: Context, holder: PresetViewHolder, position: Int) {
    }


    /**
     * Fields are nullable because each view type inflates a different layout, and findViewById
     * returns null for ids that layout lacks.
     */
    class PresetViewHolder : RecyclerView.ViewHolder {
        val title: TextView?
        val image: ImageView?
        val customCheck: ImageView?
        private val customMore: ImageView?
        val layout: RelativeLayout?
        val split: View?
        val switchRow: RelativeLayout?
        val customRow: View?
        val switchText: TextView?
        val customText: TextView?
        val switchToggle: Switch?
        val customEqList: RecyclerView?
        val customMoreRow: RelativeLayout?


        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById(R.id.vtitle)
            image = itemView.findViewById(R.id.vimg)
            customCheck = itemView.findViewById(R.id.vcustom_check)
            customMore = itemView.findViewById(R.id.vcustom_more)
            layout = itemView.findViewById(R.id.vlayout)
            split = itemView.findViewById(R.id.vsplit)
            switchRow = itemView.findViewById(R.id.rl_switch)
            customRow = itemView.findViewById(R.id.rl_custom)
            switchText = itemView.findViewById(R.id.vtvswitch)
            customText = itemView.findViewById(R.id.vtvcustom)
            switchToggle = itemView.findViewById(R.id.onOff)
            customEqList = itemView.findViewById(R.id.rv_custom_eq)
            customMoreRow = itemView.findViewById(R.id.rl_custom_more)
        }
    }
}
