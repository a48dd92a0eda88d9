package com.galsaza.action.iotaccountcontrol

import com.galsaza.utils.ProjectConfigReader

/**
 * The built-in account-cloud settings for the formal environment (AppConfig.useBuiltInIotConfig),
 * read from the app's project_config.json (keys iot_client_id and iot_host).
 */
object IotDefaults {
    fun formalClientId(): String = ProjectConfigReader.getInstance().getString("iot_client_id")

    fun formalHost(): String = ProjectConfigReader.getInstance().getString("iot_host")
}
