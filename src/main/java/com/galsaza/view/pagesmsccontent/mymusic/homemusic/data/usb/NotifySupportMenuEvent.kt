package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.usb

/** Posted on the EventBus when a speaker's USB media library comes or goes from the menu. */
class NotifySupportMenuEvent(val supportStatus: Boolean)
