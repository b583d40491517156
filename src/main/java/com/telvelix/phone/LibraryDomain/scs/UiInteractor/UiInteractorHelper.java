/*
 * Writes UI values straight into the JSON held by the exchanger's current Data, then signals the
 * exchanger; edits made by Label and Checkbox are not announced until Finished is called.
 */
package com.telvelix.phone.LibraryDomain.scs.UiInteractor;

import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;

import org.json.JSONObject;

/**
 * A helper object for changing the values of an exchanger's data.
 */
public class UiInteractorHelper {
    DataExchanger myExchanger;

    public UiInteractorHelper(DataExchanger exchanger) {
        myExchanger = exchanger;
    }

    public void Label(String label) {
        JSONObject obj = myExchanger.get().getJson();
        try {
            obj.put("main", label);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void Checkbox(boolean chked) {
        JSONObject obj = myExchanger.get().getJson();
        try {
            // Stored as the string "true" or "false", not as a JSON boolean.
            obj.put("checked", String.valueOf(chked));
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void Finished() {
        myExchanger.changed();
    }
}
