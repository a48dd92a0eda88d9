package ui.drawable

import android.os.Handler
import android.os.Message
import com.zentalia.wiimu.common.utils.ThreadUtils
import utils.AppUtils2

/**
 * Safe Handler wrapper that captures exceptions during message dispatching
 * and forwards to the real handler via composition.
 */
class SafeHandler(private val realHandler: Handler) : Handler(ThreadUtils.getHandlerThread().looper) {

    /**
     * An Exception from handling a message is logged and dropped, so the looper thread keeps
     * running.
     */
    override fun dispatchMessage(msg: Message) {
        try {
            super.dispatchMessage(msg)
        } catch (exception: Exception) {
            AppUtils2.logError(exception)
        }
    }

    /**
     * Messages run on this handler's looper thread, not on realHandler's own looper.
     */
    override fun handleMessage(msg: Message) {
        realHandler.handleMessage(msg)
    }
}
