/*
 * Turns one launch intent into one dialog and then closes itself. onCreate reads a DialogType name
 * from the extras, using the enum's class name as the key, and falls back to GENERAL_ERROR when
 * that fails. It then calls one display method, which builds an AlertDialog or a custom Dialog
 * from a layout. Button handlers start follow-up activities, write flags to DataStore, send
 * Firebase and tracker analytics, and close the activity with finish(). A static ProgressDialog is
 * shared across instances, so one launch can show it and a later launch can dismiss it.
 */
package com.telvelix.phone.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.PhoneRadioType;
import com.telvelix.phone.EnhancedNotification;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.SimStateListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.ott.ui.SipHome;
import com.telvelix.ott.ui.login.LoginActivity;
import com.telvelix.ott.ui.funnel.OTTPhoneNumberSelectionActivity;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.messages.MMSPaywallActivity;
import com.telvelix.phone.ui.outgoingcall.PremiumCallActivity;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DeviceIdUtil;
import com.telvelix.phone.utils.Locator;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.PreferencesWrapper;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

public class DialogActivity extends Activity {
    /**
     * Static so it outlives the instance that created it. A PROGRESS_BAR launch stores the dialog
     * here. A later launch dismisses it: PROGRESS_BAR_CLOSE, the WiFi, no-connection,
     * out-of-minutes and PV cases, or the weak-signal dialog. Each dismissal is wrapped in a try
     * block because the stored dialog may already be closed or its window may be gone.
     */
    private static ProgressDialog progressBarDialog;
    //Default message in case the bundle contains null MESSAGE field.
    private String message = FpopApp.getAppContext().getString(R.string.unidentified_error);

