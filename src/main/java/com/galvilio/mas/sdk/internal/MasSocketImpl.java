/*
 * Implements a java.net SocketImpl on top of native VTunSocketApi calls that take an integer
 * descriptor and fill an Errno; a negative return is turned into a java.net exception. create must
 * run before other operations: it opens a UDP or TCP socket, stores the descriptor in sockFd and
 * also writes it into the inherited FileDescriptor through reflection, and close sets both back to
 * -1. setSocketType called before create only records initialSockType, which create then uses to
 * pick the TCP protocol and to apply the socket tag. The inner stream classes forward to the
 * private read and write helpers, and closing either stream closes the whole socket.
 */
package com.galvilio.mas.sdk.internal;

import com.galvilio.mas.sdk.config.MasSocketType;
import com.galvilio.utilities.jni.Errno;
import com.galvilio.utilities.jni.SockAddrData;
import com.galvilio.vtunsocket.VTunSocketApi;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;

public class MasSocketImpl extends SocketImpl
{
    /**
     * Holds the descriptor returned by the native create call. Only isCreated, close and the two
     * stream getters check it; every other method passes it to the native call unchanged.
     */
    private int sockFd = -1; // -1 means the socket has not been created yet (or has been closed)
    /**
     * Written by setSocketType only while the socket is not created. create and
     * isSingleStreamAggSock read it, and it is not updated once the socket exists.
     */
    private MasSocketType initialSockType = null; // null value means "Default" type

    /**
     * Keeps sockFd and the inherited fd field in step. Returns false if the reflective write
     * fails, and in that case leaves the object marked as not created. close calls it with -1 so
     * that the FileDescriptor also shows the closed state.
     */
    private boolean setSockFd(final int fd) {
        sockFd = fd;

        if (this.fd == null) {
            this.fd = new FileDescriptor();
        }

        try {
            // FileDescriptor has no public method to set its descriptor,
            // so we need to use reflection to set the value:
            final Field descriptorField = this.fd.getClass().getDeclaredField("descriptor");
            descriptorField.setAccessible(true);
            descriptorField.setInt(this.fd, fd);
        }
        catch (Exception e) {
            // Rolls back both fields so that isCreated reports false and callers do not use a
            // half-set descriptor.
            sockFd = -1;
            this.fd = null;
            return false;
        }

        return true;
    }

    /**
     * Helper method that checks if this socket is created.
     */
    public boolean isCreated() {
        return sockFd >= 0;
    }

    /**
     * Called when the socket object is being garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // close does nothing when sockFd is already negative, so finalizing a socket that was
            // closed earlier makes no native call.
            close();
        } finally {
            super.finalize();
        }
    }

    @Override
    public int available() throws IOException {
        final Errno platErr = new Errno();

        // The native call returns the byte count, or a negative value on failure, with the reason
        // in platErr.
        final int rc = VTunSocketApi.bytesAvailable(sockFd, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to get bytes available: " + platErr.getFormattedString());
        }

        return rc;
    }

    @Override
    public void bind(final InetAddress addr, final int port) throws IOException {
        final Errno platErr = new Errno();
        // getAddress yields the raw address bytes, 4 for IPv4 and 16 for IPv6, and these are
        // passed straight to the native bind.
        final int rc = VTunSocketApi.bind(sockFd, addr.getAddress(), port, platErr);

        if (rc < 0) {
            throw new BindException("Failed to bind socket to " + addr.toString() + ":" + port + ": "
                    + platErr.getFormattedString());
        }
    }

    /**
     * Closes the socket after it was previously created
     */
    @Override
    public void close() throws IOException {
        // This guard lets close be called more than once: after the first success, sockFd is -1
        // and later calls return at once.
        if (sockFd >= 0) {
            final Errno platErr = new Errno();
            final int rc = VTunSocketApi.close(sockFd, platErr);

            // On native failure the exception is thrown before setSockFd, so sockFd keeps its
            // value and isCreated still reports true.
            if (rc < 0) {
                throw new SocketException("Failed to close socket: " + platErr.getFormattedString());
            }

            setSockFd(-1);
        }
    }

