/*
 * Shows a non-cancellable dialog asking for a phone number and password, and signs the user in
 * with them using the password grant. Submitting strips dashes, checks the number format and the
 * network, and clears stored preferences. submitLogin then resets the API service cache and the
 * saved tokens before sending the auth call. On success the returned tokens are saved, DataCounter
 * work is queued and the home splash screen replaces this activity. An "Invalid user credentials"
 * error shows an alert that reopens the dialog, and the entered number stays in the static phone
 * field.
 */
package com.telvelix.phone.henry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.R;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.phone.setup.dao.UserDao;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login screen
 */

public class DeveloperLoginHelper extends TelveLixApiActivity {

    StatusBarNotificationManager mStatusBarNotificationManager;
    private static Context mContext;
    private final UserDao mUserDao = new UserDao(this);
    /**
     * Shared API client; it may be null until submitLogin fetches it from TelveLixApiService.
     */
    private static TelveLix mAcl;
    /**
     * Last submitted number with dashes removed; static, so it outlives this activity instance.
     */
    static String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = FpopApp.getAppContext();

        // Null when no service instance exists yet; submitLogin fills it in later.
        mAcl = TelveLixApiService.instance != null ? TelveLixApiService.instance.getService() : null;


        setContentView(R.layout.login_screen_ott);
        Log.i("-- onCreate()");

        // The factory chooses the manager from the app type.
        mStatusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager(FpopApp.appType, this);

        displayDialog();

    }

    protected void displayDialog() {
        Log.i(".. displaying the dialog.");

        final Dialog dialog = new Dialog(DeveloperLoginHelper.this);
        dialog.setContentView(R.layout.login_dialog);
        dialog.setTitle(getResources().getString(R.string.setup));
        // Back and outside taps cannot close the dialog; only the cancel button, which also
        // finishes the activity, or a valid submit dismisses it.
        dialog.setCancelable(false);
        final EditText phone_et = (EditText) dialog.findViewById(R.id.phone_et);
        final EditText password_et = (EditText) dialog.findViewById(R.id.password_et);

        Button submit_btn = (Button) dialog.findViewById(R.id.submit_btn);
        Button cancel_btn = (Button) dialog.findViewById(R.id.cancel_btn);
        CheckBox show_password = (CheckBox) dialog.findViewById(R.id.show_password_checkbox);

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phone = phone_et.getText().toString();
                // Dashes are removed before validation, so "555-1234" becomes "5551234".
                phone = phone.replace("-", "");

                // Accepts an optional leading plus followed by at least five digits only: "+12345"
                // passes, while "1234" and "12 345" fail.
                if (!phone.matches("^[+]?[0-9]{5,}$")) {
                    Toast.makeText(DeveloperLoginHelper.this, "Please enter valid phone number", Toast.LENGTH_SHORT).show();
                } else {

                    // Returning here leaves the login dialog open so the user can retry.
                    if (!NetworkUtils.isNetworkAvailable()) {
                        MyUtils.showNonCancellableOKDialog(DeveloperLoginHelper.this, R.string.network_not_available, R.string.try_again);
                        return;
                    }

                    // Stored preferences are cleared before any request; submitLogin clears them
                    // again with a different first flag.
                    PrefsTelveLixUpdate.clearData(DeveloperLoginHelper.this, false, false);

                    Log.i("Prefs are clean...");


                    submitLogin(phone, password_et.getText().toString());
                    // The dialog closes right after the request is queued; the asynchronous result
                    // decides what follows.
                    dialog.dismiss();

                }

            }
        });

        // Cancelling closes both the dialog and the activity.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });

        show_password.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    password_et.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    password_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });

        dialog.show();

    }

    private void submitLogin(String username, String password) {

        try {

            // Creates the service if none exists, so the instance used below exists.
            if (TelveLixApiService.instance == null) {
                TelveLixApiService.instance = new TelveLixApiService();
            }

            // Empties the service's response cache before logging in; an IOException from eviction
            // is only printed, and login continues.
            if (TelveLixApiService.instance.getCache() != null) {

                TelveLixApiService.instance.getCache().evictAll();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }


        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);
        final SharedPreferencesAuthTokenStorage auth_store = new SharedPreferencesAuthTokenStorage(DeveloperLoginHelper.this);
        // Saved tokens are overwritten with empty values, so nothing from an earlier login remains
        // while the request runs.
        auth_store.updateTokens(new TokenInfo(null, null, 0, null));
        LoginPasswordAuthRequest loginRequest = new LoginPasswordAuthRequest(FpopApp.getAppContext(),username, password);
        // Registers the request with the service using the application context kept in mContext.
        TelveLixApiService.instance.addRequest(loginRequest,mContext);


        // Picks up the client if onCreate ran before the service instance existed.
        if(mAcl == null) {
            mAcl = TelveLixApiService.instance.getService();
        }

        // The credentials and auth header come from loginRequest, which is built from the same
        // username and password.
        Call<OAuthToken> call = mAcl.authWithUsernameAndPassword(
                loginRequest.getAuthHeaderValue(),
                loginRequest.getUsername(),
                loginRequest.getPassword(),
                GrantType.password);

        call.enqueue(new BaseRequestListener<OAuthToken>(DeveloperLoginHelper.this) {


                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        Log.i("LoginPasswordAuthRequest.onRequestSuccess()");
                        // Queues DataCounter work under a tag naming this request, using the
                        // application context.
                        DataCounter.enqueueWork(FpopApp.getAppContext(),
                                new Intent(DeveloperLoginHelper.this, DataCounter.class),
                                "DeveloperLoginHelper_LoginPasswordAuthRequest");

                        // storing the newly updated token
                        auth_store.updateTokens(response.body().getTokenInfo());
                        // Static flag on ConfigurationService, set only after the new tokens are
                        // stored.
                        ConfigurationService.SKIP_AUTH = true;

                        final Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
                        // These flags reuse an existing splash activity in its task, clearing what
                        // sits above it, rather than stacking a new copy; finish then removes this
                        // login screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        DeveloperLoginHelper.this.startActivity(intent);
                        DeveloperLoginHelper.this.finish();

                    }

                    @Override
                    public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {
                        // Only an error whose parsed description equals "Invalid user
                        // credentials", ignoring case, shows the alert; any other error ends here
                        // with no message from this method.
                        if(ErrorUtils.parseError(response).getDescription().equalsIgnoreCase("Invalid user credentials")){
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeveloperLoginHelper.this);
                            alertDialog.setTitle(DeveloperLoginHelper.this.getString(R.string.log_in_error_title))
                                    .setMessage(DeveloperLoginHelper.this.getString(R.string.log_in_error))
                                    .setCancelable(false)
                                    .setPositiveButton(DeveloperLoginHelper.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            dialog.dismiss();
                                            // Reopens a fresh login dialog so the user can enter
                                            // credentials again.
                                            displayDialog();
                                        }
                                    });
                            AlertDialog dialog = alertDialog.create();
                            dialog.show();
                        }

                    }
                }
        );


    }


}
