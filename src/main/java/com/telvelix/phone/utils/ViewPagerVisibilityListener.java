package com.telvelix.phone.utils;

/**
 * A page of the main screen's pager that is told when it comes into view or leaves it.
 */
public interface ViewPagerVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
