/*
 * Drives DeveloperLoginHelper through its dialog on a Phone, which starts a BackendServer and
 * points api_base_url at it. setUp registers a user and opens the helper. logIn types the phone
 * number and a password into the dialog and submits. Success must store tokens and open
 * SplashActivity. A wrong password must show an error dialog, store nothing, and lead back to the
 * login dialog.
 */
package com.telvelix.phone.henry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.ott.ui.login.SplashActivity;
import com.telvelix.phone.R;
import com.telvelix.run.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The developer login by phone number and password, through its dialog, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeveloperLoginHelperTest {
    private Phone phone;
    /**
     * The number addUser returns for the new user; it is what the login form takes.
     */
    private String number;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        number = phone.backend.addUser("dev@example.com", "secret1");
        // Started by class name, so the helper opens directly instead of the LAUNCHER activity.
        phone.launch(new Intent().setClassName(phone.app, DeveloperLoginHelper.class.getName()));
        phone.settle(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() {
        // backend is null when -Dbackend.url is set, and this call would then throw.
        phone.backend.stop();
    }

    private void logIn(String password) throws Exception {
        // While a dialog shows, Phone.step looks up these ids in the dialog first.
        phone.step("type:phone_et=" + number);
        phone.step("type:password_et=" + password);
        phone.step("click:submit_btn");
        // Two seconds of looper time let the login request and the screen change complete.
        phone.settle(Duration.ofSeconds(2));
    }

    @Test
    public void theRightPasswordStoresTheTokensAndOpensTheHomeSplash() throws Exception {
        logIn("secret1");

        assertNotNull(new SharedPreferencesAuthTokenStorage(phone.app).getAccessToken());
        assertEquals(SplashActivity.class, phone.current().getClass());
    }

    @Test
    public void aWrongPasswordShowsTheErrorThenTheDialogAgain() throws Exception {
        logIn("wrong");

        List<String> error = Phone.texts(Phone.dialog().getWindow().getDecorView());
        // The first shown text of the error dialog is its title.
        assertEquals(phone.app.getString(R.string.log_in_error_title), error.get(0));
        assertNull(new SharedPreferencesAuthTokenStorage(phone.app).getAccessToken());
        // The positive button dismisses the error.
        phone.step("dialog:positive");
        phone.settle(Duration.ofSeconds(1));
        // The login dialog is back, and the helper is still the top activity.
        assertNotNull(Phone.dialog().findViewById(R.id.phone_et));
        assertEquals(DeveloperLoginHelper.class, phone.current().getClass());
    }
}
