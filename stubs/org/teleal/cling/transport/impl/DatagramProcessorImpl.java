// Stand-in for the vendor's fork of the Cling UPnP library (org.teleal.cling), which no registry serves:
// only the members this app calls, written from its callers.
package org.teleal.cling.transport.impl;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.message.IncomingDatagramMessage;
import org.teleal.cling.model.message.OutgoingDatagramMessage;
import org.teleal.cling.model.message.UpnpOperation;
import org.teleal.cling.model.message.UpnpRequest;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.transport.spi.DatagramProcessor;
import org.teleal.cling.transport.spi.UnsupportedDataException;

/** SSDP is HTTP over UDP: a start line, "Name: value" header lines, an empty line. */
public class DatagramProcessorImpl implements DatagramProcessor {

    @Override
    public IncomingDatagramMessage read(InetAddress receivedOnAddress, DatagramPacket datagram) {
        String text = new String(datagram.getData(), datagram.getOffset(), datagram.getLength(), StandardCharsets.UTF_8);
        String[] lines = text.split("\r?\n");
        String[] start = lines[0].trim().split(" ", 3);
        if (start.length < 3) throw new UnsupportedDataException("Bad start line: " + lines[0]);
        UpnpOperation operation;
        if (start[0].toUpperCase().startsWith("HTTP/")) {
            try {
                operation = new UpnpResponse(Integer.parseInt(start[1]), start[2]);
            } catch (NumberFormatException e) {
                throw new UnsupportedDataException("Bad status line: " + lines[0]);
            }
        } else {
            UpnpRequest.Method method = UpnpRequest.Method.getByHttpName(start[0]);
            if (method == UpnpRequest.Method.UNKNOWN) throw new UnsupportedDataException("Unknown method: " + start[0]);
            // A malformed request target makes URI.create throw IllegalArgumentException, which
            // this stub lets through as it is; Cling's DatagramProcessorImpl catches any failure
            // while parsing a datagram and rethrows it as UnsupportedDataException.
            operation = new UpnpRequest(method, URI.create(start[1]));
        }
        InetAddress source = datagram.getAddress() != null ? datagram.getAddress() : receivedOnAddress;
        IncomingDatagramMessage message = new IncomingDatagramMessage(operation, source, datagram.getPort());
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            if (colon > 0) {
                message.getHeaders().add(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
            }
        }
        return message;
    }

    @Override
    public DatagramPacket write(OutgoingDatagramMessage message) {
        StringBuilder sb = new StringBuilder();
        UpnpOperation operation = message.getOperation();
        if (operation instanceof UpnpRequest) {
            UpnpRequest request = (UpnpRequest) operation;
            sb.append(request.getMethod().getHttpName()).append(' ').append(request.getURI()).append(" HTTP/1.1\r\n");
        } else {
            sb.append("HTTP/1.1 ").append(((UpnpResponse) operation).getResponseDetails()).append("\r\n");
        }
        for (Map.Entry<String, List<String>> header : message.getHeaders().entrySet()) {
            for (String value : header.getValue()) {
                sb.append(header.getKey()).append(": ").append(value).append("\r\n");
            }
        }
        sb.append("\r\n");
        if (message.getBodyString() != null) sb.append(message.getBodyString());
        byte[] data = sb.toString().getBytes(StandardCharsets.UTF_8);
        return new DatagramPacket(data, data.length, message.getDestinationAddress(), message.getDestinationPort());
    }
}
