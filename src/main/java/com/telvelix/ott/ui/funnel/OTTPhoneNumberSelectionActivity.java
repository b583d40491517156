/*
 * Lets a user who is signing up pick a phone number from a short list fetched from the server,
 * then passes the chosen number to the order-complete screen. On create, a US locale shows an
 * area-code field first. Any other locale, or one the Country lookup rejects, hides that field and
 * fetches numbers at once with no area code. The "don't care" dialog also fetches with no area
 * code. Each successful fetch adds radio buttons to one group, and checking any of them enables
 * the order button. The order button strips the formatting from the chosen number, starts the next
 * screen and finishes this one. The sign-up fields are taken from the intent or from saved state,
 * so that back navigation can refill the sign-up screen.
 */
package com.telvelix.ott.ui.funnel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.requests.GetPhoneNumbersRequest;
import com.telvelix.ott.R;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiActivity;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.PromoSyncService;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class OTTPhoneNumberSelectionActivity extends TelveLixApiActivity implements View.OnClickListener,
    TextWatcher {

  public Button getNumbersButton;
  public EditText areaCodeEditText;

  public String passedFirstName;
  public String passedLastName;
  public String passedEmail;
  public String passedPassword;

  public RadioGroup numbersRadioGroup;
  public Button orderNumberButton;

  public ProgressDialog progressDialog;

  /**
   * Static and reassigned from the shared API service on every onCreate; getPhoneNumbers issues
   * its request through it.
   */
  public static TelveLix mAcl;

  /**
   * How many numbers each fetch asks for; being static, a change applies to every later request
   * from any instance.
   */
  public static int numToFetch = 5;

  /**
   * Set true by an area-code fetch and false by the random-number choice.
   */
  public boolean isAreaCodeSelected = false;

  /**
   * Filled with the formatted text of the checked radio button just before leaving the screen.
   */
  public String selectedNumber = "";

  public LinearLayout selectNumberLayout;
  public LinearLayout selectAreaCodeLayout;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.login_ott_select_number);

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    mAcl = TelveLixApiService.instance.getService();
    progressDialog = new ProgressDialog(this);

    // A background promo sync is queued only when no international plan offer is cached, and the
    // intent is flagged as coming from this screen.
    PromoOffer promoOfferInternationalPhonePlan = (PromoOffer) (DataStore.get(DataStore.Key.PROMO_OFFER_INTERNATIONAL_PHONE_PLAN));
    if(promoOfferInternationalPhonePlan == null) {
        Log.i("-- Calling to start the promosync service from OTTPhoneNumberSelectionActivity");
        Intent intent = new Intent(this, PromoSyncService.class);
        intent.putExtra("fromPhoneNumberSelectionActivity", true);
        PromoSyncService.enqueueWork(this,intent);
    }

    selectAreaCodeLayout = (LinearLayout)(findViewById(R.id.area_code_select_layout));
    selectNumberLayout = (LinearLayout)findViewById(R.id.select_number_layout);

    getNumbersButton = (Button) findViewById(R.id.get_numbers_button);
    getNumbersButton.setOnClickListener(this);
    getNumbersButton.setEnabled(false);

    areaCodeEditText = (EditText) findViewById(R.id.areaCode);
    areaCodeEditText.addTextChangedListener(this);

    LinearLayout donotCareLayout = (LinearLayout) findViewById(R.id.doNotCare_layout);
    donotCareLayout.setOnClickListener(this);

    numbersRadioGroup = (RadioGroup) findViewById(R.id.phone_number_radio_group);
    // Any check change enables ordering; until the first one, the order button stays disabled from
    // onCreate.
    numbersRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        orderNumberButton.setEnabled(true);
      }
    });

    orderNumberButton = (Button) findViewById(R.id.order_number_btn);
    orderNumberButton.setEnabled(false);
    orderNumberButton.setOnClickListener(this);

    // Intent extras take priority and saved state is the fallback. If savedInstanceState is also
    // null, the first getString throws, the catch logs it, and all four fields stay null.
    final Bundle extrasBundle = getIntent().getExtras();
    if (null != extrasBundle) {
        passedFirstName = extrasBundle.getString("FIRST");
        passedLastName = extrasBundle.getString("LAST");
        passedEmail = extrasBundle.getString("EMAIL");
        passedPassword = extrasBundle.getString("PASS");
    } else {
        try {
            Log.d("-- intent extras were missing.  Fetching from savedInstanceState.");
            passedFirstName = savedInstanceState.getString("FIRST");
            passedLastName = savedInstanceState.getString("LAST");
            passedEmail = savedInstanceState.getString("EMAIL");
            passedPassword = savedInstanceState.getString("PASS");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    try {
        // The device locale's country code is looked up with getCountryFromEnumName. A US match
        // shows the area-code panel; any other country, or the exception path below, hides it and
        // fetches with a null area code.
        Country country = Country.getCountryFromEnumName(getResources().getConfiguration().locale.getCountry());
        if (country.equals(Country.US)) {
            selectAreaCodeLayout.setVisibility(View.VISIBLE);
            selectNumberLayout.setVisibility(View.GONE);
        } else {
            selectAreaCodeLayout.setVisibility(View.GONE);
            selectNumberLayout.setVisibility(View.VISIBLE);
            getPhoneNumbers(null);
        }
    }
    catch (Country.UnrecognizedCountryNameException e) {
        //error scenario and don't show the area code input
        e.printStackTrace();
        selectAreaCodeLayout.setVisibility(View.GONE);
        selectNumberLayout.setVisibility(View.VISIBLE);
        getPhoneNumbers(null);
    }
  }

  /**
   * Writes the four sign-up values under the same keys onCreate reads back, so a recreated
   * activity without extras can restore them.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putString("FIRST", passedFirstName);
    savedInstanceState.putString("LAST", passedLastName);
    savedInstanceState.putString("EMAIL", passedEmail);
    savedInstanceState.putString("PASS", passedPassword);
    super.onSaveInstanceState(savedInstanceState);
  }

  /**
   * Checks every character without stopping early; an empty string returns true, and "41a" returns
   * false at index 2.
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
   * Clears any earlier error first, so that a corrected entry loses its error mark. Only digits
   * are checked here; the three-character rule is enforced by enableIfAreaCodLengthIsThree.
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
      case R.id.order_number_btn: {
          // Find the number that is selected from Radio button
          int selectedId = numbersRadioGroup.getCheckedRadioButtonId();

          // getCheckedRadioButtonId returns -1 when no button in the group is checked.
          if(selectedId == -1) {
              // none selected
              Toast.makeText(this, "Please select a number.", Toast.LENGTH_SHORT)
                      .show();
              return;
          }

          FirebaseTracking.reportButtonClick(this, "reg_num_pick");

          // The id is the list index that getPhoneNumbers gave the button with setId, so this
          // finds the inflated button whose text is the formatted number.
          final RadioButton radioButton = findViewById(selectedId);
          selectedNumber = radioButton.getText().toString();

          // Proceed to activate the phone number Activity.
          Intent activatePhoneNumberIntent = new Intent(this, OTTOrderPhoneNumberCompleteActivity.class);

          //remove the formatting before we pass it along.
          activatePhoneNumberIntent.putExtra("phoneNumber", PhoneNumberFormatter.removeAllFormatting(selectedNumber));

          // The existing login Activity must be cleared from the Activity queue
          activatePhoneNumberIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

          startActivity(activatePhoneNumberIntent);

          //this activity is always terminated if the next screen is activated
          finish();

        break;
      }
      case R.id.get_numbers_button: {
        // The button is enabled only at three characters, so this check still rejects input such
        // as "2a5".
        if (isDataValid()) {
          isAreaCodeSelected = true;

          Bundle userInfo = new Bundle();
          userInfo.putString("area_code_selected", areaCodeEditText.getText().toString());
          FirebaseTracking.reportButtonClick(this, "reg_area_code_enter", userInfo);

          getPhoneNumbers(areaCodeEditText.getText().toString());
        }
        break;
      }
      case R.id.doNotCare_layout: {
          // Yes (lac_button2) dismisses the dialog and fetches with no area code; Cancel
          // (lac_button1) only dismisses it.
          final Dialog dialog = new Dialog(this);
          dialog.setContentView(R.layout.ott_login_areacode_confirmation);
          dialog.setTitle(R.string.select_random_area_code_question);
          Button yesButton = (Button) dialog.findViewById(R.id.lac_button2);
          yesButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  dialog.dismiss();

                  FirebaseTracking.reportButtonClick(OTTPhoneNumberSelectionActivity.this, "reg_random_num_tap");

                  isAreaCodeSelected = false;
                  getPhoneNumbers(null);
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
    // Runs on every edit, so the get-numbers button always reflects the current length.
    enableIfAreaCodLengthIsThree();
  }

  /**
   * "21" leaves the button disabled, "212" enables it, and "2125" disables it again.
   */
  private void enableIfAreaCodLengthIsThree() {
    if (areaCodeEditText.getText().toString().length() != 3) {
      getNumbersButton.setEnabled(false);
    } else {
      getNumbersButton.setEnabled(true);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {

  }

  @Override
  public void onBackPressed() {
      // With a first name present, SignUpActivity is reopened with all four values for prefilling;
      // with none, the screen just finishes.
      if (!TextUtils.isEmpty(passedFirstName)) {
          //prefill the next screen due to back button press
          Intent intent = new Intent(this, SignUpActivity.class);

          intent.putExtra("FIRST", passedFirstName);
          intent.putExtra("LAST", passedLastName);
          intent.putExtra("EMAIL", passedEmail);
          intent.putExtra("PASS", passedPassword);

          startActivity(intent);
      }

      finish();

  }

  /**
   * Shows a non-cancelable progress dialog, then requests numToFetch numbers for areaCode, where
   * null means any area, using the stored access token. The callback runs later, and both the
   * success and the server-error paths dismiss the dialog.
   */
  private void getPhoneNumbers(final String areaCode) {
    progressDialog.setMessage(getResources().getString(R.string.processing));
    progressDialog.setCancelable(false);
    progressDialog.show();

    GetPhoneNumbersRequest getPhoneNumbersRequest = new GetPhoneNumbersRequest(numToFetch,
        areaCode);

    SharedPreferencesAuthTokenStorage authStorage = new SharedPreferencesAuthTokenStorage(this);

    mAcl.getPhoneNumbers(getPhoneNumbersRequest.getNumToFetch(),
        getPhoneNumbersRequest.getArea_code(), authStorage.getAccessToken()).enqueue(new BaseRequestListener<List<String>>(this) {
      @Override
      public void onSuccess(Call<List<String>> call, Response<List<String>> response) {
        // Queues a usage-count job tagged with this screen and the outcome; the error path does
        // the same with a failure tag.
        DataCounter.enqueueWork(FpopApp.getAppContext(),
                new Intent(OTTPhoneNumberSelectionActivity.this, DataCounter.class),
                "OTTPhoneNumberSelectionActivity_GetPhoneNumbersRequest_success");
        if (progressDialog.isShowing())
          progressDialog.dismiss();

        // An empty list is never shown. The user is told that no numbers are available for the
        // requested area code.
        if (response.body().isEmpty()) {
          MyUtils.showOKDialog(OTTPhoneNumberSelectionActivity.this, getString(R.string.area_code_unavailable), String.format(getString(R.string.no_numbers_available_for_areacode), areaCode));
        } else {
            // A non-empty result switches from the area-code panel to the number list.
            selectAreaCodeLayout.setVisibility(View.GONE);
            selectNumberLayout.setVisibility(View.VISIBLE);

            int i;
            // Each number becomes a radio button whose id is its list index (for example, the
            // third number gets id 2), and the order button's findViewById relies on that.
            for (i = 0; i < response.body().size(); i++) {
                RadioButton rdbtn = (RadioButton) getLayoutInflater().inflate(R.layout.radio_button, null);
                rdbtn.setText(response.body().get(i));
                rdbtn.setId(i);
                // Formats the number for the country found from the locale's display name. If that
                // name is not recognized, the raw server string is kept instead.
                try {
                    //format to local country so that it's displayed correctly
                    rdbtn.setText(PhoneNumberFormatter.formatForUI(response.body().get(i),
                            Country.getCountryFromName(getResources().getConfiguration().locale.getDisplayCountry(getResources().getConfiguration().locale))));
                } catch (Country.UnrecognizedCountryNameException e1) {
                    e1.printStackTrace();
                    rdbtn.setText(response.body().get(i));

                }

                rdbtn.setTextColor(ContextCompat.getColorStateList(OTTPhoneNumberSelectionActivity.this, R.color.white));

                numbersRadioGroup.addView(rdbtn);
            }
        }
      }

      @Override
      public void onTelveLixException(Call<List<String>> call, Response<List<String>> response) {
          DataCounter.enqueueWork(FpopApp.getAppContext(),
                  new Intent(OTTPhoneNumberSelectionActivity.this, DataCounter.class),
                  "OTTPhoneNumberSelectionActivity_GetPhoneNumbersRequest_failure");
          TelveLixException e = ErrorUtils.parseError(response);
          Log.i("-- getError=" + e.getMessage());
          Log.i("-- getLocalizedMessage=" + e.getLocalizedMessage());
          Log.i("-- getMessage=" + e.getMessage());
          Log.i("-- getDescription=" + e.getDescription());
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
          }
          // The localized no-numbers dialog appears only when the message is "NOT_AVAILABLE" and
          // the description contains that phrase. Any other server error shows its own message as
          // the title and its description as the body.
          if (e.getMessage().equals("NOT_AVAILABLE") && e.getDescription().contains("There are no phone numbers available at the requested area code")) {
              MyUtils.showOKDialog(OTTPhoneNumberSelectionActivity.this, getString(R.string.area_code_unavailable), String.format(getString(R.string.no_numbers_available_for_areacode), areaCode));
          } else {
              MyUtils.showOKDialog(OTTPhoneNumberSelectionActivity.this, e.getMessage(), e.getDescription());
          }
      }
    });

  }
}
