package com.galvilio.protocol.ctrl;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.ctrl.Update;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

/**
 * Sends one request on its own connection and waits for the Update that answers it.
 */
public final class SimpleBlockingRequest {

    private static final Logger LOG = Logger.getLogger("SimpleBlockingRequest");
    private static final AtomicInteger lastRequestId = new AtomicInteger();

    private SimpleBlockingRequest() {
    }

    /**
     * @return the answer, or null on timeout or any failure
     */
    public static Update makeRequest(Request req, String socketPath, LocalSocketAddress.Namespace namespace, int timeoutMs) {
        LocalSocket socket = new LocalSocket();
        try {
            socket.connect(new LocalSocketAddress(socketPath, namespace));
            socket.setSoTimeout(timeoutMs);
            return exchange(req, socket.getInputStream(), socket.getOutputStream(), timeoutMs);
        } catch (IOException e) {
            LOG.warning("Request to " + socketPath + " failed: " + e);
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Sends req over out and reads in until the Update carrying req's request id arrives. The
     * stream's read timeout bounds each read; timeoutMs bounds the wait for the right Update.
     */
    static Update exchange(Request req, InputStream in, OutputStream out, int timeoutMs) {
        final long deadline = System.currentTimeMillis() + timeoutMs;
        try {
            if (!req.hasRequestId()) {
                req.setRequestId(lastRequestId.incrementAndGet());
            }
            out.write(SocketMessageManager.frame(req));
            out.flush();

            byte[] frame;
            while ((frame = SocketMessageManager.readFrame(in)) != null) {
                Message base = SocketMessageManager.decode(frame);
                if (base.getIsUpdate()) {
                    Update update = new Update().generate(base);
                    if (!update.hasRequestId() || update.getRequestId().equals(req.getRequestId())) {
                        return update;
                    }
                }
                if (System.currentTimeMillis() >= deadline) {
                    break;
                }
            }
        } catch (IOException | CodecException e) {
            LOG.warning("Request " + req.getClass().getSimpleName() + " got no answer: " + e);
        }
        return null;
    }
}
