package com.galsaza.view.pagesmsccontent.chromecast

/** A row of the Chromecast audio page: its title, the name of its link icon and the page it opens. */
class ExploreAudioItem {
    var title: String? = null
    var icon_more: String? = null
    var link: String? = null
}
