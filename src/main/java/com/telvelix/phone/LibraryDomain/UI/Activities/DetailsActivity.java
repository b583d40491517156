/*
 * Shows one service, plan or bundle offer and lets the user buy it or leave it. onCreate reads the
 * offer either from a JSON intent extra or from flat intent extras, fills the title, price, period
 * and an HTML description, then shows either the activate or the cancel button depending on the
 * subscription flag. Activation picks a service, plan or bundle flow from the REQUEST_CATEGORY
 * extra; each flow uses myBinder and myProgressDialogHandler and ends by setting RESULT_OK and
 * finishing. A CONNECTION_STATE subscription shows a banner and disables the screen while offline,
 * and the lifecycle overrides forward stop and destroy to the helpers.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.ResourceHelper;
import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Command.FetchVasDetails;
import com.telvelix.phone.LibraryDomain.Command.SwitchBundlePlans;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ManageApiLevel;
import com.telvelix.phone.LibraryDomain.Utilites.NetworkUtils;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.StandardPlanSwitchProtocol;
import com.telvelix.phone.LibraryDomain.Utilites.StandardServiceActivationProtocol;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import org.json.JSONObject;

public class DetailsActivity extends AppCompatActivity
    implements FetchVasDetails.INPUT, Syms.ServiceDetailsActivity, Syms.VasDetails {

  DataExchangeCenter data_access;
  TelveLix mAcl = TelveLixApiService.instance.getService();
  SpiceManagerNetRequester netRequester;
  AndroidCentralizedCommandHelper myHelper;
  DataExchangerCallback myVasDetailsCallback;
  private final HumanReadableUtil myHumanReadable = HumanReadableUtil.of();
  private final ResourcesUtils myResourcesUtils = ResourcesUtils.access(this);

  AndroidBindHelper myBinder;
  private DataExchangeCenter myAccess;
  /**
   * Holds the callback returned by enrollIfNotFound, and is also passed into that call, so a later
   * enrollCallbacks call hands over the instance already stored.
   */
  private DataExchangerCallback myConnectionCallback;
  private CommonBehaviorUtils myCommonBehavior;
  private ProgressDialog myProgressDialog;
  private AlertDialog myAlertDialog;
  /**
   * Used by all three purchase flows; the bundle flow swaps in its own progress dialog before
   * showing it.
   */
  private ProgressDialogHandler myProgressDialogHandler;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_service_details);
    myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
    myCommonBehavior = CommonBehaviorUtils.of(this);
    myCommonBehavior.OnCreateView();

    // Picks both where the offer fields come from and which purchase flow the activate button
    // runs; the values tested below are SERVICESs, PLANs and BUNDLEs. If the extra is null, the
    // screen name becomes DETAIL_null and the first equals call throws inside the inner try, so no
    // offer view is filled.
    final String TYPE = getIntent().getStringExtra("REQUEST_CATEGORY");
    this.myCommonBehavior.reportScreen("DETAIL_" + TYPE);


    this.myProgressDialog = new ProgressDialog(this);
    this.myProgressDialog.setMessage(ResourcesUtils.access(this).getString(R.string.loading_services));
    this.myProgressDialog.setTitle("");
    this.myProgressDialog.setIndeterminate(true);
    this.myAlertDialog = new AlertDialog.Builder(this)
        .setMessage(R.string.timeout_error_msg)
        .setTitle(R.string.confirm_purchase)
        .setPositiveButton(ResourcesUtils.access(DetailsActivity.this).getString(android.R.string.ok),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                myAlertDialog.dismiss();
              }
            })
        .create();
    // The handler gets the default network timeout plus 10000, so a default of 30000 gives 40000;
    // it also gets the alert built above, whose message is the timeout error text.
    this.myProgressDialogHandler = new ProgressDialogHandler(this,
        "DetailsActivity",
        this.myProgressDialog,
        this.myAlertDialog,
        (NetworkUtils.getDefaultTimeout() + 10000)
    );

    // The outer try lets toolbar setup still run when the inner block fails. If the toolbar code
    // itself throws, the exception is dropped and onCreate goes on to the command and binder
    // setup.
    try {
      String vasJson = getIntent().getStringExtra("VASjson");
      String title = getIntent().getStringExtra("title");
      final String access_token = getIntent().getStringExtra("M_ACCESS_TOKEN");
      try {

        String externalId,name,description,price,period,sku,priceText;
        boolean isSubscribed;

        // For services the offer arrives as one JSON string. getString and getBoolean throw when
        // NAME_S, FULL_HTML_DESCRIPTIONs, SKU_S or SUBSCRIPTED_B is missing, which skips all view
        // setup below; optString turns a missing external id, period or price into an empty
        // string.
        if(TYPE.equals("SERVICESs")) {
          JSONObject vasObj = new JSONObject(vasJson);
          externalId = vasObj.optString("M_EXTERNAL_IDs","");
          name = vasObj.getString("NAME_S");
          description = vasObj.getString("FULL_HTML_DESCRIPTIONs");
          period = vasObj.optString("PERIOD_S","");
          price = vasObj.optString("PRICE_S","");
          sku    = vasObj.getString("SKU_S");
          priceText = myHumanReadable.humanReadablePrice(myResourcesUtils,price);
          isSubscribed = vasObj.getBoolean("SUBSCRIPTED_B");

        } else {

          // For the other categories each field is its own intent extra. A missing string extra
          // yields null, and a missing SUBSCRIPTED_B counts as not subscribed.
          Intent intent = getIntent();
          externalId = intent.getStringExtra("M_EXTERNAL_IDs");
          name = intent.getStringExtra("NAME_S");
          description = intent.getStringExtra("FULL_HTML_DESCRIPTIONs");
          price = intent.getStringExtra("PRICE_S");
          period = intent.getStringExtra("PERIOD_S");
          priceText = myHumanReadable.humanReadablePrice(myResourcesUtils,price);
          isSubscribed = intent.getBooleanExtra("SUBSCRIPTED_B",false);
          sku = intent.getStringExtra("SKU_S");

        }

        // Converts the raw period value into display text with ResourceHelper before it is shown.
        final String finalPeriod = ResourceHelper.getHumanText(myResourcesUtils.getContext(), period);
        // Final copies are needed because the click listeners below are anonymous classes, which
        // can only read effectively final locals.
        final String skuValue = sku;

        final TextView title_text_view = (TextView) findViewById(R.id.title);
        title_text_view.setText(name);
        TextView price_text_view = (TextView) findViewById(R.id.price);
        price_text_view.setText(priceText);
        TextView period_text_view = (TextView) findViewById(R.id.period);
        period_text_view.setText(finalPeriod);
        findViewById(R.id.textview_includes);
        final Button activate_btn = (Button) findViewById(R.id.btn_activate);
        Button cancel_btn = (Button) findViewById(R.id.btn_cancel_service);

        // Page background differs by API level
        String[] mWebColor = new String[]{""};
        // The one-element array is a mutable holder: the anonymous subclass cannot assign a local,
        // but it can write into the array. Whichever of on23 or fallback runs leaves a colour
        // ending in a semicolon for the inline style.
        new ManageApiLevel(){
          @Override
          public boolean on23(){
            mWebColor[0] = "#FAFAFA;";
            return true;
          }
          @Override
          public boolean fallback(){
            mWebColor[0] = "#EFEFEF;";
            return true;
          }
        }.doHighest();

        final String htmlText;
        // The description is embedded unescaped as the body. With the on23 colour the body tag
        // becomes body style="background-color:#FAFAFA;".
        htmlText   =   "<html>\n" +
            "<body style=\"background-color:"+mWebColor[0]+"\">\n\n"+
            description+
            "\n" +
            "</body>\n" +
            "</html>\n";
        WebView web = (WebView)findViewById(R.id.web_view);
        // loadData renders the built markup in place rather than fetching a URL.
        web.loadData(htmlText, "text/html", "UTF-8");

        title_text_view.setText(name);
        // Subscribed users only get the cancel button, and it sends them to the site URL from
        // resources instead of cancelling in the app.
        if(isSubscribed) {
          activate_btn.setVisibility(View.GONE);
          cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Intent intent = new Intent(Intent.ACTION_VIEW);
              String url = ResourcesUtils.access(DetailsActivity.this)
                  .getString(R.string.telvelix_url);
              intent.setData(Uri.parse(url));
              startActivity(intent);
            }
          });
        } else {
          // Unsubscribed users only get the activate button, and its click runs the purchase flow
          // for the category.
          cancel_btn.setVisibility(View.GONE);
          final String finalPrice = myHumanReadable.humanReadablePrice(myResourcesUtils,price);
          final String finalName = name;
          final String finalExternalId = externalId;
          activate_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              // The extras object is passed empty to the service and plan flows. A category other
              // than the three tested makes the click do nothing.
              Data extras = new Data();
              if(TYPE.equals("SERVICESs")) {
                ServicesActivationProtocol(extras, skuValue, access_token, finalName, finalPrice, activate_btn);
              }
              if(TYPE.equals("PLANs")) {
                PlanSwitchProtocoal(extras, finalExternalId, access_token, finalName, finalPrice, activate_btn);
              }

              if(TYPE.equals("BUNDLEs")) {

                String switchTitle = myResourcesUtils.getString(R.string.confirm_purchase);
                String switchMessage = myResourcesUtils.getString(R.string.confirm_purchase_message,finalName,finalPrice);

                // A bundle purchase asks for confirmation first; the message is filled with the
                // offer name and its formatted price.
                myCommonBehavior.makeSimpleOkAlert(switchTitle, switchMessage,
                    new DialogInterface.OnClickListener() {
                      @Override public void onClick(DialogInterface dialog, int which) {

                        // Only the positive answer starts the switch.
                        if (which == DialogInterface.BUTTON_POSITIVE) {

                          // A bundle switch is keyed by SKU, while the plan flow is keyed by
                          // external id. myBinder is read at click time, after onCreate has
                          // assigned it.
                          SwitchBundlePlans switchBundlePlans =
                              SwitchBundlePlans.setup(myBinder.getFactory(), skuValue);

                          // The status listener is enrolled before sysInvoke so that no status
                          // change from the running command is missed.
                          switchBundlePlans.enrollNotices(new SimpleCommandCallbacks() {
                            @Override
                            public void onStatusChanged(
                                ProcedureStatus old,
                                ProcedureStatus news,
                                CentralizedCommand command
                            ) {
                              // Intermediate status changes are ignored; only a finalized command
                              // closes the progress dialog.
                              if (command.isFinalized()) {

                                // Any final status other than FINISHED takes the failure branch.
                                boolean result_ok = news == ProcedureStatus.FINISHED;
                                if (result_ok) {

                                  myProgressDialogHandler.dismiss();

                                  String successTitle = myResourcesUtils.getString(R.string.purchase_confirmation);
                                  String successMessage = myResourcesUtils.getString(R.string.plan_add_successful,finalName);

                                  myCommonBehavior.makeSimpleOkAlert(successTitle, successMessage,
                                      new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                          // Reports success to the caller only after the user
                                          // acknowledges the confirmation alert.
                                          setResult(RESULT_OK);
                                          finish();
                                        }
                                      }).show();

                                } else {

                                  // On failure the progress dialog is closed with the flag set to
                                  // true, and the screen stays open.
                                  myProgressDialogHandler.dismiss(true);

                                }
                              }
                            }
                          });

                          // Each confirmed switch builds a new non-cancelable dialog and installs
                          // it in the handler, replacing the loading dialog set up in onCreate,
                          // and shows it before the command is invoked.
                          final ProgressDialog progressDialog = new ProgressDialog(DetailsActivity.this);
                          progressDialog.setTitle(myResourcesUtils.getString(R.string.switching_plan_for_prompt));
                          progressDialog.setMessage(myResourcesUtils.getString(R.string.switching_plan) + "\n" + finalName);
                          progressDialog.setCancelable(false);
                          myProgressDialogHandler.setProgressDialog(progressDialog);

                          myProgressDialogHandler.show();

                          switchBundlePlans.sysInvoke();
                        }
                      }
                    }).show();
              }
            }
          });
        }

      }
      catch (Exception e)
      {
        // A parse or view error is only printed, leaving the screen partly filled.
        e.printStackTrace();
      }
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      toolbar.setTitleTextColor(Color.WHITE);
      toolbar.setTitle(title);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    } catch (Exception e) {
      e.getMessage();
    }

    // The command gets its REQUIRE_DATA input here; a failure while storing that input is only
    // printed.
    FetchVasDetails cmd = new FetchVasDetails();

    Data requiredData = new Data();
    requiredData.put("SKU_S", "1");

    myHelper = new AndroidCentralizedCommandHelper(this);
    // The listeners set up above read myBinder only when clicked, and no click can arrive before
    // onCreate returns, so creating it this late still works.
    myBinder = new AndroidBindHelper(new TypedCommandFactory<>(myHelper, null));

    try {
      cmd.genOrStoreInput("REQUIRE_DATA", requiredData);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Enrollment runs last, after myHelper exists, because the callback looks up the offline
    // banner through myHelper.
    enrollCallbacks();
  }

  /**
   * Runs the plan switch for the given external id through StandardPlanSwitchProtocol, handing it
   * the shared progress handler and binder; the Runnable passed to invoke sets RESULT_OK and
   * closes the screen.
   */
  private void PlanSwitchProtocoal(Data extras, String finalExternalId, String access_token, String finalName, String finalPrice,final Button activate_btn) {
    new StandardPlanSwitchProtocol(extras,
        myProgressDialogHandler,
        this,
        myBinder,
        finalExternalId,
        access_token,
        finalName,
        finalPrice,
        activate_btn
    ).invoke(new Runnable() {
      @Override
      public void run() {
        setResult(RESULT_OK);
        finish();
      }
    });
  }
  /**
   * Runs service activation for the given SKU through StandardServiceActivationProtocol, with the
   * same shared progress handler, binder and success ending as the plan flow.
   */
  private void ServicesActivationProtocol(Data extras, String skuValue, String access_token, String finalName, String finalPrice,final Button activate_btn) {
    new StandardServiceActivationProtocol(
        extras,
        myProgressDialogHandler,
        this,
        myBinder,
        skuValue,
        access_token,
        finalName,
        finalPrice,
        activate_btn
    ).invoke(new Runnable() {
      @Override
      public void run() {
        setResult(RESULT_OK);
        finish();
      }
    });

  }
  /**
   * Subscribes to the CONNECTION_STATE exchanger of the activity-scoped data center and keeps the
   * returned callback in myConnectionCallback.
   */
  public void enrollCallbacks() {
    myConnectionCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(
        true, myConnectionCallback, new DataExchangerCallback() {
          @Override
          public void Modified(DataExchangeModified dataExchangeModified) {
            try {

              Data dat = dataExchangeModified.getNew();
              // A missing M_CONNECTEDb key throws here; the exception is printed and the screen
              // keeps its current state.
              boolean flag = dat.getJson().getBoolean("M_CONNECTEDb");

              ((View) myHelper.findById(R.id.no_internet_display)).setVisibility(!flag ? View.VISIBLE : View.GONE);
              // When offline, the whole view tree under the decor view is disabled as well as the
              // banner being shown, so no button can start a purchase.
              AndroidUtil.setViewAndChildrenEnabled(getWindow().getDecorView(), flag);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Stop events go to the shared behaviour, the progress handler and the command helper in that
    // order.
    this.myCommonBehavior.OnStop();
    this.myProgressDialogHandler.onStop();

    myHelper.onStop();

  }

  @Override
  public void onResume() {
    super.onResume();
    this.myCommonBehavior.OnResume();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The command helper is torn down before the shared behaviour gets its destroy call.
    myHelper.destroy();
    this.myCommonBehavior.OnDestroy();
  }
}
