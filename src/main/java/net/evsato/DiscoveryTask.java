/*
 * Sends discovery datagrams: each run builds packets from a list of BaseDiscoveryConfig entries
 * and sends every packet through a DiscoverySocket. PacketBuilder turns each config's items into
 * DatagramInfo objects, drops duplicates and converts the rest to DatagramPacket. Any exception
 * while building or sending goes to the DiscoveryCallback instead of escaping run, so a fixed-rate
 * schedule is not cancelled by it.
 */
package net.evsato;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.DatagramInfo;
import com.zentalia.wiimu.common.utils.ObjectUtils;

import discovery.BaseDiscoveryConfig;

import net.veltavo.DiscoverySocket;

import utils.AppUtils2;

import discovery.finder.DiscoveryCallback;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.NetworkInterface;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class DiscoveryTask implements Runnable{

    private DiscoverySocket socketHolder;
    /**
     * Its elements are cast to BaseDiscoveryConfig in PacketBuilder.buildAll.
     */
    private List interfaces;
    private DiscoveryCallback listener;

    private DiscoveryTask(DiscoverySocket socketHolder, List interfaces, DiscoveryCallback listener) {
        this.socketHolder = socketHolder;
        this.interfaces = interfaces;
        this.listener = listener;
    }

    public static DiscoveryTask create(DiscoverySocket socketHolder, List interfaces, DiscoveryCallback listener) {
        return new DiscoveryTask(socketHolder, interfaces, listener);
    }

    /**
     * With no interfaces on the socket, the packet is sent once with a null interface; otherwise
     * it is sent once per interface, so two interfaces send it twice.
     */
    private void sendPacket(DatagramPacket packet) throws IOException {
        List<NetworkInterface> interfaceList = socketHolder.getInterfaces();
        if (ObjectUtils.isEmpty2(interfaceList)) {
            socketHolder.send(packet, null);
        } else {
            for (NetworkInterface networkInterface : interfaceList) {
                socketHolder.send(packet, networkInterface);
            }
        }
    }

    @Override
    public void run() {
        try {
            List<DatagramPacket> packets = new PacketBuilder(socketHolder, interfaces)
                    .buildAll();
            if (ObjectUtils.isEmpty2(packets)) return;
            // A send failure ends the loop, so later packets in this run are not sent.
            for (DatagramPacket packet: packets) {
                sendPacket(packet);
            }
        } catch (Exception exception) {
            listener.onFailure(exception);
        }
    }

    static class PacketBuilder {
        private DiscoverySocket socketHolder;
        private List interfaces;

        public PacketBuilder(DiscoverySocket socketHolder, List interfaces) {
            this.socketHolder = socketHolder;
            this.interfaces = interfaces;
        }

        /**
         * Items with an empty address are dropped; an empty item collection gives an empty list.
         */
        private List<DatagramInfo> buildDatagrams(BaseDiscoveryConfig config) {
            Collection<String> items = config.getItems();
            if (AppUtils2.isEmpty(items)) {
                return Collections.emptyList();
            }
            return items.stream()
                    .filter(PacketBuilder::isValidAddress)
                    .map((String address) -> createInfo(config, address))
                    .collect(Collectors.toList());
        }

        private Stream<DatagramInfo> streamDatagrams(BaseDiscoveryConfig config) {
            return buildDatagrams(config).stream();
        }

        private static DatagramPacket toPacket(DatagramInfo info) {
            return info.toDatagramPacket();
        }

        private static boolean isValidAddress(String address) {
            return AppUtils2.isNotEmpty(address);
        }

        private DatagramInfo createInfo(BaseDiscoveryConfig config, String address) {
            return DatagramInfo.create(socketHolder, config, address);
        }

        /**
         * Returns an empty list if the socket is null or there are no configs. distinct relies on
         * DatagramInfo equality, so the same info produced by two configs is sent only once.
         */
        public List buildAll() {
            if (socketHolder != null && !AppUtils2.isEmpty(interfaces)) {
                return (List) ((List<BaseDiscoveryConfig>) this.interfaces).stream()
                        .flatMap(this::streamDatagrams)
                        .distinct()
                        .map(PacketBuilder::toPacket)
                        .collect(Collectors.toList());
            } else {
                return Collections.emptyList();
            }
        }
    }

}
