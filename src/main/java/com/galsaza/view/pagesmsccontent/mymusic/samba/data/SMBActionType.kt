package com.galsaza.view.pagesmsccontent.mymusic.samba.data

/** What happened to a shared folder: found by a login, or removed by the user. */
enum class SMBActionType {
    DISCOVER,
    DELETE
}
