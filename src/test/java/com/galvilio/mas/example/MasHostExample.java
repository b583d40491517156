package com.galvilio.mas.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.galvilio.mas.sdk.IMasServiceCallback;
import com.galvilio.mas.sdk.MasService;
import com.galvilio.mas.sdk.MasServiceConnectivityState;
import com.galvilio.mas.sdk.MasServiceState;
import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.InetAddress;

/**
 * A host app of the MAS SDK (Robolectric plays the phone): it sets MasService up with a MasConfig
 * from -Dserver=IP:PORT (the MAS server for Wi-Fi and mobile) and -DcertUrl=URL, starts it, and
 * prints the states its callback reports, or the service's refusal.
 * Run: mvn -q test -Dtest=MasHostExample [-Dserver=127.0.0.1:20007] [-DcertUrl=https://127.0.0.1/cert]
 */
@RunWith(RobolectricTestRunner.class)
public class MasHostExample {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] server = System.getProperty("server", "127.0.0.1:20007").split(":");
        MasConfig config = new MasConfig();
        config.wifiConnection = new MasConnection(InetAddress.getByName(server[0]), Integer.parseInt(server[1]));
        config.mobileConnection = config.wifiConnection;
        config.certificateUrl = System.getProperty("certUrl", "https://127.0.0.1/cert");

        MasService.registerCallback(new IMasServiceCallback.Stub() {
            @Override
            public void masServiceStateUpdated(MasServiceState state) {
                System.out.println("MAS service state: " + state);
            }

            @Override
            public void masConnectivityStateUpdated(MasServiceConnectivityState state) {
                System.out.println("MAS connectivity: " + state);
            }
        });
        // The system binds the service only once it runs (below).
        ComponentName component = new ComponentName(app, MasService.class);
        shadowOf(app).declareComponentUnbindable(component);

        MasService.setup(app, config);
        MasService.start(app);

        // The system's part: it runs the service the SDK started, then connects the SDK to it.
        Intent started = shadowOf(app).getNextStartedService();
        try {
            ServiceController<MasService> service = Robolectric.buildService(MasService.class, started).create();
            service.startCommand(0, 1);
            for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
                connection.onServiceConnected(component, service.get().onBind(new Intent(app, MasService.class)));
            }
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (IllegalStateException e) {
            System.out.println("MAS service refused to start: " + e.getMessage());
        }
    }
}
