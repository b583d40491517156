/*
 * Shows a promotional offer during signup, or forwards the user to the viral messaging screen when
 * no offer is stored or its image can't be downloaded. onCreate inflates the layout, wires the
 * three click areas and reads the default offer from DataStore. It then downloads the offer image
 * in the background and sets it as the screen background. Continue and skip each send Google
 * Analytics and Firebase events; continue then opens the offer's purchase page in WebViewActivity.
 * Details opens a browser, and skip forwards to viral. initLayoutItems must run before the
 * download task starts, because the task writes into backgroundImageLayout.
 */
package com.telvelix.ott.ui.funnel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.ott.R;
import com.telvelix.phone.ui.login.ViralMessaging;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PromoActivity extends Activity implements View.OnClickListener {
    /**
     * Null until onCreate reads it from DataStore; the continue and details handlers dereference
     * it without a null check.
     */
    public PromoOffer mPromoOffer;
    /**
     * Assigned in initLayoutItems and later written by FileDownloadTask.onPostExecute, so it must
     * be set before the task is executed.
     */
    public LinearLayout backgroundImageLayout;

    /**
     * Download the background image, set it, or if anything goes wrong,
     * just forward the app users to the normal viral activity to avoid halting signup flow.
     */
    public class FileDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        public Bitmap doInBackground(String... params) {

            try {
                // params[0] is the offer image path passed from onCreate; any exception becomes a
                // null result, which onPostExecute treats the same as a missing image.
                return NetworkUtils.downloadImageFile(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                // onPostExecute runs on the UI thread, so the view can be changed here; passing
                // the activity's resources lets the drawable scale for the screen density.
                backgroundImageLayout.setBackground(new BitmapDrawable(getResources(), result));
            } else {
                Log.e("Image wasn't found, bailing out and forwarding user to viral...");
                // A failed download leaves the screen without its image, so the promo is abandoned
                // rather than shown blank.
                forwardToViral();
            }
        }
    }

    private void forwardToViral() {
        // CLEAR_TOP with NEW_TASK, followed by finish(), keeps this screen out of the back stack
        // when viral messaging opens.
        startActivity(new Intent(this, ViralMessaging.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    private void initLayoutItems() {
        LinearLayout continueLayout = (LinearLayout) findViewById(R.id.clickAreaContinue);
        LinearLayout skipLayout = (LinearLayout) findViewById(R.id.clickAreaSkip);
        LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.clickAreaDetails);

        continueLayout.setOnClickListener(this);
        detailsLayout.setOnClickListener(this);
        skipLayout.setOnClickListener(this);
        backgroundImageLayout = (LinearLayout) findViewById(R.id.BackgroundImageLayout);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.clickAreaContinue:

                // Continue sends a screen view, then a SELECTED event, then a Firebase SELECT
                // report, before leaving for the purchase page.
                Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER,this);

                tracker.setScreenName("OTT-WizardView-PromoSelection");

                tracker.send(new HitBuilders.ScreenViewBuilder().build());
                tracker.send(new HitBuilders.EventBuilder()
                .setAction("OTT_PROMO")
                .setCategory("SIGNUP_TRACKING")
                .setLabel("SELECTED")
                .build());

                Bundle firebaseBundle = new Bundle();
                firebaseBundle.putString("item_category", "promo");
                firebaseBundle.putString("item_name", "OTT-WizardView-PromoActivity");
                firebaseBundle.putString("item_action", "SELECT");

                FirebaseTracking.reportPresentOffer(this,firebaseBundle);

                // WebViewActivity receives the caller class name, the offer's purchase path and
                // query params, and a flag enabling its back button; finish() stops back from
                // returning here.
                Intent intent = new Intent(this, WebViewActivity.class);

                intent.putExtra("caller", PromoActivity.class.getName());
                intent.putExtra("path", mPromoOffer.getPurchasePath());
                intent.putExtra("queryParams", mPromoOffer.getQueryParams());
                intent.putExtra("backButtonEnabled", true);
                startActivity(intent);
                finish();
                break;
            case R.id.clickAreaDetails:
                // A null or empty details path makes this click do nothing.
                if (!TextUtils.isEmpty(mPromoOffer.getDetailsPath())) {
                    StringBuilder details = new StringBuilder(getApplicationContext().getString(R.string.PROTOCOL)).append("://").append(getApplicationContext().getString(R.string.WEB_URL)).append(mPromoOffer.getDetailsPath());
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(details.toString()));
                    startActivity(browserIntent);
                }
                break;
            case R.id.clickAreaSkip:
                // Skip reports under screen and action names that differ from those used by
                // continue.
                Tracker mTracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER,this);

                mTracker.setScreenName("OTT_WizardView-PromoActivity");

                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
                mTracker.send(new HitBuilders.EventBuilder()
                .setAction("PROMO")
                .setCategory("SIGNUP_TRACKING")
                .setLabel("SKIPPED")
                .build());

                Bundle firebaseBundle2 = new Bundle();
                firebaseBundle2.putString("item_category", "promo");
                firebaseBundle2.putString("item_name", "OTT-WizardView-PromoSelection");
                firebaseBundle2.putString("item_action", "SKIP");

                FirebaseTracking.reportPresentOffer(this,firebaseBundle2);

                forwardToViral();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_promo);
        initLayoutItems();
        // A null result means no offer was stored, so viral messaging replaces this screen.
        mPromoOffer = (PromoOffer) DataStore.get(DataStore.Key.PROMO_OFFER_DEFAULT);
        if (mPromoOffer == null) {
            forwardToViral();
            // Returning here keeps the download from starting with a null offer.
            return;
        }
        new FileDownloadTask().execute(mPromoOffer.getImagePath());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.promo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
