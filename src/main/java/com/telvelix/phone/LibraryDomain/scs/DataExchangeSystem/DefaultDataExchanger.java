/*
 * An exchanger that adds an ordered list of change callbacks on top of AbDataExchanger's data
 * handling. When changed() fires, it builds one DataExchangeModified from getPrev() and get() and
 * passes it to every enrolled callback. The enrollment helpers skip re-registering a callback that
 * is still enrolled, and can notify that callback at once when the exchanger already holds valid
 * data.
 */
package com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem;

import java.util.ArrayList;

import org.json.JSONObject;

public class DefaultDataExchanger
        extends AbDataExchanger<DefaultDataExchanger>
{
    @Override
    public String SysNameType() {
        return "DefaultDataExchanger";
    }

    private ArrayList<DataExchangerCallback>
            myOnChangeList;

    private String mySrcName;
    private String myKeyDisplayName;

    public DefaultDataExchanger(String mySrcName) throws Exception {
        // Starts with null data and no key display name.
        super(null);

        myOnChangeList =
                new ArrayList<>();

        this.mySrcName = mySrcName;
    }

    public DefaultDataExchanger(String byKey, Data data) throws Exception {
        super(data);

        myOnChangeList =
                new ArrayList<>();

        this.myKeyDisplayName = byKey;
    }

    public DefaultDataExchanger(String byKey, Data data, String srcName) throws Exception {
        super(data);

        myOnChangeList =
                new ArrayList<>();

        this.myKeyDisplayName = byKey;
        this.mySrcName = srcName;
    }

    public DefaultDataExchanger(JSONObject jsonObject, String srcName) throws Exception {
        super(new Data(jsonObject));
        myOnChangeList =
                new ArrayList<>();
    }

    @Override
    public void changed() {

        triggerCallbacks();

    }

    /**
     * Notifies callbacks in enrollment order; a callback may enroll or dismiss while being notified.
     */
    @Override
    public void triggerCallbacks() {

        // A single change object is shared by every callback in this notification.
        DataExchangeModified change = new DataExchangeModified(this, getPrev(), get());
        callbackCount();
           // A callback enrolled or dismissed during the loop is not added to or removed from this
           // round; the change takes effect from the next notification.
           for(DataExchangerCallback callback : new ArrayList<>(myOnChangeList))
           {
               callback.Modified(change);
           }
    }

    @Override
    public DataExchangerCallback enrollOnChange(DataExchangerCallback callback) {
        // Duplicates are allowed: a callback enrolled twice runs twice per change, and
        // ArrayList.remove in dismissOnChange drops only the first occurrence.
        myOnChangeList.add(callback);
        return callback;
    }

    @Override
    public boolean dismissOnChange(DataExchangerCallback callback) {

        return myOnChangeList.remove(callback);

    }

    @Override
    public String SysNameSrc() {
        return mySrcName;
    }

    @Override
    public boolean hasCallback(DataExchangerCallback callback) {
        return myOnChangeList.contains(callback);
    }

    /**
     * Pass the callback returned by an earlier call as prevCallback. Example: a first call with
     * null enrolls and returns A; a later call with A finds it still enrolled and returns A
     * without adding it again.
     */
    @Override
    public DataExchangerCallback enrollIfNotFound(DataExchangerCallback prevCallback, DataExchangerCallback newOnChange) {

        if(prevCallback != null
                &&
            hasCallback(prevCallback)
          )
        {
            return prevCallback;
        }
        else
        {
            return enrollOnChange(newOnChange);
        }
    }

    @Override
    public DataExchangerCallback enrollIfNotFound(boolean triggerOnValid, DataExchangerCallback callback, DataExchangerCallback onchange) {

        DataExchangerCallback finalEnroll = enrollIfNotFound(callback, onchange);

        // Only the returned callback is notified here, not the rest of the list.
        if(triggerOnValid && isValid())
        {
            triggerOnThisIfValid(finalEnroll);
        }
        return finalEnroll;
    }

    /**
     * Notifies just the given callback, which does not need to be enrolled; returns false and does
     * nothing when the data is not valid.
     */
    @Override
    public boolean triggerOnThisIfValid(DataExchangerCallback callBack) {

        if(isValid())
        {
            callBack.Modified(new DataExchangeModified(this, getPrev(), get()));
            return true;
        }


        return false;
    }

    @Override
    public int callbackCount() {
        return myOnChangeList.size();
    }

}
