/*
 * Runs both configuration services, V1 and V2, with the Phone harness and checks what they leave
 * behind: the registration state and account info in DataStore, a printed push-token line, and
 * exactly one result broadcast that echoes the SOURCE extra. A third case starts V1 with
 * INIT_USER. It expects V1 to stop after identification and open the welcome screen without
 * broadcasting.
 */
package com.telvelix.ott.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.telvelix.ott.ui.login.WelcomeActivity;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The configuration services' state machine, from the SIP config to the SUCCESS broadcast, and V1's identification step. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationServicesTest {
    private Phone phone;
    private final List<Intent> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        shadowOf(phone.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Both statuses are set through static methods, so each case resets them to WAITING rather
        // than inheriting them from an earlier case.
        ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
        ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
        ConfigurationService.mAcl = null; // the client of an earlier test's back end
        // Collects every CONFIG_DATA_AVAILABLE broadcast, so the cases can count them and read
        // their ConfigResult and SOURCE extras.
        phone.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("telvelix.ott.CONFIG_DATA_AVAILABLE"));
    }

    /**
     * Starts the service with the given SOURCE extra and lets the harness settle for two seconds
     * before the assertions read the results.
     */
    private void run(Class<? extends Service> service, String source) throws Exception {
        phone.app.startService(new Intent(phone.app, service).putExtra("SOURCE", source));
        phone.settle(Duration.ofSeconds(2));
    }

    private void assertConfiguredWithSuccess() {
        assertEquals(RegistrationState.SETUP_COMPLETE, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        assertNotNull(phone.printed("push token for ada@example.com: (.*)"));
        assertNotNull(DataStore.get(DataStore.Key.ACCOUNT_INFO));
        // Exactly one broadcast is allowed; a repeated run of the state machine or a second
        // SUCCESS would fail here.
        assertEquals(1, results.size());
        assertEquals("SUCCESS", results.get(0).getStringExtra("ConfigResult"));
        assertEquals("CONFIG_USER", results.get(0).getStringExtra("SOURCE"));
    }

    @Test
    public void v1ConfiguresAnAccountToSuccess() throws Exception {
        phone.account("ada@example.com", "secret1", true);
        run(ConfigurationService.class, "CONFIG_USER");
        assertConfiguredWithSuccess();
    }

    @Test
    public void v2ConfiguresAnAccountToSuccess() throws Exception {
        phone.account("ada@example.com", "secret1", true);
        run(ConfigurationServiceV2.class, "CONFIG_USER");
        assertConfiguredWithSuccess();
    }

    @Test
    public void v1IdentifyingOnlyIdentifiesThenOpensWelcome() throws Exception {
        phone.account("ada@example.com", "secret1", true);
        // V1 runs on phones before Android 10, which tell apps their device id
        shadowOf(phone.app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        // INIT_USER is the source for which V1 is expected only to identify, not to configure.
        run(ConfigurationService.class, "INIT_USER");

        assertEquals(WelcomeActivity.class, phone.current().getClass());
        assertEquals(RegistrationState.IDENTIFYING, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        assertTrue(results.isEmpty());
    }
}
