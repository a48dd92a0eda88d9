/*
 * Defines a source's favorites: one load by type, then page-by-page loads while hasFavorites
 * reports another page.
 */
package com.galsaza.action.lpmusiclibrary

import app.playlist.PlayMusicListCallback

abstract class FavoriteSource {
    /**
     * 加载指定类型的收藏
     */
    abstract fun loadFavoritesByType(type: Int, callback: PlayMusicListCallback)

    /**
     * 分页加载，判断是否可加载下页
     */
    abstract fun hasFavorites(): Boolean

    /**
     * 分页加载
     */
    open fun loadFavorites(callback: PlayMusicListCallback) {}
}
