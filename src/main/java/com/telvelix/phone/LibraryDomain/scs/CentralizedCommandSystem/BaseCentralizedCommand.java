/*
 * Provides the shared lifecycle for commands: gating invocations, counting running processes per
 * command class, moving through procedure statuses with listener fan-out, and binding named inputs
 * and outputs to exchangers held by the DataExchangeCenter singleton. invoke checks the debug list
 * and the per-class count, then opens a process and makes sure a helper exists. It passes the
 * command to the helper, runs the user or system hook, notifies global invoke listeners and clears
 * the per-invocation tags, label and style. The process slot is released when setProcedureStatus
 * reaches a finished status. The static counts, listener lists, debug list and default helper are
 * shared by every instance of every subclass.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import android.util.Pair;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterEntry;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DefaultDataExchanger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

public abstract class BaseCentralizedCommand implements CentralizedCommand {
    // Number of running processes per command class
    private static HashMap<Class<?>, Integer> ourProcessCount = new HashMap<>();

    /**
     * Init runs from the superclass constructor, so an overriding InitRequest executes before any
     * subclass field initializers have run.
     */
    public BaseCentralizedCommand() {
        Init();
    }

    /**
     * Increments and returns the class's count, e.g. 0 becomes 1. invoke calls it only after
     * canStartProcess has passed.
     */
    protected static int openProcess(BaseCentralizedCommand command) {
        int i = getProcessesCount(command);
        ++i;
        ourProcessCount.put(command.getClass(), i);
        new Data();
        return i;
    }

    /**
     * These four statuses make setProcedureStatus release an opened process slot.
     */
    protected static boolean commandIsFinished(ProcedureStatus whichStatus) {
        return whichStatus == ProcedureStatus.FINISHED ||
                whichStatus == ProcedureStatus.CANCELLED ||
                whichStatus == ProcedureStatus.ERROR ||
                whichStatus == ProcedureStatus.FAILED;
    }

    /**
     * setProcedureStatus calls this only while myProcessOpened is true and clears that flag first,
     * so each opened process is decremented once.
     */
    protected static int closeProcess(BaseCentralizedCommand command) {
        int i = getProcessesCount(command);
        --i;
        ourProcessCount.put(command.getClass(), i);
        return i;
    }

    protected static int getProcessesCount(BaseCentralizedCommand command) {
        Integer i = ourProcessCount.get(command.getClass());
        if (i == null) return 0;
        return i;
    }

    public static void resetAllProcessesCount() {
        ourProcessCount.clear();
    }

    /**
     * Only NO_QUEUE commands can start, and only while no other instance of the same class is
     * counted as running. Any other queue style returns false, so invoke does nothing. For
     * example, NO_QUEUE with a count of 1 gives false.
     */
    protected static boolean canStartProcess(BaseCentralizedCommand command) {
        if (command.RequestQueueStyle() == QueueStyle.NO_QUEUE) return getProcessesCount(command) <= 0;
        return false;
    }

    /**
     * Stores an explicit zero, while resetAllProcessesCount removes every key; both read as zero
     * afterwards.
     */
    public static void resetProcessCount(Class<? extends BaseCentralizedCommand> classToReset) {
        ourProcessCount.put(classToReset, 0);
    }

    /**
     * Fallback for getHelper when an instance has no helper of its own; it is shared by all
     * commands.
     */
    private static CentralizedCommandHelper ourHelper;
    private CentralizedCommandHelper myHelper;
    private CentralizedCommand.InvokeType myInvokeStyle;

    private static ArrayList<Callbacker<CentralizedCommand>> ourOnInvokeCallbackers = new ArrayList<>();

    /**
     * The returned Integer is the list size just after adding, i.e. a one-based position at that
     * moment. Removal matches by callbacker, not by this number.
     */
    public static InvokeListenerPair addAnyInvokeListener(Callbacker<CentralizedCommand> callbacker) {
        ourOnInvokeCallbackers.add(callbacker);
        return new InvokeListenerPair(callbacker, ourOnInvokeCallbackers.size());
    }

    public static boolean removeAnyInvokeListener(InvokeListenerPair listener) {
        return BaseCentralizedCommand.removeAnyInvokeListener(listener.first);
    }

    public static boolean removeAnyInvokeListener(Callbacker<CentralizedCommand> callbacker) {
        return ourOnInvokeCallbackers.remove(callbacker);
    }

    /**
     * Runs at the end of every invoke that got past the gating checks, after the user or system
     * hook has returned.
     */
    private static void AnyInvokeListenerCallbackTarget(CentralizedCommand invoker) {
        for (Callbacker<CentralizedCommand> callbacker : ourOnInvokeCallbackers) {
            callbacker.Callback(invoker);
        }
    }

    public static void setDefaultHelper(CentralizedCommandHelper mHelper) {
        ourHelper = mHelper;
    }

    private NetRequester myNetRequester;
    private QueueStyle myQueueStyle;

    /**
     * With the disable mode (the default), listed names are blocked. With enable mode, only listed
     * names run. The default of disable mode with an empty list lets every command run.
     */
    private static ArrayList<String> ourDebugCommandList = new ArrayList<>();
    private static boolean ourIsDisableList = true;  //Blacklist versus whitelist

    static public void addToCommandEnableListing(String commandName) {
        ourDebugCommandList.add(commandName);
    }

    static public boolean removeToCommandEnableListing(String commandName) {
        return ourDebugCommandList.remove(commandName);
    }

    static public void setCommandListIsForDisabling(boolean isDisableList) {
        ourIsDisableList = isDisableList;
    }

    /**
     * Notified of every status change of every command, after the command's own callbacks.
     */
    public static final ArrayList<CommandCallbacks> ourCommandStatusCallbacks = new ArrayList<>(); //Any command
    private String myInvokeLabel;
    private String myCategory;
    private ArrayList<String> myInvokeTags = new ArrayList<>();
    public static class InvokeListenerPair extends Pair<Callbacker<CentralizedCommand>, Integer> {
        public InvokeListenerPair(Callbacker<CentralizedCommand> object1, Integer object2) {
            super(object1, object2);
        }
    }

    public static CommandCallbacks addAnyCommandStatusCallback(CommandCallbacks anyStatusCallbacks) {
        ourCommandStatusCallbacks.add(anyStatusCallbacks);
        return anyStatusCallbacks;
    }

    public static boolean removeAnyCommandStatusCallback(CommandCallbacks anyStatusCallbacks) {
        return ourCommandStatusCallbacks.remove(anyStatusCallbacks);
    }

    @Override
    public CentralizedCommand.InvokeType getInvokeType() {
        return myInvokeStyle;
    }

    /**
     * Goes through setProcedureStatus, so status callbacks fire even if the command is already
     * READY.
     */
    @Override
    public void prepareInvoke() {
        setProcedureStatus(ProcedureStatus.READY);
    }

    @Override
    public CentralizedCommand addInvokeTag(String invokeTag) {
        myInvokeTags.add(invokeTag);
        return this;
    }

    @Override
    public CentralizedCommand addInvokeTag(String... tags) {
        myInvokeTags.addAll(Arrays.asList(tags));
        return this;
    }

    @Override
    public CentralizedCommand setInvokeLabel(String label) {
        myInvokeLabel = label;
        return this;
    }

    @Override
    public CentralizedCommand removeInvokeTag(String invokeTag) {
        myInvokeTags.remove(invokeTag);
        return this;
    }

    @Override
    public CentralizedCommand removeInvokeTags(String... invokeTags) {
        myInvokeTags.removeAll(Arrays.asList(invokeTags));
        return this;
    }

    /**
     * Returns a fresh array, so changing it does not alter the stored tags.
     */
    @Override
    public String[] getInvokeTags() {
        return myInvokeTags.toArray(new String[myInvokeTags.size()]);
    }

    @Override
    public String getInvokeLabel() {
        return myInvokeLabel;
    }

    @Override
    public CentralizedCommand setInvokeCategory(String category) {
        myCategory = category;
        return this;
    }

    protected void setInvokedStyle(CentralizedCommand.InvokeType invokeType)
    {
        myInvokeStyle = invokeType;
    }

    @Override
    public String getInvokeCategory() {
        return myCategory;
    }

    protected abstract void sysInvokeRequested();

    /**
     * Called at the end of invoke, so tags, label and invoke type set beforehand are visible only
     * during that invocation; afterwards getInvokeType returns NONE. Category and symbol mappings
     * are kept.
     */
    public void ClearInvokeBindings()
    {
        myInvokeTags.clear();
        myInvokeLabel = null;
        myInvokeStyle = CentralizedCommand.InvokeType.NONE;
    }

    /**
     * The field already starts as UNPREPARED, so construction fires an UNPREPARED to UNPREPARED
     * change to the global status callbacks.
     */
    void Init() {
        InitRequest();
        setProcedureStatus(ProcedureStatus.UNPREPARED);
    }

    @Override
    public void setHelper(CentralizedCommandHelper helper) {
        this.myHelper = helper;
    }

    /**
     * May return null when no default helper was set; invoke then installs an Android helper on
     * this instance.
     */
    @Override
    public CentralizedCommandHelper getHelper() {
        if (myHelper != null) return myHelper;
        return ourHelper;
    }

    /**
     * Maps a symbol used inside the command to the exchanger key it should resolve to.
     */
    private HashMap<String, String> mySymbolMap = new HashMap<>();

    @Override
    public void assignSymbol(String symbol, String target) {
        mySymbolMap.put(symbol, target);
    }

    /**
     * Unmapped symbols pass through unchanged: after assignSymbol("IN", "USER_DATA"),
     * getSymbol("IN") gives "USER_DATA" and getSymbol("X") gives "X".
     */
    protected String getSymbol(String codeString) {
        String codeValue = mySymbolMap.get(codeString);
        if (codeValue == null) return codeString;
        return codeValue;
    }

    /**
     * Unchecked cast: if the caller asks for the wrong helper type, the ClassCastException
     * surfaces where the result is assigned.
     */
    public <_TYPE_ extends CentralizedCommandHelper> _TYPE_ getTypedHelper() {
        return (_TYPE_) getHelper();
    }

    @Override
    public void setNetRequester(NetRequester netRequester) {
        this.myNetRequester = netRequester;
    }

    @Override
    public NetRequester getNetRequester() {
        return this.myNetRequester;
    }

    @Override
    public void userInvoke() { invoke(InvokeType.USER);}

    public void invoke(InvokeType startedBy) {
        // Example: in enable mode with an empty list, every command is blocked here.
        boolean isListed = ourDebugCommandList.contains(getSysName());
        // Blocked by the debug command list
        if ((ourIsDisableList && isListed) || (ourIsDisableList == false && isListed == false)) {
            return;
        }
        if (canStartProcess(this) == false) {
            return;
        }
        // Setting myProcessOpened ties this slot to the next finished status, which releases it.
        openProcess(this);
        myProcessOpened = true;
        if (getHelper() == null) {
            setHelper(new AndroidCentralizedCommandHelper(FpopApp.getAppContext()));
        }
        // The helper is called before setInvokedStyle, so the invoke type is recorded only just
        // before the hook runs.
        getHelper().InvokeNeedsProcedure(this);
        setInvokedStyle(startedBy);

        // An invoke type other than USER or SYS runs no hook but still notifies listeners and
        // clears bindings.
        if(startedBy == InvokeType.USER) {
            userInvokeRequest();
        } else if(startedBy == InvokeType.SYS) {
            sysInvokeRequested();
        }

        AnyInvokeListenerCallbackTarget(this);
        ClearInvokeBindings();
    }

    @Override
    public void sysInvoke() { invoke(InvokeType.SYS);}

    @Override
    public String getDisplayName() {
        return getSysName();
    }

    @Override
    public String getUniqueId() {
        return getSysName();
    }

    /**
     * By default a user invocation behaves like a system one; subclasses override it to tell them
     * apart.
     */
    protected void userInvokeRequest() { sysInvokeRequested(); };

    boolean myResourcesAreLoaded;
    boolean myResourcesReleased;

    @Override
    public boolean resourcesLoaded() {
        return myResourcesAreLoaded;
    }

    @Override
    public boolean resourcesReleased() {
        return myResourcesReleased;
    }

    ProcedureStatus myProcedureStatus = ProcedureStatus.UNPREPARED;
    /**
     * Makes sure a single invocation closes its process slot at most once, however many finished
     * statuses follow.
     */
    private boolean myProcessOpened;

    /**
     * A failed load leaves the status unchanged and reports false.
     */
    @Override
    public boolean loadResources() {
        myResourcesAreLoaded = LoadResourcesRequest();
        if (myResourcesAreLoaded) setProcedureStatus(ProcedureStatus.READY);
        return myResourcesAreLoaded;
    }

    /**
     * ReleaseResourcesRequest returns true on success: loaded becomes false, the status drops to
     * UNPREPARED and true is returned. On failure, the command is marked as loaded.
     */
    @Override
    public boolean resourcesRelease() {
        myResourcesAreLoaded = !(ReleaseResourcesRequest());
        if (!myResourcesAreLoaded) setProcedureStatus(ProcedureStatus.UNPREPARED);
        return !(myResourcesAreLoaded);
    }

    /**
     * Looks up the raw symbol without getSymbol. With the default outputRequested, the symbol must
     * already be bound through genOrStoreInput or input.
     */
    @Override
    public Data output(String command_io_symbol) {
        return this.outputRequested(command_io_symbol, myExchangers.get(command_io_symbol)).getExchanger().get();
    }

    @Override
    public DataExchangeCenterEntry getDataEntry(String command_io_symbol) {
        return myExchangers.get(command_io_symbol);
    }

    protected Data getData(String key) { return getData(key, true); }

    /**
     * orCreate defaults to true in the one-argument form, so an unknown key creates an exchanger
     * in the shared center.
     */
    protected Data getData(String key, boolean orCreate) {

        return getExchanger(getSymbol(key), orCreate).get();
    }

    public DataExchanger getExchanger(String key) {
        return getExchanger(key, true);
    }

    /**
     * Exchangers bound to this command win; otherwise the shared center is queried by the mapped
     * key, creating an entry only when orCreate is true.
     */
    public DataExchanger getExchanger(String key, boolean orCreate) {
        key = getSymbol(key);

        DataExchangeCenterEntry entry = myExchangers.get(key);
        if(entry == null) {
            if(orCreate) {
                return DataExchangeCenter.singleton().getOrCreate(key);
            } else {
                return DataExchangeCenter.singleton().get(key);
            }
        } else {
            return entry.getExchanger();
        }
    }

    /**
     * Announces on the shared "DATA_FETCH" exchanger that a fetch for this key has started. A
     * failing set is printed and swallowed, so the caller continues.
     */
    protected void sendDataFetchStart(String fetchKey)
    {
        DataExchanger neededFetch = DataExchangeCenter.singleton().getOrCreate("DATA_FETCH");

        Data data = new Data();
        data.put("FETCH_KEYs", fetchKey);
        data.put("PROCESSes", "STARTED");

        try {
            neededFetch.set(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook run after every binding made by genOrStoreInput or input.
     */
    protected void receiveInput(String command_io_symbol, DataExchangeCenterEntry exchangeCenterEntry) {
    }

    /**
     * Hook that lets a subclass substitute the entry output reads; by default it returns the bound
     * entry.
     */
    protected DataExchangeCenterEntry outputRequested(String command_io_symbol, DataExchangeCenterEntry exchangeCenterEntry) {
        return exchangeCenterEntry;
    }

    /**
     * Maps each input or output symbol to its entry in the shared center.
     */
    Hashtable<String, DataExchangeCenterEntry> myExchangers = new Hashtable<>();

    /**
     * A new symbol gets a fresh exchanger holding empty Data, registered under a random UUID. A
     * known symbol is registered again under its existing key. In both cases receiveInput runs
     * before dataToSet is stored, and any exception from set propagates.
     */
    @Override
    public DataExchangeCenterEntry genOrStoreInput(String command_io_symbol, Data dataToSet) throws Exception {
        DataExchangeCenterEntry exchangeCenterEntry;
        if (myExchangers.containsKey(command_io_symbol) == false) {
            // Case of no data to bind yet
            DefaultDataExchanger dataExchanger = new DefaultDataExchanger(command_io_symbol, new Data());
            UUID uniqueID = UUID.randomUUID();
            exchangeCenterEntry = DataExchangeCenter.singleton().put(uniqueID, dataExchanger);
            myExchangers.put(command_io_symbol, exchangeCenterEntry);
            receiveInput(command_io_symbol, exchangeCenterEntry);
        } else {
            // The symbol is known for the exchanger to bind
            exchangeCenterEntry = myExchangers.get(command_io_symbol);
            // Replaces the stored entry with the one the center returns for the same key and
            // exchanger.
            exchangeCenterEntry = DataExchangeCenter.singleton().put(exchangeCenterEntry.getKey(), exchangeCenterEntry.getExchanger());
            myExchangers.put(command_io_symbol, exchangeCenterEntry);
            receiveInput(command_io_symbol, exchangeCenterEntry);
        }
        exchangeCenterEntry.getExchanger().set(dataToSet);
        return exchangeCenterEntry;
    }

    /**
     * Binds the symbol to an entry already in the center by key. Unlike genOrStoreInput, it stores
     * no data.
     */
    @Override
    public void input(String command_io_symbol, DataExchangeCenterKey exchangeCenterKey) {
        DataExchanger dataExchanger = DataExchangeCenter.singleton().get(exchangeCenterKey);
        DataExchangeCenterEntry exchangeCenterEntry = new DataExchangeCenterEntry(exchangeCenterKey, dataExchanger);
        myExchangers.put(command_io_symbol, exchangeCenterEntry);
        receiveInput(command_io_symbol, exchangeCenterEntry);
    }

    @Override
    public ProcedureStatus status() { return myProcedureStatus;      }

    private void updateStatusValue(ProcedureStatus newStatus)
    {
        this.myProcedureStatus = newStatus;
    }

    /**
     * Order is the subclass hook, then this command's callbacks, then the global callbacks.
     */
    private void doStatusChangeCallbacks(ProcedureStatus oldStatus, ProcedureStatus newStatus) {
        onStatusChanged(oldStatus, newStatus);
        for (CommandCallbacks callbacks : myCallbacks) {
            callbacks.onStatusChanged(oldStatus, newStatus, this);
        }

        for (CommandCallbacks callbacks : ourCommandStatusCallbacks) {
            callbacks.onStatusChanged(oldStatus, newStatus, this);
        }
    }

    public void setProcedureStatus(ProcedureStatus inStatus)
    {
        ProcedureStatus oldStatus = myProcedureStatus;
        // The slot is released before the status is stored, so callbacks already see the reduced
        // count.
        if (commandIsFinished(inStatus) && myProcessOpened) { myProcessOpened = false; closeProcess(this); }
        updateStatusValue(inStatus);
        doStatusChangeCallbacks(oldStatus, inStatus);
    }

    /**
     * onStatusChangedWithCode sees the status before it changes. The code-carrying callbacks run
     * after the plain status callbacks, instance ones before global ones, e.g. ERROR with code
     * "C99" from NoInternetConnectionProtocol.
     */
    public void setProcedureStatus(ProcedureStatus inStatus, String code, String message)
    {
        ProcedureStatus oldStatus = myProcedureStatus;
        onStatusChangedWithCode(oldStatus, inStatus, code, message);
        if (commandIsFinished(inStatus) && myProcessOpened) { myProcessOpened = false; closeProcess(this); }

        oldStatus = myProcedureStatus;
        updateStatusValue(inStatus);
        doStatusChangeCallbacks(oldStatus, inStatus);

        for (CommandCallbacks callbacks : myCallbacks) {
            callbacks.onStatusChangeWithCode(oldStatus, inStatus, this, code, message);
        }

        for (CommandCallbacks callbacks : ourCommandStatusCallbacks) {
            callbacks.onStatusChangeWithCode(oldStatus, inStatus, this, code, message);
        }
    }

    ArrayList<CommandCallbacks> myCallbacks = new ArrayList<>();

    @Override
    public CommandCallbacks enrollNotices(CommandCallbacks commandCallbacks) {
        // ArrayList allows duplicates: enrolling twice means two notifications, and each
        // dismissNotices removes one occurrence.
        myCallbacks.add(commandCallbacks);
        return commandCallbacks;
    }

    @Override
    public void dismissNotices(CommandCallbacks commandCallbacks) {
        myCallbacks.remove(commandCallbacks);
    }

    public void onStatusChangedWithCode(ProcedureStatus oldStatus, ProcedureStatus newStatus, String code, String message) {}

    ArrayList<CommandCallbacks> mySetDatas = new ArrayList<>();

    @Override
    public void enrollSetData(CommandCallbacks commandCallbacks) {
        mySetDatas.add(commandCallbacks);
    }

    @Override
    public void dismissSetData(CommandCallbacks commandCallbacks) {
        mySetDatas.remove(commandCallbacks);
    }

    ArrayList<CommandCallbacks> myInputCallbacks = new ArrayList<>();

    @Override
    public void dismissInput(CommandCallbacks commandCallbacks) {
        myInputCallbacks.remove(commandCallbacks);
    }

    @Override
    public void enrollInput(CommandCallbacks commandCallbacks) {
        myInputCallbacks.add(commandCallbacks);
    }

    @Override
    public void pauseProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate) { }

    ProcedureRequestDelegate<?> myRequestDelegate;

    @Override
    public void finishProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate)
    { }

    /**
     * Only forwards to the delegate when one is set; the status is not changed here.
     */
    @Override
    public void requestProcedurePause() {
        if (myRequestDelegate != null) myRequestDelegate.Pause();
    }

    /**
     * Throws once any finalized status is reached. Otherwise the delegate, if any, is cancelled
     * and CANCELLED is set, which releases the process slot.
     */
    @Override
    public void requestProcedureCancel() throws ProcedureAlreadyFinalizedException{
        if (isFinalized()) throw new ProcedureAlreadyFinalizedException();
        if (myRequestDelegate != null) myRequestDelegate.Cancel();
        setProcedureStatus(ProcedureStatus.CANCELLED);
    }

    @Override
    public void requestProcedureReport() {
        return;
    }

    @Override
    public void setRequestProcedureDelegate(ProcedureRequestDelegate<?> procedureRequestDelegate) {
        myRequestDelegate = procedureRequestDelegate;
    }

    @Override
    public ProcedureStatus getStatus() {
        return myProcedureStatus;
    }

    @Override
    public void cancelProcedure(ProcedureRequestDelegate<?> cancelDelegate)
    {}

    @Override
    public CentralizedCommand getParent() {
        return null;
    }

    @Override
    public List<CentralizedCommand> getChildren() {
        return null;
    }

    /**
     * Commands for which needsNetwork is false keep their status.
     */
    @Override
    public void NoInternetConnectionProtocol()
    {
        if (needsNetwork()) setProcedureStatus(ProcedureStatus.ERROR, "C99", "no internet");
    }

    /**
     * INVALID counts as finalized here, so requestProcedureCancel rejects it.
     */
    @Override
    public boolean isFinalized() {
        ProcedureStatus status = getStatus();
        return status == ProcedureStatus.FINISHED ||
                status == ProcedureStatus.ERROR ||
                status == ProcedureStatus.FAILED ||
                status == ProcedureStatus.CANCELLED ||
                status == ProcedureStatus.INVALID;
    }

    @Override
    public boolean isSuccessful() {
        ProcedureStatus status = getStatus();
        return ProcedureStatus.FINISHED == status;
    }

    @Override
    public boolean isWorking() {
        ProcedureStatus status = getStatus();
        return status == ProcedureStatus.PENDING ||
                status == ProcedureStatus.PROGRESSING;
    }

    /**
     * Runs first in doStatusChangeCallbacks, before any registered callbacks.
     */
    public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus)
    {
        return;
    }

    /**
     * Default hooks: InitRequest does nothing, and load and release report success, so
     * loadResources sets READY.
     */
    protected void InitRequest() {}

    protected boolean LoadResourcesRequest() { return true; }

    protected boolean ReleaseResourcesRequest() { return true; }

    @Override
    public Object beginProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate) {
        return null;
    }

    @Override
    public Object tickProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate) {
        return null;
    }
}
