/*
 * Exercises the command framework through Probe, a minimal command whose steps list records each
 * callback, whether it ran on the main looper, and the input it read. probe builds one with the
 * shared helper and stores its IN input before invocation. setUp clears the process counts and the
 * singleton DataExchangeCenter, because both outlive a single test. The tests cover one-at-a-time
 * invocation per class, status notices to instance and global listeners, invoke listeners, the
 * begin–tick–finish thread order of a procedure, exchanger change delivery, and billing pages that
 * reuse one input binding.
 */
package com.telvelix.phone.LibraryDomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telvelix.phone.LibraryDomain.Command.FetchBillingTransactions;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.BaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.Callbacker;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.SimpleCommandCallbacks;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterEntry;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The command framework's rules, through BaseCentralizedCommand, DataExchangeCenter and the helper. */
@RunWith(RobolectricTestRunner.class)
public class CommandFrameworkTest {

    /** Takes "IN" in sysInvokeRequested; as a procedure, ticks on a background thread. */
    public static class Probe extends TypedBaseCentralizedCommand<Probe> {
        /**
         * Appended in call order, so assertions compare the whole sequence.
         */
        final List<String> steps = new ArrayList<>();
        /**
         * Returned by isProcedure; probe sets it before invocation.
         */
        boolean procedure;
        String input;

        @Override
        protected void sysInvokeRequested() {
            // optString with a null fallback yields null when v is absent; the command then goes
            // to ERROR, while any present value lets it go PENDING.
            input = getData("IN").getJson().optString("v", null);
            steps.add("invoke");
            setProcedureStatus(input == null ? ProcedureStatus.ERROR : ProcedureStatus.PENDING);
        }

        @Override
        public Object beginProcedure(ProcedureRequestDelegate<?> d) {
            // Records true when on the main looper; the procedure test expects begin on the UI
            // thread.
            steps.add("begin:" + (Looper.myLooper() == Looper.getMainLooper()));
            return null;
        }

        @Override
        public Object tickProcedure(ProcedureRequestDelegate<?> d) {
            // Records the thread together with the input read at invoke time, showing that tick
            // sees that input off the main thread.
            steps.add("tick:" + (Looper.myLooper() == Looper.getMainLooper()) + ":" + input);
            return null;
        }

        @Override
        public void finishProcedure(ProcedureRequestDelegate<?> d) {
            steps.add("finish:" + (Looper.myLooper() == Looper.getMainLooper()));
            // Setting FINISHED here is what the procedure test's wait loop ends on.
            setProcedureStatus(ProcedureStatus.FINISHED);
        }

        /**
         * Asks for a background thread, where tick runs; begin and finish still run on the main
         * looper, as the procedure test asserts.
         */
        public ThreadType getProcedureNeedsThread() { return ThreadType.BACKGROUND_THREAD; }
        /**
         * With NO_QUEUE, a second invoke while one runs is refused rather than held, as the first
         * test checks.
         */
        public QueueStyle RequestQueueStyle() { return QueueStyle.NO_QUEUE; }
        public String getErrorCode() { return "P"; }
        public String getSysName() { return "probe"; }
        public boolean isManager() { return false; }
        public boolean isProcedure() { return procedure; }
        public boolean isValid() { return true; }
        public boolean needsNetwork() { return false; }
    }

