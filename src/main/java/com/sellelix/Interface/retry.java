/*
 * Declares a single no-argument hook, retrylist, for implementers to provide.
 */
package com.sellelix.Interface;

public interface retry
{
	public abstract void retrylist();
}
