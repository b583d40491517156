/*
 * Shows the subscriber's current plans and the available data, voice or bundle plans in one
 * sectioned list, and lets the user open a plan's details or switch to it. A refresh registers
 * callbacks on named DataExchangeCenter channels, then triggers cached channel data or starts
 * fetch commands for each channel the account type needs. Each channel callback parses its payload
 * into its own list and counts one outstanding fetch down. When the count reaches zero the lists
 * are merged into the adapter's backing list and the adapter is attached. The count, the
 * per-channel lists and the progress dialog handler are shared by all of these callbacks.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telvelix.acl2.TelveLix;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableAccountInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableDataPlans;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableVoicePlans;
import com.telvelix.phone.LibraryDomain.Command.FetchBundleInfo;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentDataPlan;
import com.telvelix.phone.LibraryDomain.Command.FetchCurrentVoicePlan;
import com.telvelix.phone.LibraryDomain.Command.FetchPlans;
import com.telvelix.phone.LibraryDomain.Command.SwitchBundlePlans;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.Utilites.StandardPlanSwitchProtocol;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row of the list is a JSONObject whose "type" field selects between a section divider and a
 * plan row. Incoming plan entries are tagged with that type as they are parsed.
 */
public class ManagePlanActivity extends AppCompatActivity implements Syms {


    //region Private Fields
    private DataExchangerCallback myDataPlanCallback;
    /**
     * Each callback field holds what enrollIfNotFound returned. Every refresh hands the stored
     * value back to the same call and stores the result again.
     */
    private DataExchangerCallback myVoicePlanCallback;
    private DataExchangerCallback myCurrentDataPlanCallback;
    private DataExchangerCallback myCurrentVoicePlanCallback;

    /**
     * This list backs every adapter built by CreateListingProtocol, and only refreshList rewrites
     * it. The lists below are filled per channel by readyPlanJsons and are merged into it once all
     * fetches have finished.
     */
    private ArrayList<JSONObject> myPlanList = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myDataPlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myCurrentDataPlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myVoicePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myCurrentVoicePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myBundlePlans = new ArrayList<JSONObject>();
    private ArrayList<JSONObject> myCurrentBundlePlans = new ArrayList<JSONObject>();

    /**
     * These are divider sentinel rows that carry only a "type". They are built once in onCreate
     * and inserted ahead of each non-empty section.
     */
    private JSONObject myCURRENT_PLAN_OBJ = null;
    private JSONObject myDATA_PLAN_OBJ = null;
    private JSONObject myVOICE_PLAN_OBJ = null;
    private JSONObject myBUNDLE_PLAN_OBJ = null;

    private DataExchangerCallback myInternetCallback;
    private DataExchangerCallback myAvailableBundlePlanCallback;
    private DataExchangerCallback myCurrentBundlePlanCallback;

    /**
     * The service instance is read when the activity is constructed, not in onCreate.
     */
    private TelveLix mAcl = TelveLixApiService.instance.getService();
    private AndroidCentralizedCommandHelper myHelper;
    private ArrayAdapter<JSONObject> myPlanAdapter;
    private SpiceManagerNetRequester myNetRequester;
    /**
     * This is the Activity-flagged exchange center. It serves the connection-state channel and is
     * used to trigger, fetch or clear the plan channels.
     */
    private DataExchangeCenter myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
    private ProgressDialogHandler myProgressDialogHandler;
    private ProgressDialog myProgressDialog;
    /**
     * This is the outstanding-fetch counter. A value of zero or more means a round is being
     * counted. The value -1 means the finish of the last round has already been reported. It
     * starts at 0 because it is an int field.
     */
    private int myProgressFinishTrigger;
    private AndroidBindHelper myBinder;
    private String myAccessToken;
    private String myAnswer;

    /**
     * When this is true, only the bundle channels are fetched. It can come from the intent or from
     * the fetched account info.
     */
    private boolean myIsBundle;
    /**
     * This is set by any fetch error or failure. Nothing in this class resets it, so every later
     * finish check also closes the screen.
     */
    private boolean myFinishedDueToError;

    //endregion

    //region Views
    ListView myListViewPlans;
    /**
     * Refreshing is turned off during progressFinishCheck. Its state decides whether the progress
     * dialog is shown or dismissed.
     */
    SwipeRefreshLayout myRefreshSwipeContainer;
    /**
     * This is shown only while the connection channel reports that the device is disconnected.
     */
    View myNoInternetDisplay;
    //endregion

    //region Utilities
    private final ResourcesUtils myResourceUtil;
    /**
     * This formats the price that is passed to the switch flow for data and voice plans.
     */
    private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
    private CommonBehaviorUtils myCommonBehavior;
    //endregion

