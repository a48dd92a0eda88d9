package com.zentalia.wiimu.common.support.http.exception

/** A failed request as the app reports it: its code, message and cause. */
class ResponseFailure(val code: Int, message: String?, cause: Throwable?) : Exception(message, cause) {
    companion object {
        /** A ResponseFailure stays as it is; any other error gets code -1 and becomes the cause. */
        @JvmStatic
        fun create(e: Throwable?): ResponseFailure = e as? ResponseFailure ?: ResponseFailure(-1, e?.message, e)
    }
}
