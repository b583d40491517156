/*
 * Runs the sign-up screen that collects name, email and password, validates them, creates an
 * account over the network and then moves on to the order-completion screen. onCreate wires up the
 * fields and restores their text from saved state or launch extras. It then hides fields according
 * to Remote Config flags, and sends the user back to the splash flow if the contacts permission is
 * not granted. A submit click runs isDataValid, shows a progress dialog and calls createOTTAccount
 * or createOTTAccountV2 depending on the Android release. On success the returned tokens are
 * stored and initializeOTT sets up the plan. The disableSubmit flag blocks repeat submits and the
 * progress dialog's dismiss listener clears it, so each failure path dismisses the dialog to let
 * the user try again.
 */
package com.telvelix.ott.ui.funnel;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequest;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.ott.R;
import com.telvelix.ott.ui.login.WelcomeActivity;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.setup.domain.AndroidUser;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import org.jetbrains.annotations.NotNull;

import java.security.SecureRandom;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens to its own submit button and to text changes in all four fields, so the button's enabled
 * state is recomputed on every edit.
 */
public class SignUpActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher {

    public static final String TAG = SignUpActivity.class.getName();
    public Button right_btn;

    public ProgressDialog progressDialog;
    /**
     * API client taken from the shared service in onCreate; because it is static, every instance
     * of this screen sees the one assigned last.
     */
    public static TelveLix mAcl;

    public EditText emailEditText, firstNameEditText, lastNameEditText;
    public EditText passwordEditText;
    public TextView passwordInstructions;
    /**
     * True while a create request is in progress. It is set from isDataValid on a click and reset
     * only by the progress dialog's dismiss listener.
     */
    public boolean disableSubmit = false;
    public AppCompatCheckBox showPasswordCheckBox;

