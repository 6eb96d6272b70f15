package com.sylavio.classes;

/**
 * Callback with a result text, the same contract as HomeUserDetailFragment.TestInterface.
 */
public interface MyListener {
	public void callBack(String result);
}
