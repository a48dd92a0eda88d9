package com.zentalia.mrm

import logging.Logger2

/**
 * Protocol callback for A31 protocol: Logs result and completes with success status.
 */
internal class MrmProtocolA31Callback(private val onEnd: (String) -> Unit) : (Int) -> Unit {
    /**
     * The received count is ignored, and completion always uses the success status.
     */
    override fun invoke(p1: Int) {
        Logger2.info("ZentaliaMRM", "组网结束")
        onEnd(MrmUtils.getSuccessStatus())
    }
}
