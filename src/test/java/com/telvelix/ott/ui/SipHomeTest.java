/*
 * Tests SipHome, the main screen, after a real configuration run with a set-up account. The cases
 * cover the four icon tabs and the pager they drive, and restoring the selected tab from saved
 * state. They also cover the voicemail offer on the fourth tab, and the routing of dialer, share,
 * messages and marketing intents to a tab or activity. The rest cover removal of duplicate stored
 * texts, search over the texts kept, and the missed-call count on the home-screen widget.
 */
package com.telvelix.ott.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.telvelix.ott.R;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;
import com.telvelix.run.Phone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The main screen after a completed setup: tabs, saved tab, voicemail upsell, routed intents, text clean-up and search, and widget. */
@RunWith(RobolectricTestRunner.class)
public class SipHomeTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        // as on a phone, an activity that the manifest doesn't declare can't be started
        shadowOf(phone.app).checkActivities(true);
        // Every case needs setup to be complete, so ConfigurationServiceV2 runs from a reset
        // status with a configured account before any screen opens.
        phone.allowSetupPermissions();
        ConfigurationServiceV2.setStatus(ConfigurationService.Status.WAITING);
        phone.account("ada@example.com", "secret1", true);
        phone.app.startService(new Intent(phone.app, ConfigurationServiceV2.class).putExtra("SOURCE", "CONFIG_USER"));
        phone.settle(Duration.ofSeconds(1));
    }

    /**
     * Sets SipHome as the intent's target while keeping its action and extras, then returns
     * whichever activity is in front after settling, which may be one that SipHome started.
     */
    private Activity open(Intent intent) throws Exception {
        phone.launch(intent.setClass(phone.app, SipHome.class));
        phone.settle(Duration.ofSeconds(1));
        return phone.current();
    }

    private static TabLayout tabs(Activity home) {
        return home.findViewById(R.id.tabLayout);
    }

    @Test
    public void opensWithFourTabsWithIconsThatSwitchThePager() throws Exception {
        SipHome home = (SipHome) open(new Intent());
        TabLayout tabs = tabs(home);
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        tabs.getTabAt(1).select();
        phone.settle(Duration.ofSeconds(1));
        // Selecting the second tab must move the pager to page 1 and set the action bar title,
        // which carries a leading space.
        assertEquals(1, home.mViewPager.getCurrentItem());
        assertEquals(" Contacts", home.getSupportActionBar().getTitle());
    }

    @Test
    public void theSavedTabIsRestored() {
        // Built directly with Robolectric, because the controller is needed to save the state and
        // recreate the screen from it.
        ActivityController<SipHome> home = Robolectric.buildActivity(SipHome.class).setup();
        tabs(home.get()).getTabAt(2).select();
        Bundle saved = new Bundle();
        home.saveInstanceState(saved);
        // the screen's own record of the tab, without the pager's view state
        Bundle tab = new Bundle();
        // A missing key would give -1, which is not a valid tab and could not pass as 2.
        tab.putInt(SipHome.BUNDLE_TAB_POSITION, saved.getInt(SipHome.BUNDLE_TAB_POSITION, -1));
        assertEquals(2, Robolectric.buildActivity(SipHome.class).setup(tab).get().mViewPager.getCurrentItem());
    }

    @Test
    public void voicemailTabOffersTheServiceAndAddsIt() throws Exception {
        Activity home = open(new Intent());
        // Selecting the fourth tab shows the voicemail offer as a dialog; accepting it must end on
        // a DialogActivity for the completed sign-up and set the temporary voicemail flag.
        tabs(home).getTabAt(3).select();
        phone.settle(Duration.ofSeconds(1));
        phone.step("dialog:positive");
        phone.settle(Duration.ofSeconds(2));

        assertEquals(DialogActivity.class, phone.current().getClass());
        assertEquals("VVM_SIGN_UP_COMPLETE", phone.current().getIntent().getStringExtra(DialogActivity.DialogType.class.getName()));
        assertEquals(Boolean.TRUE, DataStore.get(DataStore.Key.TEMP_HAS_VVM));

        // bought: the voicemail tab doesn't offer it again
        phone.step("dialog:positive");
        phone.settle(Duration.ofSeconds(1));
        // Leaving the tab and selecting it again repeats its check; with the flag set, no dialog
        // may appear.
        tabs(home).getTabAt(0).select();
        tabs(home).getTabAt(3).select();
        phone.settle(Duration.ofSeconds(1));
        assertNull(Phone.dialog());
    }

    @Test
    public void dialSharedTextAndMessagesIntentsAreRouted() throws Exception {
        // The dialer action with a phoneNumber extra lands on page 2, with the number shown in the
        // pager's views.
        SipHome home = (SipHome) open(new Intent("com.telvelix.phone.phone.action.DIALER").putExtra("phoneNumber", "4155550199"));
        assertEquals(2, home.mViewPager.getCurrentItem());
        assertTrue(Phone.texts(home.mViewPager).toString().contains("4155550199"));
        // SipHome routes DIAL, like the messaging actions, to the messages tab
        home.onNewIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4155550123")));
        assertEquals(0, home.mViewPager.getCurrentItem());

        // A shared plain text opens a new message with the text filled in.
        open(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see you at noon"));
        assertEquals(MessageActivity.class, phone.current().getClass());
        assertTrue(Phone.texts(phone.current().getWindow().getDecorView()).toString().contains("see you at noon"));

        open(new Intent("com.telvelix.phone.phone.action.MESSAGES").putExtra("sender", "4155550123"));
        assertEquals(MessageActivity.class, phone.current().getClass());
        // The messages action opens the sender's thread, where the number appears formatted, hence
        // the shorter 555-0123 match.
        assertTrue(Phone.texts(phone.current().getWindow().getDecorView()).toString().contains("555-0123"));

        // An intent that carries only the marketing extra is sent to the web view.
        open(new Intent().putExtra("marketingNotificationIntent", "Home_Menu_Plan_Screen"));
        assertEquals(WebViewActivity.class, phone.current().getClass());
    }

    @Test
    public void startRemovesDuplicateTextsAndSearchOpensTheThreadOfTheOnePicked() throws Exception {
        // The first two texts are identical, so once SipHome has started, the store must hold only
        // two.
        phone.step("sms:6175550142=Meet at the dock at 6");
        phone.step("sms:6175550142=Meet at the dock at 6");
        phone.step("sms:3125550187=Lunch at noon?");
        open(new Intent());
        try (Cursor stored = phone.app.getContentResolver().query(Telephony.Sms.CONTENT_URI, null, null, null, null)) {
            assertEquals(2, stored.getCount());
        }

        // A term that matches no stored text offers no suggestion, so the pick is refused and the
        // harness prints a count of 0.
        phone.step("type:searchView=ferry");
        phone.settle(Duration.ofSeconds(1));
        phone.step("pick:0");
        assertEquals("0", phone.printed("pick refused: (\\d+) suggestion"));

        // A term found in a kept text gives a suggestion; picking it opens that thread, which is
        // checked by the formatted number and the message body.
        phone.step("type:searchView=dock");
        phone.settle(Duration.ofSeconds(1));
        phone.step("pick:0");
        phone.settle(Duration.ofSeconds(1));
        assertEquals(MessageActivity.class, phone.current().getClass());
        String shown = Phone.texts(phone.current().getWindow().getDecorView()).toString();
        assertTrue(shown, shown.contains("555-0142") && shown.contains("Meet at the dock at 6"));
    }

    @Test
    public void widgetShowsTheCountSipHomeSets() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(phone.app);
        int id = shadowOf(widgets).createWidget(MessagingAppWidgetProvider.class, R.layout.messaging_appwidget);
        // The count is a static field, so setting it and calling updateWidget refreshes the widget
        // without opening the screen.
        SipHome.missedCallCount = 3;
        SipHome.updateWidget(phone.app);
        View widget = shadowOf(widgets).getViewFor(id);
        assertEquals("3", ((TextView) widget.findViewById(R.id.counter)).getText().toString());

        // The stored WIDGET_COUNTER is set to 5 first; after clearMissedCallCount, the provider's
        // own onUpdate must still draw 0, not 5.
        DataStore.put(DataStore.Key.WIDGET_COUNTER, 5);
        SipHome.clearMissedCallCount();
        new MessagingAppWidgetProvider().onUpdate(phone.app, widgets, new int[] {id});
        assertEquals("0", ((TextView) shadowOf(widgets).getViewFor(id).findViewById(R.id.counter)).getText().toString());
    }
}
