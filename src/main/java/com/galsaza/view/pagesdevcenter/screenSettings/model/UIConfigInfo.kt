package com.galsaza.view.pagesdevcenter.screenSettings.model

/**
 * The device's screen UI config (get_ui_config, sent back whole by setUiConfig): the behaviour
 * switches and the chosen views. Values are 0/1 flags or view numbers.
 */
data class UIConfigInfo(
    var behavior: Behavior? = null,
    var viewType: ViewType? = null,
) {
    data class Behavior(
        var playing_default_page: Int? = null,
        var clock_24_hours: Int? = null,
        var standby_turn_off_screen: Int? = null,
    )

    data class ViewType(
        var sub_music_view: Int? = null,
        var clock_view: Int? = null,
    )
}
