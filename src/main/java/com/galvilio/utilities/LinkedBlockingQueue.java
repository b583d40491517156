/*
 * An unbounded blocking queue over a LinkedList whose own monitor guards every access and also
 * serves as the wait/notify condition. offer and put append an element and wake one waiting taker,
 * while take blocks until an element arrives. Timed operations, draining and iteration throw
 * UnsupportedOperationException.
 */
package com.galvilio.utilities;

import java.util.AbstractQueue;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

public class LinkedBlockingQueue<T> extends AbstractQueue<T> implements BlockingQueue<T>{

	private LinkedList<T> queue = new LinkedList<T>();
	
	public T peek() {
		synchronized(queue){
			return queue.peek();
		}
	}

	public T poll() {
		synchronized(queue){
			return queue.poll();
		}
	}

	@Override
	public int drainTo(Collection<? super T> c) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int drainTo(Collection<? super T> c, int maxElements) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean offer(T e) {
		synchronized(queue){
			queue.add(e);
			// One notify per element wakes at most one taker, matching the single item just added.
			queue.notify();
			return true;
		}
	}

	@Override
	public boolean offer(T e, long timeout, TimeUnit unit)
			throws InterruptedException {
		throw new UnsupportedOperationException();
	}

	@Override
	public T poll(long timeout, TimeUnit unit) throws InterruptedException {
		throw new UnsupportedOperationException();
	}	

	@Override
	public void put(T e) throws InterruptedException {
		offer(e);
	}

	@Override
	public int remainingCapacity() {
		// The queue has no bound, so its capacity is reported as the largest int.
		return Integer.MAX_VALUE;
	}

	@Override
	public T take() throws InterruptedException {
		// The loop retries after each wake-up, so a spurious wake-up, or another consumer taking
		// the item first, leads back to waiting.
		while(true){
			synchronized(queue){
				T item = queue.poll();
				if(item == null)
					queue.wait();
				else
					return item;
			}
		}
	}

	@Override
	public Iterator<T> iterator(){
		throw new UnsupportedOperationException();
	}
	
	@Override
	public int size() {
		synchronized(queue){
			return queue.size();
		}
	}

}
