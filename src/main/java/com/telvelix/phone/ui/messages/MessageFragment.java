/*
 * Builds the argument bundle for a message thread and, when the fragment is shown, lists some of
 * those arguments in a plain padded TextView. createBundleForFromContact fills the number, name,
 * contact id and group id. onCreateView reads only the name, "body", "SHARED_TEXT" and
 * "ATTACHMENT" entries, in that order.
 */
package com.telvelix.phone.ui.messages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A message thread with one contact: who it is with, the message found, and the text or attachment being shared.
 */
public class MessageFragment extends Fragment {
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String CONTACT_ID = "contact_id";
    private static final String GROUP_ID = "group_id";

    /**
     * Hand the result to setArguments before the fragment is shown. A null value is still stored
     * under its key, and onCreateView skips it.
     */
    public static Bundle createBundleForFromContact(String number, String name, String contactId, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString(NUMBER, number);
        bundle.putString(NAME, name);
        bundle.putString(CONTACT_ID, contactId);
        bundle.putString(GROUP_ID, groupId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        StringBuilder text = new StringBuilder();
        // The array order is the display order, and each shown value ends with a newline. With
        // only a name "Ann" and body "Hi", the text is "Ann\nHi\n"; with no arguments it is empty.
        for (String key : new String[] {NAME, "body", "SHARED_TEXT", "ATTACHMENT"}) {
            if (args != null && args.getString(key) != null) {
                text.append(args.getString(key)).append('\n');
            }
        }
        TextView view = new TextView(getContext());
        // setPadding takes pixels, so the gap is 32 px on each side whatever the screen density.
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        return view;
    }
}
