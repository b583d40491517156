package com.telvelix.phone.utils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.telvelix.phone.R;
import com.telvelix.phone.utils.DataStore;

public class MessagingAppWidgetProvider extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Create an Intent to launch the home splash screen
            Intent i1 = new Intent("com.telvelix.phone.ui.action.HOME_SPLASH");
            i1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 and an identical intent are used for every widget, so all of them
            // share one PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, i1, PendingIntent.FLAG_IMMUTABLE);

            // Get the layout for the App Widget and attach an on-click listener
            // to the button
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.messaging_appwidget);
            views.setOnClickPendingIntent(R.id.button, pendingIntent);
            // One stored counter drives every widget instance.
            Integer count = (Integer) DataStore.get(DataStore.Key.WIDGET_COUNTER);
            views.setTextViewText(R.id.counter,count.toString());
            // The text is set even when zero, but a count of zero or less hides the whole counter
            // layout.
            if (count <= 0) {
                views.setViewVisibility(R.id.counter_layout, View.GONE);
            } else {
                views.setViewVisibility(R.id.counter_layout, View.VISIBLE);
            }

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
