/*
 * Keeps one BLE link to a device, with two main-looper handlers carrying all timed and chained
 * work. connect posts startConnect, whose callback retries failed attempts and then takes one of
 * two paths on success. A configured target only gets the country write. Any other target has its
 * command service and characteristic resolved, a new write queue built, and the MTU request,
 * notification setup and onConnected staggered. writeCommand arms a per-command timeout on
 * mainHandler before queueing; notifications pass through handleReceivedData to dispatchResult,
 * which cancels that timeout and informs listeners. The Wi-Fi setup steps are commandHandler
 * messages, each success callback sending the next, and a disconnect clears both handlers.
 */
package ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.exception.OtherException;
import com.lp.ble.entity.BLEResponse;
import com.lp.ble.entity.BleDevice2;
import com.lp.ble.entity.PacketBuilder;
import com.lp.ble.utils.BleUtils;
import com.lp.ble.utils.CryptoUtils;
import logging.Logger2;
import com.lp.ble.utils.PasswordEncryptor;

import ble.event.ReportPayloads;
import ble.scan.BleUuids;
import client.BleClient;
import blecallback.GattConnectCallback;
import blecallback.MtuCallback;
import blecallback.NotifyCallback;
import blecallback.ReadCallback;
import blecallback.WriteCallback;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages one BLE link to a BleDevice2. It connects with retries, finds the command service and
 * characteristic, sends commands through a WriteRequestQueue, reassembles responses from notifications
 * and drives the Wi-Fi setup characteristics.
 */
public class BleServiceManager {
    /**
     * The device this manager was built for, never null after construction; its configured flag
     * chooses the connect path in onConnectSuccess and its name prefixes every log line.
     */
    private BleDevice2 bleTarget;
    /**
     * Library-side device set by connect and cleared by disconnect; while it is null every
     * commandHandler step returns at once and every write fails early.
     */
    private BleDevice bleDevice;
    /**
     * Caller's callback from connect; it is cleared on disconnect and on link loss, so later
     * connect events reach no one until connect is called again.
     */
    private BleGattCallback connectCallback;
    /**
     * Runs posted runnables (connect retries, staggered setup, delayed writes) and also holds one
     * timeout message per pending command, keyed by the command code; such a message reaches
     * handleMessage only if no response removed it first.
     */
    private Handler mainHandler;
    private final int transportType = BluetoothDevice.TRANSPORT_LE;
    /**
     * Main-looper handler that runs the Wi-Fi setup steps defined in the constructor, one message
     * per step.
     */
    private Handler commandHandler;
    /**
     * Counts saveWifi write attempts across its recursive retries; every run ends with it back at
     * 0.
     */
    private int retryCount = 0;
    /**
     * Response being put together across notifications: a header frame creates it, continuation
     * frames append to it, and it goes back to null once its data is complete and dispatched.
     */
    private BLEResponse bleResponse;
    /**
     * Empty until resolveUuids succeeds and reset to empty at the start of each resolution; an
     * empty value makes writes, notify setup and notify teardown return early.
     */
    private String serviceUuid = "";
    private String characteristicUuid = "";
    /**
     * True from a successful connect until the next attempt start, failure or disconnect;
     * isDeviceConnected asks BleClient instead of reading this flag.
     */
    private boolean connected = false;
    /**
     * Guarded by its own monitor; dispatch loops over a copy taken by getListenersSnapshot.
     */
    private final ArrayList<BleStatusListener> listeners = new ArrayList<BleStatusListener>();
    /**
     * Milliseconds before an unanswered command's timeout message fires and listeners get onState
     * with that command code.
     */
    private long writeTimeout = 15000L;
    /**
     * Payload size in bytes; it stays 20 until onMtuChanged sets it to the negotiated MTU less 3,
     * never below 20.
     */
    private int mtuSize = 20;
    /**
     * Serial write queue bound to the resolved service and characteristic; built on each connect
     * that resolves both UUIDs and quit on disconnect.
     */
    private WriteRequestQueue gattWriter;

