/*
 * Runs the welcome screen of a sign-up flow. onCreate wires the views, sets remote config
 * defaults, sends screen analytics, makes sure a GUID is stored, and then lets remote config
 * decide the marketing text and whether an email field is shown. When the email field is visible,
 * join validates the address, shows a progress dialog and chains two asynchronous calls: account
 * creation with a generated password, then plan initialization, whose success routes onward
 * through fetchShowUSSimOffer. With the field hidden, join routes there directly. The callbacks
 * share the progress dialog and the static client mAcl, so onCreate must run before any request.
 */
package com.telvelix.ott.ui.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.crashlytics.android.Crashlytics;
import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.OAuthTokenUserIdDto;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.ott.R;
import com.telvelix.ott.ui.funnel.OTTFreeSimOfferActivity;
import com.telvelix.ott.ui.funnel.OTTOrderPhoneNumberCompleteActivity;
import com.telvelix.ott.ui.funnel.SignUpActivity;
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

import java.security.SecureRandom;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Listens for clicks on both the join button and the login text. The key constants below name the
 * remote config values read by fetchRemoteConfigCustomization and fetchShowUSSimOffer.
 */
public class WelcomeActivity extends TelveLixApiActivity implements View.OnClickListener {

  public static final String SHOW_EMAIL_FIELD = "email_on_welcome_screen";
  public static final String MARKETING_TEXT1 = "welcome_screen_marketing_copy_line1";
  public static final String MARKETING_TEXT2 = "welcome_screen_marketing_copy_line2";
  public static final String MARKETING_TEXT3 = "welcome_screen_marketing_copy_line3";
  public static final String SHOW_US_SIM_OFFER = "show_us_sim_offer";
  /**
   * Static, so it is shared across instances. It is reassigned on every onCreate and must be set
   * before createOTTAccountV2 or initializeOTT issue a call.
   */
  public static TelveLix mAcl;
  public EditText email;
  public TextView logIn;
  public Button joinUsButton;
  public ProgressDialog progressDialog;
  public TextView marketingCopy1;
  public TextView marketingCopy2;
  public TextView marketingCopy3;
  public ImageView backgroundPic;
  public FirebaseRemoteConfig mFirebaseRemoteConfig;

