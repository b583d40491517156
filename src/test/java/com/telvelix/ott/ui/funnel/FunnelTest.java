/*
 * Walks the sign-up funnel with the Phone harness. It covers the sign-up form's enable rule and
 * email check, and the number-order screen that enables Next only after configuration finishes. It
 * also covers the promo screens. open launches an activity, replays scripted steps such as typing,
 * clicking and rotating, and returns whatever activity is in front. Two cases run a local
 * HttpServer: one returns an empty number list to reach the failure dialog, the other serves a PNG
 * for a stored promo offer.
 */
package com.telvelix.ott.ui.funnel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.ott.R;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.ott.ui.SipHome;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Sign-up, the number order with its configuration run, and the promo screens. */
@RunWith(RobolectricTestRunner.class)
public class FunnelTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.allowSetupPermissions();
        // Both services keep their status in static state, so each case starts them from WAITING.
        ConfigurationService.setStatus(ConfigurationService.Status.WAITING);
        ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
    }

    /**
     * Settles once after the launch so the screen is ready for the steps, and again after them so
     * work they started is done before the caller checks.
     */
    private Activity open(Intent intent, String... steps) throws Exception {
        phone.launch(intent);
        phone.settle(Duration.ofSeconds(1));
        for (String step : steps) {
            phone.step(step);
        }
        phone.settle(Duration.ofSeconds(2));
        return phone.current();
    }

    @Test
    public void submitEnablesOnlyWhenTheVisibleFieldsAreLongEnough() throws Exception {
        // With a one-letter first name, submit stays disabled; three letters enable it, and a
        // three-letter password disables it again although a seven-letter one passed.
        Activity signUp = open(new Intent(phone.app, SignUpActivity.class),
                "type:firstName=A", "type:lastName=Lovelace", "type:email=ada@example.com", "type:password=secret1");
        assertFalse(signUp.findViewById(R.id.right_btn).isEnabled());
        phone.step("type:firstName=Ada");
        assertTrue(signUp.findViewById(R.id.right_btn).isEnabled());
        phone.step("type:password=abc");
        assertFalse(signUp.findViewById(R.id.right_btn).isEnabled());
    }

    @Test
    public void signUpRefusesABadEmailThenTakesAGoodOne() throws Exception {
        Activity signUp = open(new Intent(phone.app, SignUpActivity.class), "type:firstName=Ada", "type:lastName=Lovelace",
                "type:email=ada.example.com", "type:password=secret1", "click:right_btn");
        // An email without an at sign keeps the form on screen with an error on the field, and no
        // mail line is printed.
        assertEquals(SignUpActivity.class, phone.current().getClass());
        assertNotNull(((EditText) signUp.findViewById(R.id.email)).getError());
        assertNull(phone.printed("mail to (\\S+):"));

        // Correcting the email and submitting again moves on to the number order and prints the
        // mail line for the corrected address.
        phone.step("type:email=ada@example.com");
        phone.step("click:right_btn");
        phone.settle(Duration.ofSeconds(2));
        assertEquals(OTTOrderPhoneNumberCompleteActivity.class, phone.current().getClass());
        assertEquals("ada@example.com", phone.printed("mail to (\\S+):"));
    }

    @Test
    public void signUpTakesAnEmailWithADotBeforeTheAt() throws Exception {
        // A dot before the at sign must not be rejected by the email check.
        open(new Intent(phone.app, SignUpActivity.class), "type:firstName=Ada", "type:lastName=Lovelace",
                "type:email=jo.doe@example.com", "type:password=secret1", "click:right_btn");
        assertEquals(OTTOrderPhoneNumberCompleteActivity.class, phone.current().getClass());
        assertEquals("jo.doe@example.com", phone.printed("mail to (\\S+):"));
    }

    @Test
    public void orderCompleteEnablesNextOnTheConfigBroadcastThenGoesToTheMainScreen() throws Exception {
        phone.account("ada@example.com", "secret1", false);
        phone.launch(new Intent(phone.app, OTTOrderPhoneNumberCompleteActivity.class));
        // Next is checked before any settling, while the order and the configuration are still
        // pending.
        assertFalse(phone.current().findViewById(R.id.next_btn).isEnabled());

        // After settling, a ten-digit number has been ordered, setup is complete, and Next is
        // enabled.
        phone.settle(Duration.ofSeconds(2));
        assertNotNull(phone.printed("(\\d{10}) ordered for ada@example.com"));
        assertEquals(RegistrationState.SETUP_COMPLETE, DataStore.get(DataStore.Key.REGISTRATION_STATE));
        assertTrue(phone.current().findViewById(R.id.next_btn).isEnabled());

        phone.step("click:next_btn");
        phone.settle(Duration.ofSeconds(1));
        assertEquals(SipHome.class, phone.current().getClass());
    }

    @Test
    public void turningTheScreenDuringTheOrderOrdersNoSecondNumber() throws Exception {
        phone.account("ada@example.com", "secret1", false);
        phone.launch(new Intent(phone.app, OTTOrderPhoneNumberCompleteActivity.class));
        // Rotating recreates the activity during the order; the regex looks for a second "ordered
        // for" after the first, so null means the order ran once.
        phone.step("rotate");
        phone.settle(Duration.ofSeconds(2));
        assertNull(phone.printed("ordered for ada@example.com[\\s\\S]*(ordered for)"));
        assertTrue(phone.current().findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void anEmptyListOfNumbersEndsTheWaitWithAMessage() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        // A loopback server whose /numbers handler counts its calls and returns an empty JSON
        // array; the declared length of 2 matches the two bytes written.
        HttpServer none = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        none.createContext("/numbers", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("[]".getBytes());
            ex.close();
        });
        none.start();
        // api_base_url in the default preferences points the app's requests at this server; commit
        // writes synchronously, so the value is in place before the launch.
        PreferenceManager.getDefaultSharedPreferences(phone.app).edit()
                .putString("api_base_url", "http://127.0.0.1:" + none.getAddress().getPort() + "/").commit();
        phone.launch(new Intent(phone.app, OTTOrderPhoneNumberCompleteActivity.class));
        phone.settle(Duration.ofSeconds(2));
        none.stop(0);
        // Exactly one call is expected: an empty list must end the wait with the
        // unable-to-complete dialog, not with another request.
        assertEquals(1, asked.get());
        assertEquals(phone.app.getString(R.string.unable_to_complete),
                shadowOf((android.app.AlertDialog) Phone.dialog()).getMessage().toString());
    }

    @Test
    public void internationalPromoAddsThePlanThroughTheBackEnd() throws Exception {
        phone.account("ada@example.com", "secret1", true);
        // The promo sync runs for the account above before the promo screen opens.
        PromoSyncService.enqueueWork(phone.app, new Intent(phone.app, PromoSyncService.class));
        phone.settle(Duration.ofSeconds(1));

        Activity shown = open(new Intent(phone.app, GlobalPlanPromoActivity.class).putExtra("IN_SIGNUP", true),
                "click:clickAreaContinue");
        // Continuing during sign-up must end on the dialog for the completed global-plan sign-up.
        assertEquals(DialogActivity.class, shown.getClass());
        assertEquals("OTT_GLOBAL_300_SIGN_UP_COMPLETE", shown.getIntent().getStringExtra(DialogActivity.DialogType.class.getName()));
    }

    @Test
    public void promoShowsItsStoredOfferAndGoesOnWithoutOne() throws Exception {
        // With setup complete and no stored offer, the promo screen goes straight on to SipHome.
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
        assertEquals(SipHome.class, open(new Intent(phone.app, PromoActivity.class)).getClass());

        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The image is read by a path relative to the working directory, so the case expects to
        // run from the module root.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/config_ok.png"));
        images.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        images.start();
        // Gson parses leniently here, which accepts the unquoted keys and single quotes; the image
        // path points at the local server, and the purchase path is what the continue click passes
        // on.
        DataStore.put(DataStore.Key.PROMO_OFFER_DEFAULT, new Gson().fromJson("{purchasePath:'/purchase', imagePath:'http://127.0.0.1:"
                + images.getAddress().getPort() + "/promo.png'}", PromoOffer.class));
        Activity purchase = open(new Intent(phone.app, PromoActivity.class), "click:clickAreaContinue");
        assertEquals(WebViewActivity.class, purchase.getClass());
        // The web view receives the offer's purchase path as its path extra.
        assertEquals("/purchase", purchase.getIntent().getStringExtra("path"));
        images.stop(0);
    }
}
