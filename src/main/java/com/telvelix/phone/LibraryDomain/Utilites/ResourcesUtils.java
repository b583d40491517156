/*
 * Gives version-aware access to drawables, strings, colours, integers, phone-number formatting and
 * the task description, bound to a context. access() builds a new anonymous subclass on every
 * call. Before Lollipop it goes through the Resources getters and formats numbers without a
 * country; from Lollipop on it uses the Context getters and the default locale's country, and it
 * sets a task description. The two branches cover every SDK level, so the returned object always
 * has its context set.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;
import android.telephony.PhoneNumberUtils;

import com.telvelix.phone.R;

import java.util.Locale;

/**
 * ResourceUtils - utilities to access resources along with compatibility
 */
abstract public class ResourcesUtils
{
    private static ResourcesUtils ourSingleton = null;

    protected Context myContext;

    private static ResourcesUtils getResourceInstance(Context context)
    {
        ResourcesUtils result = null;

        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP )
        {
            result = new ResourcesUtils()
            {

                @Override
                public final Drawable getDrawable(int resourceId)
                {
                    // Context.getDrawable needs API 21, so this branch uses
                    // Resources.getDrawable(int).
                    return myContext.getResources().getDrawable(resourceId);

                }

                @Override
                public final String getString(int resourceId)
                {
                    return myContext.getResources().getString(resourceId);
                }

                @Override
                public final String getString(int resourceId, Object...params)
                {
                    return myContext.getString(resourceId, params);
                }

                @Override
                public final String getFormatPhoneNumber(String phoneNumber)
                {
                    // formatNumber with a country argument needs API 21, so this branch uses the
                    // older one-argument form.
                    return PhoneNumberUtils.formatNumber(phoneNumber);
                }

                @Override
                public final int getColor(int resourceId)
                {
                    return myContext.getResources().getColor(resourceId);
                }

                @Override
                public final int getInt(int resourceId)
                {
                    return myContext.getResources().getInteger(resourceId);
                }

                @Override
                public final void setMainTaskDescription()
                {
                    // just unimplemented - too old a version for this, also not sure it's important
                }
            };
        }
        else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
        {
            result = new ResourcesUtils()
            {
                @Override
                public final Drawable getDrawable(int resourceId)
                {
                    return myContext.getDrawable(resourceId);
                }

                @Override
                public final String getString(int resourceId)
                {
                    return myContext.getString(resourceId);
                }

                @Override
                public final String getString(int resourceId, Object...params)
                {
                    return myContext.getString(resourceId, params);
                }

                @Override
                public final String getFormatPhoneNumber(String phoneNumber)
                {
                    // The country comes from the default locale, e.g. a US locale passes "US".
                    // formatNumber returns null when it cannot format the number.
                    return PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
                }

                @Override
                public final int getColor(int resourceId)
                {
                    return myContext.getResources().getColor(resourceId);
                }

                @Override
                public final int getInt(int resourceId)
                {
                    return myContext.getResources().getInteger(resourceId);
                }


                @Override
                public final void setMainTaskDescription()
                {
                    // Only an Activity has a task description, so any other context leaves this a
                    // no-op.
                    if( getContext() instanceof Activity)
                    {
                        String label = getString(R.string.taskDesMyTelvelix);
                        // decodeResource gives null when the resource is not a decodable bitmap,
                        // in which case the description carries no icon.
                        Bitmap icon = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.myfp2_icon);
                        int colorPrimary = getColor(R.color.fp_bg_darl);

                        ActivityManager.TaskDescription taskDescription;
                        // Label, icon bitmap and primary colour all come from app resources, read
                        // through this same instance.
                        taskDescription = new ActivityManager.TaskDescription(label, icon, colorPrimary);

                        ((Activity) getContext()).setTaskDescription(taskDescription);
                    }
                }
            };
        }

        // Every instance returned by access() gets the caller's context here, and all getters read
        // it.
        result.setContext(context);
        return result;
    }

    public ResourcesUtils() {}

    /**
     * Each call allocates a new instance; nothing is cached between calls.
     */
    public static ResourcesUtils access(Context callingContext)
    {
        return getResourceInstance(callingContext);
    }

    /**
     * Each abstract getter is implemented separately in both SDK branches of
     * getResourceInstance().
     */
    public abstract Drawable getDrawable(@DrawableRes int resourceId);
    public abstract String getString(@StringRes int resourceId);
    public abstract String getString(@StringRes int resourceId, Object... params);
    public abstract String getFormatPhoneNumber(String phoneNumber);
    public abstract int getColor(@ColorRes int resourceId);
    @SuppressWarnings("unused")
    public abstract int getInt(@IntegerRes int resourceId);

    public abstract void setMainTaskDescription();

    /**
     * The anonymous subclasses read myContext through this field, so a context changed here
     * affects later calls on the same instance.
     */
    public void setContext(Context context) {myContext = context;}
    @SuppressWarnings("WeakerAccess")
    public Context getContext() {return myContext;}

    /**
     * Maps a country code to a currency code, e.g. "GB" gives "GBP". Any code other than ES, US or
     * GB gives null, and a null code throws NullPointerException from the string switch.
     */
    public String getCurrencyCode(String countryCode)
    {
        String result;
        switch( countryCode )
        {
            case "ES": // spain
                result = "EUR";
                break;

            case "US": // usa
                result = "USD";
                break;

            case "GB": //uk
                result = "GBP";
                break;

            default:
                result = null;
                break;
        }
        return result;
    }
}
