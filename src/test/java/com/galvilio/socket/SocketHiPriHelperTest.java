/*
 * Checks that SocketHiPriHelper, asked for the mobile interface in normal mode, binds an
 * unconnected socket to the network that Robolectric's ConnectivityManager reports as active. The
 * socket must then still connect to a loopback server, and the binding is read back from the
 * network's shadow.
 */
package com.galvilio.socket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.galvilio.service.NetworkManager;
import com.galvilio.service.types.InterfaceType;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SocketHiPriHelperTest {
    @Test
    public void socketIsBoundToTheMobileNetworkAndConnectsToALocalServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NetworkManager manager = new NetworkManager(context);
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket socket = new Socket()) {
            InetSocketAddress endpoint = new InetSocketAddress(server.getInetAddress(), server.getLocalPort());

            // ensureBound runs before connect, because a socket can be bound to a network only
            // while it is unconnected.
            new SocketHiPriHelper(socket, manager, InterfaceType.Mobile, BoundSocketMode.Normal).ensureBound(endpoint, 1000);
            socket.connect(endpoint, 1000);

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            assertTrue(shadowOf(cm.getActiveNetwork()).isSocketBound(socket));
            assertTrue(socket.isConnected());
        }
    }
}
