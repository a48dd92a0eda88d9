package strings

import com.zentalia.lpmdpkit.bean.LPBaseDevice
import com.zentalia.lpmdpkit.bean.LPDeviceLoginData
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import lp.callback.DeviceCallback
import lp.callback.StringCallback

/**
 * What the music-service SDK managers ask of the app: play, queue or push a list on the current
 * speaker, send it commands and logins, read a service's account from it, and the speaker's uuid.
 * The app's DeviceMusicBridge is the one implementation.
 */
interface MusicBridge {

    fun addToQueue(playData: LPPlayMusicList?)

    fun playNext(playData: LPPlayMusicList?)

    fun pushToDevice(playData: LPPlayMusicList?)

    fun fetchUserInfo(source: String, callback: StringCallback?)

    fun getCurrentUuid(): String

    fun isLocalAddress(ip: String?): Boolean

    fun notifyStatus(uuid: String?, info: String?)

    fun notifySourceChanged(uuid: String?, source: String?)

    fun sendCommand(key: String?, callback: DeviceCallback?)

    fun sendToService(dev: LPBaseDevice?, key: String?, bWriteData: Boolean, writeData: String?, callback: DeviceCallback?)

    fun loginDevice(data: LPDeviceLoginData, callback: DeviceCallback?)
}
