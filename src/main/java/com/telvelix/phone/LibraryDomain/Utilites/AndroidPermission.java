/*
 * Maps Android permission names to string resource ids of user-facing labels and resolves a label
 * through a Context. Both storage permissions share one label.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.Manifest;
import android.content.Context;

import com.telvelix.phone.R;

import java.util.HashMap;

public class AndroidPermission {
    public static String LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION;
    public static String READ_PHONE_STATE= Manifest.permission.READ_PHONE_STATE;
    public static String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static String WRITE_EXTERNAL_STOAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * An instance field, not static, and not a key in the map.
     */
    public  String READ_CONTACTS = Manifest.permission.READ_CONTACTS;


    /**
     * Filled once by the static initializer; the four static constants above are its keys.
     */
    static HashMap<String, Integer> myHumanMap;
    static {

        myHumanMap = new HashMap<>(5);
        myHumanMap.put(LOCATION, R.string.permission_location_name);
        myHumanMap.put(READ_PHONE_STATE, R.string.permission_phone_name);
        myHumanMap.put(READ_EXTERNAL_STORAGE, R.string.permission_storage_name);
        myHumanMap.put(WRITE_EXTERNAL_STOAGE, R.string.permission_storage_name);

    }
    /**
     * perm must be one of the four mapped permissions; an unmapped one yields a null id, and
     * unboxing it throws NullPointerException.
     */
    static public String humanName(Context context,String perm){
        Integer id = myHumanMap.get(perm);

        return context.getString(id.intValue());
    }

}
