/*
 * Drives the account screens as a user reaches them, starting each test from SipHome with the menu
 * drawer open, and checks both what the screens show and what the back end then holds. signedIn
 * prepares a verified account, its stored token, an initialized plan, SETUP_COMPLETE and every
 * requested permission. The helpers read visible text, find list rows by their text and GET the
 * back end with the token as a query parameter. Purchases go through a confirm dialog and then a
 * success dialog. The fixed screen qualifiers decide how many list rows get laid out and can
 * therefore be found.
 */
package com.telvelix.phone.LibraryDomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.ott.ui.SipHome;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.UI.Activities.DetailsActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManagePlanActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManageServicesActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.WebWrapper;
import com.telvelix.phone.R;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.run.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account screens as the app joins them: a signed-in user opens SipHome's menu drawer and goes
 * from there, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {
    private Phone phone;
    /**
     * API handle used to set up and read back back-end state directly.
     */
    private TelveLix api;
    /**
     * Access token of the signed-in user, shared by the API calls and the HTTP helper.
     */
    private String token;

    @Before
    public void signedIn() throws Exception {
        phone = new Phone();
        phone.account("ada@example.com", "secret1", true);
        api = TelveLixApiService.instance.getService();
        // Read from the app's own storage after account creation, so the calls below act as the
        // signed-in user.
        token = new SharedPreferencesAuthTokenStorage(phone.app).getAccessToken();
        // Gives the account its starting plan before any screen reads it; the dashboard and plan
        // lists below assume this state.
        api.initializeOttPlan(token).execute();
        // This state is what lets SipHome open as the signed-in user's main screen.
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.SETUP_COMPLETE);
        // Grants every permission the package requests, read from its package info, so no
        // permission request interrupts the flows.
        shadowOf(phone.app).grantPermissions(phone.app.getPackageManager()
                .getPackageInfo(phone.app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        phone.backend.stop();
    }

    /** SipHome as a signed-in user finds it, with its menu drawer open on the account dashboard. */
    private void openDrawer() throws Exception {
        phone.launch(new Intent(phone.app, SipHome.class));
        phone.settle(Duration.ofSeconds(1));
        // step waits two seconds here, so the drawer's dashboard has time to load.
        step("click:navigationBarMenu");
    }

    /**
     * Each step here waits two seconds, twice what LoginFlowTest allows, since most of these steps
     * wait on a back-end reply.
     */
    private void step(String step) throws Exception {
        phone.step(step);
        phone.settle(Duration.ofSeconds(2));
    }

    /**
     * Texts of the whole current window, used in failure messages.
     */
    private List<String> screen() {
        return Phone.texts(phone.current().getWindow().getDecorView());
    }

    /** The row of the screen's list that shows the text. */
    private View row(String text) {
        // Only the list's attached children are searched, so a row scrolled out of the 640dp-tall
        // window cannot be found; the first row whose texts include the text wins.
        ListView list = find(phone.current().getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Phone.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError(text + " is not listed: " + screen());
    }

    /**
     * Depth-first search that tests the view itself before its children and returns the first
     * match, or null when the tree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The back end's answer to the account screens' GET. */
    private String backend(String path) throws Exception {
        // try-with-resources closes the stream, and the whole body is decoded as UTF-8.
        try (InputStream in = new URL(phone.backend.baseUrl() + path + "?accessToken=" + token).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Confirms the purchase dialog, then acknowledges its success. */
    private void confirmAndAcknowledge() throws Exception {
        // The first positive confirms the purchase and the second dismisses the success dialog,
        // each with a two-second wait.
        step("dialog:positive");
        step("dialog:positive");
    }

    @Test
    public void theDashboardFillsInFromTheBackEnd() throws Exception {
        openDrawer();
        // Reads only the drawer content, so other text on screen cannot satisfy the checks; the
        // first assertion prints the drawer's texts on failure.
        List<String> dashboard = Phone.texts(phone.current().findViewById(R.id.menu_drawer_content));
        assertTrue(dashboard.toString(), dashboard.contains("(201) 555-0100"));
        assertTrue(dashboard.contains("Phone line + Data 1 GB"));
        assertTrue(dashboard.contains("100 mins"));
        assertTrue(dashboard.contains("2 services available"));
    }

    @Test
    public void aPlanSwitchedInItsDetailsReachesTheBackEnd() throws Exception {
        openDrawer();
        step("click:btn_manager_plan");
        assertTrue(phone.current() instanceof ManagePlanActivity);
        // Clicking the row itself opens the plan's details, whereas the next test presses the
        // row's button to buy straight from the list.
        row("Phone unlimited").performClick();
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.current() instanceof DetailsActivity);
        step("click:btn_activate");
        confirmAndAcknowledge();
        // The quotes make the check match the plan name as a whole JSON string.
        assertTrue(backend("api/voiceplan").contains("\"Phone unlimited\""));
        // After the acknowledgement the flow returns to the plan list.
        assertTrue(phone.current() instanceof ManagePlanActivity);
    }

    @Test
    public void aPlanSwitchedFromTheListMovesToMyPlans() throws Exception {
        openDrawer();
        step("click:btn_manager_plan");
        // Headers and plans in screen order: the current plan sits under My plans and the other
        // under the available header, and the switch below swaps the two.
        assertEquals(List.of("My plans", "Phone line", "Available voice plans", "Phone unlimited"), titles());
        row("Phone unlimited").findViewById(R.id.button).performClick();
        phone.settle(Duration.ofSeconds(1));
        confirmAndAcknowledge();
        assertTrue(backend("api/voiceplan").contains("\"Phone unlimited\""));
        assertEquals(List.of("My plans", "Phone unlimited", "Available voice plans", "Phone line"), titles());
    }

    /** The plan list's headers and plan names, top down. */
    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        ListView list = phone.current().findViewById(R.id.listview_plans);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row whose divider is visible is recorded by its header text instead of its plan
            // title.
            View title = row.findViewById(R.id.divider).getVisibility() == View.VISIBLE
                    ? row.findViewById(R.id.dividerTitleText) : row.findViewById(R.id.title);
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    @Test
    public void aBundleAccountBuysAnotherBundleFromTheList() throws Exception {
        // Moves the account onto a bundle first, so the plan screen lists bundles instead of voice
        // plans.
        api.replaceBundlePlan("BUNDLE-PHONE", token).execute();
        openDrawer();
        step("click:btn_manager_plan");
        assertEquals(List.of("My plans", "Phone", "Available bundles", "Phone and voicemail"), titles());
        row("Phone and voicemail").findViewById(R.id.button).performClick();
        phone.settle(Duration.ofSeconds(1));
        confirmAndAcknowledge();
        // Checks the purchase through the API's current bundle SKU rather than through the screen.
        assertEquals("BUNDLE-PHONE-VOICEMAIL", api.getCurrentBundlePlan(token).execute().body().getSku());
    }

    @Test
    public void aServiceSubscribedInItsDetailsReachesTheBackEnd() throws Exception {
        openDrawer();
        step("click:btn_manager_services");
        assertTrue(phone.current() instanceof ManageServicesActivity);
        View parental = row("Parental control");
        ListView list = (ListView) parental.getParent();
        // performItemClick goes through the list's item-click listener. indexOfChild equals the
        // adapter position only while the list is unscrolled, which is the case for a screen that
        // has just opened.
        list.performItemClick(parental, list.indexOfChild(parental), 0);
        phone.settle(Duration.ofSeconds(1));
        assertTrue(phone.current() instanceof DetailsActivity);
        step("click:btn_activate");
        confirmAndAcknowledge();
        // Looks for the service's offer code in the service endpoint's reply.
        assertTrue(backend("api/service").contains("OFFER-PARENTAL-01"));
    }

    @Test
    public void theBillingTableShowsFiveTransactionsAndTenMoreEachTime() throws Exception {
        openDrawer();
        step("click:menu_billing");
        TableLayout table = phone.current().findViewById(R.id.transaction_table);
        List<String> rows = Phone.texts(table);
        // The first page shows five charges; pressing more adds ten, making fifteen.
        assertEquals(5, Collections.frequency(rows, "Monthly Charge"));
        step("click:btn_more_transactions");
        // The same table view is read again after the step, so the new rows must be added to it in
        // place.
        rows = Phone.texts(table);
        assertEquals(15, Collections.frequency(rows, "Monthly Charge"));
        // The text just before the last charge label is its date, so the fifteenth transaction is
        // dated Jun 14.
        assertEquals("Jun 14", rows.get(rows.lastIndexOf("Monthly Charge") - 1));
    }

    @Test
    public void supportLinksMailUsAndOpenTheContactPageWithTheToken() throws Exception {
        openDrawer();
        step("click:menu_support");
        // No settle here; peekNextStartedActivity reads the recorded mail intent without removing
        // it.
        phone.step("click:tell_us_link");
        Intent mail = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is the first entry of the EXTRA_EMAIL array.
        assertEquals("support@exampleco.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        step("click:email_behavior");
        assertTrue(phone.current() instanceof WebWrapper);
        WebView page = phone.current().findViewById(R.id.webView);
        // The contact page must load with the signed-in token appended as accessToken.
        assertEquals("https://www.exampleco.example/contact?accessToken=" + token, shadowOf(page).getLastLoadedUrl());
    }
}
