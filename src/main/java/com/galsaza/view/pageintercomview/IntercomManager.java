/*
 * A single shared instance runs one microphone capture thread: start spawns it, and the thread
 * records while the recording flag is on and it is still the current captureThread. Each buffer it
 * reads goes first to the listener's feedAudio and then to onAudioData. stop and reset end the
 * loop by clearing the flag and the thread field, and reset also drops the listener so no further
 * buffer is handed on. setRecording(true) must come before start, or the loop exits right after
 * setup.
 */
package com.galsaza.view.pageintercomview;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import logging.Logger2;

/**
 * Captures the phone's microphone (16 kHz mono 16-bit PCM) while recording is on and hands each
 * buffer to the listener: the data to send, and its level for the volume display.
 */
public class IntercomManager {
    public static final int SAMPLE_RATE = 16000;

    /** Receives the captured microphone buffers. */
    public interface AudioListener {
        void feedAudio(byte[] data, int offset, int size);

        void onAudioData(byte[] data, int size, int offset);
    }

    private static final IntercomManager instance = new IntercomManager();

    private volatile boolean recording;
    private volatile AudioListener listener;
    private int sendType;
    private volatile Thread captureThread;

    public static IntercomManager getInstance() {
        return instance;
    }

    public void setListener(AudioListener listener) {
        this.listener = listener;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public synchronized void start() {
        // A new thread starts only when none is alive; after stop clears the field, start may
        // begin a new thread while the old one is still finishing a read.
        if (captureThread != null && captureThread.isAlive()) {
            return;
        }
        captureThread = new Thread(this::capture, "intercom-capture");
        captureThread.start();
    }

    /** Ends the capture; the thread stops after its current buffer. */
    public synchronized void stop() {
        recording = false;
        captureThread = null;
    }

    /** Ends the capture without handing on anything more (the recording is being discarded). */
    public synchronized void reset() {
        recording = false;
        listener = null;
        captureThread = null;
    }

    @SuppressLint("MissingPermission")
    private void capture() {
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 2048));
            record.startRecording();
        } catch (Exception e) {
            // If creating or starting the recorder fails, it is released and the thread ends
            // without calling the listener.
            Logger2.log("AMAZON-ALEXA", "intercom capture failed: " + e);
            if (record != null) {
                record.release();
            }
            return;
        }
        Logger2.log("AMAZON-ALEXA", "intercom capture started, sendType " + sendType);
        byte[] buffer = new byte[Math.max(minSize, 2048)];
        try {
            // Checking the identity of captureThread makes a thread that was replaced by a later
            // start, or cleared by stop or reset, quit after its current read, even if recording
            // is true again.
            while (recording && captureThread == Thread.currentThread()) {
                int n = record.read(buffer, 0, buffer.length);
                // A negative count is an AudioRecord error and ends the capture; reads of zero
                // bytes are skipped.
                if (n < 0) {
                    Logger2.log("AMAZON-ALEXA", "intercom capture read failed: " + n);
                    break;
                }
                // The listener is read once here, so a reset running at the same time cannot null
                // it between the two calls.
                AudioListener l = listener;
                if (n > 0 && l != null) {
                    l.feedAudio(buffer, 0, n);
                    // onAudioData takes the size before the offset, the reverse of feedAudio's
                    // order.
                    l.onAudioData(buffer, n, 0);
                }
            }
        } finally {
            record.stop();
            record.release();
        }
    }
}
