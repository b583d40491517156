package com.telvelix.phone.utils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.telvelix.acl2.TelveLixException;

import retrofit2.Response;

/**
 * Reads the back end's error body {"error":"<code>","error_description":"<text>"}.
 */
public class ErrorUtils {
    private static class ErrorBody {
        String error;
        @SerializedName("error_description")
        String description;
    }

    /** The error of a failed response; with no readable body, the HTTP status stands for it. */
    public static TelveLixException parseError(Response<?> response) {
        ErrorBody body = null;
        try {
            body = new Gson().fromJson(response.errorBody().string(), ErrorBody.class);
        } catch (Exception e) {
            Log.w("ErrorUtils", "unreadable error body", e);
        }
        if (body == null || body.error == null) {
            return new TelveLixException("HTTP " + response.code(), response.message());
        }
        return new TelveLixException(body.error, body.description);
    }
}
