/*
 * Contract for network locators: requestLocation starts updates, closeLocation stops them.
 */
package com.vallalor.android.location.network;

public abstract class BaseNetworkLocation {
	
	public abstract void requestLocation() ;
	public abstract void closeLocation() ;
	
	
}
