/*
 * Receives discovery replies in a loop: each datagram is parsed into a DiscoveryInfo and passed to
 * the callback. The BooleanToggle run flag is set by markRunning before the task is submitted, and
 * it is cleared by stop or by an IOException. isRunning lets a caller avoid starting a second
 * loop.
 */
package net.evsato;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DiscoveryInfo;

import app.flag.BooleanToggle;

import net.veltavo.DiscoverySocket;

import discovery.finder.DiscoveryCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Arrays;

public class ReceiveTask implements Runnable {

    private DiscoverySocket receiver;
    private BooleanToggle runState;
    private DiscoveryCallback callback;

    public ReceiveTask(DiscoverySocket receiver, DiscoveryCallback callback) {
        this.receiver = receiver;
        this.callback = callback;
        this.runState = new BooleanToggle();
    }

    private void notifyFound(DiscoveryInfo info) {
        callback.onDiscovered(info);
    }

    private void notifyFailure(Throwable exception) {
        callback.onFailure(exception);
    }

    private void handlePacket(DatagramPacket packet) {
        try {
            notifyFound(DiscoveryInfo.from(packet));
        } catch (Exception e) {
            // A parse error is reported but does not end the loop.
            notifyFailure(e);
        }
    }

    public boolean isRunning() {
        return runState.isActive();
    }

    public void markRunning() {
        runState.activate();
    }

    @Override
    public void run() {
        try {
            // One 8192-byte buffer is reused and zeroed before each receive; a larger datagram is
            // truncated to fit the packet.
            byte[] buffer = new byte[8192];
            while (runState.isActive() && !receiver.isClosed()) {
                Arrays.fill(buffer, (byte) 0);
                DatagramPacket packet = new DatagramPacket(buffer, 8192);
                receiver.receive(packet);
                handlePacket(packet);
            }
        } catch (IOException e) {
            runState.deactivate();
            notifyFailure(e);
        } finally {
            receiver.isClosed();
        }
    }

    public void stop() {
        // Only clears the flag; a loop blocked in receive exits after the next datagram arrives or
        // a socket error occurs.
        runState.deactivate();
    }
}
