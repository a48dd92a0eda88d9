/*
 * Shows a bottom-gravity full-screen dialog that teaches grouping and ungrouping speakers, using
 * an animated GIF and numbered step text. A radio group switches between the two guides. Each
 * switch reloads the image, rewrites the text and bolds the checked option. Construction runs
 * initWindow before bindListeners and applyTheme, because initWindow finds the close button and
 * tip text view that they use. initWindow also renders the group guide as the default.
 */
package com.galsaza.view.dlg

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galsaza.AudioPro.R
import config.ThemeColors

class MultiroomTipsDialog(context: Context) : Dialog(context, R.style.ShareDialog) {
    private val contentView:View
    private var closeButton:ImageView? = null
    private var tipsText:TextView? = null
    init {
        contentView= LayoutInflater.from(context).inflate(R.layout.layout_multiroom_tips_page, null)
        setContentView(contentView)
        initWindow()
        bindListeners()
        applyTheme()
    }
    private fun bindListeners(){
        closeButton!!.setOnClickListener { dismiss() }
        val rbGroup = contentView.findViewById<RadioButton>(R.id.rb_group)
        val rbUngroup = contentView.findViewById<RadioButton>(R.id.rb_ungroup)
        // Only the two known ids are handled. Any other checked id matches neither branch and
        // leaves the current guide and typefaces unchanged.
        contentView.findViewById<RadioGroup>(R.id.rg_group)
            .setOnCheckedChangeListener { _, checkedId ->
            when(checkedId){
                R.id.rb_group->{
                    showGuide(true)
                    rbGroup.setTypeface(null,Typeface.BOLD)
                    rbUngroup.setTypeface(null,Typeface.NORMAL)
                }
                R.id.rb_ungroup->{
                    showGuide(false)
                    rbGroup.setTypeface(null,Typeface.NORMAL)
                    rbUngroup.setTypeface(null,Typeface.BOLD)
                }
            }
        }

    }
    private fun initWindow(){
        closeButton = contentView.findViewById(R.id.iv_close)
        val window = window!!
        val wlp = window.attributes
        wlp.width = LinearLayout.LayoutParams.MATCH_PARENT
        wlp.height = LinearLayout.LayoutParams.MATCH_PARENT
        wlp.gravity = Gravity.BOTTOM
        window.attributes = wlp
        tipsText = contentView.findViewById(R.id.tv_tips)
        showGuide(true)
    }
    /**
     * isGroup true picks the group GIF and the "add to the group" / "selected device" wording.
     * False picks the ungroup GIF and the "remove from the group" / "selected group" wording, with
     * the null groupResId falling back through the Elvis operator.
     */
    private fun showGuide(isGroup:Boolean){
        val iv = contentView.findViewById<ImageView>(R.id.iv_content)
        val groupResId = if(isGroup) R.mipmap.group else null
        val unMuteResId = groupResId ?: R.mipmap.ungroup
        // The same resource doubles as the placeholder while the GIF loads.
        // DiskCacheStrategy.SOURCE caches the undecoded source data.
        Glide.with(context).load(unMuteResId).asGif().placeholder(unMuteResId).diskCacheStrategy(
                    DiskCacheStrategy.SOURCE).into(iv)
        val step2 = if(isGroup) "2.Select the speakers you want to add to the group, then click" else "2.Tap the speakers you want to remove from the group, then tap"
        val s2 = if(isGroup) " \" in the upper right corner of the selected device." else " \" in the upper right corner of the selected group."

        // Builds the text in order: step 1 with the group icon inline, its ending line, a blank
        // line, then step 2. In SpanUtils, setBold applies to the segment appended just before it,
        // so only " Done." is bold.
        SpanUtils.with(tipsText)
                .append("1.From the My Speakers tab, tap \" ")
                .appendImage(R.drawable.icon_group, 2)
                .appendLine(s2)
                .appendLine()
                .append(step2)
                .append(" Done.").setBold().create()


    }

    /**
     * Runs after initWindow has found tipsText. Before that, the safe call would skip the color.
     */
    private fun applyTheme(){
        contentView.setBackgroundResource(R.drawable.global_backgound_an)
        tipsText?.setTextColor(ThemeColors.titleTextColor)
    }
}
