/*
 * Wraps a Configuration, by default the application's current one, to post as an event.
 */
package com.zentalia.wiimu.common.widget.tablet

import android.content.res.Configuration
import utils.AppUtils2

class TabletConfig(
    val config: Configuration = AppUtils2.getApp().resources.configuration
)
