/*
 * Runnable with an extra run(Boolean) overload; both bodies are empty.
 */
package com.dravibex.vtcmobileapp;

public class CustomRunnable implements Runnable {
	
	public void run(Boolean thefunc){}

	@Override
	public void run() {
		
	}
}