    @Override
    public void connect(final String host, final int port) throws IOException {
        // Name lookup happens here, so an UnknownHostException, which is an IOException, can be
        // thrown before any native call.
        connect(InetAddress.getByName(host), port);
    }

    /**
     * Connects the socket to a server
     */
    @Override
    public void connect(final InetAddress server, final int port) throws IOException {
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.connect(sockFd, server.getAddress(), port, platErr);

        if (rc < 0) {
            if (platErr.errno == 113) { // EHOSTUNREACH
                throw new NoRouteToHostException();
            }

            throw new ConnectException("Failed to connect socket to " + server.toString() + ":" + port + ": " +
                    platErr.getFormattedString());
        }
    }

    @Override
    public void connect(final SocketAddress sockAddr, int timeout) throws IOException {
        if (sockAddr == null) {
            throw new IllegalArgumentException("sockAddr is null");
        }

        if (!(sockAddr instanceof java.net.InetSocketAddress)) {
            throw new IllegalArgumentException("Unsupported SocketAddress: " + sockAddr.toString());
        }

        // Normalizes every non-positive timeout to -1 before the native call. For example,
        // java.net.Socket.connect(addr) passes 0, which reaches connectTimed as -1.
        if (timeout <= 0) {
            timeout = -1;
        }

        final java.net.InetSocketAddress socketAddr = (java.net.InetSocketAddress) sockAddr;

        final Errno platErr = new Errno();

        final int rc = VTunSocketApi.connectTimed(sockFd, socketAddr.getAddress().getAddress(),
                socketAddr.getPort(), timeout, platErr);

        if (rc < 0) {
            // Errno values are checked in order: timeout first, then host unreachable, and
            // anything else becomes a generic ConnectException.
            if (platErr.errno == 110) { // ETIMEDOUT
                throw new SocketTimeoutException();
            }

            if (platErr.errno == 113) { // EHOSTUNREACH
                throw new NoRouteToHostException();
            }

            throw new ConnectException("Failed to connect socket to " + socketAddr.toString() + ":: " +
                    platErr.getFormattedString());
        }
    }

    /**
     * If the socket has not been created yet, this method creates a new TCP/UDP socket with default parameters
     */
    @Override
    public void create(final boolean stream) throws IOException {
        // Calling create again is a no-op, so the existing descriptor is never replaced or leaked.
        if (isCreated()) {
            // This socket (object) has already created a socket (in the lower layer)
            return;
        }

        final Errno platErr = new Errno();
        int rc;

        // A datagram request always gets a UDP socket, whatever initialSockType says. Only stream
        // sockets choose between the aggregation protocol and plain TCP.
        if (!stream) {
            rc = VTunSocketApi.createUdpSocket(platErr);
        } else if (isSingleStreamAggSock()) {
            rc = VTunSocketApi.createTcpSocket(231, platErr); // Single-Stream Aggregation protocol
        } else {
            rc = VTunSocketApi.createTcpSocket(6, platErr); // IPPROTO_TCP
        }

        if (rc < 0) {
            throw new SocketException("Failed to create a socket: " + platErr.getFormattedString());
        }

        // If the descriptor cannot be mirrored into the FileDescriptor, the new native socket is
        // closed here so that it does not stay open with no owner.
        if (!setSockFd(rc)) {
            VTunSocketApi.close(rc, new Errno());
            throw new SocketException("Failed to set socket file descriptor: " + platErr.getFormattedString());
        }

        // We will only apply the socket type in this method if this is not a Single-Stream Aggregation socket.
        if ((initialSockType != null) && !isSingleStreamAggSock()) {
            // This runs after setSockFd, so isCreated is true and setSocketType goes down its
            // setSocketTag path rather than just storing the value again. For an aggregation
            // socket the protocol chosen above already carries the type.
            setSocketType(initialSockType);
        }
    }

