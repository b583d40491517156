/*
 * Runs VoiceMailLauncher on a Robolectric phone where isVoicemailAppInstalled is false. No
 * activity may be started. Instead, an AlertDialog must be showing whose text carries a link
 * ending in the store path for that app's package.
 */
package com.telvelix.phone.ui.voicemail;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The voicemail launcher on a phone without the voicemail app. */
@RunWith(RobolectricTestRunner.class)
public class VoiceMailLauncherTest {

    @Test
    public void withoutTheAppItShowsADialogLinkingToTheStorePage() {
        // A bare Activity is enough to host the launcher and its dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        new VoiceMailLauncher(activity).launchVoicemailApp();
        // Idling runs anything the launcher posted, so the dialog is showing before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(VoiceMailLauncher.isVoicemailAppInstalled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog's view is taken to be a single TextView holding the linked text.
        TextView text = (TextView) shadowOf(dialog).getView();
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.getText().length(), URLSpan.class);
        // An empty span array fails here with ArrayIndexOutOfBoundsException.
        assertTrue(links[0].getURL().endsWith("details?id=com.telvelix.vvm"));
    }
}
