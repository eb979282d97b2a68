/*
 * A Thread subclass whose run method does nothing.
 */
package com.sellelix.Task;

public class ProtocelThreak extends Thread {
	private static final String tag = "ProtocelThreak";

	@Override
	public void run() {
	}

}
