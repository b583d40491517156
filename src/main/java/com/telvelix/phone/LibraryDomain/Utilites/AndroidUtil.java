/*
 * Static helpers: opening a Play Store listing, a URL or another installed app, enabling or
 * disabling a view tree with optional exclusions, and registering the device's Firebase push token
 * with the backend. Both push-token paths build the same Retrofit call from the stored access
 * token and a RegisterPushTokenRequest, and report success or failure to DataCounter; they differ
 * in how their READ_PHONE_STATE ManagePermissions is set up and in who runs it.
 */
package com.telvelix.phone.LibraryDomain.Utilites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.PushDeviceType;
import com.telvelix.acl2.requests.RegisterPushTokenRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.api.BaseRequestListener;
import com.google.firebase.iid.FirebaseInstanceId;

import retrofit2.Call;
import retrofit2.Response;

public class AndroidUtil {

    /**
     * getPackageInfo throws unless the named package is installed, so the market scheme is used
     * only for installed packages and the web listing otherwise. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start the activity.
     */
    public static void OpenInStore(Context context,String uri){
        String uriFull = null;
        try {
            context.getPackageManager().getPackageInfo(uri, 0);
            uriFull = "market://details?id=" + uri;
        }catch(Exception e){
            uriFull = "https://play.google.com/store/apps/details?id=" + uri;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uriFull));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    /**
     * Depth-first: each view is changed before its descendants.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewAndChildrenEnabled(group.getChildAt(idx), enabled);
            }
        }
    }
    /**
     * Example: with invert_selector false, an excluded ViewGroup keeps its state but its children
     * are still changed; with invert_selector true, the whole excluded subtree is left untouched.
     * Null selector arrays are skipped.
     */
    public static void setViewAndChildrenEnabled(View view, boolean enabled,boolean invert_selector,int []selector,Class<?>[] selector_classes,View[] selector_views) {

        // views matched by any selector are left unchanged
        boolean working = true;
        if(selector != null) {
            for (int i : selector) {
                if (view.getId() == i) {
                    working = false;
                    break;
                }
            }
        }

        if(selector_classes != null) {
            for (Class<?> i : selector_classes) {
                if (i.equals(view.getClass()))//!!!! not inherit forced!!!!
                {
                    working = false;
                    break;
                }
            }
        }

        if(selector_views != null){
            for(View v :selector_views){
                // Matches by equals, which for View is identity unless a subclass overrides it.
                if(v.equals(view)){
                    working = false;
                    break;
                }
            }
        }

        if (working) {
            view.setEnabled(enabled);
        } else {
            if (invert_selector) {
                return;
            }
        }

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                setViewAndChildrenEnabled(group.getChildAt(idx), enabled,invert_selector,selector,selector_classes,selector_views);
            }
        }
    }

    /**
     * True when PackageManager finds the package; any exception, including name-not-found, gives
     * false.
     */
    public static boolean CheckApp(Context context,String uri)
    {
        try {
            context.getPackageManager().getApplicationInfo(uri, 0);
            return true;
        }catch(Exception e){
            return false;
        }
    }
    public static void OpenApp( Context context,String uri){

        PackageManager manager = context.getPackageManager();
        // Starts whatever launcher intent PackageManager reports for the package.
        Intent i = manager.getLaunchIntentForPackage(uri);
        context.startActivity(i);

    }


    public static void  OpenUrl(Context context,String uri) throws Exception {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);


    }


    /**
     * Granted runs the registration; this instance gives ManagePermissions no Activity, returns
     * false from doRequest, checks the permission against the passed context, and exe() is called
     * on it right away.
     */
    public static void sendPushToken(Context context){
        Runnable push_reg =  new Runnable() {
            @Override
            public void run() {

                //Register push token to backend.
                String token = FirebaseInstanceId.getInstance().getToken();
                TelveLixApiService api = TelveLixApiService.instance;
                TelveLix service = api.getService();
                SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(context);

                RegisterPushTokenRequest r = new RegisterPushTokenRequest(context, token, PushDeviceType.FPOP_PHONE);


                Call<Void> call = service.registerPushToken(tokenStorage.getAccessToken(),r.getPushToken(),r.getDeviceId(),r.getDeviceSid(),r.getPushDeviceType(),r.getPhoneRadioType());

                // enqueue sends asynchronously, so this method returns before the result arrives;
                // success only queues DataCounter work, while failure also passes on to
                // BaseRequestListener's own handling.
                call.enqueue(new BaseRequestListener<Void>(context) {
                    @Override
                    public void onSuccess(Call<Void> request, Response<Void> response) {
                        // The application context starts the work; the captured context only names
                        // the service class in the Intent.
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(context, DataCounter.class), "AndroidUtil_RegisterPushTokenRequest_success");

                    }

                    @Override
                    public void onFailure(Call<Void> request, Throwable t) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(context, DataCounter.class), "AndroidUtil_RegisterPushTokenRequest_failure");

                        super.onFailure(request, t);
                    }
                });
            }
        };


        new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {
            @Override
            public void Granted() {
                push_reg.run();
            }

            @Override
            public boolean doRequest() {
                return false;
            }

            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public int checkSelfPermission(String permission) {
                return ContextCompat.checkSelfPermission(context,permission);
            }
        }.exe();

    }

    /**
     * Same registration, but this ManagePermissions has an Activity and returns true from
     * doRequest, and it is returned without calling exe(), which sendPushToken calls itself, so
     * the caller decides when to run it.
     */
    public static ManagePermissions pushTokenRequestable(Activity activity){
        Runnable push_reg = new Runnable() {
            @Override
            public void run() {
                String token = FirebaseInstanceId.getInstance().getToken();

                RegisterPushTokenRequest r = new RegisterPushTokenRequest(activity, token, PushDeviceType.FPOP_PHONE);
                Call<Void> call = null;
                SharedPreferencesAuthTokenStorage tokenStorage = new SharedPreferencesAuthTokenStorage(activity);

                TelveLixApiService api = TelveLixApiService.instance;
                TelveLix service = api.getService();
                call = service.registerPushToken(tokenStorage.getAccessToken(),r.getPushToken(),r.getDeviceId(),r.getDeviceSid(),r.getPushDeviceType(),r.getPhoneRadioType());
                call.enqueue(new BaseRequestListener<Void>(activity) {
                    @Override
                    public void onSuccess(Call<Void> request, Response<Void> response) {


                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(activity, DataCounter.class), "AndroidUtil_RegisterPushTokenRequest_success");

                    }

                    @Override
                    public void onFailure(Call<Void> request, Throwable t) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(activity, DataCounter.class), "AndroidUtil_RegisterPushTokenRequest_failure");

                        super.onFailure(request, t);
                    }
                });


            }
        };
        ManagePermissions managePermissions = new ManagePermissions(AndroidPermission.READ_PHONE_STATE) {

            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public boolean doRequest() {
                return true;
            }

            @Override
            public void Granted() {
                push_reg.run();
            }

            @Override
            public int checkSelfPermission(String permission) {
                return ContextCompat.checkSelfPermission(activity,permission);
            }

        };



        return managePermissions;
    }




}