    /**
     * Rejects a null target, then builds both handlers on the main looper, so every setup step,
     * connect retry, timeout and dispatch they carry runs on that one thread.
     */
    public BleServiceManager(BleDevice2 bleTarget) {
        if (bleTarget == null) {
            throw new IllegalArgumentException("device must not be null");
        }
        this.bleTarget = bleTarget;
        retryCount = 0;
        // Wi-Fi setup state machine: msg.what picks the step, and each success callback sends the
        // next message, so a started chain advances by itself until a result is dispatched. A
        // failure callback only logs, which ends the chain with no result sent to listeners.
        commandHandler = new Handler(Looper.getMainLooper()) {
            // Every setup characteristic read or written below lives under this one service.
            private final String setupServiceUuid = "0000fea0-0000-1000-8000-00805f9b34fb";

            @Override
            public void handleMessage(Message msg) {
                // Read once per message, so after disconnect has nulled bleDevice any step still
                // queued returns without calling the library.
                final BleDevice device = bleDevice;
                if (device == null) {
                    return;
                }
                // Step 9, queued by requestSetCountry on connect: writes the default locale's
                // country code as bytes, and on success reports code 4099 with an OK JSON body.
                if (msg.what == 9) {
                    Locale usr = Locale.getDefault();
                    final String country = usr.getCountry();
                    BleClient.getInstance().write(device, setupServiceUuid, "0128fe40-002f-11e5-87d0-0002a5d5c51b", country.getBytes(), new WriteCallback() {
                        @Override
                        public void onWriteFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrCountry failed:" + exception.getDescription());
                        }

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrCountry:" + country);
                            dispatchResult(4099, "{\"result\":\"OK\"}");
                        }
                    });
                } else if (msg.what == 1) {
                    // Step 1, queued by requestScanWifi: writes the single byte 1 to start a scan,
                    // then starts the list read at index 0 with an empty buffer.
                    BleClient.getInstance().write(device, setupServiceUuid, "0228fe40-002f-11e5-87d0-0002a5d5c51b"
                            , new byte[]{1}, new WriteCallback() {
                        @Override
                        public void onWriteFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrScanWifi failed:" + exception.getDescription());
                        }

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrScanWifi: 0x01");
                            // obtainMessage and sendMessage here belong to the enclosing
                            // commandHandler, so the next step is queued on it rather than run
                            // inside this callback.
                            Message message = obtainMessage(2);
                            message.arg1 = 0;
                            message.obj = new byte[0];
                            sendMessage(message);
                        }
                    });
                } else if (msg.what == 2) {
                    // Step 2 writes the index of the chunk the next read should return; the index
                    // is cast to a byte, so only its low 8 bits reach the device. The bytes
                    // gathered so far ride along in obj to step 3.
                    final int finalPosition = msg.arg1;
                    final byte[] buffer = (byte[]) msg.obj;
                    BleClient.getInstance().write(device, setupServiceUuid, "156c6160-fab2-11e4-9fbb-0002a5d5c51b"
                            , new byte[]{(byte) finalPosition}, new WriteCallback() {
                        @Override
                        public void onWriteFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrGetWifiList failed:" + exception.getDescription());
                        }

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrGetWifiList:" + finalPosition);
                            Message message = obtainMessage(3);
                            message.arg1 = finalPosition;
                            message.obj = buffer;
                            sendMessage(message);
                        }
                    });
                } else if (msg.what == 3) {
                    // Step 3 reads one chunk: a non-empty chunk is appended and the chain loops
                    // back to step 2 with the next index, while an empty or null read means the
                    // list is complete. Example: reads of 20, 20 and 0 bytes pass through indexes
                    // 0, 1 and 2 and leave a 40-byte buffer to gunzip.
                    final int finalPosition = msg.arg1;
                    final byte[] finalBuffer = (byte[]) msg.obj;
                    BleClient.getInstance().read(device, setupServiceUuid, "157c6160-fab2-11e4-9fbb-0002a5d5c51b", new ReadCallback() {
                        @Override
                        public void onReadFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrScanResultsGz failed:" + exception.getDescription());
                        }

                        @Override
                        public void onReadSuccess(byte[] data) {
                            if (data != null && data.length > 0) {
                                // A missing buffer counts as empty, so the first chunk is copied
                                // alone.
                                int length_buffer = (finalBuffer != null) ? finalBuffer.length : 0;
                                // A new array is built each round, so the message in flight never
                                // shares its buffer with the next one.
                                byte[] new_data = new byte[length_buffer + data.length];
                                if (length_buffer > 0) {
                                    System.arraycopy(finalBuffer, 0, new_data, 0, finalBuffer.length);
                                    System.arraycopy(data, 0, new_data, length_buffer, data.length);
                                } else {
                                    System.arraycopy(data, 0, new_data, 0, data.length);
                                }
                                Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrScanResultsGz position:" + finalPosition + " new_data:" + (data.length + length_buffer) + "  " + Arrays.toString(new_data));
                                Message message = obtainMessage(2);
                                message.arg1 = finalPosition + 1;
                                message.obj = new_data;
                                sendMessage(message);
                            } else {
                                // The gathered bytes are gzip data; the unpacked text is passed
                                // unchanged to listeners under code 4103.
                                String jsonString = BleUtils.gunzip(finalBuffer);
                                Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrScanResultsGz:" + jsonString);
                                dispatchResult(4103, jsonString);
                            }
                        }
                    });
                } else if (msg.what == 4) {
                    // Step 4, started by connectNetwork at index 0: the same index-then-read loop
                    // as steps 2 and 3, aimed at the public key characteristics, with the caller's
                    // Wi-Fi Bundle carried along.
                    final int finalPosition = msg.arg1;
                    final byte[] finalBuffer = (byte[]) msg.obj;
                    final Bundle arg = msg.peekData();
                    BleClient.getInstance().write(device, setupServiceUuid, "1a6c6160-fab2-11e4-9fbb-0002a5d5c51b", new byte[]{(byte) finalPosition}, new WriteCallback() {
                        @Override
                        public void onWriteFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrGetPublicKey failed:" + exception.getDescription());
                        }

                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrGetPublicKey:" + finalPosition);
                            Message message = obtainMessage(5);
                            message.arg1 = finalPosition;
                            message.obj = finalBuffer;
                            // The Bundle must travel on every message of the loop, because step 6
                            // takes the SSID and password from it.
                            message.setData(arg);
                            sendMessage(message);
                        }
                    });
                } else if (msg.what == 5) {
                    // Step 5 reads a key chunk; a non-empty chunk loops back to step 4 with the
                    // next index, and an empty one ends the loop so the joined bytes are gunzipped
                    // and parsed as JSON.
                    final int finalPosition = msg.arg1;
                    final byte[] finalBuffer = (byte[]) msg.obj;
                    final Bundle arg = msg.peekData();
                    BleClient.getInstance().read(device, setupServiceUuid, "1a7c6160-fab2-11e4-9fbb-0002a5d5c51b", new ReadCallback() {
                        @Override
                        public void onReadFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey failed:" + exception.getDescription());
                        }

                        @Override
                        public void onReadSuccess(byte[] data) {
                            if (data != null && data.length > 0) {
                                int length_buffer = (finalBuffer != null) ? finalBuffer.length : 0;
                                byte[] new_data = new byte[length_buffer + data.length];
                                if (length_buffer > 0) {
                                    System.arraycopy(finalBuffer, 0, new_data, 0, finalBuffer.length);
                                    System.arraycopy(data, 0, new_data, length_buffer, data.length);
                                } else {
                                    System.arraycopy(data, 0, new_data, 0, data.length);
                                }
                                Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey position:" + finalPosition + " new_data:" + (data.length + length_buffer) + "  " + Arrays.toString(new_data));
                                Message message = obtainMessage(4);
                                message.arg1 = finalPosition + 1;
                                message.obj = new_data;
                                message.setData(arg);
                                sendMessage(message);
                            } else {
                                // Only a device_info object holding public_key moves the flow on;
                                // JSON without that path, or text that fails to parse, stops the
                                // chain with at most a log line.
                                String jsonString = BleUtils.gunzip(finalBuffer);
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    if (jsonObject.has("device_info")) {
                                        JSONObject device_info = jsonObject.getJSONObject("device_info");
                                        if (device_info.has("public_key")) {
                                            String public_key = device_info.getString("public_key");
                                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey:" + public_key);
                                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey:" + public_key.length() + "   " + public_key.getBytes().length);
                                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey:" + Base64.decode(public_key, Base64.DEFAULT).length);
                                            // The key is added to the same Bundle, so step 6
                                            // receives it together with the network fields.
                                            arg.putString("public_key", public_key);
                                            Message message = obtainMessage(6);
                                            message.setData(arg);
                                            sendMessage(message);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrPublicKey failed:" + e.getLocalizedMessage());
                                }
                            }
                        }
                    });
                } else if (msg.what == 6) {
                    // Step 6 builds and sends the connect-network request; a message with no
                    // Bundle does nothing.
                    Bundle bundle = msg.peekData();
                    if (bundle != null) {
                        String ssid = bundle.getString("ssid");
                        String password = bundle.getString("password");
                        int wpaAuth = bundle.getInt("wpa_auth");
                        int wpaCipher = bundle.getInt("wpa_cipher");
                        String publicKey = bundle.getString("public_key");
                        Logger2.logInfo("LPBLEServiceManager", getLogTag() + "kSetupAttrConnectNetwork public_key:" + publicKey);
                        try {
                            // Newlines and the PEM header and footer are removed so only the
                            // Base64 body is left for decoding and for PasswordEncryptor.
                            publicKey = publicKey.replaceAll("\n", "").replace("-----BEGIN PUBLIC KEY-----", "").replace("-----END PUBLIC KEY-----", "").trim();
                            // The decoded bytes are only logged; PasswordEncryptor receives the
                            // stripped Base64 text, not these bytes.
                            byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "kSetupAttrConnectNetwork Base64.decode public_key:" + Arrays.toString(publicKeyBytes));
                            // Only the password is encrypted; the SSID and both WPA values go into
                            // the JSON as given, with wpa_id and scan_ssid fixed at 0.
                            String encryptedPassword = PasswordEncryptor.encrypt(password, publicKey);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ssid", ssid);
                            jsonObject.put("wpa_auth", wpaAuth);
                            jsonObject.put("wpa_cipher", wpaCipher);
                            jsonObject.put("enc_passwd", encryptedPassword);
                            jsonObject.put("wpa_id", 0);
                            jsonObject.put("scan_ssid", 0);
                            final String value = jsonObject.toString();
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrConnectNetwork length:" + value.getBytes().length);
                            // The JSON can be longer than one packet, so writeWithSplit sends it
                            // in pieces of the packet size set in setMtu.
                            BleClient.getInstance().writeWithSplit(device, setupServiceUuid, "0328fe40-002f-11e5-87d0-0002a5d5c51b", value.getBytes(), false, new WriteCallback() {
                                @Override
                                public void onWriteFailure(BleException exception) {
                                    Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrConnectNetwork failed:" + exception.getDescription());
                                }

                                @Override
                                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                                    Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrConnectNetwork:" + value);
                                    // Clearing queued step-7 messages first keeps a single state
                                    // poll pending even if success is reported more than once; the
                                    // first poll runs 3 seconds later.
                                    removeMessages(7);
                                    sendEmptyMessageDelayed(7, 3000L);
                                }
                            });
                        } catch (Exception e) {
                            // Any failure in decoding, encryption or JSON building lands here and
                            // ends the chain without a result.
                            e.printStackTrace();
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrConnectNetwork failed:" + e.getLocalizedMessage());
                        }
                    }
                } else if (msg.what == 7) {
                    // Step 7 polls the state characteristic and branches on its first byte; an
                    // empty or null read stops polling with no result.
                    BleClient.getInstance().read(device, setupServiceUuid, "0c7c6160-fab2-11e4-9fbb-0002a5d5c51b", new ReadCallback() {
                        @Override
                        public void onReadFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrState failed:" + exception.getDescription());
                        }

                        @Override
                        public void onReadSuccess(byte[] data) {
                            if (data != null && data.length >= 1) {
                                Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrState:" + Arrays.toString(data));
                                byte state = data[0];
                                // The first byte falls into four groups: the listed values move on
                                // to the address read after one second, 41 and 52 report code 3
                                // and the next group code 4 under 4102, and any other value polls
                                // again in 3 seconds, with no cap on the number of polls.
                                if (state == 61 || state == 63 || state == 64
                                        || state == 65 || state == 66
                                        || state == 67 || state == 51) {
                                    sendEmptyMessageDelayed(8, 1000L);
                                } else if (state == 41 || state == 52) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("code", 3);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dispatchResult(4102, jsonObject.toString());
                                } else if (state == 32 || state == 21 || state == 10 || state == 11 || state == 33) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("code", 4);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dispatchResult(4102, jsonObject.toString());
                                } else {
                                    sendEmptyMessageDelayed(7, 3000L);
                                }
                            }
                        }
                    });
                } else if (msg.what == 8) {
                    // Step 8 reads the address bytes and reports code 0 with an empty uuid and the
                    // printable address under 4102, then queues the save step.
                    BleClient.getInstance().read(device, setupServiceUuid, "0d7c6160-fab2-11e4-9fbb-0002a5d5c51b", new ReadCallback() {
                        @Override
                        public void onReadFailure(BleException exception) {
                            Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrIpAddress failed:" + exception.getDescription());
                        }

                        @Override
                        public void onReadSuccess(byte[] data) {
                            Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrIpAddress:" + Arrays.toString(data));
                            if (data != null && data.length > 0) {
                                try {
                                    String ipAddress = InetAddress.getByAddress(data).getHostAddress();
                                    Logger2.logInfo("LPBLEServiceManager", getLogTag() + "read kSetupAttrIpAddress:" + ipAddress);
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("code", 0);
                                    jsonObject.put("uuid", "");
                                    jsonObject.put("ip", ipAddress);
                                    dispatchResult(4102, jsonObject.toString());
                                    sendEmptyMessage(160); // save wifi
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger2.logError("LPBLEServiceManager", getLogTag() + "read kSetupAttrIpAddress falied:" + e.getLocalizedMessage());
                                }
                            }
                        }
                    });
                } else if (msg.what == 160) {
                    // Step 160 writes the keep-hotspot flag through saveWifi, which retries once
                    // on failure.
                    saveWifi(device, setupServiceUuid);
                }
            }
        };
        // Messages reaching handleMessage here are command timeouts armed by writeCommand;
        // runnables given to post and postDelayed run directly and never come here. Each listener
        // gets onState with the timed-out command code.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                Logger2.logInfo("LPBLEServiceManager", "mHandler handleMessage " + what);
                Object[] lis = getListenersSnapshot();
                if (lis != null) {
                    for (int i = 0; i < lis.length; i++) {
                        ((BleStatusListener) lis[i]).onState(what);
                    }
                }
            }
        };
    }

    /**
     * 添加监听
     */
    public void addListener(BleStatusListener callback) {
        // The lock keeps adds, removes and snapshots from interleaving; the same listener can be
        // added twice and is then called twice per event.
        synchronized (listeners) {
            listeners.add(callback);
        }
    }

    public void removeListener(BleStatusListener callback) {
        synchronized (listeners) {
            // Removes one occurrence matched by equals; a listener that was never added is
            // ignored.
            listeners.remove(callback);
        }
    }

    /**
     * Copies the list under the lock so listeners may add or remove themselves during dispatch;
     * returns null rather than an empty array when none is registered.
     */
    private Object[] getListenersSnapshot() {
        Object[] lis = null;
        synchronized (listeners) {
            if (listeners.size() > 0) lis = listeners.toArray();
        }
        return lis;
    }

    /**
     * Runs on the main looper; it calls connect once, and every retry reuses the same callback
     * object through self().
     */
    private void startConnect() {
        final BleDevice device = bleDevice;
        if (device == null) return;
        BleManager.getInstance().log("startConnectBLE", "INFO", ReportPayloads.buildTimestampJson(System.currentTimeMillis()));
        BleClient.getInstance().connect(device, new GattConnectCallback() {
            // Counts failures for this connect call only; a later connect builds a new callback
            // whose count starts again at 0.
            AtomicInteger numRetry = new AtomicInteger(0);

            // Inside the retry Runnable, this would mean the Runnable, so this helper hands back
            // the callback itself.
            private GattConnectCallback self() {
                return this;
            }

            @Override
            public void onStartConnect() {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onStartConnect");
                // The flag is cleared at every attempt, retries included.
                connected = false;
                if (connectCallback != null) {
                    connectCallback.onStart();
                }
            }

            @Override
            public void onConnectFail(final BleDevice device, BleException e) {
                Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onConnectFail:" + e.getDescription());
                connected = false;
                // Up to three retries 500 ms apart, four attempts in all: the fourth failure makes
                // the count 4 and reports onException with that last error.
                if (numRetry.addAndGet(1) <= 3) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onConnectFail recononect to remote device");
                            BleClient.getInstance().connect(device, self());
                        }
                    }, 500);
                } else {
                    Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "BLE connection failed");
                    if (connectCallback != null) {
                        // The caller hears only of the final failure; the earlier ones show up in
                        // the log alone.
                        connectCallback.onException(new Exception(e.getDescription()));
                    }
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice device, final BluetoothGatt gatt, final int status) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onConnectSuccess:" + status);
                connected = true;
                // A target already configured skips service lookup and the write queue: it only
                // gets the country write and, one second later, onConnected.
                if (bleTarget.isConfigured()) {
                    requestSetCountry();
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (connectCallback != null) {
                                connectCallback.onConnected(gatt, status);
                            }
                        }
                    }, 1000);
                    return;
                }
                // On failure resolveUuids has already told the callback through onMessage, and
                // onConnected is never called for this link.
                if (!resolveUuids(gatt)) {
                    Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess discover service is null");
                    return;
                }
                // The queue from any earlier link is quit before the new one replaces it.
                if (gattWriter != null) {
                    gattWriter.quit();
                }
                gattWriter = new WriteRequestQueue(device, serviceUuid, characteristicUuid);
                // MTU at 500 ms, notifications at 1000 ms and onConnected at 1500 ms, so these
                // requests are spaced apart and the caller hears of the link only after both were
                // started. onConnected fires on schedule whether or not the MTU or notify step
                // worked.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess setMtu");
                            setMtu(device);
                        } catch (Exception e) {
                            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess setMtu Exception:" + e.getLocalizedMessage());
                        }
                    }
                }, 500);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess enableNotify");
                            enableNotify(device);
                        } catch (Exception e) {
                            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess enableNotify Exception:" + e.getLocalizedMessage());
                        }
                    }
                }, 1000);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + connectCallback + getLogTag() + "onConnectSuccess callback");
                        if (connectCallback != null) {
                            connectCallback.onConnected(gatt, status);
                        }
                    }
                }, 1500);

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onDisConnected isActiveDisConnected:" + isActiveDisConnected + "  status:" + status);
                connected = false;
                // Copied before clearConnectCallback nulls the field, so the caller who was
                // connected still hears of the disconnect; the two log lines after it show the
                // field cleared and the local copy kept.
                BleGattCallback connectCallback = BleServiceManager.this.connectCallback;
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "BLEGattListener 1: " + (BleServiceManager.this.connectCallback != null ? BleServiceManager.this.connectCallback : ""));
                // Teardown order: stop the queue, drop pending timeouts, runnables and setup
                // steps, forget the callback, then stop notifications.
                releaseWriter();
                clearCallbacks();
                clearConnectCallback();
                disableNotify(device);
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "BLEGattListener 2: " + (BleServiceManager.this.connectCallback != null ? BleServiceManager.this.connectCallback : ""));
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "BLEGattListener 3: " + (connectCallback != null ? connectCallback : ""));
                if (connectCallback != null) {
                    connectCallback.onConnectionChanged(isActiveDisConnected, gatt, status);
                }
            }
        });
    }

    /**
     * Frames begin with a two-byte little-endian magic value: with that magic and version 32768
     * the header is 12 bytes, with the magic alone it is 6 bytes, and any other frame is a
     * continuation of the response in progress.
     */
    private void handleReceivedData(byte[] data) {
        byte[] magicBytes = BleUtils.copyRange(data, 0, 2);
        byte[] versionsBytes = BleUtils.copyRange(data, 2, 2);
        int version = BleUtils.bytesToIntLE(versionsBytes);
        int magic = BleUtils.bytesToIntLE(magicBytes);
        // Long header, 2 bytes per field, little-endian: magic, version, stream id, referenced
        // stream id, offset, response code; the payload starts at byte 12.
        if (magic == 19536 && version == 32768) {
            int len = 12;
            // Frames shorter than their header are dropped with a log and leave any pending
            // response as it was.
            if (data.length < len) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "response command format error! return.");
                return;
            }
            int streamId = BleUtils.bytesToIntLE(BleUtils.copyRange(data, 4, 2));
            int refStreamId = BleUtils.bytesToIntLE(BleUtils.copyRange(data, 6, 2));
            int offset = BleUtils.bytesToIntLE(BleUtils.copyRange(data, 8, 2));
            int responseCode = BleUtils.bytesToIntLE(BleUtils.copyRange(data, 10, 2));
            byte[] receiveData = BleUtils.copyRange(data, len, data.length - len);
            // Any pending response is replaced by this new one, built from the referenced stream
            // id.
            BLEResponse.Builder rBuilder = new BLEResponse.Builder(offset, refStreamId, responseCode);
            bleResponse = rBuilder.build();
            bleResponse.pushData(receiveData);
            // Dispatch waits until BLEResponse reports complete data; until then bleResponse stays
            // set so continuation frames can be added.
            if (bleResponse != null && bleResponse.getResponseData() != null) {
                dispatchResult(bleResponse.getResponsedCode(), bleResponse.getResponseData());
                bleResponse = null;
            }
        } else if (magic == 19536) {
            // Short header: bytes 2 and 3 hold the response code instead of a version, the offset
            // is 0, and the payload starts at byte 6.
            int len = 6;
            if (data.length < len) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "response command format error! return.");
                return;
            }

            int offset = 0;
            int responseCode = BleUtils.bytesToIntLE(versionsBytes);
            int streamId = BleUtils.bytesToIntLE(BleUtils.copyRange(data, 4, 2));
            byte[] receiveData = BleUtils.copyRange(data, len, data.length - len);
            BLEResponse.Builder rBuilder = new BLEResponse.Builder(offset, streamId, responseCode);
            bleResponse = rBuilder.build();
            bleResponse.pushData(receiveData);
            if (bleResponse != null && bleResponse.getResponseData() != null) {
                dispatchResult(bleResponse.getResponsedCode(), bleResponse.getResponseData());
                bleResponse = null;
            }
        } else {
            // A continuation frame with no response pending is dropped.
            if (bleResponse == null) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "dataReceived mBleResponse is null");
                return;
            }
            bleResponse.pushData(data);
            if (bleResponse != null && bleResponse.getResponseData() != null) {
                dispatchResult(bleResponse.getResponsedCode(), bleResponse.getResponseData());
                bleResponse = null;
            }
        }
    }

    /**
     * Needs both UUIDs, so after a failed or missing resolution there is nothing to stop.
     */
    private void disableNotify(BleDevice device) {
        if (device == null) return;
        if (TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            return;
        }
        BleClient.getInstance().stopNotify(device, serviceUuid, characteristicUuid);
    }

    /**
     * Clears both UUIDs first, so a failed search leaves them empty and writes and notify calls
     * then return early. The first service in BleUuids.serviceUuids that the GATT offers wins,
     * then the first listed characteristic found in it.
     */
    private boolean resolveUuids(BluetoothGatt gatt) {
        serviceUuid = "";
        characteristicUuid = "";
        BluetoothGattService service = findService(gatt);
        if (service == null) {
            String gattServices = describeServices(gatt);
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + gattServices);
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "service == null, return;");
            if (connectCallback != null) {
                // Code 4099 through onMessage means no known service was found; 4100 below means
                // no known characteristic.
                connectCallback.onMessage(4099, "service == null");
            }
            BleManager.getInstance().log("noBLEService", "ERROR", ReportPayloads.buildTimestampJson(System.currentTimeMillis()));
            return false;
        }
        // serviceUuid stays set if the characteristic search then fails; the empty
        // characteristicUuid alone is enough to make later writes and notify calls return early.
        serviceUuid = service.getUuid().toString();
        BluetoothGattCharacteristic characteristic = findCharacteristic(service);
        if (characteristic == null) {
            String gattCharacteristics = describeCharacteristics(service);
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + gattCharacteristics);
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "characteristic == null, return;");
            if(connectCallback != null) {
                connectCallback.onMessage(4100, "characteristic == null");
            }
            BleManager.getInstance().log("noBLECharacteristics", "ERROR", ReportPayloads.buildTimestampJson(System.currentTimeMillis()));
            return false;
        }
        characteristicUuid = characteristic.getUuid().toString();
        return true;
    }

    /**
     * Needs both resolved UUIDs; subscribes to the command characteristic and routes each
     * notification.
     */
    private void enableNotify(BleDevice device) {
        if (device == null) return;
        if (TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            return;
        }
        BleClient.getInstance().notify(device, serviceUuid, characteristicUuid, new NotifyCallback() {
            @Override
            public void onNotifyFailure(BleException exception) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onNotifyFailure:" + exception.getDescription());
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onCharacteristicChanged:" + CryptoUtils.toHex(data));
                // A target whose isZentaLiaDevice returns true has its bytes parsed as frames; any
                // other target's bytes reach listeners as text under code 0.
                if (bleTarget.isZentaLiaDevice()) {
                    handleReceivedData(data);
                } else {
                    // addX true keeps dispatchChanged from removing timeout messages for code 0.
                    dispatchChanged(0, new String(data), true);
                }
            }

            @Override
            public void onNotifySuccess() {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onNotifySuccess");
            }
        });
    }

    /**
     * Builds a log string such as "[uuidA  uuidB  ]"; with no characteristics the bracket is not
     * closed and the text reads "[characteristic is empty". A null service gives null.
     */
    private String describeCharacteristics(BluetoothGattService service) {
        if (service == null) {
            return null;
        }
        List<BluetoothGattCharacteristic> characteristicList = service.getCharacteristics();
        StringBuffer builder = new StringBuffer();
        builder.append("[");
        if (characteristicList != null && characteristicList.size() > 0) {
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                builder.append(characteristic.getUuid() + "  ");
            }
            builder.append("]");
        } else {
            builder.append("characteristic is empty");
        }
        return builder.toString();
    }

    /**
     * Same format as describeCharacteristics, listing the GATT's services; a null GATT gives null.
     */
    private String describeServices(BluetoothGatt gatt) {
        if (gatt == null) {
            return null;
        }
        List<BluetoothGattService> serviceList = gatt.getServices();
        StringBuffer builder = new StringBuffer();
        builder.append("[");
        if (serviceList != null && serviceList.size() > 0) {
            for (BluetoothGattService service : serviceList) {
                builder.append(service.getUuid() + "  ");
            }
            builder.append("]");
        } else {
            builder.append("service is empty");
        }
        return builder.toString();
    }

    /**
     * Tries each candidate UUID in list order and returns the first characteristic the service
     * has, or null.
     */
    private BluetoothGattCharacteristic findCharacteristic(BluetoothGattService gattService) {
        if (gattService == null) {
            return null;
        }
        for (String uuid : BleUuids.characteristicUuids) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(uuid));
            if (characteristic != null) {
                return characteristic;
            }
        }
        return null;
    }


    /**
     * Tries each candidate service UUID in list order and returns the first one the GATT offers,
     * or null.
     */
    private BluetoothGattService findService(BluetoothGatt gatt) {
        if (gatt == null) {
            return null;
        }
        for (String uuid : BleUuids.serviceUuids) {
            BluetoothGattService gattService = gatt.getService(UUID.fromString(uuid));
            if (gattService != null) {
                return gattService;
            }
        }
        return null;
    }

    /**
     * Gives the prefix "[name] " for log lines; a device with no name prints as "[null] ".
     */
    private String getLogTag() {
        if (bleTarget == null) return "";
        return "[" + bleTarget.getDevice().getName() + "] ";
    }

    /**
     * Queues step 9, so the country write runs later as its own main-looper message rather than
     * inside the connect callback.
     */
    private void requestSetCountry() {
        commandHandler.sendEmptyMessage(9);
    }

    /**
     * Pads the hex code to four digits: 4097 gives "0x1001", and 0 gives "0x   0", which becomes
     * "0x0000"; codes above 0xffff print with more digits.
     */
    private String formatCode(int code) {
        return String.format("0x%4x", code).replace(" ", "0");
    }

    /**
     * Removing the timeout armed for this code means a response within writeTimeout stops the
     * onState report; every listener then gets onStatus with the code and text.
     */
    private void dispatchResult(int responsedCode, String result) {
        mainHandler.removeMessages(responsedCode);
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onCharacteristicChanged responsedCode:" + formatCode(responsedCode) + "     result:" + result);
        if (responsedCode == 4097) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("commonInfo") && !jsonObject.isNull("commonInfo")) {
                    JSONObject commonInfo = jsonObject.getJSONObject("commonInfo");
                    if (commonInfo.has("protocolVersion") && !commonInfo.isNull("protocolVersion")) {
                        // Dots are dropped and the digits read as one number: "1.0.3" becomes 103,
                        // below 104, which turns on noResponse for the queue, while "1.0.4" gives
                        // 104 and changes nothing. Text that is not a number throws and is only
                        // logged.
                        String protocolVersion = commonInfo.getString("protocolVersion").replaceAll("[.]", "");
                        Logger2.logError("LPBLEServiceManager", "protocolVersion:" + protocolVersion);
                        if (Integer.parseInt(protocolVersion) < 104) {
                            if (gattWriter != null) {
                                gattWriter.noResponse = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logError("LPBLEServiceManager", "protocolVersion Exception: " + e.getLocalizedMessage() + "    " + result);
            }
        }
        Object[] lis = getListenersSnapshot();
        if (lis != null) {
            for (int i = 0; i < lis.length; i++) {
                ((BleStatusListener) lis[i]).onStatus(responsedCode, result);
            }
        }
    }

    /**
     * Same as dispatchResult, except that the timeout is removed only when addX is false.
     */
    private void dispatchChanged(int responsedCode, String result, boolean addX) {
        if (!addX) {
            mainHandler.removeMessages(responsedCode);
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onCharacteristicChanged responsedCode:" + formatCode(responsedCode) + "     result:" + result);
        if (responsedCode == 4097) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("commonInfo") && !jsonObject.isNull("commonInfo")) {
                    JSONObject commonInfo = jsonObject.getJSONObject("commonInfo");
                    if (commonInfo.has("protocolVersion") && !commonInfo.isNull("protocolVersion")) {
                        String protocolVersion = commonInfo.getString("protocolVersion").replaceAll("[.]", "");
                        Logger2.logError("LPBLEServiceManager", "protocolVersion:" + protocolVersion);
                        if (Integer.parseInt(protocolVersion) < 104) {
                            if (gattWriter != null) {
                                gattWriter.noResponse = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger2.logError("LPBLEServiceManager", "protocolVersion Exception: " + e.getLocalizedMessage() + "    " + result);
            }
        }
        Object[] lis = getListenersSnapshot();
        if (lis != null) {
            for (int i = 0; i < lis.length; i++) {
                ((BleStatusListener) lis[i]).onStatus(responsedCode, result);
            }
        }
    }

    /**
     * Runnables posted here and in postDelayed are removed by clearCallbacks, so a disconnect
     * cancels any that have not run yet.
     */
    private void postToMain(Runnable runnable) {
        if (runnable == null) return;
        if (mainHandler == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "mainHandler is null, return.");
            return;
        }
        mainHandler.post(runnable);
    }

    private void postDelayed(Runnable runnable, long delayed) {
        if (runnable == null) return;
        if (mainHandler == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "handler is null, return.");
            return;
        }
        mainHandler.postDelayed(runnable, delayed);
    }

    /**
     * Quits the queue but keeps the reference; onConnectSuccess quits it again before replacing
     * it.
     */
    private void releaseWriter() {
        if (gattWriter != null) {
            gattWriter.quit();
        }
    }

    /**
     * Removes everything pending on both handlers: command timeouts, retry and setup runnables,
     * delayed writes and queued Wi-Fi setup steps.
     */
    private void clearCallbacks() {
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (commandHandler != null) {
            commandHandler.removeCallbacksAndMessages(null);
        }
    }

    private void clearConnectCallback() {
        connectCallback = null;
    }

    private void saveWifi(final BleDevice device, final String serviceUuid) {
        // Allows at most two write attempts: a failure retries once through onWriteFailure. The
        // count returns to 0 after a success or once the attempts are used up.
        retryCount += 1;
        if (retryCount > 2) {
            retryCount = 0;
            return;
        }
        // The flag goes to the setup service passed in from commandHandler, split to the packet
        // size.
        BleClient.getInstance().writeWithSplit(device, serviceUuid, "147c6160-fab2-11e4-9fbb-0002a5d5c51b", "{\"keep_hotspot_until_connected\":true}".getBytes(), false, new WriteCallback() {
            @Override
            public void onWriteFailure(BleException exception) {
                Logger2.logError("LPBLEServiceManager", getLogTag() + "write kSetupAttrSaveWifi failed:" + exception.getDescription());
                // Retries by calling itself; the count check at the top ends the recursion after
                // the second attempt.
                saveWifi(device, serviceUuid);
            }

            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                Logger2.logInfo("LPBLEServiceManager", getLogTag() + "write kSetupAttrSaveWifi:{\"keep_hotspot_until_connected\":true}");
                retryCount = 0;
            }
        });
    }

    /**
     * Asks for a 512-byte MTU; the negotiated value arrives later in onMtuChanged.
     */
    private void setMtu(BleDevice device) {
        if (device == null) return;
        BleClient.getInstance().setMtu(device, 512, new MtuCallback() {
            @Override
            public void onMtuChanged(int mtu) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onMtuChanged:" + mtu);
                // The usable payload is the MTU less the 3-byte ATT header: 247 gives 244, 23
                // gives 20, and any result of 20 or less is held at 20.
                mtuSize = mtu - 3;
                if (mtuSize <= 20) {
                    mtuSize = 20;
                }
                // BleClient gets the same size as its packet size for later writes.
                BleClient.getInstance().setPacketSize(mtuSize);
            }

            @Override
            public void onSetMtuFailure(BleException exception) {
                Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "onSetMTUFailure:" + exception.getDescription());
            }
        });
    }

    //========public=======//

    public void connect(final BleGattCallback callback) {
        // connect throws if BleManager has no context. A device that cannot be converted is
        // reported as onMessage 4103.
        if (BleManager.getInstance().getContext() == null) {
            throw new RuntimeException("not call LPBLEManager.getInstance().init()");
        }
        if (getBleTarget() == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "mBluetoothDevice null");
            return;
        }
        BleDevice device = BleClient.getInstance().convertBleDevice(getBleTarget().getDevice());
        if (device == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "convertBleDevice is null, return.");
            if (callback != null) {
                callback.onMessage(4103, "convertBleDevice null, return.");
            }
            return;
        }
        // Device and callback are stored before the connect is posted, so startConnect and its
        // callbacks find them set.
        this.bleDevice = device;
        this.connectCallback = callback;

        // startConnect runs on the main looper even when connect is called from another thread.
        postToMain(new Runnable() {
            @Override
            public void run() {
                startConnect();
            }
        });
    }

    /**
     * Clears the callback before the link goes down, so the onDisConnected that follows reports to
     * no one; the queue and all pending handler work are stopped first.
     */
    public void disconnect() {
        releaseWriter();
        clearCallbacks();
        clearConnectCallback();
        if (bleDevice != null) {
            disableNotify(bleDevice);
            Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + "disConnect");
            BleClient.getInstance().disconnect(bleDevice);
            // With bleDevice null, later writes fail early, isDeviceConnected returns false and
            // queued setup steps return at once.
            bleDevice = null;
        }
    }

    public BleDevice2 getBleTarget() {
        return bleTarget;
    }

    /**
     * Starts the Wi-Fi scan chain at step 1; the list arrives as onStatus 4103.
     */
    public void requestScanWifi() {
        commandHandler.sendEmptyMessage(1);
    }

    /**
     * Starts the key-read chain at index 0 with an empty buffer; the Bundle holds the network
     * fields until step 6 sends them, and the outcome arrives as onStatus 4102 with a code.
     */
    public void connectNetwork(String ssid, String password, int wpa_auth, int wpa_cipher) {
        Message message = commandHandler.obtainMessage(4);
        message.arg1 = 0;
        message.obj = new byte[0];
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("password", password);
        bundle.putInt("wpa_auth", wpa_auth);
        bundle.putInt("wpa_cipher", wpa_cipher);
        message.setData(bundle);
        commandHandler.sendMessage(message);
    }

    /**
     * Asks the library rather than the connected field, and gives false once disconnect has
     * cleared bleDevice.
     */
    public boolean isDeviceConnected() {
        if (bleDevice != null && bleTarget != null) {
            return BleClient.getInstance().isConnected(bleDevice);
        }
        return false;
    }

    /**
     * A positive delay posts the write on the main looper, where a disconnect can cancel it; zero
     * or less writes at once on the calling thread.
     */
    public void writeCommandDelayed(final int command, final String cmd, int delayedMillis, final WriteCallback callback) {
        if (delayedMillis > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    writeCommand(command, cmd, callback);
                }
            }, delayedMillis);
        } else {
            writeCommand(command, cmd, callback);
        }
    }

    /**
     * Refuses before framing when there is no device, no live link or no resolved UUIDs, and
     * reports that through onWriteFailure.
     */
    public void writeCommand(final int command, final String cmd, final WriteCallback callback) {
        if (bleDevice == null || !isDeviceConnected() || TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "writeCommand return");
            if (callback != null) {
                callback.onWriteFailure(new OtherException("writeCommand before return"));
            }
            return;
        }
        // A null packet from PacketBuilder ends the call with a log line only; the callback is not
        // told.
        byte[] data = PacketBuilder.buildPacket(command, cmd);
        if (data == null) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "cmd error: " + command + "  " + cmd);
            return;
        }
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "writeCmd code: " + formatCode(command) + "  command to hex: " + CryptoUtils.toHex(data));
        // With no queue, nothing is sent, no timeout is armed and the callback is not called.
        if (gattWriter != null) {
            // The timeout is armed before queueing: if no response with this code arrives within
            // writeTimeout, listeners get onState(command). It is keyed only by the code, so one
            // response removes the timeouts of every pending write with that code.
            mainHandler.sendEmptyMessageDelayed(command, writeTimeout);
            gattWriter.enqueueWrite(data, callback);
        }
    }

    /**
     * Same checks as writeCommand, but sends the string's bytes in the default charset with no
     * packet framing and arms no timeout.
     */
    public void writeRawCommand(final String cmd, final WriteCallback callback) {
        if (bleDevice == null || !isDeviceConnected() || TextUtils.isEmpty(serviceUuid) || TextUtils.isEmpty(characteristicUuid)) {
            Logger2.logError("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "writeCommand return");
            if (callback != null) {
                callback.onWriteFailure(new OtherException("writeCommand before return"));
            }
            return;
        }
        byte[] data = cmd.getBytes();
        Logger2.logInfo("LPBLEServiceManager", BleManager.threadTag() + getLogTag() + "  cmd:" + cmd);
        if (gattWriter != null) {
            gattWriter.enqueueWrite(data, callback);
        }
    }

}
