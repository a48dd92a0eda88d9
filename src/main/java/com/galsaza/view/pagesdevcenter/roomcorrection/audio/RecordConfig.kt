package com.galsaza.view.pagesdevcenter.roomcorrection.audio

import android.media.AudioFormat

/** How a sweep is recorded: PCM encoding, sample rate, length, and where the file goes (recordDir + recordName + extension). */
class RecordConfig {
    var encodingConfig: Int = AudioFormat.ENCODING_PCM_16BIT
    var format: RecordFormat = RecordFormat.WAV
    var sampleRate: Int = 48000
    var durationMs: Long? = null
    var resultCsv: String? = null
    var recordName: String? = null
    var recordDir: String? = null

    /** The recording's file path, or null while no folder or name is set. */
    fun filePath(): String? {
        val dir = recordDir ?: return null
        val name = recordName ?: return null
        return dir + name + format.extension
    }

    enum class RecordFormat(val extension: String) {
        WAV(".wav"), PCM(".pcm")
    }
}
