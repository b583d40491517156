/*
 * Adapts java.net's DatagramSocketImpl onto a native descriptor from VTunSocketApi. create obtains
 * a UDP descriptor and stores it in sockFd, and most other operations pass that descriptor to a
 * matching VTunSocketApi call with a fresh Errno, turning a negative return into a
 * SocketException, an IOException or one of their subclasses that carries the formatted error.
 * Address queries convert SockAddrData results into InetSocketAddress objects, and receive and
 * peek share one helper that fills the caller's DatagramPacket. Multicast membership and
 * address-only peek throw UnsupportedOperationException. create must run before the other calls,
 * because sockFd starts at -1 and close sets it back to -1.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.utilities.jni.Errno;
import com.galvilio.utilities.jni.SockAddrData;
import com.galvilio.vtunsocket.VTunSocketApi;

import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;
import java.util.Arrays;

/**
 * Implementation of DatagramSocketImpl backed by VTun sockets.
 * No support for multicast group membership.
 */
public class MasDatagramSocketImpl extends DatagramSocketImpl {
    /** errno value reported when a receive would block (timeout). */
    private static final int EAGAIN = 11;

    /**
     * A value of -1 means no descriptor is held; create and close test for a value of 0 or more to
     * decide whether one exists.
     */
    private int sockFd = -1;

