package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterKey;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;

import org.json.JSONObject;

/**
 * A basic UI Object reference where it maps to UI Object's boundaries and to connect it with the
 * DataExchanger to save, load and get data as needed.
 */
public abstract class AbUiInteractor<_DERIVED_> implements DataExchangerCallback, UiInteractor {

    /**
     * Subclasses receive the UI object given to the constructor, which is null when the
     * no-argument constructor was used.
     */
    protected abstract void bindInvoke(Object uiobj, CentralizedCommand command);

    private Object myUiObj;
    private Data myData;
    private Data exchanger;

    public AbUiInteractor() {

    }

    public AbUiInteractor(Object uiobj) {
        myUiObj = uiobj;
    }

    protected Object getUiObj() {
        return myUiObj;
    }

    @Override
    public void bindInvoke(CentralizedCommand task) {
        bindInvoke(getUiObj(), task);
    }

    /**
     * Subclasses copy the fields of data into obj. Modified() and update() both end here.
     */
    protected abstract void uiObjectFilter(Object obj, Data data);

    private Data getData() {
        return myData;
    }

    @Override
    public void update(Data fordata) {
        uiObjectFilter(myUiObj, fordata);
    }

    /**
     * Returns the "main" string, or null when data has no JSON or no "main" key. Errors are
     * printed, not thrown.
     */
    public String main(Data data) {

        String main = null;
        try {
            JSONObject json = data.getJson();
            main = json.getString("main");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return main;
    }

    /**
     * Returns false when "checked" is missing or not a boolean. org.json also accepts the strings
     * "true" and "false", which is how UiInteractorHelper.Checkbox stores it.
     */
    public boolean check(Data data) {

        boolean check = false;
        try {
            JSONObject json = data.getJson();
            check = json.getBoolean("checked");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return check;
    }

    /**
     * Only the new side of the change is used. The old value is ignored.
     */
    @Override
    public void Modified(DataExchangeModified changes) {
        // Interprets what the UI Object of this interactor will show whenever data was changed.
        update(changes.getNew());
    }

    /**
     * Interactors never keep a key. Calls are accepted and dropped.
     */
    @Override
    public void setDataKey(DataExchangeCenterKey dkey) {
        // should not set a key.
    }
}
