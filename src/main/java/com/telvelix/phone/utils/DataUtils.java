package com.telvelix.phone.utils;

import android.content.ComponentName;

public class DataUtils {
    /** The activity that shows the app's home screen now. */
    public static ComponentName componentName;

    public static void setComponentName(ComponentName name) {
        componentName = name;
    }
}
