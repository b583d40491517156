/*
 * Hosts the services list inside a tabbed pager and reacts to connectivity changes. onCreate sets
 * up the toolbar with a back arrow, puts one FpServicesListFragment page into a ViewPager linked
 * to the TabLayout, and subscribes to the CONNECTION_STATE exchanger so that a no-internet banner
 * follows the M_CONNECTEDb flag. onClick closes the screen when the view clicked is the go-back
 * button.
 */
package com.telvelix.phone.LibraryDomain.UI.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Dependent.FpServicesListFragment;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.HumanReadableUtil;
import com.telvelix.phone.LibraryDomain.Utilites.ProgressDialogHandler;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.SpiceManagerNetRequester;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManageServicesActivity extends AppCompatActivity implements View.OnClickListener, Syms {

  private ArrayList<Map<String, Object>> mapper = new ArrayList<>();
  private SwipeRefreshLayout mySwipeRefreshLayout;
  private ListView myListView;
  private ArrayAdapter<Map<String, Object>> myServiceListAdapter;
  private List<JSONObject> myServices;
  /**
   * Activity-scoped data center; the connection subscription in onCreate is made through it.
   */
  private DataExchangeCenter myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Activity());
  private DataExchanger myVasListEx;
  private SpiceManagerNetRequester myNetRequest;
  private HashMap<String, View> mySkuToViewMap = new HashMap<String, View>();
  private String myAccessToken;
  private AndroidBindHelper myBinder;
  private ArrayAdapter<JSONObject> listAdapter;
  private DataExchangerCallback vas_list_responder;
  private DataExchangeCenter vas_access;
  private ArrayList<JSONObject> subJsonList;
  private ArrayList<JSONObject> availJsonList;
  private DataExchangerCallback myVasListCallback;
  private final HumanReadableUtil myHumanReadableUtil = HumanReadableUtil.of();
  private final ResourcesUtils myResourcesUtils = ResourcesUtils.access(this);
  private AndroidCentralizedCommandHelper myHelper;
  private DataExchangerCallback myConnectionCallback;
  /**
   * Created at field level with this activity, before onCreate runs.
   */
  private CommonBehaviorUtils myCommonBehavior = CommonBehaviorUtils.of(this);
  private ProgressDialog myProgressDialog;
  private AlertDialog myAlertDialog;
  private ProgressDialogHandler myProgressDialogHandler;
  private Runnable myRemoveDataExchangeCallbacks;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_manage_services);
    // Created before the connection callback is enrolled, because that callback finds the banner
    // view through myHelper.
    myHelper = new AndroidCentralizedCommandHelper(this);
    
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    toolbar.setTitleTextColor(Color.WHITE);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    final TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
    // The first colour is for unselected tabs and the second for the selected tab.
    tabLayout.setTabTextColors(0xFF353535, Color.WHITE);

    ViewPager mViewPager = (ViewPager) findViewById(R.id.viewPager);
    FragmentManager fm = getSupportFragmentManager();
    // The array is captured by the adapter below, so the pager gets its page count and its pages
    // from it.
    Fragment [] fragments = new Fragment [] {
        FpServicesListFragment.createFragment()
    };

    // FragmentPagerAdapter keeps the page fragments in the fragment manager once they are created,
    // and getItem is asked only for positions below getCount.
    mViewPager.setAdapter(new FragmentPagerAdapter(fm) {

      @Override
      public Fragment getItem (int i) {
        return fragments[i] ;
      }

      @Override
      public int getCount () {
        return fragments.length;
      }

      @Override
      public CharSequence getPageTitle(int position) {
        // Titles come from resources for positions 0 and 1; any other position falls back to the
        // superclass title, which is null by default.
        switch (position) {
          case 0:
            return myResourcesUtils.getString(R.string.manage_services_first_tab);
          case 1:
            return myResourcesUtils.getString(R.string.manage_services_second_tab);
          default:
            return super.getPageTitle(position);
        }
      }

    });
    // Linking after the adapter is set lets the TabLayout build one tab per page, with each tab's
    // text taken from getPageTitle.
    tabLayout.setupWithViewPager(mViewPager);

    // Enrolls through enrollIfNotFound and passes in the current myConnectionCallback, storing
    // whatever callback the call returns.
    this.myConnectionCallback = this.myAccess.getOrCreate(
      "CONNECTION_STATE"
    ).enrollIfNotFound(
      true,
      this.myConnectionCallback,
      new DataExchangerCallback() {
        @Override
        public void Modified(DataExchangeModified dataExchangeModified) {

          try {
            Data dat = dataExchangeModified.getNew();
            // Only the banner is toggled here; the rest of the screen stays enabled. A missing key
            // throws, the exception is printed, and the banner keeps its state.
            boolean flag  = dat.getJson().getBoolean("M_CONNECTEDb");

            ((View)
                myHelper.findById(R.id.no_internet_display)
            ).setVisibility(!flag ? View.VISIBLE : View.GONE);

          } catch (Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    );
  }

  @Override
  public void onClick(View v) {
    // Compares by view id, so any view carrying go_back_btn that has this activity as its listener
    // closes the screen.
    if (R.id.go_back_btn==v.getId()) {
      this.finish();
    }
  }
}
