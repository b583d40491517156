package com.telvelix.phone.henry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A plain list that allows duplicates. A listener added twice is fired twice, and remove() drops
 * only one copy.
 */
class ListenerList<L> {
    public interface FireHandler<L> {
        public void fireEvent(L listener);
    }

    private List<L> listenerList = new ArrayList<L>();
    /** Adds a listener to the list */
    public void add(L listener) {
        listenerList.add(listener);
    }

    public void fireEvent(FireHandler<L> fireHandler) {
        //Copy the list and iterate over it, as the listener list may change
        List<L> copy = new ArrayList<L>(listenerList);
        Iterator<L> ite = copy.iterator();
        while (ite.hasNext()) {
            L listener = ite.next();
            fireHandler.fireEvent(listener);
        }
    }

    public void remove(L listener) {
        listenerList.remove(listener);
    }

    /**
     * Returns the live list, so changes through it affect later fires.
     */
    public List<L> getListenerList() {
        return listenerList;
    }

}
