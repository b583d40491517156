/*
 * Drives the login screens end to end under Robolectric. Most tests first seed an account with
 * phone.account, then launch a screen. They feed it "action:target=value" steps through open or
 * phone.step, with a fixed settle after each so asynchronous work lands before assertOn checks the
 * exact class of the current activity. Results that happen off screen, such as an ordered number
 * or a mailed password, are read back by matching a regular expression against printed lines.
 * setUp has to run first because it resets configuration status that is held statically.
 */
package com.telvelix.ott.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.ott.ui.SipHome;
import com.telvelix.ott.ui.funnel.EmailConfirmationActivity;
import com.telvelix.ott.ui.funnel.OTTOrderPhoneNumberCompleteActivity;
import com.telvelix.ott.ui.funnel.OTTPhoneNumberSelectionActivity;
import com.telvelix.ott.ui.funnel.OrderPhoneNumberActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Splash routing, joining, logging in (with its e-mail confirmation and number branches) and password reset. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * A fresh Phone for each test; every helper below drives and reads it.
     */
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowSetupPermissions();
        // Both configuration services take their status through a static setter, so each test puts
        // them back to WAITING before any screen starts; V2 takes the first service's Status enum.
        ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
        ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
    }

    /**
     * Launches the screen, waits one second, then applies each step with a one-second wait after
     * it. Returns whatever activity is current at the end, which may be a later screen than the
     * one launched; with no steps it only launches and waits, as the splash tests do.
     */
    private Activity open(Class<? extends Activity> screen, String... steps) throws Exception {
        phone.launch(new Intent(phone.app, screen));
        phone.settle(Duration.ofSeconds(1));
        for (String step : steps) {
            phone.step(step);
            phone.settle(Duration.ofSeconds(1));
        }
        return phone.current();
    }

    /**
     * The current activity's class must equal the screen exactly, so a subclass fails and a null
     * activity compares as null. The failure message is the text of any open dialog, or "null"
     * when none shows, so a failed flow reports the error that stopped it.
     */
    private static void assertOn(Class<? extends Activity> screen, Activity current) {
        assertEquals(String.valueOf(Phone.dialog() == null ? null : Phone.texts(Phone.dialog().getWindow().getDecorView())),
                screen, current == null ? null : current.getClass());
    }

    @Test
    public void splashWithoutATokenOpensWelcome() throws Exception {
        // With nothing stored, the splash routes to the welcome screen.
        assertOn(WelcomeActivity.class, open(SplashActivity.class));
    }

    @Test
    public void splashAfterACompletedSetupOpensTheMainScreen() throws Exception {
        // Storing SETUP_COMPLETE beforehand is what sends the splash to SipHome instead of the
        // welcome screen.
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
        assertOn(SipHome.class, open(SplashActivity.class));
    }

    @Test
    public void joinByEmailCreatesTheAccountAndOrdersANumber() throws Exception {
        // The cast holds only if WelcomeActivity is still current after the one-second wait.
        WelcomeActivity welcome = (WelcomeActivity) open(WelcomeActivity.class);
        // what remote config's email_on_welcome_screen=true shows; the in-app default hides it
        welcome.email.setVisibility(View.VISIBLE);
        phone.step("type:email_edittext=ada@example.com");
        phone.step("click:join_us_button");
        // Two seconds, not one, so that both account creation and the number order can answer.
        phone.settle(Duration.ofSeconds(2));

        assertOn(OTTOrderPhoneNumberCompleteActivity.class, phone.current());
        // Checks only that some ten-digit number was ordered for this address; later tests pin the
        // exact number.
        assertNotNull(phone.printed("(\\d{10}) ordered for ada@example.com"));
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneConfiguresAndOpensTheMainScreen() throws Exception {
        // With true, login goes straight on to the main screen, whereas false leads to e-mail
        // confirmation in the tests below.
        phone.account("ada@example.com", "secret1", true);
        open(LoginActivity.class, "type:email=ada@example.com", "type:password=wrong1", "click:right_btn");
        // The refusal is a dialog, not a new screen; its texts must include the localized
        // log_in_error string.
        assertTrue(Phone.texts(Phone.dialog().getWindow().getDecorView())
                .contains(phone.app.getString(com.telvelix.phone.R.string.log_in_error)));

        // Dismisses the error so the same login screen takes the corrected password.
        phone.step("dialog:positive");
        phone.step("type:password=secret1");
        phone.step("click:right_btn");
        // Splash finds the stand-in's one-hour token stale: refresh, then ConfigurationServiceV2 (SOURCE CONFIG_USER)
        phone.settle(Duration.ofSeconds(3));
        assertOn(SipHome.class, phone.current());
        // A successful login also persists SETUP_COMPLETE, the same state that routes the splash
        // to SipHome in the second test.
        assertEquals(RegistrationState.SETUP_COMPLETE, DataStore.get(DataStore.Key.REGISTRATION_STATE));
    }

    @Test
    public void unverifiedEmailIsConfirmedWithTheMailedCodeThenTheChosenNumberIsOrdered() throws Exception {
        // With false the address starts unverified, and the returned string is the confirmation
        // code typed in below.
        String code = phone.account("ada@example.com", "secret1", false);
        // Reaches login through the welcome screen's login button rather than by launching
        // LoginActivity directly.
        open(WelcomeActivity.class, "click:login_btn", "type:email=ada@example.com", "type:password=secret1", "click:right_btn");
        assertOn(EmailConfirmationActivity.class, phone.current());

        phone.step("type:codeEditText=" + code);
        phone.step("click:verify_btn");
        phone.settle(Duration.ofSeconds(2));
        assertOn(OTTPhoneNumberSelectionActivity.class, phone.current());

        phone.step("type:areaCode=415");
        phone.step("click:get_numbers_button");
        phone.settle(Duration.ofSeconds(1));
        // View id 1 picks the second offered number, which the assertion below expects to be
        // 4155550101.
        phone.current().findViewById(1).performClick(); // the second number offered
        phone.step("click:order_number_btn");
        phone.settle(Duration.ofSeconds(2));

        assertOn(OTTOrderPhoneNumberCompleteActivity.class, phone.current());
        assertEquals("4155550101", phone.printed("(\\d{10}) ordered for ada@example.com"));
    }

    @Test
    public void verifiedButUnfinalizedAccountOrdersByAreaCode() throws Exception {
        String code = phone.account("ada@example.com", "secret1", false);
        // The request object is built only for its auth header. The finalize call then confirms
        // the address with the mailed code outside the app, so the device never shows the
        // confirmation screen.
        CreateOTTAccountNoCCRequestV2 r = new CreateOTTAccountNoCCRequestV2(phone.app, "ada@example.com", "secret1", "US", "");
        // confirmed from a mail link, on no device
        TelveLixApiService.instance.getService().emailVerifyFinalizeV2(r.getAuthHeaderValue(), "ada@example.com",
                "secret1", "", code, null, null).execute();

        open(WelcomeActivity.class, "click:login_btn", "type:email=ada@example.com", "type:password=secret1", "click:right_btn");
        // A verified address with no number yet lands on the area-code order screen instead of the
        // number selection list.
        assertOn(OrderPhoneNumberActivity.class, phone.current());
        phone.step("type:areaCode=415");
        phone.step("click:right_btn");
        phone.settle(Duration.ofSeconds(2));

        assertOn(OTTOrderPhoneNumberCompleteActivity.class, phone.current());
        // Ordering by area code 415 alone takes 4155550100, one below the number picked from the
        // list in the test above.
        assertEquals("4155550100", phone.printed("(\\d{10}) ordered for ada@example.com"));
    }

    @Test
    public void forgotPasswordMailsANewOneAndSaysSo() throws Exception {
        phone.account("ada@example.com", "secret1", true);
        open(LoginActivity.class, "click:forgotPasswordText", "type:email=ada@example.com", "click:right_btn");

        // The reset ends on a DialogActivity whose intent carries the dialog type as a string
        // extra keyed by the DialogType class name.
        assertEquals("EMAIL_RESET_COMPLETE", phone.current().getIntent().getStringExtra(DialogActivity.DialogType.class.getName()));
        // The new password is checked only to be printed as some non-blank token.
        assertNotNull(phone.printed("your new password is (\\S+)"));
    }
}
