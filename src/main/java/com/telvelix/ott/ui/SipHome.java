package com.telvelix.ott.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.SearchView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.TelveLixException;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.AccountInfo;
import com.telvelix.acl2.model.Country;
import com.telvelix.acl2.model.Entitlement;
import com.telvelix.acl2.model.Purchase;
import com.telvelix.acl2.model.PromoOffer;
import com.telvelix.acl2.model.SipConfig;
import com.telvelix.acl2.model.UseType;
import com.telvelix.acl2.requests.AddServiceRequest;
import com.telvelix.ott.R;
import com.telvelix.ott.service.ConfigurationServiceV2;
import com.telvelix.phone.BluetoothManager;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Root.AccountFragment;
import com.telvelix.phone.LinphoneManager;
import com.telvelix.phone.LinphoneService;
import com.telvelix.phone.PlanBalanceUpdater;
import com.telvelix.phone.ServiceConnectionManager;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.api.SipConfigManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManager;
import com.telvelix.phone.modules.base.StatusBarNotificationManagerFactory;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.phone.service.DeleteDuplicateSMSService;
import com.telvelix.phone.service.MessagingCloudSyncService;
import com.telvelix.phone.setup.dao.RegistrationState;
import com.telvelix.phone.ui.CustomViewPager;
import com.telvelix.phone.ui.calllog.ContactsListFragment;
import com.telvelix.phone.ui.dialpad.DialerFragment;
import com.telvelix.phone.ui.incall.InCallActivity;
import com.telvelix.phone.ui.login.WebViewActivity;
import com.telvelix.phone.ui.menu.MenuDrawerHelper;
import com.telvelix.phone.ui.messages.ConversationsListFragment;
import com.telvelix.phone.ui.messages.MessageActivity;
import com.telvelix.phone.ui.messages.MessageFragment;
import com.telvelix.phone.utils.CallsUtils;
import com.telvelix.phone.utils.ConfigUtils;
import com.telvelix.phone.utils.DataStore;
import com.telvelix.phone.utils.DataUtils;
import com.telvelix.phone.utils.DialogActivity;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;
import com.telvelix.phone.utils.Matcher;
import com.telvelix.phone.utils.MessagingAppWidgetProvider;
import com.telvelix.phone.utils.MyUtils;
import com.telvelix.phone.utils.NetworkUtils;
import com.telvelix.phone.utils.SearchingHelper;
import com.telvelix.phone.utils.ViewPagerVisibilityListener;
import com.telvelix.phone.utils.contacts.ContactUriHandler;
import com.telvelix.phone.utils.numbers.PhoneNumberFormatter;
import com.telvelix.phone.utils.tracking.FirebaseTracking;
import com.telvelix.vvm.fpvoicemailsystem.interaction.VoiceMailFragment;
import com.telvelix.vvm.fpvoicemailsystem.voicemailhandling.VoicemailDownloadService;
import com.telvelix.vvm.utils.NotificationIds;
import com.telvelix.vvm.utils.VoicemailInitialize;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.linphone.core.Core;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener for the navigation menu button and the search view, and as
 * AccountFragment's interaction listener, whose callback is empty here.
 */
public class SipHome extends AppCompatActivity implements View.OnClickListener, AccountFragment.OnFragmentInteractionListener {
	/**
	 * These ids also serve as pager positions: onCreate adds the tabs in this order and
	 * getFragmentAt compares positions against these constants, so reordering the addTab calls
	 * means changing both.
	 */
	public static final int TAB_ID_MESSAGES = 0;
	public static final int TAB_ID_CONTACTS = 1;
	public static final int TAB_ID_DIALER = 2;
	public static final int TAB_ID_VVM = 3;

	public static final String BUNDLE_TAB_POSITION = "tab_position";
	/**
	 * Set from the WAITING_TO_CALL extra; onResume places a call to isWaitingToCallNumber when it
	 * is set, or shows a ready dialog if there is no number, and then clears it.
	 */
	public static boolean isWaitingToMakeCall = false;
	public static String isWaitingToCallNumber;
	/**
	 * Static flag set true near the end of a successful onResume and false in onDestroy; onResume
	 * reads it to tell a fresh start apart from a return after a call. onCreate declares a local
	 * with the same name that hides this field.
	 */
	public static boolean isVisible;
	/**
	 * Holds the last selected tab under BUNDLE_TAB_POSITION; it is merged into and out of the
	 * saved instance state and read by restoreCurrentTab.
	 */
	public Bundle restoreState = new Bundle();
	/**
	 * Set to the application context, not this activity, in onCreate; used for API listeners,
	 * token storage and web-view intents.
	 */
	public static Context mContext;
	public TabsAdapter mTabsAdapter;
	public MenuDrawerHelper mMenuDrawerHelper;
	public ConversationsListFragment mMessagesFragment;
	
	public BroadcastReceiver mReceiver;
	public BroadcastReceiver tabSelectionReceiver;
	public ContactsListFragment mContactsListFragment;
	public DialerFragment mDialpadFragment;
	public StatusBarNotificationManager mStatusBarNotificationManager;
	public CustomViewPager mViewPager;
	public VoiceMailFragment voicemailFragment;
	public Uri imageUri;
    public static AlertDialog mVoicemailErrorAlert;
	public static AlertDialog mVoicemailPurchaseAlert;
	public String sharedText;
	public SearchingHelper searchingHelper;
	/**
	 * API service taken from the singleton when the activity is constructed; shared with the menu
	 * drawer and used for the voicemail addService call.
	 */
	public TelveLix mAcl = TelveLixApiService.instance.getService();
	/**
	 * Static so that the static setActionBarTitle can reach it from receivers and other classes;
	 * it stays null until onCreate assigns it, and titles set before then are dropped.
	 */
	public static ActionBar ab = null;
	/**
	 * Created during construction, so it posts to the main looper; only sipConfigRefresher
	 * reschedules itself through it.
	 */
	public final Handler handler = new Handler();
	/**
	 * Polls for a usable SIP configuration: if the stored SipConfig's server or domain app URL
	 * contains the sip_host resource string, it stops for good; otherwise it asks ConfigUtils to
	 * refresh and reposts itself after SIP_CONFIG_REFRESH_INTERVAL_MS, repeating every ten minutes
	 * until a run finds a match.
	 */
	public final Runnable sipConfigRefresher = new Runnable() {
		@Override
		public void run() {
			SipConfig config = DataStore.get(DataStore.Key.SIP_CONFIG);
			String realHost = getString(R.string.sip_host);
			// Only the config values are lowercased, so the contains test matches only if the
			// sip_host resource is already lowercase; a null config, or one with both fields null,
			// falls through to a refresh.
			if (
				config != null &&
					(
						(config.getServer() != null && config.getServer().toLowerCase().contains(realHost)) ||
							(config.getDomainAppUrl() != null && config.getDomainAppUrl().toLowerCase().contains(realHost))
					)
			) {
				Log.i("We're already configured correctly, don't refresh, and don't schedule another refresh.");
				return;
			}

			Log.i("Refresh config to see if we have the latest SIP settings");
			ConfigUtils.refreshSipConfig(SipHome.this);

			Log.i("Schedule at least one more Config Request.");
			// Reposting here keeps the loop going; the early return above is its only exit.
			handler.postDelayed(sipConfigRefresher, SIP_CONFIG_REFRESH_INTERVAL_MS);
		}
	};
	
	/**
	 * Shown in the home-screen widget by updateWidget; in this class it is only ever reset, by
	 * clearMissedCallCount.
	 */
	public static int missedCallCount = 0;
	/**
	 * 10 * 60 * 1000 = 600,000 ms, ten minutes; it is a mutable static, so a change affects every
	 * later repost.
	 */
	public static int SIP_CONFIG_REFRESH_INTERVAL_MS = 10 * 60 * 1000;

	/**
	 * Request code passed with the fine-location permission request from
	 * requestLocationPermission.
	 */
	public final int MY_PERMISSIONS_GROUP_REQUEST_LOCATION = 40;
	public AlertDialog  locationRationalDialog;
	/**
	 * Request code used when opening the system Do Not Disturb access settings from
	 * requestDoNotDisturbPermission.
	 */
	public final int MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS = 60;
	public AlertDialog  volumeSettingsRationaleDialog;
	/**
	 * Tab id chosen by the last selectTabWithAction; onAttachFragment compares it with the pager's
	 * current item to mark the first fragment shown as visible and set its title, then resets it
	 * to 0.
	 */
	public int initTabId = 0;

	/**
	 * Keeps fragment class names and their tab ids in two parallel lists indexed by position,
	 * builds fragments from the class names, keeps TabLayout and the pager selecting the same page
	 * in both directions, and reports hide/show to fragments once scrolling settles.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

		public final Context mContext;
		public final ViewPager mViewPager;
		public final List<String> mTabs = new ArrayList<>();
		public final TabLayout tabLayout;
		public final List<Integer> mTabsId = new ArrayList<>();

		/**
		 * mCurrentPosition is the page last reported visible and mNextPosition the page most
		 * recently selected; -1 means none yet, and the visibility calls skip negative positions.
		 */
		public int mCurrentPosition = -1;
		public int mNextPosition = -1;