    @Override
    protected void finalize() throws Throwable {
        // Closing here releases the native descriptor if the owner never called close; because
        // close resets sockFd, calling it again afterwards does nothing.
        try {
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public void bind(int localPort, InetAddress localAddress) throws SocketException, IllegalArgumentException {
        // Only negative ports are rejected here; port 0 and every other value are handed to the
        // native bind unchanged.
        if (localPort < 0) {
            throw new IllegalArgumentException("Port is negative");
        }

        if (localAddress == null) {
            throw new IllegalArgumentException("Address is null");
        }

        // The native call fills this Errno on failure so that the BindException message can
        // include the error text.
        Errno err = new Errno();

        if (VTunSocketApi.bind(sockFd, localAddress.getAddress(), localPort, err) < 0) {
            throw new BindException(
                "Failed to bind socket to " + localAddress.toString() + ":" + localPort + ": " + err.getFormattedString()
            );
        }
    }

    @Override
    public void close() {
        // Because of this guard, close can be called repeatedly. The native close gets a null
        // Errno, so any error it reports is not surfaced.
        if (sockFd >= 0) {
            VTunSocketApi.close(sockFd, null);
            sockFd = -1;
        }
    }

    @Override
    public void create() throws SocketException {
        // Returns early when a descriptor already exists, so a second create keeps the first
        // socket instead of opening another.
        if (sockFd >= 0) {
            return;
        }

        Errno err = new Errno();

        sockFd = VTunSocketApi.createUdpSocket(err);

        if (sockFd < 0) {
            throw new SocketException("Failed to create socket: " + err.getFormattedString());
        }
    }

    public SocketAddress getLocalSocketAddress() {
        final SockAddrData data = new SockAddrData();

        // A failed native lookup yields null rather than an exception; getLocalAddress and
        // getLocalPort turn that null into null and -1.
        if (VTunSocketApi.getLocalSockAddr(sockFd, data, null) < 0) {
            return null;
        }

        InetAddress address = null;

        try {
            // getByAddress accepts only 4- or 16-byte arrays; any other length raises
            // UnknownHostException, which is reported as null.
            address = InetAddress.getByAddress(data.addr);
        } catch (UnknownHostException e) {
            return null;
        }

        return new InetSocketAddress(address, data.port);
    }

    public InetAddress getLocalAddress() {
        // The cast holds because getLocalSocketAddress returns either an InetSocketAddress or
        // null.
        InetSocketAddress socketAddress = (InetSocketAddress) getLocalSocketAddress();
        if (socketAddress == null) {
            return null;
        }

        return socketAddress.getAddress();
    }

    @Override
    public int getLocalPort() {
        InetSocketAddress socketAddress = (InetSocketAddress) getLocalSocketAddress();
        if (socketAddress == null) {
            return -1;
        }

        return socketAddress.getPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        final SockAddrData data = new SockAddrData();

        if (VTunSocketApi.getRemoteSockAddr(sockFd, data, null) < 0) {
            return null;
        }

        InetAddress address = null;

        try {
            address = InetAddress.getByAddress(data.addr);
        } catch (UnknownHostException e) {
            return null;
        }

        return new InetSocketAddress(address, data.port);
    }

    public InetAddress getRemoteAddress() {
        InetSocketAddress socketAddress = (InetSocketAddress) getRemoteSocketAddress();
        if (socketAddress == null) {
            return null;
        }

        return socketAddress.getAddress();
    }

    public int getRemotePort() {
        InetSocketAddress socketAddress = (InetSocketAddress) getRemoteSocketAddress();
        if (socketAddress == null) {
            return -1;
        }

        return socketAddress.getPort();
    }

    @Override
    @Deprecated
    protected byte getTTL() throws SocketException {
        // Narrows the int TTL to a signed byte, so values above 127 come out negative; for
        // example, 200 becomes -56.
        return (byte) getTimeToLive();
    }

    @Override
    @Deprecated
    protected void setTTL(byte ttl) throws SocketException {
        // Masking with 0x00FF undoes the sign extension, so a byte of -56 is passed on as 200.
        setTimeToLive(0x00FF & ttl);
    }

    @Override
    protected int getTimeToLive() throws SocketException {
        VTunSocketApi.IntValue value = new VTunSocketApi.IntValue();
        Errno error = new Errno();

        if (VTunSocketApi.getMultiCastTTL(sockFd, value, error) < 0) {
            throw new SocketException("Failed to get multi-cast TTL: " + error.getFormattedString());
        }

        return value.value;
    }

    @Override
    protected void setTimeToLive(int ttl) throws SocketException {
        Errno error = new Errno();

        if (VTunSocketApi.setMultiCastTTL(sockFd, ttl, error) < 0) {
            throw new SocketException("Failed to set multi-cast TTL: " + error.getFormattedString());
        }
    }

    @Override
    protected void join(InetAddress multicastAddress) throws UnsupportedOperationException {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    protected void joinGroup(SocketAddress multicastAddress, NetworkInterface netInterface)
            throws UnsupportedOperationException {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leave(InetAddress multicastAddress) throws UnsupportedOperationException {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    protected void leaveGroup(SocketAddress multicastAddress, NetworkInterface netInterface)
            throws UnsupportedOperationException {
        // Not supported
        throw new UnsupportedOperationException();
    }

    @Override
    protected int peek(InetAddress address) throws UnsupportedOperationException {
        // Not supported
        throw new UnsupportedOperationException();
    }

    /**
     * Implementation of recv-like functions.
     *
     * @param packet Buffer to read data into
     * @param peek If true, the data should be peeked (not removed from the queue)
     *
     * @throws IOException Thrown if data could not be received, because of some socket error
     * @throws NullPointerException If packet is null, or packet buffer is null
     * @throws SocketTimeoutException Thrown if the underlying socket returns EAGAIN/EWOULDBLOCK
     */
    private void doRecv(DatagramPacket packet, boolean peek) throws IOException, NullPointerException, SocketTimeoutException {
        if (packet == null) {
            throw new NullPointerException("DatagramPacket is null");
        }

        if (packet.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null, expected pre-allocated buffer");
        }

        SockAddrData saData = new SockAddrData();
        Errno error = new Errno();

        long length = 0;
        // With offset 0 the native call writes straight into the packet's array. Otherwise a
        // temporary array sized to the space after the offset is used and copied back below. For
        // example, a 100-byte array with offset 20 gets an 80-byte temporary array that is copied
        // into indices 20 to 99. The packet's current length is not used to size the buffer.
        byte[] buffer = packet.getOffset() == 0 ? packet.getData()
                : new byte[packet.getData().length - packet.getOffset()];

        if (peek) {
            length = VTunSocketApi.peekData(sockFd, buffer, saData, error);
        } else {
            length = VTunSocketApi.recvFrom(sockFd, buffer, saData, error);
        }

        if (length < 0) {
            // Only EAGAIN becomes SocketTimeoutException, which is how DatagramSocket reports an
            // expired receive timeout; every other errno becomes a plain IOException.
            if (error.errno == EAGAIN) {
                throw new SocketTimeoutException();
            } else {
                throw new IOException("Failed to receive data: " + error.getFormattedString());
            }
        }

        // This should not actually be possible
        if (length > Integer.MAX_VALUE) {
            throw new IOException(
                "Length of data read " + length + " is greater than max supported int value"
            );
        }

        // The copy is needed only when the temporary array was used, and it moves exactly the
        // number of bytes received.
        if (buffer != packet.getData()) {
            System.arraycopy(buffer, 0, packet.getData(), packet.getOffset(), (int) length);
        }

        InetAddress address = null;

        try {
            // The sender's raw address bytes from the native call become the packet's source
            // address.
            address = InetAddress.getByAddress(saData.addr);
        } catch (UnknownHostException e) {
            // Should not really happen
            throw new IOException("Failed to create address: " + saData.addr.toString());
        }

        packet.setAddress(address);
        packet.setPort(saData.port);
        // The length is set last, after the data has reached its final position, so it covers only
        // the received bytes.
        packet.setLength((int) length);
    }

    @Override
    protected int peekData(DatagramPacket packet) throws IOException, NullPointerException, SocketTimeoutException {
        // Peeking leaves the datagram queued for the next receive, and the return value is the
        // sender's port, as DatagramSocketImpl.peekData requires.
        doRecv(packet, true);
        return packet.getPort();
    }

    @Override
    public void receive(DatagramPacket packet) throws IOException, NullPointerException, SocketTimeoutException {
        doRecv(packet, false);
    }

    @Override
    public void send(DatagramPacket packet) throws IOException, NullPointerException {
        if (packet == null) {
            throw new NullPointerException("DatagramPacket is null");
        }

        if (packet.getData() == null) {
            throw new NullPointerException("DatagramPacket data is null");
        }

        Errno error = new Errno();

        // A packet without an address goes to the peer set by connect, with the offset and length
        // passed natively. Otherwise only the payload slice is copied out for sendTo; for example,
        // offset 4 and length 10 copies indices 4 to 13.
        if (packet.getAddress() == null) {
            if (VTunSocketApi.send(sockFd, packet.getData(), packet.getOffset(), packet.getLength(), error) < 0L) {
                throw new IOException("Failed to send data to connected address: " + error.getFormattedString());
            }
        } else {
            byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
            if (VTunSocketApi.sendTo(sockFd, data, packet.getAddress().getAddress(), packet.getPort(), error) < 0L) {
                throw new IOException("Failed to send data to " + packet.getAddress().toString() + ":" + packet.getPort()
                        + ": " + error.getFormattedString());
            }
        }
    }

    @Override
    public void connect(InetAddress address, int port) throws SocketException {
        Errno error = new Errno();

        // A successful connect sets the peer that send uses for packets without an address and
        // that getRemoteSocketAddress reports.
        if (VTunSocketApi.connect(sockFd, address.getAddress(), port, error) < 0) {
            throw new ConnectException("Failed to connect socket to " + address.toString() + ":" + port
                    + ": " + error.getFormattedString());
        }
    }

    @Override
    public void disconnect() {
        // The null Errno means any failure of the native disconnect is not reported.
        VTunSocketApi.disconnect(sockFd,null);
    }

    @Override
    public Object getOption(int optionId) throws SocketException {
        // SO_BINDADDR is answered by the local address lookup rather than by a native option read,
        // so it can return null instead of throwing.
        if (optionId == SocketOptions.SO_BINDADDR) {
            return getLocalAddress();
        }

        VTunSocketApi.IntValue value = new VTunSocketApi.IntValue();
        Errno error = new Errno();

        if (VTunSocketApi.getSocketOption(sockFd, optionId, value, error) < 0) {
            throw new SocketException("Failed to get option ID " + optionId + ": " + error.getFormattedString());
        }

        // Options are read as integers; boolean options are returned as Boolean, others boxed.
        if (optionId == SocketOptions.SO_BROADCAST || optionId == SocketOptions.SO_REUSEADDR) {
            return value.value != 0;
        }
        return value.value;
    }

    @Override
    public void setOption(int optionId, Object value) throws SocketException, InvalidParameterException {
        // Boolean values are passed as 1 or 0; any other non-Integer type is rejected before
        // the native call.
        if (value instanceof Boolean) {
            value = ((Boolean) value) ? 1 : 0;
        }
        if (!(value instanceof Integer)) {
            throw new InvalidParameterException();
        }

        Errno error = new Errno();

        if (VTunSocketApi.setSocketOption(sockFd, optionId, (Integer) value, error) < 0) {
            throw new SocketException(
                    "Failed to set option ID " + optionId + " to " + value + ": " + error.getFormattedString());
        }
    }

    public MasSocketType getSocketType() throws SocketException {
        VTunSocketApi.IntValue value = new VTunSocketApi.IntValue();
        Errno error = new Errno();

        if (VTunSocketApi.getSocketTag(sockFd, value, error) < 0) {
            throw new SocketException("Failed to get socket type: " + error.getFormattedString());
        }

        // The numeric tag read from the native socket is mapped back through
        // MasSocketType.fromInt.
        return MasSocketType.fromInt(value.value);
    }

    public void setSocketType(MasSocketType type) throws SocketException {
        if (type == null) {
            // A null type is treated as Default rather than rejected.
            type = MasSocketType.Default;
        }

        // Comparing numeric values rejects single-stream aggregation before any native call, since
        // it has no datagram form.
        if (MasSocketType.SingleStreamAggregation.value() == type.value()) {
            throw new SocketException("Failed to set socket to type " + type
                    + ": Single-stream aggregation is not supported for datagram sockets");
        }

        Errno error = new Errno();

        // The type is stored natively as the socket's tag, which getSocketType reads back.
        if (VTunSocketApi.setSocketTag(sockFd, type.value(), error) < 0) {
            throw new SocketException("Failed to set socket to type " + type + ": " + error.getFormattedString());
        }
    }
}
