/*
 * Shows a small popup listing the two PEQ filter modes, Stereo and L/R. It reports the tapped mode
 * to a FilterListener and then dismisses itself. The init block inflates the view, fills and
 * measures the list, and sizes the window to its content.
 */
package com.galsaza.view.dlg

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.galsaza.view.pagesdevcenter.equalizersettings.adapter.PEQFilterAdapter
import app.resources3.ResourceUtils

class PeqFilterPopup(context: Context, private val currentType: String,listener: FilterListener) :PopupWindow(){
    private var contentView:View?
    private var recyclerView: RecyclerView? = null
    /**
     * Declared above init, so this list exists before setupList reads it. Kotlin runs property
     * initializers and init blocks in source order.
     */
    private val options:List<String> = listOf("Stereo","L/R")
    private var filterAdapter: PEQFilterAdapter? = null
    private var measuredHeight = 0
    private val listener:FilterListener
    init {
        this.listener = listener
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_peq_filter_setting,null)
        if(contentView != null){
            this.setContentView(contentView)
        }
        setupList()
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        isFocusable = true
    }
    interface FilterListener {
        fun onFilterSelected(filter: String)
    }
    fun setupList(){
        // Only the exact string Stereo highlights Stereo. Any other value, including an empty or
        // unknown one, is treated as L/R.
        filterAdapter = PEQFilterAdapter(if(currentType != "Stereo") "L/R" else "Stereo")
        filterAdapter?.setList(options)
        val adapterTmp = filterAdapter
        if(adapterTmp != null){
            adapterTmp.setOnItemClickListener { _, _, i ->
                val item = adapterTmp.getItem(i)
                // The item is read from the adapter by the clicked position, so the option string
                // itself is passed on.
                listener.onFilterSelected(item)
                dismiss()
            }
        }
        recyclerView = contentView?.findViewById(R.id.rv_peq_filter_setting)
        val rv = recyclerView
        if(rv != null)
        {
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = filterAdapter
            if(rv.layoutManager != null){
                // The UNSPECIFIED height spec lets the list report its full content height, which
                // is stored in measuredHeight.
                rv.measure(View.MeasureSpec.makeMeasureSpec(rv.width,View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED))
                measuredHeight = rv.measuredHeight
            }
            rv.background = ResourceUtils.getDrawable("alarm_item_bg", Color.parseColor("#404040"))
        }

        filterAdapter?.notifyDataSetChanged()
    }
}
