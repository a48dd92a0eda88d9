package network

import com.zentalia.wiimu.common.utils.broadcast.NetworkAction

/** Posted on the EventBus when the phone's network changes. */
class NetworkEvent(val action: NetworkAction)
