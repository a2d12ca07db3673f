package com.torvelio.jms.utils;

import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantLock;

/*
 * The Counter class is used to simplify many things, can be used as an Integer who can lock and unlock.
 * can privide the benefit of wrapping Integer to perform as a "pointer"
 */
public class Counter {
	/**
	 * All reads and writes of value go through this lock, so each update and the result it returns
	 * are taken together as one step.
	 */
	protected ReentrantLock lock;
	protected int value;
	protected int start;

	public Counter() {
		this(0);
	}

	public Counter(int startValue) {
		this.lock = new ReentrantLock();
		this.start = startValue;
		this.value = startValue;
	}

	/**
	 * Restores the value given to the constructor, which is not necessarily zero.
	 */
	public void reset() {
		lock.lock();
		value = start;
		lock.unlock();
	}

	public void setValue(int val) {
		lock.lock();
		value = val;
		lock.unlock();
	}

	public int getValue() {
		lock.lock();
		final int newValue = value;
		lock.unlock();
		return newValue;
	}

	public int increment() {
		lock.lock();
		final int newValue = ++value;
		lock.unlock();
		return newValue;
	}

	public int increment(int val) {
		// A negative amount goes to the opposite method, so increment(-3) equals decrement(3).
		if (val < 0)
			return decrement(-val);
		lock.lock();
		final int newValue = value += val;
		lock.unlock();
		return newValue;
	}

	public int decrement() {
		lock.lock();
		final int newValue = --value;
		lock.unlock();
		return newValue;
	}

	public int decrement(int val) {
		if (val < 0)
			return increment(-val);
		lock.lock();
		final int newValue = value -= val;
		lock.unlock();
		return newValue;
	}

	public String toString() {
		return String.valueOf(this.getValue());
	}
}
