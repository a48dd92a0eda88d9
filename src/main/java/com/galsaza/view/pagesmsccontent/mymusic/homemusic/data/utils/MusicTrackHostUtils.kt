/*
 * Keeps music track URLs pointed at a NAS server's current host and port. Stored tracks are
 * rewritten when their host:port no longer matches the server. Single URLs are rewritten through a
 * given server or one looked up by uuid. requestHostPort asks the server directly: it browses the
 * track's container and reads host:port from the first result's album art, using the id chosen by
 * getTrackRequestId.
 */
package com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.utils

import callback.RequestCallback
import callback.ResultCallback
import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.HostPort
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.ContainerBrowser
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasResponse
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.NasServerRepository
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.IndexManager
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.index.entity.MusicTrackEntity
import org.teleal.cling.support.model.container.Container

object MusicTrackHostUtils {

    @JvmStatic
    fun updateTracksHostPort(
        host: NasServer?,
        list: Collection<MusicTrackEntity>?
    ): Collection<MusicTrackEntity>? {
        var listIn = list
        if (host != null && host.getHostPort() != null) {
            if (listIn != null) {
                val first = listIn.firstOrNull()
                // Only the first track's playUrl is checked, on the assumption that all tracks
                // share one host:port. On a mismatch every track is rewritten into a new list;
                // otherwise the same collection instance is returned. A null server, host:port or
                // list, or an empty list, comes back unchanged.
                if (first != null && host.getHostPort() != HostPort.parse(first.playUrl)) {
                    val updated: MutableList<MusicTrackEntity> = ArrayList(listIn.size)
                    for (item in listIn) {
                        updated.add(item.updateHostPort(host.getHostPort()))
                    }
                    listIn = updated
                }
            }
        }
        return listIn
    }

    @JvmStatic
    fun applyHostPort(host: NasServer?, url: String?): String? {
        // Without a server the url is returned as is.
        return if (host != null) host.updateHostPort(url) else url
    }

    @JvmStatic
    fun applyHostPortById(uuid: String?, url: String?): String? {
        // If the repository yields null for the uuid, the url passes through applyHostPort
        // unchanged.
        return applyHostPort(NasServerRepository.getInstance().getByUuid(uuid), url)
    }

    // 浏览曲目所在容器，从返回的首个条目中解析host和port
    @JvmStatic
    fun requestHostPort(
        server: NasServer,
        musicTrack: MusicTrackEntity,
        callback: RequestCallback<HostPort>
    ) {
        try {
            val cont = Container()
            // The container id comes from getTrackRequestId, so it is the track's parentId or
            // itemId depending on the server model.
            cont.setId(getTrackRequestId(server, musicTrack))
            cont.setTitle("requestMusicTrackHostPort")
            ContainerBrowser.browseContainerDeep(
                server,
                cont,
                object : ResultCallback<NasResponse> {
                    public override fun onSuccess(result: NasResponse) {
                        // If the first item has no parseable album art, this is reported as a
                        // failure through this object's onFailure, which forwards it to the
                        // caller.
                        val hp =
                            HostPort.parse(DidlUtils.getAlbumArt(result.firstItem()))

                        if (hp != null) {
                            callback.onSuccess(hp)
                        } else {
                            onFailure(Throwable("HostPortUtils.request no contents"))
                        }
                    }

                    public override fun onFailure(failure: Throwable) {
                        callback.onFailure(failure)
                    }
                })
        } catch (e: Throwable) {
            // Errors thrown while starting the browse go to the same callback, so the caller
            // handles a single failure path.
            callback.onFailure(e)
        }
    }

    @JvmStatic
    fun loadMusicTrack(host: NasServer?): MusicTrackEntity? {
        try {
            return IndexManager.getInstance().getTrackEntity(host)
        } catch (e: Throwable) {
            return null
        }
    }

    @JvmStatic
    fun getTrackRequestId(host: NasServer?, musicTrackEntity: MusicTrackEntity?): String {
        // If either argument is null, the result is the literal text null rather than a null
        // reference. Servers matched by isDs220jServer are browsed by the track's parentId; all
        // others by its itemId.
        var s: String = "null"
        if (host != null && musicTrackEntity != null) {
            s = if (NasModelUtils.isDs220jServer(host)) {
                musicTrackEntity.parentId
            } else {
                musicTrackEntity.itemId
            }
        }
        return s
    }
}
