package com.galsaza.view.pagesmsccontent.remote

/** The speaker's HTTP search for remotes (startBleScan): how many it found and each one's name and advertisement. */
class RemoteScanBleResultItem {
    var num: Int = 0
    var list: List<ResultItem>? = null

    class ResultItem {
        var name: String? = null
        var ad: String? = null
    }
}
