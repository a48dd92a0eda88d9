/*
 * Shows a bottom-anchored dialog of sort options for the list named by sortKey and stores the
 * option the user picks. Construction creates and shows the dialog, puts the layout into its
 * window, binds the option views, sets their visibility from visibilityConfig and checks the
 * option matching the saved order. Tapping an option maps its view id to an integer, saves that
 * number through SpotifyListUtil under sortKey and calls the listener's onRefresh. Every tap, the
 * close button included, then dismisses the dialog.
 */
package com.zentalia.lpmsspotifyui.view

import android.app.AlertDialog
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.zentalia.lpmsspotifyui.utils.IconDimens
import com.zentalia.lpmsspotifyui.utils.SpotifyListUtil
import app.resources.DrawableRes
import res.SpotifyAnimStyles
import res.SpotifyLayouts
import res.SpotifyViewIds
import spotify.callback.SpotifyItemListener
import v4.AppContext

/**
 * fragment is used only to reach an activity for the dialog, so it is not kept as a property.
 */
class SortOptionDialog(

    fragment: Fragment?,

    private val sortKey: String?,

    private val visibilityConfig: IconDimens?,

    private val listener: SpotifyItemListener?

) : View.OnClickListener {

    private var dialog: AlertDialog? = null

    private var contentView: View? = null

    private var optionDefault: TextView? = null

    private var optionTitle: TextView? = null

    private var optionArtist: TextView? = null

    private var optionAlbum: TextView? = null

    private var optionDate: TextView? = null

    private var optionDuration: TextView? = null

    private var optionPlays: TextView? = null

    private var optionRating: TextView? = null

    private var optionCustom: TextView? = null

    private var closeView: TextView? = null

    private val handler = Handler(Looper.getMainLooper())

    init {
        // Without an activity the dialog stays null; the layout is still inflated and bound but is
        // never shown.
        fragment?.activity?.let {
            dialog = AlertDialog.Builder(it).create()
        }
        // show() comes first because the AlertDialog installs its default content when it is first
        // shown, and setting the window's content afterwards replaces it.
        dialog?.show()
        contentView = LayoutInflater.from(AppContext.context).inflate(SpotifyLayouts.sortOptionDialog, null)
        dialog?.window?.let {
            it.setContentView(contentView)
            // The transparent background lets the layout draw its own shape, and MATCH_PARENT
            // width with WRAP_CONTENT height makes a full-width sheet at the bottom.
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setGravity(Gravity.BOTTOM)
            it.setWindowAnimations(SpotifyAnimStyles.dialogAnimation)
            it.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        bindViews()
        bindClickListeners()
        markSelectedOption()
    }

    private fun bindViews() {
        optionDefault = contentView?.findViewById(SpotifyViewIds.optionDefault)
        optionTitle = contentView?.findViewById(SpotifyViewIds.optionTitle)
        optionArtist = contentView?.findViewById(SpotifyViewIds.optionArtist)
        optionAlbum = contentView?.findViewById(SpotifyViewIds.optionAlbum)
        optionDate = contentView?.findViewById(SpotifyViewIds.optionDate)
        optionDuration = contentView?.findViewById(SpotifyViewIds.optionDuration)
        optionPlays = contentView?.findViewById(SpotifyViewIds.optionPlays)
        optionRating = contentView?.findViewById(SpotifyViewIds.optionRating)
        optionCustom = contentView?.findViewById(SpotifyViewIds.optionCustom)
        closeView = contentView?.findViewById(SpotifyViewIds.closeButton)
        // Each option's visibility is copied from one field of visibilityConfig, so those fields
        // must hold View visibility constants such as VISIBLE or GONE; with a null config every
        // option keeps its layout visibility.
        visibilityConfig?.let {
            optionDefault?.visibility = it.itemWidth
            optionTitle?.visibility = it.itemHeight
            optionArtist?.visibility = it.itemSpacing
            optionAlbum?.visibility = it.columnCount
            optionDate?.visibility = it.rowCount
            optionDuration?.visibility = it.iconSize
            optionPlays?.visibility = it.textSize
            optionRating?.visibility = it.lineSpacing
            optionCustom?.visibility = it.cornerRadius
        }
    }

    private fun bindClickListeners() {
        optionDefault?.setOnClickListener(this)
        optionTitle?.setOnClickListener(this)
        optionArtist?.setOnClickListener(this)
        optionAlbum?.setOnClickListener(this)
        optionDate?.setOnClickListener(this)
        optionDuration?.setOnClickListener(this)
        optionPlays?.setOnClickListener(this)
        optionRating?.setOnClickListener(this)
        optionCustom?.setOnClickListener(this)
        // The close button shares this single onClick, which tells it apart from the options by
        // id.
        closeView?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // Any click other than close stores the chosen order and asks for a refresh
        if (v?.id != SpotifyViewIds.closeButton) {
            // The numbers do not follow layout order, and markSelectedOption uses the inverse
            // mapping, so both must change together: optionTitle saves 2, and a saved 2 checks
            // optionTitle. An unknown id keeps the order already saved.
            val sortOrder = when (v?.id) {
                SpotifyViewIds.optionDefault -> 0
                SpotifyViewIds.optionTitle -> 2
                SpotifyViewIds.optionArtist -> 4
                SpotifyViewIds.optionAlbum -> 1
                SpotifyViewIds.optionDate -> 3
                SpotifyViewIds.optionDuration -> 5
                SpotifyViewIds.optionPlays -> 6
                SpotifyViewIds.optionRating -> 7
                SpotifyViewIds.optionCustom -> 8
                else -> SpotifyListUtil.getSortOrder(sortKey)
            }
            SpotifyListUtil.saveSortOrder(sortKey, sortOrder)
            listener?.onRefresh()
        }
        // Dismissal is posted so that it runs after the click has been handled.
        handler.post { dismiss() }
    }

    private fun dismiss() {
        dialog?.dismiss()
    }

    /**
     * Only the option matching the saved order gets the check icon, and an order outside 0 to 8
     * marks nothing.
     */
    private fun markSelectedOption() {
        val i = SpotifyListUtil.getSortOrder(sortKey)
        when (i) {
            0 -> optionDefault
            1 -> optionAlbum
            2 -> optionTitle
            3 -> optionDate
            4 -> optionArtist
            5 -> optionDuration
            6 -> optionPlays
            7 -> optionRating
            8 -> optionCustom
            else -> null
        }?.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null)
    }

    /**
     * A getter, so each access loads the drawable again.
     */
    private val checkIcon: Drawable?
        get() =
            ContextCompat.getDrawable(AppContext.context, DrawableRes.selectedCheck)

    companion object SortOptionDialogLauncher {

        // Constructing the dialog also shows it, so this only creates the instance.
        fun show(
            fragment: Fragment?,
            sortKey: String?,
            visibilityConfig: IconDimens?,
            listener: SpotifyItemListener?
        ) {
            SortOptionDialog(fragment, sortKey, visibilityConfig, listener)
        }
    }

}