    public SocketAddress getLocalSocketAddress() {
        final SockAddrData sockAddr = new SockAddrData();
        // Passes a null Errno and reports failure as null rather than an exception.
        // InetAddress.getByAddress throws UnknownHostException only when the byte array is neither
        // 4 nor 16 long, which also gives null here.
        final int addrLen = VTunSocketApi.getLocalSockAddr(sockFd, sockAddr, null);

        if (addrLen < 0) {
            return null;
        }

        final InetAddress inetAddr;

        try {
            inetAddr = InetAddress.getByAddress(sockAddr.addr);
        } catch (final UnknownHostException ignored) {
            return null;
        }

        return new InetSocketAddress(inetAddr, sockAddr.port);
    }

    public InetAddress getLocalAddress() {
        // getLocalSocketAddress returns only an InetSocketAddress or null, so this cast holds.
        final java.net.InetSocketAddress isa = (java.net.InetSocketAddress) getLocalSocketAddress();

        if (isa == null) {
            return null;
        }

        return isa.getAddress();
    }

    @Override
    public int getLocalPort() {
        // Gives -1 whenever the local address lookup fails, for example on a socket that was never
        // created.
        final InetSocketAddress isa = (InetSocketAddress) getLocalSocketAddress();

        if (isa == null) {
            return -1;
        }

        return isa.getPort();
    }

    public SocketAddress getRemoteSocketAddress() {
        final SockAddrData sockAddr = new SockAddrData();
        // Works the same way as getLocalSocketAddress, but reads the peer address from the native
        // layer.
        final int addrLen = VTunSocketApi.getRemoteSockAddr(sockFd, sockAddr, null);

        if (addrLen < 0) {
            return null;
        }

        final InetAddress inetAddr;

        try {
            inetAddr = InetAddress.getByAddress(sockAddr.addr);
        } catch (final UnknownHostException ignored) {
            return null;
        }

        return new InetSocketAddress(inetAddr, sockAddr.port);
    }

    @Override
    public InetAddress getInetAddress() {
        final java.net.InetSocketAddress isa = (java.net.InetSocketAddress) getRemoteSocketAddress();

        if (isa == null) {
            return null;
        }

        return isa.getAddress();
    }

    /**
     * Gets the underlying port.
     *
     * @return The port; -1 if failed to get the port.
     */
    @Override
    public int getPort() {
        final InetSocketAddress isa = (InetSocketAddress) getRemoteSocketAddress();

        if (isa == null) {
            return -1;
        }

        return isa.getPort();
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call returns a new stream object. The streams hold no state of their own and work
        // only through this impl.
        if (sockFd < 0) {
            throw new SocketException("Socket is closed");
        }

        return new MasSocketInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        if (sockFd < 0) {
            throw new SocketException("Socket is closed");
        }

        return new MasSocketOutputStream();
    }

    @Override
    public void shutdownInput() throws IOException {
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.shutdownRead(sockFd, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to shutdown socket read: " + platErr.getFormattedString());
        }
    }

    @Override
    public void shutdownOutput() throws IOException {
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.shutdownWrite(sockFd, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to shutdown socket write: " + platErr.getFormattedString());
        }
    }

    @Override
    public void listen(int i) throws IOException {
        // Server-side use is not supported: listen, accept and sendUrgentData all throw an
        // unchecked exception.
        throw new UnsupportedOperationException();
    }