    /**
     * Resolves the dialog type from the extras and calls at most one display method; the chosen
     * method, not onCreate, decides when the activity finishes. Extras other than the type key are
     * read case by case, so a caller must supply the keys its case reads, such as TITLE, MESSAGE,
     * LINK, BUTTON or PHONE_NUMBER.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transparent_layout);
        Log.i("DialogActivity.OnCreate()");

        String dialogTitle = null;
        String dialogMessage;

        // Without extras no dialog type can be read, so no dialog is built and the error is only
        // logged.
        Bundle data = getIntent().getExtras();
        if (data != null) {
            DialogType dialogType;
            try {
                // The extra must hold a constant's exact name. A missing key makes getString
                // return null and valueOf throw NullPointerException. A wrongly cased name such as
                // "general_error" throws IllegalArgumentException. Both are caught just below and
                // turned into GENERAL_ERROR.
                dialogType = DialogType.valueOf(data.getString(DialogType.class.getName()));
                Log.i(String.format("dialogType => %s",dialogType));
            } catch (Exception ex) {
                dialogType = DialogType.GENERAL_ERROR;
                Log.e("No recognized dialogType, falling back to general error.");
            }

            switch (dialogType) {
                case EMAIL_RESET_COMPLETE:
                    displayOKDialog(R.string.success, R.string.email_reset_complete);
                    break;
                case LOGIN_ERROR:
                    displayLoginErrorDialog(R.string.log_in_error_title,R.string.log_in_error);
                    break;
                case TURN_OFF_WIFI:
                    displayOKDialog(R.string.unable_to_complete, R.string.unable_to_register);
                    // The error dialog is built first, then any progress dialog left by an earlier
                    // PROGRESS_BAR launch is closed, so the spinner does not stay on screen behind
                    // it. dismiss() and cancel() are both called, and any exception is ignored
                    // because the static reference may point at a dialog that is already closed.
                    if (progressBarDialog != null) {
                        try{
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        }catch(Exception x){
                        }
                    }
                    break;
                case TURN_OFF_WIFI_OUT_OF_MINUTES:
                    // Same flow as TURN_OFF_WIFI, but with the turn_off_wifi message text; the
                    // shared progress dialog is closed the same way.
                    displayOKDialog(R.string.unable_to_complete, R.string.turn_off_wifi);
                    if (progressBarDialog != null) {
                        try{
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        }catch(Exception x){
                        }
                    }

                    break;
                case WEAK_SIGNAL:
                    // The weak-signal method closes the shared progress dialog itself before
                    // building its own alert.
                    displayWeakSignalDialog();
                    break;
                case NO_CONNECTION:
                    displayOKDialog(R.string.network_not_available,R.string.no_data_connection);
                    if (progressBarDialog != null) {
                        try{
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        }catch(Exception x){
                        }
                    }
                    break;
                case NO_ACTIVE_PHONE:
                    String phoneLink = data.getString("LINK");
                    // TITLE defaults to an empty string here; displayNoActivePhoneDialog treats
                    // empty as missing and uses the failed_to_deliver title instead.
                    String noPhoneNumberDialogTitle = data.getString("TITLE","");
                    displayNoActivePhoneDialog(phoneLink,noPhoneNumberDialogTitle);
                    break;
                case OUT_OF_MINUTES:
                    displayOKDialog(R.string.out_of_pv_min, R.string.no_connection_find_better_one);
                    if (progressBarDialog != null) {
                        try{
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        }catch(Exception x){
                        }
                    }
                    break;
                case INSTALL_SIM_CARD:
                    showUnableToLoginDialog();
                    break;
                case OUT_OF_SMS:
                    displayOutOfSMSDialog();
                    break;
                case INTERNET_CONNECTION_REQUIRED:
                    // The retry label differs from the ok label, so the positive button in
                    // buildAndShowDialog restarts the app through forceRestartApp instead of only
                    // finishing.
                    dialogTitle = getString( R.string.internet_connection_required);
                    dialogMessage = getString(R.string.please_connect_retry);
                    String retry = getResources().getString(R.string.retry);
                    buildAndShowDialog(dialogTitle, dialogMessage, retry);
                    break;
                case INTERNET_CONNECTION_REQUIRED_BOOT:
                    // Boot variant: the positive wait button starts ConfigurationService with
                    // SOURCE=BOOT, and the negative exit button sends the user to the launcher
                    // home screen.
                    dialogTitle = getString(R.string.internet_connection_required);
                    dialogMessage = getString(R.string.please_wait_for_connection);
                    String wait = getResources().getString(R.string.wait_button);
                    String exit = getResources().getString(R.string.menu_exit);
                    buildAndShowDialogBoot(dialogTitle,dialogMessage, wait, exit);
                    break;
                case SHOW_DIALOG_WITH_3_BUTTONS:
                    // BUTTON_1 labels the negative button (emergency messages screen), BUTTON_2
                    // the neutral button (app restart), and BUTTON_3 the positive button
                    // (activation page built by getURL). MESSAGE is parsed as HTML.
                    dialogTitle = data.getString("TITLE");
                    dialogMessage = data.getString("MESSAGE");
                    String dialogMessageButton1Text = data.getString("BUTTON_1");
                    String dialogMessageButton2Text = data.getString("BUTTON_2");
                    String dialogMessageButton3Text = data.getString("BUTTON_3");
                    showDialogWith3Button(dialogTitle, dialogMessage, dialogMessageButton1Text, dialogMessageButton2Text, dialogMessageButton3Text);
                    break;
                case SHOW_DIALOG_WITH_WEB_VIEW_AND_911:
                    // LINK is handed to WebViewActivity as its path with resetAndRestart set; the
                    // second button opens the emergency messages screen.
                    dialogTitle = data.getString("TITLE");
                    dialogMessage = data.getString("MESSAGE");
                    String dialogLink = data.getString("LINK");
                    String buttonText = data.getString("BUTTON");
                    showDialogUsingWebViewAnd911(dialogTitle, dialogMessage, dialogLink, buttonText);
                    break;
                case SHOW_DIALOG_WITH_WEB_VIEW:
                    // Same as the case above, except that the second button only closes instead of
                    // opening the emergency messages screen.
                    dialogTitle = data.getString("TITLE");
                    dialogMessage = data.getString("MESSAGE");
                    String dialogLink2 = data.getString("LINK");
                    String buttonText2 = data.getString("BUTTON");
                    showDialogUsingWebView(dialogTitle, dialogMessage, dialogLink2, buttonText2);
                    break;
                case SHOW_DIALOG_WITH_2_BUTTONS:
                    // Whether the single BUTTON restarts the app depends on its text. If it equals
                    // the ok string, ignoring case, the dialog just closes; any other label runs
                    // forceRestartApp. Callers pick the behaviour through the label they send.
                    dialogTitle = data.getString("TITLE");
                    dialogMessage = data.getString("MESSAGE");
                    String dialogMessageButtonText = data.getString("BUTTON");
                    showDialogWith2Buttons(dialogTitle, dialogMessage, dialogMessageButtonText);
                    break;
                case SHOW_PV_DIALOG:
                    // NUMBER is passed on to PremiumCallActivity if the user chooses to try; the
                    // shared progress dialog is closed after the offer dialog is shown.
                    String number = data.getString("NUMBER");
                    displayPremiumCallOption(number);
                    if (progressBarDialog != null) {
                        try{
                            progressBarDialog.dismiss();
                            progressBarDialog.cancel();
                        }catch(Exception x){
                        }
                    }
                    break;
                case READY_TO_MAKE_CALL:
                    displayOKDialog(R.string.subscription_complete, R.string.ready_to_make_pv_calls, true);
                    break;
                case DEACTIVATING_PV:
                    // Passing R.string.blank as the title makes displayOKDialog skip setTitle, so
                    // the dialog shows a message only.
                    displayOKDialog(R.string.blank, R.string.pv_is_already_active);
                    break;
                case GENERAL_ERROR:
                    String messageText = data.getString("MESSAGE");
                    // An empty or missing MESSAGE falls back to the unidentified_error text held
                    // in the message field. The button label is the ok string, so
                    // buildAndShowDialog only finishes on press instead of restarting the app.
                    messageText = TextUtils.isEmpty(messageText) ? message : messageText;
                    dialogTitle = getResources().getString(R.string.general_error);
                    String positiveButtonText = getResources().getString(R.string.ok);
                    buildAndShowDialog(dialogTitle,messageText,positiveButtonText);
                    break;
                case CALL_ERROR:
                    String phoneNumber = data.getString("PHONE_NUMBER");
                    dialogTitle = getResources().getString(R.string.call_error_dialog_title);
                    // The call_error_dialog_text resource is passed to String.format with the
                    // phone number as its only argument.
                    dialogMessage = String.format(getResources().getString(R.string.call_error_dialog_text), phoneNumber);
                    displayCallErrorDialog(dialogTitle, dialogMessage,phoneNumber);
                    break;
                case CALL_ERROR_BLOCKED_NUMBER:
                    String blockedPhoneNumber = data.getString("PHONE_NUMBER");
                    dialogTitle = getResources().getString(R.string.number_not_supported_title);
                    dialogMessage = String.format(getResources().getString(R.string.number_not_supported_text), blockedPhoneNumber);
                    displayCallErrorDialog(dialogTitle, dialogMessage, blockedPhoneNumber);
                    break;
                case CALL_ERROR_NOT_CONNECTED:
                    // Unlike the two cases above, the message is not formatted with the number.
                    // The number is only used for the dialer that the OK button opens outside OTT.
                    String connectedPhoneNumber = data.getString("PHONE_NUMBER");;
                    dialogTitle = getResources().getString(R.string.number_connected_title);
                    dialogMessage = getResources().getString(R.string.number_connected_text);
                    displayCallErrorDialog(dialogTitle, dialogMessage, connectedPhoneNumber);
                    break;
                case CALL_ERROR_TEMPORARILY_UNAVAILABLE:
                    // This dialog opens the dialer with the number for every app type, unlike
                    // displayCallErrorDialog, which skips the dialer for OTT.
                    String unavailablePhoneNumber = data.getString("PHONE_NUMBER");;
                    dialogTitle = getResources().getString(R.string.temporarily_unavailable_title);
                    dialogMessage = getResources().getString(R.string.temporarily_unavailable_text);;
                    displayTemporarilyUnavailableDialog(dialogTitle, dialogMessage, unavailablePhoneNumber);
                    break;
                case ERROR_LOCATING_ACCOUNT:
                    displayErrorLocatingAccountDialog();
                    break;
                case GET_VVM:
                    displayGetVVMDialog();
                    break;
                case SHOW_OUT_OF_PV_MINUTES_DIALOG:
                    displayOutOfPVMinutesDialog();
                    break;
                case VVM_SIGN_UP_COMPLETE:
                    displayOKDialog(R.string.blank, R.string.ready_to_receive_voicemail);
                    break;
                case SIGN_UP_COMPLETE:
                    displayOKDialog(R.string.blank, R.string.ready_to_send_mms);
                    break;
                case OTT_GLOBAL_300_SIGN_UP_COMPLETE:
                    dialogTitle = getString(R.string.sign_up_complete);
                    dialogMessage = getString(R.string.ready_to_use_global_phone);
                    // getBoolean returns false when IN_SIGNUP is absent. OK then routes to the
                    // home screen for the current app type instead of ViralMessaging.
                    displayOTTGlobalPromoSignUpComplete(dialogTitle,dialogMessage,data.getBoolean("IN_SIGNUP"));
                    break;
                case PROGRESS_BAR:
                    messageText = data.getString("MESSAGE");
                    // Shows an indeterminate progress dialog and leaves this activity open; a
                    // later PROGRESS_BAR_CLOSE launch, or one of the error cases, dismisses it
                    // through the static field.
                    displayProgressBar(messageText);
                    break;
                case PROGRESS_BAR_CLOSE:
                    // Closes the shared progress dialog and finishes this instance without showing
                    // anything else.
                    closeProgressBar();
                    break;
                case SHOW_MISSING_PHONE_NUMBER_DIALOG:
                    displayMissingPhoneNumberDialog();
                    break;
                case SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG:
                    displayMissingMessagingPhoneNumberDialog();
                    break;
                case SHOW_NOTIFICATION_DIALOG:
                    // The nested EXTRAS bundle carries the notification fields, keyed by the names
                    // of EnhancedNotification.NotificationFields constants.
                    Bundle extras = data.getBundle("EXTRAS");
                    displayEnhancedNotificationDialog(extras);
                    break;
                case NO_ENHANCED_NOTIFICATIONS:
                    displayOKDialog(R.string.empty_description,R.string.no_enhanced_notifications);
                    break;
                case SHOW_MISSING_GSM_PHONE_NUMBER_DIALOG:
                    showDialogForGSMMissingPhoneNumber();
                    break;
                case MISSING_MMS_ENTITLEMENT:
                    displayMMSOption();
                    break;
                case UNSUPPORTED_ATTACHMENT_TYPE:
                    displayOKDialog(R.string.unsupported_mms_format, R.string.unsupported_media_format_message);
                    break;
                case INTERNATIONAL_SMS_NOT_SUPPORTED:
                    displayOKDialog(R.string.unsupported_international_sms_title, R.string.international_sms_not_supported_message);
                    break;
                case GROUP_SMS_NOT_SUPPORTED:
                    displayOKDialog(R.string.unsupported_group_sms_title, R.string.group_sms_not_supported_message);
                    break;
                case APP_REVIEW:
                    displayAppReviewDialog();
                    break;
                case INCORRECT_APP_TYPE:
                    dialogTitle = data.getString("TITLE");
                    dialogMessage = data.getString("MESSAGE");
                    displayIncorrectAppTypeDialog(dialogTitle,dialogMessage);
                    break;
                case EMOJI_HELP:
                    displayEmojiHelpDialog();
                    break;
                case CONNECTION_TERMINATED:
                    displayConnectionTerminatedDialog();
                    break;
                case DUAL_SIM_SWITCH_PREFERRED_CALL_SIM:
                    // The keys "Message" here and "Number" below are mixed case and differ from
                    // the upper-case MESSAGE used by other cases. Bundle keys are case-sensitive,
                    // so callers must match them exactly.
                    String messageForDialog = data.getString("Message");
                    displaySwitchCallingSimDialog(messageForDialog);
                    break;
                case DUAL_SIM_FYI_MAKING_VOIP_CALL:
                    String dialedNumber = data.getString("Number");
                    displayDualSimCantMakeCallDialog(dialedNumber);
                    break;
                case FAILED_HFA_AFTER_SIM_CHANGE:
                    displayDoSyncAccountDataDialog();
                    break;
                case NUMBER_CHANGED:
                    displayNumberChangedDialog();
                    break;
                case SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG:
                    displayOrderNewSIMDialog();
                    break;
                case SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL:
                    displayCallCustomerServiceDialog();
                    break;
                case OPTIONAL_UPDATE_DIALOG:
                    // The skip and remind-later buttons store PLAY_STORE_VERSION. NEW_FEATURES,
                    // when not empty, is appended to the message after a blank line.
                    String optionalUpdatePlayStoreVersion = data.getString("PLAY_STORE_VERSION");
                    String optionalUpdateReleaseNotes = data.getString("NEW_FEATURES");
                    displayOptionalUpdateDialog(optionalUpdatePlayStoreVersion,optionalUpdateReleaseNotes);
                    break;
                case FORCED_UPDATE_DIALOG:
                    String forcedUpdatePlayStoreVersion = data.getString("PLAY_STORE_VERSION");
                    String forcedUpdateReleaseNotes = data.getString("NEW_FEATURES");
                    displayForcedUpdateDialog(forcedUpdatePlayStoreVersion,forcedUpdateReleaseNotes);
                    break;
            }

        } else {
            // No dialog is built on this path; only the log entry records it.
            Log.e("The bundle was null!");
        }
    }

    /**
     * Shows a server-driven offer in a custom layout. The description fills the body, the accept
     * and cancel labels come from the extras, and the title is drawn in bold colored HTML. Both
     * buttons store the notification in DataStore under its own data store name and report the
     * choice to Firebase and the tracker before closing.
     */
    private void displayEnhancedNotificationDialog(Bundle extras) {
        Log.i("User clicked on enhanced notification.... display the popup dialog.");
        final String title = extras.getString(EnhancedNotification.NotificationFields.TITLE.name());
        final String description = extras.getString(EnhancedNotification.NotificationFields.DESCRIPTION.name());
        final String shortDescription = extras.getString(EnhancedNotification.NotificationFields.SHORT_DESCRIPTION.name());
        final String acceptButtonLabel = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_BUTTON_LABEL.name());
        final String acceptButtonURL = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_BUTTON_URL.name());
        final String cancelButtonLabel = extras.getString(EnhancedNotification.NotificationFields.CANCEL_BUTTON_LABEL.name());
        final String acceptCallbackURL = extras.getString(EnhancedNotification.NotificationFields.ACCEPT_CALLBACK_URL.name());
        final String impressionCallbackURL = extras.getString(EnhancedNotification.NotificationFields.IMPRESSION_CALLBACK_URL.name());
        final String dataStoreName = extras.getString(EnhancedNotification.NotificationFields.DATA_STORE_NAME.name());
        // One tracker instance is fetched up front and captured by both click handlers as well as
        // by the OPENED report below.
        final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);

        try {
            // Built before the dialog so both click handlers capture the same instance and store
            // it with DataStore.put under its getDataStoreName() key.
            final EnhancedNotification notification =
                    new EnhancedNotification(title,
                            description,
                            shortDescription,
                            acceptButtonLabel,
                            acceptButtonURL,
                            cancelButtonLabel,
                            acceptCallbackURL,
                            impressionCallbackURL,
                            dataStoreName,
                            true );

            final Dialog dialog = new Dialog(this);

            View dialogView = getLayoutInflater().inflate(R.layout.enhanced_notification_dialog, null);

            final Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
            final Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_btn);
            final TextView descriptionTV = (TextView) dialogView.findViewById(R.id.messageText);

            descriptionTV.setText(description);

            okBtn.setText(acceptButtonLabel);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Order on accept: cancel the dialog, save the notification, send both
                    // analytics events, then open the URL and finish the activity.
                    dialog.cancel();
                    DataStore.put(notification.getDataStoreName(), notification);

                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                    analyticsParams.putString("item_action", "ACCEPT");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);

                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ENHANCED_NOTIFICATION")
                            .setAction("ACCEPT")
                            .setLabel(title).build());

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext());
                    if (!isAppWebUrl(acceptButtonURL)) {
                        i.setData(Uri.parse(String.valueOf(acceptButtonURL)));
                    } else if (acceptButtonURL.contains("?")) {
                        i.setData(Uri.parse(acceptButtonURL+"&accessToken="+tokenStorage.getAccessToken()));
                    } else {
                        i.setData(Uri.parse(acceptButtonURL+"?accessToken="+tokenStorage.getAccessToken()));
                    }

                    startActivity(i);
                    finish();
                }
            });

            cancelBtn.setText(cancelButtonLabel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel also saves the notification to DataStore, so the stored record is
                    // written whichever button is pressed; only the analytics action, CANCEL
                    // versus ACCEPT, differs.
                    DataStore.put(notification.getDataStoreName(), notification);
                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
                    analyticsParams.putString("item_action", "CANCEL");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("ENHANCED_NOTIFICATION")
                            .setAction("CANCEL")
                            .setLabel(title).build());
                    dialog.cancel();
                    finish();
                }
            });

            dialog.setContentView(dialogView);

            // Html.fromHtml renders the title in bold with a fixed color. The title text comes
            // straight from the notification extras.
            dialog.setTitle(Html.fromHtml("<b><font color=#00b7f1>"+title+"</font></b>"));
            // Not cancelable, so the back key does nothing and one of the two buttons must be used
            // to leave. Each display therefore ends with a DataStore write and a choice event.
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            dialog.show();
            // The OPENED event is sent only after show() returns. A failure while building the
            // dialog skips it and lands in the catch below.
            Bundle analyticsParams = new Bundle();
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "ENHANCED_NOTIFICATION");
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, title);
            analyticsParams.putString("item_action", "OPENED");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ENHANCED_NOTIFICATION")
                    .setAction("OPENED")
                    .setLabel(title).build());
        } catch (Exception ex) {
            // Any exception while building or showing the dialog is only printed; no dialog
            // appears in that case.
            ex.printStackTrace();
        }
    }

    private boolean isAppWebUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL));
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getAuthority() != null && base.getAuthority().equalsIgnoreCase(target.getAuthority());
    }

    /**
     * ProgressDialog.show creates, shows and returns an indeterminate dialog with an empty title.
     * Storing it in the static field is what lets a different instance close it later. Making it
     * cancelable lets back close it too.
     */
    private void displayProgressBar(String message) {
        progressBarDialog = ProgressDialog.show(this, "", message, true);
        progressBarDialog.setCancelable(true);
    }

    /**
     * Public entry used by PROGRESS_BAR_CLOSE. It closes the shared progress dialog if one was
     * ever stored, and it finishes this activity even when there was nothing to close.
     */
    public void closeProgressBar() {
        Log.i("----------  closing Progres bar ----");
        if (progressBarDialog != null) {
            Log.i("----------  closing..");
            try{
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            }catch(Exception x){
            }
        }
        finish();
    }

    /**
     * Convenience overload that never clears data on OK.
     */
    private void displayOKDialog(int title, int message) {
        displayOKDialog(title, message, false);
    }

    /**
     * OK-only dialog that cannot be cancelled with back. When clearData is true (only
     * READY_TO_MAKE_CALL passes it), PrefsTelveLixUpdate.clearData runs before the dialog
     * closes.
     */
    private void displayOKDialog(int title, int message, final boolean clearData) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (clearData) {
                            // clearData runs before cancel and finish, while this activity can
                            // still serve as its context.
                            PrefsTelveLixUpdate.clearData(DialogActivity.this, false, true);
                        }
                        dialog.cancel();
                        finish();
                    }
                });
        // Callers pass R.string.blank to mean no title; any other id is set as the title.
        if (title != R.string.blank) {
            builder.setTitle(title);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    //This is OK dialog originating from the GRP 300 minutes promo sign up for the OTT app.
    private void displayOTTGlobalPromoSignUpComplete(String title , String message, final boolean inSignupFlow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Routing order matters. The sign-up flow flag wins over app type; then
                        // MESSAGING, then OTT are checked; every other app type goes to the
                        // HOME_GLOBAL_UNREAL action.
                        if (inSignupFlow) {
                            Intent viralIntent = new Intent(DialogActivity.this, ViralMessaging.class);
                            viralIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(viralIntent);
                        } else if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) {
                            startActivity(new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL"));
                        } else if(FpopApp.appType.equals(FpopApp.AppType.OTT)){
                            Log.i("--------- going to SipHome -----------");
                            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
                            // CLEAR_TOP together with SINGLE_TOP reuses a home activity that is
                            // already on the back stack instead of stacking a new copy; NEW_TASK
                            // lets it start in its own task.
                            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                            startActivity(i);
                        }else{
                            Log.i("--------- going to Unreal SipHome -----------");
                            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL");
                            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );
                            startActivity(i);
                        }
                        dialog.cancel();
                        finish();
                    }
                });

        builder.setTitle(title);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * OK just closes. The negative button, labelled retry, reopens LoginActivity with NEW_TASK and
     * CLEAR_TOP so an existing login screen is brought forward.
     */
    private void displayLoginErrorDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                });
        if (title != R.string.blank) {
            builder.setTitle(title);
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Outside the OTT app type, OK opens the dialer prefilled with "tel:" plus the raw number.
     * ACTION_DIAL only fills in the number and does not place the call. In OTT the handler only
     * dismisses the dialog.
     */
    private void displayCallErrorDialog(String dialogTitle, String dialogMessage, final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (!FpopApp.appType.equals(FpopApp.AppType.OTT)) {
                            String phoneUri = "tel:" + phoneNumber ;

                            Intent intent = new Intent(Intent.ACTION_DIAL).addFlags(
                                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.setData(Uri.parse(phoneUri));
                            startActivity(intent);
                            finish();
                        }
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same dialer hand-off as displayCallErrorDialog, but without the app-type check, so OK always
     * opens the dialer before finishing.
     */
    private void displayTemporarilyUnavailableDialog(String dialogTitle, String dialogMessage, final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle).setMessage(dialogMessage).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String phoneUri = "tel:" + phoneNumber ;
                        Intent intent = new Intent(Intent.ACTION_DIAL).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setData(Uri.parse(phoneUri));
                        startActivity(intent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the user to number selection through the SELECT_PHONE_NUMBER implicit action. Some
     * activity must declare that action for startActivity to resolve.
     */
    private void displayMissingPhoneNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.phone_number_required)).setMessage(getResources().getString(R.string.order_phone_number_text)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent selectNumberIntent = new Intent("com.telvelix.phone.ui.action.SELECT_PHONE_NUMBER");
                        selectNumberIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(selectNumberIntent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same title and text as displayMissingPhoneNumberDialog, but targets
     * OTTPhoneNumberSelectionActivity explicitly instead of an implicit action.
     */
    private void displayMissingMessagingPhoneNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.phone_number_required)).setMessage(getResources().getString(R.string.order_phone_number_text)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent selectNumberIntent = new Intent(DialogActivity.this, OTTPhoneNumberSelectionActivity.class);
                        selectNumberIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(selectNumberIntent);
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Closes any shared progress dialog first so it does not sit over the weak-signal prompt.
     * Unlike the dismissals in onCreate, a failure here prints its stack trace.
     */
    private void displayWeakSignalDialog() {
        if (progressBarDialog != null) {
            Log.i("----------  closing PBD..");
            try{
                progressBarDialog.dismiss();
                progressBarDialog.cancel();
            }catch(Exception x){
                x.printStackTrace();
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.weak_signal_text)).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.call_anyway), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ServiceConnectionManager.call(DialogActivity.this);
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.end), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setTitle(getResources().getString(R.string.weak_signal_title));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Upgrade opens WebViewActivity on the account plan page with campaign parameters; Cancel just
     * closes.
     */
    private void displayOutOfSMSDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.out_of_sms).setCancelable(false)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(DialogActivity.this, WebViewActivity.class);
                        // The path is acct_plan_url followed by a utm_source chosen from the app
                        // type (Messaging, OTT, or UNREAL for any other type), then fixed medium,
                        // campaign and term parameters. For OTT it reads
                        // <acct_plan_url>?utm_source=OTT&utm_medium=Android&utm_campaign=Out_of_SMS&utm_term=Edit_My_Plan,
                        // so acct_plan_url is expected to carry no query of its own.
                        intent.putExtra("path", new StringBuilder().append(getResources().getString(R.string.acct_plan_url)).append(FpopApp.appType.equals(FpopApp.AppType.MESSAGING) ? ("?utm_source=Messaging") : FpopApp.appType.equals(FpopApp.AppType.OTT) ? ("?utm_source=OTT") : ("?utm_source=UNREAL")).append("&utm_medium=Android&utm_campaign=Out_of_SMS&utm_term=Edit_My_Plan").toString());
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setTitle(R.string.failed_to_deliver);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Offers Sync Now, which clears cached account data and restarts at the splash screen, or a
     * shortcut to the emergency messages screen. An empty title falls back to failed_to_deliver.
     */
    private void displayNoActivePhoneDialog(final String link, final String title) {
        // The stored registration state is deleted as soon as the dialog is shown, not only on
        // Sync Now. Leaving through the emergency button also leaves no registration state behind.
        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
        String dialogTitle = title;

        if (TextUtils.isEmpty(title)) {
            dialogTitle = getString(R.string.failed_to_deliver);
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_active_phone_text)
                .setCancelable(false)
                .setPositiveButton(R.string.sync_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Sync Now deletes REGISTRATION_STATE again along with ACCOUNT_INFO and
                        // evicts every entry in the API service's response cache, so the splash
                        // screen starts from fresh data. An IOException from eviction is printed
                        // and the restart still goes ahead.
                        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                        DataStore.delete(DataStore.Key.ACCOUNT_INFO);
                        try {
                            TelveLixApiService.instance.getCache().evictAll();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        // CLEAR_TOP, SINGLE_TOP and NEW_TASK bring the splash activity to the
                        // front and remove any activities above it if it is already on the stack.
                        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );

                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // LAST_CHECK is reset to 0 before the messages screen opens; every
                        // emergency button in this class does the same reset.
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);

                        // The emergency shortcut opens the app's MESSAGES action with sender "911"
                        // and an empty body, in a new task.
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .show();
        // The message TextView exists only once the dialog is shown, so centering and link
        // handling come after show(). LinkMovementMethod makes links in the text tappable, and it
        // is installed only when some activity can view the app's web URL, as checked by
        // isUriAvailable.
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Same Sync Now path as the no-active-phone dialog, but without an emergency button.
     * REGISTRATION_STATE is likewise deleted on display and again on press.
     */
    private void displayNumberChangedDialog() {
        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
        String dialogTitle = getString(R.string.phone_number_changed);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.no_active_phone_sync_data)
                .setCancelable(false)
                .setPositiveButton(R.string.sync_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        DataStore.delete(DataStore.Key.REGISTRATION_STATE);
                        DataStore.delete(DataStore.Key.ACCOUNT_INFO);
                        try {
                            TelveLixApiService.instance.getCache().evictAll();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK );

                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Call Anyway places the call through ServiceConnectionManager.call; End only closes.
     */
    private void displayOutOfPVMinutesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.out_of_pv_min_popup_msg).setCancelable(false)
                .setPositiveButton(R.string.call_anyway_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Log.i("Placing call anyway...");
                        ServiceConnectionManager.call(DialogActivity.this);
                        finish();
                    }
                })
                .setNegativeButton(R.string.end_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setTitle(R.string.out_of_pv_min_title);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Generic alert with an HTML message, a caller-chosen positive button and an emergency button.
     * The positive button's action is picked by its label, so a caller chooses between closing and
     * restarting through the text it passes.
     */
    private void buildAndShowDialog(String dialogTitle, String dialogMessage, final String positiveButtonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(dialogTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(dialogMessage))
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Compared, ignoring case, with the localized ok string. GENERAL_ERROR
                        // passes exactly that string and just finishes;
                        // INTERNET_CONNECTION_REQUIRED passes the retry label and falls through to
                        // forceRestartApp.
                        if (positiveButtonText.equalsIgnoreCase(getResources().getString(R.string.ok))){
                            dialog.cancel();
                            finish();
                        } else{
                            dialog.cancel();
                            forceRestartApp();
                        }

                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        // Links become tappable only when the app web URL resolves to an activity; otherwise the
        // text stays plain.
        if (isUriAvailable(this,getApplicationContext().getString(R.string.PROTOCOL) +
                "://" + getApplicationContext().getString(R.string.WEB_URL) )) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Boot-time variant with no emergency button: the positive button starts ConfigurationService,
     * and the negative one leaves to the launcher.
     */
    private void buildAndShowDialogBoot(String dialogTitle, String dialogMessage, final String positiveButtonText, String negativeButtonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)

                .setTitle(dialogTitle)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(dialogMessage))
                .setCancelable(false)
                .setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used so the service start does not hang on
                        // this activity, which finishes right after.
                        Context context = FpopApp.getAppContext();
                        // start the configuration service.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // From Android O, a service started from the background must go
                            // through startForegroundService and then call startForeground
                            // promptly; earlier versions use plain startService with the same
                            // SOURCE=BOOT extra.
                            context.startForegroundService(new Intent(context, ConfigurationService.class)
                                    .putExtra("SOURCE", "BOOT"));

                        } else {
                            context.startService(new Intent(context, ConfigurationService.class)
                                    .putExtra("SOURCE", "BOOT"));
                        }
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(negativeButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // finish() runs before the home intent is started. finish only schedules
                        // the close, so startActivity still works afterwards. ACTION_MAIN with
                        // CATEGORY_HOME opens the launcher.
                        dialog.cancel();
                        finish();
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                })
                .show();




        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(this,getApplicationContext().getString(R.string.PROTOCOL) +
                "://" + getApplicationContext().getString(R.string.WEB_URL) )) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Resolves an ACTION_VIEW intent for the URI with no flags and reports whether any activity
     * would handle it. Only the boolean is returned, not the resolved activity.
     */
    public boolean isUriAvailable(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri));
        if (context.getPackageManager().resolveActivity(intent, 0) != null) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Restarts by launching the package's own launch intent with CLEAR_TOP, which removes
     * activities above an existing launcher activity, and then finishes this one.
     */
    private void forceRestartApp(){
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mStartActivity);
        finish();
    }

    /**
     * Button roles are fixed by position. button1Text is the negative emergency button,
     * button2Text the neutral restart button, and button3Text the positive button that opens the
     * getURL activation link in an external viewer.
     */
    private void showDialogWith3Button(String title, String message, String button1Text, String button2Text,
                                       String button3Text) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setNegativeButton(button1Text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("Launching 911 call...");
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(button2Text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.i("Forcing restart of the app.");
                        dialog.cancel();
                        forceRestartApp();
                    }
                })
                .setPositiveButton(button3Text, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Log.i("Launching AccountActivationActivity...");
                        // getURL runs only on press, so the device identifiers, zip code and email
                        // reflect the moment of the click.
                        String finalURL = getURL().toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(finalURL));
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .show();
        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this,getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) )){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private StringBuilder getURL() {
        String email = null;
        // The email is looked up only when READ_CONTACTS is granted; otherwise it stays null and
        // the email parameter is left out.
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            //do nothing
        } else {
            AndroidUser androidUser = new AndroidUser(DialogActivity.this);
            email = androidUser.getEmail();
        }

        String utmParams;
        // UNREAL uses utm_source=UNREAL; every other app type uses utm_source=carrier. Both start
        // with '&' because each branch below adds a '?' parameter first.
        if (FpopApp.appType.equals(FpopApp.AppType.UNREAL)) {
            utmParams = "&utm_source=UNREAL&utm_medium=mobileactivate";
        } else {
            utmParams = "&utm_source=carrier&utm_medium=mobileactivate";
        }

        Locator locator = new Locator();
        String zipCode = locator.getZipCode(DialogActivity.this);

        StringBuilder url = new StringBuilder(getApplicationContext().getString(R.string.PROTOCOL));
        url.append("://");
        url.append(getApplicationContext().getString(R.string.WEB_URL));
        url.append("/activate");

        // SubscriptionManager needs API 22 (LOLLIPOP_MR1). This check runs before the radio-type
        // checks, so a phone with more than one active subscription never gets a macId, even on
        // CDMA or GSM.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) && (SubscriptionManager.from(this).getActiveSubscriptionInfoList() != null && SubscriptionManager.from(this).getActiveSubscriptionInfoList().size() > 1)) {
            url.append("?utm_campaign=" + DeviceIdUtil.getAppVersionName(DialogActivity.this));
            url.append(utmParams);
        } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_CDMA){
            url.append("?macId=" + DeviceIdUtil.getDeviceId(DialogActivity.this));
            url.append("&utm_campaign=" + DeviceIdUtil.getAppVersionName(DialogActivity.this));
            url.append(utmParams);
        } else if (DeviceIdUtil.getDevicePhoneType() == PhoneRadioType.PHONE_TYPE_GSM){
            String deviceICCID = DeviceIdUtil.getDeviceICCID(DialogActivity.this);
            if (deviceICCID != null){
                url.append("?macId=".concat(deviceICCID));
            }
            // Without an ICCID the query string starts here.
            url.append((deviceICCID != null ? "&" : "?") + "utm_campaign=" + DeviceIdUtil.getAppVersionName(DialogActivity.this));
            url.append(utmParams);
        } else {
            url.append("?utm_campaign=" + DeviceIdUtil.getAppVersionName(DialogActivity.this));
            url.append(utmParams);
        }

        // Appended last, each only when known; a null zip from Locator or a null email leaves its
        // parameter out.
        if (zipCode != null) {
            url.append("&zipCode=".concat(zipCode));
        }
        if (email != null){
            url.append("&email=".concat(email));
        }
        return url;
    }

    /**
     * The positive button opens WebViewActivity on the given link with resetAndRestart=true; the
     * negative button opens the emergency messages screen. The message is set as plain text,
     * unlike the 3-button and 2-button variants, which parse it as HTML.
     */
    private void showDialogUsingWebViewAnd911(String title, String message, final String link, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(DialogActivity.this, WebViewActivity.class);
                        intent.putExtra("path", link);
                        intent.putExtra("resetAndRestart", true);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this,getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) )){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Like showDialogUsingWebViewAnd911, but the second button uses the platform cancel label and
     * only closes the activity.
     */
    private void showDialogUsingWebView(String title, String message, final String link, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Intent intent = new Intent(DialogActivity.this, WebViewActivity.class);
                        intent.putExtra("path", link);
                        intent.putExtra("resetAndRestart", true);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this,getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) )){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Retry restarts the app through forceRestartApp; Dismiss only closes.
     */
    private void showDialogForGSMMissingPhoneNumber() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.phone_number_required))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getResources().getString(R.string.gsm_missing_number_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        forceRestartApp();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.dismiss), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this,getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) )){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    /**
     * Same label-driven behaviour as buildAndShowDialog. A BUTTON equal to the ok string, ignoring
     * case, closes the activity; any other label restarts the app.
     */
    private void showDialogWith2Buttons(String title, String message, String buttonText) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (buttonText.equalsIgnoreCase(getResources().getString(R.string.ok))){
                            dialog.cancel();
                            finish();
                        } else{
                            dialog.cancel();
                            forceRestartApp();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this,getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL) )){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }


    /**
     * OK closes; Retry reopens LoginActivity with NEW_TASK and CLEAR_TOP. TITLE and MESSAGE come
     * from the intent, and the message is parsed as HTML.
     */
    private void displayIncorrectAppTypeDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
        if (isUriAvailable(DialogActivity.this, getString(R.string.PROTOCOL) + "://" + getString(R.string.WEB_URL))){
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }


    }

    /**
     * Three exits: manual login opens LoginActivity, the emergency button opens the messages
     * screen, and Cancel just closes. Unlike the similar dialogs, no link handling is installed on
     * the message.
     */
    private void displayErrorLocatingAccountDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.couldnt_locate_account_dialog_title))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getString(R.string.couldnt_locate_account_dialog_text))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.manual_login), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.emergency_text), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.LAST_CHECK, 0L);
                        Intent intent = new Intent( "com.telvelix.phone.phone.action.MESSAGES" );
                        intent.putExtra( "sender", "911" );
                        intent.putExtra( "body", "" );
                        intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                        startActivity( intent );
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        textView.setGravity(Gravity.CENTER);
    }

    /**
     * Chooses between two dialogs by country. getUserCountry's SIM or network country is tried
     * first. If that gives nothing, the device locale's country is looked up. An unrecognized name
     * leaves the country null, which selects the non-US dialog.
     */
    private void showUnableToLoginDialog() {
        Country userCountry = getUserCountry(DialogActivity.this);
        if (userCountry == null) {
            try {
                userCountry = Country.getCountryFromEnumName(getResources().getConfiguration().locale.getCountry());
            } catch (Country.UnrecognizedCountryNameException e) {
                e.printStackTrace();
            }
        }
        if (!(userCountry == null) && userCountry.equals(Country.US)) {

            try {
                // The GUID user property is set on the shared FpopApp.mFirebaseAnalytics. If that
                // instance does not exist yet, FirebaseApp is initialized, and the instance is
                // created and stored first. Any failure is printed and sent to Crashlytics, and
                // the dialog is still shown.
                if (FpopApp.mFirebaseAnalytics != null) {
                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                } else {
                    FirebaseApp.initializeApp(FpopApp.getAppContext());
                    // Obtain the FirebaseAnalytics instance.
                    FpopApp.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                    // Sets the GUID user property.
                    FpopApp.mFirebaseAnalytics.setUserProperty("GUID", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
                }
            } catch (Exception x) {
                x.printStackTrace();
                Crashlytics.logException(x);
            }

            // Each step reports a named button event: sim_dlg_display when shown, then
            // sim_dlg_getsim_tap or sim_dlg_login_tap for the choice made.
            FirebaseTracking.reportButtonClick(DialogActivity.this, "sim_dlg_display");
            AlertDialog dialog = new AlertDialog.Builder(DialogActivity.this)
                    .setTitle(R.string.unable_to_detect_sim)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(R.string.free_service)
                    .setCancelable(false)
                    .setPositiveButton(R.string.get_a_sim, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseTracking.reportButtonClick(DialogActivity.this, "sim_dlg_getsim_tap");
                            // The offer URL query is built from the stored referrer string, the
                            // device name, Build.VERSION.SDK_INT under utm_devicemodel, and the
                            // stored GUID under utm_pid.
                            final String encodedReferrerString = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
                            String deviceName = "&utm_device=" + DeviceIdUtil.getDeviceName();
                            String deviceModel = "&utm_devicemodel=" + Build.VERSION.SDK_INT;
                            String guid = "&utm_pid=" + DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
                            StringBuilder reorderURL = new StringBuilder("https://www.carrier.example/offer/free-sim-1");
                            // With a referrer the query reads
                            // ?<referrer>&utm_device=<name>&utm_devicemodel=<sdk>&utm_pid=<guid>.
                            // Without one, every '&' is stripped from the device-name part, so the
                            // query starts ?utm_device=<name>. Any ampersand inside the device
                            // name itself is stripped as well.
                            if (!StringUtils.isEmpty(encodedReferrerString)) {
                                reorderURL.append("?").append(encodedReferrerString).append(deviceName).append(deviceModel).append(guid);
                            } else {
                                deviceName = deviceName.replace("&", "");
                                reorderURL.append("?").append(deviceName).append(deviceModel).append(guid);
                            }

                            String finalURL = reorderURL.toString();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(finalURL));
                            startActivity(intent);
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.login, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            FirebaseTracking.reportButtonClick(DialogActivity.this, "sim_dlg_login_tap");
                            Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.cancel();
                            finish();
                        }
                    })
                    .create();

            // getButton is called after show(), once the dialog's buttons exist, and the null
            // check guards the lookup. The Get a SIM button is then painted with the brand green
            // background and white text.
            dialog.show();
            Button get_a_sim_Btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            if (get_a_sim_Btn != null) {
                get_a_sim_Btn.setBackgroundColor(getResources().getColor(R.color.brand_green));
                get_a_sim_Btn.setTextColor(getResources().getColor(R.color.white));
            }

        } else {
            // Outside the US, or when no country is known, a plain missing-SIM alert offers OK or
            // manual login and sends no analytics.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.missing_sim_card)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setMessage(R.string.install_sim_message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.manual_login, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.cancel();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Returns the Country for the SIM's ISO code, lower-cased with Locale.US, when that code has
     * exactly two letters. Otherwise, on non-CDMA phones, it tries the network ISO code the same
     * way. Any exception, including an unrecognized code, yields null. For example, a SIM ISO of
     * "US" is looked up as "us".
     */
    public Country getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return Country.getCountryFromEnumName(simCountry.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not CDMA
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return Country.getCountryFromEnumName(networkCountry.toLowerCase(Locale.US));
                }
            }
        } catch (Exception e) { }
        return null;
    }

    /**
     * Custom upsell dialog with three choices: try PV, which opens PremiumCallActivity for the
     * number; call anyway; or end. Ticking the never-show checkbox before call or end hides this
     * offer for a configured number of days.
     */
    private void displayPremiumCallOption(final String number) {

        Log.i("Signal is weak, display week signal dialog");
        final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        try {
            final Dialog dialog = new Dialog(this);

            View dialogView = getLayoutInflater().inflate(R.layout.premium_voice_offer_dialog, null);

            final Button tryBn = (Button) dialogView.findViewById(R.id.try_btn);
            final Button callBtn = (Button) dialogView.findViewById(R.id.call_btn);
            final Button endBtn = (Button) dialogView.findViewById(R.id.end_btn);
            final CheckBox never_show = (CheckBox) dialogView.findViewById(R.id.never_show_cb);

            tryBn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Try only closes and hands the number to PremiumCallActivity; the never-show
                    // checkbox is not read on this path.
                    dialog.cancel();

                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                    analyticsParams.putString("item_action", "TRYPREMIUM");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
                    FirebaseTracking.reportButtonClick(getApplicationContext(),
                            "pv_dlg_incall_try_tap",
                            DialogActivity.this,
                            "PV_Upsell_Dialog");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PREMIUM_VOICE")
                            .setAction("PV_POP_TRYPREMIUM")
                            .build());

                    final Intent i = new Intent(DialogActivity.this, PremiumCallActivity.class);
                    i.putExtra("phoneNumber", number);
                    startActivity(i);
                    finish();
                }
            });

            callBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                    analyticsParams.putString("item_action", "REGULARCALL");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
                    FirebaseTracking.reportButtonClick(getApplicationContext(),
                            "pv_dlg_incall_regularcall_tap",
                            DialogActivity.this,
                            "PV_Upsell_Dialog");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PREMIUM_VOICE")
                            .setAction("PV_POP_REGULARCALL")
                            .build());

                    if (never_show.isChecked()) {

                        Bundle analyticsParams2 = new Bundle();
                        analyticsParams2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                        analyticsParams2.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                        analyticsParams2.putString("item_action", "NEVERDISPLAYAGAIN");
                        FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams2);
                        FirebaseTracking.reportButtonClick(getApplicationContext(),
                                "pv_dlg_incall_neverask_check",
                                DialogActivity.this,
                                "PV_Upsell_Dialog");

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("PREMIUM_VOICE")
                                .setAction("PV_POP_NEVERDISPLAYAGAIN")
                                .build());

                        // HIDE_PV_DIALOG holds an absolute expiry in epoch milliseconds: now plus
                        // upsell_notification_hide_days. With a resource value of 30, this adds 30
                        // × 86,400,000 = 2,592,000,000 ms to the current time.
                        int hideDays = getResources().getInteger(R.integer.upsell_notification_hide_days);
                        DataStore.put(DataStore.Key.HIDE_PV_DIALOG, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(hideDays));
                    }

                    dialog.cancel();
                    Log.i("Placing call anyway...");
                    // The call is placed after the dialog is cancelled and any hide time is saved;
                    // then the activity finishes.
                    ServiceConnectionManager.call(DialogActivity.this);
                    finish();
                }
            });

            endBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle analyticsParams = new Bundle();
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                    analyticsParams.putString("item_action", "END");
                    FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
                    FirebaseTracking.reportButtonClick(getApplicationContext(),
                            "pv_dlg_incall_endcall_tap",
                            DialogActivity.this,
                            "PV_Upsell_Dialog");
                    tracker.send(new HitBuilders.EventBuilder()
                            .setCategory("PREMIUM_VOICE")
                            .setAction("PV_POP_END")
                            .build());

                    // Same hide expiry as the call branch, computed from the same resource, but
                    // stored before the NEVERDISPLAYAGAIN reports.
                    if (never_show.isChecked()) {
                        int hideDays = getResources().getInteger(R.integer.upsell_notification_hide_days);
                        DataStore.put(DataStore.Key.HIDE_PV_DIALOG, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(hideDays));

                        Bundle analyticsParams2 = new Bundle();
                        analyticsParams2.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
                        analyticsParams2.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
                        analyticsParams2.putString("item_action", "NEVERDISPLAYAGAIN");
                        FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams2);
                        FirebaseTracking.reportButtonClick(getApplicationContext(),
                                "pv_dlg_incall_neverask_check",
                                DialogActivity.this,
                                "PV_Upsell_Dialog");
                    }

                    dialog.cancel();
                    finish();
                }
            });

            dialog.setContentView(dialogView);
            // The title is the weak_network_connection string wrapped in bold colored HTML.
            dialog.setTitle(Html.fromHtml("<b><font color=#00b7f1>"+ getResources().getString(R.string.weak_network_connection)+"</font></b>"));
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            dialog.show();
            // After show(), DISPLAY is sent to Firebase through both the offer and button-click
            // reports, and a PREMIUM_VOICE_PV_POP_DISPLAY screen view goes to the tracker.
            Bundle analyticsParams = new Bundle();
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "PREMIUM_VOICE");
            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "PREMIUM_VOICE_POPUP");
            analyticsParams.putString("item_action", "DISPLAY");
            FirebaseTracking.reportPresentOffer(getApplicationContext(), analyticsParams);
            FirebaseTracking.reportButtonClick(getApplicationContext(),
                    "pv_dlg_incall_display",
                    DialogActivity.this,
                    "PV_Upsell_Dialog");

            tracker.setScreenName("PREMIUM_VOICE_PV_POP_DISPLAY");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get App opens the store listing for the VVM app; Cancel just closes.
     */
    private void displayGetVVMDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.get_vvm_title)
                .setMessage(R.string.get_vvm_text)
                .setCancelable(false)
                .setPositiveButton(R.string.get_app, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvelix.vvm"));
                        startActivity(intent);

                        // Flag a refresh for when the user returns after installing the VVM app.
                        DataStore.put(DataStore.Key.REFRESH_AFTER_VVM_INSTALL, true);

                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .show();
    }

    /**
     * MMS upsell built from a layout that also holds a send button. That button is hidden here, so
     * only try and end remain: try opens MMSPaywallActivity and end just closes.
     */
    private void displayMMSOption() {
        try {
            final Dialog dialog = new Dialog(this);

            Log.i("No MMS entitlement, display upsell dialog");

            View dialogView = getLayoutInflater().inflate(R.layout.mms_offer_dialog, null);

            final Button tryBn = (Button) dialogView.findViewById(R.id.try_btn);
            final Button sendBtn = (Button) dialogView.findViewById(R.id.send_btn);
            final Button endBtn = (Button) dialogView.findViewById(R.id.end_btn);
            sendBtn.setVisibility(View.GONE);

            tryBn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();

                    // launch MMS paywall
                    final Intent i = new Intent(DialogActivity.this, MMSPaywallActivity.class);
                    startActivity(i);
                    finish();
                }
            });

            endBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    finish();
                }
            });

            dialog.setContentView(dialogView);
            dialog.setTitle(getResources().getString(R.string.mms_option_dialog_title));
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two-stage rating flow on one button. The first press, labelled lower_case_submit, locks the
     * rating and swaps the header to a thank-you or apology text. The second press, labelled next,
     * sends ratings of 4 or more to the store and lower ones to a comments dialog that emails
     * feedback. Cancel resets the review counters.
     */
    private void displayAppReviewDialog() {
        final Dialog dialog = new Dialog(this);

        View dialogView = getLayoutInflater().inflate(R.layout.app_review_dialog, null);

        final TextView headerTV = (TextView) dialogView.findViewById(R.id.review_header_tv);
        final RatingBar ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingbar);
        final TextView ratingTV = (TextView) dialogView.findViewById(R.id.rating_tv);
        final Button submitReviewBn = (Button) dialogView.findViewById(R.id.submit_review_btn);
        final Button cancelReviewBn = (Button) dialogView.findViewById(R.id.review_cancel_btn);
        // Only UNREAL gets the rounded-corner submit button background.
        if (FpopApp.appType.equals(FpopApp.AppType.UNREAL)) {
            submitReviewBn.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners));
        }

        final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);

        submitReviewBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button btn = (Button) v;

                // A zero rating blocks both stages with a toast and leaves the dialog open.
                if(ratingBar.getRating() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_star_rating), Toast.LENGTH_SHORT).show();

                } else {
                    // The stage is read from the button's current text. The first branch needs an
                    // exact match with lower_case_submit, so the layout's initial label must be
                    // that string. The second branch matches next ignoring case.
                    if(btn.getText().toString().equals(getString(R.string.lower_case_submit))) {
                        Bundle analyticsParams = new Bundle();
                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
                        analyticsParams.putString("item_action", "SUBMIT_CLICK");
                        FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("APP_REVIEW_DIALOG")
                                .setAction("APP_REVIEW_SUBMIT_CLICK")
                                .build());

                        btn.setText(getString(R.string.next));
                        ratingTV.setText("");
                        // setIsIndicator(true) stops the rating from changing between the two
                        // presses, so the second press sees the value the header was chosen from.
                        ratingBar.setIsIndicator(true);

                        // Ratings of 4 and up count as good: 4.0 shows the thank-you text, while
                        // 3.0 shows the apology.
                        if(ratingBar.getRating() >= 4) {
                            headerTV.setText(getString(R.string.good_review_thank_your_text));
                        } else {
                            headerTV.setText(getString(R.string.apology_bad_review_text));
                        }
                        headerTV.setGravity(Gravity.CENTER);

                    } else if(btn.getText().toString().equalsIgnoreCase(getString(R.string.next))) {
                        dialog.dismiss();
                        if (ratingBar.getRating() >= 4) {
                            Bundle analyticsParams = new Bundle();
                            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
                            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
                            analyticsParams.putString("item_action", "SUBMIT_RATING_IN_STORE_CLICK");
                            FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("APP_REVIEW_DIALOG")
                                    .setAction("APP_REVIEW_SUBMIT_RATING_IN_STORE_CLICK")
                                    .build());

                            PreferencesWrapper preferencesWrapper = new PreferencesWrapper(DialogActivity.this);
                            preferencesWrapper.setPreferenceBooleanValue("review_submitted", true);
                            final String appPackageName = getApplicationContext().getPackageName();
                            Uri uri = Uri.parse("market://details?id=" + appPackageName);
                            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                            if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                                startActivity(goToMarket);
                            }
                            finish();

                        } else {
                            // Lower ratings open a second, non-cancelable dialog for written
                            // comments; the first dialog has already been dismissed at this point.
                            final Dialog dialog2 = new Dialog(DialogActivity.this);

                            View dialogView = getLayoutInflater().inflate(R.layout.app_review_comments_dialog, null);
                            final EditText edittxt = (EditText) dialogView.findViewById(R.id.review_comment_edittxt);
                            final Button submitButton = (Button) dialogView.findViewById(R.id.submit_review_btn);
                            final Button cancelButton = (Button) dialogView.findViewById(R.id.review_cancel_btn);
                            if (FpopApp.appType.equals(FpopApp.AppType.UNREAL)) {
                                submitButton.setBackground(getResources().getDrawable(R.drawable.button_rounded_corners));
                            }

                            submitButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Blank or whitespace-only comments are rejected with a toast,
                                    // and the comments dialog stays open.
                                    if(edittxt.getText().toString().trim().equals("")) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.comments_can_not_be_empty), Toast.LENGTH_SHORT).show();

                                    } else {
                                        Bundle analyticsParams = new Bundle();
                                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW_COMMENTS");
                                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                                        analyticsParams.putString("item_action", "EMAIL_COMMENTS_AND_SUGGESTIONS_CLICK");
                                        FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                                        tracker.send(new HitBuilders.EventBuilder()
                                                .setCategory("APP_REVIEW_COMMENTS_DIALOG")
                                                .setAction("APP_REVIEW_COMMENTS_DIALOG_EMAIL_COMMENTS_AND_SUGGESTIONS_CLICK")
                                                .build());
                                        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(DialogActivity.this);
                                        preferencesWrapper.setPreferenceBooleanValue("review_submitted", true);

                                        // The email body is the comment, a blank line, then lines
                                        // for the account phone number, OS release, app version
                                        // and device name. The phone number comes from the
                                        // AccountInfo stored in DataStore, so an account must be
                                        // stored.
                                        AccountInfo ai = (AccountInfo) DataStore.get(DataStore.Key.ACCOUNT_INFO);
                                        final String message = edittxt.getText().toString() + "\n\n" +
                                                getString(R.string.phone_number) + ": " + ai.getPhoneNumber() + "\n" +
                                                getString(R.string.os_version) + ": " + Build.VERSION.RELEASE + "\n" +
                                                getString(R.string.app_version) + ": " + DeviceIdUtil.getAppVersionName(getApplicationContext()) + "\n" +
                                                getString(R.string.device_name) + ": " + DeviceIdUtil.getDeviceName();
                                        Intent email = new Intent(Intent.ACTION_SEND);
                                        email.setType("message/rfc822");
                                        // The recipient depends on the app type: MESSAGING and OTT
                                        // share one feedback address, and every other type uses
                                        // another.
                                        email.putExtra(Intent.EXTRA_EMAIL, (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT)) ? new String[]{"androidfeedback@carrier.example"} : new String[]{"androidfeedback@mobile-two.example"});
                                        email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.comments_suggestions));
                                        email.putExtra(Intent.EXTRA_TEXT, message );
                                        // createChooser lets the user pick a mail app. If none is
                                        // installed, ActivityNotFoundException is caught and a
                                        // toast is shown; the activity still finishes.
                                        try {
                                            startActivity(Intent.createChooser(email, getString(R.string.send_comments)));
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(getApplicationContext(), getString(R.string.no_email_clients), Toast.LENGTH_SHORT).show();
                                        }
                                        dialog.dismiss();
                                        finish();
                                    }
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Bundle analyticsParams = new Bundle();
                                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW_COMMENTS");
                                    analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                                    analyticsParams.putString("item_action", "CANCEL_CLICK");
                                    FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                                    tracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("APP_REVIEW_COMMENTS_DIALOG")
                                            .setAction("APP_REVIEW_COMMENTS_DIALOG_CANCEL_CLICK")
                                            .build());
                                    // Cancelling comments resets the successful message and call
                                    // counters to 0 and review_submitted to false, the same as the
                                    // cancel button of the first dialog.
                                    PreferencesWrapper wrapper = new PreferencesWrapper(DialogActivity.this);
                                    wrapper.setPreferenceIntegerValue("successful_messages_counter", 0);
                                    wrapper.setPreferenceIntegerValue("successful_call_counter", 0);
                                    wrapper.setPreferenceBooleanValue("review_submitted", false);
                                    dialog.dismiss();
                                    finish();

                                }
                            });

                            Bundle analyticsParams = new Bundle();
                            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dialog");
                            analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_COMMENTS_DIALOG");
                            analyticsParams.putString("item_action", "DISPLAY");
                            FirebaseTracking.reportScreenView(getApplicationContext(), analyticsParams);
                            tracker.setScreenName("APP_REVIEW_COMMENTS_DIALOG_DISPLAY");
                            tracker.send(new HitBuilders.ScreenViewBuilder().build());

                            dialog2.setContentView(dialogView);
                            dialog2.setCancelable(false);
                            dialog2.setTitle(getString(R.string.enter_comments));
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            dialog2.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
                            dialog2.show();
                        }
                    }
                }
            }
        });

        cancelReviewBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets both success counters to 0 and clears review_submitted before reporting
                // the cancel and closing.
                PreferencesWrapper wrapper = new PreferencesWrapper(DialogActivity.this);
                wrapper.setPreferenceIntegerValue("successful_messages_counter", 0);
                wrapper.setPreferenceIntegerValue("successful_call_counter", 0);
                wrapper.setPreferenceBooleanValue("review_submitted", false);

                Bundle analyticsParams = new Bundle();
                analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "APP_REVIEW");
                analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
                analyticsParams.putString("item_action", "CANCEL_CLICK");
                FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("APP_REVIEW_DIALOG")
                        .setAction("APP_REVIEW_CANCEL_CLICK")
                        .build());
                dialog.cancel();
                finish();
            }
        });

        // Keeps the label beside the rating bar in sync. A rating of 0 hides and clears it. A
        // rating of 1 uses the singular quantity of R.plurals.stars, and any other rating uses
        // quantity 2. The float is printed as is, so 3 stars shows "3.0 " followed by the plural
        // word.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean b) {
                if(rating == 0) {
                    ratingTV.setVisibility(View.INVISIBLE);
                    ratingTV.setText("");
                } else {
                    ratingTV.setVisibility(View.VISIBLE);
                    if(rating == 1) {
                        ratingTV.setText(rating + " " + getResources().getQuantityString(R.plurals.stars, 1));
                    } else {
                        ratingTV.setText(rating + " " + getResources().getQuantityString(R.plurals.stars, 2));
                    }
                }
            }
        });
        // The DISPLAY screen view is reported before the dialog is shown.
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Dialog");
        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "APP_REVIEW_DIALOG");
        analyticsParams.putString("item_action", "DISPLAY");
        FirebaseTracking.reportScreenView(getApplicationContext(), analyticsParams);
        tracker.setScreenName("APP_REVIEW_DIALOG_DISPLAY");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.app_review));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        dialog.show();
    }

    /**
     * Single Dismiss button that reports a DISMISS_CLICK event to Firebase and the tracker before
     * closing. The message is HTML taken from a resource.
     */
    private void displayEmojiHelpDialog() {
        final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.want_to_use_emoji_title)
                .setMessage(Html.fromHtml(getString(R.string.want_to_use_emoji_text)))
                .setCancelable(false)
                .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Bundle analyticsParams = new Bundle();
                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "EMOJI_HELP");
                        analyticsParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "EMOJI_HELP_DIALOG");
                        analyticsParams.putString("item_action", "DISMISS_CLICK");
                        FirebaseTracking.reportButtonClick(getApplicationContext(), analyticsParams);
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("EMOJI_HELP_DIALOG")
                                .setAction("EMOJI_HELP_DIALOG_DISMISS_CLICK").build());
                        dialog.dismiss();
                        DialogActivity.this.finish();
                    }
                })
                .show();

        TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
        // Linkify.ALL turns web addresses, email addresses, phone numbers and map addresses in the
        // message into links, and LinkMovementMethod makes them tappable. Both work on the
        // TextView that exists only after show().
        Linkify.addLinks(textView, Linkify.ALL);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * OK routes to the home screen for the current app type with EXIT=true and CLEAR_TOP: SipHome
     * for MESSAGING, the HOME_GLOBAL_OTT action for OTT, and HOME_GLOBAL_UNREAL for every other
     * type.
     */
    private void displayConnectionTerminatedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.connection_terminated_dialog_text).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if (FpopApp.appType.equals(FpopApp.AppType.MESSAGING)){
                            Intent i = new Intent(getApplicationContext(), SipHome.class);
                            i.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("EXIT", true);
                            startActivity(i);
                        } else if(FpopApp.appType.equals(FpopApp.AppType.OTT)){
                            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_OTT");
                            i.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("EXIT", true);
                            startActivity(i);
                        }else{
                            Intent i = new Intent("com.telvelix.phone.ui.action.HOME_GLOBAL_UNREAL");
                            i.setFlags(Intent. FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("EXIT", true);
                            startActivity(i);
                        }
                    }
                });
        builder.setTitle(R.string.connection_terminated_dialog_title);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the caller's text from the "Message" extra under the dual-SIM tips title; OK only
     * closes.
     */
    private void displaySwitchCallingSimDialog(String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(messageText).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setTitle(getString(R.string.dual_sim_tips_dialog_title));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Tip dialog built from a layout with a never-show checkbox. On OK, a ticked box stores
     * DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT; then the dialed number is called directly with
     * ACTION_CALL, which places the call rather than opening the dialer.
     */
    private void displayDualSimCantMakeCallDialog(String dialedNumber) {
        View checkBoxLayout = getLayoutInflater().inflate(R.layout.dual_sim_tips_dialog, null);
        final CheckBox checkBox = (CheckBox) checkBoxLayout.findViewById(R.id.never_show_dual_sim_tips_cb);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(checkBoxLayout)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        if(checkBox.isChecked()) {
                            DataStore.put(DataStore.Key.DONT_SHOW_DUAL_SIM_TIPS_DIALOG_ON_CALL_OUT, true);
                        }
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + dialedNumber));
                        // The call is started from the application context, which is not an
                        // Activity, so FLAG_ACTIVITY_NEW_TASK is added; starting an activity from
                        // a non-Activity context requires that flag.
                        if (!(getApplicationContext() instanceof Activity)){
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        getApplicationContext().startActivity(intent);
                        finish();
                    }
                });
        builder.setTitle(getString(R.string.dual_sim_tips_dialog_title));
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayDoSyncAccountDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.do_sync_account_data_after_sim_card_change_dialog_text)).setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sets the static SimStateListener.hfaStarted flag back to false before
                        // closing; that is the only effect of OK.
                        SimStateListener.hfaStarted = false;
                        dialog.cancel();
                        finish();
                    }
                });
        builder.setTitle(getString(R.string.sync_now));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Single-button dialog: the button opens the SIM order page in an external viewer, with the
     * stored access token and fixed utm_source and utm_medium in the query.
     */
    private void displayOrderNewSIMDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.order_4g_sim));
        builder.setMessage(getString(R.string.order_4g_sim_dialog_text)).setCancelable(false)
                .setPositiveButton(getString(R.string.order_4g_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The access token is read fresh from SharedPreferencesAuthTokenStorage on
                        // each press.
                        SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
                        String url = "https://es.carrier.example/offer/simorder"
                                + String.format("?accessToken=%s", tokenStorage.getAccessToken())
                                + "&utm_source=Messaging&utm_medium=Android";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void displayCallCustomerServiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.missing_number));
        builder.setMessage(getString(R.string.missing_number_text)).setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Optional update prompt that back can cancel, as can the forced-update prompt. Skip stores
     * the offered version in SKIPPED_VERSION. Remind Me Later stores the version and the current
     * time. Both set REGISTRATION_STATE to CONFIGURING and reopen the splash screen. Update opens
     * the download URL for the app type.
     */
    private void displayOptionalUpdateDialog(String optionalUpdatePlayStoreVersion, String optionalUpdateReleaseNotes) {
        final String finalPlayStoreVersion = optionalUpdatePlayStoreVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Messaging and OTT share one text, and other types use the UNREAL text. Non-empty release
        // notes follow after a blank line, giving "<text>\n\n<notes>".
        builder.setMessage((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT) ? getString(R.string.minor_update_dialog_text) :
                getString(R.string.unreal_minor_update_dialog_text)) + (!TextUtils.isEmpty(optionalUpdateReleaseNotes) ?
                "\n\n" + optionalUpdateReleaseNotes : "")).setCancelable(true)
                .setNegativeButton(getString(R.string.skip), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.SKIPPED_VERSION, finalPlayStoreVersion);
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(getString(R.string.remind_me_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, finalPlayStoreVersion);
                        DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String appDownloadUrl = (FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT)) ? getString(R.string.messaging_app_download_url) : getString(R.string.unreal_app_download_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appDownloadUrl));
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setTitle(getString(R.string.minor_update_dialog_title));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same flow as the optional update, but with no Skip button, so the offered version can only
     * be postponed with Remind Me Later or installed. Back still cancels it.
     */
    private void displayForcedUpdateDialog(String forcedUpdatePlayStoreVersion, String forceUpdateReleaseNotes) {
        final String finalPlayStoreVersion = forcedUpdatePlayStoreVersion;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage((FpopApp.appType.equals(FpopApp.AppType.MESSAGING) || FpopApp.appType.equals(FpopApp.AppType.OTT) ? getString(R.string.major_update_dialog_text) :
                getString(R.string.unreal_major_update_dialog_text)) + (!TextUtils.isEmpty(forceUpdateReleaseNotes) ?
                        "\n\n" + forceUpdateReleaseNotes : "")).setCancelable(true)
                .setNeutralButton(getString(R.string.remind_me_later), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        DataStore.put(DataStore.Key.REMIND_ME_LATER_VERSION, finalPlayStoreVersion);
                        DataStore.put(DataStore.Key.REMIND_ME_LATER_DATE, System.currentTimeMillis());
                        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);
                        Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        dialog.cancel();
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        String appDownloadUrl = ((FpopApp.appType.equals(FpopApp.AppType.MESSAGING)) || (FpopApp.appType.equals(FpopApp.AppType.OTT))) ? getString(R.string.messaging_app_download_url) : getString(R.string.unreal_app_download_url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appDownloadUrl));
                        startActivity(intent);
                        finish();
                    }
                });
        builder.setTitle(getString(R.string.major_update_dialog_title));
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * onCreate turns the extra string back into a constant with valueOf, so renaming a constant
     * changes the string callers must send; an unmatched string shows the general error dialog.
     */
    public enum DialogType {
        TURN_OFF_WIFI,
        TURN_OFF_WIFI_OUT_OF_MINUTES,
        WEAK_SIGNAL,
        NO_CONNECTION,
        NO_ACTIVE_PHONE,
        OUT_OF_MINUTES,
        INTERNET_CONNECTION_REQUIRED_BOOT,
        INTERNET_CONNECTION_REQUIRED,
        SHOW_DIALOG_WITH_3_BUTTONS,
        SHOW_DIALOG_WITH_WEB_VIEW,
        SHOW_DIALOG_WITH_2_BUTTONS,
        SHOW_PV_DIALOG,
        READY_TO_MAKE_CALL,
        DEACTIVATING_PV,
        GENERAL_ERROR,
        GET_VVM,
        CALL_ERROR,
        OUT_OF_SMS,
        SIGN_UP_COMPLETE,
        VVM_SIGN_UP_COMPLETE,
        OTT_GLOBAL_300_SIGN_UP_COMPLETE,
        ERROR_LOCATING_ACCOUNT,
        SHOW_OUT_OF_PV_MINUTES_DIALOG,
        INSTALL_SIM_CARD,
        ACCOUNT_DORMANT,
        SHOW_DIALOG_WITH_WEB_VIEW_AND_911,
        DEVICE_NOT_ACTIVATED,
        EMAIL_RESET_COMPLETE,
        LOGIN_ERROR,
        PROGRESS_BAR,
        PROGRESS_BAR_CLOSE,
        SHOW_NOTIFICATION_DIALOG,
        SHOW_MISSING_PHONE_NUMBER_DIALOG,
        SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG,
        NO_ENHANCED_NOTIFICATIONS,
        CALL_ERROR_BLOCKED_NUMBER,
        CALL_ERROR_NOT_CONNECTED,
        CALL_ERROR_TEMPORARILY_UNAVAILABLE,
        SHOW_MISSING_GSM_PHONE_NUMBER_DIALOG,
        MISSING_MMS_ENTITLEMENT,
        UNSUPPORTED_ATTACHMENT_TYPE,
        INTERNATIONAL_SMS_NOT_SUPPORTED,
        GROUP_SMS_NOT_SUPPORTED,
        APP_REVIEW,
        INCORRECT_APP_TYPE,
        EMOJI_HELP,
        CONNECTION_TERMINATED,
        DUAL_SIM_SWITCH_PREFERRED_CALL_SIM,
        DUAL_SIM_FYI_MAKING_VOIP_CALL,
        FAILED_HFA_AFTER_SIM_CHANGE,
        NUMBER_CHANGED,
        SHOW_MISSING_MESSAGING_PHONE_NUMBER_DIALOG_FOR_FOGG,
        SHOW_MISSING_PHONE_NUMBER_DIALOG_FOR_UNREAL,
        OPTIONAL_UPDATE_DIALOG,
        FORCED_UPDATE_DIALOG;
    }

}