    //region Constants
    /** Defines the constant for the 'My Plans' divider. This should be the first element */
    private static final int CURRENT_PLAN_DIVIDER = 0;
    /** Constant for the 'Available Data Plans' divider element. This should be the second element (1) */
    private static final int DATA_PLAN_DIVIDER = 1;
    /** Constant for the 'Available Voice Plan' divider element. This should be the third element (2) */
    private static final int VOICE_PLAN_DIVIDER = 2;
    /** Constant for 'Data Plan' listing. The value here determines how the data is read. */
    private static final int DATA_PLAN = 3;
    /** Constant for 'Voice Plan' listing. The value here determines how the data is read. */
    private static final int VOICE_PLAN = 4;
    /** Constant for 'Bundle Plan' divider. */
    private static final int BUNDLE_PLAN_DIVIDER = 5;
    /** Constant for 'Bundle Plan'. This determines how the data is read. */
    private static final int BUNDLE_PLAN = 6;
    //endregion

    public ManagePlanActivity() {
        // Both utilities are bound to this activity at construction. They therefore exist even
        // when onCreate finishes early, which lets onStop and onDestroy call them without a null
        // check.
        myResourceUtil = ResourcesUtils.access(this);
        myCommonBehavior = CommonBehaviorUtils.of(this);
    }