    /**
     * JUnit builds a new test instance for each test, so each test gets its own helper.
     */
    private final AndroidCentralizedCommandHelper helper = new AndroidCentralizedCommandHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // Process counts and the exchange center persist across tests, so each test starts from
        // empty.
        BaseCentralizedCommand.resetAllProcessesCount();
        DataExchangeCenter.singleton().clearAll();
    }

    private Probe probe(String input, boolean procedure) throws Exception {
        Probe p = new Probe();
        p.setHelper(helper);
        p.procedure = procedure;
        // The input must be stored before sysInvoke, because sysInvokeRequested reads it then.
        p.genOrStoreInput("IN", new Data().put("v", input));
        return p;
    }

    @Test
    public void aClassRunsOnceAtATimeAndStatusReachesInstanceAndGlobalListeners() throws Exception {
        List<String> notices = new ArrayList<>();
        Probe first = probe("a", false);
        first.enrollNotices(new SimpleCommandCallbacks() {
            @Override
            public void onStatusChanged(ProcedureStatus was, ProcedureStatus now, CentralizedCommand c) {
                notices.add("mine " + was + ">" + now);
            }
        });
        SimpleCommandCallbacks global = new SimpleCommandCallbacks() {
            @Override
            public void onStatusChanged(ProcedureStatus was, ProcedureStatus now, CentralizedCommand c) {
                notices.add("any " + now);
            }
        };
        BaseCentralizedCommand.addAnyCommandStatusCallback(global);
        try {
            first.sysInvoke();
            Probe second = probe("b", false);
            second.sysInvoke();
            // A second Probe is refused while the first is PENDING, so none of its callbacks ran.
            assertTrue("refused while the first runs", second.steps.isEmpty());
            // Finishing the first frees the class for the next invoke.
            first.setProcedureStatus(ProcedureStatus.FINISHED);
            second.sysInvoke();
            assertEquals(List.of("invoke"), second.steps);
            // Trace: the first invoke gives its own notice and then the global one. The refused
            // second still tells global listeners, with UNPREPARED. Finishing the first repeats
            // the instance-then-global order, and the accepted second reports PENDING only
            // globally, since it has no listener of its own.
            assertEquals(List.of("mine UNPREPARED>PENDING", "any PENDING", "any UNPREPARED", "mine PENDING>FINISHED", "any FINISHED", "any PENDING"), notices);
        } finally {
            // The global callback is registered statically, so it is removed even when an
            // assertion fails, keeping it out of later tests.
            BaseCentralizedCommand.removeAnyCommandStatusCallback(global);
        }
    }

    @Test
    public void eachCommandKeepsItsHelperAndInvokeListenersCanBeRemoved() throws Exception {
        AndroidCentralizedCommandHelper other = new AndroidCentralizedCommandHelper(RuntimeEnvironment.getApplication());
        Probe mine = probe("a", false);
        Probe theirs = probe("b", false);
        // Giving theirs another helper must leave the helper held by mine unchanged.
        theirs.setHelper(other);
        assertSame(helper, mine.getHelper());

        List<CentralizedCommand> heard = new ArrayList<>();
        Callbacker<CentralizedCommand> listener = heard::add;
        BaseCentralizedCommand.InvokeListenerPair pair = BaseCentralizedCommand.addAnyInvokeListener(listener);
        mine.sysInvoke();
        // Removal by the returned pair reports true, and the later invoke goes unheard, so heard
        // holds mine only once.
        assertTrue(BaseCentralizedCommand.removeAnyInvokeListener(pair));
        mine.setProcedureStatus(ProcedureStatus.FINISHED);
        mine.sysInvoke();
        assertEquals(List.of(mine), heard);
    }

    @Test
    public void aProcedureBeginsAfterItsInputTicksInTheBackgroundAndFinishesOnTheUiThread() throws Exception {
        Probe p = probe("token", true);
        p.sysInvoke();
        assertEquals(List.of("invoke"), p.steps);
        // Polls at most 200 times with 10 ms sleeps, about two seconds, idling the main looper on
        // each pass so the main-thread steps can run while tick runs in the background.
        for (int i = 0; i < 200 && !p.isFinalized(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Begin on the main thread, tick off it with the stored input, finish back on it.
        assertEquals(List.of("invoke", "begin:true", "tick:false:token", "finish:true"), p.steps);

        // A null input makes sysInvokeRequested set ERROR, so even after idling only the invoke
        // step is recorded.
        Probe refused = probe(null, true);
        refused.sysInvoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("input refused: no steps", List.of("invoke"), refused.steps);
    }

    @Test
    public void exchangersTellChangesAndStayInvalidUntilSet() throws Exception {
        DataExchanger ex = DataExchangeCenter.singleton().getOrCreate("PLANS");
        // The same name always gives back the same exchanger.
        assertSame(ex, DataExchangeCenter.singleton().getOrCreate("PLANS"));
        List<String> heard = new ArrayList<>();
        DataExchangerCallback cb = ex.enrollIfNotFound(null, m -> heard.add(m.getPrev().getJson().optString("n") + ">" + m.getNew().getJson().optString("n")));
        // Passing the already-enrolled callback returns it and leaves the new lambda unregistered,
        // so "duplicate" never appears.
        assertSame(cb, ex.enrollIfNotFound(cb, m -> heard.add("duplicate")));
        // a one-time listener that dismisses itself, before another
        ex.enrollOnChange(new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified m) {
                ex.dismissOnChange(this);
            }
        });
        // Enrolled after the self-dismissing listener, this one still hears every change, so a
        // dismissal during a notice does not skip the next listener.
        ex.enrollOnChange(m -> heard.add("after"));

        List<String> fetched = new ArrayList<>();
        // While the exchanger holds no data, triggerOrInvoke runs the fetch and notifies nobody.
        ex.triggerOrInvoke(() -> fetched.add("fetch"));
        // The first set reports an empty previous value, which gives ">1".
        ex.set(new Data().put("n", "1"));
        ex.set(new Data().put("n", "2"));
        // Now that it is valid, triggerOrInvoke re-announces the latest change ("1>2") instead of
        // fetching, so "fetch again" never runs.
        ex.triggerOrInvoke(() -> fetched.add("fetch again"));
        // Clearing sends no notice and leaves the exchanger invalid, so triggerIfValid then
        // returns false.
        ex.clearData();
        assertFalse(ex.isValid());
        assertFalse(ex.triggerIfValid());
        // Six notices in all: ">1", "1>2" and the repeated "1>2", each followed by "after"; the
        // self-dismissing listener adds nothing.
        assertEquals(List.of(">1", "after", "1>2", "after", "1>2", "after"), heard);
        assertEquals(List.of("fetch"), fetched);
    }

    @Test
    public void billingPagesComeFromTheSameInputBindingAndKeepTheirRange() throws Exception {
        FetchBillingTransactions command = new FetchBillingTransactions();
        command.setHelper(helper);
        List<String> dates = new ArrayList<>();
        // Collects each page's DATEs from the TRANSACTIONSs array in arrival order.
        DataExchangeCenter.singleton().getOrCreate("BILLING_TRANSACTION").enrollOnChange(
                (DataExchangeModified m) -> m.getNew().getArray("TRANSACTIONSs").forEach((JSONObject t) -> dates.add(t.optString("DATEs"))));

        DataExchangeCenterEntry firstPage = command.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", 0).put("LENGTH_I", 5));
        command.sysInvoke();
        // Storing under the same REQUIRED name again updates the existing binding, so both entries
        // share one exchanger.
        DataExchangeCenterEntry more = command.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", 5).put("LENGTH_I", 10));
        command.userInvoke();

        assertSame(firstPage.getExchanger(), more.getExchanger());
        // Five plus ten contiguous dates: the first page starts at Jun 0 and the second ends at
        // Jun 14, matching the billing table in AccountScreensTest.
        assertEquals(15, dates.size());
        assertEquals("Jun 0", dates.get(0));
        assertEquals("Jun 14", dates.get(14));
    }
}
