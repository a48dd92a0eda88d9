package com.zentalia.wiimu.common.widget.tablet

import android.content.res.Configuration
import s9.AppGlobals

/**
 * Posted on the EventBus after each configuration change; defaults to the app's current
 * configuration.
 */
class TabletConfig(
    val config: Configuration = AppGlobals.getApp().resources.configuration
)
