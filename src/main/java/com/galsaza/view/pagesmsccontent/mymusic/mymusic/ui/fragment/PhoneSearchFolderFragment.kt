/*
 * Filters the phone's folder entries from LocalMusicRepository.getAlbumItems() by the search term.
 * It installs a no-result empty view for an empty match. The repository is read on every search,
 * so results follow its current contents rather than a list cached by this page.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment

import app.ui.EmptyViewFactory
import com.zentalia.wiimu.common.utils.ObjectUtils
import com.galsaza.databinding.FragmentPhoneFolderBinding
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.data.LocalMusicRepository
import com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.fragment.internal.AbsFolderFragment

/**
 * "Folders" tab of the phone search: the top-level folder entries whose name holds the keyword.
 */
class PhoneSearchFolderFragment @JvmOverloads constructor(
    server: NasServer? = null,
    item: ContainerItem? = null,
    title: String? = "",
) : AbsFolderFragment(server, item, title) {

    override fun search(searchTerm: String?) {
        // The keyword is matched against each entry's trackName field, which is the text shown for
        // these folder rows.
        setList(ObjectUtils.searchByKeyword(LocalMusicRepository.getAlbumItems(), searchTerm, false, { it.trackName }))
    }

    override fun onInitView(viewBinding: FragmentPhoneFolderBinding) {
        super.onInitView(viewBinding)
        // Set after the base view setup, so the list the empty view belongs to already exists.
        setEmptyView(EmptyViewFactory.createNoResultEmptyView(requireContext()))
    }
}
