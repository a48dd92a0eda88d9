/*
 * Shows a filtered copy of one library list in a RecyclerView and filters it again on every edit
 * of the search box. input and adapter stay null until initViews runs, so the listener setup and
 * loadData only take effect after it. loadData shows the whole list, and each afterTextChanged
 * calls showMatches with the current text. showMatches never alters the given list. It builds a
 * new LPPlayMusicList that shares the original account and header, and hands the adapter a
 * one-element list holding it.
 */
package com.zentalia.lpmsspotifyui.page

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galsaza.AudioPro.R
import com.zentalia.baseui.BaseFragment
import com.zentalia.baseui.FragmentNavigator
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import spotify.ui.adapter.SpotifyPlayListAdapter
import spotify.ui.listener.ClickListenerAdapter

/**
 * Searches within one library list: the rows whose name contains the typed text (ignoring case);
 * with no text, the whole list.
 */
class FragSpotifyPopSearch(private val musicList: LPPlayMusicList?) : BaseFragment() {
    private var input: EditText? = null
    private var adapter: SpotifyPlayListAdapter? = null

    override fun getLayoutId(): Int = R.layout.frag_spotify_pop_search

    override fun initViews() {
        input = rootView.findViewById(R.id.pop_search_input)
        val listView: RecyclerView = rootView.findViewById(R.id.pop_search_list)
        adapter = SpotifyPlayListAdapter(ClickListenerAdapter(this, null), true)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = adapter
    }

    override fun initListeners() {
        rootView.findViewById<View>(R.id.pop_search_back).setOnClickListener {
            FragmentNavigator.popFragmentBackStack(this)
        }
        input?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                showMatches(s?.toString() ?: "")
            }
        })
    }

    override fun loadData() {
        showMatches("")
    }

    private fun showMatches(keyword: String) {
        // With no list given, nothing is shown or cleared, and the adapter keeps whatever it had.
        val source = musicList ?: return
        // An empty keyword keeps every entry, nulls included. A non-empty keyword drops null
        // entries and entries with no name. For example, "lo" keeps "Hello" and "LOVE", because
        // the match ignores case.
        val matches = source.list?.filter {
            keyword.isEmpty() || it?.trackName?.contains(keyword, true) == true
        } ?: emptyList<LPPlayItem?>()
        adapter?.setData(listOf(LPPlayMusicList().apply {
            account = source.account
            header = source.header
            list = matches
        }))
        // A full refresh, because the whole data set is replaced each time.
        adapter?.notifyDataSetChanged()
    }
}
