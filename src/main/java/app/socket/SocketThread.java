/*
 * Keeps one non-blocking TCP connection to a device. Setup, writes and teardown run on this
 * HandlerThread's looper, while the blocking read loop runs on a shared cached thread pool. Once
 * the looper is prepared, a posted task opens and connects the channel, registers it with a
 * selector for connect and read readiness, and hands runReadLoop to the pool. The loop finishes
 * the connect, forwards received bytes to the SocketListener, and requests disconnect on end of
 * stream or any exception. write and disconnect post to the handler, so they do nothing until the
 * looper has started. The volatile running flag, shared by both threads, is what stops the loop.
 */
package app.socket;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.util.ByteReader;
import app.util.ThreadSleeper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SocketThread extends HandlerThread {
    private String deviceName;
    private String host;
    private int port;
    /**
     * Static, so every instance shares it. Each connection's read loop occupies one pool thread
     * for as long as running stays true.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Written on the handler thread and read on the pool thread, which is why it is volatile. It
     * is set to false only by the posted disconnect task.
     */
    private volatile boolean running = true;

    /**
     * Both objects are created by the setup task and closed and nulled by the disconnect task,
     * each on the handler thread. The read loop on the pool thread also uses them.
     */
    private Selector selector;
    private SocketChannel channel;

    /**
     * Bound to this thread's looper in onLooperPrepared. It stays null until then, which makes
     * write and disconnect return without effect.
     */
    private Handler handler;

    /**
     * May be null, so every use in this class is guarded by a null check.
     */
    SocketListener listener;

    /**
     * Only stores the settings. Connecting begins after start() runs the looper and
     * onLooperPrepared posts the setup task.
     */
    public SocketThread(String deviceName, String host, int port, SocketListener listener) {
        super("");
        this.deviceName = deviceName;
        this.host = host;
        this.port = port;
        this.listener = listener;
    }

    /**
     * Used as the prefix of every log line from this class. The host is left out.
     */
    private String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("deviceName=").append(deviceName);
        sb.append(",").append("port=").append(port);
        return sb.toString();
    }

    private boolean isRunning() {
        return running;
    }

    /**
     * Runs on the shared pool, not the handler thread, and polls the selector until running is
     * false. Every failure path requests disconnect and then pauses through ThreadSleeper before
     * polling again.
     */
    private void runReadLoop() {
        while (this.isRunning()) {
            try {
                // Waits at most 2000 ms, so a cleared running flag is noticed within about two
                // seconds even when no traffic arrives.
                int n = selector.select(2 * 1000);
                // Zero ready keys, from a timeout or a wakeup, just pause and poll again.
                if (n <= 0) {
                    ThreadSleeper.sleep(6);
                    continue;
                }
                Set keys = selector.selectedKeys();
                if (!this.isRunning() || keys == null) {
                    ThreadSleeper.sleep(6);
                    continue;
                }
                Iterator e = keys.iterator();
                while (isRunning() && e.hasNext()) {
                    SelectionKey event = (SelectionKey) e.next();
                    // The key must be removed by hand. A selector never clears selectedKeys
                    // itself, so an unremoved key would be handled again on the next pass.
                    e.remove();
                    SocketChannel socketChannel = (SocketChannel) event.channel();
                    if (isRunning() && event.isConnectable()) {
                        if (socketChannel.isConnectionPending()) {
                            // Completes the non-blocking connect begun in setup. If the connect
                            // failed, this throws, and the outer catch requests disconnect.
                            socketChannel.finishConnect();
                            DeviceLog.log("Device", describe() + ":socket connected");
                            if (listener != null) {
                                // Runs on the pool thread, so the listener cannot assume it is on
                                // the handler or main thread.
                                listener.onConnected(this);
                            }
                        } else {
                            // Connect readiness without a pending connection is treated as a
                            // closed socket.
                            DeviceLog.log("Device", describe() + ",error=socket disconnected:socket closed");
                            disconnect();
                            ThreadSleeper.sleep(6);
                        }
                        // After a connect event, the readable check is skipped for this key. Read
                        // readiness is picked up on a later selection.
                        continue;
                    }

                    if (isRunning() && event.isReadable()) {
                        // Each event gets a fresh 256-byte array, so the array handed to onData is
                        // never reused by this loop.
                        ByteBuffer e1 = ByteBuffer.wrap(new byte[256]);
                        int readCount = socketChannel.read(e1);
                        if (readCount > 0) {
                            if (listener != null) {
                                // The whole 256-byte array is passed, not just readCount bytes.
                                // For example, a 20-byte read arrives as those 20 bytes followed
                                // by 236 zero bytes. Any bytes beyond 256 stay in the socket and
                                // come in later readable events.
                                listener.onData(e1.array());
                            }
                        } else if (readCount < 0) {
                            DeviceLog.log("Device", describe() + ",error=end of stream:socket closed");
                            disconnect();
                            ThreadSleeper.sleep(6);
                        }
                        e1.clear();
                    }
                }
            } catch (Exception e) {
                // Any exception ends in a disconnect request and a pause. This includes one thrown
                // because disconnect already closed the selector or channel. Once running is
                // false, the loop exits.
                e.printStackTrace();
                DeviceLog.log("Device", describe() + ",error=[read error]" + e.getLocalizedMessage() + ":socket closed");
                disconnect();
                ThreadSleeper.sleep(6L);
            }
        }
    }

    private void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Runs teardown on the handler thread, so it is ordered with the setup and write tasks posted
     * there. Before the looper is ready, it returns without effect. Calling it again is harmless:
     * each resource is nulled after closing and checked before use.
     */
    public synchronized void disconnect() {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared first so the read loop stops at its next check of running.
                setRunning(false);
                DeviceLog.log("Device", describe() + ":socket stop");
                try {
                    // Closing the selector also wakes a select call that is blocked in the read
                    // loop.
                    if (selector != null) {
                        selector.close();
                        selector = null;
                    }
                    if (channel != null) {
                        Socket socket = channel.socket();
                        // Input and output are shut down only while the socket is still open and
                        // connected. A channel that never connected goes straight to
                        // channel.close.
                        if (socket != null
                                && socket.isClosed() == false
                                && socket.isConnected() == true) {
                            if (socket.isInputShutdown() == false) {
                                socket.shutdownInput();
                            }
                            if (socket.isOutputShutdown() == false) {
                                socket.shutdownOutput();
                            }
                            socket.close();
                        }

                        channel.close();
                        channel = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Throwable th) {
                    // A non-IO error triggers the same close sequence, with its IOExceptions
                    // swallowed, and is then rethrown on the handler thread.
                    System.gc();
                    try {
                        if (selector != null) {
                            selector.close();
                            selector = null;
                        }
                        if (channel != null) {
                            Socket socket = channel.socket();
                            if (socket != null
                                    && socket.isClosed() == false
                                    && socket.isConnected() == true) {
                                if (socket.isInputShutdown() == false) {
                                    socket.shutdownInput();
                                }
                                if (socket.isOutputShutdown() == false) {
                                    socket.shutdownOutput();
                                }
                                if (socket.isClosed() == false) {
                                    socket.close();
                                }
                            }

                            channel.close();
                            channel = null;
                        }
                    } catch (IOException e) {
                    }
                    throw th;
                }
                // After a clean first pass, this repeat finds selector and channel already null
                // and does nothing. It only acts when an IOException interrupted the first pass
                // partway through.
                System.gc();
                try {
                    if (selector != null) {
                        selector.close();
                        selector = null;
                    }
                    if (channel != null) {
                        Socket socket = channel.socket();
                        if (socket != null
                                && socket.isClosed() == false
                                && socket.isConnected() == true) {
                            if (socket.isInputShutdown() == false) {
                                socket.shutdownInput();
                            }
                            if (socket.isOutputShutdown() == false) {
                                socket.shutdownOutput();
                            }
                            if (socket.isClosed() == false) {
                                socket.close();
                            }
                        }

                        channel.close();
                        channel = null;
                    }
                } catch (IOException e) {
                }
            }
        });
    }

    /**
     * Runs on this thread once its looper exists. It creates the handler before anything can be
     * posted to it.
     */
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        handler = new Handler(Looper.myLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Set before the read loop is submitted, so runReadLoop starts in the running
                // state.
                setRunning(true);
                try {
                    channel = SocketChannel.open();
                    // Non-blocking mode is required for registering with a selector. It also makes
                    // connect return at once, with completion reported later as connect readiness.
                    channel.configureBlocking(false);
                    InetSocketAddress address = new InetSocketAddress(host, port);
                    // An unresolved host name is reported as an UnknownHostException, through the
                    // same onError path as IO failures.
                    if (address.isUnresolved()) {
                        throw new UnknownHostException(host);
                    }
                    channel.connect(address);
                    selector = Selector.open();
                    // Registered for both read and connect readiness. runReadLoop checks connect
                    // readiness first.
                    channel.register(selector, SelectionKey.OP_READ
                            | SelectionKey.OP_CONNECT);
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        // Error code 1 marks setup failures. This is the only onError call in this
                        // class, and after it the read loop is never started.
                        listener.onError(e, 1);
                    }
                    DeviceLog.log("Device", describe() + ",error=[init error] "
                            + e.getLocalizedMessage() + ":socket closed");
                    return;
                }
                DeviceLog.log("Device", describe() + ":socket start");
                // The read loop blocks in select, so it runs on the pool to keep this handler free
                // for writes and disconnect.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runReadLoop();
                    }
                });
            }
        });
    }

    /**
     * Frames cmd as a 20-byte header followed by the command bytes in the platform default
     * charset, then queues the frame through write. The frame must fit the 256-byte array, so a
     * command longer than 236 bytes throws ArrayIndexOutOfBoundsException.
     */
    public synchronized void send(String cmd) {
        int len = cmd.getBytes().length;
        byte[] bufferz = new byte[256];

        // The three header fields are written by ByteReader.putInt at offsets 0, 4 and 8. Their
        // byte order is decided by that method.
        int cmdType = (int) ByteReader.toUnsigned(0x20189618);
        int dataLen = (int) ByteReader.toUnsigned(len);
        int index = (int) ByteReader.toUnsigned(0);
        // 20-byte header: type, length, index, then 8 zero bytes
        ByteReader.putInt(bufferz, 0, cmdType);
        // The length field counts only the command bytes, not the header. For example, "ping"
        // gives a length of 4 and a 24-byte frame.
        ByteReader.putInt(bufferz, 4, dataLen);
        ByteReader.putInt(bufferz, 8, index);
        int off = 12;
        // A new array is already zero-filled; this loop only makes the eight reserved bytes
        // explicit.
        for (int i = off; i < off + 8; i++) {
            bufferz[i] = 0x00;
        }
        off += 8;
        byte[] byteCMD = cmd.getBytes();
        for (int i = 0; i < byteCMD.length; i++) {
            bufferz[off + i] = byteCMD[i];
        }
        off += byteCMD.length;
        char[] charCMD = new char[off];
        for (int i = 0; i < off; i++) {
            charCMD[i] = (char) bufferz[i];
        }
        // Wrapping with length off means only the header and command bytes are sent, not the whole
        // 256-byte array.
        ByteBuffer buffer = ByteBuffer.wrap(bufferz, 0, off);
        write(buffer);
    }

    /**
     * Posts the write to the handler thread. Before the looper is ready, the buffer is dropped
     * silently. On the handler, the buffer is also dropped unless running is true and the channel
     * is open and connected.
     */
    public void write(final ByteBuffer buffer) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isRunning() == true
                        && selector != null
                        && channel != null
                        && channel.isConnected()) {
                    try {
                        channel.write(buffer);
                    } catch (IOException e) {
                        // An IOException is only printed here. The listener is not told and the
                        // connection stays as it is.
                        e.printStackTrace();
                    } finally {
                        // Clearing resets position and limit but does not erase the bytes.
                        buffer.clear();
                    }
                }
            }
        });
    }
}
