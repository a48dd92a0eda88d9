package com.galsaza.action.iotaccountcontrol

import com.galsaza.view.iotaccountcontrol.autoenable.EnableSkillsCallback
import kotlin.jvm.internal.Ref
import java.util.concurrent.atomic.AtomicInteger
import logging.Logger2

/**
 * Result of one endpoint attempt: success stops the loop, the last
 * failure reports an error, any other failure lets the loop try the
 * next endpoint.
 */
class SkillEnableListener(
    private val requestStatus: Ref.IntRef,
    private val listener: EnableSkillsCallback,
    private val endpointMainItem: Ref.ObjectRef<String>,
    private val errorCounter: AtomicInteger,
    private val endpointCount: Int
) : EnableSkillsCallback {
    override fun onResult(ret: Int, result: String) {
        if (ret == 0) {
            requestStatus.element = 2
            listener.onResult(ret, result)
            Logger2.debug("IOT_SERVICE exeEnableSkill success: " + result + " [" + endpointMainItem.element + "]")
        } else {
            // errorCounter counts failures across all endpoints. Only the failure that reaches
            // endpointCount, e.g. the 3rd of 3, reports -1 and stops the loop. Earlier failures
            // set -1 so the loop goes idle and tries the next endpoint.
            if (errorCounter.addAndGet(1) == endpointCount) {
                requestStatus.element = -2
                listener.onResult(-1, "Enable Skill failed: $result")
                Logger2.debug("IOT_SERVICE exeEnableSkill failed: $result")
            } else {
                requestStatus.element = -1
            }
        }
    }
}