    @Override
    public void accept(SocketImpl socket) throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void sendUrgentData(int i) throws UnsupportedOperationException {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getOption(int optID) throws SocketException {
        final VTunSocketApi.IntValue optValue = new VTunSocketApi.IntValue();
        final Errno platErr = new Errno();
        // The native call happens before the switch, so an option ID that is not listed below
        // still reaches the native layer before the "Unknown socket option" exception.
        final int rc = VTunSocketApi.getSocketOption(sockFd, optID, optValue, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to get option ID " + optID + ": " + platErr.getFormattedString());
        }

        switch (optID) {
            case SO_REUSEADDR:
            case SO_BROADCAST:
            case SO_KEEPALIVE:
            case SO_OOBINLINE:
            case IP_MULTICAST_LOOP:
            case TCP_NODELAY:
                // Flag options turn the native int into a Boolean, with any nonzero value read as
                // true; for example 1 becomes TRUE and 0 becomes FALSE.
                return new Boolean(optValue.value != 0);

            case SO_SNDBUF:
            case SO_RCVBUF:
            case SO_LINGER:
            case IP_TOS:
            case SO_TIMEOUT:
            case IP_MULTICAST_IF:
            case IP_MULTICAST_IF2:
                // The integer is boxed as an Integer. For SO_LINGER this is the raw native value;
                // getSoLinger below returns -1 when linger is off.
                return optValue.value;

            default:
                throw new SocketException("Unknown socket option: " + optID);
        }
    }

    @Override
    public void setOption(final int optID, final Object value) throws SocketException, InvalidParameterException {
        final int intValue;

        if (value instanceof Boolean) {
            // Boolean becomes 1 or 0 and Integer passes through unchanged. Any other type,
            // including null, is rejected before the native call.
            intValue = ((boolean) value) ? 1 : 0;
        } else if (value instanceof Integer) {
            intValue = (int) value;
        } else {
            throw new InvalidParameterException("expected Boolean or Integer for option: " + optID);
        }

        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.setSocketOption(sockFd, optID, intValue, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to set option ID " + optID + " to " + value + ": " +
                    platErr.getFormattedString());
        }
    }

    public int getSoLinger() throws SocketException {
        final VTunSocketApi.LingerValue lingerVal = new VTunSocketApi.LingerValue();
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.getSoLinger(sockFd, lingerVal, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to get SO_LINGER option: " + platErr.getFormattedString());
        }

        // Returns the timeout only when linger is on, so -1 always means off. For example, on=1
        // with timeout=5 returns 5, and on=0 returns -1.
        if (lingerVal.on != 0) {
            return lingerVal.timeout;
        }

        return -1;
    }

    public void setSoLinger(final boolean on, final int timeout) throws SocketException {
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.setSoLinger(sockFd, on ? 1 : 0, timeout, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to set SO_LINGER option: " + platErr.getFormattedString());
        }
    }

    @Override
    public void setPerformancePreferences(int i, int i1, int i2) {
    }

    @Override
    public boolean supportsUrgentData() {
        return false;
    }

    /**
     * Checks whether socket's type has been set to Single-Stream Aggregation.
     * Only the initialSockType is checked.
     */
    private boolean isSingleStreamAggSock() {
        // Compares the numeric values of the two types rather than the objects themselves.
        return (initialSockType != null) &&
                (initialSockType.value() == MasSocketType.SingleStreamAggregation.value());
    }

    public MasSocketType getSocketType() throws SocketException {
        // Single-Stream Aggregation sockets (and sockets not created yet) report their initial type
        // without querying the socket tag.
        if (!isCreated() || isSingleStreamAggSock()) {
            return initialSockType;
        }

        final VTunSocketApi.IntValue socketType = new VTunSocketApi.IntValue();
        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.getSocketTag(sockFd, socketType, platErr);

        if (rc < 0) {
            throw new SocketException("Failed to get socket type: " + platErr.getFormattedString());
        }

        final MasSocketType type = MasSocketType.fromInt(socketType.value);

        // A tag value that fromInt does not recognise is reported as a SocketException rather than
        // returned as null.
        if (type == null) {
            throw new SocketException("Failed to get socket type: unknown tag value " + socketType.value);
        }

        return type;
    }

    public void setSocketType(MasSocketType type) throws SocketException {
        if (type == null) {
            // Null is treated as Default, so a call made before create always leaves
            // initialSockType non-null.
            type = MasSocketType.Default;
        }

        if (!isCreated()) {
            // The socket has not been created, so we can't really apply the change to the socket itself
            // We will apply it when the socket is created
            initialSockType = type;
            return;
        }

        // If the sockType has already been set to MasSocketType.SingleStreamAggregation
        // and the new type is also MasSocketType.SingleStreamAggregation,
        // we don't need to do anything.
        if (isSingleStreamAggSock() && (type.value() == MasSocketType.SingleStreamAggregation.value())) {
            return;
        }

        // This is not supported. The SDK does not support changing a socket type from/to Single-Stream Aggregation.
        if (isSingleStreamAggSock() || type.value() == MasSocketType.SingleStreamAggregation.value()) {
            throw new SocketException("Failed to set socket to type " + type +
                    ": Changing socket type to/from single-stream aggregation is not supported");
        }

        final Errno platErr = new Errno();
        final int rc = VTunSocketApi.setSocketTag(sockFd, type.value(), platErr);

        if (rc < 0) {
            throw new SocketException("Failed to set socket to type " + type + ": " + platErr.getFormattedString());
        }
    }

