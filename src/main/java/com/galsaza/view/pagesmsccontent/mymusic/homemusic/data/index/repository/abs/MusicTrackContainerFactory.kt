/*
 * Base for the track container factories. Each container gets its cover art, device uuid and third
 * title from the first track of its item list, and the second title defaults to the item id.
 * Subclasses change these titles by overriding thirdTitle and secondaryTitle.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.repository.abs

import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.factory.AbsContainerFactory
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity

abstract class MusicTrackContainerFactory(all: Collection<MusicTrackEntity>?) :
        AbsContainerFactory<Any?>(all) {
    override fun getTitle2(o: Any?, list: List<Any?>) = secondaryTitle(o as MusicTrackEntity, list)
    override fun createContainer(itemList: List<Any?>): ContainerItem {
        val item = super.createContainer(itemList)
        (itemList.firstOrNull() as MusicTrackEntity?)?.run {
            item.thirdTitle = thirdTitle(this, itemList)
            item.avatarUrl = albumArtUrl
            item.deviceUuid = this.deviceUuid
        }
        return item
    }

    protected open fun thirdTitle(entity: MusicTrackEntity, itemList: List<Any?>) = ""
    protected open fun secondaryTitle(first: MusicTrackEntity, itemList: List<Any?>) =
            getItemId(first)
}
