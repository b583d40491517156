package com.telvelix.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.acl2.server.BackendServer;
import com.telvelix.phone.api.TelveLixApiService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's part, inside a Robolectric run: it starts the back-end stand-in and points the
 * app's api_base_url setting at it, starts the activities, services and jobs that the app starts,
 * answers runtime-permission prompts with "allow", and runs the main looper.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer backend;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Standard output since the first phone started: the back end's "mails" are printed there. */
    private static ByteArrayOutputStream printed;
    private final int printedFrom;

    /** With -Dbackend.url the app uses a back end that runs already; otherwise one is started here. */
    public Phone() throws IOException {
        if (printed == null) {
            printed = new ByteArrayOutputStream();
            PrintStream out = System.out;
            System.setOut(new PrintStream(new OutputStream() {
                @Override
                public void write(int b) {
                    out.write(b);
                    printed.write(b);
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    out.write(b, off, len);
                    printed.write(b, off, len);
                }
            }, true));
        }
        printedFrom = printed.size();
        try {
            // androidx keeps each work service's enqueuer, with the scheduler of the phone it was made on, in a static map
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        String url = System.getProperty("backend.url");
        backend = url == null ? BackendServer.start(0) : null;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("api_base_url", url == null ? backend.baseUrl() : url).commit();
        // -Dbackend.user=e-mail:password: a user who has signed up already (for the developer login)
        String user = System.getProperty("backend.user", "");
        if (backend != null && user.contains(":")) {
            String email = user.substring(0, user.indexOf(':'));
            System.out.println("-- back-end user " + email + ", number " + backend.addUser(email, user.substring(email.length() + 1)));
        }
    }

    /** The last match of a pattern's first group in what was printed since this phone started, or null. */
    public String printed(String regex) {
        Matcher m = Pattern.compile(regex).matcher(printed.toString().substring(printedFrom));
        String last = null;
        while (m.find()) last = m.group(1);
        return last;
    }

    /**
     * An account made on the back end through the app's client, its tokens stored as the screens
     * store them; with confirm, its e-mail is confirmed on this phone and a number ordered. Returns
     * the mailed verification code.
     */
    public String account(String email, String password, boolean confirm) throws IOException {
        TelveLix api = TelveLixApiService.instance.getService();
        CreateOTTAccountNoCCRequestV2 create = new CreateOTTAccountNoCCRequestV2(app, email, password, "US", "test-guid");
        TokenInfo tokens = api.createOttAccountNoCCV2(create.getAuthHeaderValue(), email, password, create.getGuid(),
                create.getCountry_code(), create.getGuid2()).execute().body().getTokenInfo();
        String code = printed("verification code is (\\d+)");
        if (confirm) {
            tokens = api.emailVerifyFinalizeV2(create.getAuthHeaderValue(), email, password, "test-guid", code, null, null)
                    .execute().body().getTokenInfo();
            api.orderNumber(tokens.getAccessToken(), null).execute();
        }
        new SharedPreferencesAuthTokenStorage(app).updateTokens(tokens);
        return code;
    }

    /** The dialog on screen, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** One step: type:ID=text, click:ID, back, dialog:positive|negative|neutral, wait:SECONDS or start:CLASS. */
    public void step(String step) throws InterruptedException {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        Dialog dialog = dialog();
        boolean inDialog = dialog != null;
        switch (verb) {
            case "type":
                ((TextView) find(arg.substring(0, arg.indexOf('=')), inDialog ? dialog : null))
                        .setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "click":
                find(arg, inDialog ? dialog : null).performClick();
                break;
            case "back":
                if (inDialog) dialog.cancel();
                else current().onBackPressed();
                break;
            case "dialog":
                int which = arg.equals("negative") ? Dialog.BUTTON_NEGATIVE
                        : arg.equals("neutral") ? Dialog.BUTTON_NEUTRAL : Dialog.BUTTON_POSITIVE;
                dialogButton(dialog, which).performClick();
                break;
            case "wait":
                settle(Duration.ofSeconds(Long.parseLong(arg)));
                break;
            case "start":
                launch(new Intent().setClassName(app, arg));
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    private View find(String idName, Dialog dialog) {
        // a number is a view id set in code, such as a radio button's
        int id = idName.matches("\\d+") ? Integer.parseInt(idName) : app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = dialog != null ? dialog.findViewById(id) : null;
        if (v == null) v = current().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on screen");
        return v;
    }

    private static Button dialogButton(Dialog d, int which) {
        if (d instanceof android.app.AlertDialog) return ((android.app.AlertDialog) d).getButton(which);
        return ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    /** The activity on top. */
    public Activity current() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Starts an activity for an intent, as the system would. */
    public void launch(Intent intent) {
        PackageManager pm = app.getPackageManager();
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (cls == null) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("** no activity for " + intent);
                return;
            }
            cls = info.activityInfo.name;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(c, intent.setComponent(new ComponentName(app, cls)));
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            System.out.println("** activity not in the build: " + cls);
        }
    }

    /** Runs the looper for the time given, doing what the system would do in between. */
    public void settle(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.min(time.toMillis(), 3000);
        shadowOf(Looper.getMainLooper()).idleFor(time);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (systemTurn() || System.currentTimeMillis() < end);
    }

    /** One turn of the system's part; true if it did anything. */
    private boolean systemTurn() {
        boolean acted = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            acted = true;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends android.app.Service> c =
                        (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
                Robolectric.buildService(c, service).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                System.out.println("** service not in the build: " + service.getComponent());
            }
        }
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        for (JobInfo job : jobs.getAllPendingJobs()) {
            // enqueued JobIntentService work; the scheduler here keeps no work item, so it runs with an empty intent
            jobs.cancel(job.getId());
            try {
                Service worker = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
                Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
                work.setAccessible(true);
                work.invoke(worker, new Intent());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("job " + job.getService(), e);
            }
            acted = true;
        }
        if (!stack.isEmpty()) {
            ShadowActivity shadow = shadowOf(current());
            Intent next = shadow.getNextStartedActivity();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                // the system's permission prompt, answered "allow"
                String[] names = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(app).grantPermissions(names);
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
                shadow.internalCallDispatchActivityResult("@android:requestPermissions:",
                        shadow.getNextStartedActivityForResult().requestCode, Activity.RESULT_OK, answer);
                System.out.println("-- allowed " + String.join(", ", names));
                acted = true;
            } else if (next != null) {
                launch(next);
                acted = true;
            }
            while (stack.size() > 1 && current().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                acted = true;
            }
        }
        return acted;
    }

    /** The texts shown under a view. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        texts(v, out);
        return out;
    }

    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

}
