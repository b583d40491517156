/*
 * Wires a SearchView to the SMS provider. The constructor installs a two-line suggestions adapter
 * and every listener, so a subclass only answers the abstract methods. Each text change reruns the
 * query and swaps the adapter's cursor, while opening, closing and picking a suggestion reach the
 * optional hooks. appear, vanish and close drive the view from outside.
 */
package com.telvelix.phone.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

/**
 * Searches the messages from a SearchView: each query text runs getSelection() with getQueries()
 * as its arguments on the messages of getQueryType() ("all", or a box such as "inbox"), and the
 * matches are offered as the SearchView's suggestions; picking one calls onSelection.
 */
public abstract class SearchingHelper implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
    /**
     * The aliases give the adapter the column names it binds. group_id is the thread, and
     * full_sender and receiver both carry the address column.
     */
    private static final String[] COLUMNS = {Telephony.Sms._ID, Telephony.Sms.THREAD_ID + " AS group_id",
            Telephony.Sms.ADDRESS + " AS full_sender", Telephony.Sms.ADDRESS + " AS receiver", Telephony.Sms.BODY};

    private final Activity activity;
    private final SearchView searchView;

    public SearchingHelper(Activity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
        // The adapter starts with no cursor. full_sender fills the first text line and the body
        // the second, and flags 0 register no content observer.
        searchView.setSuggestionsAdapter(new SimpleCursorAdapter(activity, android.R.layout.simple_list_item_2, null,
                new String[] {"full_sender", Telephony.Sms.BODY}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
        searchView.setOnQueryTextListener(this);
        searchView.setOnSuggestionListener(this);
        searchView.setOnSearchClickListener(v -> onSearchOpen());
        // Returning false lets the SearchView finish its own close after the hook runs.
        searchView.setOnCloseListener(() -> {
            onSearchClose();
            return false;
        });
        // The maximum width is a share of the screen width, for example 1080 px times 0.5 gives
        // 540 px.
        searchView.setMaxWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * getWidthRatio()));
        // The platform's search icon id is looked up by name at run time. It may not exist, hence
        // the null check.
        ImageView icon = searchView.findViewById(activity.getResources().getIdentifier("search_button", "id", "android"));
        if (icon != null) {
            icon.setColorFilter(getIconColor());
        }
    }

    public abstract void onInternalError(Exception exception);

    public abstract void onQueryText(String query);

    public abstract String[] getQueries(String query);

    public abstract String getSelection();

    public abstract String getQueryType();

    public abstract int getIconColor();

    public abstract float getWidthRatio();

    public void onSearchOpen() {
    }

    public void onSearchClose() {
    }

    public void onSelection(int position, SearchView searchView) {
    }

    @Override
    public boolean onQueryTextChange(String query) {
        onQueryText(query);
        // The array the subclass returns is changed in place: each term is wrapped for LIKE, so
        // "ann" becomes "%ann%". Its length must match the placeholders in getSelection().
        String[] args = getQueries(query);
        for (int i = 0; i < args.length; i++) {
            args[i] = "%" + args[i] + "%";
        }
        // Any type other than "all" is appended as a path, for example "inbox" gives the SMS URI
        // followed by "/inbox".
        Uri messages = "all".equals(getQueryType()) ? Telephony.Sms.CONTENT_URI
                : Uri.withAppendedPath(Telephony.Sms.CONTENT_URI, getQueryType());
        try {
            // An empty query sets a null cursor, which clears the suggestions without querying.
            // changeCursor also closes the cursor it replaces.
            Cursor found = query.isEmpty() ? null
                    : activity.getContentResolver().query(messages, COLUMNS, getSelection(), args, Telephony.Sms.DEFAULT_SORT_ORDER);
            ((CursorAdapter) searchView.getSuggestionsAdapter()).changeCursor(found);
        } catch (RuntimeException e) {
            // For example, missing SMS permission or a bad selection ends up here, and the
            // suggestions keep their previous cursor.
            onInternalError(e);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting reruns the same search and returns true, so the SearchView does not launch
        // its own search.
        return onQueryTextChange(query);
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        onSelection(position, searchView);
        // Returning true tells the SearchView the click is handled, so it does not change the
        // query text itself.
        return true;
    }

    public void appear() {
        searchView.setVisibility(View.VISIBLE);
    }

    public void vanish() {
        // Closing first clears the query, which empties the suggestions, and collapses the view
        // before it is hidden.
        close();
        searchView.setVisibility(View.GONE);
    }

    public void close() {
        // Passing false clears the text without submitting, though onQueryTextChange still runs
        // with "".
        searchView.setQuery("", false);
        searchView.setIconified(true);
    }
}
