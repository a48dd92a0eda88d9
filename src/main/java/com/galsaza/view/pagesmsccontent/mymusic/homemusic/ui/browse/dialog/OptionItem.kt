/*
 * Holds one option menu entry: its shown title, icon resource and numeric id.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.ui.browse.dialog

class OptionItem(val title: String, val iconRes: Int, val id: Int) {
    companion object
}