    private int read(final byte[] buffer, final int offset, final int cnt) throws IOException {
        // A zero count returns 0 before the buffer checks, so read(null, 0, 0) returns 0.
        if (cnt == 0) {
            return 0;
        }

        if (buffer == null) {
            throw new NullPointerException("buffer is null");
        }

        if ((offset + cnt) > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + " + count " + cnt + " > length " +
                    buffer.length);
        }

        final Errno platErr = new Errno();
        final long rc = VTunSocketApi.recv(sockFd, buffer, offset, cnt, platErr);

        // A native result of 0 becomes -1, the end-of-stream value defined by InputStream. EAGAIN
        // is reported as a SocketTimeoutException instead of a general IOException.
        if (rc == 0) {
            return -1; // End of Stream
        } else if (rc < 0) {
            if (platErr.errno == 11) { // EAGAIN
                throw new SocketTimeoutException();
            }

            throw new IOException("Failed to receive data: " + platErr.getFormattedString());
        } else if (rc > Integer.MAX_VALUE) {
            throw new IOException("Length of data read " + rc + " is greater than max supported int value");
        }

        // The range check above guarantees this narrowing from long to int loses nothing.
        return (int) rc;
    }

    private void write(final byte[] buffer, int offset, int cnt) throws IOException {
        if (cnt == 0) {
            return;
        }

        if (buffer == null) {
            throw new NullPointerException("buffer is null");
        }

        if ((offset + cnt) > buffer.length) {
            throw new ArrayIndexOutOfBoundsException("offset " + offset + " + count " + cnt + " > length " +
                    buffer.length);
        }

        final Errno platErr = new Errno();

        // Keep sending until all data has been written
        while (cnt > 0) {
            final long rc = VTunSocketApi.send(sockFd, buffer, offset, cnt, platErr);

            if (rc < 0) {
                throw new IOException("Failed to send data: " + platErr.getFormattedString());
            }

            cnt -= rc;
            offset += rc;
        }
    }

    /**
     * A non-static inner class, so each stream works on the descriptor that its impl holds at the
     * time of each call.
     */
    class MasSocketInputStream extends InputStream
    {
        public MasSocketInputStream() {
        }

        @Override
        public int available() throws IOException {
            return MasSocketImpl.this.available();
        }

        @Override
        public void close() throws IOException {
            MasSocketImpl.this.close();
        }

        @Override
        public int read() throws IOException {
            final byte[] buff = new byte[1];
            // This resolves to the stream's own three-argument read, which forwards to the impl's
            // private read.
            final int rc = read(buff, 0, 1);

            if (rc == -1) {
                return -1; // End of Stream
            }

            if (rc != 1) {
                throw new IOException("Read " + rc + " bytes, expected 1");
            }

            // Masking maps the byte to 0..255, so -1 can mean only end of stream; for example,
            // byte -1 becomes 255.
            return ((int) buff[0]) & 0xFF;
        }

        @Override
        public int read(final byte[] buffer, final int offset, final int cnt) throws IOException {
            return MasSocketImpl.this.read(buffer, offset, cnt);
        }
    }

    class MasSocketOutputStream extends OutputStream
    {
        public MasSocketOutputStream() {
        }

        @Override
        public void close() throws IOException {
            MasSocketImpl.this.close();
        }

        @Override
        public void write(final int i) throws IOException {
            // Only the low 8 bits are sent; for example, 0x1FF is written as 0xFF.
            final byte b = (byte) (i & 0xFF);

            MasSocketImpl.this.write(new byte[]{b}, 0, 1);
        }

        @Override
        public void write(final byte[] buffer, final int offset, final int count) throws IOException {
            MasSocketImpl.this.write(buffer, offset, count);
        }
    }
}
