package com.telvelix.phone.ui.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.ott.R;
import com.telvelix.phone.ui.login.WebViewActivity;

/**
 * The main screen's menu drawer: the account's pages on the web site.
 */
public class MenuDrawerHelper {
    private static MenuDrawerHelper current;

    private final Activity activity;
    private AlertDialog drawer;

    public MenuDrawerHelper(Activity activity, TelveLix acl) {
        this.activity = activity;
        current = this;
    }

    /** Opens the drawer for "open"; otherwise opens it when closed and closes it when open. */
    public void toggleView(String state) {
        if (drawer != null && drawer.isShowing() && !"open".equals(state)) {
            drawer.dismiss();
        } else if (drawer == null || !drawer.isShowing()) {
            open();
        }
    }

    /** Builds the drawer's entries again, e.g. when new offers came in. */
    public static void setupMenu() {
        if (current != null && current.drawer != null && current.drawer.isShowing()) {
            current.drawer.dismiss();
            current.open();
        }
    }

    private void open() {
        final String[] paths = {"/plan", "/services", "/international"};
        drawer = new AlertDialog.Builder(activity)
                .setTitle(R.string.menu)
                .setItems(R.array.menu_drawer_items, (dialog, which) -> activity.startActivity(
                        new Intent(activity, WebViewActivity.class)
                                .putExtra("path", activity.getString(R.string.MY_WEB_URL) + paths[which])
                                .putExtra("backButtonEnabled", true)))
                .show();
    }
}
