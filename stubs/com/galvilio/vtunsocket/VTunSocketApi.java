// Stand-in for the MAS virtual-tunnel socket library (native, JNI). There is no tunnel here: each
// "descriptor" is a number in a table of ordinary Java sockets (Socket for TCP, DatagramSocket for
// UDP). Calls return -1 and set errno on failure, like the native calls.
package com.galvilio.vtunsocket;

import android.content.Context;

import com.galvilio.utilities.jni.Errno;
import com.galvilio.utilities.jni.SockAddrData;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketOption;
import java.net.SocketOptions;
import java.net.SocketTimeoutException;
import java.net.StandardSocketOptions;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class VTunSocketApi {
    public static class IntValue {
        public int value;
    }

    public static class LingerValue {
        public int on;
        public int timeout;
    }

    private static final int EIO = 5;
    private static final int EBADF = 9;
    private static final int EAGAIN = 11;
    private static final int EINVAL = 22;
    private static final int ENOTCONN = 107;
    private static final int ETIMEDOUT = 110;
    private static final int ECONNREFUSED = 111;
    private static final int EHOSTUNREACH = 113;

    private static class Sock {
        final Socket tcp;
        final DatagramSocket udp;
        DatagramPacket peeked = null;
        int tag = 0;

        Sock(Socket tcp, DatagramSocket udp) {
            this.tcp = tcp;
            this.udp = udp;
        }
    }

    private static final Map<Integer, Sock> sockets = new ConcurrentHashMap<>();
    private static final AtomicInteger nextFd = new AtomicInteger(1000);

    public static void loadLibraries(Context context) {
    }

    /**
     * No tunnel socket exists here; sockets go straight to the network.
     */
    public static void initTunSock(String path, int processFlags) {
    }

    public static void setDnsSocketTag(int tag) {
    }

    /**
     * No virtual DNS servers run here, so out stays empty.
     */
    public static int vDnsGetAddrs(List<SockAddrData> out, int tag, Errno err) {
        return 0;
    }

    public static int getAddrInfo(String host, int family, int sockType, List<byte[]> out, Errno err) {
        try {
            for (InetAddress addr : InetAddress.getAllByName(host)) {
                out.add(addr.getAddress());
            }
        } catch (UnknownHostException e) {
            return fail(err, EHOSTUNREACH);
        }
        return 0;
    }

    private static int fail(Errno err, int errno) {
        if (err != null) {
            err.errno = errno;
        }
        return -1;
    }

    private static int fail(Errno err, IOException e) {
        if (e instanceof SocketTimeoutException) {
            return fail(err, EAGAIN);
        }
        if (e instanceof NoRouteToHostException) {
            return fail(err, EHOSTUNREACH);
        }
        if (e instanceof ConnectException) {
            return fail(err, ECONNREFUSED);
        }
        return fail(err, EIO);
    }

    private static int add(Sock sock) {
        int fd = nextFd.getAndIncrement();
        sockets.put(fd, sock);
        return fd;
    }

    public static int createTcpSocket(int protocol, Errno err) {
        return add(new Sock(new Socket(), null));
    }

    public static int createUdpSocket(Errno err) {
        try {
            return add(new Sock(null, new DatagramSocket(null)));
        } catch (IOException e) {
            return fail(err, e);
        }
    }

    public static int close(int fd, Errno err) {
        Sock s = sockets.remove(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        try {
            if (s.tcp != null) {
                s.tcp.close();
            } else {
                s.udp.close();
            }
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int bind(int fd, byte[] addr, int port, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        try {
            InetSocketAddress local = new InetSocketAddress(InetAddress.getByAddress(addr), port);
            if (s.tcp != null) {
                s.tcp.bind(local);
            } else {
                s.udp.bind(local);
            }
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int connect(int fd, byte[] addr, int port, Errno err) {
        return connectTimed(fd, addr, port, -1, err);
    }

    /**
     * @param timeoutMs -1 for no timeout
     */
    public static int connectTimed(int fd, byte[] addr, int port, int timeoutMs, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        try {
            InetSocketAddress remote = new InetSocketAddress(InetAddress.getByAddress(addr), port);
            if (s.tcp != null) {
                s.tcp.connect(remote, Math.max(timeoutMs, 0));
            } else {
                s.udp.connect(remote);
            }
        } catch (SocketTimeoutException e) {
            return fail(err, ETIMEDOUT);
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int disconnect(int fd, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null || s.udp == null) {
            return fail(err, EBADF);
        }
        s.udp.disconnect();
        return 0;
    }

    private static int fill(InetAddress addr, int port, SockAddrData out, Errno err) {
        if (addr == null) {
            return fail(err, ENOTCONN);
        }
        out.addr = addr.getAddress();
        out.port = port;
        return out.addr.length;
    }

    /**
     * @return The address length on success
     */
    public static int getLocalSockAddr(int fd, SockAddrData out, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        return (s.tcp != null) ? fill(s.tcp.getLocalAddress(), s.tcp.getLocalPort(), out, err)
                : fill(s.udp.getLocalAddress(), s.udp.getLocalPort(), out, err);
    }

    public static int getRemoteSockAddr(int fd, SockAddrData out, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        return (s.tcp != null) ? fill(s.tcp.getInetAddress(), s.tcp.getPort(), out, err)
                : fill(s.udp.getInetAddress(), s.udp.getPort(), out, err);
    }

    private static Socket tcp(int fd) {
        Sock s = sockets.get(fd);
        return (s != null) ? s.tcp : null;
    }

    public static int bytesAvailable(int fd, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            return t.getInputStream().available();
        } catch (IOException e) {
            return fail(err, e);
        }
    }

    public static int shutdownRead(int fd, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            t.shutdownInput();
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int shutdownWrite(int fd, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            t.shutdownOutput();
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    /**
     * @return The number of bytes read, 0 at end of stream
     */
    public static long recv(int fd, byte[] buf, int off, int cnt, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            InputStream in = t.getInputStream();
            int n = in.read(buf, off, cnt);
            return Math.max(n, 0);
        } catch (IOException e) {
            return fail(err, e);
        }
    }

    /**
     * @param cnt -1 sends the whole buffer (datagram sockets)
     */
    public static long send(int fd, byte[] buf, int off, int cnt, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        int len = (cnt < 0) ? buf.length - off : cnt;
        try {
            if (s.tcp != null) {
                s.tcp.getOutputStream().write(buf, off, len);
            } else {
                s.udp.send(new DatagramPacket(buf, off, len));
            }
        } catch (IOException e) {
            return fail(err, e);
        }
        return len;
    }

    public static long sendTo(int fd, byte[] buf, byte[] addr, int port, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null || s.udp == null) {
            return fail(err, EBADF);
        }
        try {
            s.udp.send(new DatagramPacket(buf, buf.length, InetAddress.getByAddress(addr), port));
        } catch (IOException e) {
            return fail(err, e);
        }
        return buf.length;
    }

    private static long receive(int fd, byte[] buf, SockAddrData from, Errno err, boolean peek) {
        Sock s = sockets.get(fd);
        if (s == null || s.udp == null) {
            return fail(err, EBADF);
        }
        DatagramPacket p;
        synchronized (s) {
            p = s.peeked;
            if (p == null) {
                p = new DatagramPacket(new byte[65536], 65536);
                try {
                    s.udp.receive(p);
                } catch (IOException e) {
                    return fail(err, e);
                }
            }
            s.peeked = peek ? p : null;
        }
        int len = Math.min(p.getLength(), buf.length);
        System.arraycopy(p.getData(), p.getOffset(), buf, 0, len);
        from.addr = p.getAddress().getAddress();
        from.port = p.getPort();
        return len;
    }

    public static long recvFrom(int fd, byte[] buf, SockAddrData from, Errno err) {
        return receive(fd, buf, from, err, false);
    }

    /**
     * Like recvFrom, but the datagram stays queued for the next receive.
     */
    public static long peekData(int fd, byte[] buf, SockAddrData from, Errno err) {
        return receive(fd, buf, from, err, true);
    }

    private static SocketOption<?> option(int optId) {
        switch (optId) {
            case SocketOptions.TCP_NODELAY: return StandardSocketOptions.TCP_NODELAY;
            case SocketOptions.SO_REUSEADDR: return StandardSocketOptions.SO_REUSEADDR;
            case SocketOptions.SO_BROADCAST: return StandardSocketOptions.SO_BROADCAST;
            case SocketOptions.SO_KEEPALIVE: return StandardSocketOptions.SO_KEEPALIVE;
            case SocketOptions.SO_SNDBUF: return StandardSocketOptions.SO_SNDBUF;
            case SocketOptions.SO_RCVBUF: return StandardSocketOptions.SO_RCVBUF;
            case SocketOptions.IP_TOS: return StandardSocketOptions.IP_TOS;
            case SocketOptions.IP_MULTICAST_LOOP: return StandardSocketOptions.IP_MULTICAST_LOOP;
            default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    public static int setSocketOption(int fd, int optId, int value, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        try {
            if (optId == SocketOptions.SO_TIMEOUT) {
                if (s.tcp != null) {
                    s.tcp.setSoTimeout(value);
                } else {
                    s.udp.setSoTimeout(value);
                }
                return 0;
            }
            SocketOption<?> opt = option(optId);
            if (opt == null) {
                return fail(err, EINVAL);
            }
            Object v = (opt.type() == Boolean.class) ? (Object) (value != 0) : (Object) value;
            if (s.tcp != null) {
                s.tcp.setOption((SocketOption<Object>) opt, v);
            } else {
                s.udp.setOption((SocketOption<Object>) opt, v);
            }
        } catch (IOException e) {
            return fail(err, e);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            return fail(err, EINVAL);
        }
        return 0;
    }

    public static int getSocketOption(int fd, int optId, IntValue out, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        try {
            if (optId == SocketOptions.SO_TIMEOUT) {
                out.value = (s.tcp != null) ? s.tcp.getSoTimeout() : s.udp.getSoTimeout();
                return 0;
            }
            SocketOption<?> opt = option(optId);
            if (opt == null) {
                return fail(err, EINVAL);
            }
            Object v = (s.tcp != null) ? s.tcp.getOption(opt) : s.udp.getOption(opt);
            out.value = (v instanceof Boolean) ? (((Boolean) v) ? 1 : 0) : (Integer) v;
        } catch (IOException e) {
            return fail(err, e);
        } catch (UnsupportedOperationException e) {
            return fail(err, EINVAL);
        }
        return 0;
    }

    public static int getSoLinger(int fd, LingerValue out, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            int linger = t.getSoLinger();
            out.on = (linger >= 0) ? 1 : 0;
            out.timeout = Math.max(linger, 0);
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int setSoLinger(int fd, int on, int timeout, Errno err) {
        Socket t = tcp(fd);
        if (t == null) {
            return fail(err, EBADF);
        }
        try {
            t.setSoLinger(on != 0, timeout);
        } catch (IOException e) {
            return fail(err, e);
        }
        return 0;
    }

    public static int getMultiCastTTL(int fd, IntValue out, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null || s.udp == null) {
            return fail(err, EBADF);
        }
        try {
            out.value = s.udp.getOption(StandardSocketOptions.IP_MULTICAST_TTL);
        } catch (IOException e) {
            return fail(err, e);
        } catch (UnsupportedOperationException e) {
            return fail(err, EINVAL);
        }
        return 0;
    }

    public static int setMultiCastTTL(int fd, int ttl, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null || s.udp == null) {
            return fail(err, EBADF);
        }
        try {
            s.udp.setOption(StandardSocketOptions.IP_MULTICAST_TTL, ttl);
        } catch (IOException e) {
            return fail(err, e);
        } catch (UnsupportedOperationException | IllegalArgumentException e) {
            return fail(err, EINVAL);
        }
        return 0;
    }

    public static int getSocketTag(int fd, IntValue out, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        out.value = s.tag;
        return 0;
    }

    public static int setSocketTag(int fd, int tag, Errno err) {
        Sock s = sockets.get(fd);
        if (s == null) {
            return fail(err, EBADF);
        }
        s.tag = tag;
        return 0;
    }
}
