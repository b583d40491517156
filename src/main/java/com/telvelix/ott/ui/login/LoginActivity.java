/*
 * Signs a user in with email and password and handles three server outcomes: success, an
 * unverified email, and a verified but unfinalized account. loginUser validates the form, evicts
 * the API cache, clears stored data, and blanks the OAuth tokens before sending the password
 * grant. On success it stores the new tokens, sets the registration state to CONFIGURING, and
 * returns to SplashActivity. On "unverified_email" it passes the typed credentials to
 * EmailConfirmationActivity. On "unfinalized_verified_email" it calls finalizeAccount or
 * finalizeAccountV2, depending on the OS level. Each of these stores the returned tokens and then
 * calls initializeOTT, which sends the stored access token and opens OrderPhoneNumberActivity.
 */
package com.telvelix.ott.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.EmailVerifyFinalizeRequest;
import com.telvelix.acl2.requests.EmailVerifyFinalizeRequestV2;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.ott.R;
import com.telvelix.ott.ui.funnel.EmailConfirmationActivity;
import com.telvelix.ott.ui.funnel.OrderPhoneNumberActivity;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher {

    /**
     * Static and shared by every instance. onCreate assigns it and loginUser fetches it again if
     * it is null. finalizeAccount, finalizeAccountV2 and initializeOTT use it without a null
     * check, so they rely on one of those two having run.
     */
    public static TelveLix mAcl;
    public EditText mEmailEditText;
    public EditText mPasswordEditText;
    public Button mLoginButton;

    //private method to log your user in
    private void loginUser() {
        Log.i("-- loginUser()");
        if (validateLoginForm()) {
            Log.i("-- loginUser() data is valid");

            // show loading dialog
            try {
                MyUtils.showProgressBarDialog(LoginActivity.this, getResources().getString(R.string.processing));
            } catch (Exception ignored) {
            }

            // An IOException from eviction is only printed, and login continues.
            try {
                TelveLixApiService.instance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Force a clean storage and clear any data that is being stored in memory
            try {
                TelveLixApiService.instance.getCache().evictAll();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // This runs before the auth call, so whatever it clears stays cleared even if the
            // login then fails.
            PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);

            //Clear all current OAuth tokens and re-authenticate
            final SharedPreferencesAuthTokenStorage oauthStorage = new SharedPreferencesAuthTokenStorage(LoginActivity.this);
            // Stored tokens are blanked before authenticating, so a failed login leaves no earlier
            // access token behind. They are replaced in onSuccess below.
            oauthStorage.updateTokens(new TokenInfo(null, null, 0, null));

            // The request is built from the raw field text and handed to TelveLixApiService with
            // this activity. The Retrofit call below is then built from its getters.
            LoginPasswordAuthRequest passwordAuthRequest = new LoginPasswordAuthRequest(FpopApp.getAppContext(), mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());
            TelveLixApiService.instance.addRequest(passwordAuthRequest, LoginActivity.this);


            if (mAcl == null) {
                mAcl = TelveLixApiService.instance.getService();
            }

            // The auth header, username and password come from the request object, and
            // GrantType.password selects the password grant.
            Call<OAuthToken> authenticateUsernameAndPasswordCall = mAcl.authWithUsernameAndPassword(passwordAuthRequest.getAuthHeaderValue(),
                    passwordAuthRequest.getUsername(), passwordAuthRequest.getPassword(), GrantType.password);

            authenticateUsernameAndPasswordCall.enqueue(new BaseRequestListener<OAuthToken>(LoginActivity.this) {

                @Override
                public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {

                    Log.i("-- LoginPasswordAuthRequest.onRequestSuccess()");

                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_LoginPasswordAuthRequest_success");

                    // This replaces the blanked tokens. It reads response.body() directly, so it
                    // relies on a body being present whenever onSuccess fires.
                    oauthStorage.updateTokens(response.body().getTokenInfo());

                    // Only IllegalArgumentException is caught, so navigation still goes ahead if
                    // closing the dialog throws it.
                    try {
                        MyUtils.closeProgressBarDialog();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // The state is written before SplashActivity is started.
                    DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.CONFIGURING);

                    Intent intent = new Intent(LoginActivity.this, SplashActivity.class);

                    // Clear the activities above the splash screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);


                    startActivity(intent);
                    finish();

                }

                @Override
                public void onTelveLixException(Call<OAuthToken> call, Response<OAuthToken> response) {

                    DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_LoginPasswordAuthRequest_failure");


                        // The server error is parsed from the response, and its message string
                        // chooses one of the three branches below.
                        TelveLixException error = ErrorUtils.parseError(response);

                        Log.i("-----  error.getDescription() = " + error.getDescription());
                        Log.i("-----  error.getMessage() = " + error.getMessage());
                        Log.i("-----  error.getError() = " + error.getMessage());

                        if (error.getMessage().equals("unverified_email")) {

                            // The dialog is closed here because this branch leaves the screen
                            // instead of continuing the request chain.
                            MyUtils.closeProgressBarDialog();
                            // Ask the user to confirm the email address
                            Intent confirmIntent = new Intent(LoginActivity.this, EmailConfirmationActivity.class);
                            // FIRST and LAST are sent empty, while EMAIL and PASS carry the typed
                            // credentials to the confirmation screen.
                            confirmIntent.putExtra("FIRST", "");
                            confirmIntent.putExtra("LAST", "");
                            confirmIntent.putExtra("EMAIL", mEmailEditText.getText().toString());
                            confirmIntent.putExtra("PASS", mPasswordEditText.getText().toString());
                            startActivity(confirmIntent);

                            finish();


                        } else if (error.getMessage().equals("unfinalized_verified_email")) {

                            // Android 10 (Q) and later use the GUID-based V2 finalize, and older
                            // versions use the device-serial version. The progress dialog stays
                            // open here, and the finalize callbacks or initializeOTT close it
                            // later.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                                finalizeAccountV2();

                            } else {

                                finalizeAccount();

                            }

                        }
                        else {
                            MyUtils.closeProgressBarDialog();
                            // Any other error message ends in a dialog the user must dismiss with
                            // OK.
                            MyUtils.showNonCancellableOKDialog(LoginActivity.this, getResources().getString(R.string.log_in_error_title), getResources().getString(R.string.log_in_error));
                        }

                }

            });
        } else {
            // Nothing else happens here; the field errors set by validateLoginForm are what the
            // user sees.
            Log.w("Login form invalid");

        }
    }

    /**
     * Finalizes a verified email account, then initializes the OTT plan
     **/
    private void finalizeAccount() {
        // The referrer string is read from the longer-lived store and may be absent. It is passed
        // into the request and logged.
        String referrerString = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);

        Log.i("--------------------  campaignData = " + referrerString);

        EmailVerifyFinalizeRequest request = new EmailVerifyFinalizeRequest(this, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), referrerString);

        // Every parameter comes from the request object, which was built from the current field
        // text and the referrer.
        Call<OAuthTokenWithPhoneNumber> finalizeAccountCall = mAcl.emailVerifyFinalize(request.getAuthHeaderValue(), request.getEmail(),
                request.getPassword(), request.getDeviceSerial(),
                request.getVerificationCode(), request.getCustom(), request.getCampaignTracker());


        finalizeAccountCall.enqueue(new BaseRequestListener<OAuthTokenWithPhoneNumber>(LoginActivity.this) {

            @Override
            public void onSuccess(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                // The tokens must be saved before initializeOTT runs, because initializeOTT reads
                // the access token back from this storage.
                new SharedPreferencesAuthTokenStorage(LoginActivity.this).updateTokens(response.body().getTokenInfo());

                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_success");

                initializeOTT();

            }

            @Override
            public void onTelveLixException(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_failure");


                // The server's own message and description become the dialog title and body.
                TelveLixException error = ErrorUtils.parseError(response);

                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(LoginActivity.this, error.getMessage(), error.getDescription());

            }

            @Override
            public void onFailure(@NotNull Call<OAuthTokenWithPhoneNumber> call, Throwable t) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_failure");

                MyUtils.closeProgressBarDialog();
                // The dialog is closed first, then the base listener handles the failure.
                super.onFailure(call, t);
            }
        });

    }
    //same as finalizeAccount, using the stored GUID instead of the device serial
    private void finalizeAccountV2() {
        String referrerString = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);

        Log.i("--------------------  campaignData = " + referrerString);

        // The GUID from the longer-lived store takes the place of the device serial used in
        // finalizeAccount.
        EmailVerifyFinalizeRequestV2 request = new EmailVerifyFinalizeRequestV2(this, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString(), (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID), referrerString);

        Call<OAuthTokenWithPhoneNumber> emailVerifyFinalizeCall = mAcl.emailVerifyFinalizeV2(request.getAuthHeaderValue(), request.getEmail(),
                request.getPassword(), request.getGuid(),
                request.getVerificationCode(), request.getCustom(), request.getCampaignTracker());


        emailVerifyFinalizeCall.enqueue(new BaseRequestListener<OAuthTokenWithPhoneNumber>(LoginActivity.this) {

            @Override
            public void onSuccess(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                // As in finalizeAccount, the tokens must be stored before initializeOTT reads the
                // access token.
                new SharedPreferencesAuthTokenStorage(LoginActivity.this).updateTokens(response.body().getTokenInfo());

                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_success");

                initializeOTT();

            }

            @Override
            public void onTelveLixException(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_failure");

                TelveLixException error = ErrorUtils.parseError(response);

                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(LoginActivity.this, error.getMessage(), error.getDescription());

            }

            @Override
            public void onFailure(@NotNull Call<OAuthTokenWithPhoneNumber> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_EmailVerifyFinalizeRequest_failure");

                MyUtils.closeProgressBarDialog();
                // The dialog is closed before the base listener handles the failure.
                super.onFailure(call, t);
            }
        });

    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left as it is.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Both checks always run, so both fields can show errors at once. The email is only checked
     * for being non-empty, with no shape check.
     */
    private boolean validateLoginForm() {
        boolean valid = true;
        mEmailEditText.setError(null);
        mPasswordEditText.setError(null);

        if (TextUtils.isEmpty(mEmailEditText.getText().toString())) {
            valid = false;
            mEmailEditText.setError(getResources().getString(R.string.missing_invalid_email));
        }

        // The button enables once the password reaches 2 characters, but this check needs 4. A
        // 3-character password such as "abc" enables the button and is then rejected here.
        if (mPasswordEditText.getText().toString().length() < 4) {
            valid = false;
            mPasswordEditText.setError(getResources().getString(R.string.missing_invalid_password));
        }

        return valid;
    }

    private void initializeOTT() {
        final SharedPreferencesAuthTokenStorage oauthStorage = new SharedPreferencesAuthTokenStorage(LoginActivity.this);

        // This sends the access token that the finalize onSuccess just stored.
        Call<Product> initializeOttPlanCall = mAcl.initializeOttPlan(oauthStorage.getAccessToken());

        initializeOttPlanCall.enqueue(new BaseRequestListener<Product>(LoginActivity.this) {

            @Override
            public void onSuccess(Call<Product> call, Response<Product> response) {

                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_initializeOttPlan_success");

                MyUtils.closeProgressBarDialog();
                Intent orderNumberIntent = new Intent(LoginActivity.this, OrderPhoneNumberActivity.class);
                // CLEAR_TOP removes any activities above an existing OrderPhoneNumberActivity in
                // the task.
                orderNumberIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(orderNumberIntent);
                finish();
            }

            @Override
            public void onTelveLixException(Call<Product> call, Response<Product> response) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_initializeOttPlan_failure");

                TelveLixException error = ErrorUtils.parseError(response);

                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(LoginActivity.this, error.getMessage(), error.getDescription());

            }

            @Override
            public void onFailure(@NotNull Call<Product> call, Throwable t) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(LoginActivity.this,DataCounter.class ), "LoginActivity_initializeOttPlan_failure");

                MyUtils.closeProgressBarDialog();
                // The base listener handles the failure after the dialog is closed.
                super.onFailure(call, t);
            }
        });
    }

    //OVERRIDES
    @Override
    public void onBackPressed() {
        // Back always opens WelcomeActivity and finishes this screen, whatever came before it.
        Intent backIntent = new Intent(LoginActivity.this, WelcomeActivity.class);
        startActivity(backIntent);
        finish();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.right_btn:
                // The keyboard is hidden before login so it does not cover the progress dialog or
                // the error dialogs.
                hideKeyboard();
                loginUser();
                break;
            case R.id.forgotPasswordText:
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
                break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_ott_login);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The static service handle is refreshed on every create.
        mAcl = TelveLixApiService.instance.getService();

        mLoginButton = findViewById(R.id.right_btn);
        mLoginButton.setOnClickListener(this);
        // The button starts disabled and only onTextChanged enables it.
        mLoginButton.setEnabled(false);
        mEmailEditText = findViewById(R.id.email);
        mPasswordEditText = findViewById(R.id.password);
        FrameLayout mFrameLayout = findViewById(R.id.progressLayout);
        TextView forgotPasswordTV = findViewById(R.id.forgotPasswordText);
        forgotPasswordTV.setOnClickListener(this);

        // Both fields share this watcher, so an edit to either one re-evaluates the button state.
        mEmailEditText.addTextChangedListener(this);
        mPasswordEditText.addTextChangedListener(this);

        // Setup initial progress bar state
        mFrameLayout.setVisibility(View.GONE);
        AndroidUser androidUser = new AndroidUser(this);
        // The watcher is attached above, before this prefill, so setText runs onTextChanged. The
        // button stays disabled because the password is still empty.
        mEmailEditText.setText(androidUser.getEmail());

        // Get tracker.
        Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        // Set screen name.
        t.setScreenName("OTT-LoginActivity");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        int emailLength = mEmailEditText.getText().toString().length();
        int passLength = mPasswordEditText.getText().toString().length();

        // Both fields need at least two characters. Trace email "ab" with password "x": passLength
        // is 1, so the button stays disabled. Once the password reaches "xy", it is enabled.
        if (passLength < 2 || emailLength < 2) {
            mLoginButton.setEnabled(false);
        } else {
            mLoginButton.setEnabled(true);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
