/*
 * Declares an init hook and a refresh callback that take a request ID and a string parameter.
 */
package com.sellelix.Interface;

public interface MainInterface
{
	public abstract void init();	
	public abstract void refresh(int requestID, String param);
}
