/*
 * Runs MasService under Robolectric. Before each test, setUp gives it a config with a certificate
 * URL and one loopback server for both Wi-Fi and mobile. The tests check three things: a started
 * service refuses to run without a licence; stop drops the interface of a bound proxy service; and
 * the permission screen explains WRITE_SETTINGS and starts the service once its dialog is
 * dismissed.
 */
package com.galvilio.mas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;

import com.galvilio.mas.sdk.config.MasConfig;
import com.galvilio.mas.sdk.config.MasConnection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.net.InetAddress;

@RunWith(RobolectricTestRunner.class)
public class MasServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        MasConfig config = new MasConfig();
        config.certificateUrl = "https://127.0.0.1/cert";
        config.wifiConnection = new MasConnection(InetAddress.getLoopbackAddress(), 20007);
        config.mobileConnection = config.wifiConnection;
        // Each test needs this config in place before start; the refusal test checks that the
        // start intent carries it under MAS_CONFIG_EXTRA_KEY.
        MasService.setup(app, config);
    }

    /** The service can't run without a licence, so nothing binds to it. */
    private void noBinding() {
        // Robolectric then fails any bindService to MasService, so starting it only records a
        // start intent.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MasService.class));
    }

    @Test
    public void startedServiceRefusesWithoutALicence() {
        noBinding();
        MasService.start(app);

        // start only records the intent; the test builds the service from it, as the system would.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started.getSerializableExtra(MasService.MAS_CONFIG_EXTRA_KEY));
        try {
            // create runs the service's onCreate, which must throw IllegalStateException with a
            // message beginning "Resources could not be verified"; fail is reached only if create
            // returns normally.
            Robolectric.buildService(MasService.class, started).create();
            fail("the service ran without a licence");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Resources could not be verified"));
        }
    }

    @Test
    public void stopLeavesNoHandleToTheServiceItUnbound() {
        // a bound service whose every call answers nothing, in place of the licensed one
        IMasService remote = (IMasService) Proxy.newProxyInstance(IMasService.class.getClassLoader(),
                new Class<?>[]{IMasService.class}, (proxy, method, args) -> null);
        // The proxy is attached as the binder's local interface under the IMasService descriptor,
        // so a lookup on this binder yields the proxy itself, which assertSame relies on.
        Binder binder = new Binder();
        binder.attachInterface(remote, "com.galvilio.mas.sdk.IMasService");
        // Robolectric hands this binder to the connection that binds MasService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MasService.class), binder);
        // as on a device, unbinding doesn't call onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        MasService.start(app);
        // The connection callback is posted to the main looper; idling runs it, so getInterface is
        // set before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(remote, MasService.getInterface());

        MasService.stop(app);
        // Since unbinding doesn't call onServiceDisconnected, only stop itself can have cleared
        // the handle.
        assertNull(MasService.getInterface());
    }

    @Test
    public void permissionScreenExplainsWriteSettingsAndStartsTheServiceWhenDismissed() {
        noBinding();
        Intent intent = new Intent(app, MasServicePermissionsActivity.class)
                .putExtra(MasServicePermissionsActivity.PERMISSIONS_EXTRA, new String[]{Manifest.permission.WRITE_SETTINGS});
        // setup drives the activity through create, start and resume, which puts up the dialog
        // read below.
        Robolectric.buildActivity(MasServicePermissionsActivity.class, intent).setup();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.write_settings_permissions_title), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.write_settings_permissions_message), shadowOf(dialog).getMessage().toString());
        assertEquals(app.getString(R.string.write_settings_permissions_button_continue),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        dialog.dismiss();
        // Idling runs whatever the dismissal posted to the main looper before the started service
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The recorded start must name MasService's class.
        assertEquals(MasService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
