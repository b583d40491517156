package com.galvilio.protocol.ctrl;

import android.net.LocalServerSocket;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ctrl.Message;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exchanges control messages over a local (Unix) stream socket. Each message travels as one frame:
 * its length as 4 big-endian bytes, then its fields (see Codec).
 * <p>
 * After start, the manager's own thread connects (or accepts), calls socketConnected, then reads
 * frames and passes each to the handlers whose prototype type matches, until the link ends and
 * socketDisconnected is called. Frames are written by the manager's sender thread.
 */
public abstract class SocketMessageManager {

    public enum LocalServerMode {
        /** Listen on a filesystem path and serve one peer at a time. */
        FilesystemPathServer,
        /** Connect to a filesystem path. */
        FilesystemPathClient
    }

    private static final Logger LOG = Logger.getLogger("SocketMessageManager");
    private static final int MAX_FRAME_SIZE = 16 * 1024 * 1024;

    private final List<ProtocolMessageHandler> handlers = new CopyOnWriteArrayList<>();

    /** The thread of the current start; a thread that is no longer it stops. */
    private volatile Thread worker;
    private volatile CountDownLatch connectedLatch = new CountDownLatch(1);
    private ExecutorService sender;
    /** The listening socket in FilesystemPathServer mode. */
    private Closeable listener;
    /** The connected peer and its output; out is null while not connected. */
    private Closeable peer;
    private volatile OutputStream out;

    public abstract void socketConnected();

    public abstract void socketDisconnected();

