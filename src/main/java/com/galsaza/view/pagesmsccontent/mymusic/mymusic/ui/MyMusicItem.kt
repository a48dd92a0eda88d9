package com.galsaza.view.pagesmsccontent.mymusic.mymusic.ui

import com.galsaza.model.MyMusicBarType

/**
 * @param dividerType 0表示没有底部分割线，1表示底部从左到右分割线，2表示底部和屏幕内容等宽的分割线
 */
class MyMusicItem (
    val type: MyMusicBarType,
    val imageRes: Int,
    val title: String?,
    var subTitle: String? = null,
    var count: Int = 0,
    var children: List<*>? = null,
    var dividerType: Int = 2
)
