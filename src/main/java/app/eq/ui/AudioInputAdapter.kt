/*
 * Shows the EQ audio inputs as a RecyclerView list and lets the user pick one. setItems copies the
 * given list and refreshes every row. onBindViewHolder marks the row whose realname equals the
 * name SourceConfig gives for the selected device's current input code. The adapter-wide
 * selectedPosition decides which row gets the checked background, and a tap moves it and reports
 * the tapped input to the AudioInputListener set through setListener.
 */
package app.eq.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.SourceConfig
import app.resources3.ResourceUtils
import com.zentalia.wiimu.common.utils.setMargins
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.pagesdevcenter.equalizersettings.model.EQAudioInput
import config.ThemeColors
import device.audioinput.AudioInputHelper

/**
 * EQ音频输入列表适配器
 */
class AudioInputAdapter constructor(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: MutableList<EQAudioInput?>? = null
    private var listener: AudioInputListener? = null
    /**
     * Index of the highlighted row, where -1 means none yet. It is set by the first matching bind
     * or by a tap.
     */
    private var selectedPosition: Int = -1
    val defaultName: String
        get() = ""

    init {
        this.items = ArrayList()
    }

    fun setListener(listener: AudioInputListener) {
        this.listener = listener
    }

    /**
     * 数据
     */
    fun setItems(list: MutableList<EQAudioInput?>?) {
        // Copies into the adapter's own list instead of keeping the caller's reference, so later
        // changes to the caller's list don't reach the adapter; a null list leaves it empty.
        this.items?.clear()
        if (list != null) {
            this.items?.addAll(list)
        }
        this.notifyDataSetChanged()
    }

    interface AudioInputListener {
        fun onInputSelected(input: EQAudioInput?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(this.context).inflate(R.layout.item_eq_audio_input, null)
        return AudioInputViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if (items == null) 0 else items!!.size
    }

    fun applyHolderStyle(holder: AudioInputViewHolder) {
        holder.titleView.setTextColor(ThemeColors.titleTextColor)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item: EQAudioInput? = items?.get(position)
        val audioInputViewHolder: AudioInputViewHolder = holder as AudioInputViewHolder
        audioInputViewHolder.checkIcon.visibility = if (item?.realname == this.defaultName) View.VISIBLE else View.GONE
        audioInputViewHolder.titleView.text = item?.displayname
        val keyexit: Int = AudioInputHelper.getInputTypeCode(WAApplication.instance.selectedDevice)
        val sourceNames: Map<Int, String> = SourceConfig.sourceIdNames
        val sourceType: String? = sourceNames.get(keyexit)
        // Clears the mark before the device check, so only a row whose realname equals the current
        // source name shows it; if the code has no name, no row shows it.
        audioInputViewHolder.checkIcon.visibility = View.GONE
        if (null != sourceType) {
            if (item?.realname == sourceType) {
                // Example: with four rows where row 2 matches and nothing is selected yet,
                // selectedPosition becomes 2 and row 2 gets the checked background below; later
                // binds keep 2.
                if (selectedPosition == -1) selectedPosition = position
                audioInputViewHolder.checkIcon.visibility = View.VISIBLE
            }
        }
        // Only the first row gets the width_14 start margin; every row gets width_8 at its end.
        if (position == 0) {
            audioInputViewHolder.container.setMargins(context.resources.getDimensionPixelSize(R.dimen.width_14), 0, context.resources.getDimensionPixelSize(R.dimen.width_8), 0)
        } else {
            audioInputViewHolder.container.setMargins(0, 0, context.resources.getDimensionPixelSize(R.dimen.width_8), 0)
        }
        if (selectedPosition == position) {
            audioInputViewHolder.container.setBackground(ResourceUtils.getDrawable("bg_audio_input_check_new"))
        } else {
            audioInputViewHolder.container.setBackground(ResourceUtils.getDrawable("bg_audio_input_uncheck_new"))
        }
        // A tap rebinds the old and new rows so their backgrounds swap: from row 2, tapping row 3
        // notifies 2, sets 3, notifies 3, then passes row 3's input to the listener.
        holder.container.setOnClickListener(View.OnClickListener { view: View? ->
            notifyItemChanged(selectedPosition)
            selectedPosition = position
            notifyItemChanged(position)
            if (listener != null) listener!!.onInputSelected(item)
        })
        applyHolderStyle(holder)
    }


    class AudioInputViewHolder : RecyclerView.ViewHolder {
        val checkIcon: ImageView
        val container: RelativeLayout
        val titleView: TextView


        constructor(itemView: View) : super(itemView) {
            checkIcon = itemView.findViewById(R.id.iv_current_tips)
            container = itemView.findViewById(R.id.rl_eq_audioinput)
            titleView = itemView.findViewById(R.id.tv_audio_input_type)
        }
    }
}
