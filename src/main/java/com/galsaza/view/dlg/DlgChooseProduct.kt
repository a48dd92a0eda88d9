/*
 * Shows a full-screen popup that lists product rows, each with an icon, a title and a trailing
 * arrow, and reports the tapped row to an OnItemTypeListener before closing itself. The
 * constructor inflates the layout, looks up every view, fills in drawables and strings from
 * ResourceUtils by key, and only then attaches click handlers, because the handlers hang off
 * fields that the lookup fills. Callers show or hide optional rows with the set…Visible methods
 * and register a listener; the listener field is read at tap time, so it may be set any time
 * before a tap. The companion holds a static nested map from product type and region code to a URL
 * string, which this class does not read itself.
 */
package com.galsaza.view.dlg

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils
import com.galsaza.AudioPro.R
import config.AppConfig
import config.ThemeColors

/**
 * When AppConfig.immersiveNavigationBar is true, context is cast to Activity in init, so passing
 * any other Context then throws ClassCastException during construction.
 */
class DlgChooseProduct(
    private val context: Context,
    private val anchorView: View
) : PopupWindow() {
    /**
     * One constant per selectable row; the constant passed to the listener is fixed per row in
     * bindClickListeners, and the same constants key productLinks.
     */
    enum class ITEM_TYPE {
        Pro, 
        Mini, 
        Pro_Plus, 
        Remote, 
        amp, 
        ultra
    }
    
    /**
     * Called at most once per tap, synchronously on the click, and always before the popup
     * dismisses.
     */
    interface OnItemTypeListener {
        fun onItemTypeSelected(itemType: ITEM_TYPE)
    }

    /**
     * Inflated with a null parent, so any layout params on the root element are not applied; the
     * popup is sized by setWidth and setHeight in init instead.
     */
    private val contentView: View = LayoutInflater.from(context).inflate(R.layout.dlg_choose_product, null)
    
    // Views
    private var cancelButton: TextView? = null
    private var bottomLayout: LinearLayout? = null
    private var popLayout: RelativeLayout? = null
    private var titleText: TextView? = null
    /**
     * topSplit and bottomSplitLine come from their own ids, separate from bottomSplit, which is
     * the spacer resized for the navigation bar.
     */
    private var topSplit: View? = null
    private var bottomSplitLine: View? = null
    
    // Layouts
    private var proLayout: RelativeLayout? = null
    private var proIcon: ImageView? = null
    private var proTitle: TextView? = null
    private var proMore: ImageView? = null
    
    /**
     * Each product row has the same four views: a clickable container, an icon, a title and an
     * arrow image.
     */
    private var proPlusLayout: RelativeLayout? = null
    private var proPlusIcon: ImageView? = null
    private var proPlusTitle: TextView? = null
    private var proPlusMore: ImageView? = null
    
    private var miniLayout: RelativeLayout? = null
    private var miniIcon: ImageView? = null
    private var miniTitle: TextView? = null
    private var miniMore: ImageView? = null
    
    private var remoteLayout: RelativeLayout? = null
    private var remoteIcon: ImageView? = null
    private var remoteTitle: TextView? = null
    private var remoteMore: ImageView? = null
    
    private var ampLayout: RelativeLayout? = null
    private var ampIcon: ImageView? = null
    private var ampTitle: TextView? = null
    private var ampMore: ImageView? = null
    
    private var ultraLayout: RelativeLayout? = null
    private var ultraIcon: ImageView? = null
    private var ultraTitle: TextView? = null
    private var ultraMore: ImageView? = null
    
    /**
     * Only looked up when immersive mode is on and the activity has a navigation bar; otherwise it
     * stays null and is never touched.
     */
    private var bottomSplit: View? = null
    /**
     * Null until setListener is called; taps on rows still dismiss the popup in that case, and the
     * selection is simply dropped.
     */
    private var listener: OnItemTypeListener? = null

    init {
        setContentView(contentView)
        // Must run before bindClickListeners, which dereferences cancelButton with !! and would
        // throw a NullPointerException if the lookup had not happened or found no btn_cancel view.
        initViews()
        bindClickListeners()
        
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window and the layout
        // itself places the visible panel.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        // With outside touches off and focus on, the popup takes key input and touches outside it
        // do not close it; the rows and the cancel button are the ways out.
        setOutsideTouchable(false)
        setFocusable(true)
        setAnimationStyle(R.style.dlg_favorite_anim_style)
        
        if (AppConfig.immersiveNavigationBar) {
            // Lets the popup extend past the normal screen bounds, so it can draw under the
            // navigation bar instead of stopping above it.
            setClippingEnabled(false)
            val activity = context as Activity
            if (StatusBarUtils.hasNavigationBar(activity)) {
                // The bottom spacer is set to exactly the navigation bar height and pinned to the
                // parent bottom, so the panel content sits just above the bar; for example a 126
                // px bar gives a 126 px tall spacer.
                bottomSplit = contentView.findViewById(R.id.vbottom_spilt)
                val navHeight = StatusBarUtils.getNavigationBarHeight(activity)
                val layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    navHeight
                )
                // Replacing layoutParams discards any rules the XML gave this view, so bottom
                // alignment has to be added again here.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomSplit?.layoutParams = layoutParams
            }
        }
    }

    /**
     * Every lookup goes through contentView rather than the popup, so it works whether or not
     * setContentView has already run; a missing id leaves that field null and later ?. calls skip
     * it.
     */
    private fun initViews() {
        cancelButton = contentView.findViewById(R.id.btn_cancel)
        bottomLayout = contentView.findViewById(R.id.vbottom)
        popLayout = contentView.findViewById(R.id.pop_layout)
        topSplit = contentView.findViewById(R.id.vspilt1)
        bottomSplitLine = contentView.findViewById(R.id.vspilt)
        titleText = contentView.findViewById(R.id.top_title_sub_tv)
        
        // Pro
        proLayout = contentView.findViewById(R.id.rl_pro)
        proIcon = contentView.findViewById(R.id.iv_pro_icon)
        proTitle = contentView.findViewById(R.id.tv_pro_title)
        proMore = contentView.findViewById(R.id.iv_more_pro)
        
        // Mini
        miniLayout = contentView.findViewById(R.id.rl_mini)
        miniIcon = contentView.findViewById(R.id.iv_mini_icon)
        miniTitle = contentView.findViewById(R.id.tv_mini_title)
        miniMore = contentView.findViewById(R.id.iv_more_mini)
        
        // Remote
        remoteLayout = contentView.findViewById(R.id.rl_remote)
        remoteIcon = contentView.findViewById(R.id.iv_remote_icon)
        remoteTitle = contentView.findViewById(R.id.tv_remote_title)
        remoteMore = contentView.findViewById(R.id.iv_more_remote)
        
        // ProPlus
        proPlusLayout = contentView.findViewById(R.id.rl_pro_plus)
        proPlusIcon = contentView.findViewById(R.id.iv_pro_plus_icon)
        proPlusTitle = contentView.findViewById(R.id.tv_pro_plus_title)
        proPlusMore = contentView.findViewById(R.id.iv_pro_plus_more)
        
        // Amp
        ampLayout = contentView.findViewById(R.id.rl_amp)
        ampIcon = contentView.findViewById(R.id.iv_amp_icon)
        ampTitle = contentView.findViewById(R.id.tv_amp_title)
        ampMore = contentView.findViewById(R.id.iv_more_amp)
        
        // Ultra
        ultraLayout = contentView.findViewById(R.id.rl_ultra)
        ultraIcon = contentView.findViewById(R.id.iv_ultra_icon)
        ultraTitle = contentView.findViewById(R.id.tv_ultra_title)
        ultraMore = contentView.findViewById(R.id.iv_more_ultra)

        // Set Resources and Text
        proIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_choose_product_pro"))
        // Drawables are fetched by string key at runtime; the Pro and Pro Plus rows use the same
        // key, so they show the same icon.
        miniIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_chooese_product_mini"))
        remoteIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_chooese_product_remote"))
        proPlusIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_choose_product_pro"))
        ampIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_choose_product_amp"))
        ultraIcon?.setImageDrawable(ResourceUtils.getDrawable("icon_choose_product_ultra"))

        // Titles are resolved through ResourceUtils.getString by key, and what comes back depends
        // on that lookup.
        proTitle?.setText(ResourceUtils.getString("WiiM Pro"))
        miniTitle?.setText(ResourceUtils.getString("WiiM Mini"))
        remoteTitle?.setText(ResourceUtils.getString("setting_WiiM_Voice_Remote"))
        proPlusTitle?.setText(ResourceUtils.getString("WiiM Pro Plus"))
        ampTitle?.setText(ResourceUtils.getString("WiiM AMP"))
        ultraTitle?.setText(ResourceUtils.getString("WiiM Ultra"))

        // Tints the arrow with the title text color at 0.3 alpha, so it reads as a faded version
        // of the titles and follows the current theme.
        val moreDrawable = ResourceUtils.getTintedDrawable("devicelist_settings_more_default", ResourceUtils.getAlphaColor(0.3f, ThemeColors.titleTextColor))
        // If the drawable cannot be resolved, the arrow views keep whatever image the layout gave
        // them. Otherwise one Drawable instance is shared by all six views, so a state change on
        // it affects all of them.
        if (moreDrawable != null) {
            proMore?.setImageDrawable(moreDrawable)
            miniMore?.setImageDrawable(moreDrawable)
            remoteMore?.setImageDrawable(moreDrawable)
            proPlusMore?.setImageDrawable(moreDrawable)
            ampMore?.setImageDrawable(moreDrawable)
            ultraMore?.setImageDrawable(moreDrawable)
        }

        cancelButton?.setText(ResourceUtils.getString("setting_Cancel"))
        titleText?.setText(ResourceUtils.getString("setting_Choose_your_product"))
        
        // Visibility
        remoteLayout?.setVisibility(View.GONE)
        proPlusLayout?.setVisibility(View.VISIBLE)
    }

    /**
     * Has the same effect as setRemoteVisible; GONE removes the row from layout, so the rows below
     * move up instead of leaving a gap.
     */
    fun setRemoteLayoutVisible(visible: Boolean) {
        if (visible) {
            remoteLayout?.setVisibility(View.VISIBLE)
        } else {
            remoteLayout?.setVisibility(View.GONE)
        }
    }
    
    /**
     * Replaces any earlier listener; only one can be registered at a time.
     */
    fun setListener(listener: OnItemTypeListener) {
        this.listener = listener
    }
    
    /**
     * Can be called before or after the popup is shown, since it only changes the visibility of
     * the row view.
     */
    fun setRemoteVisible(visible: Boolean) {
        if (visible) {
            remoteLayout?.setVisibility(View.VISIBLE)
        } else {
            remoteLayout?.setVisibility(View.GONE)
        }
    }
    
    /**
     * The amp row keeps its layout visibility until this is first called.
     */
    fun setAmpVisible(visible: Boolean) {
        if (visible) {
            ampLayout?.setVisibility(View.VISIBLE)
        } else {
            ampLayout?.setVisibility(View.GONE)
        }
    }
    
    /**
     * Overrides the VISIBLE default set in initViews.
     */
    fun setProPlusVisible(visible: Boolean) {
        if (visible) {
            proPlusLayout?.setVisibility(View.VISIBLE)
        } else {
            proPlusLayout?.setVisibility(View.GONE)
        }
    }
    
    /**
     * A hidden row cannot be tapped, so its ITEM_TYPE is never reported while it is GONE.
     */
    fun setUltraVisible(visible: Boolean) {
        if (visible) {
            ultraLayout?.setVisibility(View.VISIBLE)
        } else {
            ultraLayout?.setVisibility(View.GONE)
        }
    }

    /**
     * The cancel button only dismisses and never calls the listener. Each product row reports its
     * constant and then dismisses, so the callback runs while the popup is still showing.
     */
    private fun bindClickListeners() {
        // Cancel button
        cancelButton!!.setOnClickListener {
            dismiss()
        }
        
        // Pro item
        proLayout?.setOnClickListener {
            listener?.onItemTypeSelected(ITEM_TYPE.Pro)
            dismiss()
        }
        
        // Mini item
        miniLayout?.setOnClickListener {
            listener?.onItemTypeSelected(ITEM_TYPE.Mini)
            dismiss()
        }
        
        // Remote item
        remoteLayout?.setOnClickListener {
            // The remote row is GONE by default, so this handler only fires after
            // setRemoteVisible(true) or setRemoteLayoutVisible(true).
            listener?.onItemTypeSelected(ITEM_TYPE.Remote)
            dismiss()
        }
        
        // Pro Plus item
        proPlusLayout?.setOnClickListener {
            listener?.onItemTypeSelected(ITEM_TYPE.Pro_Plus)
            dismiss()
        }
        
        // Amp item
        ampLayout?.setOnClickListener {
            // The constants for the amp and ultra rows are lowercase; callers must match them as
            // written.
            listener?.onItemTypeSelected(ITEM_TYPE.amp)
            dismiss()
        }
        
        // Ultra item
        ultraLayout?.setOnClickListener {
            listener?.onItemTypeSelected(ITEM_TYPE.ultra)
            dismiss()
        }
    }
    
    /**
     * Static, so every instance of the popup shares the same map.
     */
    companion object {
        /**
         * The outer key is an ITEM_TYPE and the inner key is an uppercase two-letter region code
         * matched case-sensitively. Built with hashMapOf, so both levels are mutable HashMaps
         * whose iteration order need not follow the order written here. A lookup of a region that
         * is not listed returns null; Remote has only a "US" entry, so for example
         * productLinks[ITEM_TYPE.Remote]?.get("DE") is null.
         */
        val productLinks = hashMapOf(
            ITEM_TYPE.Pro to hashMapOf(
                "US" to "https://www.amazon.com/dp/B0BJDY6D1W?maas=maas_adg_EC18F001C3274BB42848F5065DAE0527_afap_abs&ref_=aa_maas&tag=maas",
                "CA" to "https://www.amazon.ca/dp/B0BJDY6D1W?maas=maas_adg_85D6B5361C370C78EE23105B4D8AF1F2_afap_abs&ref_=aa_maas&tag=maas",
                "DE" to "https://www.amazon.de/dp/B0BJDY6D1W?maas=maas_adg_E3E107962E7327DFAD7CE917B2F552E4_afap_abs&ref_=aa_maas&tag=maas",
                "GB" to "https://www.amazon.co.uk/dp/B0BJDY6D1W?maas=maas_adg_CBA8CE694EDE6F15A02D83843F4F774F_afap_abs&ref_=aa_maas&tag=maas",
                "IT" to "https://www.amazon.it/dp/B0BJDY6D1W?maas=maas_adg_69A528BA3F901AC91B166AF3EC3A2D32_afap_abs&ref_=aa_maas&tag=maas",
                "ES" to "https://www.amazon.es/dp/B0BJDY6D1W?maas=maas_adg_05F79E8E776F7E008C484CD535BB4C87_afap_abs&ref_=aa_maas&tag=maas",
                "FR" to "https://www.amazon.fr/dp/B0BJDY6D1W?maas=maas_adg_4BBBA669D5A5DED41906C0A7E94E13CB_afap_abs&ref_=aa_maas&tag=maas",
                "NL" to "https://www.amazon.nl/dp/B0BJDY6D1W?maas=maas_adg_7B74C2F35290B6ABD4CB257CB4758D4B_afap_abs&ref_=aa_maas&tag=maas",
                "MX" to "https://www.amazon.com.mx/dp/B0BJDY6D1W?maas=maas_adg_5C01B363CC8681B77E9FAD82A96F50CC_afap_abs&ref_=aa_maas&tag=maas"
            ),
            ITEM_TYPE.Mini to hashMapOf(
                "US" to "https://www.amazon.com/dp/B09HC5GRKY?maas=maas_adg_B8D1F39058FBB4D040FD4204E93459BF_afap_abs&ref_=aa_maas&tag=maas",
                "CA" to "https://www.amazon.ca/dp/B09HC5GRKY?maas=maas_adg_44B3D3C17DDDEECFEF8A106C7B8B5A39_afap_abs&ref_=aa_maas&tag=maas",
                "DE" to "https://www.amazon.de/dp/B09HC5GRKY?maas=maas_adg_460E115AB4015AFA3B0688B41F350351_afap_abs&ref_=aa_maas&tag=maas",
                "GB" to "https://www.amazon.co.uk/dp/B09HC5GRKY?maas=maas_adg_55F98863C9C58575582CCAE4017EB4FE_afap_abs&ref_=aa_maas&tag=maas",
                "IT" to "https://www.amazon.it/dp/B09HC5GRKY?maas=maas_adg_385A8E467E5B8C5747470B980E9E9DAB_afap_abs&ref_=aa_maas&tag=maas",
                "ES" to "https://www.amazon.es/dp/B09HC5GRKY?maas=maas_adg_B9688C476BD2920394DFA813D00B6B8C_afap_abs&ref_=aa_maas&tag=maas",
                "FR" to "https://www.amazon.fr/dp/B09HC5GRKY?maas=maas_adg_64567DFA02F4DDEBD5D6B3AC8FCCC8D2_afap_abs&ref_=aa_maas&tag=maas",
                "NL" to "https://www.amazon.nl/dp/B09HC5GRKY?maas=maas_adg_CF1D805B79DE96DF445FBB01E2209212_afap_abs&ref_=aa_maas&tag=maas",
                "MX" to "https://www.amazon.com.mx/dp/B09HC5GRKY?maas=maas_adg_AEAD5F2EBDF890F0AAAFEAF39C2D7E66_afap_abs&ref"
            ),
            ITEM_TYPE.Pro_Plus to hashMapOf(
                "US" to "https://www.amazon.com/dp/B0CC2HWC7N/?maas=maas_adg_59675FDB55EEF30A8952038C730A6072_afap_abs&ref_=aa_maas&tag=maas",
                "CA" to "https://www.amazon.ca/dp/B0CC2HWC7N?maas=maas_adg_8027348E9E8A81C07A2F4A53A9B90456_afap_abs&ref_=aa_maas&tag=maas",
                "DE" to "https://www.amazon.de/dp/B0CC2HWC7N?maas=maas_adg_A61C7AAE732FC4BB0366467CF6B5CC32_afap_abs&ref_=aa_maas&tag=maas",
                "GB" to "https://www.amazon.co.uk/dp/B0CC2HWC7N?maas=maas_adg_DBD21732F9D9ACFFEA11020B6D4CE55E_afap_abs&ref_=aa_maas&tag=maas",
                "IT" to "https://www.amazon.it/dp/B0CC2HWC7N?maas=maas_adg_5CE755007ABC6C8AAE33E191DED9B087_afap_abs&ref_=aa_maas&tag=maas",
                "ES" to "https://www.amazon.es/dp/B0CC2HWC7N?maas=maas_adg_D685A754B2E3C041F3FE11AACDA6CC6E_afap_abs&ref_=aa_maas&tag=maas",
                "FR" to "https://www.amazon.fr/dp/B0CC2HWC7N?maas=maas_adg_F67A0A242E70614FF9BE34A594469621_afap_abs&ref_=aa_maas&tag=maas",
                "NL" to "https://www.amazon.nl/dp/B0CC2HWC7N?maas=maas_adg_A747FA05FBB7984E4D7BA78E426D4652_afap_abs&ref_=aa_maas&tag=maas",
                "MX" to "https://www.amazon.com.mx/dp/B0CC2HWC7N?maas=maas_adg_4A1E541467B738EEB85CB34499E23049_afap_abs&ref_=aa_maas&tag=maas"
            ),
            ITEM_TYPE.Remote to hashMapOf(
                "US" to "https://www.amazon.com/WiiM-Remote-Streamer-Preset-Buttons/dp/B0BVVDCQ2V?maas=maas_adg_AF41D7DCCF943BBCADADA373AF82B312_afap_abs&ref_=aa_maas&tag=maas"
            ),
            ITEM_TYPE.amp to hashMapOf(
                "US" to "https://www.amazon.com/dp/B0CGCLXH4H?maas=maas_adg_42E886B5276D9F6D249D461A6C75672A_afap_abs&ref_=aa_maas&tag=maas",
                "CA" to "https://www.amazon.ca/dp/B0CGCLXH4H?maas=maas_adg_AB20214A7B9AFBCD10B394154A814514_afap_abs&ref_=aa_maas&tag=maas",
                "DE" to "https://www.amazon.de/dp/B0CGCLXH4H?maas=maas_adg_06035319C129DC10B9BA6578F046DFC8_afap_abs&ref_=aa_maas&tag=maas",
                "GB" to "https://www.amazon.co.uk/dp/B0CGCLXH4H?maas=maas_adg_DF925DCCD4CDEA0C499E9F3A406ED506_afap_abs&ref_=aa_maas&tag=maas",
                "IT" to "https://www.amazon.it/dp/B0CGCLXH4H?maas=maas_adg_BB217F1A9F84DDF38B0B6AEBEE661BBA_afap_abs&ref_=aa_maas&tag=maas",
                "ES" to "https://www.amazon.es/dp/B0CGCLXH4H?maas=maas_adg_03616E0298DB072040C17D0778F2DB73_afap_abs&ref_=aa_maas&tag=maas",
                "FR" to "https://www.amazon.fr/dp/B0CGCLXH4H?maas=maas_adg_ECA86036CAEF5C3F7CDAD42EA0A9F8A7_afap_abs&ref_=aa_maas&tag=maas",
                "NL" to "https://www.amazon.nl/dp/B0CGCLXH4H?maas=maas_adg_26A0B9C3B073B0A639A0A468649AE1EC_afap_abs&ref_=aa_maas&tag=maas",
                "MX" to "https://www.amazon.com.mx/dp/B0CGCLXH4H?maas=maas_adg_427BFA432869F350A67883561C1ED50A_afap_abs&ref_=aa_maas&tag=maas"
            ),
            ITEM_TYPE.ultra to hashMapOf(
                "US" to "https://www.amazon.com/WiiM-Multiroom-Streamer-Compatible-Chromecast/dp/B0D41YCLW8?maas=maas_adg_0B738E88EAE2EE7F06988A1E51CE0988_afap_abs&ref_=aa_maas&tag=maas",
                "CA" to "https://www.amazon.ca/dp/B0D41YCLW8?maas=maas_adg_742BBEA3C63C2F6C303BEB3CA1DCD01A_afap_abs&ref_=aa_maas&tag=maas",
                "DE" to "https://www.amazon.de/dp/B0D41YCLW8?maas=maas_adg_A756F0CE4FF73475F31A9EF80455E61A_afap_abs&ref_=aa_maas&tag=maas",
                "GB" to "https://www.amazon.co.uk/dp/B0D41YCLW8?maas=maas_adg_FC0BCBE4D518B0BB3459BBC1E495B4E1_afap_abs&ref_=aa_maas&tag=maas",
                "IT" to "https://www.amazon.it/dp/B0D41YCLW8?maas=maas_adg_8B72C969B0733177E5968997CE89E1F7_afap_abs&ref_=aa_maas&tag=maas",
                "ES" to "https://www.amazon.es/dp/B0D41YCLW8?maas=maas_adg_AB68C1D856340A959C1EEB36026ED2A1_afap_abs&ref_=aa_maas&tag=maas",
                "FR" to "https://www.amazon.fr/dp/B0D41YCLW8?maas=maas_adg_A2A4A3DDE78835403D30A2A7B945BED1_afap_abs&ref_=aa_maas&tag=maas",
                "NL" to "https://www.amazon.nl/dp/B0D41YCLW8?maas=maas_adg_7EF438FB893A97237E197B5F3083E500_afap_abs&ref_=aa_maas&tag=maas",
                "MX" to "https://www.amazon.com.mx/dp/B0D41YCLW8?maas=maas_adg_7CDB6A2B57D4D9BEB89CB74FEA48FA6D_afap_abs&ref_=aa_maas&tag=maas&th=1"
            )
        )
    }
}
