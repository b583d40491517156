/*
 * Collects an email address, checks its shape on the device, and sends a password-reset request
 * through the shared API service. onCreate registers this activity as the submit button's click
 * listener and the email field's text watcher. onTextChanged enables the button only once the
 * field holds five or more characters. onClick runs validateForm, and only if that passes does it
 * show a progress dialog and call sendForgotPasswordRequest. The outcome leads either to a
 * completion dialog screen or to an error dialog.
 */
package com.telvelix.ott.ui.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.requests.ResetPasswordRequest;
import com.telvelix.ott.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class ForgotPasswordActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher {

	/**
	 * Static, so every instance of this activity shares it; onCreate assigns it and
	 * sendForgotPasswordRequest fetches it again if it is null.
	 */
	public static TelveLix mAcl;
	public EditText emailEditText;
	public Button submit_btn;

	//private method to check form data
	private boolean validateForm() {
		boolean valid = true;
		// Any earlier error is cleared first, so the field only shows an error when this run fails
		// a check.
		emailEditText.setError(null);

		String email = emailEditText.getText().toString();
		// Entries under four characters are rejected outright; longer ones go on to the '@' and
		// '.' position checks below.
		if (email.length() < 4) {
			emailEditText.setError(getResources().getString(R.string.missing_invalid_email));
			valid = false;
		} else {
			int atIndex = email.indexOf('@');
			// When no '.' follows the '@', indexOf returns -1, which is always below atIndex + 2,
			// so the entry is rejected.
			int dotIndex = email.indexOf('.', atIndex + 1);
			if (atIndex < 1 || dotIndex < atIndex + 2) {
				emailEditText.setError(getResources().getString(R.string.missing_invalid_email));
				valid = false;
			}
		}

		return valid;
	}

	//on click method to submit the reset request
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
			case R.id.right_btn:
				if (validateForm()) {
					//show loading dialog
					try {
						// An exception while showing the dialog is only printed, so the reset
						// request below is still sent.
						MyUtils.showProgressBarDialog(ForgotPasswordActivity.this, getResources().getString(R.string.processing));
					} catch (Exception e) {
						e.printStackTrace();
					}
					sendForgotPasswordRequest(emailEditText.getText().toString());


				}
				break;
		}
	}

	// Call API to reset password
	private void sendForgotPasswordRequest(String email) {
		ResetPasswordRequest request = new ResetPasswordRequest(email);

		if (mAcl == null) {
			mAcl = TelveLixApiService.instance.getService();
		}

		// Only the email is taken from the request object and passed to the service call.
		Call<Void> resetPasswordCall = mAcl.resetPassword(request.getEmail());
		resetPasswordCall.enqueue(new BaseRequestListener<Void>(this) {

			@Override
			public void onSuccess(Call<Void> call, Response<Void> response) {

				// Queues DataCounter work tagged with the success event name before the UI reacts.
				DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ForgotPasswordActivity.this,DataCounter.class ), "ForgotPasswordActivity_ResetPasswordRequest_success");

				//on success terminate loading bar
				MyUtils.closeProgressBarDialog();
				Intent intent = new Intent(ForgotPasswordActivity.this, DialogActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(DialogActivity.DialogType.class.getName(), "EMAIL_RESET_COMPLETE");
				startActivity(intent);
				// Finishing after starting the dialog screen means back does not return to this
				// form.
				finish();
			}

			@Override
			public void onFailure(@NotNull Call<Void> call, Throwable t) {

				DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(ForgotPasswordActivity.this,DataCounter.class ), "ForgotPasswordActivity_ResetPasswordRequest_failure");

				t.printStackTrace();

				MyUtils.closeProgressBarDialog();
				// Every Throwable delivered here gets the same message that the email does not
				// exist, whatever the actual cause.
				MyUtils.showOKDialog(ForgotPasswordActivity.this, getResources().getString(R.string.incomplete_request_title), getResources().getString(R.string.email_does_not_exist));

			}


		});

	}

	//on create method to do stuff when the page is loaded
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		//inflate xml
		setContentView(R.layout.login_screen_ott_forgot_password);
		// Portrait is locked only on versions below Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mAcl = TelveLixApiService.instance.getService();

		//init submit button and edit text view
		submit_btn = findViewById(R.id.right_btn);
		submit_btn.setOnClickListener(this);
		// The button starts disabled and only onTextChanged enables it.
		submit_btn.setEnabled(false);

		emailEditText = findViewById(R.id.email);
		emailEditText.addTextChangedListener(this);

		// Get the Google Analytics tracker and set the screen name
		Tracker t = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
		t.setScreenName("OTT-ForgotPasswordActivity");
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		int emailLength = emailEditText.getText().toString().length();

		// The five-character gate is stricter than validateForm's four-character minimum, so a
		// four-character entry can never be submitted. Shape errors such as a missing '@' are
		// still left to validateForm.
		if (emailLength < 5) {
			submit_btn.setEnabled(false);
		} else {
			submit_btn.setEnabled(true);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}
}
