/*
 * Checks how BaseRequestListener hands back-end errors to its subclasses. Two calls to a local
 * BackendServer fail. The first listener overrides onTelveLixException and parses the response
 * itself through ErrorUtils. The second leaves that method alone and gets a TelveLixException
 * through onFailure instead. Both results are collected in an array and checked once a latch shows
 * both callbacks ran.
 */
package com.telvelix.phone.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.server.BackendServer;
import com.telvelix.phone.utils.ErrorUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/** A back-end error reaches the screens' listeners as the back end's code and text. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestListenerTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // The app's API service reads its base URL from this preference, so the calls below reach
        // the local server.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TelveLixApiService.BASE_URL_PREFERENCE, server.baseUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anErrorResponseGoesToOnTelveLixExceptionElseToOnFailure() throws Exception {
        // Slot 0 is filled by onTelveLixException, slot 1 by onFailure.
        TelveLixException[] seen = new TelveLixException[2];
        // One count per call; the assertions wait for both.
        CountDownLatch done = new CountDownLatch(2);
        // An unknown e-mail makes the server answer with an error, not success.
        TelveLixApiService.instance.getService().resetPassword("nobody@example.com").enqueue(
                new BaseRequestListener<Void>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccess(Call<Void> call, Response<Void> response) {
                    }

                    @Override
                    public void onTelveLixException(Call<Void> call, Response<Void> response) {
                        seen[0] = ErrorUtils.parseError(response);
                        done.countDown();
                    }
                });
        // A listener that leaves error responses alone gets the parsed error in onFailure
        TelveLixApiService.instance.getService().sipConfigV2("stale-token", "guid").enqueue(
                new BaseRequestListener<com.telvelix.acl2.model.SipConfig>(RuntimeEnvironment.getApplication()) {
                    @Override
                    public void onSuccess(Call<com.telvelix.acl2.model.SipConfig> call, Response<com.telvelix.acl2.model.SipConfig> response) {
                    }

                    @Override
                    public void onFailure(Call<com.telvelix.acl2.model.SipConfig> call, Throwable t) {
                        // The cast relies on error responses reaching onFailure as a
                        // TelveLixException; anything else fails with ClassCastException.
                        seen[1] = (TelveLixException) t;
                        done.countDown();
                    }
                });
        // Retrofit delivers callbacks on the main looper, which Robolectric only runs when idled;
        // 100 rounds of 50 ms bound the wait at about 5 seconds.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }

        assertEquals("NOT_FOUND", seen[0].getMessage());
        assertEquals("No account for nobody@example.com", seen[0].getDescription());
        assertEquals("invalid_token", seen[1].getMessage());
        // Only a part of the expired-token description is checked.
        assertTrue(seen[1].getDescription().contains("expired"));
    }
}
