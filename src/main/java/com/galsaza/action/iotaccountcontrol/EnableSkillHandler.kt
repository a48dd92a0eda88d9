/*
 * Interprets a reply from the Alexa skill enablement API for a listener: 0 when the account link
 * is LINKED and the skill is ENABLED or ENABLING, 1 for any other skill status, and 1 when the
 * request fails.
 */
package com.galsaza.action.iotaccountcontrol

import app.net.retry.ApiResponse
import app.net.retry.ResponseCallback
import com.galsaza.view.iotaccountcontrol.autoenable.EnableSkillsCallback
import com.galsaza.view.iotaccountcontrol.model.callback.EnableSkillCallback
import com.galsaza.view.iotaccountcontrol.utils.GsonUtil
import logging.Logger2

class EnableSkillHandler(private val listener: EnableSkillsCallback?) : ResponseCallback() {

    override fun onSuccess(obj: Any?) {
        Logger2.debug("IOT_SERVICE enable skill success callback")
        // A result that isn't an ApiResponse, including null, goes to onError and is reported as
        // 1.
        if (obj !is ApiResponse) {
            onError(Exception("response is null"))
            return
        }
        val result = String(obj.bytes)
        Logger2.debug("IOT_SERVICE enableSkill onSuccess: $result")
        val callback = GsonUtil.parseJsonToBean2(result, EnableSkillCallback::class.java)
        val linkStatus = callback.getAccountLink()?.getStatus()
        val enableStatus = callback.getStatus()
        Logger2.debug("IOT_SERVICE enableSkill onSuccess: $linkStatus $enableStatus")
        // When the link status isn't LINKED, or there is no listener, nothing is delivered. For
        // example, LINKED with status DISABLED gives 1.
        if (listener != null && linkStatus == "LINKED") {
            if (enableStatus == "ENABLED" || enableStatus == "ENABLING") {
                listener.onResult(0, "")
            } else {
                listener.onResult(1, "Skill status disabled.")
            }
        }
    }

    override fun onError(throwable: Exception?) {
        Logger2.debug("IOT_SERVICE enableSkill onFailure: ${throwable?.message}")
        listener?.onResult(1, "Skill link state error.")
    }
}