    // Firebase Remote Config
    public FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Remote Config keys read in fetchShowHideFields to decide whether the password and name
     * fields are shown; their defaults come from the remote_config_defaults resource.
     */
    public static final String SHOW_PASSWORD = "show_password";
    public static final String SHOW_FIRST_LAST_NAME = "show_first_last_name";

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_ott_create);

        // Portrait is requested only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        FpopApp.getAppContext();
        mAcl = TelveLixApiService.instance.getService();

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Create Remote Config Setting with developer mode disabled.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);

        // Set default Remote Config parameter values.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        // Grab screen components
        this.progressDialog = new ProgressDialog(this);
        // Any dismissal, whether from a failure handler or from the success path in initializeOTT,
        // allows submitting again; the success path finishes the screen anyway.
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                disableSubmit = false;
            }
        });
        right_btn = (Button)findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);

        firstNameEditText = (EditText)findViewById(R.id.firstName);
        lastNameEditText = (EditText)findViewById(R.id.lastName);
        emailEditText = (EditText)findViewById(R.id.email);
        passwordEditText = (EditText)findViewById(R.id.password);
        passwordInstructions = (TextView)findViewById(R.id.textView1);

        // Watchers are attached before any setText below, so restored or passed-in text also
        // triggers onTextChanged and updates the button.
        firstNameEditText.addTextChangedListener(this);
        lastNameEditText.addTextChangedListener(this);
        emailEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);

        // set values on re-create of activity
        if(savedInstanceState != null){
            // Keys match those written in onSaveInstanceState.
            firstNameEditText.setText(savedInstanceState.getString("FIRST"));
            lastNameEditText.setText(savedInstanceState.getString("LAST"));
            emailEditText.setText(savedInstanceState.getString("EMAIL"));
            passwordEditText.setText(savedInstanceState.getString("PASS"));
        }

        Bundle bundle = this.getIntent().getExtras(); // to receive the setup bundle
        // Launch extras are applied after saved state, so when both exist the extras win.
        // initializeOTT passes the same four keys on to the next screen.
        if (bundle != null) {
            firstNameEditText.setText(bundle.getString("FIRST"));
            lastNameEditText.setText(bundle.getString("LAST"));
            emailEditText.setText(bundle.getString("EMAIL"));
            passwordEditText.setText(bundle.getString("PASS"));
        }

        showPasswordCheckBox = (AppCompatCheckBox) findViewById(R.id.showPasswordCheckBox);
        // The checked state and the empty default state both map to white, so the box is tinted
        // white whether or not it is ticked.
        int states[][] = {{android.R.attr.state_checked}, {}};
        int colors[] = {Color.WHITE, Color.WHITE};
        CompoundButtonCompat.setButtonTintList(showPasswordCheckBox, new ColorStateList(states,  colors));
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching between the visible-password and password variations shows or masks
                // the text; suggestions stay off in both.
                if(isChecked){
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
                else{
                    passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

        // Fetch the remote config values; password, firstName, and lastName fields to show/hide
        fetchShowHideFields();

        // check if we have enough permission
        if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS)!=PackageManager.PERMISSION_GRANTED) {
            // Without READ_CONTACTS the registration state is reset and the splash action is
            // started with flags that clear activities above it. finish and return stop the rest
            // of onCreate, including the email prefill and screen tracking.
            Log.e("Missing Required Permissions, returning to splashActivity.");
            DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
            Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return;
            }

        // Prefills the email only when neither saved state nor extras supplied one.
        if (TextUtils.isEmpty(emailEditText.getText().toString())) {
            AndroidUser androidUser = new AndroidUser(this);
            emailEditText.setText(androidUser.getEmail());
            }

        // Reports one screen view to the analytics tracker each time the screen is created.
        Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER,this);
        tracker.setScreenName("OTT-WizardView-SignUpActivity");
        HitBuilders.ScreenViewBuilder screenViewBuilder = new HitBuilders.ScreenViewBuilder();
        tracker.send(screenViewBuilder.build());

        }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Text of hidden fields is saved too, so their values survive recreation even when Remote
        // Config hides them.
        outState.putString( "FIRST", firstNameEditText.getText().toString());
        outState.putString( "LAST", lastNameEditText.getText().toString());
        outState.putString( "EMAIL", emailEditText.getText().toString());
        outState.putString( "PASS", passwordEditText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn: {

                // A request is already in flight, so the click is ignored until the progress
                // dialog is dismissed.
                if(disableSubmit){
                    Log.w( "Submit has been disabled!");
                    return;
                }else {
                    // Valid input sets the flag and blocks further clicks; invalid input leaves it
                    // false so the user can correct the fields and retry.
                    disableSubmit = isDataValid();
                }

                if(disableSubmit) {
                    progressDialog.setMessage(getResources().getString(R.string.creating_user));
                    progressDialog.show();

                    // Android 10 (API 29) and later use the V2 request, which sends a stored GUID
                    // in the positions where the older request sends device serial values.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Empty name fields, as when they are hidden, are replaced by placeholder
                        // names. An empty password is replaced by a random number: nextDouble() in
                        // [0, 1) times 9,000,000,000, floored, plus 1,000,000,000. For 0.5 that
                        // gives 4,500,000,000 + 1,000,000,000 = 5,500,000,000. These substituted
                        // values are also what gets forwarded to the next screen.
                        createOTTAccountV2(TextUtils.isEmpty(firstNameEditText.getText().toString()) ? "First Name" : firstNameEditText.getText().toString(),
                                TextUtils.isEmpty(lastNameEditText.getText().toString()) ? "Last Name" : lastNameEditText.getText().toString(),
                                emailEditText.getText().toString(),
                                TextUtils.isEmpty(passwordEditText.getText().toString()) ? String.valueOf((long) Math.floor(new SecureRandom().nextDouble() * 9_000_000_000L) + 1_000_000_000L) : passwordEditText.getText().toString());
                    } else {
                        // Uses the same placeholder names and random password as the V2 branch.
                        createOTTAccount(TextUtils.isEmpty(firstNameEditText.getText().toString()) ? "First Name" : firstNameEditText.getText().toString(),
                                TextUtils.isEmpty(lastNameEditText.getText().toString()) ? "Last Name" : lastNameEditText.getText().toString(),
                                emailEditText.getText().toString(),
                                TextUtils.isEmpty(passwordEditText.getText().toString()) ? String.valueOf((long) Math.floor(new SecureRandom().nextDouble() * 9_000_000_000L) + 1_000_000_000L) : passwordEditText.getText().toString());
                    }
                }
            }
        }
    }

    private boolean isDataValid() {
        // Errors from a previous attempt are cleared first, so only current problems are shown.
        firstNameEditText.setError(null);
        lastNameEditText.setError(null);
        emailEditText.setError(null);
        passwordEditText.setError(null);

        // Every check runs even after one fails, so all invalid fields get an error at once.
        boolean result = true;

        // Only the first name's visibility is checked, for both names, because fetchShowHideFields
        // always shows or hides the two together.
        if(firstNameEditText.getVisibility() == View.VISIBLE) {
            String firstName = firstNameEditText.getText().toString();
            if (firstName.length() < 2) {
                firstNameEditText.setError(getResources().getString(R.string.missing_invalid_name));
                result = false;
            }

            String lastName = lastNameEditText.getText().toString();
            if (lastName.length() < 2) {
                lastNameEditText.setError(getResources().getString(R.string.missing_invalid_name));
                result = false;
            }
        }

        // Email must be at least four characters long.
        String email = emailEditText.getText().toString();
        if (email.length() < 4) {
            emailEditText.setError(getResources().getString(R.string.missing_invalid_email));
            result = false;
        }
        else{

            int atpos = email.indexOf('@');
            int dotpos = email.indexOf('.', atpos);

            if (atpos < 1 || dotpos < 3) {
                emailEditText.setError(getResources().getString(R.string.missing_invalid_email));
                result = false;
            }
        }

        // Password length must be 4 to 16 inclusive. A hidden password is not checked here;
        // onClick later replaces it with a random one.
        if (passwordEditText.getVisibility() == View.VISIBLE) {
            String password = passwordEditText.getText().toString();
            if (password.length() < 4 || password.length() > 16) {
                passwordEditText.setError(getResources().getString(R.string.missing_invalid_password));
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // One method serves all four watched fields, so it reads every field rather than using s.
        // Here the email needs five characters, while isDataValid accepts four, and the
        // 16-character password limit is not applied, so an enabled button can still lead to
        // validation errors.
        int firstNameLength = firstNameEditText.getText().toString().length();
        int lastNameLength = lastNameEditText.getText().toString().length();
        int emailLength = emailEditText.getText().toString().length();
        int passwordLength = passwordEditText.getText().toString().length();

        // Hidden fields don't count; visible ones need the lengths that isDataValid asks for.
        right_btn.setEnabled((firstNameEditText.getVisibility() != View.VISIBLE || (firstNameLength >= 2 && lastNameLength >= 2))
                && emailLength >= 5 && (passwordEditText.getVisibility() != View.VISIBLE || passwordLength >= 4));

    }

    /**
     * Required by TextWatcher; nothing needs doing before or after a change.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Creates the account with device serial values in the request. On success it stores the
     * returned tokens and chains into initializeOTT, and the progress dialog stays up across both
     * calls until whichever step ends the chain dismisses it.
     */
    private void createOTTAccount(final String firstName, final String lastName, final String email, final String password) {
        Log.i( "-- loginUser()");

        final SharedPreferencesAuthTokenStorage sharedPreferencesAuthTokenStorage = new SharedPreferencesAuthTokenStorage(this);

        String countryCode;
        try {
            // The locale's country name, displayed in the locale's own language, is mapped to a
            // Country constant whose enum name becomes the code; an unrecognized name falls back
            // to US.
            Country country = Country.getCountryFromName(getResources().getConfiguration().locale.getDisplayCountry(getResources().getConfiguration().locale));
            countryCode = country.name();
        } catch (Country.UnrecognizedCountryNameException e) {
            e.printStackTrace();
            countryCode = "US";
        }

        // Supplies the auth header and field values passed to the API call below.
        CreateOTTAccountNoCCRequest request = new CreateOTTAccountNoCCRequest(FpopApp.getAppContext(), email, password, countryCode);

        // The request is also registered with the shared service, but only while no access token
        // is stored.
        if (sharedPreferencesAuthTokenStorage.getAccessToken() == null) {
            TelveLixApiService.instance.addRequest(request, this);
        }

        mAcl.
                createOttAccountNoCC(
                        request.getAuthHeaderValue(),
                        request.getEmail(),
                        request.getPassword(),
                        request.getDeviceSerial(),
                        request.getCountry_code(),
                        request.getDevice_serial2()
                ).enqueue(new BaseRequestListener<OAuthTokenUserIdDto>(FpopApp.getAppContext()) {
            // On a transport failure, dismissing the dialog re-enables submit before the base
            // listener handles the error.
            @Override
            public void onFailure(@NotNull Call<OAuthTokenUserIdDto> call, Throwable t) {
                if (SignUpActivity.this.progressDialog.isShowing()) {
                    SignUpActivity.this.progressDialog.dismiss();
                }
                super.onFailure(call, t);
            }
            @Override
            public void onSuccess(Call<OAuthTokenUserIdDto> call, Response<OAuthTokenUserIdDto> response) {
                Log.i("-- CreateOTTAccountRequest.onRequestSuccess()");

                // Queues background work tagged with the outcome; every success and failure
                // handler on this screen follows the same pattern.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_CreateOTTAccountNoCCRequest_success");

                // Tokens are stored before initializeOTT runs, because that method reads the
                // access token back from storage.
                sharedPreferencesAuthTokenStorage.updateTokens(response.body().getTokenInfo());

                // send signup event to GA
                Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER,SignUpActivity.this);
                // A Google Analytics event and Firebase user properties record the completed
                // sign-up, the external user id and the stored referrer.
                tracker.send(new HitBuilders.EventBuilder().setAction("ACCOUNT_CREATION_COMPLETE").setCategory("SIGNUP_TRACKING").setLabel("ON_START").build());

                FpopApp.mFirebaseAnalytics.setUserProperty("user_external_id", response.body().userExternalId);
                FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
                FirebaseTracking.reportButtonClick(SignUpActivity.this, "reg_email_qual");

                // The dialog is left showing here; initializeOTT dismisses it when the plan call
                // ends.
                SignUpActivity.this.initializeOTT(firstName, lastName, email, password);
            }

            // A server-reported error is parsed from the response and shown in an OK dialog after
            // the progress dialog is dismissed.
            @Override
            public void onTelveLixException(Call<OAuthTokenUserIdDto> call, Response<OAuthTokenUserIdDto> response) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_CreateOTTAccountNoCCRequest_failure");

                TelveLixException error = ErrorUtils.parseError(response);

                if (SignUpActivity.this.progressDialog.isShowing()) {
                    SignUpActivity.this.progressDialog.dismiss();
                }

                MyUtils.showOKDialog(SignUpActivity.this,
                        error.getMessage(),
                        error.getDescription());
            }
        });
    }

    /**
     * Follows the same flow as createOTTAccount and is used from Android 10 on. The request
     * carries the GUID from the longer-lived data store, and getGuid and getGuid2 fill the two
     * positions where the older call sends device serials.
     */
    private void createOTTAccountV2(final String firstName, final String lastName, final String email, final String password) {
        Log.i( "-- loginUser()");

        final SharedPreferencesAuthTokenStorage sharedPreferencesAuthTokenStorage = new SharedPreferencesAuthTokenStorage(this);

        String countryCode;
        try {
            Country country = Country.getCountryFromName(getResources().getConfiguration().locale.getDisplayCountry(getResources().getConfiguration().locale));
            countryCode = country.name();
        } catch (Country.UnrecognizedCountryNameException e) {
            e.printStackTrace();
            countryCode = "US";
        }

        CreateOTTAccountNoCCRequestV2 request = new CreateOTTAccountNoCCRequestV2(FpopApp.getAppContext(), email, password, countryCode, (String)DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));

        if (sharedPreferencesAuthTokenStorage.getAccessToken() == null) {
            TelveLixApiService.instance.addRequest(request, this);
        }

        mAcl.createOttAccountNoCCV2(
                request.getAuthHeaderValue(),
                request.getEmail(),
                request.getPassword(),
                request.getGuid(),
                request.getCountry_code(),
                request.getGuid2()
        ).enqueue(new BaseRequestListener<OAuthTokenUserIdDto>(FpopApp.getAppContext()) {
            @Override
            public void onFailure(@NotNull Call<OAuthTokenUserIdDto> call, Throwable t) {
                if (SignUpActivity.this.progressDialog.isShowing()) {
                    SignUpActivity.this.progressDialog.dismiss();
                }
                super.onFailure(call, t);
            }
            @Override
            public void onSuccess(Call<OAuthTokenUserIdDto> call, Response<OAuthTokenUserIdDto> response) {
                Log.i("-- CreateOTTAccountRequest.onRequestSuccess()");

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_CreateOTTAccountNoCCRequest_success");

                sharedPreferencesAuthTokenStorage.updateTokens(response.body().getTokenInfo());

                // send signup event to GA
                Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER,SignUpActivity.this);
                tracker.send(new HitBuilders.EventBuilder().setAction("ACCOUNT_CREATION_COMPLETE").setCategory("SIGNUP_TRACKING").setLabel("ON_START").build());

                FpopApp.mFirebaseAnalytics.setUserProperty("user_external_id", response.body().userExternalId);
                FpopApp.mFirebaseAnalytics.setUserProperty("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
                FirebaseTracking.reportButtonClick(SignUpActivity.this, "reg_email_qual");

                SignUpActivity.this.initializeOTT(firstName, lastName, email, password);
            }

            @Override
            public void onTelveLixException(Call<OAuthTokenUserIdDto> call, Response<OAuthTokenUserIdDto> response) {

                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_CreateOTTAccountNoCCRequest_failure");

                TelveLixException error = ErrorUtils.parseError(response);

                if (SignUpActivity.this.progressDialog.isShowing()) {
                    SignUpActivity.this.progressDialog.dismiss();
                }

                MyUtils.showOKDialog(SignUpActivity.this,
                        error.getMessage(),
                        error.getDescription());
            }
        });
    }

    /**
     * Second step after account creation: asks the API to initialize the plan using the stored
     * access token. Success closes the dialog and replaces this screen with the order-completion
     * screen, passing the four sign-up values under the same keys this screen reads from its
     * extras. Failures dismiss the dialog and leave the user here.
     */
    private void initializeOTT(final String firstName, final String lastName, final String email,  final String password) {

        final SharedPreferencesAuthTokenStorage sharedPreferencesAuthTokenStorage = new SharedPreferencesAuthTokenStorage(this);

        mAcl.
                initializeOttPlan(sharedPreferencesAuthTokenStorage.getAccessToken()).
                enqueue(new BaseRequestListener<Product>(this) {
                    @Override
                    public void onSuccess(Call<Product> call, Response<Product> response) {
                        Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");

                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_initializeOttPlan_success");

                        if (SignUpActivity.this.progressDialog.isShowing()) {
                            SignUpActivity.this.progressDialog.dismiss();
                        }

                        // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of
                        // the target, and finish drops this screen so back does not return to the
                        // form.
                        Intent intent = new Intent(SignUpActivity.this, OTTOrderPhoneNumberCompleteActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("FIRST", firstName);
                        intent.putExtra("LAST", lastName);
                        intent.putExtra("EMAIL", email);
                        intent.putExtra("PASS", password);
                        SignUpActivity.this.startActivity(intent);
                        SignUpActivity.this.finish();
                    }

                    @Override
                    public void onFailure(@NotNull Call<Product> call, Throwable t) {
                        // This failure comes after account creation succeeded; a new submit starts
                        // again from createOTTAccount or createOTTAccountV2.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_initializeOttPlan_failure");
                        if (SignUpActivity.this.progressDialog.isShowing()) {
                            SignUpActivity.this.progressDialog.dismiss();
                        }
                        super.onFailure(call, t);
                    }

                    @Override
                    public void onTelveLixException(Call<Product> call, Response<Product> response) {

                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SignUpActivity.this, DataCounter.class), "SignUpActivity_initializeOttPlan_failure");

                        TelveLixException error = ErrorUtils.parseError(response);

                        if (SignUpActivity.this.progressDialog.isShowing()) {
                            SignUpActivity.this.progressDialog.dismiss();
                        }

                        MyUtils.showOKDialog(SignUpActivity.this,
                                error.getMessage(),
                                error.getDescription());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back always opens WelcomeActivity and finishes this screen, instead of returning to
        // whatever launched it.
        Intent intent = new Intent(this, WelcomeActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Reads the two Remote Config flags and shows or hides fields to match; it is called once from
     * onCreate. It only reads values and starts no fetch, so it gets the defaults set in onCreate
     * unless fetched values were activated earlier. The resulting visibility feeds isDataValid,
     * onTextChanged and the placeholder logic in onClick.
     */
    private void fetchShowHideFields() {
        // Checks whether to show the password field
        boolean showPassword = mFirebaseRemoteConfig.getBoolean(SHOW_PASSWORD);
        if (showPassword) {
            // The instructions and the show-password box follow the password field's visibility.
            passwordEditText.setVisibility(View.VISIBLE);
            passwordInstructions.setVisibility(View.VISIBLE);
            showPasswordCheckBox.setVisibility(View.VISIBLE);
        } else {
            passwordEditText.setVisibility(View.GONE);
            passwordInstructions.setVisibility(View.GONE);
            showPasswordCheckBox.setVisibility(View.GONE);
        }

        // Checks whether to show the first and last name
        boolean showFirstLastName = mFirebaseRemoteConfig.getBoolean(SHOW_FIRST_LAST_NAME);
        if (showFirstLastName) {
            firstNameEditText.setVisibility(View.VISIBLE);
            lastNameEditText.setVisibility(View.VISIBLE);
        } else {
            firstNameEditText.setVisibility(View.GONE);
            lastNameEditText.setVisibility(View.GONE);
        }
    }
}
