package com.telvelix.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.telvelix.acl2.model.SipConfig;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;

/**
 * The app's link to LinphoneService: wakes it, hands it the SIP account and places calls.
 */
public class ServiceConnectionManager {
    /** Whether the service is being woken for a call (one placed or coming in). */
    public static boolean isWakingServiceForCall;
    /** The number of the last call asked for. */
    private static String lastNumber;
    /** Whether that call waits for the service to run. */
    private static boolean callPending;

    public static void wakeUpTheService(Context context, boolean forCall) {
        isWakingServiceForCall = forCall;
        context.startService(new Intent(context, LinphoneService.class));
    }

    /** Calls sipNumber now, or, when the service is not running, once wakeService has woken it. */
    public static void placeCall(String sipNumber, Context context, boolean wakeService) {
        lastNumber = sipNumber;
        if (LinphoneService.isReady()) {
            LinphoneManager.newOutgoingCall(sipNumber);
        } else {
            callPending = true;
            if (wakeService) {
                wakeUpTheService(context, true);
            }
        }
    }

    /** Places the last call asked for again, anyway (after a warning such as a weak signal). */
    public static void call(Activity activity) {
        if (lastNumber != null) {
            placeCall(lastNumber, activity, true);
        }
    }

    static void placePendingCall() {
        if (callPending) {
            callPending = false;
            LinphoneManager.newOutgoingCall(lastNumber);
        }
    }

    /** Hands the account of a SIP config to the SIP stack. */
    public static void saveCreatedAccount(Context context, SipConfig config) {
        Log.i("Saving the SIP account of " + config.getPhoneNumber());
        LinphonePreferences.instance().saveAccount(
                PhoneNumberFormatter.formatForSip(config.getPhoneNumber(), config.getCountry()), config.getServer());
    }

    public static void cancelVoicemails() {
        NotificationManagerCompat.from(FpopApp.getAppContext()).cancel(StatusBarNotificationManager.VOICEMAIL_NOTIF_ID);
    }
}
