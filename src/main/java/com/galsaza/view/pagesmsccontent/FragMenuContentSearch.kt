/*
 * Runs a search page that switches between a collapsed search bar and an editable input, and swaps
 * two child fragments, a history list and a result list, inside one container. initView looks up
 * the views, reuses or creates the child fragments and builds the tabs. loadData attaches the
 * click, editor and text listeners. The searchActive flag decides which child is visible and
 * changes only through setSearchActive, which force-unwraps both child fields and so needs
 * setupChildFragments to have run first. Searches store the key and tab type in viewModel, then
 * refreshResults asks the result fragment to run performSearch.
 */
package com.galsaza.view.pagesmsccontent

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.tabs.TabLayout
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.baseui.RootFragment
import com.zentalia.wiimu.common.utils.DialogUtils
import com.galsaza.AudioPro.R
import com.galsaza.app.WAApplication
import com.galsaza.view.custom_view.MyTabLayout
import com.galsaza.view.pagesmsccontent.search.model.SearchType
import com.galsaza.view.pagesmsccontent.search.view.SearchBaseFragment
import com.galsaza.view.pagesmsccontent.search.view.SearchHistoryFragment
import com.galsaza.view.pagesmsccontent.search.view.SearchResultFragment
import listener.TabSelectedAdapter
import app.playback.PlaybackManager
import app.resources3.ResourceUtils
import v4.AppContext
import config.AppConfig
import config.ThemeColors

class FragMenuContentSearch : SearchBaseFragment(R.layout.frag_menu_content_search) {

    private var searchLayout: ConstraintLayout? = null
    private var clearButton: ImageView? = null
    private var resultFragment: SearchResultFragment? = null
    private var historyFragment: SearchHistoryFragment? = null
    /**
     * True while the result fragment is shown and false while the history fragment is shown;
     * setSearchActive is the only method that changes it.
     */
    private var searchActive = false
    private var searchLabel: TextView? = null
    private var inputField: EditText? = null
    private var backLayout: RelativeLayout? = null
    private var tabLayout: MyTabLayout? = null
    private var backButton: Button? = null
    private var cancelText: TextView? = null
    private var searchEntryLayout: RelativeLayout? = null
    private var searchPanel: RelativeLayout? = null
    /**
     * Fixed tags let setupChildFragments find children that the child fragment manager has
     * recreated, so it does not add a second copy to the container.
     */
    private val resultFragmentTag = "SEARCH_RESULT_FRAGMENT_TAG"
    private val historyFragmentTag = "SEARCH_HISTORY_FRAGMENT_TAG"
    /**
     * Device uuid last seen when the page became visible; it starts empty, so the first non-empty
     * uuid always counts as a change.
     */
    private var lastUuid = ""

    /**
     * A fragment found under a tag is reused only if it has the expected type; otherwise the field
     * stays null and a new instance is added under that tag.
     */
    private fun setupChildFragments() {
        val existingResult = childFragmentManager.findFragmentByTag(resultFragmentTag)
        if (existingResult != null && existingResult is SearchResultFragment) {
            resultFragment = existingResult
        }
        val existingHistory = childFragmentManager.findFragmentByTag(historyFragmentTag)
        if (existingHistory != null && existingHistory is SearchHistoryFragment) {
            historyFragment = existingHistory
        }
        // Result starts hidden and history shown, matching searchActive = false.
        // setSearchActive(false) returns early in that state, so this is the only place the
        // initial pair is set.
        if (this.resultFragment == null) {
            val fragment = SearchResultFragment()
            resultFragment = fragment
            childFragmentManager
                .beginTransaction()
                .add(R.id.fl_result_container, fragment, resultFragmentTag)
                .hide(fragment)
                .commit()
        } else {
            childFragmentManager.beginTransaction().hide(this.resultFragment!!).commit()
        }
        if (this.historyFragment == null) {
            val fragment = SearchHistoryFragment()
            historyFragment = fragment
            childFragmentManager
                .beginTransaction()
                .add(R.id.fl_result_container, fragment, historyFragmentTag)
                .show(fragment)
                .commit()
        } else {
            childFragmentManager.beginTransaction().show(this.historyFragment!!).commit()
        }
    }