    /**
     * Reads the launch extras, builds the dialogs, command helper and toolbar, and then starts the
     * first listing. If the intent has no access token, the activity finishes before any of those
     * objects are created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_plan);
        myListViewPlans = (ListView) findViewById(R.id.listview_plans);
        myRefreshSwipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        myNoInternetDisplay = findViewById(R.id.no_internet_display);
        myCommonBehavior.OnCreateView();
        myCommonBehavior.reportScreen("MANAGE_PLANS");
        // "M_HAS_VOICE_PLANb" is expected to hold "YES", "NO" or nothing. When it is absent,
        // InvokePlansProtocol fetches the account info before anything else.
        myAccessToken = getIntent().getExtras().getString("M_ACCESS_TOKEN");
        myIsBundle = getIntent().getExtras().getBoolean("M_IS_BUNDLE");
        myAnswer = getIntent().getExtras().getString("M_HAS_VOICE_PLANb");
        // The field's "" initializer runs at construction, so this line overwrites it with
        // whatever the extra holds.
        myTYPEe = getIntent().getExtras().getString("M_TYPEe");
        if(myAccessToken == null) {
            finish();
            return;
        }
        myProgressDialog = new ProgressDialog(this);
        myProgressDialog.setIndeterminate(true);
        // This is the normal loading dialog. After each switch flow it is swapped back into the
        // handler so that later loads show this message again.
        myProgressDialog.setMessage(myResourceUtil.getString(R.string.loading_plans) + "...\n" +myResourceUtil.getString(R.string.please_wait));

        // Pressing OK on this alert closes the screen. The alert is handed to
        // ProgressDialogHandler together with the 65000L value.
        AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(ResourcesUtils.access(this).getString(R.string.timeout_error_msg))
                .setTitle(ResourcesUtils.access(this).getString(R.string.loading_plans))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .create();

        myProgressDialogHandler = new ProgressDialogHandler(this, "ManagePlans", myProgressDialog,alert, 65000L);
        myHelper = new AndroidCentralizedCommandHelper(this);
        // The command factory wraps the helper, and every command used here is obtained through
        // this binder.
        myBinder = new AndroidBindHelper(new TypedCommandFactory<>(myHelper, null));
        // The toolbar is looked up through the helper rather than through findViewById. Its
        // navigation button simply finishes the activity.
        Toolbar myToolbar = (Toolbar)myHelper.findById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(Color.WHITE);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // org.json accepts the unquoted key, so "{type:0}" yields an object with an int type of 0.
        // If parsing failed, the sentinels would stay null.
        try {
            myCURRENT_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(CURRENT_PLAN_DIVIDER) + "}");
            myDATA_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(DATA_PLAN_DIVIDER) + "}");
            myVOICE_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(VOICE_PLAN_DIVIDER) + "}");
            myBUNDLE_PLAN_OBJ = new JSONObject("{type:" + Integer.toString(BUNDLE_PLAN_DIVIDER) + "}");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // The first listing passes false, so cached channel data can be reused. Swipe refreshes
        // pass true, which clears the channels and forces fresh fetches.
        RefreshListing(false);
        myRefreshSwipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                RefreshListing(true);
            }});
        myRefreshSwipeContainer.setColorSchemeColors(myResourceUtil.getColor(R.color.brand_color));

        // Connection changes dismiss any visible loading dialog and enable or disable the swipe
        // container and all of its children. The no-internet view is shown only while
        // disconnected. A payload without "M_CONNECTEDb" throws, and the exception is only
        // printed.
        myInternetCallback = myAccess.getOrCreate("CONNECTION_STATE").enrollIfNotFound(myInternetCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                try {

                    boolean connected = modification.getNew().getJson().getBoolean("M_CONNECTEDb");
                    if(myProgressDialogHandler.getProgressDialog().isShowing())
                        myProgressDialogHandler.dismiss();
                    AndroidUtil.setViewAndChildrenEnabled(myRefreshSwipeContainer,connected);
                    myNoInternetDisplay.setVisibility(!connected ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private String myTYPEe = "";

    /**
     * Builds a fresh adapter over the shared myPlanList and registers one callback per plan
     * channel. These are ready before InvokePlansProtocol starts any fetch. The adapter is not
     * attached to the ListView here; progressFinishCheck attaches it.
     */
    private void CreateListingProtocol(final String aAccessToken) {
        myPlanAdapter = new ArrayAdapter<JSONObject>(this, R.layout.icon_title_description, myPlanList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled, so every branch below must set the visibility of both the
                // info area and the divider. A row whose "type" is missing (-1) or unknown falls
                // through the switch and keeps whatever content the recycled view had.
                final View view = (convertView != null) ? convertView :
                        getLayoutInflater().inflate(R.layout.icon_title_description, null);
                final JSONObject item = getItem(position);
                // Current and available plans carry the same type. Which section a plan appears in
                // depends only on which list refreshList takes it from.
                final int type = item.optInt("type", -1);
                try {
                    switch (type) {
                        case CURRENT_PLAN_DIVIDER:
                            dividerDisplayer(view, R.string.my_plans);
                            break;
                        case VOICE_PLAN_DIVIDER:
                            dividerDisplayer(view, R.string.available_voice_plans);
                            break;
                        case DATA_PLAN_DIVIDER:
                            dividerDisplayer(view, R.string.available_data_plans);
                            break;
                        case BUNDLE_PLAN_DIVIDER:
                            dividerDisplayer(view, R.string.available_bundle_plans);
                            break;
                        case DATA_PLAN:
                            planDisplayer(view, item, aAccessToken);
                            break;
                        case VOICE_PLAN:
                            planDisplayer(view, item, aAccessToken);
                            break;
                        case BUNDLE_PLAN:
                            planDisplayer(view,item,aAccessToken);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return view;
            }
        };

        DataExchangeCenter accessPlans = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
        // Each channel feeds exactly one list. For example, "AVAILABLE_VOICE_PLANS" fills
        // myVoicePlans with rows tagged VOICE_PLAN, and every delivery also counts one fetch down.
        myVoicePlanCallback = accessPlans.getOrCreate("AVAILABLE_VOICE_PLANS").enrollIfNotFound(myVoicePlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification, VOICE_PLAN, myVoicePlans, myPlanAdapter);
            }
        });

        myDataPlanCallback = accessPlans.getOrCreate("AVAILABLE_DATA_PLANS").enrollIfNotFound(myDataPlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification, DATA_PLAN, myDataPlans, myPlanAdapter);
            }
        });

        // Subscribed plans land in the myCurrent lists. refreshList groups them under the "My
        // Plans" divider and removes them from the available sections.
        myCurrentDataPlanCallback = accessPlans.getOrCreate("SUBSCRIBED_DATA_PLANS").enrollIfNotFound(myCurrentDataPlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification, DATA_PLAN, myCurrentDataPlans, myPlanAdapter);
            }
        });

        myCurrentVoicePlanCallback = accessPlans.getOrCreate("SUBSCRIBED_VOICE_PLANS").enrollIfNotFound(myCurrentVoicePlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification, VOICE_PLAN, myCurrentVoicePlans, myPlanAdapter);
            }
        });

        myCurrentBundlePlanCallback = accessPlans.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").enrollIfNotFound(myCurrentBundlePlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification,BUNDLE_PLAN,myCurrentBundlePlans,myPlanAdapter);
            }
        });

        myAvailableBundlePlanCallback = accessPlans.getOrCreate("AVAILABLE_BUNDLE_PLANS").enrollIfNotFound(myAvailableBundlePlanCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {
                JsonCallbackProtocol(modification,BUNDLE_PLAN,myBundlePlans,myPlanAdapter);
            }
        });
    }

    /**
     * Unwraps the modification's new JSON and passes it to the parsing-and-counting step.
     */
    private void JsonCallbackProtocol (DataExchangeModified aModified, int aType, ArrayList<JSONObject>aList, ArrayAdapter<JSONObject> aAdapter) {
        readyPlanJsons(aModified.getNew().getJson(), aType, aList, aAdapter);
    }

    /**
     * Parsing runs before counting down. If the payload has no "OA_PLANS" array or an entry isn't
     * an object, the exception is printed and this delivery does not decrement the counter.
     */
    private void readyPlanJsons(JSONObject aPlans, int aType, ArrayList<JSONObject> aList, ArrayAdapter<JSONObject> aAdapter) {
        try {
            readyPlanJsons(aPlans, aType, aList);
            ProcessFinishedTrigger(aAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which plan channels to load. When no answer was passed in, it first runs
     * FetchAvailableAccountInfo and waits for the "ACCOUNT_INFO" channel. Because myAnswer is
     * never updated here, every refresh on that path fetches the account info again.
     */
    private void InvokePlansProtocol(final String aAccessToken, String aAnswer, boolean aIsBundle, final String TYPEe) {
        try {
            if(aAnswer == null) {
                final CentralizedCommand cmd = myBinder.accessCommand(FetchAvailableAccountInfo.class);
                // While only the account info is loading, cancelling the dialog cancels that
                // command and closes the screen.
                myProgressDialogHandler.setCancel(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            cmd.requestProcedureCancel();
                        } catch (ProcedureAlreadyFinalizedException e) {
                            e.printStackTrace();
                        }
                        finish();
                    }
                });
                final DataExchangeCenter center = DataExchangeCenter.access(new DataExchangeCenterFlags().Command());
                // The local holder class lets the anonymous callback reach its own registration. A
                // plain local variable could not be read inside the callback before enrollOnChange
                // had returned and assigned it.
                class CallbackHolder {
                    public DataExchangerCallback callback;
                }
                final CallbackHolder holder = new CallbackHolder();
                // In this path, the bundle flag and the voice answer come from the account info,
                // while the account type still comes from the intent. Only the exact string "YES"
                // counts as having voice plans.
                holder.callback = center.getOrCreate("ACCOUNT_INFO").enrollOnChange(new DataExchangerCallback() {
                    @Override
                    public void Modified(DataExchangeModified modification) {
                        JSONObject j = modification.getNew().getJson();
                        try {
                            String AnswerString = j.getString("M_HAS_VOICE_PLANb");
                            boolean IsBundle = j.getBoolean("M_IS_BUNDLE");
                            boolean HasPlans = AnswerString.equals("YES");
                            getPlanInfo(aAccessToken, HasPlans, IsBundle,TYPEe);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The callback removes itself after the first delivery, even when parsing
                        // threw. As a result, one account-info result drives exactly one
                        // getPlanInfo call.
                        center.getOrCreate("ACCOUNT_INFO").dismissOnChange(holder.callback);
                    }
                });
                // The command is invoked only after the callback is enrolled, so the result cannot
                // arrive before anyone is listening.
                cmd.sysInvoke();
            }
            else {
                // Any other answer value, for example "MAYBE", starts no fetch at all, and the
                // dialog is never shown.
                if(aAnswer.equals("YES"))
                    getPlanInfo(aAccessToken, true, aIsBundle,TYPEe);
                else if(aAnswer.equals("NO"))
                    getPlanInfo(aAccessToken, false, aIsBundle,TYPEe);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A counter at -1 means the previous round has already been reported, so it is reset to 0
     * before adding. For example, -1 followed by ProcessStarted(4) gives 4, not 3.
     */
    synchronized void ProcessStarted(int aStart) {
        if(myProgressFinishTrigger == -1)
        {
            myProgressFinishTrigger = 0;
        }
        myProgressFinishTrigger += aStart;
    }

    /**
     * Decrements only while counting is active. A call at 0 moves the counter to -1, and any call
     * at -1 is ignored.
     */
    synchronized void ProcessFinished() {
        if(hasOpenProcesses()) {
            --myProgressFinishTrigger;
        }
    }

    /**
     * This is true even at 0, meaning all fetches are done but the finish has not yet been
     * claimed. It locks the same monitor as the synchronized methods, and the re-entrant calls
     * from those methods are allowed.
     */
    boolean hasOpenProcesses() {
        synchronized (this) {
            return (myProgressFinishTrigger >= 0);
        }
    }

    /**
     * This has a side effect. The first call that sees 0 claims the finish by setting -1 and
     * returns true. Calls above 0 return false, and calls at -1 return true again.
     */
    synchronized boolean finishedOpenProcesses() {
        if(hasOpenProcesses()) {
            if(myProgressFinishTrigger == 0) {
                myProgressFinishTrigger = -1;
                return true;
            } else return false;
        }
        return true;
    }

    /**
     * Returns the raw counter, which is -1 once a round has been claimed.
     */
    synchronized int NumberOfProcesses() {
        return myProgressFinishTrigger;
    }

    /**
     * One listener instance is shared by every fetch command, so every failure counts exactly one
     * outstanding fetch down.
     */
    private SimpleCommandCallbacks finishProcessIfError = new SimpleCommandCallbacks() {
        @Override
        public void onStatusChanged(ProcedureStatus Was, ProcedureStatus Now, CentralizedCommand Cause) {
            // Only ERROR and FAILED are handled here. Successful fetches are counted down by the
            // channel callbacks when their data arrives.
            if (Now == ProcedureStatus.ERROR || Now == ProcedureStatus.FAILED) {
                // The flag is set before this failure's own check, so the failing round closes
                // the screen instead of showing a partial list.
                myFinishedDueToError = true;
                ProcessFinished();
                progressFinishCheck();
            }
        }
    };

    /**
     * Starts the fetches and raises the counter for one round. For bundle accounts only the two
     * bundle channels are used. Otherwise the account type and the voice flag decide which of the
     * four data and voice channels are loaded.
     */
    private void getPlanInfo(final String aAccessToken, final boolean aHasVoicePlan, boolean aIsBundle, final String TYPEe) throws Exception{
        Data data = new Data();
        data.put("M_ACCESS_TOKEN", aAccessToken);
        // The anonymous Runnable is run immediately and not posted anywhere, so the bundle path
        // runs synchronously before the return.
        if(aIsBundle){ new Runnable() {
            @Override
            public void run() {
                // When these calls return true, valid cached data was already present and, going
                // by the channel's method name, was delivered. Such deliveries happen before
                // ProcessStarted, so they count the counter down from its current value.
                boolean subscribedCached = myAccess.getOrCreate("SUBSCRIBED_BUNDLE_PLANS").triggerIfValid();
                boolean availableCached = myAccess.getOrCreate("AVAILABLE_BUNDLE_PLANS").triggerIfValid();
                // For example, cached subscribed bundles and missing available bundles give 0 + 1
                // = 1. FetchBundleInfo is then set up to fetch only the available part.
                int ProcessesToStart = (subscribedCached ? 0 : 1) + (availableCached ? 0 : 1);
                if(ProcessesToStart > 0) {
                    // only fetch the parts that had no valid cached data
                    final FetchBundleInfo f = FetchBundleInfo.setup(myBinder.getFactory(), !subscribedCached, !availableCached);
                    f.enrollNotices(finishProcessIfError);
                    f.sysInvoke();
                    ProcessStarted(ProcessesToStart);
                    // The dialog is skipped while a swipe refresh already shows its own spinner.
                    // Note that finishedOpenProcesses is only reached when the dialog is not
                    // already showing, and it can claim the finish.
                    if(!myProgressDialogHandler.isShowing() && !finishedOpenProcesses() && !myRefreshSwipeContainer.isRefreshing()) {
                        myProgressDialogHandler.show();
                    }
                }
            }
        }.run();
            return;
        }
        // All four commands get the same access-token input. The two current-plan commands share
        // the "FETCH_CURRENT_SERVICES_PARAMS" key.
        final CentralizedCommand data_plans_command = myBinder.accessCommand(FetchAvailableDataPlans.class);
        data_plans_command.genOrStoreInput("FETCH_AVAILABLE_DATA_PLANS", data);
        final CentralizedCommand voice_plans_command = myBinder.accessCommand(FetchAvailableVoicePlans.class);
        voice_plans_command.genOrStoreInput("FETCH_AVAILABLE_VOICE_PLANS", data);
        final FetchCurrentDataPlan fetchCurrentDataPlan = myBinder.accessCommand(FetchCurrentDataPlan.class);
        fetchCurrentDataPlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", data);
        final FetchCurrentVoicePlan fetchCurrentVoicePlan = myBinder.accessCommand(FetchCurrentVoicePlan.class);
        fetchCurrentVoicePlan.genOrStoreInput("FETCH_CURRENT_SERVICES_PARAMS", data);
        // The cancel action mirrors the fetch conditions below: it cancels data commands unless
        // the type is OTT, and voice commands only when the account has voice. A command that is
        // already finalized throws, and in that case the remaining cancels in this try block are
        // skipped.
        myProgressDialogHandler.setCancel(new Runnable() {
            @Override
            public void run() {
                try {
                    if(!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) {
                        data_plans_command.requestProcedureCancel();
                        fetchCurrentDataPlan.requestProcedureCancel();
                    }
                    if (aHasVoicePlan) {
                        fetchCurrentVoicePlan.requestProcedureCancel();
                        voice_plans_command.requestProcedureCancel();
                    }
                } catch (ProcedureAlreadyFinalizedException e) {
                    e.printStackTrace();
                }
                ManagePlanActivity.this.finish();
            }
        });
        // The count must equal the number of channels loaded below. For example, voice with a
        // non-OTT type gives 4, voice with OTT gives 2, no voice with non-OTT gives 2, and no
        // voice with OTT gives 0. The count is raised before any channel is triggered, so
        // deliveries made during these calls count it down.
        if (aHasVoicePlan) {
            if (!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) {
                ProcessStarted(4);
            } else {
                ProcessStarted(2);
            }
        }
        else if (!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) ProcessStarted(2);
        // OTT accounts never load the data channels.
        if (!TYPEe.equals(Syms.AccountInfo.TYPEe.OTT)) {
            // The runnable passed in is the fetch path for this channel. It enrolls the shared
            // error listener right before invoking, so a failed fetch still counts the channel
            // down.
            myAccess.getOrCreate("SUBSCRIBED_DATA_PLANS").triggerOrInvoke(new Runnable() {
                @Override
                public void run() {
                    fetchCurrentDataPlan.enrollNotices(finishProcessIfError);
                    fetchCurrentDataPlan.sysInvoke();
                }
            });
            myAccess.getOrCreate("AVAILABLE_DATA_PLANS").triggerOrInvoke(new Runnable() {
                @Override
                public void run() {
                    data_plans_command.enrollNotices(finishProcessIfError);
                    data_plans_command.sysInvoke();
                }
            });
        }
        if(aHasVoicePlan) {

            myAccess.getOrCreate("SUBSCRIBED_VOICE_PLANS").triggerOrInvoke(new Runnable() {
                @Override
                public void run() {
                    fetchCurrentVoicePlan.enrollNotices(finishProcessIfError);
                    fetchCurrentVoicePlan.sysInvoke();
                }
            });
            myAccess.getOrCreate("AVAILABLE_VOICE_PLANS").triggerOrInvoke(new Runnable() {
                @Override
                public void run() {
                    voice_plans_command.enrollNotices(finishProcessIfError);
                    voice_plans_command.sysInvoke();
                }
            });
        }
        // With a count of 0, finishedOpenProcesses claims the finish here. The dialog then stays
        // hidden, and nothing else in this method rebuilds the list.
        if(!myProgressDialogHandler.isShowing() && !finishedOpenProcesses()) {
            myProgressDialogHandler.show();
        }
    }

    /**
     * Every successful channel delivery passes through here. It counts one fetch down and then
     * renders if that was the last one.
     */
    private void ProcessFinishedTrigger(ArrayAdapter<JSONObject> aAdapter) {
        ProcessFinished();
        progressFinishCheck();
    }

    /**
     * Replaces the list's contents with the entries of "OA_PLANS", tagging each entry with the
     * given row type. A missing array throws before the list is cleared, so the old contents
     * survive.
     */
    private void readyPlanJsons(JSONObject aPlans, int aType, ArrayList<JSONObject> aPlansList) throws JSONException{
        JSONArray data_plans = aPlans.getJSONArray("OA_PLANS");
        aPlansList.clear();
        aPlansList.ensureCapacity(data_plans.length());
        for (int index = 0; index < data_plans.length(); index++) {
            JSONObject plan_entry = data_plans.getJSONObject(index);
            // The tag is written into the received entry object itself. getView and the click
            // handlers read it back from there.
            plan_entry.put("type", aType);
            aPlansList.add(plan_entry);
        }
    }

    /**
     * The first branch claims a round that has just reached 0. The second branch runs when the
     * round was already claimed (counter at -1), for example when a channel delivers again after
     * completion. Both branches rebuild the list, stop whichever spinner is active, and either
     * attach the adapter or close the screen after an error.
     */
    private void progressFinishCheck() {
        if (hasOpenProcesses() && finishedOpenProcesses()) {
            refreshList();
            if (!myRefreshSwipeContainer.isRefreshing()) {
                myProgressDialogHandler.dismiss();
            } else {
                myRefreshSwipeContainer.setRefreshing(false);
            }
            if (!shouldFinish()) {
                myListViewPlans.setAdapter(myPlanAdapter);
            } else {
                finish();
            }
        } else if (finishedOpenProcesses()) {
            refreshList();
            if (!myRefreshSwipeContainer.isRefreshing()) {
                myProgressDialogHandler.dismiss();
            } else {
                myRefreshSwipeContainer.setRefreshing(false);
            }
            if (!shouldFinish()) {
                myListViewPlans.setAdapter(myPlanAdapter);
            } else {
                finish();
            }
        }
    }

    /**
     * After an error this already calls finish() before returning true, so callers close the
     * screen even without their own finish() call.
     */
    private boolean shouldFinish() {
        if(myFinishedDueToError) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the backing list in a fixed order. First comes "My Plans" with current voice, data
     * and bundle plans, then the available voice, data and bundle sections. Each section is
     * preceded by its divider and appears only when non-empty. Any JSON error stops the rebuild
     * partway through, and the exception is only printed.
     */
    private void refreshList() {
        try {

        myPlanList.clear();
        // This is only a capacity hint; the list still grows as needed for bundles and dividers.
        myPlanList.ensureCapacity(myDataPlans.size() + myVoicePlans.size() + myCurrentVoicePlans.size() + myCurrentDataPlans.size() + 3);
        if(myCurrentBundlePlans.size() > 0 || myCurrentDataPlans.size() > 0 || myCurrentVoicePlans.size() > 0) {
            myPlanList.add(myCURRENT_PLAN_OBJ);
            myPlanList.addAll(myCurrentVoicePlans);
            myPlanList.addAll(myCurrentDataPlans);
            myPlanList.addAll(myCurrentBundlePlans);
        }
        if(myVoicePlans.size() > 0) {
            // Each subscribed voice plan is removed from the available voice list by its
            // "M_EXTERNAL_IDs". For example, a current id of 7 and available ids [5, 7, 9] leave
            // [5, 9] on screen.
            for(JSONObject cur_plan : myCurrentVoicePlans) {
                final int cur_id = cur_plan.getInt("M_EXTERNAL_IDs");
                @NonNull
                Object filter = new Object() {
                    @Override
                    public boolean equals(Object o) {
                        if(o instanceof JSONObject)
                        {
                            try
                            {
                                return cur_id == ((JSONObject) o).getInt("M_EXTERNAL_IDs");
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                };
                // ArrayList.remove(Object) calls filter.equals on each element and removes only
                // the first match. This permanently changes myVoicePlans until the channel
                // delivers a new payload.
                myVoicePlans.remove(filter);
            }
            if(myVoicePlans.size() > 0) {
                myPlanList.add(myVOICE_PLAN_OBJ);
                myPlanList.addAll(myVoicePlans);
            }
        }
            if(myDataPlans.size() > 0) {
                // Data plans get the same id filter against the subscribed data plans. An
                // available entry without an id makes the equals method print the error and skip
                // that entry.
                for(JSONObject cur_plan : myCurrentDataPlans) {
                    final int cur_id = cur_plan.getInt("M_EXTERNAL_IDs");
                    @NonNull
                    Object filter = new Object() {
                        @Override
                        public boolean equals(Object o) {
                            if(o instanceof JSONObject)
                            {
                                try
                                {
                                    return cur_id == ((JSONObject) o).getInt("M_EXTERNAL_IDs");
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            return false;
                        }
                    };
                    myDataPlans.remove(filter);
                }
                if(myDataPlans.size() > 0) {
                    myPlanList.add(myDATA_PLAN_OBJ);
                    myPlanList.addAll(myDataPlans);
                }
            }
            // Bundle plans are not filtered against the subscribed bundles.
            if(myBundlePlans.size() > 0) {
                myPlanList.add(myBUNDLE_PLAN_OBJ);
                myPlanList.addAll(myBundlePlans);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Forwards the stop to the shared behavior, to the dialog handler and to the command helper,
     * in that order.
     */
    @Override
    public void onStop() {
        super.onStop();
        myCommonBehavior.OnStop();
        myProgressDialogHandler.onStop();
        myHelper.onStop();
    }

    /**
     * Plan rows and divider rows share one layout, so showing a divider has to hide the info area
     * of a view that may be recycled.
     */
    private void dividerDisplayer(View view, int aTextRes) {
        // apply info visibility
        View info = view.findViewById(R.id.info);
        info.setVisibility(View.GONE);
        // apply divider visibility
        View divider = view.findViewById(R.id.divider);
        divider.setVisibility(View.VISIBLE);
        TextView textView = (TextView)view.findViewById(R.id.dividerTitleText);
        textView.setText(aTextRes);
    }

    /**
     * Fills a plan row and wires its row and button clicks. A missing "DESCRIPTION_S", "NAME_S" or
     * "SUBSCRIPTED_B" throws to getView, which leaves the recycled view only partly updated.
     */
    private void planDisplayer(View aView, final JSONObject aItem, final String aAccessToken) throws JSONException{
        aView.findViewById(R.id.info).setVisibility(View.VISIBLE);
        aView.findViewById(R.id.divider).setVisibility(View.GONE);
        String description = aItem.getString("DESCRIPTION_S");
        String title = aItem.getString("NAME_S");
        boolean subscribed = aItem.getBoolean("SUBSCRIPTED_B");
        TextView titleView = (TextView) aView.findViewById(R.id.title);
        TextView descriptionView = (TextView) aView.findViewById(R.id.description);
        titleView.setText(title);
        descriptionView.setText(description);
        final Button btn = (Button) aView.findViewById(R.id.button);
        // The row click opens DetailsActivity, with the context taken from the binder's helper. If
        // a required field such as "SKU_S" is missing, the remaining extras are skipped, but the
        // activity still starts.
        aView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidCentralizedCommandHelper helper = (AndroidCentralizedCommandHelper)myBinder.getFactory().getHelper();
                Context cur_context = helper.getContext();
                Intent intent = new Intent(cur_context, DetailsActivity.class);
                try
                {
                    intent.putExtra("title", getString(R.string.plan_details));
                    intent.putExtra("M_EXTERNAL_IDs", aItem.optString("M_EXTERNAL_IDs", ""));
                    intent.putExtra("NAME_S", aItem.getString("NAME_S"));
                    intent.putExtra("FULL_HTML_DESCRIPTIONs", aItem.getString("FULL_HTML_DESCRIPTIONs"));
                    intent.putExtra("PRICE_S", aItem.optString("PRICE_S", ""));
                    intent.putExtra("PERIOD_S", aItem.optString("PERIOD_S", ""));
                    intent.putExtra("SUBSCRIPTED_B", aItem.getBoolean("SUBSCRIPTED_B"));
                    intent.putExtra("SKU_S", aItem.getString("SKU_S"));
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
                intent.putExtra("M_ACCESS_TOKEN", aAccessToken);
                String req = null;
                // A row without a type defaults to BUNDLE_PLAN and is therefore requested as
                // "BUNDLEs". Data and voice rows request "PLANs".
                switch (aItem.optInt("type", BUNDLE_PLAN)) {
                    case DATA_PLAN:
                    case VOICE_PLAN:
                        req = "PLANs";
                        break;
                    case BUNDLE_PLAN:
                        req = "BUNDLEs";
                        break;
                }
                intent.putExtra("REQUEST_CATEGORY", req);
                startActivityForResult(intent, Syms.RequestCode.DetailsForPlans);
            }
        });
        // Only unsubscribed plans get a visible switch button. A subscribed row hides the button,
        // which also covers recycled views that still have an old listener.
        if(!subscribed) {
            btn.setVisibility(View.VISIBLE);
            btn.setText(R.string.switch_statement);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Bundle plans are bought through SwitchBundlePlans after a confirmation
                        // dialog. Data and voice plans go through StandardPlanSwitchProtocol
                        // instead.
                        if(aItem.getInt("type") == BUNDLE_PLAN) {
                            String title = myResourceUtil.getString(R.string.confirm_purchase);
                            final String sku = aItem.getString("SKU_S");
                            final String name = aItem.getString("NAME_S");
                            String price = aItem.getString("PRICE_S");
                            String human_readable_price = myResourceUtil.getString(R.string.currency_symbol, price);
                            // the period is required even though it is not shown here
                            aItem.getString("PERIOD_S");
                            String msg = myResourceUtil.getString(R.string.confirm_purchase_message, name, human_readable_price);

                            myCommonBehavior.makeSimpleOkAlert(title,msg,new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button starts the purchase; any other
                                    // button just closes the dialog.
                                    if(which == AlertDialog.BUTTON_POSITIVE) {
                                        final SwitchBundlePlans cmd = SwitchBundlePlans.setup(myBinder.getFactory(), sku);
                                        cmd.enrollNotices(new SimpleCommandCallbacks() {
                                            @Override
                                            public void onStatusChanged(ProcedureStatus Was, ProcedureStatus Now, CentralizedCommand Cause) {
                                                // Intermediate status changes are ignored. Only a
                                                // finalized command dismisses the switching dialog
                                                // and restores the loading dialog, so the next load
                                                // shows the normal message.
                                                if(Cause.isFinalized()) {
                                                    if(Now == ProcedureStatus.FINISHED) {
                                                        myProgressDialogHandler.dismiss();
                                                        myProgressDialogHandler.setProgressDialog(myProgressDialog);
                                                        // A successful purchase clears and reloads every
                                                        // channel and then confirms with an OK-only alert.
                                                        RefreshListing(true);
                                                        String title = myResourceUtil.getString(R.string.purchase_confirmation);
                                                        String msg = myResourceUtil.getString(R.string.plan_add_successful, name);
                                                        String ok = myResourceUtil.getString(android.R.string.ok);
                                                        AlertDialog d = myCommonBehavior.makeSimpleOkAlert(title,msg);
                                                        d.setButton(AlertDialog.BUTTON_POSITIVE, ok, (DialogInterface.OnClickListener)null);
                                                        d.show();
                                                    }
                                                    else {
                                                        // Every finalized status other than FINISHED, such
                                                        // as ERROR, takes this branch and calls
                                                        // dismiss(true) without reloading the list.
                                                        myProgressDialogHandler.dismiss(true);
                                                        myProgressDialogHandler.setProgressDialog(myProgressDialog);
                                                    }
                                                }
                                            }
                                        });
                                        // The listener is enrolled before sysInvoke, and the
                                        // handler's dialog is swapped for this non-cancelable
                                        // switching dialog. This replaces the loading dialog until
                                        // the listener above swaps it back.
                                        cmd.sysInvoke();
                                        ProgressDialog d = new ProgressDialog(ManagePlanActivity.this);
                                        d.setTitle(myResourceUtil.getString(R.string.switching_plan_for_prompt));
                                        d.setMessage(myResourceUtil.getString(R.string.switching_plan) + "...\n" + name);
                                        d.setCancelable(false);
                                        myProgressDialogHandler.setProgressDialog(d);
                                        myProgressDialogHandler.show();
                                    }
                                }
                            }).show();
                        }
                        else {
                            final String old_plan_name = aItem.getString("NAME_S");
                            final String new_plan_price = myHumanReadableUtil.humanReadablePrice(myResourceUtil, aItem.getString("PRICE_S"));
                            final String new_plan_id = aItem.getString("M_EXTERNAL_IDs");
                            final Data payload = new Data();
                            // The payload carries the chosen plan id and the token under
                            // "ACCESS_TOKENs", while the plan name, formatted price and button are
                            // handed to the protocol separately.
                            payload.getJson().put("M_EXTERNAL_IDs", new_plan_id).put("ACCESS_TOKENs", aAccessToken);
                            // The runnable passed to invoke restores the loading dialog, reloads
                            // all channels, and then runs FetchPlans.
                            new StandardPlanSwitchProtocol(payload, myProgressDialogHandler,ManagePlanActivity.this,myBinder, new_plan_id, aAccessToken, old_plan_name, new_plan_price, btn).invoke(new Runnable() {
                                @Override
                                public void run() {
                                    myProgressDialogHandler.setProgressDialog(myProgressDialog);
                                    RefreshListing(true);
                                    final FetchPlans request_plans_command = myBinder.accessCommand(FetchPlans.class);
                                    request_plans_command.sysInvoke();
                                }
                            });
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Only a RESULT_OK return from the details screen triggers a reload with cleared channels; any
     * other result leaves the list unchanged.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        if (requestCode == Syms.RequestCode.DetailsForPlans){
            if(resultCode == RESULT_OK) {
                RefreshListing(true);
            }
        }
    }

    /**
     * With aClear set, the three channel pairs are cleared so their triggers fetch again instead
     * of replaying cached data. Callbacks are registered before the fetches start, so no delivery
     * is missed.
     */
    private void RefreshListing(boolean aClear) {
        if(aClear) {
            myAccess.clearDataOptional(new String[]{"AVAILABLE_DATA_PLANS", "SUBSCRIBED_DATA_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_VOICE_PLANS", "SUBSCRIBED_VOICE_PLANS"});
            myAccess.clearDataOptional(new String[]{"AVAILABLE_BUNDLE_PLANS", "SUBSCRIBED_BUNDLE_PLANS"});
        }
        CreateListingProtocol(myAccessToken);
        InvokePlansProtocol(myAccessToken, myAnswer, myIsBundle,myTYPEe);
    }

    @Override
    public void onResume() {
        super.onResume();
        myCommonBehavior.OnResume();
    }

    /**
     * myHelper is still null when onCreate finished early for a missing token, so the null check
     * is needed. myCommonBehavior was created in the constructor.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(myHelper != null) myHelper.destroy();
        myCommonBehavior.OnDestroy();
    }
}