		public TabsAdapter(FragmentActivity activity, ViewPager pager) {
			// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the current page's fragment is
			// resumed; neighbouring pages stay started, so the explicit visibility calls below
			// tell fragments which one is shown.
			super(activity.getSupportFragmentManager(),
					FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
			// findViewById here belongs to the outer activity, so the adapter has to be built
			// after setContentView or tabLayout would be null and the listener registration below
			// would throw.
			tabLayout = (TabLayout) findViewById(R.id.tabLayout);
			mContext = activity;
			mViewPager = pager;
			mViewPager.addOnPageChangeListener(this);
			tabLayout.addOnTabSelectedListener(this);
		}

		/**
		 * Appends the name and id together so both lists keep the same length and index;
		 * notifyDataSetChanged lets the pager pick up the new count.
		 */
		private void addTab(Class<?> clss, int id) {
			mTabs.add(clss.getName());
			mTabsId.add(id);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@NotNull
		@Override
		public Fragment getItem(int position) {
			// Builds a new fragment by reflection from the stored class name with an empty
			// argument bundle; FragmentPagerAdapter only asks for it when the fragment manager
			// holds none for that position, so the live instances are captured in onAttachFragment
			// rather than here.
			return Fragment.instantiate(mContext, mTabs.get(position), new Bundle());
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
		}

		/**
		 * Returns the position that holds the given tab id, or null when the id was never added;
		 * with the four tabs added in id order, id and position coincide, e.g. TAB_ID_DIALER 2
		 * gives position 2.
		 */
		public Integer getPositionForId(int id) {
			int index = mTabsId.indexOf(id);
			if (index >= 0) {
				return index;
			}
			return null;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Visibility is reported only once the pager comes to rest. Example: swiping from
			// messages to dialer, onPageSelected sets mNextPosition to 2; at IDLE page 0 gets
			// false, page 2 gets true, the options menu is rebuilt and mCurrentPosition becomes 2.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (mCurrentPosition >= 0) {
					sendFragmentVisibilityChange(mCurrentPosition, false);
				}
				if (mNextPosition >= 0) {
					sendFragmentVisibilityChange(mNextPosition, true);
				}
				supportInvalidateOptionsMenu();
				// If no page was selected since the last idle, next still equals current, so the
				// same fragment gets false and then true again.
				mCurrentPosition = mNextPosition;

			}
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the tab highlight in step when the page changes by swiping; onTabSelected then
			// sees the pager already on that page and does not move it again.
			if (tabLayout.getTabAt(position) != null) {
				Objects.requireNonNull(tabLayout.getTabAt(position)).select();
			}

			// Only a warning; the position is still taken as the next page.
			if (mCurrentPosition == position) {
				Log.w("Previous position and next position became same (" + position + ")");
			}
			mNextPosition = position;
		}

