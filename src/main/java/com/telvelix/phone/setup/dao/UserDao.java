/*
 * Stores each local user as Gson JSON in the private "users" preferences file, keyed by its id,
 * and can wipe that file.
 */
package com.telvelix.phone.setup.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.telvelix.phone.setup.domain.User;

/**
 * Keeps the local users, as JSON by id, in shared preferences.
 */
public class UserDao {
    static final String STORE = "users";
    private final Context context;

    public UserDao(Context context) {
        this.context = context;
    }

    public void saveUser(User user) {
        // Saving a user whose id is already stored replaces that entry; a null id is stored under
        // the key "null". apply() writes to disk in the background.
        prefs().edit().putString(String.valueOf(user.getId()), new Gson().toJson(user)).apply();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }

    /** Forgets every local user. */
    public static void clear(Context context) {
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
