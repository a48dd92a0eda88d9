package com.galsaza.view.pagesdevcenter.screenSettings.model

/** One standby wallpaper to pick: its preview drawable, the clock view it sets, and its title and description keys. */
data class StandbyScreenWallPaperInfo(
    val img: String,
    val clockView: Int,
    val title: String,
    val desc: String,
)
