package com.galsaza.utils.device;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import logging.Logger2;

/**
 * Sends one message, on its own thread, to a device that did not answer: a UDP datagram holding
 * the text, to host:port. Nothing is read back.
 */
public class LanguageUtils extends Thread {
    private final String host;
    private final int port;
    private final String message;

    public LanguageUtils(String host, int port, String message) {
        super("LanguageUtils");
        this.host = host;
        this.port = port;
        this.message = message;
    }

    @Override
    public void run() {
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(host), port));
        } catch (IOException | RuntimeException e) {
            Logger2.warn("UPnP", "LanguageUtils: send to " + host + ":" + port + " failed: " + e);
        }
    }
}
