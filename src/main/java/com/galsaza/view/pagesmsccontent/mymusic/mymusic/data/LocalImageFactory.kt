/*
 * Maps MediaStore album art content URIs to URLs that point at the disk cache, and fills that
 * cache in the background. getAlbumArtPath records each requested album's URI as a key in a shared
 * concurrent map and returns its URL. loadImages later decodes every recorded key into the disk
 * cache. The URLs can therefore be handed out before their images exist. clear resets the key set
 * before a new scan.
 */
package com.galsaza.view.pagesmsccontent.mymusic.mymusic.data

import android.content.ContentUris
import android.graphics.BitmapFactory
import android.net.Uri
import com.zentalia.wiimu.common.utils.StringUtils
import com.zentalia.wiimu.common.utils.launchGlobal
import com.zentalia.wiimu.common.utils.runWithContext
import com.galsaza.app.WAApplication
import com.galsaza.utils.ImageCache
import com.galsaza.utils.NetworkUtils2
import com.galsaza.utils.PermissionUtils
import com.galsaza.view.pagesmsccontent.mymusic.AlbumArtHelper
import utils.AppUtils2
import java.util.concurrent.ConcurrentHashMap

object LocalImageFactory {
    private val diskCache = ImageCache.getInstance(WAApplication.instance.applicationContext)
    private val albumArtUri: Uri = Uri.parse("content://media/external/audio/albumart")
    /**
     * Keys are album art content URI strings; values are the URLs built by loadURI, or "" when
     * building one failed.
     */
    private val albumArtPaths = ConcurrentHashMap<String, String?>()

    private fun loadImage(diskCache: ImageCache, target: String) {
        try {
            // Already-cached images are skipped, so repeated loadImages runs decode only new art;
            // any failure is swallowed.
            if (diskCache.hasCachedImage(target)) return
            val contentResolver = AppUtils2.getApp().contentResolver
            val inputStream = contentResolver.openInputStream(Uri.parse(target)) ?: return
            try {
                BitmapFactory.decodeStream(inputStream)?.let {
                    diskCache.saveBitmap(target, it)
                }
            } finally {
                inputStream.close()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The URL names the disk cache file path for the target, whether or not that file has been
     * written yet. Any exception, including a null result hitting !!, yields "".
     */
    private fun loadURI(diskCache: ImageCache, target: String): String {
        return try {
            val ip = NetworkUtils2.getDeviceIpAddress(WAApplication.instance)
            val filePath = diskCache.getFilePath(target)
            AlbumArtHelper.buildAlbumArtUrl(ip, filePath)!!
        } catch (e: Exception) {
            ""
        }
    }

    fun clear() {
        albumArtPaths.clear()
    }

    fun getAlbumArtPath(albumId: Long): String {
        var albumArtPath: String?
        val albumArtUri = ContentUris.withAppendedId(albumArtUri, albumId).toString()
        albumArtPath = albumArtPaths.getOrDefault(albumArtUri, null)
        // An empty result is stored too, so a failed album is not retried until clear is called.
        if (albumArtPath == null && diskCache != null) {
            albumArtPath  = loadURI(diskCache, albumArtUri)
            albumArtPaths[albumArtUri] = albumArtPath
            return albumArtPath
        }
        return StringUtils.defaultIfEmpty(albumArtPath, "")
    }


    fun loadImages() {
        launchGlobal {
            // Does nothing when no album art has been requested since the last clear, or when
            // storage permission is missing.
            if (diskCache == null || albumArtPaths.keys.isEmpty()) return@launchGlobal
            if (!PermissionUtils.hasStoragePermission()) return@launchGlobal
            albumArtPaths.keys.forEach {
                runWithContext { loadImage(diskCache, it) }
            }
        }
    }
}
