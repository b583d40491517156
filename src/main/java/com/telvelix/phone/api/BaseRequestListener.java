package com.telvelix.phone.api;

import android.content.Context;

import com.telvelix.acl2.TelveLixException;
import com.telvelix.phone.utils.ErrorUtils;
import com.telvelix.phone.utils.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callback of a back-end call: a success goes to onSuccess, an error response to
 * onTelveLixException (which, unless overridden, passes ErrorUtils's parsed error to onFailure),
 * and onFailure sorts what failed into onAuthorizationRequestFailure (an OAuth error: bad
 * client, grant or token) or onOtherErrors.
 */
public abstract class BaseRequestListener<T> implements Callback<T> {
    public static String OOPS_MESSAGE = "Oops! Something went wrong. Please try again.";

    protected final Context context;

    public BaseRequestListener(Context context) {
        this.context = context;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onTelveLixException(call, response);
        }
    }

    public void onTelveLixException(Call<T> call, Response<T> response) {
        onFailure(call, ErrorUtils.parseError(response));
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e("Request " + call.request().url().encodedPath() + " failed", t);
        String error = t instanceof TelveLixException ? t.getMessage() : null;
        if ("invalid_client".equals(error) || "invalid_grant".equals(error) || "invalid_token".equals(error)) {
            onAuthorizationRequestFailure(t);
        } else {
            onOtherErrors(t);
        }
    }

    public void onAuthorizationRequestFailure(Throwable t) {
        Log.w("Authorization failed: " + t.getMessage());
    }

    public void onOtherErrors(Throwable t) {
        Log.w("Request failed: " + t);
    }
}
