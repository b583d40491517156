package com.telvelix.phone.ui.messages;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.TabPageFragment;

/**
 * The messages tab of the main screen.
 */
public class ConversationsListFragment extends TabPageFragment {
    public ConversationsListFragment() {
        super(R.string.messages_tab_name_text);
    }
}
