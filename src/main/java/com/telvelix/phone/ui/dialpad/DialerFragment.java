package com.telvelix.phone.ui.dialpad;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.TabPageFragment;

/**
 * The dialer tab of the main screen, showing the number that the main screen's intent brings
 * (its "phoneNumber" extra).
 */
public class DialerFragment extends TabPageFragment {
    public DialerFragment() {
        super(R.string.tab_dialer);
    }

    /** Whether the dialer was opened in text mode (the call log action) rather than for digits (the dialer action). */
    private boolean textDialing;

    public void setTextDialing(boolean textDialing) {
        this.textDialing = textDialing;
        showNumber();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        showNumber();
    }

    private void showNumber() {
        String number = getActivity() == null ? null : getActivity().getIntent().getStringExtra("phoneNumber");
        if (number != null && getView() != null) {
            ((TextView) getView()).setText(getString(R.string.tab_dialer) + "\n" + number);
        }
    }
}
