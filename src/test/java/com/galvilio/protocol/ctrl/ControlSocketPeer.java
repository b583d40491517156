/*
 * The constructor finds the manager and connects a loopback socket pair. It starts the manager on
 * the accepted end and waits about five seconds at most for it to report connected; the test then
 * works the other end. send writes one framed message, receive reads frames until one of the
 * wanted type arrives, and close stops the manager and then closes the test's socket. Frames are
 * built and parsed with SocketMessageManager's own frame, readFrame and decode, so both ends use
 * the same wire format.
 */
package com.galvilio.protocol.ctrl;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Plays the native MAS client at the far end of an object's SocketMessageManager, over loopback
 * TCP (Robolectric's local sockets carry no data).
 */
public final class ControlSocketPeer implements Closeable {
    private final SocketMessageManager manager;
    private final Socket socket;

    /** Links the first SocketMessageManager field of owner (or of its superclasses) to this peer. */
    public ControlSocketPeer(Object owner) throws Exception {
        manager = managerOf(owner);
        // The server listens on a free loopback port with backlog 1 and is closed once its single
        // connection is accepted; the accepted socket stays open and goes to the manager.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The connect completes against the backlog before accept runs, so doing both on one
            // thread doesn't block.
            socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
            Socket served = server.accept();
            manager.start(served.getInputStream(), served.getOutputStream(), served);
        }
        // With a 5-second read timeout, receive throws a timeout instead of blocking forever.
        socket.setSoTimeout(5000);
        // At most 500 waits of 10 ms, about 5 seconds; the constructor returns even if the manager
        // never reports connected.
        for (int i = 0; i < 500 && !manager.isConnected(); i++) {
            Thread.sleep(10);
        }
    }

    /**
     * An owner that is itself a manager is used as is; otherwise fields are scanned from the
     * concrete class upward, and the first one whose declared type is a SocketMessageManager is
     * returned, even if its value is null.
     */
    private static SocketMessageManager managerOf(Object owner) throws IllegalAccessException {
        if (owner instanceof SocketMessageManager) {
            return (SocketMessageManager) owner;
        }
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (SocketMessageManager.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (SocketMessageManager) f.get(owner);
                }
            }
        }
        throw new IllegalArgumentException("No SocketMessageManager in " + owner.getClass());
    }

    public void send(Message msg) throws IOException, CodecException {
        socket.getOutputStream().write(SocketMessageManager.frame(msg));
        socket.getOutputStream().flush();
    }

    /** Skips other messages until one of prototype's type arrives, and returns it decoded. */
    public <T extends Message> T receive(T prototype) throws IOException, CodecException {
        // setupDefines gives the prototype the type it compares against each decoded frame.
        prototype.setupDefines();
        while (true) {
            byte[] frame = SocketMessageManager.readFrame(socket.getInputStream());
            // readFrame returns null when the stream has ended.
            if (frame == null) {
                throw new EOFException();
            }
            Message base = SocketMessageManager.decode(frame);
            if (prototype.getType().equals(base.getType())) {
                // The prototype instance itself is filled in and returned, so each call needs a
                // fresh prototype.
                prototype.deserializeFromBase(base);
                return prototype;
            }
        }
    }

    @Override
    public void close() throws IOException {
        // The manager is stopped first, then the test's end of the connection is closed.
        manager.stop();
        socket.close();
    }
}
