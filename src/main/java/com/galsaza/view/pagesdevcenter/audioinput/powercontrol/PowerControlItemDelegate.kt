package com.galsaza.view.pagesdevcenter.audioinput.powercontrol

/** The power-control row shown with the input list; refreshed whenever the list is replaced and needs it. */
interface PowerControlItemDelegate {
    fun refresh()
}
