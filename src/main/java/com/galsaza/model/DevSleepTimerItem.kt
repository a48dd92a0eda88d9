/*
 * Holds a device's sleep-timer setting and remaining time. updateRemainTime pushes the remaining
 * time, tagged with the device uuid, to RightFragObservable observers.
 */
package com.galsaza.model

import com.galsaza.model.rightfrag_obervable.MessageDataItem
import com.galsaza.model.rightfrag_obervable.RightFragObservable
import java.io.Serializable

class DevSleepTimerItem(private val uuid: String) : Serializable {
    var sleep_timer = 0

    var remain_time = 0
    fun updateRemainTime() {
        val dataItem = MessageDataItem()
        dataItem.strDevUUID = uuid
        dataItem.obj = remain_time
        RightFragObservable.getInstance().notifyObservers(dataItem)
    }
}
