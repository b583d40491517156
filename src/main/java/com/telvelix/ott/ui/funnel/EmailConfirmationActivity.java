/*
 * Screen where the user enters the code sent by email to finish sign-up. The code is sent with the
 * email and password from the previous screen and the saved referrer string. On Android P and
 * later the call uses a GUID, and on older versions a device serial. On success the returned
 * tokens are stored and a second call initializes the OTT plan, after which the screen moves on to
 * phone number selection. The progress dialog opened by the verify click stays up across both
 * calls and is closed in each of their outcomes. The resend link asks for a new code. Back returns
 * to sign-up with the entered details if a first name is known.
 */
package com.telvelix.ott.ui.funnel;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.OAuthTokenWithPhoneNumber;
import com.telvelix.acl2.model.Product;
import com.telvelix.acl2.requests.EmailVerifyFinalizeRequest;
import com.telvelix.acl2.requests.EmailVerifyFinalizeRequestV2;
import com.telvelix.acl2.requests.EmailVerifyRefreshRequest;
import com.telvelix.ott.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class EmailConfirmationActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher
{
	public EditText codeText;
	/**
	 * The passed values come from intent extras or saved state. They are used by the finalize and
	 * resend calls and when going back to sign-up.
	 */
	public String passedEmail;
	public String passedFirstName;
	public String passedLastName;
	public String passedPassword;
	
    /**
     * Enabled only while the code field holds at least five characters.
     */
    public Button verify_btn;
    public TextView errorText;

    /**
     * Static, and reassigned on every onCreate from TelveLixApiService.
     */
    public static TelveLix mAcl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_ott_email_confirmation);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Every request below goes through mAcl, so it must be set here before any click can fire.
        // Being static, it is shared by all instances.
        mAcl = TelveLixApiService.instance.getService();

        Bundle bd = getIntent().getExtras();

        // Intent extras take priority, and saved state is read only when there are none.
        if(bd!=null)
        {
            passedFirstName = bd.getString("FIRST");
            passedLastName = bd.getString("LAST");
            passedEmail = bd.getString("EMAIL");
            passedPassword = bd.getString("PASS");
        }
        else
        {
            // On a fresh start without extras savedInstanceState is null, so the exception is
            // caught and all passed fields stay null. After a restore, only EMAIL and PASS are
            // present, because onSaveInstanceState writes no names.
            try
            {
                Log.d("-- intent extras were missing.  Fetching from savedInstanceState.");
                passedFirstName = savedInstanceState.getString("FIRST");
                passedLastName = savedInstanceState.getString("LAST");
                passedEmail = savedInstanceState.getString("EMAIL");
                passedPassword = savedInstanceState.getString("PASS");
            }
            catch (Exception e)
            {
                // Swallow and ignore this.
                e.printStackTrace();
            }
        }
        verify_btn = (Button) findViewById(R.id.verify_btn);
        verify_btn.setOnClickListener(this);
        // Starts disabled. onTextChanged turns it on once enough characters are typed.
        verify_btn.setEnabled(false);

        TextView retryText = (TextView) findViewById(R.id.retryText);

        /**
         * Set the underline attribute for the TextView
         * Set the onClickListener for the TextView. We want the retry() function to be called when they select the retry text
         */
        retryText.setText(Html.fromHtml("<font color=\"blue\"><u>" + getResources().getString(R.string.email_confirmation_resend1) + "</u></font>"));
        retryText.setOnClickListener(this);

        errorText = (TextView) findViewById(R.id.errorText);
        codeText = (EditText) findViewById(R.id.codeEditText);
        codeText.addTextChangedListener(this);

        // Sends one screen view hit for this screen each time the activity is created.
        Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, EmailConfirmationActivity.this);
        t.setScreenName("WizardView-EmailConfirmation");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.retryText:
            {
                retry();
                break;
            }

            case R.id.verify_btn:
            {
                // This dialog is closed only by the request callbacks in the finalize methods and
                // initializeOTT, not here.
                MyUtils.showProgressBarDialog(this, getResources().getString(R.string.verifying));

                // Android P and later send a stored GUID instead of a device serial.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                    finalizeAccountV2();
                else
                {
                    finalizeAccount();
                }
            }
        }
    }

    private void finalizeAccount()
    {
        // Referrer string saved by CustomTrackingReceiver.
        String campaignData = (String)DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
        Log.i("--------------------  campaignData = " + campaignData);
        EmailVerifyFinalizeRequest request = new EmailVerifyFinalizeRequest(this, passedEmail, passedPassword, codeText.getText().toString(), campaignData);
        mAcl.emailVerifyFinalize(request.getAuthHeaderValue(),
                request.getEmail(),
                request.getPassword(),
                request.getDeviceSerial(),
                request.getVerificationCode(),
                request.getCustom(),
                request.getCampaignTracker()
        ).enqueue(new BaseRequestListener<OAuthTokenWithPhoneNumber>(this){
            @Override
            public void onFailure(@NotNull Call<OAuthTokenWithPhoneNumber> call, Throwable t) {
                // On a transport failure the dialog is closed before the base listener handles the
                // error.
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_EmailVerifyFinalizeRequest_failure");
                MyUtils.closeProgressBarDialog();
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                // A server error response is parsed and shown in a dialog, and the user stays on
                // this screen to retry.
                TelveLixException exc = ErrorUtils.parseError(response);
                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(EmailConfirmationActivity.this, exc.getMessage(), exc.getDescription());
            }

            @Override
            public void onSuccess(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                // The tokens must be stored before initializeOTT, because that call reads the
                // access token back from this same storage.
                new SharedPreferencesAuthTokenStorage(EmailConfirmationActivity.this).updateTokens(response.body().getTokenInfo());
                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_EmailVerifyFinalizeRequest_success");
                FirebaseTracking.reportButtonClick(EmailConfirmationActivity.this, "reg_email_verify");

                // The progress dialog is still open here, and initializeOTT closes it in each
                // outcome.
                initializeOTT();

            }
        });

    }

    private void finalizeAccountV2()
    {
        String campaignData = (String)DataStore.getFromLongerSavedDataStore(DataStore.Key.REFERRER_STRING);
        Log.i("--------------------  campaignData = " + campaignData);
        // The GUID is read from the same longer-saved store as the campaign data.
        EmailVerifyFinalizeRequestV2 request = new EmailVerifyFinalizeRequestV2(this, passedEmail, passedPassword, codeText.getText().toString(), (String)DataStore.getFromLongerSavedDataStore(DataStore.Key.GUID), campaignData);
        mAcl.emailVerifyFinalizeV2(request.getAuthHeaderValue(),
                request.getEmail(),
                request.getPassword(),
                request.getGuid(),
                request.getVerificationCode(),
                request.getCustom(),
                request.getCampaignTracker()
        ).enqueue(new BaseRequestListener<OAuthTokenWithPhoneNumber>(this){
            @Override
            public void onFailure(@NotNull Call<OAuthTokenWithPhoneNumber> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_EmailVerifyFinalizeRequest_failure");
                MyUtils.closeProgressBarDialog();
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                TelveLixException exc = ErrorUtils.parseError(response);
                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(EmailConfirmationActivity.this, exc.getMessage(), exc.getDescription());
            }

            @Override
            public void onSuccess(Call<OAuthTokenWithPhoneNumber> call, Response<OAuthTokenWithPhoneNumber> response) {
                // As in finalizeAccount, the tokens are stored first so initializeOTT can read the
                // new access token.
                new SharedPreferencesAuthTokenStorage(EmailConfirmationActivity.this).updateTokens(response.body().getTokenInfo());
                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_EmailVerifyFinalizeRequest_success");
                FirebaseTracking.reportButtonClick(EmailConfirmationActivity.this, "reg_email_verify");

                initializeOTT();

            }
        });

    }

    /**
     * Second step after a successful finalize. It calls initializeOttPlan with the access token
     * just stored, and on success leaves for phone number selection. Its failure paths close the
     * progress dialog and keep the user here.
     */
    private void initializeOTT() {
        SharedPreferencesAuthTokenStorage sharedPreferencesAuthTokenStorage = new SharedPreferencesAuthTokenStorage(this);

		mAcl.initializeOttPlan(sharedPreferencesAuthTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<Product>(this) {
            @Override
            public void onFailure(@NotNull Call<Product> call, Throwable t) {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_initializeOttPlan_failure");
                MyUtils.closeProgressBarDialog();
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(Call<Product> call, Response<Product> response)
            {
                TelveLixException exc = ErrorUtils.parseError(response);
                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(EmailConfirmationActivity.this, exc.getMessage(), exc.getDescription());
            }

            @Override
            public void onSuccess(Call<Product> call, Response<Product> response) {
                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_initializeOttPlan_success");
                MyUtils.closeProgressBarDialog();
                // CLEAR_TOP together with finish() removes this screen, so back from phone
                // selection does not return to code entry.
                Intent intent = new Intent(EmailConfirmationActivity.this, OTTPhoneNumberSelectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                EmailConfirmationActivity.this.startActivity(intent);
                EmailConfirmationActivity.this.finish();
            }
        });
	}

    /**
     * Asks the server to resend the code. No progress dialog is opened here. Server errors go to
     * the base listener, since onTelveLixException is not overridden.
     */
    private void retry()
    {
        // Only the email is needed to ask for a new code.
        EmailVerifyRefreshRequest request = new EmailVerifyRefreshRequest(passedEmail);
        mAcl.emailVerifyRefresh(request.getEmail()).enqueue(new BaseRequestListener<Void>(this){
            @Override
            public void onFailure(@NotNull Call<Void> call, Throwable t)
            {
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_emailVerifyRefresh_failure");
                MyUtils.closeProgressBarDialog();
                // A failed resend shows the exception text in a dialog rather than a toast.
                MyUtils.showOKDialog(EmailConfirmationActivity.this, t.toString(), t.getMessage());
            }

            @Override
            public void onSuccess(Call<Void> call, Response<Void> response) {
                Log.i("-- InitializeOttPlanRequest.onRequestSuccess()");
                DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(EmailConfirmationActivity.this, DataCounter.class), "EmailConfirmationActivity_emailVerifyRefresh_success");
                // The toast only confirms the request was sent. The user still has to type the new
                // code.
                Toast.makeText(EmailConfirmationActivity.this, EmailConfirmationActivity.this.getResources().getString(R.string.email_request_sent), Toast.LENGTH_LONG).show();
            }
        });
    }

    public void afterTextChanged(Editable arg0) 
    {
    	
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	{
		
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{
		// More than four means at least five characters. The button is disabled again if the
		// text is shortened below that.
		verify_btn.setEnabled(codeText.getText().length() > 4);
	}

    /**
     * Only the email and password are saved, so after a restore the names are null and
     * onBackPressed skips the sign-up screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putString("EMAIL", passedEmail);
        outState.putString("PASS", passedPassword);
        super.onSaveInstanceState(outState);
    }

    /**
     * With a first name the user goes back to SignUpActivity with all four values prefilled.
     * Otherwise the screen just closes.
     */
    public void onBackPressed()
    {
        if(!TextUtils.isEmpty(passedFirstName))
        {
            Intent intent = new Intent(this, SignUpActivity.class);
			intent.putExtra("FIRST", passedFirstName);
			intent.putExtra("LAST", passedLastName);
			intent.putExtra("EMAIL", passedEmail);
			intent.putExtra("PASS", passedPassword);
            startActivity(intent);
        }
        finish();
    }
}
