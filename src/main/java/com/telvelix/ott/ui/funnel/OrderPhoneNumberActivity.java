/*
 * Orders a phone number directly, for a three-digit area code the user types or with no area code
 * once the user confirms the random-choice dialog. The next button is enabled only at exactly
 * three characters, and a click must also pass a digits-only check before ordering.
 * orderPhoneNumber shows the shared progress dialog and sends the order with the stored access
 * token. On success it opens the order-complete screen with the number the server returned; on a
 * server error or transport failure it closes the dialog and reports the problem. The back button
 * is blocked with a dialog, and each onCreate logs a screen view to the analytics tracker.
 */
package com.telvelix.ott.ui.funnel;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Phone;
import com.telvelix.acl2.requests.OrderNumberRequest;
import com.telvelix.ott.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public class OrderPhoneNumberActivity extends TelveLixApiActivity implements View.OnClickListener, TextWatcher {

    public EditText areaCodeEditText;
    public Button right_btn;

    public static TelveLix mAcl;

    /**
     * Read by orderPhoneNumber to decide whether the typed area code is sent; the next button sets
     * it true and the random-choice dialog sets it false.
     */
    public boolean isAreaCodeSelected = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_ott_area_code);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mAcl = TelveLixApiService.instance.getService();

        right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setOnClickListener(this);
        right_btn.setEnabled(false);

        areaCodeEditText = (EditText) findViewById(R.id.areaCode);
        areaCodeEditText.addTextChangedListener(this);

        LinearLayout donotCareLayout = (LinearLayout) findViewById(R.id.doNotCare_layout);
        donotCareLayout.setOnClickListener(this);

        // Sends a screen-view hit named "WizardView-SelectAreaCode" on every onCreate.
        Tracker tracker = NetworkUtils.getTracker(NetworkUtils.TrackerName.APP_TRACKER, this);
        tracker.setScreenName("WizardView-SelectAreaCode");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Returns true only when every character is a digit; an empty string also returns true.
     */
    private boolean containsOnlyNumbers(String text) {
        boolean isValid = true;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                // valid
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Clears any old error, then flags a non-digit entry; the length rule is handled separately by
     * enableIfAreaCodLengthIsThree.
     */
    private boolean isDataValid() {
        areaCodeEditText.setError(null);
        boolean isValid = true;

        if (!containsOnlyNumbers(areaCodeEditText.getText().toString())) {
            areaCodeEditText.setError(getResources().getString(R.string.invalid_area_code));
            isValid = false;
        }
        return isValid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.right_btn: {
            if (isDataValid()) {
                isAreaCodeSelected = true;

                // The button is disabled before ordering so further taps cannot send another order
                // while the request runs; editing the text re-enables it at three characters.
                right_btn.setEnabled(false);
                orderPhoneNumber();
            }
            break;
        }
        case R.id.doNotCare_layout: {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.ott_login_areacode_confirmation);
            dialog.setTitle(R.string.select_random_area_code_question);
            Button yesButton = (Button) dialog.findViewById(R.id.lac_button2);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isAreaCodeSelected = false;
                    orderPhoneNumber();
                }

            });
            Button cancelButton = (Button) dialog.findViewById(R.id.lac_button1);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            break;
        }
        default: {
            // do nothing
            break;
        }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        enableIfAreaCodLengthIsThree();
    }

    /**
     * Exactly three characters enables the button: "21" leaves it disabled, "212" enables it, and
     * "2125" disables it again.
     */
    private void enableIfAreaCodLengthIsThree() {
        if (areaCodeEditText.getText().toString().length() != 3) {
            right_btn.setEnabled(false);
        } else {
            right_btn.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        // Back never leaves this screen; it only shows the process-not-complete dialog.
        MyUtils.showOKDialog(OrderPhoneNumberActivity.this, getResources().getString(R.string.process_not_complete_dialog_title), getResources().getString(R.string.back_button_not_allowed));
    }

    private void orderPhoneNumber() {
        MyUtils.showProgressBarDialog(this, getResources().getString(R.string.processing));

        OrderNumberRequest orderNumberRequest;
        if (isAreaCodeSelected) {
            // The text is parsed to an int, so "212" becomes 212 and "021" becomes 21. Because the
            // value later sent is String.valueOf of that int, a leading zero is not part of the
            // request.
            int areaCode = Integer.parseInt(areaCodeEditText.getText().toString());
            Log.i("-- Entered area code is: " + areaCode);
            orderNumberRequest = new OrderNumberRequest(Integer.valueOf(areaCode));
        } else {
            orderNumberRequest = new OrderNumberRequest();
        }

        SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(OrderPhoneNumberActivity.this);

        // Sends the area code as a string when the request has one, and null otherwise.
        mAcl.orderNumber(authStorage.getAccessToken(), orderNumberRequest.hasAreaCode() ? String.valueOf(orderNumberRequest.getAreaCode()) : null).enqueue(new BaseRequestListener<Phone>(OrderPhoneNumberActivity.this) {
            @Override
            public void onSuccess(Call<Phone> call, Response<Phone> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(OrderPhoneNumberActivity.this, DataCounter.class),
                        "OrderPhoneNumberActivity_OrderNumber_success");
                // The progress dialog is closed before the next screen starts; this activity is
                // not finished here.
                Intent intent = new Intent(OrderPhoneNumberActivity.this, OTTOrderPhoneNumberCompleteActivity.class);
                intent.putExtra("phoneNumber", response.body().getPhoneNumber());
                MyUtils.closeProgressBarDialog();
                startActivity(intent);
            }

            @Override
            public void onFailure(@NotNull Call<Phone> call, Throwable t) {
                // Closes the progress dialog before the base listener handles the transport
                // failure, so the dialog does not stay on screen.
                MyUtils.closeProgressBarDialog();
                super.onFailure(call, t);
            }

            @Override
            public void onTelveLixException(Call<Phone> call, Response<Phone> response) {
                DataCounter.enqueueWork(FpopApp.getAppContext(),
                        new Intent(OrderPhoneNumberActivity.this, DataCounter.class),
                        "OrderPhoneNumberActivity_OrderNumber_failure");
                // Every server error here shows its raw message and description; there is no
                // special no-numbers case like the one on the selection screen.
                TelveLixException e = ErrorUtils.parseError(response);
                Log.i("-- getError=" + e.getMessage());
                Log.i("-- getLocalizedMessage=" + e.getLocalizedMessage());
                Log.i("-- getMessage=" + e.getMessage());
                Log.i("-- getDescription=" + e.getDescription());
                MyUtils.closeProgressBarDialog();
                MyUtils.showOKDialog(OrderPhoneNumberActivity.this, e.getMessage(), e.getDescription());
            }
        });
    }
}