    public void setHandler(ProtocolMessageHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(ProtocolMessageHandler handler) {
        handlers.remove(handler);
    }

    public boolean start(String path, LocalServerMode mode) {
        return start(path, mode, 0);
    }

    /**
     * Starts the manager's thread on path, stopping any earlier start.
     *
     * @return whether the link came up within connectTimeoutMs
     */
    public boolean start(final String path, final LocalServerMode mode, int connectTimeoutMs) {
        final CountDownLatch latch = launch(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mode == LocalServerMode.FilesystemPathServer) {
                        serve(path);
                    } else {
                        LocalSocket socket = new LocalSocket();
                        try {
                            socket.connect(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
                        } catch (IOException e) {
                            socket.close();
                            throw e;
                        }
                        session(socket.getInputStream(), socket.getOutputStream(), socket);
                    }
                } catch (IOException e) {
                    if (worker == Thread.currentThread()) {
                        LOG.log(Level.WARNING, "Control socket " + path + " failed", e);
                        // A client that can't connect reports the link down, so its owner may retry.
                        if (mode == LocalServerMode.FilesystemPathClient) {
                            socketDisconnected();
                        }
                    }
                }
            }
        });
        try {
            latch.await(connectTimeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isConnected();
    }

    /**
     * Runs the manager's thread over an already connected stream pair (tests use loopback
     * sockets, as local sockets need a device).
     */
    void start(final InputStream in, final OutputStream out, final Closeable peer) {
        launch(new Runnable() {
            @Override
            public void run() {
                session(in, out, peer);
            }
        });
    }

    /**
     * Closes the link; the manager's thread then calls socketDisconnected if it was connected.
     */
    public synchronized void stop() {
        worker = null;
        if (sender != null) {
            sender.shutdown();
            sender = null;
        }
        closeQuietly(listener);
        listener = null;
        closeQuietly(peer);
    }

    public boolean isConnected() {
        return out != null;
    }

    public void send(Message msg) {
        send(msg, null);
    }

    /**
     * Queues msg, after setupDefines() and validate(), for the sender thread; fd, if not null, goes
     * along with it as ancillary data. Dropped, with a log entry, if invalid or not connected.
     */
    public void send(final Message msg, final FileDescriptor fd) {
        final byte[] frame;
        try {
            frame = frame(msg);
        } catch (IOException | CodecException e) {
            LOG.log(Level.WARNING, "Can't send " + msg.getClass().getSimpleName() + ": " + e);
            return;
        }
        synchronized (this) {
            if (sender == null) {
                LOG.warning("Not started; dropping " + msg.getClass().getSimpleName());
                return;
            }
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    write(frame, fd);
                }
            });
        }
    }

    private synchronized CountDownLatch launch(Runnable body) {
        stop();
        connectedLatch = new CountDownLatch(1);
        sender = Executors.newSingleThreadExecutor();
        worker = new Thread(body, "SocketMessageManager");
        worker.start();
        return connectedLatch;
    }

    private void serve(String path) throws IOException {
        new File(path).delete();
        LocalSocket bound = new LocalSocket();
        bound.bind(new LocalSocketAddress(path, LocalSocketAddress.Namespace.FILESYSTEM));
        LocalServerSocket server = new LocalServerSocket(bound.getFileDescriptor());
        synchronized (this) {
            if (worker != Thread.currentThread()) {
                bound.close();
                return;
            }
            // Closing the bound socket closes the listening descriptor and ends accept().
            listener = bound;
        }
        while (worker == Thread.currentThread()) {
            LocalSocket socket = server.accept();
            session(socket.getInputStream(), socket.getOutputStream(), socket);
        }
    }

    private void session(InputStream in, OutputStream o, Closeable p) {
        synchronized (this) {
            if (worker != Thread.currentThread()) {
                closeQuietly(p);
                return;
            }
            peer = p;
            out = o;
        }
        connectedLatch.countDown();
        socketConnected();
        try {
            byte[] frame;
            while ((frame = readFrame(in)) != null) {
                dispatch(frame);
            }
        } catch (IOException e) {
            LOG.log(Level.FINE, "Control socket closed", e);
        } finally {
            synchronized (this) {
                if (peer == p) {
                    peer = null;
                    out = null;
                }
            }
            closeQuietly(p);
            socketDisconnected();
        }
    }

    private void dispatch(byte[] frame) {
        final Message base;
        try {
            base = decode(frame);
        } catch (CodecException e) {
            LOG.warning("Dropping undecodable message: " + e);
            return;
        }
        for (ProtocolMessageHandler handler : handlers) {
            try {
                handler.handle(base);
            } catch (CodecException e) {
                LOG.warning("Dropping message of type " + base.getType() + ": " + e);
            }
        }
    }

    private void write(byte[] frame, FileDescriptor fd) {
        final OutputStream o;
        final Closeable p;
        synchronized (this) {
            o = out;
            p = peer;
        }
        if (o == null) {
            LOG.warning("Not connected; dropping a message");
            return;
        }
        final boolean withFd = fd != null && p instanceof LocalSocket;
        try {
            if (withFd) {
                ((LocalSocket) p).setFileDescriptorsForSend(new FileDescriptor[] {fd});
            }
            o.write(frame);
            o.flush();
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Send failed", e);
        } finally {
            if (withFd) {
                ((LocalSocket) p).setFileDescriptorsForSend(null);
            }
        }
    }

    /**
     * Encodes msg, after setupDefines() and validate(), as one frame.
     */
    static byte[] frame(Message msg) throws IOException, CodecException {
        msg.setupDefines();
        msg.validate();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(new byte[4]);
        msg.serializeData(bytes);
        byte[] frame = bytes.toByteArray();
        ByteBuffer.wrap(frame).putInt(frame.length - 4);
        return frame;
    }

    /**
     * Reads one frame's fields; null at a clean end of stream.
     */
    static byte[] readFrame(InputStream in) throws IOException {
        int first = in.read();
        if (first < 0) {
            return null;
        }
        DataInputStream data = new DataInputStream(in);
        int size = (first << 24) | (data.readUnsignedByte() << 16) | data.readUnsignedShort();
        if (size < 0 || size > MAX_FRAME_SIZE) {
            throw new IOException("Bad frame size " + size);
        }
        byte[] fields = new byte[size];
        data.readFully(fields);
        return fields;
    }

    /**
     * Decodes a frame's fields as a base Message that keeps them for generate().
     */
    static Message decode(byte[] fields) throws CodecException {
        Message base = new Message();
        base.deserializeBase(new ReadBuffer(fields));
        return base;
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
