package com.galsaza.view.pagesmsccontent.menu_settings;

/** What a row of a settings list does when tapped (and which icon it shows). */
public enum SETTING_ITEM_TYPE {
    NONE,
    VER_TYPE,
    FAQ_TYPE,
    FEEDBACK_TYPE,
    User_Manual,
    RELEASE_NOTES,
    RATE,
    Shop,
    RoadMap,
    Forum,
    Things_to_Try,
    Learn_Physical_Buttons,
    App_Language,
    APP_Appearance,
    OPTION_1,
    OPTION_2
}
