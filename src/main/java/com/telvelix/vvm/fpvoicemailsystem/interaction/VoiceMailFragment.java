package com.telvelix.vvm.fpvoicemailsystem.interaction;

import com.telvelix.ott.R;
import com.telvelix.phone.ui.TabPageFragment;

/**
 * The voicemail tab of the main screen.
 */
public class VoiceMailFragment extends TabPageFragment {
    public VoiceMailFragment() {
        super(R.string.voicemail_tab_name);
    }
}
