/*
 * Shows a full-screen promotion for an international plan and lets the user buy it, read its
 * details, or skip it. onCreate loads the offer from DataStore and finishes at once if none is
 * stored. It then logs the display to Google Analytics and Firebase and builds the layout, using
 * the offer's image file as the background. Continue sends an add-plan request with the offer's
 * SKU and the stored access token. Success opens a completion dialog screen, and failure shows an
 * alert that leads to ViralMessaging. The API client and the progress bar are static fields, so
 * the asynchronous callback reaches them through the class rather than through an instance.
 */
package com.telvelix.ott.ui.funnel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.requests.AddInternationalPlanRequest;
import com.telvelix.ott.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import retrofit2.Call;
import retrofit2.Response;

public class GlobalPlanPromoActivity extends TelveLixApiActivity implements View.OnClickListener {

	/**
	 * Static API client, reassigned by every onCreate, so all instances share whichever client was
	 * fetched last; only the Continue click uses it.
	 */
	public static TelveLix mACL;
    /**
     * Static so the request callback can reach it by class name; onDestroy clears it only while it
     * still points at this instance's own view, so a newer instance keeps its bar.
     */
    public static ProgressBar topProgressBar;
	/**
	 * Non-null after onCreate gets past its guard, so the click handlers and initLayoutItems use
	 * it without null checks.
	 */
	public PromoOffer globalOfferData;
	/**
	 * Set from the IN_SIGNUP extra when that key is present; otherwise it stays false.
	 */
	public boolean inSignup = false;

