/*
 * Quality picker with up to three option rows, labelled from PandoraService.getGenres. The row
 * whose index matches the quality stored in AccountStore gets a check drawable on its right.
 * Tapping a different row saves its index, tells an attached settings page to refresh, and moves
 * the check. Painting always goes through a main-looper post, and selectedIndex records the
 * painted row. onResume calls loadData again, so the check is re-read from storage on every return
 * to the page.
 */
package com.zentalia.lpmspandoraui.page

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.zentalia.baseui.FragmentNavigator
import pandora.service.PandoraService
import v4.AppContext
import v6.IdRes
import v6.LayoutRes
import app.resources.DrawableRes
import res.StringRes
import pandora.service.AccountStore

class FragmentPandoraQuality : FragmentPandoraBase(), View.OnClickListener {
    /**
     * -1 means nothing is painted yet, so the first tap on any row is saved. The field only
     * changes when a posted selectPosition runs.
     */
    private var selectedIndex = -1
    private var backView: View? = null
    private var titleView: TextView? = null
    private var firstQualityView: TextView? = null
    private var secondQualityView: TextView? = null
    private var thirdQualityView: TextView? = null
    /**
     * Bound to the main looper, so selection painting runs later on the UI thread rather than
     * inside the current call.
     */
    private val handler = Handler(Looper.getMainLooper())
    override fun getLayoutId(): Int {
        return LayoutRes.quality
    }

    override fun loadData() {
        titleView?.setText(AppContext.getString(StringRes.quality))
        // Indexes other than 0 to 2 clear every check but are still stored in selectedIndex.
        postSelectPosition(AccountStore.getQuality())
    }

    override fun initListeners() {
        backView?.setOnClickListener { onBackClick(it) }
        firstQualityView?.setOnClickListener(this)
        secondQualityView?.setOnClickListener(this)
        thirdQualityView?.setOnClickListener(this)
    }

    override fun initViews() {
        backView = rootView.findViewById(IdRes.back)
        titleView = rootView.findViewById(IdRes.title)
        firstQualityView = rootView.findViewById<TextView>(IdRes.qualityFirst)
        secondQualityView = rootView.findViewById<TextView>(IdRes.qualitySecond)
        thirdQualityView = rootView.findViewById<TextView>(IdRes.qualityThird)

        // A row is shown and labelled only when the list has an entry at its index. For example, a
        // two-item list leaves the third row at its layout visibility, and rows are never hidden
        // here.
        var list = PandoraService.getGenres()
        if (list?.isNotEmpty() == true) {
            list.getOrNull(0)?.let { s1 ->
                firstQualityView?.visibility = View.VISIBLE
                firstQualityView?.text = s1
            }
        }
        list = PandoraService.getGenres()
        if (list?.isNotEmpty() == true) {
            list.getOrNull(1)?.let { s1 ->
                secondQualityView?.visibility = View.VISIBLE
                secondQualityView?.text = s1
            }
        }
        list = PandoraService.getGenres()
        if (list?.isNotEmpty() == true) {
            list.getOrNull(2)?.let { s1 ->
                thirdQualityView?.visibility = View.VISIBLE
                thirdQualityView?.text = s1
            }
        }
    }

    private fun onBackClick(view: View?) {
        FragmentNavigator.popFragmentBackStack(this)
    }

    private fun postSelectPosition(position: Int) {
        handler.post { selectPosition(position) }
    }

    private fun selectPosition(position: Int) {
        selectedIndex = position
        // All three checks are cleared first, so at most one row shows the drawable afterwards.
        firstQualityView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        secondQualityView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        thirdQualityView?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        when (position) {
            0 -> firstQualityView?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppContext.resources.getDrawable(DrawableRes.qualitySelected),
                null
            )

            1 -> secondQualityView?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppContext.resources.getDrawable(DrawableRes.qualitySelected),
                null
            )

            2 -> thirdQualityView?.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppContext.resources.getDrawable(DrawableRes.qualitySelected),
                null
            )
        }
    }

    override fun onClick(view: View) {
        // Maps the three row ids to 0, 1 and 2; any other id falls back to 0.
        val index: Int = if (view.id == IdRes.qualityFirst) {
            0
        } else if (view.id == IdRes.qualitySecond) {
            1
        } else if (view.id == IdRes.qualityThird) {
            2
        } else {
            0
        }
        // A tap on the row already painted does nothing: nothing is saved and the settings page is
        // not refreshed.
        if (selectedIndex == index) {
            return
        }
        AccountStore.setQuality(index)
        // The settings page refreshes only when it was attached through setSettingFragment.
        if (settingFragment != null) {
            settingFragment?.refreshQuality()
        }
        postSelectPosition(index)
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    fun setSettingFragment(fragment: FragmentPandoraSetting) {
        settingFragment = fragment
    }

    /**
     * Set through setSettingFragment; while null, quality changes are saved but nothing is
     * refreshed.
     */
    private var settingFragment: FragmentPandoraSetting? = null
}
