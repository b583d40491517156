package com.telvelix.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telvelix.phone.utils.ViewPagerVisibilityListener;

/**
 * A page of the main screen's tabs, showing its name; when it becomes visible it tells the main
 * screen its name, for the title.
 */
public class TabPageFragment extends Fragment implements ViewPagerVisibilityListener {
    private final int label;

    protected TabPageFragment(int label) {
        this.label = label;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(label);
        return view;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (visible && getActivity() != null) {
            getActivity().sendBroadcast(new Intent("com.telvelix.phone.action.ACTION_TAB_SELECTED")
                    .putExtra("TAB_NAME", getString(label)));
        }
    }
}