	/**
	 * Needs setContentView(R.layout.login_promo) to have run and globalOfferData to be non-null,
	 * which is why onCreate calls it last.
	 */
	private void initLayoutItems() {
		topProgressBar 	= (ProgressBar)findViewById(R.id.topProgressBar);
		LinearLayout clickAreaContinue      = findViewById(R.id.clickAreaContinue);
		LinearLayout clickAreaSkip      = findViewById(R.id.clickAreaSkip);
		LinearLayout detailsArea        = (LinearLayout) findViewById(R.id.clickAreaDetails);
		clickAreaContinue.setOnClickListener(this);
		detailsArea.setOnClickListener(this);
		clickAreaSkip.setOnClickListener(this);

		LinearLayout backgroundLayout = findViewById(R.id.BackgroundImageLayout);
		// A file that cannot be decoded gives a null bitmap, which keeps the layout's own
		// background and only logs; any thrown exception is printed and the screen still opens.
		try {
			Bitmap backgroundImage = BitmapFactory.decodeFile(globalOfferData.getImagePath());
			if (backgroundImage != null) {
				BitmapDrawable drawable = new BitmapDrawable(this.getResources(), backgroundImage);
				backgroundLayout.setBackground(drawable);
			} else {
				Log.e("Launching GlobalPlanPromoActivity when promo data background image not set");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {

		Intent intent = null;
		Bundle bundle = null;
		Tracker tracker = null;
		HitBuilders.EventBuilder eventBuilder = null;

		// Ids other than the three registered areas fall through with no action.
		switch(v.getId()) {
			case R.id.clickAreaContinue:
				// Report click
				bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "promo");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "OTT_GLOBAL_300_INTERSTITIAL");
				bundle.putString("item_action", "TRYIT");
				FirebaseTracking.reportPresentOffer(this, bundle);

				tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
				eventBuilder = new HitBuilders.EventBuilder()
						.setCategory("OTT_GLOBAL_300")
						.setAction("GLOBAL_300_INTERSTITIAL_TRYIT");
				tracker.send(eventBuilder.build());

				// Shown before the request starts; only the success callback hides it again.
				topProgressBar.setVisibility(View.VISIBLE);

				final String productSKU = globalOfferData.getProductSku();
				Log.i(String.format("purchasing %s", productSKU));

				// The SKU goes into the request object and is read back with getSku, then sent
				// with the current access token; enqueue returns at once and one of the listener
				// methods below runs later.
				AddInternationalPlanRequest planRequest = new AddInternationalPlanRequest(productSKU);
				SharedPreferencesAuthTokenStorage accessTokenStorage = new SharedPreferencesAuthTokenStorage(this);

				mACL.addInternationalPlan(planRequest.getSku(), accessTokenStorage.getAccessToken()).enqueue(new BaseRequestListener<Purchase>(this) {
					@Override
					public void onSuccess(Call<Purchase> call, Response<Purchase> response) {
						Log.i("AddServiceRequest.onRequestSuccess()");
						// The tag string is the only difference between this work item and the
						// failure one, which lets DataCounter tell the two outcomes apart.
						DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(GlobalPlanPromoActivity.this, DataCounter.class), "GlobalPlanPromoActivity_AddInternationalPlanRequest_success");

						// The static field may already be null if onDestroy ran while the request
						// was in flight.
						if (GlobalPlanPromoActivity.topProgressBar != null) {
							GlobalPlanPromoActivity.topProgressBar.setVisibility(View.GONE);
						}

						// The completion screen is keyed by the DialogType class name and marked
						// as part of sign-up; this activity is not finished here and stays
						// underneath it.
						Intent intent = new Intent(GlobalPlanPromoActivity.this, DialogActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(DialogActivity.DialogType.class.getName(), "OTT_GLOBAL_300_SIGN_UP_COMPLETE");
						intent.putExtra("IN_SIGNUP", true);
						GlobalPlanPromoActivity.this.startActivity(intent);
					}

					@Override
					public void onTelveLixException(Call<Purchase> call, Response<Purchase> response) {
						DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(GlobalPlanPromoActivity.this, DataCounter.class), "GlobalPlanPromoActivity_AddInternationalPlanRequest_failure");

						// The parsed error message, compared case-insensitively, picks the dialog:
						// FORBIDDEN gives the coming-soon title and text, anything else the
						// generic error message.
						TelveLixException fpe = ErrorUtils.parseError(response);
						Log.e("AddServiceRequest.onTelveLixException()");
						if (fpe.getMessage().equalsIgnoreCase("FORBIDDEN") ) {
							AlertDialog.Builder builder = new AlertDialog.Builder(GlobalPlanPromoActivity.this);
							builder.setMessage(GlobalPlanPromoActivity.this.getString(R.string.feature_coming_soon_dialog_text))
								.setCancelable(true)
								.setPositiveButton(GlobalPlanPromoActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();
										// Both dialogs' OK buttons end the same way, opening
										// ViralMessaging with CLEAR_TOP and finishing this screen;
										// cancelling a dialog without OK leaves the user here.
										Intent intent = new Intent(GlobalPlanPromoActivity.this, ViralMessaging.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
										GlobalPlanPromoActivity.this.startActivity(intent);
										GlobalPlanPromoActivity.this.finish();
									}
								});
							builder.setTitle(GlobalPlanPromoActivity.this.getString(R.string.feature_coming_soon_dialog_title));
							AlertDialog alert = builder.create();
							alert.show();
						} else{
							AlertDialog.Builder builder = new AlertDialog.Builder(GlobalPlanPromoActivity.this);
							builder.setMessage(BaseRequestListener.OOPS_MESSAGE)
							.setCancelable(true)
							.setPositiveButton(GlobalPlanPromoActivity.this.getString(R.string.ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
									Intent intent = new Intent(GlobalPlanPromoActivity.this, ViralMessaging.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
									GlobalPlanPromoActivity.this.startActivity(intent);
									GlobalPlanPromoActivity.this.finish();
								}
							});
							builder.setTitle(GlobalPlanPromoActivity.this.getString(R.string.general_error_fp));
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});

				break;

			case R.id.clickAreaDetails:
				// With no details path the tap does nothing; otherwise the web view opens on top
				// of this screen with back enabled.
				if (!TextUtils.isEmpty(globalOfferData.getDetailsPath())) {
					intent = new Intent(this, WebViewActivity.class);
					intent.putExtra("caller", GlobalPlanPromoActivity.class.getName());
					intent.putExtra("path", globalOfferData.getDetailsPath());
					intent.putExtra("backButtonEnabled", true);
					intent.putExtra("returnToSamePage", true);
					startActivity(intent);
				}
				break;

			case R.id.clickAreaSkip:
				// Report skip
				bundle = new Bundle();
				bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "promo");
				bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "OTT_GLOBAL_300_INTERSTITIAL");
				bundle.putString("item_action", "CANCEL");
				FirebaseTracking.reportPresentOffer(this, bundle);

				tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
				HitBuilders.SocialBuilder socialBuilder = new HitBuilders.SocialBuilder()
						.setNetwork("FP_phone")
						.setAction("GLOBAL_300_CANCEL")
						.setTarget("OTT_GLOBAL_300");
				tracker.send(socialBuilder.build());

				// Skipping leaves the promotion for good: ViralMessaging comes to the top and this
				// activity finishes.
				startActivity(new Intent(this, ViralMessaging.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
				finish();
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("GlobalPlanPromoActivity.onCreate()");
		// Portrait is forced only below Android O (API 26); newer versions keep whatever the
		// manifest and theme allow.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		mACL = TelveLixApiService.instance.getService();

		// Get the stored international plan offer; without it there is nothing to show
		globalOfferData = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN);
		Log.i("-- globalOfferData = " + globalOfferData);
		if (globalOfferData == null) {
			finish();
			return;
		}

		// Track this page - Google Analytics specific code
		Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
		tracker.setScreenName("OTT_GLOBAL_300_INTERSTITIAL_DISPLAY");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Report offer display - Firebase specific code
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "promo");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "OTT_GLOBAL_300_INTERSTITIAL");
		bundle.putString("item_action", "DISPLAY");
		FirebaseTracking.reportPresentOffer(this, bundle);

		// Extras are null when the activity is started without any, so the default false is kept.
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("IN_SIGNUP")) {
			inSignup = extras.getBoolean("IN_SIGNUP");
		}

		// Inflated only after the offer check, so an activity that finished early never builds its
		// layout.
		setContentView(R.layout.login_promo);
		initLayoutItems();
	}

	@Override
	protected void onDestroy() {
		// Comparing identity with this instance's view keeps another live instance's progress bar
		// intact.
		if (topProgressBar != null && topProgressBar == findViewById(R.id.topProgressBar)) {
			topProgressBar = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The dialog is shown on every back key-down, and the back key is consumed here so the
		// screen stays open.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					MyUtils.showNonCancellableOKDialog(
							this,
							getResources().getString(R.string.process_not_complete_dialog_title),
							getResources().getString(R.string.back_button_not_allowed));
					return true;
			}
		}
		// Other keys, and back events that are not key-downs, fall through to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
}
