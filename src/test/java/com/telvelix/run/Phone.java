package com.telvelix.run;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import com.android.providers.telephony.SmsProvider;
import com.google.android.material.tabs.TabLayout;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.CreateOTTAccountNoCCRequestV2;
import com.telvelix.acl2.server.BackendServer;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.phone.service.DeleteDuplicateSMSService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's part, inside a Robolectric run: it starts the back-end stand-in and points the
 * app's api_base_url setting at it, starts the activities, services and jobs that the app starts,
 * keeping the activity stack as a phone does (intent flags, launch modes, activity results, the
 * top window's focus), holds the phone's text-message store, answers runtime-permission prompts
 * with "allow", and runs the main looper.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    public final BackendServer backend;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** An activity that started another for a result, and its request code. */
    private record Caller(Activity activity, int requestCode) {}
    /** The activities started for a result, and where their result goes. */
    private final Map<Activity, Caller> callers = new HashMap<>();
    /** The activity whose window has the focus: the top one, as on a phone. */
    private ActivityController<? extends Activity> focused;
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
        // the command framework's exchangers and command counts are process-wide too
        DataExchangeCenter.singleton().clearAll();
        BaseCentralizedCommand.resetAllProcessesCount();
        DeleteDuplicateSMSService.duplicatesRemoved = false;
        // the phone's own text-message store
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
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

    /** Grants the permissions that the app asks for during setup, as to a user who allowed them before. */
    public void allowSetupPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_CALL_LOG, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION);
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

    /**
     * One step: type:ID=text (a SearchView is opened, and its query set and submitted), click:ID or click:ID@N
     * (the N-th shown view with that id, from 0; a disabled view refuses the click), tab:N (the
     * N-th tab of the screen's TabLayout, from 0), start:ACTION or activity class with
     * ,key=value extras (see intent), back, dialog:positive|negative|neutral, wait:SECONDS,
     * sms:FROM=TEXT (a text received from FROM) or pick:N (the N-th suggestion that the screen's
     * SearchView shows, from 0, tapped; with fewer shown, it is refused) or rotate (the phone turned
     * on its side, or back upright).
     */
    public void step(String step) throws InterruptedException {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.substring(verb.length()).replaceFirst("^:", "");
        Dialog dialog = dialog();
        boolean inDialog = dialog != null;
        switch (verb) {
            case "type":
                View field = find(arg.substring(0, arg.indexOf('=')), inDialog ? dialog : null);
                String text = arg.substring(arg.indexOf('=') + 1);
                // a SearchView is opened first, as a tap on its search icon opens it
                if (field instanceof androidx.appcompat.widget.SearchView) {
                    ((androidx.appcompat.widget.SearchView) field).setIconified(false);
                    ((androidx.appcompat.widget.SearchView) field).setQuery(text, true);
                } else if (field instanceof android.widget.SearchView) {
                    ((android.widget.SearchView) field).setIconified(false);
                    ((android.widget.SearchView) field).setQuery(text, true);
                } else {
                    ((TextView) field).setText(text);
                }
                break;
            case "click":
                tap(find(arg, inDialog ? dialog : null), arg);
                break;
            case "tab":
                List<View> tabs = shown(inDialog ? dialog.getWindow().getDecorView() : current().getWindow().getDecorView(),
                        view -> view instanceof TabLayout);
                if (tabs.isEmpty()) throw new IllegalArgumentException("no tabs on screen");
                ((TabLayout) tabs.get(0)).getTabAt(Integer.parseInt(arg)).select();
                break;
            case "start":
                int comma = arg.indexOf(',');
                launch(intent(comma < 0 ? arg : arg.substring(0, comma), comma < 0 ? "" : arg.substring(comma + 1)));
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
            case "sms":
                // stored as the phone stores a text that arrives: in the inbox, at the phone's clock time
                ContentValues sms = new ContentValues();
                sms.put(Telephony.Sms.ADDRESS, arg.substring(0, arg.indexOf('=')));
                sms.put(Telephony.Sms.BODY, arg.substring(arg.indexOf('=') + 1));
                sms.put(Telephony.Sms.DATE, ShadowSystem.currentTimeMillis());
                app.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, sms);
                break;
            case "pick":
                pick(Integer.parseInt(arg));
                break;
            case "rotate":
                Configuration turned = new Configuration(current().getResources().getConfiguration());
                turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
                stack.peek().configurationChange(turned);
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
    }

    /**
     * The intent for an activity class or intent action (the LAUNCHER activity if empty), with
     * string extras given as key=value,key2=value2.
     */
    public Intent intent(String start, String extras) {
        Intent intent = new Intent();
        String last = start.substring(start.lastIndexOf('.') + 1); // an action's last part is in capitals
        if (start.isEmpty()) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else if (start.contains(".") && !last.toUpperCase().equals(last)) {
            intent.setClassName(app, start);
        } else {
            intent.setAction(start);
        }
        for (String kv : extras.split(",")) {
            if (kv.contains("=")) intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        return intent.setPackage(app.getPackageName());
    }

    /** The view with an id name (ID@N: the N-th shown one), in the dialog if given, else on screen. */
    private View find(String idName, Dialog dialog) {
        String name = idName.contains("@") ? idName.substring(0, idName.indexOf('@')) : idName;
        // a number is a view id set in code, such as a radio button's
        int id = name.matches("\\d+") ? Integer.parseInt(name) : app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (idName.contains("@")) {
            int n = Integer.parseInt(idName.substring(name.length() + 1));
            List<View> all = shown((dialog != null ? dialog.getWindow() : current().getWindow()).getDecorView(), view -> view.getId() == id);
            if (n >= all.size()) throw new IllegalArgumentException("only " + all.size() + " shown views with id " + name);
            return all.get(n);
        }
        View v = dialog != null ? dialog.findViewById(id) : null;
        if (v == null) v = current().findViewById(id);
        if (v == null) throw new IllegalArgumentException("no view with id " + idName + " on screen");
        return v;
    }

    /**
     * Clicks a view as a tap would: a view that takes no clicks passes the tap to the view it lies
     * in, and a list row gets its list's item click. A disabled view refuses it.
     */
    private static void tap(View v, String idName) {
        View target = v;
        for (View t = v; t != null; t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            if (t.isClickable() || t.hasOnClickListeners() || t.getParent() instanceof AdapterView) {
                target = t;
                break;
            }
        }
        if (!target.isEnabled()) {
            System.out.println("** click refused: " + idName + " is disabled");
        } else if (!target.isClickable() && !target.hasOnClickListeners() && target.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) target.getParent();
            int position = list.getPositionForView(target);
            list.performItemClick(target, position, list.getItemIdAtPosition(position));
        } else {
            target.performClick();
        }
    }

    /** The list of suggestions that drops down from the screen's SearchView, or null if none is shown. */
    public ListView suggestions() {
        if (current() == null) return null;
        for (View search : shown(current().getWindow().getDecorView(),
                view -> view instanceof android.widget.SearchView || view instanceof androidx.appcompat.widget.SearchView)) {
            for (View box : shown(search, view -> view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).isPopupShowing())) {
                return ((ListPopupWindow) ReflectionHelpers.getField(box, "mPopup")).getListView();
            }
        }
        return null;
    }

    /** Taps the n-th suggestion shown, or refuses if fewer are shown. */
    private void pick(int n) {
        ListView list = suggestions();
        int count = list == null ? 0 : list.getChildCount();
        if (n >= count) System.out.println("** pick refused: " + count + " suggestion(s) shown");
        else tap(list.getChildAt(n), "suggestion " + n);
    }

    /** The shown views under a view that match, in the order of the view tree. */
    private static List<View> shown(View v, Predicate<View> match) {
        List<View> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (match.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i), match));
        }
        return out;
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
        launch(intent, null);
    }

    /**
     * Starts an activity for an intent, honouring its CLEAR_TOP, CLEAR_TASK (with NEW_TASK) and
     * SINGLE_TOP flags and the manifest's launch mode: an instance that should get the intent gets
     * it through onNewIntent. With a caller, the activity's result goes to it when it finishes.
     */
    private void launch(Intent intent, Caller caller) {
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
        intent.setComponent(new ComponentName(app, cls));
        int mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = pm.getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            // not in the manifest: a standard activity
        }
        int flags = intent.getFlags();
        boolean clearTask = (flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
        boolean clearTop = (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        ActivityController<? extends Activity> existing = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass().getName().equals(cls) && !c.get().isFinishing()) {
                existing = c;
                break;
            }
        }
        if (clearTask) {
            for (ActivityController<? extends Activity> c : stack) c.get().finish();
        } else if (existing != null && (clearTop || singleTop && existing == stack.peek())) {
            for (ActivityController<? extends Activity> c : stack) {
                if (c == existing) break;
                c.get().finish();
            }
            if (singleTop) {
                // the activities above it go; it gets the intent and comes back
                if (existing == stack.peek()) existing.pause();
                else {
                    dropFinished(false);
                    existing.restart();
                }
                existing.newIntent(intent).resume();
                return;
            }
            existing.get().finish();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(c, intent);
            ActivityController<? extends Activity> below = stack.peek();
            if (below != null) below.pause();
            if (caller != null) callers.put(controller.get(), caller);
            controller.create();
            if (controller.get().isFinishing()) {
                // finished in onCreate: it goes no further, and the one below comes back
                controller.destroy();
                giveResult(controller.get());
                if (below != null) below.resume();
            } else {
                if (below != null) below.stop();
                stack.push(controller);
                controller.start().postCreate(null).resume().visible().topActivityResumed(true);
            }
            dropFinished(true);
        } catch (ClassNotFoundException e) {
            System.out.println("** activity not in the build: " + cls);
        }
    }

    /**
     * Destroys the finished activities anywhere in the stack (the top one after pausing and
     * stopping it); with resumeTop, the new top one comes back. True if the top one went.
     */
    private boolean dropFinished(boolean resumeTop) {
        ActivityController<? extends Activity> top = stack.peek();
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (!c.get().isFinishing()) continue;
            if (c == top) c.pause().stop();
            stack.remove(c);
            c.destroy();
            giveResult(c.get());
        }
        boolean topWent = top != null && top != stack.peek();
        if (topWent && resumeTop && !stack.isEmpty()) stack.peek().restart().resume();
        return topWent;
    }

    /** Gives a finished activity's result to the activity in the stack that started it for one. */
    private void giveResult(Activity finished) {
        Caller caller = callers.remove(finished);
        if (caller != null && stack.stream().anyMatch(c -> c.get() == caller.activity())) {
            shadowOf(caller.activity()).internalCallDispatchActivityResult(null, caller.requestCode(),
                    shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
    }

    /** Runs the looper for the time given, doing what the system would do in between. */
    public void settle(Duration time) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.min(time.toMillis(), 3000);
        shadowOf(Looper.getMainLooper()).idleFor(time);
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // a frame: scrolling views, such as a pager after a tab is picked, take their next step
            if (current() != null) shown(current().getWindow().getDecorView(), view -> true).forEach(View::computeScroll);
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
        // the activities started since, oldest first
        Deque<ShadowActivity.IntentForResult> started = new ArrayDeque<>();
        for (ShadowActivity.IntentForResult r; (r = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            shadowOf(app).getNextStartedActivity();
            started.push(r);
        }
        for (ShadowActivity.IntentForResult r : started) {
            acted = true;
            Activity top = current();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) {
                // the system's permission prompt, answered "allow"
                String[] names = r.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                shadowOf(app).grantPermissions(names);
                Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
                if (top != null) {
                    shadowOf(top).internalCallDispatchActivityResult("@android:requestPermissions:", r.requestCode, Activity.RESULT_OK, answer);
                }
                System.out.println("-- allowed " + String.join(", ", names));
            } else {
                launch(r.intent, r.requestCode >= 0 && top != null ? new Caller(top, r.requestCode) : null);
            }
        }
        if (dropFinished(true)) acted = true;
        focusTop();
        return acted;
    }

    /**
     * Gives the window focus to the activity on top, taking it from the one that had it, and tells
     * its views that their window is shown, as on a phone (Robolectric's windows count as hidden, so
     * a list that drops down from a text field, such as a SearchView's suggestions, never opens).
     */
    private void focusTop() {
        ActivityController<? extends Activity> top = stack.peek();
        if (top == focused) return;
        if (focused != null && !focused.get().isDestroyed()) focused.windowFocusChanged(false);
        Object attached = top == null ? null : ReflectionHelpers.getField(top.get().getWindow().getDecorView(), "mAttachInfo");
        if (attached != null) {
            ReflectionHelpers.setField(attached, "mWindowVisibility", View.VISIBLE);
            top.windowFocusChanged(true);
        }
        focused = top;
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
