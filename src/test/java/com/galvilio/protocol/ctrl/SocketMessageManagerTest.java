/*
 * Drives a SocketMessageManager over a real loopback TCP pair. The accepted server-side socket
 * feeds the manager, and the client side plays the remote peer through SimpleBlockingRequest. A
 * Ping handler answers with a Pong carrying the same request id and payload. A request type with
 * no handler gets no answer. Closing the client's output must reach the manager as a disconnect.
 */
package com.galvilio.protocol.ctrl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Ping;
import com.galvilio.protocol.auto.ctrl.Pong;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.ctrl.mas.GetMasClientInfo;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Local sockets need a device, so the manager runs over a loopback TCP connection here.
 */
public class SocketMessageManagerTest {

    @Test
    public void requestIsAnsweredThroughTheManager() throws Exception {
        // Counted down by socketDisconnected, so the final await passes only if the manager sees
        // the peer close within two seconds.
        final CountDownLatch disconnected = new CountDownLatch(1);
        final SocketMessageManager manager = new SocketMessageManager() {
            @Override
            public void socketConnected() {
            }

            @Override
            public void socketDisconnected() {
                disconnected.countDown();
            }
        };
        manager.setHandler(new ProtocolMessageHandler<Ping>(new Ping()) {
            @Override
            protected void receivedMessage(Ping ping) {
                Pong pong = new Pong();
                // Copying the request id lets the blocking exchange match this Pong to its Ping;
                // the reply goes out through the manager captured above.
                pong.setRequestId(ping.getRequestId());
                pong.setCode(ErrorCode.Success);
                pong.setPayload(ping.getPayload());
                manager.send(pong);
            }
        });

        // Port 0 picks a free port, and a backlog of 1 is enough for the single client; the client
        // connects while the socket is constructed, so the accept that follows returns at once.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
             Socket served = server.accept()) {
            manager.start(served.getInputStream(), served.getOutputStream(), served);
            client.setSoTimeout(2000);

            Ping ping = new Ping();
            ping.setPayload("hello");
            // The reply comes back as the base Update type; deserializeFromBase reads it into a
            // Pong so the echoed payload can be checked.
            Update reply = SimpleBlockingRequest.exchange(ping, client.getInputStream(), client.getOutputStream(), 2000);
            assertEquals(ErrorCode.Success, reply.getCode());
            Pong pong = new Pong();
            pong.deserializeFromBase(reply);
            assertEquals("hello", pong.getPayload());

            // Nothing handles GetMasClientInfo, so the request times out.
            client.setSoTimeout(200);
            assertNull(SimpleBlockingRequest.exchange(new GetMasClientInfo(), client.getInputStream(), client.getOutputStream(), 200));

            client.shutdownOutput();
            assertTrue(disconnected.await(2, TimeUnit.SECONDS));
        } finally {
            manager.stop();
        }
    }
}
