/*
 * Contract for handing a single string value on to a fragment.
 */
package com.sylavio.swipe;

public interface FragmentCommunicator {
	public void passDataToFragment(String someValue);
	
	

}
