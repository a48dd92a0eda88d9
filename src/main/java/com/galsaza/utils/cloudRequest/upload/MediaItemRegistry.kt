package com.galsaza.utils.cloudRequest.upload

import config.AppConfig

/** The cloud API's base address for the uploads and auto-EQ requests: the test or the production stage. */
object MediaItemRegistry {

    @JvmStatic
    fun baseUrl(): String =
        if (AppConfig.isTestEnvironment) "https://api-test.cloud.example/dev" else "https://api.cloud.example/prod"
}
