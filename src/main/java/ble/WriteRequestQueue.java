/*
 * Runs characteristic writes to one BLE device one at a time on a dedicated HandlerThread, spacing
 * them 200 ms apart. enqueueWrite stores the optional callback under the payload's hash code and
 * posts the payload to the handler. If the queue is idle, the handler schedules processNextWrite.
 * When a write finishes or fails, the next payload is scheduled if any remain; otherwise the
 * writing flag is cleared. This keeps at most one write outstanding. quit stops the thread and
 * drops pending messages.
 */
package ble;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;

import com.lp.ble.utils.CryptoUtils;
import logging.Logger2;
import blecallback.WriteCallback;
import client.BleClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class WriteRequestQueue {

    private BleDevice device;
    private String serviceUuid;
    private String characteristicUuid;
    private Queue dataQueue;
    private HandlerThread thread;
    private Handler handler;
    /**
     * Keyed by String.valueOf(data.hashCode()); arrays inherit identity hash codes, so the key
     * follows the array instance, not its contents.
     */
    private Map callbacks = Collections.synchronizedMap(new HashMap<>());
    boolean noResponse = false;
    /** True while a write is scheduled or in flight. */
    private boolean writing = false;

    public WriteRequestQueue(BleDevice device, String service, String characteristic) {
        this.device = device;
        this.serviceUuid = service;
        this.characteristicUuid = characteristic;
        this.dataQueue = new LinkedList();
        this.thread = new HandlerThread("RequestManger");
        // Started before the handler is built, because getLooper returns null for a thread that
        // has not started.
        this.thread.start();

        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);

                int what = message.what;
                // Code 51 is only ever sent with a 200 ms delay, which spaces consecutive writes.
                if (what == 51) {
                    WriteRequestQueue.this.processNextWrite(); // write the next queued packet
                } else if (what == 52) {
                    byte[] data = (byte[]) message.obj;
                    // Only an idle queue schedules a write here. If a write is scheduled or in
                    // flight, its completion schedules the next one.
                    synchronized (WriteRequestQueue.this) {
                        if (!WriteRequestQueue.this.writing) {
                            WriteRequestQueue.this.writing = true;
                            WriteRequestQueue.this.dataQueue.offer(data);
                            Message next = WriteRequestQueue.this.handler.obtainMessage(51);
                            // Example: two enqueueWrite calls in a row. The first sets writing and
                            // schedules a write at +200 ms. The second only queues its payload,
                            // and the first write's completion schedules it.
                            WriteRequestQueue.this.handler.sendMessageDelayed(next, 200L);
                        } else {
                            WriteRequestQueue.this.dataQueue.offer(data);
                        }
                    }
                }
            }
        };
    }

    private String getTag() {
        String defaultTag = "RequestManger";
        return this.device == null ? defaultTag : "RequestManger [" + this.device.getMac() + "] ";
    }

    private void writeData(byte[] data, boolean requireCallback, boolean noResponse, long delayMillis, WriteCallback callback) {
        // Without a device and two non-empty UUIDs, the write is only logged and dropped, and no
        // callback fires.
        if (this.device != null && !TextUtils.isEmpty(this.serviceUuid) && !TextUtils.isEmpty(this.characteristicUuid)) {
            if (callback == null) {
                // A null callback throws; processNextWrite always passes its own wrapper.
                throw new IllegalArgumentException("BleWriteCallback can not be Null!");
            } else if (data == null) {
                Logger2.logError(this.getTag(), "data is Null!");
                callback.onWriteFailure(new OtherException("data is Null!"));
            } else {
                BleClient.getInstance().writeCharacteristic(
                        this.device,
                        this.serviceUuid,
                        this.characteristicUuid,
                        data,
                        requireCallback,
                        this.noResponse,
                        noResponse,
                        delayMillis,
                        callback);
            }
        } else {
            Logger2.logError(this.getTag(), "writeCharacteristic return");
        }
    }

    private void processNextWrite() {
        if (this.dataQueue == null) {
            return;
        }
        Logger2.logInfo(this.getTag(), "writeRequest  mDataQueue: " + this.dataQueue);
        byte[] data = (byte[]) this.dataQueue.poll();
        // An empty poll means nothing is pending, so the queue goes idle and the next enqueued
        // payload schedules a write again.
        if (data == null) {
            synchronized (this) {
                this.writing = false;
            }
            Logger2.logError(this.getTag(), "writeRequest data is empty");
            return;
        }
        // The entry is removed rather than read, so the map does not keep callbacks for payloads
        // already sent.
        WriteCallback callback = (WriteCallback) this.callbacks.remove(String.valueOf(data.hashCode()));
        // The wrapper forwards failure and success to the caller's callback. On failure or finish
        // it either schedules the next payload or marks the queue idle.
        this.writeData(data, true, false, BleManager.getInstance().getTimeout(), new WriteCallback() {
            @Override
            public void onWriteFailure(BleException exception) {
                Logger2.logError(WriteRequestQueue.this.getTag(), data + " onWriteFailure:" + exception.getDescription());
                if (callback != null) {
                    callback.onWriteFailure(exception);
                }

                // The check runs under the same lock as the enqueue branch. A payload arriving now
                // either sees writing still true and is picked up here, or sees it false and
                // schedules itself.
                synchronized (WriteRequestQueue.this) {
                    if (WriteRequestQueue.this.dataQueue.size() > 0) {
                        Message message = WriteRequestQueue.this.handler.obtainMessage(51);
                        WriteRequestQueue.this.handler.sendMessageDelayed(message, 200L);
                    } else {
                        WriteRequestQueue.this.writing = false;
                    }
                }
            }

            @Override
            public void onWriteFinished(int size) {
                Logger2.logInfo(WriteRequestQueue.this.getTag(), "onWriteFinished   " + data + "   mDataQueue: " + WriteRequestQueue.this.dataQueue);
                // A finished write also frees the queue for the next payload; the caller's
                // callback gets no call for this event.
                synchronized (WriteRequestQueue.this) {
                    if (WriteRequestQueue.this.dataQueue.size() > 0) {
                        Message message = WriteRequestQueue.this.handler.obtainMessage(51);
                        WriteRequestQueue.this.handler.sendMessageDelayed(message, 200L);
                    } else {
                        WriteRequestQueue.this.writing = false;
                    }
                }
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger2.logInfo(WriteRequestQueue.this.getTag(), data + " onWriteSuccess current:" + current + "  total:" + total + "  justWrite:" + CryptoUtils.toHexString(justWrite));
                if (callback != null) {
                    callback.onWriteSuccess(current, total, justWrite);
                }
            }
        });
    }

    public void quit() {
        // Quitting the looper and then clearing messages discards scheduled writes; later
        // enqueueWrite messages are not handled.
        this.thread.quit();
        this.handler.removeCallbacksAndMessages(null);
    }

    public void enqueueWrite(byte[] data, WriteCallback callback) {
        if (callback != null) {
            // Registered before the message is sent, so processNextWrite finds it when the payload
            // is dequeued.
            this.callbacks.put(String.valueOf(data.hashCode()), callback);
        }
        Message message = this.handler.obtainMessage(52);
        message.obj = data;
        this.handler.sendMessage(message);
    }
}
