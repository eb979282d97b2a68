/*
 * Declares callbacks for before, during and after a request, each keyed by request ID.
 */
package com.sellelix.Interface;

public interface RefreshInterface
{
	public abstract void runProgressUpdate(int requestID, Object[] result);

	public abstract void runPostExecute(int requestID);

	public abstract void runPreExecute(int requestID);
}
