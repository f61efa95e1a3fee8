/*
 * Mutable int that starts at the given value and rises by one per increment, with no
 * synchronization.
 */
package com.caldetec.android.sportshappy.utils;

public class Counter {

	private int value;

	public Counter(int value) {
		this.value = value;
	}

	public void increment() {
		value++;
	}

	public int getValue() {
		return value;
	}
}
