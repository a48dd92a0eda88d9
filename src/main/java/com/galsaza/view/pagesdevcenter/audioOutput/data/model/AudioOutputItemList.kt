/*
 * A list of output items, looked up by output type or by the SPDIF and coax positions that
 * AudioSettings defines.
 */
package com.galsaza.view.pagesdevcenter.audioOutput.data.model

import com.galsaza.view.pagesdevcenter.audioOutput.AudioSettings
import java.io.Serializable

class AudioOutputItemList : ArrayList<AudioOutputItem>(), Serializable {

    /**
     * Any other position returns null. If both indexes were equal, SPDIF would win because it is
     * checked first.
     */
    fun item(mPosition: Int): AudioOutputItem? {
        if (mPosition == AudioSettings.spdifIndex()) {
            return item(AudioOutputType.SPDIF)
        } else if (mPosition == AudioSettings.coaxIndex()) {
            return item(AudioOutputType.COAX)
        }
        return null
    }

    fun item(type: AudioOutputType): AudioOutputItem? {
        // The first item of the type is returned, and later duplicates are ignored.
        return this.firstOrNull {
            it.outputType == type
        }
    }
}
