package com.galsaza.view.pagesmsccontent.remote

/** Outcome of a remote search or pairing step: a message on success, or why it failed. */
interface PairCallback {
    fun onSuccess(result: String)

    fun onFailure(msg: String)
}