  /**
   * Creates an account with no card details for the given email and password. It queues the HTTP
   * call and returns at once. Success stores the returned tokens and hands off to initializeOTT.
   * Every failure path dismisses the progress dialog that onClick opened and tells the user.
   */
  private void createOTTAccountV2(String email, String password) {
    Log.i("-- loginUser()");

    final SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(this);

    // The country code comes from the display name of the configured locale's country, matched
    // against Country. A name Country does not recognise falls back to "US", so the request always
    // carries a code.
    String country_code = null;
    try {
      final String defaultCountryName = getResources().getConfiguration().locale.getDisplayCountry(getResources().getConfiguration().locale);
      country_code = Country.getCountryFromName(defaultCountryName).name();
    } catch (Country.UnrecognizedCountryNameException e) {
      e.printStackTrace();
      country_code = "US";
    }

    // The request takes the GUID saved by onCreate. It is registered with the API service first,
    // and the actual call is then built from its header value and fields.
    final CreateOTTAccountNoCCRequestV2 request = new CreateOTTAccountNoCCRequestV2(FpopApp.getAppContext(), email, password, country_code, (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID));
    TelveLixApiService.instance.addRequest(request, this);
    mAcl.createOttAccountNoCCV2(request.getAuthHeaderValue(),
            request.getEmail(),
            request.getPassword(),
            request.getGuid(),
            request.getCountry_code(),
            request.getGuid2()
    ).enqueue(new BaseRequestListener<OAuthTokenUserIdDto>(FpopApp.getAppContext()) {

      @Override
      public void onOtherErrors (Throwable throwable){
        super.onOtherErrors(throwable);
        Log.e("Other Errors...");
        // Dismissing can throw IllegalArgumentException when the dialog's window is no longer
        // attached. Catching it lets the toast still be shown.
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        Toast.makeText(WelcomeActivity.this, "Cannot create account at this time.", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onAuthorizationRequestFailure (final Throwable t){
        super.onAuthorizationRequestFailure(t);
        Log.e("Auth Failure...");
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        Toast.makeText(WelcomeActivity.this, "Cannot create account at this time.", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onFailure (@NotNull Call < OAuthTokenUserIdDto > call, Throwable t){
        super.onFailure(call, t);
        Log.e("Failure...");
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        }
        Toast.makeText(WelcomeActivity.this, "Cannot create account at this time.", Toast.LENGTH_LONG).show();
      }

      @Override
      public void onTelveLixException (Call < OAuthTokenUserIdDto > call, Response < OAuthTokenUserIdDto > response){
        // Records a failure event through DataCounter before the error body is parsed into a
        // TelveLixException.
        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(WelcomeActivity.this, DataCounter.class), "WelcomeActivity_CreateOTTAccountNoCCRequest_failure");
        final TelveLixException e = ErrorUtils.parseError(response);
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        } catch (IllegalArgumentException ex) {
          ex.printStackTrace();
        }
        // A message containing "CONFLICT" gets a dialog with two choices. OK only closes it. Login
        // opens LoginActivity and finishes this screen.
        if (e.getMessage() != null && e.getMessage().contains("CONFLICT")) {
          try {
            AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
            builder.setMessage(e.getDescription()).setCancelable(true).setPositiveButton(
                    getString(R.string.ok), (dialog, id) -> dialog.cancel()).setNegativeButton(getString(R.string.login), (dialog, id) -> {
              Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
              startActivity(intent);
              finish();
            });
            builder.setTitle(e.getMessage());
            AlertDialog alert = builder.create();
            alert.show();
          } catch (Exception exception) {
            Toast.makeText(WelcomeActivity.this, "Account already exists.", Toast.LENGTH_LONG).show();
            exception.printStackTrace();
          }
        } else {
          // Any other server error is shown as a plain OK dialog. If that throws, a toast of
          // "message: description" is tried, and a failing toast is only logged.
          try {
            MyUtils.showOKDialog(WelcomeActivity.this, e.getMessage(), e.getDescription());
          } catch (Exception e1) {
            e1.printStackTrace();
            try {
              Toast.makeText(WelcomeActivity.this, e.getMessage() + ": " + e.getDescription(), Toast.LENGTH_LONG).show();
            } catch (Exception e2) {
              e2.printStackTrace();
            }
          }
        }
      }

      @Override
      public void onSuccess(Call < OAuthTokenUserIdDto > call, Response < OAuthTokenUserIdDto >
      response){
        Log.i("-- CreateOTTAccountRequest.onRequestSuccess()");
        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(WelcomeActivity.this, DataCounter.class), "WelcomeActivity_CreateOTTAccountNoCCRequest_success");
        NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, WelcomeActivity.this).send(new HitBuilders.EventBuilder()
                .setAction("ACCOUNT_CREATION_COMPLETE")
                .setCategory("SIGNUP_TRACKING")
                .setLabel("ON_START").build());
        // Tokens must be stored here, before initializeOTT, because it reads the access token back
        // from the same preferences storage. With a null body nothing is stored, and plan
        // initialization still runs with whatever token was saved earlier.
        if (response.body() != null) {
          authTokenStorage.updateTokens(response.body().getTokenInfo());
          FpopApp.mFirebaseAnalytics.setUserProperty ("user_external_id", response.body().userExternalId);
        }

        FpopApp.mFirebaseAnalytics.setUserProperty ("referrer", (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING));
        FirebaseTracking.reportButtonClick(WelcomeActivity.this, "reg_email_qual");
        // Plan initialization starts only after account creation succeeds. The first and last name
        // passed on are fixed strings.
        initializeOTT("FirstName", "LastName", email, password);
      }
    });

  }

  /**
   * Reads the remote config values through mFirebaseRemoteConfig without fetching them here, so
   * they come from the XML defaults or from values activated earlier. An empty marketing value
   * leaves that TextView's layout text unchanged.
   */
  private void fetchRemoteConfigCustomization() {

    if (!TextUtils.isEmpty (mFirebaseRemoteConfig.getString(MARKETING_TEXT1))) {
      marketingCopy1.setText (mFirebaseRemoteConfig.getString(MARKETING_TEXT1));
    }

    if (!TextUtils.isEmpty (mFirebaseRemoteConfig.getString(MARKETING_TEXT2))) {
      marketingCopy2.setText (mFirebaseRemoteConfig.getString(MARKETING_TEXT2));
    }

    // The third line uses INVISIBLE rather than GONE when empty, so its layout space stays and the
    // screen does not shift.
    if (!TextUtils.isEmpty (mFirebaseRemoteConfig.getString(MARKETING_TEXT3))) {
      marketingCopy3.setText (mFirebaseRemoteConfig.getString(MARKETING_TEXT3));
      marketingCopy3.setVisibility (View.VISIBLE);
    }
    else {
      marketingCopy3.setVisibility (View.INVISIBLE);
    }
    joinUsButton.setText (getString(R.string.join_us));
    joinUsButton.setAllCaps (true);

    if (mFirebaseRemoteConfig.getBoolean (SHOW_EMAIL_FIELD)) {
      email.setVisibility(View.VISIBLE);
      // Check that we have all the permissions we need.
      if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
              Manifest.permission.READ_CONTACTS) !=
              PackageManager.PERMISSION_GRANTED) {
        // The email field needs READ_CONTACTS. Without it, the registration state is reset to
        // INIT_ACCOUNT_DATA and the app returns to the home splash action with a cleared task,
        // finishing this screen.
        Log.e ("Missing Required Permissions, returning to splashActivity.");
        DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
        final Intent homeIntent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(homeIntent);
        finish();
      }
      else {
        // With permission granted, the field is prefilled from the device user's email. The
        // prefill is reported as an analytics event.
        AndroidUser androidUser = new AndroidUser(this);
        email.setText(androidUser.getEmail());
        FirebaseTracking.reportButtonClick(this, "email_auto_populated");
      }
    }
    else {
      // GONE here also decides routing later: onClick and fetchShowUSSimOffer both branch on this
      // visibility.
      email.setVisibility (View.GONE);
    }
  }

  /**
   * Picks the next screen and finishes this one. If the SIM offer flag is true, it opens
   * OTTFreeSimOfferActivity. Otherwise, a visible email field leads to
   * OTTOrderPhoneNumberCompleteActivity, and a hidden one leads to SignUpActivity. Email and
   * password travel as extras only when the email field is visible. For example, a hidden field
   * with the flag false opens SignUpActivity with no extras.
   */
  private void fetchShowUSSimOffer(String firstName, String lastName, String email, String password) {

    if (mFirebaseRemoteConfig.getBoolean (SHOW_US_SIM_OFFER)) {
      Intent intent = new Intent (WelcomeActivity.this, OTTFreeSimOfferActivity.class);
      // When the field is hidden, onClick passes null for every argument, so this check keeps null
      // extras out of the intent.
      if (this.email.getVisibility() == View.VISIBLE) {
        intent.putExtra("EMAIL", email);
        intent.putExtra("PASS", password);
      }
      startActivity(intent);
      finish();
    }
    else {
      if (this.email.getVisibility() == View.VISIBLE) {
        Intent intent = new Intent(WelcomeActivity.this, OTTOrderPhoneNumberCompleteActivity.class);
        if (this.email.getVisibility() == View.VISIBLE) {
          intent.putExtra("EMAIL", email);
          intent.putExtra("PASS", password);
        }
        startActivity(intent);
        finish();
      }
      else {
        // Reached only when the email field is hidden. The caller then passes nulls, so account
        // details are left for SignUpActivity to gather.
        Intent intent = new Intent(WelcomeActivity.this, SignUpActivity.class);
        if (this.email.getVisibility() == View.VISIBLE && !TextUtils.isEmpty (this.email.getText().toString())) {
          intent.putExtra("EMAIL", this.email.getText().toString());
        }
        startActivity(intent);
        finish();
      }
    }
  }

  /**
   * Sets up the plan for the account just created, using the access token stored by
   * createOTTAccountV2's success handler. It must run after that handler. On success it routes
   * through fetchShowUSSimOffer. On error it dismisses the dialog and shows the server's message.
   */
  private void initializeOTT(String firstName, String lastName, String email, String password) {
    final SharedPreferencesAuthTokenStorage authTokenStorage = new SharedPreferencesAuthTokenStorage(this);

    // Now initialize the OTT plan
    mAcl.initializeOttPlan(authTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<Product>(this) {
      @Override
      public void onFailure (@NotNull Call < Product > call, Throwable t){

        // The dialog is dismissed before the base class handles the failure, so the spinner never
        // outlives the request.
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        super.onFailure(call, t);
      }

      @Override
      public void onTelveLixException(Call<Product> call, Response<Product> response) {
        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(WelcomeActivity.this, DataCounter.class), "WelcomeActivity_initializeOttPlan_failure");
        final TelveLixException e = ErrorUtils.parseError(response);
        if (progressDialog.isShowing()) {
          progressDialog.dismiss();
        }
        // Conflict handling matches the account creation path: OK closes the dialog, and Login
        // moves to LoginActivity.
        if (e.getMessage() != null && e.getMessage().contains("CONFLICT")) {
          AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
          builder.setMessage(e.getDescription())
                  .setCancelable(true)
                  .setPositiveButton(getString(R.string.ok), (dialog, id) -> dialog.cancel())
                  .setNegativeButton(getString(R.string.login), (dialog, id) -> {
              Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
              startActivity(intent);
              finish();
              });
          builder.setTitle(e.getMessage());
          AlertDialog alert = builder.create();
          alert.show();
        } else {
          MyUtils.showOKDialog(WelcomeActivity.this, e.getMessage(), e.getDescription());
        }

      }

      @Override
      public void onSuccess(Call<Product> call, Response<Product> response) {
        Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");
        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(WelcomeActivity.this, DataCounter.class), "WelcomeActivity_initializeOttPlan_success");
        // The response can arrive after the user has left the screen. Dismissing is skipped once
        // the activity is destroyed or finishing, but routing still happens.
        if (!WelcomeActivity.this.isDestroyed() && !WelcomeActivity.this.isFinishing()) {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
        }
        fetchShowUSSimOffer(firstName, lastName, email, password);
      }
    });
  }

  private boolean validateEmail () {
    if (email.getText().toString().length() < 4) {
      email.setError(getResources().getString(R.string.missing_email));
      return false;
    }
    int atIndex = email.getText().toString().indexOf ('@');
    int dotIndex = email.getText().toString().lastIndexOf (".");
    if (atIndex < 1 || dotIndex < 3) {
      email.setError(getResources().getString(R.string.missing_email));
      return false;
    }
    return true;
  }

  @Override
  public void onBackPressed() {
    // Sets END_APP before the default back handling finishes this screen.
    DataStore.put (DataStore.Key.END_APP, true);
    super.onBackPressed();
  }

  @Override
  public void onClick (View v){
    // Join behaves according to the email field: visible means validate and create the account,
    // hidden means route straight on.
    if (v.getId() == R.id.join_us_button) {
      if (email.getVisibility() == View.VISIBLE) {
        if (validateEmail()) {
          progressDialog.setMessage(getResources().getString(R.string.creating_user));
          progressDialog.show();
          // In the call below, nextDouble lies in [0,1), so the floored product is 0 to
          // 8999999999. Adding 1000000000 gives 1000000000 to 9999999999, for example 0.5 gives
          // 5500000000.
          FirebaseTracking.reportButtonClick(this, "reg_start");
          // Generated 10-digit password for the new account
          createOTTAccountV2(email.getText().toString(), String.valueOf((long) Math.floor(new SecureRandom().nextDouble() * 9000000000L) + 1000000000L));
        }
      }
      else {
        FirebaseTracking.reportButtonClick(this, "reg_start");
        // No account is created on this path, so no progress dialog is shown.
        fetchShowUSSimOffer(null, null, null, null);
      }
    } else if (v.getId() == R.id.login_btn) {
      startActivity (new Intent(this, LoginActivity.class));
      finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.new_login_screen_ott);
    // Lock to portrait below API 26
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    // Assigns the shared static client that both request methods use.
    mAcl = TelveLixApiService.instance.getService();

    // Created once per instance and shown by onClick. Every request callback dismisses it.
    progressDialog = new ProgressDialog(this);

    email = (EditText) findViewById(R.id.email_edittext);
    logIn = (TextView) findViewById(R.id.login_btn);
    joinUsButton = (Button) findViewById(R.id.join_us_button);
    marketingCopy1 = (TextView) findViewById(R.id.login_description1);
    marketingCopy2 = (TextView) findViewById(R.id.login_description2);
    marketingCopy3 = (TextView) findViewById(R.id.login_description3);
    backgroundPic = (ImageView) findViewById(R.id.background_image);

    backgroundPic.setImageDrawable(getResources().getDrawable(R.drawable.ott_login_background));

    joinUsButton.setOnClickListener(this);
    logIn.setOnClickListener(this);

    mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

    // Developer mode off keeps the library's normal fetch throttling.
    FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
            .setDeveloperModeEnabled(false)
            .build();
    mFirebaseRemoteConfig.setConfigSettings(configSettings);
    // The XML defaults make sure getString and getBoolean return defined values even when nothing
    // has been fetched.
    mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);

    final Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
    tracker.setScreenName("OTT-WelcomeActivity");
    tracker.send(new HitBuilders.ScreenViewBuilder()
            .build());
    tracker.send(new HitBuilders.EventBuilder()
            .setAction("SPLASH_SCREEN_VIEWED")
            .setCategory("NAVIGATION_TRACKING")
            .setLabel("ON_START").build());

    // Ensures a GUID exists before any account request reads it. A new one is saved with the flag
    // true, matching the getFromLongerSavedDataStore read in createOTTAccountV2. Any error is only
    // logged and reported to Crashlytics.
    try {
      String guid = (String) DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID);
      if (StringUtils.isEmpty(guid)) {
        // A random UUID's 36-character string minus its 4 hyphens leaves 32 hex characters.
        guid = UUID.randomUUID().toString().replace("-","");
        Log.d("WelcomeActivity: uuid", guid);
        DataStore.put(DataStore.Key.GUID, guid, true);
        FpopApp.mFirebaseAnalytics.setUserProperty("GUID", guid);
      }
    } catch (Exception e) {
      e.printStackTrace();
      Crashlytics.logException(e);
    }

    // Runs last because it needs the views, the remote config instance and its defaults. It may
    // finish this activity when the contacts permission is missing.
    fetchRemoteConfigCustomization();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

}
