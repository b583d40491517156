/*
 * Contract for a typed key-value store that is opened, read or written by key, erased, and then
 * closed.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import androidx.annotation.NonNull;

public interface PreferenceAdapterInterface
{
    boolean open( boolean reader, boolean writer );
    boolean close();
    <T> void put( String key, T value ) throws ClassCastException;
    <T> T get( String key, @NonNull T defaultValue ) throws ClassCastException;
    boolean erase();
}
