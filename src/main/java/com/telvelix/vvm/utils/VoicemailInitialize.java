package com.telvelix.vvm.utils;

import android.app.Activity;
import android.content.Context;

import com.telvelix.vvm.FpVoicemailSystem.Passable;

/**
 * Starts the voicemail module for the app: it keeps the app context and the authorizer that gives
 * the module the account's access token.
 */
public class VoicemailInitialize {
    private static Context context;
    private static Passable<String, Context> authorizer;

    public void init(Activity activity, Context appContext, Passable<String, Context> authorizer) {
        VoicemailInitialize.context = appContext;
        VoicemailInitialize.authorizer = authorizer;
    }
}
