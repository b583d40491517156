/*
 * Wraps one private SharedPreferences file, named by the key given at construction, behind the
 * typed store contract. open() must come first: it loads the preferences and, if asked, an editor.
 * put() and erase() stage changes on that editor, get() reads through the preferences, and close()
 * applies the staged changes. Without open(), reads return null and writes are ignored.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.NonNull;

public class PreferencesAdapter implements PreferenceAdapterInterface
{
    private String myFileKey;
    private Context myContext;
    private SharedPreferences myReader;
    private SharedPreferences.Editor myWriter;

    public PreferencesAdapter(Context context, String fileKey)
    {
        myContext = context;
        myFileKey = fileKey;
    }

    @Override
    public boolean open(boolean reader, boolean writer)
    {
        // The preferences are fetched whatever the reader flag says, so get() works after any
        // open() call.
        myReader = myContext.getSharedPreferences(myFileKey, Context.MODE_PRIVATE);

        if( writer )
        {
            myWriter = myReader.edit();
        }

        return true;
    }

    @Override
    public boolean close()
    {
        boolean result = false;

        if( null != myWriter )
        {
            // Staged puts and clears take effect only when apply() runs, which saves them without
            // blocking the caller.
            myWriter.apply();
            result = true;
        }
        return result;
    }

    @Override
    public <T> void put(String key, T value) throws ClassCastException
    {
        if( null != myWriter )
        {
            // Dispatch is on the exact runtime class, so only boxed Boolean, String, Float,
            // Integer and Long values are stored. Any other type throws ClassCastException, and a
            // null value fails at getClass().
            if( value.getClass().equals(Boolean.class) )
            {
                myWriter.putBoolean(key,((Boolean)value));
            }
            else if( value.getClass().equals(String.class) )
            {
                myWriter.putString(key,((String)value));
            }
            else if( value.getClass().equals(Float.class) )
            {
                myWriter.putFloat(key,((Float)value));
            }
            else if( value.getClass().equals(Integer.class) )
            {
                myWriter.putInt(key,((Integer)value));
            }
            else if( value.getClass().equals(Long.class) )
            {
                myWriter.putLong(key,((Long)value));
            }
            else
            {
                throw new ClassCastException("unsupported type");
            }

        }
    }

    @Override
    public <T> T get(String key, @NonNull T defaultValue)
    {
        T result = null;
        if( null != myReader )
        {
            // The default's class picks the typed getter, e.g. get("n", 0) calls getInt and
            // returns an Integer. If the stored value has another type, SharedPreferences throws
            // ClassCastException.
            if( defaultValue.getClass().equals(Boolean.class) )
            {
                result = (T) (Boolean) myReader.getBoolean(key,((Boolean)defaultValue));
            }
            else if( defaultValue.getClass().equals(String.class) )
            {
                result = (T) myReader.getString(key,((String)defaultValue));
            }
            else if( defaultValue.getClass().equals(Float.class) )
            {
                result = (T) (Float) myReader.getFloat(key,((Float)defaultValue));
            }
            else if( defaultValue.getClass().equals(Integer.class) )
            {
                result = (T) (Integer)myReader.getInt(key,((Integer)defaultValue));
            }
            else if( defaultValue.getClass().equals(Long.class) )
            {
                result = (T) (Long)myReader.getLong(key,((Long)defaultValue));
            }
            else
            {
                throw new ClassCastException("unsupported type");
            }
        }
        return result;
    }

    @Override
    public boolean erase()
    {
        boolean result = false;

        if( null != myWriter )
        {
            // clear() only stages removal of every key in the file; close() applies it.
            myWriter.clear();
            result = true;
        }
        return result;
    }
}
