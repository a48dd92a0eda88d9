/*
 * Builds a container through the base factory, then sets its avatar to the first non-empty album
 * art URI among the items, which are cast to LocalMusicAlbumInfo.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import com.galsaza.model.localmusic.LocalMusicAlbumInfo
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.factory.AbsContainerFactory
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.ContainerItem
import utils.AppUtils2

abstract class AlbumContainerFactory(list: List<Any>) : AbsContainerFactory<Any>(list){
    override fun createContainer(itemList: List<Any>): ContainerItem {
        val album = super.createContainer(itemList)
        val items: List<LocalMusicAlbumInfo> = itemList as List<LocalMusicAlbumInfo>
        val albumArtUrlSet = items.map { it.albumArtURI }
        // The first item with non-empty art wins; if none has art, null is passed as the avatar.
        val avatarUrl = albumArtUrlSet.firstOrNull { AppUtils2.isNotEmpty(it) }
        album.setAvatarUrl(avatarUrl)
        return album
    }
}
