package com.telvelix.phone.ui.calllog;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.TabPageFragment;

/**
 * The contacts tab of the main screen.
 */
public class ContactsListFragment extends TabPageFragment {
    public ContactsListFragment() {
        super(R.string.contacts);
    }
}
