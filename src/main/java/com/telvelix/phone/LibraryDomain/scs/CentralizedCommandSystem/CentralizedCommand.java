/*
 * Declares what the command system's other parts call on a command. The factory gives each new
 * instance a helper and a net requester. Bindings start it with sysInvoke. An Android helper steps
 * a procedure command through beginProcedure, tickProcedure and finishProcedure, checking
 * isFinalized before each step.
 */
package com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterEntry;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;

import java.util.List;

/**
 * A command: it takes its input through named exchangers, is started by the system or the user,
 * reports its status to its listeners and, when it is a procedure, runs begin, tick and finish
 * through its helper.
 */
public interface CentralizedCommand {

    /** Who started the current invoke; NONE outside an invoke. */
    enum InvokeType { NONE, USER, SYS }

    InvokeType getInvokeType();
    void prepareInvoke();

    CentralizedCommand addInvokeTag(String invokeTag);
    CentralizedCommand addInvokeTag(String... tags);
    CentralizedCommand setInvokeLabel(String label);
    CentralizedCommand removeInvokeTag(String invokeTag);
    CentralizedCommand removeInvokeTags(String... invokeTags);
    String[] getInvokeTags();
    String getInvokeLabel();
    CentralizedCommand setInvokeCategory(String category);
    String getInvokeCategory();

    void setHelper(CentralizedCommandHelper helper);
    CentralizedCommandHelper getHelper();
    void assignSymbol(String symbol, String target);
    void setNetRequester(NetRequester netRequester);
    NetRequester getNetRequester();

    void userInvoke();
    /**
     * AndroidBindHelper.Binding.doSysInvoke calls this on the cached command, so repeated binds of
     * one class start the same instance until flush clears the cache.
     */
    void sysInvoke();
    String getDisplayName();
    String getUniqueId();

    boolean resourcesLoaded();
    boolean resourcesReleased();
    boolean loadResources();
    boolean resourcesRelease();

    Data output(String command_io_symbol);
    DataExchangeCenterEntry getDataEntry(String command_io_symbol);
    DataExchangeCenterEntry genOrStoreInput(String command_io_symbol, Data dataToSet) throws Exception;
    void input(String command_io_symbol, DataExchangeCenterKey exchangeCenterKey);

    ProcedureStatus status();
    ProcedureStatus getStatus();
    CommandCallbacks enrollNotices(CommandCallbacks commandCallbacks);
    void dismissNotices(CommandCallbacks commandCallbacks);
    void enrollSetData(CommandCallbacks commandCallbacks);
    void dismissSetData(CommandCallbacks commandCallbacks);
    void enrollInput(CommandCallbacks commandCallbacks);
    void dismissInput(CommandCallbacks commandCallbacks);

    /**
     * The Android helper calls these with a null delegate and ignores the returned Objects; begin
     * runs inside a task posted to the main looper, and finish is posted there again after the
     * tick.
     */
    Object beginProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate);
    Object tickProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate);
    void pauseProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate);
    void finishProcedure(ProcedureRequestDelegate<?> procedureRequestDelegate);
    void cancelProcedure(ProcedureRequestDelegate<?> cancelDelegate);
    void requestProcedurePause();
    /**
     * ProcedureAlreadyFinalizedException is checked, so every caller must catch or declare it.
     */
    void requestProcedureCancel() throws ProcedureAlreadyFinalizedException;
    void requestProcedureReport();
    void setRequestProcedureDelegate(ProcedureRequestDelegate<?> procedureRequestDelegate);

    CentralizedCommand getParent();
    List<CentralizedCommand> getChildren();
    void NoInternetConnectionProtocol();
    boolean isFinalized();
    boolean isSuccessful();
    boolean isWorking();

    /**
     * BACKGROUND_THREAD makes the Android helper run tick on a new Thread and post finish back to
     * the main looper; NO runs tick inline on the main thread right after begin.
     */
    ThreadType getProcedureNeedsThread();
    QueueStyle RequestQueueStyle();
    String getErrorCode();
    String getSysName();
    boolean isManager();
    /**
     * When this is false, InvokeNeedsProcedure returns without posting any step.
     */
    boolean isProcedure();
    boolean isValid();
    boolean needsNetwork();
}
