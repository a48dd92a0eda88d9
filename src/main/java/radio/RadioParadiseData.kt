/*
 * Builds the Radio Paradise channel lists from a fixed table of names and streams, one
 * LPPlayMusicList for each entry with a header and a single playable item. It also gives the
 * column count the grid uses.
 */
package radio

import com.zentalia.lpmdpkit.bean.LPAccount
import com.zentalia.lpmdpkit.bean.LPPlayHeader
import com.zentalia.lpmdpkit.bean.LPPlayItem
import com.zentalia.lpmdpkit.bean.LPPlayMusicList
import com.zentalia.wiimu.common.widget.tablet.TabletUtils

/**
 * The Radio Paradise channels: each a one-station list (source "RadioParadise") whose item is the
 * channel's stream.
 */
object RadioParadiseData {

    /**
     * The order of this table fixes each channel's id, because the position becomes headId and
     * trackId.
     */
    private val streams = listOf(
        "Main Mix" to "https://stream.radioparadise.com/aac-320",
        "Mellow Mix" to "https://stream.radioparadise.com/mellow-aac-320",
        "Rock Mix" to "https://stream.radioparadise.com/rock-aac-320",
        "Global Mix" to "https://stream.radioparadise.com/world-etc-aac-320"
    )

    /** The grid's columns, as the other grids of the app take them. */
    val columnCount: Int
        get() = TabletUtils.getColumnCount()

    /**
     * This is a getter, so each read builds new lists. For example, "Rock Mix", third in the
     * table, gets headId and trackId "2" and its stream as trackUrl.
     */
    val channels: List<LPPlayMusicList>
        get() = streams.mapIndexed { index, (name, url) ->
            LPPlayMusicList().apply {
                account = LPAccount().apply { source = "RadioParadise" }
                header = LPPlayHeader().apply {
                    headId = index.toString()
                    headTitle = name
                    headType = 4
                    mediaSource = "RadioParadise"
                    mediaType = "STATION-NETWORK"
                }
                list = listOf(LPPlayItem().apply {
                    trackId = index.toString()
                    trackName = name
                    trackArtist = "Radio Paradise"
                    trackUrl = url
                })
            }
        }
}