    private fun setupTabs() {
        tabLayout?.let {
            it.setTabs(
                listOf(
                    SearchType(3, ResourceUtils.getString("search_Artists")),
                    SearchType(5, ResourceUtils.getString("search_Songs")),
                    SearchType(2, ResourceUtils.getString("search_Albums")),
                    SearchType(1, ResourceUtils.getString("search_Playlists")),
                    SearchType(4, ResourceUtils.getString("search_Stations")),
                    SearchType(7, ResourceUtils.getString("search_Shows")),
                ),
            )
            // Set explicitly to the id of the first tab in the list (artists), because the ids do
            // not follow list order.
            viewModel.searchType = 3
            it.addOnTabSelectedListener(
                object : TabSelectedAdapter() {
                    override fun onTabSelected(tab: TabLayout.Tab) {
                        // The cast relies on each tab's tag being the Int id from the SearchType
                        // list, and throws otherwise; updateAppLan matches on the same ids.
                        viewModel.searchType = tab.tag as Int
                        // While history is shown, a tab change only stores the type, and the next
                        // search uses it.
                        if (getSearchActive()) {
                            refreshResults()
                        }
                    }
                },
            )
        }
    }

    override fun loadData() {
        // Cancel collapses the input back into the bar; the label takes the typed text only when
        // there is some, otherwise it keeps its current text and colour.
        cancelText?.setOnClickListener {
            searchPanel?.visibility = View.VISIBLE
            searchLayout?.visibility = View.INVISIBLE
            if (!TextUtils.isEmpty(inputField?.text)) {
                searchLabel?.text = inputField?.text.toString()
                searchLabel?.setTextColor(ThemeColors.titleTextColor)
                clearButton?.visibility = View.VISIBLE
            }
            hideKeyboard()
        }
        // Resets the label to hint text and colour; setText("") also reaches afterTextChanged,
        // which calls setSearchActive(false) first, so the explicit call usually returns early.
        clearButton?.setOnClickListener {
            searchLabel?.text = ResourceUtils.getString("search_Search")
            searchLabel?.setTextColor(AppContext.context.getColor(R.color.normal_hint))
            clearButton?.visibility = View.GONE
            inputField?.setText("")
            hideKeyboard()
            setSearchActive(false)
        }
        // Tapping the collapsed bar shows the input, focuses it and toggles the keyboard.
        searchEntryLayout?.setOnClickListener {
            searchPanel?.visibility = View.INVISIBLE
            searchLayout?.visibility = View.VISIBLE
            inputField?.requestFocus()
            toggleKeyboard()
        }
        // Pops the activity back stack, then refreshes the left page only if the host is
        // MusicContentPagersActivity.
        backLayout?.setOnClickListener {
            hideKeyboard()
            FragmentNavigator.popActivityBackStack(getActivity())
            val activity = getActivity()
            if (activity is MusicContentPagersActivity) {
                activity.refreshLeftPage(true)
            }
        }
        // When the host is not MusicContentPagersActivity, this button only hides the keyboard and
        // does not navigate.
        backButton?.setOnClickListener {
            hideKeyboard()
            val activity = getActivity()
            if (activity != null && activity is MusicContentPagersActivity) {
                FragmentNavigator.popFragmentBackStack(
                    FragmentNavigator.findRootFragment(this@FragMenuContentSearch),
                )
                activity.refreshLeftPage(true)
            }
        }
        inputField?.setOnEditorActionListener { _: TextView?, i: Int, _: KeyEvent? ->
            // IME actions "next" (5) and "search" (3)
            if (i in arrayOf(5, 3)) {
                searchPanel?.visibility = View.VISIBLE
                searchLayout?.visibility = View.INVISIBLE
                if (!TextUtils.isEmpty(inputField?.text)) {
                    searchLabel?.text = inputField?.text.toString()
                    searchLabel?.setTextColor(ThemeColors.titleTextColor)
                    clearButton?.visibility = View.VISIBLE
                }
                hideKeyboard()
                // The key is stored before refreshResults so that performSearch uses the new text.
                viewModel.searchKey = inputField?.text.toString()
                // Only the first search from the history state switches the page and calls
                // updateUserInfo; later searches just refresh the results.
                if (!searchActive) {
                    setSearchActive(true)
                    viewModel.updateUserInfo()
                }
                refreshResults()
            }
            // Returning false leaves the action unconsumed, so the default editor handling still
            // runs after this block.
            false
        }
        inputField?.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                }

