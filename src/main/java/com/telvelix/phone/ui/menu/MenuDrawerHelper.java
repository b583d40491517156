/*
 * Wires the main screen's menu drawer: the constructor hooks the account, billing and support
 * entries so each replaces the drawer's content fragment, and records itself as the current
 * helper. Before opening the drawer, toggleView republishes the stored access token under
 * ACCESS_DATA through setupMenu.
 */
package com.telvelix.phone.ui.menu;

import android.app.Activity;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.ott.R;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Root.AccountFragment;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Root.BillingFragment;
import com.telvelix.phone.LibraryDomain.UI.Fragments.Root.SupportFragment;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.utils.Log;

/**
 * The main screen's menu drawer (R.id.menu_drawer_layout): the account dashboard, billing and
 * support screens. Their commands read the logged-in account's token from ACCESS_DATA.
 */
public class MenuDrawerHelper {
    /**
     * The helper constructed last; the static setupMenu reads the token through this helper's
     * activity and does nothing while it is null.
     */
    private static MenuDrawerHelper current;

    private final FragmentActivity activity;
    private final DrawerLayout drawer;

    public MenuDrawerHelper(Activity activity, TelveLix acl) {
        // The activity must be a FragmentActivity whose layout holds the drawer and the three menu
        // entries, or construction fails.
        this.activity = (FragmentActivity) activity;
        this.drawer = activity.findViewById(R.id.menu_drawer_layout);
        current = this;
        activity.findViewById(R.id.menu_account).setOnClickListener(v -> show(AccountFragment.newInstance()));
        activity.findViewById(R.id.menu_billing).setOnClickListener(v -> show(BillingFragment.newInstance(null)));
        activity.findViewById(R.id.menu_support).setOnClickListener(v -> show(SupportFragment.newInstance()));
    }

    /** Opens the drawer for "open"; otherwise opens it when closed and closes it when open. */
    public void toggleView(String state) {
        // Open with any state but "open" closes; open with "open" does nothing; closed with any
        // state refreshes the token, shows the account screen if the content area is empty, then
        // opens.
        if (drawer.isDrawerOpen(Gravity.START) && !"open".equals(state)) {
            drawer.closeDrawer(Gravity.START);
        } else if (!drawer.isDrawerOpen(Gravity.START)) {
            setupMenu();
            if (activity.getSupportFragmentManager().findFragmentById(R.id.menu_drawer_content) == null) {
                show(AccountFragment.newInstance());
            }
            drawer.openDrawer(Gravity.START);
        }
    }

    /** Hands the logged-in account's token to the drawer's screens. */
    public static void setupMenu() {
        if (current == null) {
            return;
        }
        try {
            DataExchangeCenter.access(new DataExchangeCenterFlags().Command()).getOrCreate("ACCESS_DATA")
                    .set(new Data().put("M_ACCESS_TOKEN", new SharedPreferencesAuthTokenStorage(current.activity).getAccessToken()));
        } catch (Exception e) {
            // A failure to publish the token is only logged, so opening the drawer goes ahead.
            Log.e("MenuDrawerHelper: no access data", e);
        }
    }

    private void show(Fragment screen) {
        // commitAllowingStateLoss lets a menu click commit even after the activity saved its
        // state, where commit() would throw.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.menu_drawer_content, screen).commitAllowingStateLoss();
    }
}