		@Override
		public void onTabSelected(final TabLayout.Tab tab) {
				// The pager move and the search-bar update are passed through runOnUiThread as one
				// unit.
				SipHome.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// Moves the pager only when it is elsewhere, which stops a tab selection that
					// came from onPageSelected from setting the same item twice.
					if (mViewPager.getCurrentItem() != tab.getPosition()) {
						mViewPager.setCurrentItem(tab.getPosition(), true);
					}
					// getFragmentAt returns null for a tab whose fragment has not attached yet;
					// then no branch matches and the search bar and menu are left as they were.
					Fragment fragment = getFragmentAt(tab.getPosition());
					if( fragment instanceof ConversationsListFragment){
						// The search view is shown only on the messages tab, where searches run
						// against message bodies (see getSelection below); every other tab hides
						// it.
						searchingHelper.appear();
						invalidateOptionsMenu();
					}else if(fragment instanceof ContactsListFragment ){
						searchingHelper.vanish();
						invalidateOptionsMenu();
					}else if(fragment instanceof DialerFragment){
						searchingHelper.vanish();
						invalidateOptionsMenu();
					}else if(fragment instanceof VoiceMailFragment){
						searchingHelper.vanish();
						invalidateOptionsMenu();
					}
				}
			});
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			// Hides the soft keyboard if a view inside the fragment at the pager's current item
			// has focus, so the keyboard does not stay open across tabs.
			Fragment fragment = getCurrentFragment();
			if (fragment != null) {
				View v = fragment.getView();
				if (v != null) {
					View focussedView = v.findFocus();
					if (focussedView != null) {
						InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (mgr != null) {
							mgr.hideSoftInputFromWindow(focussedView.getWindowToken(), 0);
						}
					}
				}
			}
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
		}
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("-- OTT - onCreate()");
		// Below Android 8.0 the screen is locked to portrait; from 8.0 on, orientation is not
		// forced here.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// If contacts, phone state or call-log write permission is missing, the registration state
		// is reset, the splash action is started with clear-top/new-task/single-top and this
		// activity finishes without building its UI.
		if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| ContextCompat.checkSelfPermission(FpopApp.getAppContext(), Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			Log.e("Missing Required Permissions, returning to splashActivity.");
			DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

			final Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
			splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(splash);
			finish();
		} else {
			// Everything below runs only when all three permissions are granted.
			mContext = FpopApp.getAppContext();

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				isWaitingToMakeCall = extras.getBoolean("WAITING_TO_CALL");
				isWaitingToCallNumber = extras.getString("NUMBER");
				// Only WAITING_TO_CALL is removed; NUMBER stays on the intent.
				getIntent().removeExtra("WAITING_TO_CALL");
			}

			setContentView(R.layout.home_with_tabs);
			// Assigned before any fragment or receiver can call setActionBarTitle.
			ab = getSupportActionBar();
			mMenuDrawerHelper = new MenuDrawerHelper(this, mAcl);
			mStatusBarNotificationManager = new StatusBarNotificationManager(this);

			findViewById(R.id.navigationBarMenu).setOnClickListener(this);

			SearchView searchView = (SearchView)findViewById(R.id.searchView);
			searchView.setOnClickListener(this);
			// The search helper has to exist before tabs are wired up, because onTabSelected calls
			// searchingHelper without a null check.
			initSearchView(searchView);

			// Analytics tracker with automatic activity tracking, advertising-id collection and
			// exception reporting turned on; a screen view is sent and queued hits are dispatched
			// right away.
			Tracker tracker = NetworkUtils.getTracker(
					NetworkUtils.TrackerName.GLOBAL_TRACKER, this);

			tracker.enableAutoActivityTracking(true);
			tracker.enableAdvertisingIdCollection(true);
			tracker.enableExceptionReporting(true);

			tracker.setScreenName("SipHome");
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
			GoogleAnalytics.getInstance(getBaseContext()).dispatchLocalHits();

			mViewPager = (CustomViewPager) findViewById(R.id.pager);
			// Tabs are added in TAB_ID order, which makes each tab's position equal to its id, as
			// getFragmentAt and the back handling assume.
			mTabsAdapter = new TabsAdapter(this, mViewPager);
			mTabsAdapter.addTab(ConversationsListFragment.class, TAB_ID_MESSAGES);
			mTabsAdapter.addTab(ContactsListFragment.class, TAB_ID_CONTACTS);
			mTabsAdapter.addTab(DialerFragment.class, TAB_ID_DIALER);
			mTabsAdapter.addTab(VoiceMailFragment.class, TAB_ID_VVM);
			mViewPager.setAdapter(mTabsAdapter);

			TabLayout tabLayout = findViewById(R.id.tabLayout);
			// setupWithViewPager creates one tab per adapter page, so tabs 0 to 3 exist for the
			// icon calls; requireNonNull would throw if fewer pages were added.
			tabLayout.setupWithViewPager(mViewPager);
			Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.tab_messages);
			Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.tab_contacts);
			Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.tab_phone);
			int vvmColor = ContextCompat.getColor(mContext, R.color.fp_blue);
			Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(R.drawable.voicemail_icon_blue);
			// SRC_IN tints every opaque pixel of the voicemail icon with fp_blue.
			Objects.requireNonNull(tabLayout.getTabAt(3)).getIcon().setColorFilter(vvmColor, PorterDuff.Mode.SRC_IN);
			VoicemailDownloadService.setProcessRequest(true);

			VoicemailInitialize voicemailInitialize = new VoicemailInitialize();
			// genAuthorizer is passed as a method reference, so the voicemail module can obtain an
			// authorizer from the API service whenever it needs one.
			voicemailInitialize.init(this, getApplicationContext(),TelveLixApiService::genAuthorizer);

			// Second page listener that gates the voicemail tab; the adapter keeps its own
			// listener for visibility.
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Index of the previously selected page, starting at 0.
				public int pos = 0;

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					// Read from DataStore on every scroll callback, so a flag set after a purchase
					// takes effect on the next scroll.
					AccountInfo acctInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
					if (acctInfo != null && (acctInfo.getEntitlements().contains(Entitlement.VOICEMAIL) || Boolean.TRUE.equals(DataStore.get(DataStore.Key.TEMP_HAS_VVM)))) {
						Log.i("User already has a voicemail entitlement, will not populate offer");
						//Prematurely set paging to be enabled.
						SipHome.this.mViewPager.setPagingEnabled(true);
					} else {
						// onPageScrolled reports the left-most visible page, so with voicemail
						// last this matches only once page 3 fills the screen; the check then
						// shows the offer or error dialog.
						if (position == TAB_ID_VVM) {
							checkVMEntitelementStatus();
						}
					}
				}

				@Override
				public void onPageSelected(int position) {
					// When an activity is found, whatever view currently has focus loses it before
					// the new tab is recorded.
					Activity activity = mTabsAdapter.getItem(pos).getActivity();
					if (activity != null) {
						View focusedChild = activity.getCurrentFocus();
						if (focusedChild != null) {
							focusedChild.clearFocus();
						}
					}
					// Recorded in restoreState, from which restoreCurrentTab and
					// onSaveInstanceState bring the tab back.
					saveCurrentTab(position);
					pos = position;
					// Selection runs the check too, so one swipe can call it several times; the
					// two cached dialogs below avoid stacking by testing isShowing.
					if (position == TAB_ID_VVM) {
						checkVMEntitelementStatus();
					}
				}

				@Override
				public void onPageScrollStateChanged(int i) {

				}
			});

			AccountInfo acctInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
			// Local values that hide the static isVisible field; they only decide whether the tab
			// strip is enabled.
			boolean isVisible = false;
			boolean tempHasVvm = false;
			if (acctInfo != null) {
				isVisible = acctInfo.getEntitlements().contains(Entitlement.VOICEMAIL);
				tempHasVvm = Boolean.TRUE.equals(DataStore.get(DataStore.Key.TEMP_HAS_VVM));
			}
			// The first child of TabLayout is the strip that holds the individual tab views.
			final LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
			if (isVisible || tempHasVvm) {
				tabStrip.setEnabled(true);
			} else {
				tabStrip.setEnabled(false);
				// Only child 3 (TAB_ID_VVM) is touched: without an entitlement the strip is
				// disabled and the voicemail tab's click runs the entitlement check.
				for (int i = 0; i < tabStrip.getChildCount(); i++) {
					if (i == TAB_ID_VVM) {
						View tab = tabStrip.getChildAt(TAB_ID_VVM);
						tab.setOnClickListener(v -> checkVMEntitelementStatus());
					}
				}
			}

			// Picks the starting tab from the launching intent's action.
			selectTabWithAction(getIntent());

			// Stores the display size in pixels in DataStore for use elsewhere.
			Display display = getWindowManager().getDefaultDisplay();
			Point screenSize = new Point();
			display.getSize(screenSize);
			DataStore.put(DataStore.Key.SCREEN_WIDTH, screenSize.x);
			DataStore.put(DataStore.Key.SCREEN_HEIGHT, screenSize.y);
			// The started and duplicatesRemoved flags keep these two jobs from being enqueued
			// again once they have set them.
			if (!MessagingCloudSyncService.started) {
				MessagingCloudSyncService.enqueueWork(FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), MessagingCloudSyncService.class));
			}

			if (!DeleteDuplicateSMSService.duplicatesRemoved){
				DeleteDuplicateSMSService.enqueueWork(FpopApp.getAppContext(), new Intent(FpopApp.getAppContext(), DeleteDuplicateSMSService.class));
			}

			// Microphone permission is checked only after the UI is built; when it is missing, the
			// splash action is started with request_microphone_permission. Unlike onResume, this
			// check does not depend on the app type.
			if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
					android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				Log.e("Missing Required Permissions, returning to splashActivity.");
				DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);

				final Intent splash = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
				splash.putExtra("request_microphone_permission", true);
				splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(splash);
				finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// The menu button toggles the drawer and closes any open search.
		if (id == R.id.navigationBarMenu) {
			mMenuDrawerHelper.toggleView(null);
			searchingHelper.close();
		} else if (id == R.id.navigationBarDialer) {
			// lc is null when the call manager is not available; then the dialer branch is taken.
			Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();
			// Go back to the running call instead of opening the dialer
			if (LinphoneManager.isInstantiated() && lc != null && lc.inCall()) {
				startActivity(new Intent(this, InCallActivity.class));
			} else {
				// An empty tel: URI opens the system dialer with no number filled in.
				Intent dialIntent = new Intent(Intent.ACTION_DIAL);
				dialIntent.setData(Uri.parse("tel:"));
				startActivity(dialIntent);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// No menu is inflated when account info or its account list is null, though true is still
		// returned.
		AccountInfo accountInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
		boolean isSimDataAccount = false;

		// Starts as true and becomes false as soon as any account has use type SIM_DATA.
		if(accountInfo != null && accountInfo.getAccounts() != null){
			isSimDataAccount = true;

			int accountsSize = accountInfo.getAccounts().size();
			// The loop re-reads the list on each pass; only the use type of each entry matters.
			for (int i = 0; i < accountsSize; i++) {

				if(accountInfo.getAccounts() != null
						&& accountInfo.getAccounts().size() > 0
						&& accountInfo.getAccounts().get(i).getUseType() != null
						&& accountInfo.getAccounts().get(i).getUseType().equals(UseType.SIM_DATA)){
					isSimDataAccount = false;
				}
			}

			// Only US accounts without a SIM_DATA account are split by account id parity; all
			// others get tab_view_menu.
			if(isSimDataAccount && accountInfo.getCountry() == Country.US){
				try {
					int accountIdInt = Integer.parseInt(accountInfo.getAccountId());
					// Odd ids choose sip_home_menu and log a view event, even ids get
					// tab_view_menu. Example: "1235" gives 1235 % 2 = 1, odd; "1234" gives 0,
					// even; "-3" gives -1, which is also not 0 and so counts as odd.
					boolean isGroupA =  (accountIdInt  % 2) != 0; //odd number is A is even is B
					if(isGroupA)
					{
						menuInflater.inflate(R.menu.sip_home_menu , menu);
						FirebaseTracking.reportButtonClick(getApplicationContext(),"sim_header_view");
					}else {
						menuInflater.inflate(R.menu.tab_view_menu , menu);
					}

				}catch (Exception ex){
					// A non-numeric or out-of-range id makes parseInt throw, and such accounts
					// fall back to sip_home_menu.
					ex.printStackTrace();
					menuInflater.inflate(R.menu.sip_home_menu , menu);
				}
			}else {
				menuInflater.inflate(R.menu.tab_view_menu , menu);
			}

		}
		return true;
	}

	/**
	 * Sets up message search: each query becomes the single argument for the selection body LIKE
	 * (?), with query type all, a white icon and a width ratio of 0.715.
	 */
	private void initSearchView(SearchView searchView){
		searchingHelper = new SearchingHelper(this,searchView) {
			@Override
			public void onInternalError(Exception exception) {
			}

			@Override
			public void onQueryText(String query) {
				//to add a progress bar if necessary
			}

			// The text is bound exactly as typed, with nothing added around it here.
			@Override
			public String[] getQueries(String query) {
				return new String[]{query};
			}

			@Override
			public String getSelection() {
				// Matches the bound argument against the body column, with the argument filled in
				// by the query machinery.
				return "body" + " LIKE (?)";
			}

			@Override
			public String getQueryType() {
				return "all";
			}

			@Override
			public int getIconColor() {
				return Color.WHITE;
			}

			@Override
			public float getWidthRatio() {
				return 0.715f;
			}

            @Override
            public void onSearchOpen() {
                // Opening search hides the title and padder to give the search field room, then
                // runs the base behaviour.
                View searchTextView = findViewById(R.id.txt_title);
                if(searchTextView != null ){
                    searchTextView.setVisibility(View.GONE);
                }

                View padderView = findViewById(R.id.padder);
                if(padderView != null ){
                    padderView.setVisibility(View.GONE);
                }

                super.onSearchOpen();
            }

            @Override
            public void onSearchClose() {


                // Closing search shows the title and padder again.
                View searchTextView = findViewById(R.id.txt_title);
                if(searchTextView != null ){
                    searchTextView.setVisibility(View.VISIBLE);
                }

                View padderView = findViewById(R.id.padder);
                if(padderView != null ){
                    padderView.setVisibility(View.VISIBLE);
                }
            }

            @Override
			public void onSelection(int position, SearchView searchView) {
				// Moves the suggestion cursor to the chosen row and reads it by column name: _id,
				// group_id, full_sender, receiver and body.
				Cursor c = searchView.getSuggestionsAdapter().getCursor();
				c.moveToPosition(position);

				int idIndex = c.getColumnIndex(Telephony.Sms._ID);
				int groupIDIndex = c.getColumnIndex("group_id");
				int senderIndex = c.getColumnIndex("full_sender");
				int receiverIndex = c.getColumnIndex("receiver");
				int bodyIndex = c.getColumnIndex(Telephony.Sms.BODY);

				int id = c.getInt(idIndex);
				String group_id = c.getString(groupIDIndex);
				String full_sender = c.getString(senderIndex);
				String receiver = c.getString(receiverIndex);
				String body = c.getString(bodyIndex);
				// Opens the thread for the chosen message and carries the current search text
				// along with it.
				SipHome.this.goToMessageThread(searchView.getQuery().toString(),full_sender, body, group_id, receiver, id);

                // Collapses the search view but puts the query back without submitting it, then
                // shows the title views again.
                searchView.onActionViewCollapsed();
                searchView.setQuery(searchView.getQuery().toString(),false);
                View searchTextView = findViewById(R.id.txt_title);
                if(searchTextView != null ){
                    searchTextView.setVisibility(View.VISIBLE);
                }
                View padderView = findViewById(R.id.padder);
                if(padderView != null ){
                    padderView.setVisibility(View.VISIBLE);
                }
				super.onSelection(position, searchView);
			}
		};
	}

	private void saveCurrentTab(int position) {
		restoreState.putInt(BUNDLE_TAB_POSITION, position);
	}

    /**
     * Acts only when account info exists and neither the VOICEMAIL entitlement nor TEMP_HAS_VVM is
     * present; the account's purchase option decides which dialog appears, and any other option
     * shows nothing.
     */
    private void checkVMEntitelementStatus() {
        // Grab the acct info.
        AccountInfo acctInfo = DataStore.get(DataStore.Key.ACCOUNT_INFO);
        // With no account info at all, nothing happens.
        if (acctInfo != null && !acctInfo.getEntitlements().contains(Entitlement.VOICEMAIL) && !Boolean.TRUE.equals(DataStore.get(DataStore.Key.TEMP_HAS_VVM))) {
            // The promo offer is only logged here; CAN_PURCHASE uses its SKU when it exists.
            PromoOffer vvmPromoOffer = DataStore.get(DataStore.Key.PROMO_OFFER_VOICEMAIL);
            if (vvmPromoOffer != null) {
                Log.i(String.format("vvmPromoOffer sku => %s", vvmPromoOffer.getProductSku()));
            } else {
                Log.e("There is no promo data for vvm");
            }

            // Each dialog's cancel or OK path that does not buy sends the pager back to the
            // messages tab.
            switch (acctInfo.getPurchaseOption()) {
                // Account cannot buy: a non-cancelable error dialog whose OK returns to messages.
                case CANNOT_PURCHASE:
                    AlertDialog.Builder noOfferBuilder = new AlertDialog.Builder(this);
                    noOfferBuilder.setTitle("Error").setMessage("An error has occurred on your account that prevents you from purchasing Voicemail at this time. Please contact customer service for more information,")
                            .setCancelable(false).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
						dialog.cancel();
						mViewPager.setCurrentItem(TAB_ID_MESSAGES);
					});
                    // Kept in a static field, so it is built once per process with the first
                    // activity that needs it and then reused.
                    if (mVoicemailErrorAlert == null) {
                        mVoicemailErrorAlert = noOfferBuilder.create();
                    }
                    try {
                        if (!mVoicemailErrorAlert.isShowing()) {
                            mVoicemailErrorAlert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Account can buy in-app: OK activates voicemail through the API, Cancel returns
                // to messages.
                case CAN_PURCHASE:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.vvm_upsell_dialog_title))
                            .setMessage(getResources().getString(R.string.vvm_upsell_text)).setCancelable(false)
                            .setPositiveButton(getString(R.string.ok), (dialog, id) -> {
								dialog.cancel();
								// The progress dialog stays up until the success callback
								// dismisses it.
								final ProgressDialog progressDialog = new ProgressDialog(this);
								progressDialog.setMessage("Activating VoiceMail. Please wait...");
								progressDialog.show();
								// Uses the promo offer's SKU when one was stored, otherwise the
								// fixed trial SKU.
								AddServiceRequest request = new AddServiceRequest(vvmPromoOffer != null ? vvmPromoOffer.getProductSku() : "OFFER-VOICE-01-trial");
								SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(mContext);
								// Sends the SKU with the access token read from shared-preference
								// token storage; the callbacks below handle the reply.
								mAcl.addService(request.getSku(), storage.getAccessToken())
										.enqueue(new BaseRequestListener<Purchase>(mContext) {
											@Override
											public void onTelveLixException(Call<Purchase> call, Response<Purchase> response) {
												DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SipHome.this, DataCounter.class), "SipHome_AddServiceRequest_failure");

												// The parsed error's message decides the dialog:
												// FORBIDDEN, in any case, gets the coming-soon text,
												// anything else the general error; both return to
												// messages on OK.
												TelveLixException e = ErrorUtils.parseError(response);
												Log.e("AddServiceRequest.onTelveLixException()");
												// handle errors
												if ("FORBIDDEN".equalsIgnoreCase(e.getMessage())) {
													// Dialogs here are built with SipHome.this, because
													// inside the listener this refers to the listener
													// object.
													AlertDialog.Builder builder_coming_soon = new AlertDialog.Builder(SipHome.this);
													builder_coming_soon.setMessage(getString(R.string.feature_coming_soon_dialog_text)).setCancelable(true).setPositiveButton(getString(R.string.ok), (dialog, id) -> {
														dialog.cancel();
														mViewPager.setCurrentItem(TAB_ID_MESSAGES);
													});
													builder_coming_soon.setTitle(getString(R.string.feature_coming_soon_dialog_title));
													AlertDialog alert = builder_coming_soon.create();
													alert.show();
												} else {
													AlertDialog.Builder aclErrBuilder = new AlertDialog.Builder(SipHome.this);
													aclErrBuilder.setMessage(OOPS_MESSAGE)
															.setCancelable(true)
															.setPositiveButton(getString(R.string.ok), (dialog, id) -> {
																dialog.cancel();
																mViewPager.setCurrentItem(TAB_ID_MESSAGES);
															});
													aclErrBuilder.setTitle(getString(R.string.general_error_fp));
													AlertDialog alert = aclErrBuilder.create();
													alert.show();
												}
											}

											@Override
											public void onSuccess(Call<Purchase> call, Response<Purchase> response) {
												Log.i("AddServiceRequest.onRequestSuccess()");
												if (progressDialog.isShowing()) {
													progressDialog.dismiss();
												}
												DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(SipHome.this, DataCounter.class), "SipHome_AddServiceRequest_success");


												// TEMP_HAS_VVM lets this check and the scroll
												// listener treat voicemail as active before the
												// account's entitlements list includes it.
												DataStore.put(DataStore.Key.TEMP_HAS_VVM, true);
												final Intent intent = new Intent(SipHome.this, DialogActivity.class);
												intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												intent.putExtra(DialogActivity.DialogType.class.getName(),
														"VVM_SIGN_UP_COMPLETE");
												startActivity(intent);

												// Paging is turned on here, after the sign-up
												// completion dialog activity has been started.
												SipHome.this.mViewPager.setPagingEnabled(true);
											}
										});
							})
                            .setNegativeButton(getString(R.string.cancel), (dialog, id) -> {
						dialog.cancel();
						mViewPager.setCurrentItem(TAB_ID_MESSAGES);
					});

                    if (mVoicemailPurchaseAlert == null) {
                        mVoicemailPurchaseAlert = builder.create();
                    }
                    try {
                        if (!mVoicemailPurchaseAlert.isShowing()) {
                            mVoicemailPurchaseAlert.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Account has to buy outside the app: a fresh dialog each time whose OK opens the
                // web checkout for the voicemail offer.
                case CAN_CONVERT_AND_PURCHASE:
                    AlertDialog.Builder outAppBuilder = new AlertDialog.Builder(this);
                    outAppBuilder.setTitle("Get VoiceMail")
                            .setMessage("You currently do not have VoiceMail on your account. Would you like to view purchase options now?")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							Intent intent = new Intent(SipHome.this, WebViewActivity.class);
							// The checkout path and the next query parameter both name the same
							// offer; next points the web flow at the offer confirmation page.
							intent.putExtra("path", String.format("/addon/mobile/checkout/%s", "OFFER-VOICE-01"));
							intent.putExtra("caller", getClass().getName());
							intent.putExtra("purchaseType", "IN_APP");
							HashMap<String, String> queryParams = new HashMap<>();
							queryParams.put("next", "/mobile/offerconfirm/OFFER-VOICE-01");
							intent.putExtra("queryParams", queryParams);
							intent.putExtra("backButtonEnabled", true);
							startActivity(intent);
							// Stores 0 under LAST_CHECK after the checkout page is started.
							DataStore.put(DataStore.Key.LAST_CHECK, (long) 0);
						}
					})
                            .setNegativeButton("Cancel", (dialog, id) -> {
						dialog.dismiss();
						mViewPager.setCurrentItem(TAB_ID_MESSAGES);
					});

                    // Shown only while the pager is actually on the voicemail tab.
                    if (mViewPager.getCurrentItem() == TAB_ID_VVM) {
                        outAppBuilder.show();
                    }
                    break;
                // Any other purchase option shows nothing.
                default:
                    break;
            }
        }
    }

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// selectTabWithAction stores the intent again; both calls store the same object.
		setIntent(intent);
		selectTabWithAction(intent);
	}

	/**
	 * Chooses the tab for an intent action: standard dial/view/sendto/send and the two message
	 * actions go to messages, the dialer and call-log actions go to the dialer, and the voicemail
	 * action only checks the access token. An empty action changes nothing.
	 */
	private void selectTabWithAction(Intent intent) {
		Log.i("== @selectTabWithAction ==");
		Log.i("== intent.getAction() is: " + intent.getAction());
		//Handle Share intent
		if(intent.getExtras() != null){
			// getParcelableExtra gives null when EXTRA_STREAM is absent, so any intent with extras
			// overwrites the previous imageUri.
			imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		}

        //Keep a reference to the latest intent
        setIntent(intent);

		String action = intent.getAction();
		// Without an action neither the tab nor initTabId is touched.
		if (!TextUtils.isEmpty(action)) {
			TabLayout tabLayout = findViewById(R.id.tabLayout);
			Integer tabToSelectPosition = null;
			// Local id for the tab chosen here, copied into the initTabId field only if that tab
			// exists.
			Integer initTabId = TAB_ID_MESSAGES;
            if (action.equalsIgnoreCase(Intent.ACTION_DIAL) ||
                    action.equalsIgnoreCase(Intent.ACTION_VIEW) ||
                    action.equalsIgnoreCase(Intent.ACTION_SENDTO) ||
                    action.equalsIgnoreCase(Intent.ACTION_SEND)) {
                // Standard Android actions land on the messages tab; onResume later opens the
                // actual thread.
                tabToSelectPosition = mTabsAdapter.getPositionForId(TAB_ID_MESSAGES);
                initTabId = TAB_ID_MESSAGES;
            } else if (action.equalsIgnoreCase("com.telvelix.phone.phone.action.DIALER")) {
                tabToSelectPosition = mTabsAdapter.getPositionForId(TAB_ID_DIALER);
                if (tabToSelectPosition != null) {
                    initTabId = TAB_ID_DIALER;
                    // initDialerWithText tells onAttachFragment whether to turn text dialing on
                    // when the dialer fragment attaches later; null leaves it off.
                    initDialerWithText = null;
                    try{
                        // The dialer fragment may not be attached yet, in which case getFragmentAt
                        // returns null and the exception is swallowed; initDialerWithText covers
                        // that case.
                        DialerFragment dialpadFragment = (DialerFragment) getFragmentAt(tabToSelectPosition);
                        dialpadFragment.setTextDialing(false);

                    }catch (Exception ex){
                        //ignore cant refresh text
                    }
                }
            } else if (action.equalsIgnoreCase("com.telvelix.phone.phone.action.CALLLOG")) {
                tabToSelectPosition = mTabsAdapter.getPositionForId(TAB_ID_DIALER);
                if (tabToSelectPosition != null) {
                    initTabId = TAB_ID_DIALER;
                    // Any non-null value turns on text dialing at the next dialer attach.
                    initDialerWithText = "hd";
                    try{
                        DialerFragment dialpadFragment = (DialerFragment) getFragmentAt(tabToSelectPosition);
                        dialpadFragment.setTextDialing(true);
                    }catch (Exception ex){
                        //ignore cant refresh text
                    }
                }
				// Clears the missed call count and widget for the call-log action whether or not
				// the dialer tab exists.
				clearMissedCallCount();

            } else if (action.equalsIgnoreCase("com.telvelix.phone.phone.action.MESSAGES")) {
                Log.i("== @selectTabWithAction.. we got SipManager.ACTION_SIP_MESSAGES");
                tabToSelectPosition = mTabsAdapter.getPositionForId(TAB_ID_MESSAGES);
            } else if (action.equalsIgnoreCase("com.telvelix.phone.phone.action.ACTION_MULTIPLE_MESSAGES")) {
                Log.i("== @selectTabWithAction.. we got SipManager.ACTION_MULTIPLE_MESSAGES");
                tabToSelectPosition = mTabsAdapter.getPositionForId(TAB_ID_MESSAGES);
            } else if (action.equals("com.telvelix.phone.action.ACTION_VOICEMAIL")) {
                Log.i("== @selectTabWithAction.. we got SipManager.ACTION_VOICEMAIL");
				SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(getApplicationContext());
				// An empty or "STALE" access token sends the user back to the splash screen and
				// finishes; no tab is chosen, so initTabId becomes 0.
				if (TextUtils.isEmpty(storage.getAccessToken()) || "STALE".equals(storage.getAccessToken())) {
					Intent intentHomeSplash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
					intentHomeSplash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intentHomeSplash);
					finish();
				}
			}

			// Selecting the tab fires onTabSelected, which moves the pager; the chosen id goes
			// into the field that onAttachFragment reads.
			if (tabToSelectPosition != null && tabLayout.getTabAt(tabToSelectPosition) != null) {
				Objects.requireNonNull(tabLayout.getTabAt(tabToSelectPosition)).select();
				this.initTabId = initTabId;
			} else {
				this.initTabId = 0;
			}
		}
	}


	@Override
	public void onDestroy() {
		// Clears the static visibility flag and reports the activity stop to analytics; onStart
		// reports the start.
		isVisible = false;
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onRestoreInstanceState(@NotNull Bundle state) {
		// The whole restored bundle, framework keys included, is merged into restoreState, so the
		// saved tab position comes back.
		super.onRestoreInstanceState(state);
		restoreState.putAll(state);
	}

	@Override
	public void onSaveInstanceState(@NotNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written after super so that restoreState's tab position is added on top of the
		// framework's saved state.
		outState.putAll(restoreState);
	}
	
	/**
	 * Registers two receivers: one rebuilds the drawer menu when promo data arrives, the other
	 * sets the action bar title from a tab name. onPause unregisters both, so onResume sets them
	 * up again on each resume.
	 */
	private void setupReceiver(){
		Log.i("Setting up receiver...");
		// Promo data broadcast; the drawer menu is rebuilt from it.
		IntentFilter filter = new IntentFilter("telvelix.PROMO_DATA_AVAILABLE");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("GOT THE BROADCAST!!! Draw the menu.");
				MenuDrawerHelper.setupMenu();
			}

		};

		IntentFilter tabSelectionFilter = new IntentFilter("com.telvelix.phone.action.ACTION_TAB_SELECTED");
		// TAB_NAME is matched case-insensitively against the localized tab names; the dialer tab's
		// title uses the outgoing call text rather than the tab name, and other names change
		// nothing.
		tabSelectionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i("GOT THE BROADCAST!!! tabSelectionReceiver");
				Bundle bundle = intent.getExtras();
				if(bundle != null){
					String tabSelectedName = bundle.getString("TAB_NAME");
					if(tabSelectedName != null ){
						if(tabSelectedName.equalsIgnoreCase(getResources().getString(R.string.tab_dialer))){
							setActionBarTitle(getResources().getString(R.string.outgoing_call_chooser_call_text) , R.drawable.tab_phone);
						}else if(tabSelectedName.equalsIgnoreCase(getResources().getString(R.string.contacts))){
							setActionBarTitle(getResources().getString(R.string.contacts) , R.drawable.tab_contacts);
						}else if ( tabSelectedName.equalsIgnoreCase(getResources().getString(R.string.messages_tab_name_text))){
							setActionBarTitle(getResources().getString(R.string.messages_tab_name_text) , R.drawable.tab_messages);
						}else if( tabSelectedName.equalsIgnoreCase("VoiceMail")){
							setActionBarTitle("VoiceMail" , R.drawable.voicemail_icon_blue);
						}
					}
				}
			}
		};


		// Registered from onResume after the registration check passes, and unregistered in
		// onPause.
		registerReceiver(mReceiver, filter);
		registerReceiver(tabSelectionReceiver, tabSelectionFilter);
	}

    @Override
	public void onPause() {
		Log.i("onPause()");
		super.onPause();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, for example when onResume returned to the splash screen before setupReceiver
		// ran; the catch swallows it.
		try {
			Log.i("Un-registering receiver.");
			unregisterReceiver(mReceiver);
			unregisterReceiver(tabSelectionReceiver);
		} catch (Exception ignore) {
		}
		
	}

	/**
	 * This method check if notification policy permissions are given
	 */
	private void requestDoNotDisturbPermission(){
		
		// The only caller checks for API 23 or later before calling, as
		// isNotificationPolicyAccessGranted requires.
		NotificationManager mNm = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if( !mNm.isNotificationPolicyAccessGranted() ){
			
			// A new rationale dialog is built only when none exists or the last one is no longer
			// showing; OK opens the system access settings.
			if( volumeSettingsRationaleDialog == null || volumeSettingsRationaleDialog.isShowing() == false){
				
				try {
					volumeSettingsRationaleDialog = new AlertDialog.Builder(this)
				            .setTitle( getString( R.string.permission_request) )
				            .setMessage( getString(R.string.do_not_distrub_perm_req_description))
				            .setPositiveButton("Ok", (dialog, which) -> {
									Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
									startActivityForResult(intent, MY_PERMISSIONS_GROUP_REQUEST_NOTIFICATION_POLICY_SETTINGS_ACCESS);
					}).setNegativeButton("Not now", (dialog, which) -> {
                                dialog.dismiss();
                    }).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}

	/**
	 * Asks for fine location at most twice across launches, using a counter kept in DataStore.
	 */
	private void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission( FpopApp.getAppContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			Integer locationPermissionCounter = DataStore.get(DataStore.Key.LOCATION_PERMISSION_COUNTER);
			int counter = (locationPermissionCounter != null) ? locationPermissionCounter : 0 ;
			// Trace: counter 0 asks and stores 1, counter 1 asks again and stores 2, counter 2
			// stops asking.
			if(counter > 1) {
				Log.d("Asked for location permission once before.Not going to ask again");
			} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
				// When the system says a rationale should be shown, a non-cancelable dialog
				// explains first and its OK makes the actual request.
				DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, counter + 1);
				if( locationRationalDialog == null || !locationRationalDialog.isShowing()) {
					locationRationalDialog = new AlertDialog.Builder(this)
							.setTitle("Permission Request")
							.setMessage("Need Location Permission")
							.setCancelable(false)
							.setPositiveButton(android.R.string.yes, (dialog, which) -> {
								dialog.dismiss();
								ActivityCompat.requestPermissions(this,
										new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
										MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
							})
							.show();
				}
			} else {
				DataStore.put(DataStore.Key.LOCATION_PERMISSION_COUNTER, counter + 1);
				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
						MY_PERMISSIONS_GROUP_REQUEST_LOCATION);
			}
		}
	}

    @Override
	public void onResume() {
		super.onResume();

		// Reads a Firebase dynamic link from the current intent; when one carries a link, its URL
		// is sent as a tracking event, and failures are only logged.
		FirebaseDynamicLinks.getInstance()
				.getDynamicLink(getIntent())
				.addOnSuccessListener(this, data -> {
							if (data != null) {
								Uri deepLink = data.getLink();
								if (deepLink != null) {
									Bundle bundle = new Bundle();
									bundle.putString("jordanDeepLinkURLTest", deepLink.toString());
									FirebaseTracking.reportButtonClick(FpopApp.getAppContext(), "JORDAN_DEEP_LINK_URL", bundle);
								}
							}
						})
				.addOnFailureListener(this, e -> Log.w("SipHome", "getDynamicLink:onFailure", e));

		// Only the OTT app type requires the microphone here; missing it starts the OTT splash
		// with request_microphone_permission and stops this resume.
		if(FpopApp.appType.equals(FpopApp.AppType.OTT)){
			if( ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
					android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
				Log.e("Missing Required Permissions, returning to splashActivity.");
				DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
				final Intent splash = new Intent("com.telvelix.ott.ui.action.HOME_SPLASH_OTT");
				splash.putExtra("request_microphone_permission", true);
				splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(splash);
				finish();
				return;
			}
		}
		// The same three permissions as onCreate, each checked in turn with the same redirect to
		// the splash action and finish.
		if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			Log.e("Missing Required Permissions, returning to splashActivity.");
			DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
			final Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
			splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(splash);
			finish();
		} else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			Log.e("Missing Required Permissions, returning to splashActivity.");
			DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
			final Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
			splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(splash);
			finish();
		} else if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
				Manifest.permission.WRITE_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
			Log.e("Missing Required Permissions, returning to splashActivity.");
			DataStore.put(DataStore.Key.REGISTRATION_STATE, RegistrationState.INIT_ACCOUNT_DATA);
			final Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
			splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(splash);
			finish();
		} else {
			NotificationManager mNm = (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// Asks for Do Not Disturb access only on API 23 or later, and only when the device has
			// the settings screen for it.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && mNm != null && !mNm.isNotificationPolicyAccessGranted() ) {
                if (MyUtils.checkAccessNotificationPolicyPermissionActivityExists(FpopApp.getAppContext())) {
                    requestDoNotDisturbPermission();
                }
            }

			Intent currentIntent = getIntent();
			String action = (currentIntent == null) ? null : currentIntent.getAction();
			// Only an intent with no action restores the saved tab; the ANSWER action written at
			// the end of each resume keeps later resumes from restoring it again.
			if (action == null) {
				restoreCurrentTab();
			}
			// Resuming on the voicemail tab runs the entitlement check again.
			if (mViewPager.getCurrentItem() == TAB_ID_VVM) {
				checkVMEntitelementStatus();
			}
			VoicemailDownloadService.setProcessRequest(true);

			Bundle bundle1 = getIntent().getExtras();

			if(bundle1 != null) {
				// A marketing notification extra opens the drawer or a web page for plan, services
				// or international options; other values do nothing.
				if (bundle1.containsKey("marketingNotificationIntent")) {
					String navi = bundle1.getString("marketingNotificationIntent");
					Log.d("test_tag", " navigation: " + navi);

					if( navi != null )
					{
						switch( navi ){
							case "Home_Menu_Screen": { mMenuDrawerHelper.toggleView("open"); } break;
							case "Home_Menu_Plan_Screen": {
								Intent webIntent = new Intent(mContext, WebViewActivity.class);
								String sourceAppUtmUrl = "?utm_source=OTT";
								// utm_source is OTT for the OTT app, Messaging for the messaging
								// app and UNREAL for any other type; e.g. for messaging the plan
								// path ends
								// /plan?utm_source=Messaging&utm_medium=Android&utm_campaign=Hamburger&utm_term=Edit_My_Plan.
								if(FpopApp.appType.equals(FpopApp.AppType.MESSAGING)){
									sourceAppUtmUrl = "?utm_source=Messaging";
								}else if(!FpopApp.appType.equals(FpopApp.AppType.OTT)){
									sourceAppUtmUrl = "?utm_source=UNREAL";
								}
								webIntent.putExtra("path", mContext.getResources().getString(R.string.MY_WEB_URL) + "/plan" + sourceAppUtmUrl + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Edit_My_Plan");
								startActivity(webIntent);
							} break;

							case "Home_Menu_Services_Screen": {
								Intent webIntent = new Intent(mContext, WebViewActivity.class);
								String sourceAppUtmUrl = "?utm_source=OTT";
								if(FpopApp.appType.equals(FpopApp.AppType.MESSAGING)){
									sourceAppUtmUrl = "?utm_source=Messaging";
								}else if(!FpopApp.appType.equals(FpopApp.AppType.OTT)){
									sourceAppUtmUrl = "?utm_source=UNREAL";
								}

								webIntent.putExtra("path", mContext.getString(R.string.MY_WEB_URL) + "/services" + sourceAppUtmUrl + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Available_Services");
								startActivity(webIntent);
							} break;

							case "Home_Menu_GlobalPlan_Screen":{
								Intent webIntent = new Intent(mContext, WebViewActivity.class);
								String sourceAppUtmUrl = "?utm_source=OTT";
								if(FpopApp.appType.equals(FpopApp.AppType.MESSAGING)){
									sourceAppUtmUrl = "?utm_source=Messaging";
								}else if(!FpopApp.appType.equals(FpopApp.AppType.OTT)){
									sourceAppUtmUrl = "?utm_source=UNREAL";
								}
								webIntent.putExtra("path", mContext.getResources().getString(R.string.MY_WEB_URL) + "/international" + sourceAppUtmUrl + "&utm_medium=Android&utm_campaign=Hamburger&utm_term=Add_Global_Plan");
								startActivity(webIntent);
							} break;

						}

					}
				}
			}


            // requestLocationPermission checks the permission again itself and applies its two-ask
            // limit.
            if (ContextCompat.checkSelfPermission(FpopApp.getAppContext(),
					android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestLocationPermission();
            }

			Log.i("Starting SipHome from SipHome.onResume()");

			// Anything but SETUP_COMPLETE goes back to the splash screen; returning here happens
			// before the receivers are registered.
			RegistrationState setupState = DataStore.get(DataStore.Key.REGISTRATION_STATE);       
			if (setupState != RegistrationState.SETUP_COMPLETE) {
				Log.e("Registration is not complete, returning to splashActivity.");
				final Intent splash = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
				splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(splash);
				finish();
				return;
			}

			setupReceiver();

			// STARTING_PHONE_CALL together with an isVisible already true from an earlier resume
			// finishes the activity; the flag is always cleared, and the rest of onResume still
			// runs after finish.
			boolean justEndedCall = DataStore.get(DataStore.Key.STARTING_PHONE_CALL, false);
			Log.i("-- justEndedCall? " + justEndedCall);
			// isVisible is set to true only after this test, so the first resume of a process
			// never finishes here.
			if (justEndedCall && isVisible) {
				DataStore.put(DataStore.Key.STARTING_PHONE_CALL, false);
				finish();
			}
			isVisible = true;
			DataStore.put(DataStore.Key.STARTING_PHONE_CALL, false);
			
			final Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// Read again on each resume; the extra was already removed from the intent in
				// onCreate.
				isWaitingToMakeCall = extras.getBoolean("WAITING_TO_CALL");
				getIntent().removeExtra("WAITING_TO_CALL");
			}


			///SharedIntents
			String intentType = getIntent().getType();


			// Content shared to the app is held in fields: plain text in sharedText, images in
			// imageUri, and vCards converted into a vCard file URI that is also stored in
			// imageUri; the message branch below uses them.
			if (Intent.ACTION_SEND.equals(getIntent().getAction()) && intentType != null) {

				if ("text/plain".equals(intentType)) {

					sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);

				} else if ( intentType.startsWith("image/")) {
					imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
				}else if(intentType.equals("text/x-vcard")){
					Uri vcardUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
					// The converted URI is what later ends in .vcf and is attached as a string
					// rather than through a media path.
					imageUri = new ContactUriHandler().fromUriToVcardFileUri(this,vcardUri);
				}
			}

			//Register component name in Data Util class
			DataUtils.setComponentName(this.getComponentName());

			// Without a network a non-cancelable dialog is shown; the rest of the resume still
			// runs.
			if (!NetworkUtils.isNetworkAvailable()) {
				runOnUiThread(() -> {
					try {
						MyUtils.showNonCancellableOKDialog(SipHome.this,
								R.string.network_not_available, R.string.try_again);
					}catch (RuntimeException e){
						e.printStackTrace();
					}

				});
			}

			// Each handled action is rewritten to ANSWER so that returning to this activity does
			// not run it again; after the chain the action is set to ANSWER in any case.
			if (getIntent() != null && getIntent().getAction() != null) {
				Matcher m = new Matcher();
				// A SENDTO or MAIN intent carrying a URI opens a conversation with the number in
				// it; without a URI the sender extra is used.
				if (getIntent().getAction().equals(Intent.ACTION_SENDTO) ||  getIntent().getAction().equals(Intent.ACTION_MAIN)) {
					Uri number = getIntent().getData();
					if (number != null) {
						String phoneNumber = number.toString();
						if (phoneNumber.contains(":")) {
							// Keeps the text between the first and second colon: "smsto:5551234"
							// gives "5551234", and "a:b:c" gives "b".
							phoneNumber = phoneNumber.split(":")[1];
						}
	                    try {
	                        // Decodes percent escapes, so "%2B15551234" becomes "+15551234",
	                        // before formatting for display.
	                        phoneNumber = URLDecoder.decode(phoneNumber, "UTF-8");
	                    } catch (UnsupportedEncodingException ex) {
	                        Log.e("Decode fail", ex);
	                    }
	                    Log.d(String.format("formatting %s", phoneNumber));
						phoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, CallsUtils.getCountry());
	                    Log.i("Got the phoneNumber as: " + phoneNumber);
						if (!TextUtils.isEmpty(phoneNumber)) {
							Bundle sBundle = MessageFragment.createBundleForFromContact(phoneNumber, phoneNumber, null, null);
							Intent allMessagesIntent = new Intent(this, MessageActivity.class).putExtras(sBundle);
							startActivity(allMessagesIntent);
							getIntent().setAction("android.intent.action.ANSWER");
						}
					} else if (extras != null) {
						String phoneNumber = extras.getString("sender");
						phoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, CallsUtils.getCountry());
	                    Log.i("Got the phoneNumber as: " + phoneNumber);
						if (!TextUtils.isEmpty(phoneNumber)) {
							Bundle sBundle = MessageFragment.createBundleForFromContact(phoneNumber, phoneNumber, null, null);
							Intent allMessagesIntent = new Intent(this, MessageActivity.class);
							allMessagesIntent.putExtras(sBundle);
							startActivity(allMessagesIntent);
							getIntent().setAction("android.intent.action.ANSWER");
						}
					}
				} else if (getIntent().getAction().equals("com.telvelix.ott.phone.action.CALLLOG")) {

					mViewPager.setCurrentItem(TAB_ID_DIALER);
					setCurrentView(TAB_ID_DIALER, true);
					getIntent().setAction("android.intent.action.ANSWER");
					clearMissedCallCount();

	            } else if (getIntent().getAction().equals("com.telvelix.phone.phone.action.DIALER")) {

					mViewPager.setCurrentItem(TAB_ID_DIALER);
					setCurrentView(TAB_ID_DIALER, true);
					getIntent().setAction("android.intent.action.ANSWER");

	            } else if (getIntent().getAction().equals("com.telvelix.phone.phone.action.MESSAGES") || getIntent().getAction().equals(Intent.ACTION_SEND)) {
					Bundle sBundle = getIntent().getExtras();
					if (sBundle != null) {
						String phoneNumber = sBundle.getString("sender");
						phoneNumber = PhoneNumberFormatter.formatForUI(phoneNumber, CallsUtils.getCountry());
	                    Bundle bundleCreate = MessageFragment.createBundleForFromContact(phoneNumber, phoneNumber, null, sBundle.getString("group_id"));
	                    bundleCreate.putString("body", sBundle.getString("body"));
	                    // A shared image or vCard replaces the contact bundle with an empty one
	                    // plus ATTACHMENT: the file path from the media store for an image, or the
	                    // URI string for a .vcf.
	                    if(imageUri != null){
	                        bundleCreate = MessageFragment.createBundleForFromContact(null, null, null, null);
	                        if(!imageUri.toString().endsWith(".vcf")) {
	                            bundleCreate.putString("ATTACHMENT", getRealPathFromUri(this, imageUri));
	                        }else {
	                            bundleCreate.putString("ATTACHMENT", imageUri.toString());
	                        }
	                    }

	                    // Shared text replaces the bundle again, so text wins over any attachment
	                    // and any sender; both shared fields are cleared once the thread opens.
	                    if(sharedText != null){
	                        bundleCreate = MessageFragment.createBundleForFromContact(null, null, null, null);
	                        bundleCreate.putString("SHARED_TEXT", sharedText);
	                    }

	                    final Intent intent = new Intent(this, MessageActivity.class);
	                    intent.putExtras(bundleCreate);
	                    startActivity(intent);
	                    getIntent().setAction("android.intent.action.ANSWER");
	                    imageUri = null;
	                    sharedText = null;
						getIntent().setAction("android.intent.action.ANSWER");
						// When the sender is 911 this activity finishes after opening the thread.
						if(phoneNumber != null && phoneNumber.equals("911")){
							finish();
						}

					}
				} else if (getIntent().getAction().equals("com.telvelix.phone.phone.action.ACTION_MULTIPLE_MESSAGES")) {
	                mViewPager.setCurrentItem(TAB_ID_MESSAGES);
	                setCurrentView(TAB_ID_MESSAGES, true);
					getIntent().setAction("android.intent.action.ANSWER");

				} else if (getIntent().getAction().equals("com.telvelix.phone.action.ACTION_VOICEMAIL")) {
					Log.i("== @onResume.. we got SipManager.ACTION_VOICEMAIL ---===[[[[ FINISH??? ]]]]===----");
					mViewPager.setCurrentItem(TAB_ID_VVM);
					setCurrentView(TAB_ID_VVM, true);
					getIntent().setAction("android.intent.action.ANSWER");

				} else if (getIntent().getAction().equals("com.telvelix.phone.action.ACTION_VOICEMAIL_DOWNLOAD")) {
	                // Download action: the voicemail count is zeroed, voicemail notifications
	                // cancelled and the activity finished.
	                Log.i("== @onResume.. we got SipManager.ACTION_VOICEMAIL_DOWNLOAD");
	                getIntent().setAction("android.intent.action.ANSWER");
	                DataStore.put(DataStore.Key.NUMBER_OF_VOICEMAILS, 0);
	                ServiceConnectionManager.cancelVoicemails();
	                finish();

				} else if (getIntent().getAction().equals("com.telvelix.phone.action.ACTION_VOICEMAIL_SEND_SMS")) {
	                Log.i("we got SipManager.ACTION_VOICEMAIL_SEND_SMS");
					String phoneNumber = "";

	                Bundle sBundle = getIntent().getExtras();
					if (sBundle != null && sBundle.get("phoneNumber") != null) {
						phoneNumber = (String) sBundle.get("phoneNumber");
					}
					// Formatted for SIP here, unlike the other branches, which format for display.
					phoneNumber = PhoneNumberFormatter.formatForSip(phoneNumber, CallsUtils.getCountry());
	                Log.i("Got the phoneNumber as: " + phoneNumber);
					sBundle = MessageFragment.createBundleForFromContact(phoneNumber, phoneNumber, null, null);
					final Intent intent = new Intent(this, MessageActivity.class);
					intent.putExtras(sBundle);
					startActivity(intent);
					getIntent().setAction("android.intent.action.ANSWER");

				} else if (getIntent().getAction().equals("com.telvelix.phone.phone.action.ACTION_CALL_END")) {
					Log.i("we got SipManager.ACTION_CALL_END");
					try {

	                    Core lc = LinphoneManager.getLcIfManagerNotDestroyedOrNull();

	                    if (lc != null) {
	                        lc.terminateAllCalls();
	                    }

						// Cleared before notifications are cancelled, whether or not a call was
						// found.
						ServiceConnectionManager.isWakingServiceForCall = false;
						final StatusBarNotificationManager statusBarNotificationManager;
						statusBarNotificationManager = StatusBarNotificationManagerFactory.getStatusBarNotificationManager( FpopApp.appType, this);
						statusBarNotificationManager.cancelCalls(this, null);
						BluetoothManager.getInstance().stopBluetooth();
						BluetoothManager.getInstance().disableBluetoothSCO();

						// Start updating the plan balance
						Log.i("Starting PlanBalanceUpdater from InCallActivity");
						PlanBalanceUpdater.enqueueWork(mContext, new Intent(this, PlanBalanceUpdater.class));
	                    finish();
	                } catch (Exception e) {
	                    e.printStackTrace();
	                }
	            } else if (m.any(getIntent().getAction(), new String[]{NotificationIds.ACTION_VOICEMAIL_NOTIFICATION_OPEN, "com.telvelix.vvm.VOICEMAIL_PERMISSIONS"})) {
	                setCurrentView(0, false);
	            } else if (getIntent().getAction().equals("com.telvelix.phone.action.ACTION_VOICEMAIL_RETURN_CALL")) {
	                Log.i("== @onResume.. we got SipManager.ACTION_VOICEMAIL_RETURN_CALL");
	                if (NetworkUtils.isNetworkAvailable()) {
	                	String callerId = getIntent().getExtras().getString("Caller_ID");
						if (!TextUtils.isEmpty(callerId)) {
							String sipNumber = PhoneNumberFormatter.formatForSip(callerId, CallsUtils.getCountry());
							// placeCall receives this activity as its context.
							ServiceConnectionManager.placeCall(sipNumber, this, true);
							getIntent().setAction("android.intent.action.ANSWER");
	                        DataStore.put(DataStore.Key.NUMBER_OF_VOICEMAILS, 0);
	                        ServiceConnectionManager.cancelVoicemails();
						}
	                } else {
	                    MyUtils.showNonCancellableOKDialog(SipHome.this, R.string.network_not_available, R.string.try_again);
	                }
	            }
			}

            //Adding action back to answer
            if (getIntent() != null)
                getIntent().setAction("android.intent.action.ANSWER");

			// The drawer menu is rebuilt on every successful resume.
			MenuDrawerHelper.setupMenu();


			// A waiting call is placed and the activity finished; with no number, a registration
			// complete dialog is shown instead. Either way the flag is cleared.
			if (isWaitingToMakeCall) {
				if (!TextUtils.isEmpty(isWaitingToCallNumber)) {
					ServiceConnectionManager.placeCall(isWaitingToCallNumber, this, true);
					finish();
				} else {
					MyUtils.showNonCancellableOKDialog(SipHome.this, getResources().getString(R.string.registration_complete), getResources().getString(R.string.ready_to_make_call));
				}
				isWaitingToMakeCall = false;
			}

			// The state is read again because the earlier check already returned when setup was
			// incomplete; this branch starts the configuration service only if the state changed
			// in between.
			if ((setupState = DataStore.get(DataStore.Key.REGISTRATION_STATE)) != RegistrationState.SETUP_COMPLETE) {
				setupReceiver();
				
				// On Android 10 and later the V2 service is started in the foreground, on 8.0 to 9
				// the older service in the foreground, and below that as a plain service.
				if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ) {
					startForegroundService(new Intent(this, ConfigurationServiceV2.class));
				} else if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					startForegroundService(new Intent(this, ConfigurationService.class));
				} else {
					startService(new Intent(this, ConfigurationService.class));
				}
			} else if (!LinphoneService.isReady()) {
				ServiceConnectionManager.wakeUpTheService(this, false);
			}
		}

	}

	/**
	 * Restores the saved tab position, defaulting to 0 (messages) when none was saved.
	 */
	private void restoreCurrentTab() {
		int index = restoreState.getInt(BUNDLE_TAB_POSITION, -1);
		if (index < 0) {
			index = 0;
		}
		setCurrentView(index, false);
	}

	public void setCurrentView(int index, boolean smoothScroll) {
		mViewPager.setCurrentItem(index, smoothScroll);

	}

	/**
	 * Back moves one tab to the left, e.g. dialer (2) to contacts (1); only on messages (0), where
	 * the next tab would be -1, does back leave the activity.
	 */
	@Override
	public void onBackPressed() {
		int currentTab = mViewPager.getCurrentItem();
		if (currentTab < TAB_ID_VVM) {
			int nextTab = currentTab - 1;
			if (nextTab > -1) {
				setCurrentView(nextTab, true);
				return;
			}
		} else {
			int nextTab = currentTab - 1;
			if (nextTab > -1) {
				setCurrentView(nextTab, true);
				return;
			}
		}
		super.onBackPressed();
    }

	/**
	 * Any non-null value turns on text dialing at the dialer's next attach, after which it is
	 * reset to null.
	 */
	public String initDialerWithText = null;

	public Fragment getCurrentFragment() {
		if (mViewPager != null) {
			return getFragmentAt(mViewPager.getCurrentItem());
		}
		return null;
	}

	/**
	 * Returns the fragment captured in onAttachFragment for the position, or null before it
	 * attaches; any position outside 0 to 3 throws IllegalStateException.
	 */
	public Fragment getFragmentAt(int position) {
		if (position == TAB_ID_DIALER) {
			return mDialpadFragment;
		}
		else if (position == TAB_ID_CONTACTS) {
			return mContactsListFragment;
		}
		else if (position == TAB_ID_MESSAGES) {
			return mMessagesFragment;
		}
		else if (position == TAB_ID_VVM) {
			return voicemailFragment;
		}

		throw new IllegalStateException("Unknown fragment index: " + position);
	}
	
	/**
	 * Stores each tab fragment as it attaches; when that fragment belongs to the tab chosen at
	 * launch and the pager is on it, it is marked visible, the title is set and initTabId is reset
	 * to 0. Example: a DIALER intent sets initTabId 2, and the dialer attaching with the pager on
	 * 2 gets the call title.
	 */
	@Override
	public void onAttachFragment(@NotNull Fragment fragment) {
		Log.i("-- onAttachFragment()");

		// -1 when the pager does not exist yet, null when the adapter does not; the null check
		// before each comparison avoids unboxing a null.
		Integer actualTab = (mViewPager != null) ? mViewPager.getCurrentItem() : -1;

		// Fragments can attach before onCreate has built the adapter, for example when restored
		// from saved state; then no fragment is marked visible.
		actualTab = (mTabsAdapter != null) ? actualTab : null;

		if (fragment instanceof DialerFragment) {
			mDialpadFragment = (DialerFragment) fragment;

			if (actualTab!= null && initTabId == actualTab && actualTab == TAB_ID_DIALER) {
				mDialpadFragment.onVisibilityChanged(true);
				// change title
				setActionBarTitle(getResources().getString(R.string.call), R.drawable.tab_phone);
				// 0 is also TAB_ID_MESSAGES, so a later messages attach while the pager is on tab
				// 0 still passes the check.
				initTabId = 0;
			}

			if( initDialerWithText != null ){
				mDialpadFragment.setTextDialing(true);
				initDialerWithText = null;
			}

		} else if (fragment instanceof ConversationsListFragment) {
			mMessagesFragment = (ConversationsListFragment) fragment;

			if (actualTab!= null && initTabId == actualTab && actualTab == TAB_ID_MESSAGES) {
				mMessagesFragment.onVisibilityChanged(true);
				// change title
				setActionBarTitle(getResources().getString(R.string.messages_tab_name_text), R.drawable.tab_messages);
				initTabId = 0;
			}

		} else if (fragment instanceof ContactsListFragment) {
            mContactsListFragment = (ContactsListFragment) fragment;

			if (actualTab!= null && initTabId == actualTab && actualTab == TAB_ID_CONTACTS) {
				mContactsListFragment.onVisibilityChanged(true);
				// change title
				setActionBarTitle(getResources().getString(R.string.contacts), R.drawable.tab_contacts);
				initTabId = 0;
			}

		} else if (fragment instanceof VoiceMailFragment) {
			voicemailFragment = (VoiceMailFragment) fragment;

            if (actualTab!= null && actualTab == initTabId && actualTab == TAB_ID_VVM) {
                // change title
                setActionBarTitle("VoiceMail", R.drawable.voicemail_icon_blue);
				initTabId = 0;
            }

		}
	}

	/**
	 * Only fragments implementing ViewPagerVisibilityListener are told; a null fragment fails
	 * instanceof, and an unknown position's exception is logged.
	 */
	private void sendFragmentVisibilityChange(int position, boolean visibility) {
		try {
            Fragment fragment = getFragmentAt(position);
            if (fragment instanceof ViewPagerVisibilityListener) {
                ((ViewPagerVisibilityListener) fragment).onVisibilityChanged(visibility);
            }
        } catch (IllegalStateException e) {
            Log.e("Fragment not anymore managed");
        }
    }
	
    /**
     * Refreshes every messaging widget: its button opens the splash action through an immutable
     * PendingIntent, its counter shows missedCallCount, and the counter layout is hidden when the
     * count is below 1. A null context does nothing.
     */
    public static void updateWidget(Context ctx) {
        Log.i("-- updateWidget(Context ctx)");
        if(ctx == null) return;
        AppWidgetManager ag =  AppWidgetManager.getInstance(ctx);
        int[] ids = ag.getAppWidgetIds(new ComponentName(ctx,MessagingAppWidgetProvider.class));
        Log.e("-- missedCallCount = "+missedCallCount);
        for (int appWidgetId : ids) {
            RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.messaging_appwidget);
			{
				Intent intent = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				// All widgets share request code 0 with the same intent.
				views.setOnClickPendingIntent(R.id.button, PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE));
			}

            //Show the missed call count
            views.setTextViewText(R.id.counter, "" + missedCallCount);

            // 0 or less hides the badge; 1 or more shows it.
            if (missedCallCount < 1) {
                views.setViewVisibility(R.id.counter_layout, View.GONE);
            } else {
                views.setViewVisibility(R.id.counter_layout, View.VISIBLE);
            }

            ag.updateAppWidget(appWidgetId, views);
        }
    }
	
	/**
	 * Zeroes the count and, when the notification manager has a context, refreshes the widgets and
	 * stores 0 under WIDGET_COUNTER.
	 */
	public static void clearMissedCallCount() {
        Log.i("clearMissedCallCount() ");
		missedCallCount = 0;
		if (StatusBarNotificationManager.getContext() != null) {
			updateWidget(StatusBarNotificationManager.getContext());
			SipConfigManager.setPreferenceIntegerValue(StatusBarNotificationManager.getContext(), "WIDGET_COUNTER", missedCallCount);
		}
	}
	
	/**
	 * The free-SIM item opens a browser URL built from the protocol, web host, path, campaign
	 * parameters and the stored access token; any other item toggles the drawer.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.get_free_sim:{
				FirebaseTracking.reportButtonClick(getApplicationContext(),"sim_header_tap");
				SharedPreferencesAuthTokenStorage storage = new SharedPreferencesAuthTokenStorage(mContext);
				// The access token goes into the URL as the accessToken query parameter.
				String url = mContext.getString(R.string.PROTOCOL) + "://" + getResources().getString(R.string.WEB_URL) +  getResources().getString(R.string.get_free_sim_url_us)
						+ "?utm_source=OTT&utm_medium=Android&utm_campaign=Header&utm_term=GET_FREE_SIM"
						+ String.format("&accessToken=%s", storage.getAccessToken());
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				browserIntent.setData(Uri.parse(url));
				startActivity(browserIntent);
				break;
			}
			default:
				mMenuDrawerHelper.toggleView(null);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	/**
	 * Adds a leading space before the title; does nothing while ab is null.
	 */
	public static void setActionBarTitle(String title, int iconDrawable) {
		if (ab != null) {
			ab.setTitle(" " + title);
			ab.setIcon(iconDrawable);
		}
	}

	/**
	 * Looks up the media store DATA column for the URI and returns the first row's value; returns
	 * null when there is no cursor or on any error, and always closes the cursor.
	 */
	private String getRealPathFromUri(SipHome context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				return cursor.getString(column_index);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	/**
	 * Opens a message thread through the implicit MESSAGES action, which the MESSAGES branch of
	 * onResume turns into a MessageActivity launch.
	 */
	private void goToMessageThread(String query, String full_sender, String body, String group_id, String receiver, int id) {

		Bundle bundle = new Bundle();
		bundle.putString("body", body);
		// Messages marked SELF were sent by this user, so the receiver is used as the conversation
		// partner.
		if (!full_sender.equals("SELF")) {
			bundle.putString("sender", full_sender);
		} else {
			bundle.putString("sender", receiver);
		}
		bundle.putString("group_id", group_id);
		bundle.putInt("id", id);
		bundle.putString("query",query);

		String action = "com.telvelix.phone.phone.action.MESSAGES";
		Intent intent = new Intent(action).putExtras(bundle);
		intent.putExtras(bundle);

		startActivity(intent);

	}
}
