package com.galsaza.view.iotaccountcontrol.autoenable

/** Result of enabling the Alexa skill: code 0 on success, otherwise an error and its message. */
interface EnableSkillsCallback {
    fun onResult(code: Int, message: String)
}
