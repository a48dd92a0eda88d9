/*
 * Records the measurement sweep from the phone's microphone into the file named by RecordConfig.
 * changeRecordState is the single entry point. PREPARE opens or reuses an AudioRecord, START or
 * RECORDING starts a background thread that copies PCM into the file, and STOP clears the
 * recording flag. The thread then stops the recorder, writes the WAV header when needed and
 * reports FINISH. RELEASE waits for that thread and frees the recorder. The caller's thread and
 * the record thread share the volatile flags recording and reportFinish, and errors and FINISH
 * reach the listener on the main thread.
 */
package com.galsaza.view.pagesdevcenter.roomcorrection.audio

import android.annotation.SuppressLint
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import app.bytes.AudioRecordListener
import app.bytes.WavWriter
import logging.Logger2
import java.io.File
import java.io.FileOutputStream

/**
 * Records the measurement sweep from the phone's microphone with AudioRecord, as set by the
 * RecordConfig: PREPARE opens the recorder, START/RECORDING write PCM to the file, STOP ends the
 * file (with its WAV header) and reports FINISH, RELEASE frees the recorder. The listener hears
 * status changes and errors on the main thread.
 */
class AudioRecordManager private constructor() {

    /**
     * Set by changeRecordState on the caller's thread; FINISH is set only by the main-thread post
     * once the write loop ends after STOP.
     */
    var status: AudioRecordStatus = AudioRecordStatus.AUDIO_RECORD_RELEASE
    private var listener: AudioRecordListener? = null
    private var config = RecordConfig()
    private var audioRecord: AudioRecord? = null
    private var recordThread: Thread? = null
    /**
     * Written by the caller's thread and read by the record thread, so it is volatile to let the
     * loop see a stop.
     */
    @Volatile private var recording = false
    @Volatile private var reportFinish = false
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setAudioRecordListener(listener: AudioRecordListener?) {
        this.listener = listener
    }

    fun setRecordConfig(config: RecordConfig) {
        this.config = config
    }

    /** The input the recorder is routed to, once it is open. */
    fun routedDevice(): AudioDeviceInfo? = audioRecord?.routedDevice

    /**
     * The status is stored before the action runs, even when that action fails or is ignored.
     */
    fun changeRecordState(newStatus: AudioRecordStatus) {
        status = newStatus
        when (newStatus) {
            // PREPARE is ignored while recording, so the open recorder is not released under the
            // running loop.
            AudioRecordStatus.AUDIO_RECORD_PREPARE -> if (!recording) prepare()
            AudioRecordStatus.AUDIO_RECORD_START, AudioRecordStatus.AUDIO_RECORD_RECORDING -> startRecording()
            AudioRecordStatus.AUDIO_RECORD_STOP -> stopRecording(true)
            AudioRecordStatus.AUDIO_RECORD_RELEASE -> release()
            else -> {}
        }
    }

    private fun channels(): Int = 1

    /**
     * 8-bit PCM gives 8 bits per sample; any other encoding is counted as 16.
     */
    private fun bitsPerSample(): Int = if (config.encodingConfig == AudioFormat.ENCODING_PCM_8BIT) 8 else 16

    @SuppressLint("MissingPermission")
    private fun prepare(): Boolean {
        val current = audioRecord
        // The open recorder is reused only when it is initialized with the current rate and
        // encoding; a change from 44100 to 48000 Hz releases it and opens a new one.
        if (current != null && current.state == AudioRecord.STATE_INITIALIZED
            && current.sampleRate == config.sampleRate && current.audioFormat == config.encodingConfig) {
            return true
        }
        current?.release()
        audioRecord = null
        // The recorder's buffer is twice the reported minimum; a minimum of 3840 bytes gives 7680.
        val minSize = AudioRecord.getMinBufferSize(config.sampleRate, AudioFormat.CHANNEL_IN_MONO, config.encodingConfig)
        if (minSize <= 0) {
            notifyError("AudioRecord buffer size error:$minSize")
            return false
        }
        val record = try {
            AudioRecord(MediaRecorder.AudioSource.MIC, config.sampleRate, AudioFormat.CHANNEL_IN_MONO,
                config.encodingConfig, minSize * 2)
        } catch (e: Exception) {
            notifyError("AudioRecord create error:${e.message}")
            return false
        }
        if (record.state != AudioRecord.STATE_INITIALIZED) {
            record.release()
            notifyError("AudioRecord not initialized")
            return false
        }
        audioRecord = record
        return true
    }

