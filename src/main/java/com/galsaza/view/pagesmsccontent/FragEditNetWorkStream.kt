/*
 * Edits the title and URL of one saved open network stream. A caller supplies the stream through
 * setStream; onCreateView inflates the layout into cview when it is still null, then initView
 * fills the inputs, bindSlots wires back and save, and initUtils applies status bar padding and
 * theme colors. Save finds the stored entry matching the supplied title and url, overwrites it
 * with the typed values, persists the list through Util, pops the fragment and posts
 * StreamChangedEvent on EventBus.
 */
package com.galsaza.view.pagesmsccontent

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.zentalia.baseui.FragmentNavigator
import com.galsaza.AudioPro.R
import com.galsaza.model.OpenNetWorkStream
import com.galsaza.view.pagesmsccontent.radionet.control.Util
import config.ThemeColors
import org.greenrobot.eventbus.EventBus
import app.resources3.ResourceUtils
import app.statusbar.StatusBarUtils

class FragEditNetWorkStream : FragTabBackBase() {
    private var headerView: View? = null
    private var backButton: Button? = null
    private var titleView: TextView? = null
    private var nameLabel: TextView? = null
    private var urlLabel: TextView? = null
    private var nameInput: EditText? = null
    private var urlInput: EditText? = null
    private var saveButton: TextView? = null
    /**
     * Must be set through setStream before onCreateView, because initView reads it; while it is
     * null the inputs start empty and save only hides the keyboard.
     */
    private var stream: OpenNetWorkStream? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // An existing cview is reused rather than re-inflated, yet initView still runs and reloads
        // the inputs from stream each time.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_open_network_stream_edit, null)
        }
        initView()
        bindSlots()
        initUtils()
        return cview
    }

    override fun initView() {
        headerView = cview?.findViewById(R.id.vheader)
        nameLabel = cview?.findViewById(R.id.vtv1)
        urlLabel = cview?.findViewById(R.id.vtv2)
        nameInput = cview?.findViewById(R.id.ved1)
        urlInput = cview?.findViewById(R.id.ved2)
        saveButton = cview?.findViewById(R.id.vbtn1)
        // The back button and title are looked up inside the header view, not the whole layout.
        backButton = headerView?.findViewById(R.id.vback)
        titleView = headerView?.findViewById(R.id.vtitle)

        nameInput?.setText(stream?.title)
        urlInput?.setText(stream?.url)
        // Texts are fetched by key through ResourceUtils rather than from Android string ids.
        titleView?.setText(ResourceUtils.getString("NewContent_Edit_Metadata"))
        nameLabel?.setText(ResourceUtils.getString("NewContent_Name"))
        urlLabel?.setText(ResourceUtils.getString("NewContent_Url"))
        saveButton?.setText(ResourceUtils.getString("devicelist_Save"))
    }

    override fun bindSlots() {
        backButton?.setOnClickListener { view ->
            onBackClick(this, view)
        }
        saveButton?.setOnClickListener { view ->
            onSaveClick(this, view)
        }
    }

    override fun initUtils() {
        StatusBarUtils.setStatusBarPadding(cview, true)
        updateTheme()
    }

    fun updateTheme() {
        headerView?.setBackgroundColor(ThemeColors.dialogBackgroundColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)
        nameLabel?.setTextColor(ThemeColors.titleTextColor)
        urlLabel?.setTextColor(ThemeColors.titleTextColor)
        titleView?.setTextColor(ThemeColors.titleTextColor)

        val colors = ResourceUtils.createColorStateList(ThemeColors.progressColor, ThemeColors.seekBarColor)
        val original = resources.getDrawable(R.drawable.btn_background)
        var drawable: Drawable? = ResourceUtils.wrapDrawable(original)
        // The tint is applied only when a color state list was built; otherwise the wrapped
        // drawable stays untinted.
        if (colors != null) {
            drawable = ResourceUtils.tintDrawable(drawable, colors)
        }

        // Background and text color are set only when both the drawable and the button exist; the
        // bounds are set to the drawable's minimum size.
        if (drawable != null && saveButton != null) {
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            saveButton?.background = drawable
            saveButton?.setTextColor(ThemeColors.menuTextColor)
        }
    }

    fun hideKeyboard(activity: FragmentActivity?) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the window token of nameInput's window.
        imm.hideSoftInputFromWindow(nameInput?.windowToken, 0)
    }

    fun setStream(stream: OpenNetWorkStream?) {
        this.stream = stream
    }

    /**
     * Carries no data, so subscribers must re-read the stored list themselves.
     */
    class StreamChangedEvent()

    companion object {
        private fun onBackClick(fragment: FragEditNetWorkStream, view: View) {
            // Back pops the fragment without saving anything.
            FragmentNavigator.popFragmentBackStack(fragment)
        }

        private fun onSaveClick(fragment: FragEditNetWorkStream, view: View) {
            // The keyboard is hidden before the null check, so it closes even when no stream was
            // set.
            fragment.hideKeyboard(fragment.activity)

            if (fragment.stream == null) return

            // The matched entry is changed in place inside this list, and then the whole list is
            // saved.
            val streams = Util.getOpenNetworks(fragment.activity)
            val iterator = streams!!.iterator()

            while (iterator.hasNext()) {
                val item = iterator.next() as OpenNetWorkStream

                // Matching uses the title and url given through setStream, not the edited text.
                // For example, stream ("Jazz", u1) with inputs ("Jazz FM", u2) rewrites the first
                // stored ("Jazz", u1) entry to ("Jazz FM", u2).
                if (item.title == fragment.stream!!.title &&
                    item.url == fragment.stream!!.url) {

                    item.title = fragment.nameInput?.text.toString()
                    item.url = fragment.urlInput?.text.toString()
                    Util.saveOpenNetworks(fragment.activity, streams)
                    FragmentNavigator.popFragmentBackStack(fragment)
                    EventBus.getDefault().post(StreamChangedEvent())
                    // Only the first match is updated; if nothing matches, nothing is saved and
                    // the fragment stays open.
                    break
                }
            }
        }
    }
}
