package com.telvelix.phone.ui.dialpad;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.TabPageFragment;

/**
 * The dialer tab of the main screen.
 */
public class DialerFragment extends TabPageFragment {
    public DialerFragment() {
        super(R.string.tab_dialer);
    }

    /** Whether the dialer was opened to type a number, rather than to show the call log. */
    private boolean textDialing;

    public void setTextDialing(boolean textDialing) {
        this.textDialing = textDialing;
    }
}
