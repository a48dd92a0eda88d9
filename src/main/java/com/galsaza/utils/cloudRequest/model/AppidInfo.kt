package com.galsaza.utils.cloudRequest.model

/** The app's cloud identity: its app id and the radio service key and secret issued for it. */
class AppidInfo(val appid: String, val zentalia_appKey: String, val zentalia_appSecret: String)