                // An emptied input falls back to history; typing text alone never starts a search,
                // only an editor action does.
                override fun afterTextChanged(s: Editable) {
                    if (TextUtils.isEmpty(s.toString())) {
                        setSearchActive(false)
                    }
                }
            },
        )
    }

    override fun initView() {
        searchLabel = rootView?.findViewById<TextView>(R.id.tv_search)
        inputField = rootView?.findViewById<EditText>(R.id.et_input)
        backLayout = rootView?.findViewById<RelativeLayout>(R.id.vback_rl)
        tabLayout = rootView?.findViewById<MyTabLayout>(R.id.tabLayout)
        backButton = rootView?.findViewById<Button>(R.id.vback)
        cancelText = rootView?.findViewById<TextView>(R.id.tv_cancel)
        searchEntryLayout = rootView?.findViewById<RelativeLayout>(R.id.rl_search1)
        searchPanel = rootView?.findViewById<RelativeLayout>(R.id.rl_search)
        searchLayout = rootView?.findViewById<ConstraintLayout>(R.id.cl_search)
        clearButton = rootView?.findViewById<ImageView>(R.id.iv_clear)
        // The keyboard is hidden here because the input starts behind the collapsed bar.
        DialogUtils.hideKeyboard(rootView)
        searchLabel?.text = ResourceUtils.getString("search_Search")
        // Only a RootFragment parent is passed to the playback manager; any other parent is
        // skipped.
        val parent = getParentFragment()
        if (parent != null && parent is RootFragment) {
            PlaybackManager.getInstance().setRootFragment(parent)
        }
        // Must run before setupTabs and before any listener can call setSearchActive, which
        // force-unwraps both child fragments.
        setupChildFragments()
        setupTabs()
        inputField?.setHint(ResourceUtils.getString("search_Search"))
        // The back row starts invisible, so its click listener has no effect until something else
        // makes it visible.
        backLayout?.visibility = View.INVISIBLE
    }

    fun getSearchActive() = searchActive

    override fun onResume() {
        super.onResume()
        updateAppLan()
    }

    /**
     * Resets to history when the page is shown for a different device: with lastUuid "" and device
     * uuid "A", it stores "A" and shows history, and showing the page again for "A" does nothing.
     * A missing or empty uuid is ignored and lastUuid is kept.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            val uuid = WAApplication.instance.currentDevice?.uuid ?: ""
            if (!TextUtils.isEmpty(uuid) && uuid != lastUuid) {
                lastUuid = uuid
                setSearchActive(false)
            }
        }
    }

    override fun updateAppLan() {
        super.updateAppLan()
        // The texts are fetched again only when AppConfig.languageChanged is set; otherwise
        // resuming changes nothing here.
        if (AppConfig.languageChanged) {
            searchLabel?.text = ResourceUtils.getString("search_Search")
            inputField?.hint = ResourceUtils.getString("search_Search")
            tabLayout?.let {
                for (i in 0 until it.getTabCount()) {
                    val tab = it.getTabAt(i)
                    if (tab != null) {
                        // Maps each tab id back to its string key, as setupTabs does, and an id
                        // with no match gets empty text.
                        when (tab.tag) {
                            3 -> tab.setText(ResourceUtils.getString("search_Artists"))
                            5 -> tab.setText(ResourceUtils.getString("search_Songs"))
                            2 -> tab.setText(ResourceUtils.getString("search_Albums"))
                            1 -> tab.setText(ResourceUtils.getString("search_Playlists"))
                            4 -> tab.setText(ResourceUtils.getString("search_Stations"))
                            7 -> tab.setText(ResourceUtils.getString("search_Shows"))
                            8 -> tab.setText(ResourceUtils.getString("search_Episodes"))
                            else -> tab.setText("")
                        }
                    }
                }
            }
        }
    }

    override fun refreshResults() {
        // Does nothing while resultFragment is null; the result fragment reads viewModel.searchKey
        // and searchType itself.
        resultFragment?.performSearch()
    }

    // Shows the result page when active, the history page otherwise
    fun setSearchActive(active: Boolean) {
        // The early return skips a redundant transaction, which is why the initial visible pair
        // comes from setupChildFragments and not from here.
        if (searchActive == active) {
            return
        } else {
            searchActive = active
            val fragment = if (active) resultFragment else historyFragment
            // Both children are hidden before the chosen one is shown, so exactly one is visible
            // whatever state the children were in before.
            childFragmentManager
                .beginTransaction()
                .hide(resultFragment!!)
                .hide(historyFragment!!)
                .show(fragment!!)
                .commit()
        }
    }
}
