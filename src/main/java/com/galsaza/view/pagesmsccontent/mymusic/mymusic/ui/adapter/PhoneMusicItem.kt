package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui.adapter

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasPlayItem

/** A track row of a letter-grouped music list, holding the [item] it shows. */
class PhoneMusicItem(val item: NasPlayItem)
