/*
 * Dispatches trigger events to registered listeners: Invoke bundles a trigger, its invoker, state
 * and option flags into one TriggerObject and hands that same object to each registered
 * ActionsCallbacks in registration order. addCallback stamps a key onto a callback before storing
 * it, so a callback can later be removed either by reference or by key. The callback list is the
 * only state these methods share.
 */
package com.telvelix.phone.LibraryDomain.UI.Presenter;

import java.util.ArrayList;
import java.util.EnumSet;

public class ServiceActionsPresenterState {
    public enum ActivityFlags{
        Vpn
    }
    public enum Invoker{
        User, Sys
    }
    public enum TriggerState{
        Instant,Started,Finished
    }
    public enum TriggerOptionsFlag{
        One,Two
    }
    public enum Trigger{
        RefreshActivities
    }

    /**
     * Inner rather than static, so it can only be built through an instance of the outer class, as
     * Invoke does; the option set is kept by reference, not copied.
     */
    public class TriggerObject{
        private Trigger myTrigger;
        private Invoker myInvoker;
        private TriggerState myTriggerState;
        private EnumSet<TriggerOptionsFlag> myOptionsFlag;
        public TriggerObject(Trigger trigger, Invoker invoker, TriggerState triggerState,EnumSet<TriggerOptionsFlag> optionsFlag){
            myTrigger = trigger;
            myInvoker = invoker;
            myTriggerState = triggerState;
            myOptionsFlag =optionsFlag;
        }
        public Trigger getTrigger(){ return myTrigger;}
        public TriggerState getTriggerState(){return  myTriggerState;}
        public Invoker getInvoker(){return myInvoker;}
        public EnumSet<TriggerOptionsFlag> getOptionsFlag(){return  myOptionsFlag;}
    }

    EnumSet<ActivityFlags> myActivity;
    ArrayList<ActionsCallbacks> myCallbacks = new ArrayList<ActionsCallbacks>();


    /**
     * All callbacks receive the one TriggerObject, so a callback that changes its option set
     * changes it for the callbacks after it. Adding or removing callbacks from inside onTrigger
     * can make the list iterator throw ConcurrentModificationException.
     */
    public void Invoke(Trigger trigger,Invoker invoker,TriggerState triggerState,EnumSet<TriggerOptionsFlag>optionsFlag  ){
        TriggerObject trg_obj= new TriggerObject(trigger,invoker,triggerState,optionsFlag);
        for (ActionsCallbacks cb:myCallbacks) {
            cb.onTrigger(trg_obj);
        }
    }
    /**
     * Overwrites any key the callback already had; the same callback can be added twice and then
     * fires twice per Invoke.
     */
    public ActionsCallbacks addCallback(Object key,ActionsCallbacks actionsCallbacks){
        ActionsCallbacks.__setKey(key,actionsCallbacks);
        myCallbacks.add(actionsCallbacks);
        return actionsCallbacks;
    }

    public boolean removeCallback(ActionsCallbacks actionsCallbacks ){
        return myCallbacks.remove(actionsCallbacks);
    }
    /**
     * ArrayList.remove calls this probe's equals with each stored element in turn, so only the
     * first callback whose key equals the given key is removed and true returned; with no match
     * the list is unchanged and false is returned.
     */
    public boolean removeCallback(final Object key ){

        // matches any registered callback whose key equals the given key
        return myCallbacks.remove(new ActionsCallbacks() {
            @Override
            public boolean equals(Object obj) {
                ActionsCallbacks cb = ((ActionsCallbacks)obj);
                if (cb != null){
                    return cb.myKey.equals(key);
                }
                return false;
            }
        });
    }

    /**
     * Subclasses override onTrigger, whose base version does nothing; addCallback sets the key
     * through __setKey.
     */
    public static class ActionsCallbacks{
        private Object myKey;
        public static void __setKey(Object key,ActionsCallbacks cb){
            cb.myKey = key;
        }
        public Object getKey(){return myKey;}
        public void onTrigger(TriggerObject trigger){}

    }
}
