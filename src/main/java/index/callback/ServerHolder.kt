package index.callback

import com.galsaza.model.DeviceItem
import com.galsaza.view.pagesmsccontent.mymusic.homemusic.data.browse.model.NasServer

/**
 * The media server of a speaker's USB library and the speaker itself, as the USB index page got
 * them; either may be null.
 */
class ServerHolder(val server: NasServer?, val item: DeviceItem?) {
    /** The speaker the USB disk is attached to. */
    val device: DeviceItem?
        get() = item
}
