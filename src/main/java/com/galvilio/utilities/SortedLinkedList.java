package com.galvilio.utilities;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

/** 
 * A sorted linked list implementation.
 *
 */
public class SortedLinkedList<E extends Comparable> extends LinkedList<E>
{
    private static final long serialVersionUID = -7197326328333726671L;

    /* (non-Javadoc)
     * @see java.util.LinkedList#add(java.lang.Object)
     */
    @Override
    public boolean add(E e)
    {
        // Keeps elements in ascending compareTo order. An element that compares equal to one
        // already present is not added, and false is returned.
        if(e == null){
            throw new NullPointerException();
        }
        if(size() == 0){
            super.add(e); return true;
        }
        
        int compare = getFirst().compareTo(e);
        
        if(compare == 0){
            return false;
        }
        // Smaller than the head, so it goes to the front without a scan.
        if(compare > 0){
            super.addFirst(e);
            return true;
        }
        
        // Checking the tail first appends the common largest-yet case without a scan.
        compare = getLast().compareTo(e);
        if(compare == 0){
            return false;
        }
        if(compare < 0){
            super.addLast(e);
            return true;
        }

        // Here e lies strictly between head and tail, so the scan stops at the first larger
        // element.
        for(ListIterator<E> i = listIterator(); i.hasNext();){
            compare = i.next().compareTo(e);
            
            if(compare == 0){
                return false;
            }
            
            if(compare > 0){
                // Steps back so that add() inserts before the larger element.
                i.previous();
                i.add(e);
                return true;
            }
        }

        // Reachable only if compareTo is inconsistent, since e was already found to be above the
        // head and below the tail.
        throw new NullPointerException("List messed up!");
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#addAll(java.util.Collection)
     */
    @Override
    public boolean addAll(Collection<? extends E> c)
    {
        // Each element goes through the sorted add(); returns true if at least one was inserted.
        boolean changed = false;
        for(E e : c){
            if(add(e)){
                changed = true;
            }
        }
        return changed;
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#offer(java.lang.Object)
     */
    @Override
    public boolean offer(E e)
    {
        return add(e);
    }
    
    //This has to be equal to 'add' method to abstract it away from the user
    //This can be done by throwing unsupported operations for all add related methods.
    
    /* (non-Javadoc)
     * @see java.util.LinkedList#addFirst(java.lang.Object)
     */
    @Override
    public void addFirst(E e)
    {
        // Positional inserts would bypass sorting, so they are rejected.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#addLast(java.lang.Object)
     */
    @Override
    public void addLast(E e)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#add(int, java.lang.Object)
     */
    @Override
    public void add(int i, E e)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#addAll(int, java.util.Collection)
     */
    @Override
    public boolean addAll(int index, Collection<? extends E> c)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#offerFirst(java.lang.Object)
     */
    @Override
    public boolean offerFirst(E o)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#offerLast(java.lang.Object)
     */
    @Override
    public boolean offerLast(E o)
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.LinkedList#set(int, java.lang.Object)
     */
    @Override
    public E set(int index, E element)
    {
        throw new UnsupportedOperationException();
    }
}
