/*
 * Callback contract for passing an android.os.Message to a listener.
 */
package com.sellelix.interfaces;

import android.os.Message;

public interface IDataChange {
	/**
	 * 回调传递Message信息
	 * @param msg
	 */
	public void receiveMessage(Message msg);
}
