package com.galsaza.view.pagesmsccontent.remote

/** A Bluetooth remote found by a scan: its advertised identification and its name. */
class LPRemoteDevItem {
    var identification: String? = null
    var name: String? = null
}
