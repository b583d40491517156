/*
 * A process-wide registry that maps keys to DataExchanger instances, all kept in one Hashtable.
 * The shared instance is built by the static initializer and reached through singleton() or
 * access(). Raw keys of any type are wrapped in DefaultDataExchangeCenterKey, so put, get,
 * get-or-create, removal and triggering all work on the same map entries. getOrCreate registers an
 * empty DefaultDataExchanger on first use and records the creating call's stack trace as its
 * source. The bulk clear and clearData variants process every key, gather the missing ones, and
 * throw Resources.NotFoundException only when asked to.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import android.content.res.Resources;
import androidx.annotation.NonNull;
import android.util.Log;
import android.util.Pair;

import java.util.Hashtable;
import java.util.concurrent.Callable;

public class DataExchangeCenter {

    /**
     * Assigned once in the static initializer; the public constructor can still create separate,
     * unshared instances.
     */
    private static DataExchangeCenter ourInstance;

    /**
     * Holds every registered exchanger; Hashtable rejects null keys and values, so storing a null
     * exchanger throws NullPointerException.
     */
    private Hashtable<DataExchangeCenterKey,
            DataExchanger> myPrimaryExchanger;

    private Hashtable<DataExchangeCenterKey,
                        Hashtable<DataExchangeCenterKey,
                            Callable<Pair<DataExchangeCenterKey, DataExchanger>>>>
            myListeners;


   public DataExchangeCenter()
   {
       this.myPrimaryExchanger
                = new Hashtable<>();

       myListeners
               = new Hashtable<>();
   }

    /**
     * Returns the same shared instance as singleton().
     */
    public static DataExchangeCenter access(DataExchangeCenterFlags exchangeCenterFlags)
    {
        return singleton();
    }

    public static DataExchangeCenter singleton()
    {
        return ourInstance;
    }

    private Hashtable<DataExchangeCenterKey, DataExchanger> getPrimaryExchanger() {
        return myPrimaryExchanger;
    }

    private Hashtable<DataExchangeCenterKey,
                Hashtable<DataExchangeCenterKey, Callable<Pair<DataExchangeCenterKey, DataExchanger>>>>
                                                    getListenerTable()
    {
        return myListeners;
    }

    /**
     * Overwrites any Exchanger already stored under the given key, even if that one is in use.
     */
    public <K>DataExchangeCenterEntry put(K key, DataExchanger exchanger)
    {
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(new DefaultDataExchangeCenterKey<K>(key), exchanger);
        put(entry);
        return entry;
    }

    /**
     * The exchanger is named by key.toString() and takes srcPrompt as its source name; a null key
     * throws at toString(), and a constructor exception propagates to the caller.
     */
    public <K> DataExchangeCenterEntry put(K key, Data data, String srcPrompt) throws Exception {
        DataExchangeCenterEntry entry = new DataExchangeCenterEntry(
                new DefaultDataExchangeCenterKey<K>(key),
                        new DefaultDataExchanger(key.toString(), data, srcPrompt));
        // Stores the entry through the key overload, which returns a new entry object holding the
        // same key and exchanger.
        return put(
                entry.getKey(),
                entry.getExchanger()
        );
    }

    /**
     * Overwrites any Exchanger already stored under the given key, even if that one is in use.
     */
    public <K>DataExchangeCenterEntry put(DataExchangeCenterKey key, DataExchanger exchanger)
    {
        return put(new DataExchangeCenterEntry(key, exchanger));
    }

    /**
     * Every put overload ends here.
     */
    public DataExchangeCenterEntry put(DataExchangeCenterEntry entry) {
        getPrimaryExchanger().put(entry.getKey(), entry.getExchanger());
        return entry;
    }

    public <K> DataExchanger get(K key)
    {
        return get(
                new DefaultDataExchangeCenterKey<K>(key)
        );
    }

    /**
     * Returns null when building the new exchanger throws, because the exception is printed and
     * swallowed here.
     */
    public  <K> DataExchanger getOrCreate(K key)
    {
        DataExchangeCenterKey newKey = genDefaultKey(key);

        DataExchanger localExchanger = null;

        if(getPrimaryExchanger().containsKey(newKey))
        {
            localExchanger = this.get(newKey);
            key.toString();
        }
        else
        {
            try {
                // The stack trace of a throwaway Exception records the call path that first
                // created this exchanger, and SysNameSrc() returns it later.
                String stackTrace = Log.getStackTraceString(new Exception());
                localExchanger = this.put(
                        newKey,
                          new DefaultDataExchanger(key.toString(),
                                  new Data(), stackTrace)
                ).getExchanger();
                key.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return localExchanger;
    }


    /**
     * The key is generated here and again inside getOrCreate; the returned entry holds an equal
     * but separate key object.
     */
    public <K> DataExchangeCenterEntry getOrCreateEntry(K key) {
        DataExchangeCenterKey defKey = genDefaultKey(key);
        DataExchanger defExchanger = getOrCreate(key);

        return new DataExchangeCenterEntry(defKey, defExchanger);
    }

    /**
     * Same as getOrCreate(K), except the key is used as given, so the exchanger's name comes from
     * the key object's own toString().
     */
    public  DataExchanger getOrCreate(DataExchangeCenterKey key)
    {
        DataExchanger localExchanger = null;

        if(getPrimaryExchanger().containsKey(key))
        {
            localExchanger = this.get(key);
        }
        else
        {
            try {
                String stackTrace = Log.getStackTraceString(new Exception());
                localExchanger = this.put(
                        key,
                        new DefaultDataExchanger(key.toString(),
                                new Data(), stackTrace)
                ).getExchanger();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return localExchanger;
    }


    public DataExchanger get(DataExchangeCenterKey key) {
        return getPrimaryExchanger().get(key);
    }


    public <K> DataExchangeCenterKey genDefaultKey(K key) {
        return new DefaultDataExchangeCenterKey<K>(key);
    }

    /**
     * Returns true only if a mapping was actually removed.
     */
    public <K> boolean clear(@NonNull K key)
    {
        DataExchangeCenterKey newKey = genDefaultKey(key);

        return getPrimaryExchanger().remove(newKey) != null;
    }

    public void clearAll()
    {
        getPrimaryExchanger().clear();
    }

    /**
     * Every key is attempted before anything is thrown, so the keys that exist are removed even
     * when the call throws. Example: with only "a" stored, clear(true, "a", "b") removes "a" and
     * then throws with the message "Keys not foundb ", since no separator is added before the
     * first key.
     */
    private <K> boolean clear(boolean throwMissing, @NonNull K... keys) throws Resources.NotFoundException {

        StringBuilder errorString = new StringBuilder("Keys not found");
        boolean totalSuccess = true;

           for(K key : keys)
           {
               boolean success = clear(key);
               if(!success)
               {
                   errorString.append(key.toString()).append(" ");
               }

               totalSuccess = totalSuccess && success;
           }

        if(!totalSuccess && throwMissing)
        {
            throw new Resources.NotFoundException(errorString.toString());
        }
        return totalSuccess;
    }

    /**
     * Throws if any key was missing, after removing all keys that were present.
     */
    public <K> void clear(@NonNull K... keys) throws Resources.NotFoundException {

        clear(true, keys);
    }

    /**
     * Never throws; returns false if any key was missing.
     */
    public <K> boolean clearOptional(@NonNull K... keys)
    {

        return clear(false, keys);
    }

    /**
     * triggerIfValid(key) creates the exchanger if it is absent; the runnable runs only when that
     * call reports false.
     */
    public <K> void triggerOrInvoke(@NonNull K key, @NonNull Runnable runnable)
    {
         if(!triggerIfValid(key))
           {
                runnable.run();
            }
    }

    /**
     * Each key is triggered, because success is computed before it is combined with totalSuccess;
     * with no keys the result is true.
     */
    public <K> boolean triggerIfValid(@NonNull K... keys)
    {
        boolean totalSuccess = true;

           for(K key : keys)
           {
               boolean success = triggerIfValid(key);
               totalSuccess = totalSuccess && success;
           }

        return totalSuccess;
    }

    public <K> boolean triggerIfValid(@NonNull K key)
    {
        // Triggering an unknown key also registers a new empty exchanger under it.
        return getOrCreate(key).triggerIfValid();
    }

    /**
     * Empties the data but leaves the exchanger registered, unlike clear, which removes the
     * mapping; returns false when no exchanger is stored under the key.
     */
    public <K> boolean clearData(@NonNull K key) {


        DataExchanger exchanger = get(key);

        if(exchanger == null)
        {
            return false;
        }

        exchanger.clearData();
        return true;
    }

    /**
     * Uses the same missing-key scheme as the bulk clear: all keys are processed first, then it
     * throws if throwMissing is set.
     */
    public <K> boolean clearData(boolean throwMissing, @NonNull K... keys) throws Resources.NotFoundException {

        StringBuilder errorString = new StringBuilder("Keys not found");
        boolean totalSuccess = true;

           for(K key : keys)
           {
               boolean success = clearData(key);
               if(!success)
               {
                   errorString.append(key.toString()).append(" ");
               }

               totalSuccess = totalSuccess && success;
           }

        if(!totalSuccess && throwMissing)
        {
            throw new Resources.NotFoundException(errorString.toString());
        }
        return totalSuccess;
    }

    public <K> boolean clearDataOptional(@NonNull K... keys)
    {

        return clearData(false, keys);
    }

    public <K> boolean clearData(@NonNull K... keys) {

        return clearData(true, keys);

    }

    static {
        // Runs at class load, so singleton() and access() return this instance from their first
        // call.
        ourInstance = new DataExchangeCenter();
    }

}
