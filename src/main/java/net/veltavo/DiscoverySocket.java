package net.veltavo;

import app.flag.BooleanToggle;

import com.zentalia.wiimu.common.support.dlna.discovery.finder.DiscoveryException;
import com.zentalia.wiimu.common.support.dlna.discovery.finder.info.FinderInfo;
import com.zentalia.wiimu.common.utils.ObjectUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备扫描会话
 * the scanning apparatus
 */
public class DiscoverySocket {

    /**
     * the scanning configuration
     */
    private FinderInfo config;

    /**
     * 初始化状态
     * whether this socket has been initialized
     */
    private BooleanToggle state;

    /**
     * this scan to broadcast address
     * <p>
     * <h4>note:</h4>
     * <p>
     * 只有将自身加入到广播组后，才能 收发来自这个广播组的消息
     * <p>
     * must join this group to send and receive datagram packet
     * <p>
     * <p>
     * If the interfaces to being joined and sending UDP messages are not predefined
     * <p>we try joining the multicast group for all network interfaces now
     */
    private InetAddress group;

    /**
     * 设备初始静态化后已经拥有的网络接口，为空表示所有接口接收数据
     * The predefined interfaces ready to use, if empty represent all interfaces
     */
    private List interfaces;

    /**
     * a multicast UDP socket  dedicated to UPnP networking
     */
    private MulticastSocket socket;


    /**
     * The state is activated only after joinAll returns, so a join failure throws out of the
     * constructor.
     */
    public DiscoverySocket(FinderInfo config) throws IOException {
        this.config = config;
        this.state = new BooleanToggle(false);
        this.group = this.config.getGroupAddress();
        this.interfaces = this.config.getInterfaces();
        this.socket = new MulticastSocket(this.config.getPort());
        this.socket.setReuseAddress(true);
        try {
            this.joinAll();
        } catch (IOException | RuntimeException e) {
            this.socket.close();
            throw e;
        }
        this.state.activate();
    }

    /**
     * The group address used when joining on a specific network interface
     */
    private InetSocketAddress createGroupAddress() {
        // Uses port 0xffff (65535), not the configured port.
        return new InetSocketAddress(group, 0xffff);
    }

    /**
     * try joining the broadcast group for this interface ,
     * if the current interface is illegal,
     * the join operation will be invalid and return false
     */
    private boolean tryJoin(InetSocketAddress socketAddr, NetworkInterface iface) {
        try {
            socket.joinGroup(socketAddr, iface);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Join the broadcast group on the predefined interfaces, or on the default one if none are given
     */
    private void joinAll() throws IOException {
        // join broadcast group for all default interfaces
        if (ObjectUtils.isEmpty2(this.interfaces)) {
            // An IOException here propagates to the constructor; unlike the per-interface path it
            // is not caught.
            socket.joinGroup(this.group);
            return;
        }
        // join broadcast group for the predefined interfaces
        final InetSocketAddress socketAddr = createGroupAddress();
        // keep only the interfaces that managed to join the multicast group
        List validList = new ArrayList();
        for (NetworkInterface network : (List<NetworkInterface>) this.interfaces) {
            if (tryJoin(socketAddr, network)) {
                validList.add(network);
            }
        }
        // From here on getInterfaces returns only the interfaces that joined.
        this.interfaces = validList;
        // none of the predefined interfaces could join the broadcast group
        if (validList.isEmpty()) {
            throw DiscoveryException.ofInterfaceJoined;
        }
    }

    /**
     * Runs before every receive and send: not yet activated throws ofUnInit, a closed socket
     * throws ofSocketClosed.
     */
    private void ensureReady() throws DiscoveryException {
        if (!state.isActive()) {
            throw DiscoveryException.ofUnInit;
        }
        if (socket.isClosed()) {
            throw DiscoveryException.ofSocketClosed;
        }
    }

    /**
     * Return this multicast address
     */
    public InetAddress getGroup() {
        return group;
    }


    /**
     * Return the configured name
     */
    public String getName() {
        return this.config.getName();
    }

    /**
     * Return the predefined interfaces for sending and receiving data
     */
    public List getInterfaces() {
        return interfaces;
    }

    /**
     * Return the broadcast group ports
     */
    public int getPort() {
        return this.config.getPort();
    }

    /**
     * whether the socket has been closed
     */
    public boolean isClosed() {
        // Reports false for a null socket, although the constructor always creates one.
        return socket == null ? false : socket.isClosed();
    }


    /**
     * receive datagram
     */
    public void receive(DatagramPacket packet) throws IOException {
        ensureReady();
        // Blocks until a datagram arrives; bytes beyond the packet's buffer length are discarded.
        this.socket.receive(packet);
    }

    /**
     * bind the specified NetworkInterface for single scan to send UDP datagram
     */
    public void send(DatagramPacket packet, NetworkInterface thisInterface) throws IOException {
        ensureReady();
        // The chosen interface stays set on the shared socket, so later sends passing null use it
        // too.
        if (thisInterface != null) {
            this.socket.setNetworkInterface(thisInterface);
        }
        this.socket.send(packet);
    }


}
