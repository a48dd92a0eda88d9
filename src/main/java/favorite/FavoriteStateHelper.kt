package favorite

import app.http2.HttpClientBase
import app.tunein2.TuneInAuthRequester
import com.zentalia.lpmdpkit.utils.LogUtils

/**
 * Tells TuneIn the new follow state of a station after the play view changed it; the answer is
 * only logged.
 */
object FavoriteStateHelper {

    fun request(url: String?) {
        TuneInAuthRequester.getInstance().requestWithToken(url, object : HttpClientBase.ResultCallback() {
            override fun onSuccess(obj: Any?) {
                LogUtils.log("LPMSTuneIn", "favorite state reported: $url")
            }

            override fun onFailure2(e: Exception?) {
                LogUtils.log("LPMSTuneIn", "favorite state report failed: ${e?.message}")
            }
        })
    }
}
