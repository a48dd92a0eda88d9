package com.galsaza.utils.device

import android.content.Context
import com.blankj.utilcode.util.Utils
import com.galsaza.model.IPCacheItem
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The last known address of each device, keyed by uuid, so a device can be found again by IP when
 * its discovery answer is missing. Kept in memory; start loads the stored cache, stop and
 * markOffline write it back to SharedPreferences.
 */
object IPCacheUtil {
    private const val PREFS = "ip_cache"
    private const val KEY = "items"
    private val items = LinkedHashMap<String, IPCacheItem>()

    private fun prefs() = Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Loads the stored entries; entries already in memory are kept. */
    @Synchronized
    fun start() {
        val json = prefs().getString(KEY, null) ?: return
        val stored: Map<String, IPCacheItem>? = try {
            Gson().fromJson(json, object : TypeToken<LinkedHashMap<String, IPCacheItem>>() {}.type)
        } catch (e: Exception) {
            null
        }
        stored?.forEach { (uuid, item) -> if (!items.containsKey(uuid)) items[uuid] = item }
    }

    /** Writes the entries to storage. */
    @Synchronized
    fun stop() {
        prefs().edit().putString(KEY, Gson().toJson(items)).apply()
    }

    @Synchronized
    fun getItem(uuid: String?): IPCacheItem? = if (uuid == null) null else items[uuid]

    /** Adds or replaces the entry for the item's uuid. */
    @Synchronized
    fun save(item: IPCacheItem) {
        items[item.uuid] = item
    }

    @Synchronized
    fun remove(uuid: String?) {
        if (uuid != null && items.remove(uuid) != null) {
            stop()
        }
    }

    /** A device went offline: its entry is written to storage so it survives a restart. */
    fun markOffline(uuid: String?) {
        if (getItem(uuid) != null) {
            stop()
        }
    }
}
