/*
 * Builds the account screen from named slots in a shared data-exchange store: account info,
 * connection state, plans, subscribed bundle plans, the services list and a few service-state
 * slots. onCreateView inflates and wires the views, binds taps to activities, enrolls one callback
 * per slot, and then starts the first fetch once the connection slot reports connected. Results
 * arrive in chains. An account-info change updates the header and fetches plans. When plans finish
 * for a bundled account, bundle info is fetched. A plans change redraws the usage circles and
 * fetches the services list. Each callback is kept in a field so that the runnable built in
 * enrollCallbacks can dismiss it in onDestroyView.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvelix.acl2.common.ResourceHelper;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableAccountInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchBundleInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchVas;
import com.telvelix.phone.LibraryDomain.Command.InternetConnectivityCheck;
import com.telvelix.phone.LibraryDomain.Command.WebSafeVpn;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManagePlanActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.ManageServicesActivity;
import com.telvelix.phone.LibraryDomain.UI.Activities.WebWrapper;
import com.telvelix.phone.LibraryDomain.UI.Views.ProgressCircle;
import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProcessCounter;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.SharedUiResponses;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.NetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;
import com.telvelix.ott.ui.SipHome;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class AccountFragment extends Fragment implements DataExchangerCallback {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private Bundle for_plan_manager;
    private Bundle for_service_manager;
    private Bundle myManagePlanBundle;
    private Bundle myBundleManagePlan;
    private Bundle myBundleManagerService;
    private View myPlanViewToUse;
    private Data myCachedPlanData;
    private View myMainData;
    private View myMainVoice;
    private View myMainMessage;
    private View myDataTotal;
    private View myDataBreakdownView;
    private View myView;
    private LinearLayout myMainPlans;
    private LinearLayout myInternationalPlans;
    private LinearLayout myAdblockLinear;
    /**
     * True draws each usage circle as amount used, false as amount left; tapping any circle flips
     * it and redraws every plan.
     */
    private boolean myShowUsedState = true;
    private TextView myLogoutView;
    private TextView myLastDays;
    private TextView myBuildVersion;

    private LinearLayout myInterntionalLayout;

    private View myGlobalMessages;
    private View myGlobalVoice;
    private View myGlobalImage;
    private CommonBehaviorUtils myCommonBehaviorUtil;
    private SwipeRefreshLayout mySwipeRefresh;
    /**
     * Set in the constructor so every lifecycle method after it can read or create slots without
     * further setup.
     */
    private DataExchangeCenter myAccess;


    private SharedUiResponses myShareUiResponses;

    private String myEarnFreeDataText;
    private Button myEarnFreeDataBtn;
    private ResourcesUtils myResourceUtils;
    private DataExchangerCallback myAccountCallback;
    private DataExchangerCallback myServicesCallback;
    private DataExchangerCallback myAdServiceCallback;
    private DataExchangerCallback myNetCheckCallback;
    private DataExchangerCallback myChildSafeCallback;
    private DataExchangerCallback myEnabledServices;
    /**
     * Assigned only when the first fetch has to wait for a connection; stays null otherwise, which
     * the dismiss runnable checks before removing it.
     */
    private DataExchangerCallback myConnectWaitCallback;
    /**
     * Built at the end of enrollCallbacks and run from onDestroyView, so enrollCallbacks must have
     * run before the view is destroyed.
     */
    private Runnable myDismissRunnable;
    private AndroidCentralizedCommandHelper myHelper;
    private AndroidBindHelper myBinder;
    private ProgressDialogHandler myProgressHandler;
    private AlertDialog myAlertDialog;
    private ProgressDialog myProgressDialog;
    private boolean myEnrolledCalled = false;
    /**
     * Written by the account-info callback before it fetches plans. UpdatePlanInfo reads it to
     * leave the plan name and price views to the bundle-plan callback.
     */
    private boolean myAccountIsBundled;
    DataExchangerCallback myPlansCallback;
    private DataExchangerCallback myCurrentBundleCallback;
    private DataExchangerCallback mySwitching;
    private String myDeviceType;

    private final ProcessCounter myProcessCounter = new ProcessCounter();

    DataExchanger planData = null;

    private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();

    private OnFragmentInteractionListener mListener;
    private NetRequester myNetRequester;

    public AccountFragment() {
        // Required empty public constructor
        // Setup access to centralized storage.
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
    }

    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    public void setHelper(AndroidCentralizedCommandHelper helper) {
        this.myHelper = helper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three helpers are needed before onCreateView, which formats strings and sets the
        // response target view through them.
        myResourceUtils = ResourcesUtils.access(getContext());
        myCommonBehaviorUtil = CommonBehaviorUtils.of(null, getActivity());
        myShareUiResponses = SharedUiResponses.of(myResourceUtils);

        // The timeout alert's only button dismisses the alert itself; the alert is handed, with
        // the progress dialog below, to the progress handler.
        myAlertDialog = new AlertDialog.Builder(getActivity())
                .setMessage(R.string.timeout_error_msg).setTitle(R.string.device_selection_title)
                .setPositiveButton(ResourcesUtils.access(getActivity()).getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                myAlertDialog.dismiss();
                            }
                        }).create();

        myProgressDialog = new ProgressDialog(getActivity());
        myProgressDialog.setTitle(R.string.device_selection_title);
        myProgressDialog.setMessage(myResourceUtils.getString(R.string.accessing_device));
        myProgressDialog.setIndeterminate(true);
        // Not cancelable, so the user cannot back out of the device-access wait; only the handler
        // closes it.
        myProgressDialog.setCancelable(false);

        // The handler receives both dialogs together with the value 65000; how it switches between
        // them is decided inside the handler.
        myProgressHandler = new ProgressDialogHandler(getActivity(), "AccountFragment", myProgressDialog, myAlertDialog, 65000);
        // Clears the process counts for every command type, the same reset that the refresh
        // listener applies to one command only.
        BaseCentralizedCommand.resetAllProcessesCount();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myCommonBehaviorUtil.reportScreen("ACCOUNT");
        String accessToken = null;
        // If the access slot or the token storage fails, the token stays null and is still put
        // into the plan bundle as a null string.
        try {
            DataExchanger dataExchanger = myAccess.get("ACCESS_DATA");
            dataExchanger.isValid();
            accessToken = new SharedPreferencesAuthTokenStorage(FpopApp.getAppContext()).getAccessToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        myView = inflater.inflate(R.layout.fragment_account, container, false);
        myShareUiResponses.setTargetView(myView);
        myMainPlans = (LinearLayout) myView.findViewById(R.id.main_plans);
        myInternationalPlans = (LinearLayout) myView.findViewById(R.id.international_plans);
        myMainData = myView.findViewById(R.id.main_data);
        myMainVoice = myView.findViewById(R.id.main_voice);
        myMainMessage = myView.findViewById(R.id.main_messages);
        myGlobalVoice = myView.findViewById(R.id.global_voice);
        myGlobalMessages = myView.findViewById(R.id.global_messages);
        myDataTotal = myView.findViewById(R.id.dataTotal);
        myGlobalImage = myView.findViewById(R.id.globe_image);
        myInterntionalLayout = (LinearLayout) myView.findViewById(R.id.international_linearLayout);
        myEarnFreeDataBtn = (Button) myView.findViewById(R.id.earn_free_data_btn);
        myDataBreakdownView = myView.findViewById(R.id.breakdown_data_view);
        myLogoutView = (TextView) myView.findViewById(R.id.tv_logout);
        mySwipeRefresh = (SwipeRefreshLayout) myView.findViewById(R.id.swipe_container);
        myBuildVersion = (TextView) myView.findViewById(R.id.build_version);
        myAdblockLinear = (LinearLayout) myView.findViewById(R.id.adblocker_linearLayout);
        myLastDays = (TextView) myView.findViewById(R.id.account_last_days);

        // Replaces the context-only helper made in onAttach with one bound to the inflated view,
        // so findById calls look inside this layout.
        myHelper = new AndroidCentralizedCommandHelper(getActivity(), myView);
        myLastDays = (TextView) myHelper.findById(R.id.account_last_days);
        // Commands reached through myBinder are built by this factory, so they share the
        // view-bound helper created just above.
        TypedCommandFactory factory = new TypedCommandFactory<>(myHelper, myNetRequester);
        myBinder = new AndroidBindHelper(factory);
        myBundleManagePlan = new Bundle(4);
        myBundleManagePlan.putString("M_ACCESS_TOKEN", accessToken);
        // The plan layout and the manage-plan button open the same activity with the same bundle.
        // The account callback later adds voice, bundle and type keys to that bundle.
        myBinder.bindClickToActivty(R.id.your_plan_layout, ManagePlanActivity.class, null, myBundleManagePlan);
        myBinder.bindClickToActivty(R.id.btn_manager_plan, ManagePlanActivity.class, null, myBundleManagePlan);

        // The copy is taken now, so the services bundle holds only the access token. Keys added
        // later to the plan bundle do not reach it.
        myBundleManagerService = new Bundle(myBundleManagePlan);
        myBinder.bindClickToActivty(R.id.btn_manager_services, ManageServicesActivity.class, null, myBundleManagerService);
        myBinder.bindClickToActivty(R.id.your_services_layout, ManageServicesActivity.class, null, myBundleManagerService);

        Bundle privacyPloicyBundle = new Bundle();
        // Each web page opens the same wrapper activity and differs only in the url and title
        // extras.
        privacyPloicyBundle.putString("url", getString(R.string.privacy_url));
        privacyPloicyBundle.putString("title", getString(R.string.privacy_policy));
        myBinder.bindClickToActivty(R.id.privacy_policy, WebWrapper.class, null, privacyPloicyBundle);


        Bundle aboutUsBundle = new Bundle();
        aboutUsBundle.putString("url", getString(R.string.about_url));
        aboutUsBundle.putString("title", getString(R.string.about_us));
        myBinder.bindClickToActivty(R.id.about_us, WebWrapper.class, null, aboutUsBundle);

        Bundle termsOfUseBundle = new Bundle();
        termsOfUseBundle.putString("url", getString(R.string.terms_url));
        termsOfUseBundle.putString("title", getString(R.string.terms_of_use));
        myBinder.bindClickToActivty(R.id.term_of_use, WebWrapper.class, null, termsOfUseBundle);

        myBinder.bindClickToActivty(R.id.tv_logout, SipHome.class, true, true, null);

        // A pull to refresh clears the account-info command's process count, re-enrolls any
        // missing callbacks and then runs the fetch as a user action. The spinner stops when the
        // services list arrives or the connection drops.
        mySwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseCentralizedCommand.resetProcessCount(FetchAvailableAccountInfo.class);
                reenrollCallbacksCheck();
                myBinder.accessCommand(FetchAvailableAccountInfo.class).userInvoke();
            }
        });
        mySwipeRefresh.setColorSchemeColors(myResourceUtils.getColor(R.color.brand_color));


        // Callbacks are enrolled before anything is triggered, so the cached-plans replay and the
        // connection replay below reach them.
        reenrollCallbacksCheck();

        // Redraws cached plans at once if the plans slot already holds valid data.
        checkAndLoadData(myView);

        // The connectivity command runs first. The gathering step that follows either fetches now
        // or waits for the connection slot to report connected.
        myBinder.accessCommand(InternetConnectivityCheck.class).sysInvoke();
        gatherAccountInfoWithNetCheck();

        try {
            // Shows the package version name with a "v" prefix, for example "v3.2"; a lookup
            // failure leaves the text as it is in the layout.
            String versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            myBuildVersion.setText("v" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myView;
    }

    /**
     * Fetches now only if the connection slot is valid and its M_CONNECTEDb is true; otherwise it
     * waits for a change. A missing or malformed flag throws into the empty catch, so neither path
     * runs.
     */
    private void gatherAccountInfoWithNetCheck() {
        try {
            DataExchanger dataExchanger = myAccess.getOrCreate("CONNECTION_STATE");
            if (dataExchanger.isValid()) {
                Data data = dataExchanger.get();
                boolean isConnected = data.getJson().getBoolean("M_CONNECTEDb");
                if (isConnected) {
                    gatherAccountInfo();
                } else
                    RegAccountInfoWithNetConnection();
            } else
                RegAccountInfoWithNetConnection();

        } catch (Exception e) {
        }
    }

    // Waits for the connection to come up, then gathers the account info once.
    private void RegAccountInfoWithNetConnection() {
        // A one-element array lets the anonymous callback reach its own enrolled reference,
        // because a plain local could not be assigned after capture. The callback needs that
        // reference to dismiss itself.
        final DataExchanger connection =  myAccess.getOrCreate("CONNECTION_STATE");
        final DataExchangerCallback[] callback = new DataExchangerCallback[1];
        callback[0]=connection.enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                Data connectionState= modification.getNew();
                try {
                    boolean isConnected = connectionState.getJson().getBoolean("M_CONNECTEDb");
                    // Disconnected updates are ignored and the callback stays enrolled; the first
                    // connected update fetches once and then unenrolls it.
                    if(isConnected)
                    {
                        gatherAccountInfo();
                        connection.dismissOnChange(callback[0]);
                    }
                } catch (Exception e) {
                }
            }
        });
        // Kept so onDestroyView can still remove the waiter if no connected update ever came.
        myConnectWaitCallback = callback[0];
    }

    /**
     * When the account slot already holds valid data, triggerIfValid replays it to its callbacks
     * instead of fetching. The focused-devices and switching slots are replayed with it.
     */
    private void gatherAccountInfo() {

        DataExchanger account = myAccess.getOrCreate("ACCOUNT_INFO");
        if (!account.triggerIfValid()) {
            // No valid cached account info, so the fetch command runs as a system action, and its
            // result reaches the account callback.
            FetchAvailableAccountInfo accountInfo = myBinder.accessCommand(FetchAvailableAccountInfo.class);
            accountInfo.enrollNotices(new SimpleCommandCallbacks() {
                @Override
                public void onStatusChanged(ProcedureStatus from, ProcedureStatus to, CentralizedCommand commandBase) {
                    boolean success = commandBase.isSuccessful();
                }
            });
            accountInfo.sysInvoke();
        } else {
            myAccess.getOrCreate("FOCUSED_DEVICES").triggerIfValid();
            myAccess.getOrCreate("SWITCHING").triggerIfValid();
        }
    }

    private void reenrollCallbacksCheck() {
        enrollCallbacks();
    }

    private void enrollCallbacks() {
        // Each enrollIfNotFound call gets the field's current callback plus a fresh one, and its
        // return value is stored back. The dismiss runnable later removes the callbacks held in
        // these fields.
        myEnabledServices = myAccess.getOrCreate("ENABLED_SERVICESae").enrollIfNotFound(true, myEnabledServices, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                handleEnabledServices(modification);
            }
        });

        // Every account-info change refreshes the header views, copies the voice, bundle and type
        // fields into the manage-plan bundle, and fetches plans.
        myAccountCallback = myAccess.getOrCreate("ACCOUNT_INFO").enrollIfNotFound(myAccountCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                final Data accountInfo = modification.getNew();
                updateAccountInfo(accountInfo, myView);

                boolean isBundled = false;
                String hasVoice = "NO";
                try {
                    // If either field is missing, the JSONException skips the bundle writes, the
                    // bundled flag and the plans fetch; only the header update above has run.
                    isBundled = accountInfo.getJson().getBoolean("M_IS_BUNDLE");
                    hasVoice = accountInfo.getJson().getString("M_HAS_VOICE_PLANb");

                    myBundleManagePlan.putString("M_HAS_VOICE_PLANb", hasVoice);
                    myBundleManagePlan.putBoolean("M_IS_BUNDLE", isBundled);
                    myBundleManagePlan.putString("M_TYPEe", accountInfo.getJson().getString("M_TYPEe"));

                    myAccountIsBundled = isBundled;

                    // A final copy is needed for capture by the anonymous notice callback below.
                    final boolean finalWasBundle = isBundled;
                    FetchPlans plans = myBinder.accessCommand(FetchPlans.class);
                    plans.enrollNotices(new SimpleCommandCallbacks() {
                        @Override
                        public void onStatusChanged(ProcedureStatus from, ProcedureStatus to, CentralizedCommand commandBase) {
                            // Status changes arrive for every transition. Bundle info is fetched
                            // only once the plans command is finalized, and only for a bundled
                            // account.
                            if (commandBase.isFinalized()) {
                                if (finalWasBundle)
                                    FetchBundleInfo.setup(myBinder.getFactory(), true, false).sysInvoke();
                            }
                        }
                    });
                    plans.sysInvoke();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        DataExchanger dataExchanger = myAccess.getOrCreate("CONNECTION_STATE");
        // Mirrors connectivity onto the screen. When connected, the whole swipe container is
        // enabled. When disconnected, a running refresh spinner is stopped and everything except
        // the three main usage circles is disabled.
        myNetCheckCallback = dataExchanger.enrollIfNotFound(myNetCheckCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                Data data = modification.getNew();
                try {
                    boolean isConnected = data.getJson().getBoolean("M_CONNECTEDb");
                    final View targetView = (View) myHelper.findById(R.id.swipe_container);
                    if (isConnected) {
                        AndroidUtil.setViewAndChildrenEnabled(targetView, true);
                    } else {
                        if (mySwipeRefresh.isRefreshing()) {
                            mySwipeRefresh.setRefreshing(false);
                        }
                        // The main data, voice and message circles are exempt, so they stay
                        // enabled and their used/left toggle keeps working offline.
                        final int[] exceptIDs = new int[]{R.id.main_messages, R.id.main_voice, R.id.main_data};
                        AndroidUtil.setViewAndChildrenEnabled(targetView, false, true, exceptIDs, null, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Replays the current connection state to this one callback only, so the enabled or
        // disabled look is right from the first frame.
        dataExchanger.triggerOnThisIfValid(myNetCheckCallback);

        // Each plans change redraws the plan views and then requests the services list. The
        // runnable runs inline on the same thread, so a missing access token is caught there and
        // does not stop the redraw.
        myPlansCallback = myAccess.getOrCreate("PLANS").enrollIfNotFound(myPlansCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                Data plans = modification.getNew();
                UpdatePlanInfo(plans, myView);
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callServicesAPI();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                runnable.run();
            }
        });

        // For bundled accounts, this fills the same name and price views that UpdatePlanInfo
        // leaves alone, and it also fills the plan and service period texts.
        myCurrentBundleCallback = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").enrollIfNotFound(myCurrentBundleCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                try {
                    TextView textViewPlanName = (TextView) myView.findViewById(R.id.textview_plan_name);
                    TextView textViewPlanPrice = (TextView) myView.findViewById(R.id.textview_plan_price);
                    TextView textViewPlanPeriod = (TextView) myView.findViewById(R.id.textview_plan_period);
                    TextView textViewServicePeriod = (TextView) myView.findViewById(R.id.services_period_text);


                    Data data = modification.getNew();
                    JSONObject bundlePlan = null;
                    try {
                        // Only the first entry of OA_PLANS is shown. A missing or empty array
                        // throws, and the return leaves all four views unchanged.
                        List<JSONObject> plans = data.getArray("OA_PLANS");
                        bundlePlan = plans.get(0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    String name = bundlePlan.getString("NAME_S");
                    textViewPlanName.setText(name);
                    String price = bundlePlan.getString("PRICE_S");
                    String period = bundlePlan.getString("PERIOD_S");
                    // The raw PERIOD_S value is turned into display text, and the same text goes
                    // to both the plan period and the services period views.
                    String humanPeriod = ResourceHelper.getHumanText(getContext(), period);

                    textViewPlanPrice.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils, price));
                    textViewPlanPeriod.setText(humanPeriod);
                    textViewServicePeriod.setText(humanPeriod);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // The services list is the last link after a refresh, so its arrival updates the counts
        // and stops the spinner.
        myServicesCallback = myAccess.getOrCreate("VAS_LIST").enrollIfNotFound(myServicesCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                Data data = modification.getNew();
                processServices(data);
                mySwipeRefresh.setRefreshing(false);
            }
        });

        myAdServiceCallback = myAccess.getOrCreate("AD_SERVICE").enrollIfNotFound(myAdServiceCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                try {
                    Data data = modification.getNew();
                    boolean isRunning = data.getJson().getBoolean("M_CONNECTEDb");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        myChildSafeCallback = myAccess.getOrCreate("VPN_STATEie").enrollIfNotFound(myChildSafeCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
            }
        });

        // The runnable reads the callback fields when it runs, not when it is built. So whatever
        // enrollCallbacks last stored is what gets dismissed.
        myDismissRunnable = new Runnable() {
            @Override
            public void run() {
                myAccess.getOrCreate("ACCOUNT_INFO").dismissOnChange(myAccountCallback);
                myAccess.getOrCreate("AD_SERVICE").dismissOnChange(myAdServiceCallback);
                myAccess.getOrCreate("VAS_LIST").dismissOnChange(myServicesCallback);
                myAccess.getOrCreate("PLANS").dismissOnChange(myPlansCallback);
                myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").dismissOnChange(myCurrentBundleCallback);
                myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myNetCheckCallback);
                if (myConnectWaitCallback != null)
                    myAccess.getOrCreate("CONNECTION_STATE").dismissOnChange(myConnectWaitCallback);
                myAccess.getOrCreate("ENABLED_SERVICESae").dismissOnChange(myEnabledServices);
                myAccess.getOrCreate("VPN_STATEie").dismissOnChange(myChildSafeCallback);
            }
        };
    }

    private void handleEnabledServices(DataExchangeModified modification) {
        try {
            Data data = modification.getNew();
            boolean hasEnabledPC = data.getTypedArray(String.class, "ENABLED_SERVICESae")
                    .contains(WebSafeVpn.Services.PARENTAL_CONTROL.getServiceName());
            myHelper.findById(R.id.your_plan_linearlayout);
            myHelper.findById(R.id.your_services_linearlayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callServicesAPI() throws Exception {
        Data data = new Data();
        // Reads the token from the access slot, not from the plan bundle. An invalid slot or a
        // missing key throws to the caller before the command is touched.
        data.put("M_ACCESS_TOKEN", myAccess.getOrCreate("ACCESS_DATA").get().getJson().getString("M_ACCESS_TOKEN"));
        FetchVas fetchVas = myBinder.accessCommand(FetchVas.class);
        // The token is stored as the command's FETCH_VAS_PARAMS input before invoking, so the
        // command can read it when it runs.
        fetchVas.genOrStoreInput("FETCH_VAS_PARAMS", data);
        fetchVas.sysInvoke();
    }

    /**
     * Counts subscribed and unsubscribed services and sums the prices of the subscribed ones.
     * Example: prices 1.99 and 3.00 subscribed plus one unsubscribed gives countSub 2, countAvail
     * 1, total 4.99, and the text uses the subscribed-count string with 2.
     */
    private void processServices(Data data) {

        TextView servicesCountText = (TextView) myView.findViewById(R.id.services_count_text);
        TextView servicesTotalText = (TextView) myView.findViewById(R.id.services_total_text);
        servicesCountText.setVisibility(View.VISIBLE);
        servicesTotalText.setVisibility(View.VISIBLE);
        List<JSONObject> listVas = data.getArray("SERVICES_JA");
        int countAvail = 0, countSub = 0;
        double total = 0;
        try {
            for (JSONObject vas : listVas) {
                if (vas.getBoolean("SUBSCRIPTED_B")) {
                    total += vas.getDouble("PRICEd");
                    ++countSub;
                } else {
                    ++countAvail;
                }
            }
            // With no subscriptions, the text shows how many services are available instead of how
            // many are subscribed.
            if (countSub > 0)
                servicesCountText.setText(myResourceUtils.getString(R.string.service_count_for_account, countSub));
            else
                servicesCountText.setText(myResourceUtils.getString(R.string.service_avail_for_account, countAvail));
            // A zero total is passed as -1; the price formatter receives that marker instead of 0.
            servicesTotalText.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils, total == 0 ? -1 : total));
        } catch (JSONException e) {
            e.printStackTrace();
            // On any JSON error, both texts are hidden rather than left showing a partial count.
            servicesCountText.setVisibility(View.INVISIBLE);
            servicesTotalText.setVisibility(View.INVISIBLE);
        }

    }


    /**
     * All five slots are obtained through getOrCreate, but only PLANS is replayed, so cached plans
     * redraw while the other slots wait for their own triggers.
     */
    private void checkAndLoadData(View view) {

        DataExchanger accountDataX = myAccess.getOrCreate("ACCOUNT_INFO");
        DataExchanger accessData = myAccess.getOrCreate("ACCESS_DATA");
        DataExchanger plansData = myAccess.getOrCreate("PLANS");
        DataExchanger servicesData = myAccess.getOrCreate("VAS_LIST");
        DataExchanger adServiceData = myAccess.getOrCreate("AD_SERVICE");
        plansData.triggerIfValid();
    }

    /**
     * The phone number is optional through optString. The voice flag, email, billing days and plan
     * name are required. A missing one throws at its read, so no view in this method is updated.
     */
    private void updateAccountInfo(Data accountInfo, View view) {

        try {
            TextView tv_PlanNumber = (TextView) view.findViewById(R.id.plan_phone_number);
            TextView textViewLastDays = (TextView) view.findViewById(R.id.account_last_days);

            String phoneNumber = accountInfo.getJson().optString("M_PHONE_NUMBER", null);
            String hasVoicePlanb = accountInfo.getJson().getString("M_HAS_VOICE_PLANb");
            String email = accountInfo.getJson().getString("M_EMAILs");
            String days = accountInfo.getJson().getString("M_DAYS_BEFORE_BILLING");
            String planName = accountInfo.getJson().getString("PLAN_NAME");

            // The days value is passed as a format argument to the days-left string, for example
            // "12" fills that string's placeholder.
            textViewLastDays.setText(myResourceUtils.getString(R.string.days_left_long, days));

            // The logout label is the logout string with the account email appended directly after
            // it.
            String logoutText = myResourceUtils.getString(R.string.logout) + email;
            myLogoutView.setText(logoutText);

            try {
                // Only the exact string "YES" shows the international section. AddPlans also sets
                // this layout's visibility, and whichever of the two runs later decides what is
                // shown.
                if (!accountInfo.getJson().getString("M_HAS_VOICE_PLANb").equals("YES"))
                    myInterntionalLayout.setVisibility(View.GONE);
                else
                    myInterntionalLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null or empty number hides the number line, and any other value is shown after
            // formatting.
            if (phoneNumber == null || phoneNumber.equals("")) {
                tv_PlanNumber.setVisibility(View.GONE);
            } else {
                tv_PlanNumber.setVisibility(View.VISIBLE);
                String formattedNumber = myResourceUtils.getFormatPhoneNumber(phoneNumber);
                tv_PlanNumber.setText(formattedNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unbundled accounts take their name and price from the plans data. A failed read skips
     * AddPlans and leaves the previous cached plans in place.
     */
    private void UpdatePlanInfo(Data plans, View view) {

        try {
            if (!myAccountIsBundled) {
                String planName = plans.getJson().getString("UNIFYING_PLAN_NAMEs");
                TextView textViewPlanName = (TextView) view.findViewById(R.id.textview_plan_name);
                textViewPlanName.setText(planName);

                TextView textViewPlanPrice = (TextView) view.findViewById(R.id.textview_plan_price);
                double planPrice = plans.getJson().getDouble("UNIFYING_PRICEd");
                String format = String.format(Locale.getDefault(), "%.2f", planPrice);

                textViewPlanPrice.setText(myHumanReadableUtil.humanReadablePrice(myResourceUtils, planPrice));
            }
            AddPlans(plans);
            // Cached only after the circles are drawn; a throw anywhere above leaves the earlier
            // data in myCachedPlanData.
            myCachedPlanData = plans;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Resets every usage view, then shows one view per recognized plan. Main data, voice and
     * message map to the main views; global message and voice map to the global views and reveal
     * the international section.
     */
    public void AddPlans(final Data plans) {
        List<JSONObject> planList = plans.getArray("M_PLANS");
        // Main views use INVISIBLE so their layout space is kept, while the global ones use GONE.
        // A view whose plan is missing from this update stays hidden instead of showing stale
        // numbers.
        myMainData.setVisibility(View.INVISIBLE);
        myMainVoice.setVisibility(View.INVISIBLE);
        myMainMessage.setVisibility(View.INVISIBLE);
        myGlobalMessages.setVisibility(View.GONE);
        myGlobalVoice.setVisibility(View.GONE);
        myInternationalPlans.setVisibility(View.GONE);
        myInterntionalLayout.setVisibility(View.GONE);
        for (JSONObject p : planList) {
            // Chosen afresh for each plan; an unmatched type leaves it null and the plan is skipped.
            View view = null;
            try {
                String phonePlan = p.getString("M_PHONE_PLANe");
                String planType = p.getString("M_TYPEe");

                // Written as a constant-first equals, so the MAIN check is null-safe. getString on
                // a present key never yields null, so the GLOBAL check below is safe too.
                if ("MAIN".equals(phonePlan)) {
                    switch (planType) {
                        case "DATA":
                            view = myMainData;
                            // Only the main data plan also fills the breakdown pie, and it does so
                            // before its own circle is drawn.
                            UpdateDataBreakdown(p, myDataBreakdownView);
                            break;
                        case "VOICE":
                            view = myMainVoice;
                            break;
                        case "MESSAGE":
                            view = myMainMessage;
                            break;
                    }
                } else if (phonePlan.equals("GLOBAL")) {
                    // A global plan shows the international section and hides the globe image,
                    // even when its type matches neither branch below.
                    myInternationalPlans.setVisibility(View.VISIBLE);
                    myGlobalImage.setVisibility(View.GONE);
                    myInterntionalLayout.setVisibility(View.VISIBLE);
                    switch (planType) {
                        case "MESSAGE":
                            view = myGlobalMessages;
                            break;
                        case "VOICE":
                            view = myGlobalVoice;
                            break;
                    }
                } else {
                    continue;
                }

                if (view == null) {
                    continue;
                }
                final ProgressCircle plansProgressView = (ProgressCircle) view.findViewById(R.id.progress_circle);

                // The listener is set again on every redraw and captures this call's plans, so a
                // tap redraws from the data last passed to AddPlans.
                plansProgressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myShowUsedState = !myShowUsedState; // flips the bit from used <-> left.
                        AddPlans(plans);
                    }
                });
                // Shown before UpdateView runs, so a view that throws while drawing stays visible
                // with whatever it held before.
                view.setVisibility(View.VISIBLE);
                UpdateView(p, view, myShowUsedState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Reads the plan's fields in a fixed order. The first missing required field stops reading,
     * and every later field keeps its default, for example isUnlimited stays false.
     */
    void UpdateView(JSONObject p, View view, boolean showUsed) {
        String title = "";
        String planName = "";
        String type = "DATA";
        double remainingBinary = 0;
        double total = 0;
        double currentUsed = 0.0;
        Double percentage = 0.0;
        String total_string = "";
        String used_string = "";
        String remaining_string = "";
        boolean isUnlimited = false;
        try {
            type = p.getString("M_TYPEe");
            percentage = p.getDouble("M_PERCENTAGE");
            title = p.getString("M_PLAN_LABEL");
            total_string = p.getString("M_TOTAL");
            remaining_string = p.getString("M_REMAININGs");
            total = p.optDouble("M_TOTALmbf", 0);
            currentUsed = p.optDouble("M_USEDmbf", 0);
            used_string = p.getString("M_USED");
            planName = p.getString("M_PLAN_NAME");
            remainingBinary = p.optDouble("M_REMAININGmbf", 0);
            String phonePlan = p.optString("M_PHONE_PLANe", "");
            isUnlimited = p.getBoolean("MB_UNLIMITEDmb");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // valueOf throws for a label that is not a constant name, or for an empty label left by a
        // failed read. That reaches AddPlans' catch, and the rest of this plan's drawing is
        // skipped.
        switch (FetchPlans.PlanType.valueOf(title)) {
            case DATA:
                title = myResourceUtils.getString(R.string.dataC);
                break;
            case VOICE:
                title = myResourceUtils.getString(R.string.voiceC);
                break;
            case MESSAGES:
                title = myResourceUtils.getString(R.string.messagesC);
                break;
            default:
                break;
        }

        final String UNLIMITED = myResourceUtils.getString(R.string.of_unlimited);

        // Starts as the unlimited text and is replaced by the plan's total string for limited
        // plans; the per-type branches below then add to it or rebuild it.
        String human_usageTitle = UNLIMITED;

        if (isUnlimited == false)
            human_usageTitle = total_string;

        float fpercentage = percentage.floatValue();
        String humanMBShowRemaining = myResourceUtils.getString(R.string.remaining_for_display_plan);
        String humanMBShowUsed = myResourceUtils.getString(R.string.usage_for_display_plan);
        // Whatever its name, humanMBShowUnlimited ends up holding the upper line of the circle
        // text in every branch below.
        String humanMBShowUnlimited = myResourceUtils.getString(R.string.unlimited_for_display_plan);

        String usageDetailsText = "";

        final ProgressCircle plansProgressView = (ProgressCircle) view.findViewById(R.id.progress_circle);

        plansProgressView.setTextColor(Color.argb(255, 53, 53, 53));
        plansProgressView.setUseText(true);
        // Text color, text use and size are set on each redraw, before the per-type colors are
        // chosen.
        plansProgressView.setTextSize(40);
        TextView titleView = (TextView) view.findViewById(R.id.textview_title);
        titleView.setText(title);
        try {

            String planType = p.getString("M_TYPEe");

            if ("DATA".equals(planType)) {
                String totalText = myHumanReadableUtil.humanReadableData(myResourceUtils, total);
                // Expects "number unit" with a space. A result such as "2 GB" becomes "2" above
                // "GB"; with no space, totalParts[1] throws and the outer catch leaves the circle
                // without its text.
                String[] totalParts = totalText.split(" ");
                human_usageTitle = totalParts[0] + "\n" + totalParts[1];
                // Showing what is left puts the remaining amount on top and swaps the progress and
                // incomplete colors. Showing usage puts the used amount on top and uses the usage
                // label.
                if (!showUsed) {
                    humanMBShowUnlimited = myHumanReadableUtil.humanReadableData(myResourceUtils, remainingBinary);
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_color));
                } else {
                    humanMBShowUnlimited = myHumanReadableUtil.humanReadableData(myResourceUtils, currentUsed);
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_color));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));
                    humanMBShowRemaining = humanMBShowUsed;
                }

                // Unlimited data shows "LTE " before the label, and its total line becomes the
                // unlimited text over the unit taken from the formatted total. Example: a total
                // shown as "5 GB" gives the unlimited text over "GB".
                if (isUnlimited) {
                    usageDetailsText = new StringBuilder().append("LTE ").append(humanMBShowRemaining).toString();
                    human_usageTitle = new StringBuilder().append(UNLIMITED).append("\n").append(totalParts[1]).toString();
                } else {
                    usageDetailsText = humanMBShowRemaining;
                }
            } else if ("MESSAGE".equals(planType)) {
                // Messages append the texts suffix to the total line. Showing what is left
                // replaces the used string with the remaining string before it is used below.
                human_usageTitle = human_usageTitle + getString(R.string.texts);
                if (!showUsed) {
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_orange));
                    used_string = remaining_string;
                    usageDetailsText = humanMBShowRemaining;
                } else {
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_orange));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));
                    usageDetailsText = humanMBShowUsed;
                }
                // Unlimited and showing what is left: progress is zeroed, and the top line keeps
                // the unlimited display string. In every other case the top line is the used
                // string, which is the remaining string when showUsed is false.
                if (isUnlimited && !showUsed) {
                    fpercentage = 0;
                } else
                    humanMBShowUnlimited = used_string;
            } else if ("VOICE".equals(planType)) {
                // Same logic as messages, with the minutes suffix and green instead of orange.
                human_usageTitle = human_usageTitle + getString(R.string.mins);
                if (!showUsed) {
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_gray));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_green));
                    used_string = remaining_string;
                    usageDetailsText = humanMBShowRemaining;

                } else {
                    plansProgressView.setProgressColor(myResourceUtils.getColor(R.color.brand_green));
                    plansProgressView.setIncompleteColor(myResourceUtils.getColor(R.color.brand_gray));
                    usageDetailsText = humanMBShowUsed;
                }
                if (isUnlimited && !showUsed) {
                    fpercentage = 0;
                } else
                    humanMBShowUnlimited = used_string;
            } else {
                humanMBShowUnlimited = used_string;
            }

            // Two lines of center text, value above label. Example: a limited voice plan showing
            // usage gets used_string over the usage label.
            plansProgressView.setCenterText(humanMBShowUnlimited + "\n" + usageDetailsText);
            plansProgressView.setProgress(fpercentage);
            TextView textViewTotal = (TextView) view.findViewById(R.id.textview_total);
            textViewTotal.setText(human_usageTitle);


            plansProgressView.startAnimation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the data breakdown pie and its four legend lines. All five values are required, and a
     * missing one skips the whole breakdown, so the previous pie and texts remain.
     */
    void UpdateDataBreakdown(JSONObject p, View view) {
        try {
            double total = 0, base = 0, friend = 0, offered = 0, rollover = 0;
            total = p.getDouble("M_TOTALmbf");
            base = p.getDouble("M_DATA_BASEmbf");
            friend = p.getDouble("M_DATA_FRIENDmbf");
            offered = p.getDouble("M_DATA_OFFEREDmbf");
            rollover = p.getDouble("M_DATA_ROLLOVERmbf");

            ResourcesUtils utils = ResourcesUtils.access(getActivity());

            String base_string = utils.getString(R.string.base);
            String rollover_string = utils.getString(R.string.rollover);
            String shared_string = utils.getString(R.string.shared);
            String offered_string = utils.getString(R.string.offered);


            View dataBreakdownView = view.findViewById(R.id.breakdown_data_view);
            final ProgressCircle progressCircleView = (ProgressCircle) dataBreakdownView.findViewById(R.id.progress_circle);
            // Hides the title and total text inside the data total view, then shows that view, so
            // only its pie area is visible.
            TextView dataVText = (TextView) myDataTotal.findViewById(R.id.textview_title);
            dataVText.setText("");
            dataVText.setVisibility(View.GONE);
            TextView dataTotalText = (TextView) myDataTotal.findViewById(R.id.textview_total);
            dataTotalText.setVisibility(View.GONE);

            myDataTotal.setVisibility(View.VISIBLE);

            progressCircleView.setPieChartMode(true);
            String total_str = ResourcesUtils.access(this.getActivity()).getString(R.string.total);
            TextView baseTextView = (TextView) view.findViewById(R.id.breakdown_data_base);
            TextView dataOfferedView = (TextView) view.findViewById(R.id.breakdown_data_offer);
            TextView rolloverView = (TextView) view.findViewById(R.id.breakdown_data_rollover);
            TextView sharedView = (TextView) view.findViewById(R.id.breakdown_data_friends);


            progressCircleView.setCenterText(humanReadiableDataRates(total) + "\n" +
                    total_str);

            progressCircleView.setTextColor(ResourcesUtils.access(this.getActivity()).getColor(R.color.brand_dark_gray));
            // Portions are cleared first so each redraw starts from an empty pie instead of adding
            // to the previous portions.
            progressCircleView.clearPiePortions();
            // Portion sizes are the raw MB values, so each share of the pie follows its value
            // against the sum of all four.
            progressCircleView.addPiePortion((float) (base), ResourcesUtils.access(this.getActivity()).getColor(R.color.brand_red));
            progressCircleView.addPiePortion((float) rollover, ResourcesUtils.access(this.getActivity()).getColor(R.color.brand_color));
            progressCircleView.addPiePortion((float) offered, ResourcesUtils.access(this.getActivity()).getColor(R.color.brand_green));
            progressCircleView.addPiePortion((float) friend, ResourcesUtils.access(this.getActivity()).getColor(R.color.brand_orange));

            progressCircleView.setClockwise(true);

            progressCircleView.setUseText(true);
            progressCircleView.invalidate();


            // Each legend line is its label, a colon and the same MB or GB formatting used for the
            // pie's center total.
            baseTextView.setText(base_string + ": " + humanReadiableDataRates(base));
            dataOfferedView.setText(offered_string + ": " + humanReadiableDataRates(offered));
            rolloverView.setText(rollover_string + ": " + humanReadiableDataRates(rollover));
            sharedView.setText(shared_string + ": " + humanReadiableDataRates(friend));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes megabytes. From 1023.9 upward it divides by 1024 and prints two decimals in GB, so
     * 1536 becomes "1.50 GB" and 1023.95 becomes "1.00 GB". Below that it prints whole MB, so 512
     * gives "512 MB" and 0.4 gives "0 MB".
     */
    public String humanReadiableDataRates(double value) {
        String unit = "MB";
        String format = "%.0f " + unit;
        if (value >= 1023.9) {
            value = value / 1024;
            unit = "GB";
            format = "%.2f " + unit;
        }
        // Tested after any GB conversion. A value of 0.01 or less uses the none string as the
        // whole format, so String.format returns that string unchanged.
        if (value <= 0.01) {
            format = ResourcesUtils.access(this.getActivity()).getString(R.string.Cnone);
        }
        return String.format(format, value);
    }

    /**
     * Forwards the uri only while a listener is attached; after onDestroyView clears the listener,
     * this does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This helper lasts only until onCreateView replaces it with one bound to the inflated
        // view.
        myHelper = new AndroidCentralizedCommandHelper(context);
        try {
            // A host that does not implement the listener fails at attach time, and the rethrown
            // ClassCastException names that host.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses the account, ad service, services, plans, bundle-plan, connection,
        // enabled-services and child-safe callbacks.
        myDismissRunnable.run();


        // Cleared with the view, so interactions after this point do not reach the activity.
        mListener = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // myBinder is created in onCreateView, so this teardown relies on the view having been
        // created at least once.
        myBinder.flush();
        myHelper.destroy();
        myCommonBehaviorUtil.OnDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewStateRestored(Bundle bundle) {
        super.onViewStateRestored(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passes the stop on to the command helper so it can react while the fragment is stopped.
        myHelper.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // With no net requester set, nothing is queued on save.
        if (myNetRequester == null) {
            return;
        }
        Runnable resumeTask = new Runnable() {
            @Override
            public void run() {
                myBinder.accessCommand(FetchAvailableAccountInfo.class).sysInvoke();
            }
        };
        // Gives the account slot a task that runs the account-info fetch as a system action;
        // triggerOrInvoke decides between replaying valid data and running the task.
        myAccess.getOrCreate("ACCOUNT_INFO").triggerOrInvoke(resumeTask);
    }

    @Override
    public void Modified(DataExchangeModified modification) {

    }

    public void deviceSwtichingProtocol(Data newC) {
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {

        /**
         * Receives the uri passed to onButtonPressed.
         */
        void onFragmentInteraction(Uri uri);
    }
}
