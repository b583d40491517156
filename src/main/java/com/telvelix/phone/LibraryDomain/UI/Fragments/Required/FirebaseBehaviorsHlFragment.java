/*
 * Keeps the Firebase Analytics user id in step with the shared account record. On attach it sets
 * up Firebase Analytics once, looks up the "ACCOUNT_INFO" exchanger and enrolls a callback; on
 * each change, that callback copies the record's "M_EXTERNAL_IDs" value into setUserId. onDestroy
 * dismisses that callback, relying on onAttach having run first, as the fragment lifecycle
 * ensures. onCreateView returns null, so the fragment has no visible UI.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Required;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONException;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FirebaseBehaviorsHlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FirebaseBehaviorsHlFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Created lazily in onAttach and kept across later attaches, so FirebaseApp initialization and
     * getInstance run at most once per fragment instance.
     */
    private FirebaseAnalytics myFaInstance = null;
    private DataExchanger dataExchanger;
    /**
     * Holds the callback returned by enrollIfNotFound. The same value is passed back on every
     * onAttach, is given to dismissOnChange in onDestroy, and is then cleared.
     */
    private DataExchangerCallback mySetIdCatcher;

    public FirebaseBehaviorsHlFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FirebaseBehaviorsHlFragment.
     */
    public static FirebaseBehaviorsHlFragment newInstance () {
        // No arguments Bundle is set here, so onCreate finds getArguments() null and mParam1 and
        // mParam2 stay null.
        FirebaseBehaviorsHlFragment fragment = new FirebaseBehaviorsHlFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       return null;
    }

    @Override
    public void onAttach(Context context) {

        // FirebaseApp is initialized with the application context before the analytics instance is
        // taken from the attaching context.
        if(myFaInstance == null) {
            FirebaseApp.initializeApp(FpopApp.getAppContext());
            myFaInstance = FirebaseAnalytics.getInstance(context);
        }
        // The exchanger is fetched by its "ACCOUNT_INFO" key on every attach, so dataExchanger is
        // set before onDestroy uses it.
        dataExchanger = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate("ACCOUNT_INFO");
        mySetIdCatcher = dataExchanger.enrollIfNotFound(true,mySetIdCatcher,new DataExchangerCallback(){
            @Override
            public void Modified(DataExchangeModified packet) {
                try {
                    // If the new record lacks "M_EXTERNAL_IDs", getString throws JSONException;
                    // the trace is printed and the previous user id stays in place.
                    String id = packet.getNew().getJson().getString("M_EXTERNAL_IDs");
                    myFaInstance.setUserId(id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing stops further account changes from reaching this fragment; clearing the field
        // means a later attach enrolls afresh.
        dataExchanger.dismissOnChange(mySetIdCatcher);
        mySetIdCatcher = null;
    }
}
