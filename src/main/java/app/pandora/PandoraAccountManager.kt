package app.pandora

import android.content.Context
import app.callback6.MusicListCallback
import callback.DataCallback
import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.lpmspandora.bean.LPPandoraPlayItem
import pandora.service.PandoraService
import java.util.UUID

/**
 * The saved Pandora account of this install. The password is stored encrypted with a key made
 * once per install and kept in the app's preferences.
 */
object PandoraAccountManager {
    private var appContext: Context? = null

    fun init(context: Context) {
        appContext = context.applicationContext
    }

    fun getContext(): Context? = appContext

    fun getKey(): String {
        val prefs = appContext!!.getSharedPreferences("pandora_account_key", Context.MODE_PRIVATE)
        var key = prefs.getString("key", null)
        if (key == null) {
            key = UUID.randomUUID().toString().replace("-", "")
            prefs.edit().putString("key", key).apply()
        }
        return key
    }

    @JvmStatic
    fun getAccount(): LPAccount? = PandoraAccountStore.loadAccount()

    /** The user's stations, each as its own one-station list (the gallery shows one cell a list). */
    fun fetchPandoraList(callback: DataCallback) {
        PandoraService.fetchStationHistory(object : MusicListCallback {
            override fun onMusicListLoaded(musicList: LPPlayMusicList?) {
                val stations = musicList?.list?.filterIsInstance<LPPandoraPlayItem>().orEmpty()
                callback.onSuccess(stations.map { with(PandoraService) { it.toPlayMusicList() } })
            }

            override fun onError(error: Exception?) {
                callback.onError(error ?: Exception("null station list"))
            }
        })
    }
}