    private fun startRecording() {
        if (recording) return
        try {
            // Waits for an earlier write loop to end, so its header is written before a new file
            // is opened.
            recordThread?.join()
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
            return
        }
        val path = config.filePath()
        if (path == null) {
            notifyError("record path not set")
            return
        }
        // prepare runs again here because the config may have changed since PREPARE.
        if (!prepare()) return
        val record = audioRecord ?: return
        val file = File(path)
        if (!AudioFileHelper.instance.prepareFile(file)) {
            notifyError("cannot create $path")
            return
        }
        try {
            record.startRecording()
        } catch (e: IllegalStateException) {
            notifyError("startRecording error:${e.message}")
            return
        }
        // The flags are set only after the recorder started, and reportFinish is cleared so a STOP
        // from an earlier run does not carry over.
        recording = true
        reportFinish = false
        val wav = config.format == RecordConfig.RecordFormat.WAV
        val sampleRate = config.sampleRate
        val bits = bitsPerSample()
        recordThread = Thread({ writeLoop(record, file, wav, sampleRate, bits) }, "RoomCorrectionRecord").apply { start() }
    }

    private fun writeLoop(record: AudioRecord, file: File, wav: Boolean, sampleRate: Int, bits: Int) {
        // The read buffer is at least 4096 bytes; a reported minimum of 3528 gives 4096.
        val buffer = ByteArray(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, record.audioFormat).coerceAtLeast(4096))
        var failed: String? = null
        try {
            FileOutputStream(file, false).use { out ->
                // Room for the WAV header, written once the length is known.
                if (wav) out.write(ByteArray(44))
                // The loop ends when stopRecording or release clears the flag, or on a negative
                // read; a read of 0 just loops again.
                while (recording) {
                    val read = record.read(buffer, 0, buffer.size)
                    if (read < 0) {
                        failed = "AudioRecord read error:$read"
                        break
                    }
                    if (read > 0) out.write(buffer, 0, read)
                }
            }
        } catch (e: Exception) {
            failed = "record write error:${e.message}"
        }
        try {
            record.stop()
        } catch (e: IllegalStateException) {
            Logger2.log("RoomCorrection", "stop:${e.message}")
        }
        // Cleared here too, so after a read or write failure the next START is not blocked.
        recording = false
        // On failure neither the header nor FINISH is written, only the error.
        if (failed != null) {
            notifyError(failed)
            return
        }
        if (wav) {
            // The header is built from the file's full length, including the 44 placeholder bytes,
            // and written over the start of the file.
            WavWriter.INSTANCE.writeToFile(file, WavWriter.INSTANCE.buildHeader(file.length().toInt(), sampleRate, channels(), bits))
        }
        // FINISH is reported only when STOP asked for it; release passes false, so freeing the
        // recorder reports nothing.
        if (reportFinish) {
            mainHandler.post {
                status = AudioRecordStatus.AUDIO_RECORD_FINISH
                listener?.onStatusChanged(AudioRecordStatus.AUDIO_RECORD_FINISH)
            }
        }
    }

    /**
     * Does nothing when not recording; the thread sees the cleared flag after its current read
     * returns.
     */
    private fun stopRecording(finish: Boolean) {
        if (!recording) return
        reportFinish = finish
        recording = false
    }

    private fun release() {
        stopRecording(false)
        try {
            // Waits at most 2 seconds for the write loop, then releases the recorder anyway.
            recordThread?.join(2000)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
        recordThread = null
        audioRecord?.release()
        audioRecord = null
    }

    private fun notifyError(message: String) {
        Logger2.log("RoomCorrection", message)
        // Logged at once, but the listener hears it on the main thread.
        mainHandler.post { listener?.onError(message) }
    }

    companion object {
        private val instance = AudioRecordManager()

        @JvmStatic
        fun getInstance(): AudioRecordManager = instance
    }
}
